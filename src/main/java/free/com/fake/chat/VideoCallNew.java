/*
 * Presents a full-screen call layout whose large and small pictures come from the Gallery
 * activity. Each picture button checks storage permission, then starts Gallery with request code 3
 * for the large view or 4 for the small one. onActivityResult maps the code back to its view and
 * loads the GalleryPic path. The back key does nothing, leaving endCall and its result code 9 to
 * close the screen.
 */
package free.com.fake.chat;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

public class VideoCallNew extends AppCompatActivity {
    ImageView imageView,smallImg;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_call_new);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        imageView=findViewById(R.id.imageView);
        smallImg=findViewById(R.id.smallImg);
    }
    public void endCall(View v){
        Intent intent=new Intent();
        setResult(9,intent);
        finish();
    }
    /**
     * Returns true at once below API 23. From API 23 it returns true only if write permission is
     * already granted. Otherwise it fires a request under code 1 and returns false, so no picture
     * is picked on this tap.
     */
    private Boolean  checkPermission(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                String permission[] = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
                ActivityCompat.requestPermissions(this, permission, 1);
                return false;
            }
        }else {
            return true;
        }
    }
    public void setLargImg(View v){
        if (checkPermission()){
            Intent galInt = new Intent(this, Gallery.class);
            startActivityForResult(galInt, 3);
        }
    }
    public void setSmallImg(View v){
        if (checkPermission()){
            Intent galInt = new Intent(this, Gallery.class);
            startActivityForResult(galInt, 4);
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result other than 3, such as a cancelled Gallery, changes nothing. Caching is off on
        // both loads, so each chosen path is read fresh.
        if (requestCode == 3 && resultCode == 3) {
            Glide.with(this).load(data.getStringExtra("GalleryPic")).apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).centerCrop()).into(imageView);
        }
        if (requestCode == 4 && resultCode == 3) {
            Glide.with(this).load(data.getStringExtra("GalleryPic")).apply(RequestOptions.circleCropTransform().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).centerCrop()).into(smallImg);
        }
    }
    @Override public void onBackPressed() {
    }
}
