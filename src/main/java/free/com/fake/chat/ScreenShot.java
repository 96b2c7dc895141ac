/*
 * Shows an image file named by the SSLink extra and lets the user share it. The share button first
 * needs both storage permissions. With them, it copies the file into the media store, then opens a
 * share chooser for the returned content URI. The progress bar stays visible from that copy until
 * the chooser returns under request code 3, or until the copy fails.
 */
package free.com.fake.chat;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.bumptech.glide.Glide;

import java.io.File;
import java.io.FileNotFoundException;

public class ScreenShot extends AppCompatActivity {
/**
 * Hidden in onCreate. It is shown while a share is under way and hidden again on each way a share
 * ends.
 */
ProgressBar progressBar;
/**
 * The image being shown and shared, set once in onCreate.
 */
File file;
    @SuppressLint("WrongConstant")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screen_shot);

        ImageView screenImg=findViewById(R.id.ssimg);
        ImageView shareBtn=findViewById(R.id.shareSS);

        progressBar = findViewById(R.id.progressBar);
        progressBar.setVisibility(View.GONE);

        if (getIntent().getExtras() != null) {
            // The share step reads file, so callers that pass extras are expected to include
            // SSLink.
            file = new File(getIntent().getStringExtra("SSLink"));
            Glide.with(this).load(file).into(screenImg);
        }

        shareBtn.setOnClickListener(new ScreenShotClickListener());
    }
    class ScreenShotClickListener implements View.OnClickListener {
        @SuppressLint("WrongConstant")
        @Override
        public void onClick(View view) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // On API 23 and up, if either permission is missing, both are requested under code
                // 1 and view is set to null. That makes the block below skip this tap, so the
                // share waits until the user taps again after granting.
                if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED || checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    String permission[] = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
                    ActivityCompat.requestPermissions(ScreenShot.this, permission, 1);
                    view=null;
                }
            }
            if (view!=null){
                progressBar.setVisibility(View.VISIBLE);
                String path=file.getAbsolutePath();
                // Makes sure DCIM/Camera exists on external storage before insertImage.
                File dir = Environment.getExternalStorageDirectory();
                // getExternalStorageDirectory can return null. In that case the folder step is
                // skipped and insertImage still runs.
                if (dir != null) {
                    File cameraDir = new File(dir, "DCIM/Camera");
                    if (!cameraDir.exists()) {
                        cameraDir.mkdirs();
                    }
                }
                try {
                    // insertImage copies the image into the media store and returns a content URI
                    // string, or null on failure. A null result starts no share and hides the
                    // progress bar.
                    String uri=MediaStore.Images.Media.insertImage(getContentResolver(), path, null, null);
                    if (uri!=null) {
                        Intent share = new Intent();
                        share.setAction(Intent.ACTION_SEND);
                        share.setType("image/jpeg");
                        share.putExtra(Intent.EXTRA_STREAM, Uri.parse(uri));
                        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        // Request code 3 ties the chooser's return to onActivityResult, which
                        // hides the progress bar whatever the result code is.
                        startActivityForResult(Intent.createChooser(share, "Share"), 3);
                    } else {
                        progressBar.setVisibility(View.GONE);
                    }
                } catch (FileNotFoundException e) {
                    // If no file exists at path, the share ends here with the bar hidden.
                    e.printStackTrace();
                    progressBar.setVisibility(View.GONE);
                }
            }
        }
    }
    @SuppressLint("WrongConstant")
    @Override
    protected void  onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode==3){
            progressBar.setVisibility(View.GONE);
        }
    }
}
