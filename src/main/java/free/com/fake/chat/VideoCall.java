/*
 * Shows a full-screen call screen with a large and a small picture, each chosen through the
 * Gallery activity. setLargImg and setSmallImg start Gallery under request codes 3 and 4 once
 * storage permission is held. onActivityResult then loads the returned GalleryPic path into the
 * matching view. Back is ignored, so endCall, which finishes with result code 9, is the way out.
 */
package free.com.fake.chat;

import android.Manifest;
import android.annotation.SuppressLint;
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

public class VideoCall extends AppCompatActivity {
    ImageView imageView,smallImg;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_call);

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
    @SuppressLint("WrongConstant")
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
        // Both branches act only on result code 3 from Gallery. Any other result, such as a
        // cancel, leaves the picture unchanged. Disk and memory caches are skipped, so each pick
        // is decoded anew from the path.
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
