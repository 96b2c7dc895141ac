/*
 * Lets the user pick an image from the device's external image store and returns its path to the
 * caller. Three loaders, getPictures, getAlbumPictures and callAlbmimgs, each clear the shared
 * item list, query MediaStore, refill the list and install a fresh MyAdapter, so whichever ran
 * last decides what the single RecyclerView shows. Tab 0 shows all pictures, tab 1 shows albums,
 * and tapping an album shows that album's pictures. atTopLevel records whether back should close
 * the screen or return to the album list. Tapping a picture ends the activity with result code 3
 * and the path in the extra GalleryPic.
 */
package free.com.fake.chat;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

public class Gallery extends AppCompatActivity {

    /**
     * Entries of list type Type_Gpics must be AddPictures and entries of type Type_Galbums must be
     * AddAlbums, because onBindViewHolder casts on that type.
     */
    private List<MsgType> mRecyclerViewItems = new ArrayList<>();
    /**
     * Built once in onCreate with rounded corners of radius 50 and reused for every thumbnail
     * load.
     */
    private RequestOptions requestOptions;
    private RecyclerView recyclerView;
    /**
     * Holds only the cursor of the query in progress; each loader closes it before installing its
     * adapter.
     */
    private Cursor cursor;
    private RecyclerView.Adapter mAdapter;
    /**
     * False only while one album's pictures are shown; onBackPressed reads it to choose between
     * closing and going back to albums.
     */
    private boolean atTopLevel = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);

        requestOptions = new RequestOptions();
        requestOptions = requestOptions.transform(new RoundedCorners(50));

        TabLayout tabLayout = findViewById(R.id.tab_layout);
        tabLayout.addOnTabSelectedListener(new TabSelectionListener());

        recyclerView = findViewById(R.id.RecyclerViewID);
        recyclerView.setHasFixedSize(true);
        // Fills the grid with all pictures on start, the same content tab 0 shows.
        getPictures();
    }

    class TabSelectionListener implements TabLayout.OnTabSelectedListener{

        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            // Every selection reloads from MediaStore; reselecting the current tab does nothing
            // because onTabReselected is empty.
            switch (tab.getPosition()){
                case 0:
                    getPictures();
                    break;
                case 1:
                    getAlbumPictures();
                    break;
                default:
            }
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {
        }
    }

    /**
     * Reads mRecyclerViewItems directly, so each loader installs a new adapter after rebuilding
     * the list rather than notifying the old one.
     */
    private class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> {

        class ViewHolder extends RecyclerView.ViewHolder {

            private ImageView MsgImg;
            private TextView AbText, sizeText;
            private View albumRoot;

            ViewHolder(View itemView, int viewType) {
                super(itemView);
                MsgImg = itemView.findViewById(R.id.imageView);
                // Album views are looked up only for type Type_Galbums, so the text fields and
                // albumRoot stay null in picture holders.
                if (viewType == MsgType.Type_Galbums) {
                    albumRoot = itemView;
                    AbText = itemView.findViewById(R.id.textAlbum);
                    sizeText = itemView.findViewById(R.id.textSizee);
                }

            }
        }

        @Override
        public int getItemViewType(int position) {
            // The item's own type picks both the layout in onCreateViewHolder and the binding
            // branch in onBindViewHolder.
            return mRecyclerViewItems.get(position).getListItemType();
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
            switch (viewType) {
                case MsgType.Type_Gpics:
                    return new ViewHolder(layoutInflater.inflate(R.layout.gallery_img_list, parent, false), viewType);
                case MsgType.Type_Galbums:
                    return new ViewHolder(layoutInflater.inflate(R.layout.gl_album, parent, false), viewType);
                default:
                    // Unknown types fall back to the picture layout, and no album views are looked
                    // up for them.
                    return new ViewHolder(layoutInflater.inflate(R.layout.gallery_img_list, parent, false), viewType);
            }
        }

        @Override
        public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
            // Items of any type other than these two get no image and no click handler.
            switch (getItemViewType(position)) {
                case MsgType.Type_Gpics:
                    final AddPictures addPictures = (AddPictures) mRecyclerViewItems.get(position);

                    // Thumbnails skip both the disk and the memory cache, so every bind loads the
                    // file again.
                    Glide.with(Gallery.this).load(addPictures.getPictures())
                            .apply(requestOptions.diskCacheStrategy(DiskCacheStrategy.NONE)
                                    .skipMemoryCache(true)).into(holder.MsgImg);

                    holder.MsgImg.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent();
                            intent.putExtra("GalleryPic", addPictures.getPictures());
                            // Result code 3 is what callers check for a picked image, with the
                            // path under GalleryPic.
                            setResult(3, intent);
                            finish();
                        }
                    });
                    break;
                case MsgType.Type_Galbums:
                    final AddAlbums addAlbums = (AddAlbums) mRecyclerViewItems.get(position);

                    Glide.with(Gallery.this).load(addAlbums.getFirstPic())
                            .apply(requestOptions.diskCacheStrategy(DiskCacheStrategy.NONE)
                                    .skipMemoryCache(true)).into(holder.MsgImg);

                    holder.AbText.setText(addAlbums.getAlbumName());
                    holder.sizeText.setText(addAlbums.getAlbumSize());

                    holder.albumRoot.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Tapping an album replaces the album list with that album's pictures
                            // in a four-column grid and clears atTopLevel.
                            callAlbmimgs(addAlbums.getAlbumName());
                        }
                    });
                    break;
            }
        }

        @Override
        public int getItemCount() {
            return mRecyclerViewItems.size();
        }
    }

    /**
     * Lists every image path, newest first by _ID, as picture items in a four-column grid. A null
     * or empty query result leaves the list empty but still installs an adapter, so the grid is
     * blank.
     */
    public void getPictures() {
        mRecyclerViewItems.clear();

        atTopLevel = true;
        recyclerView.setLayoutManager(new GridLayoutManager(this, 4));
        String dataUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString();
        // Only the DATA column is requested, so getString(0) below returns the file path.
        String[] projection = {MediaStore.MediaColumns.DATA};
        String sortOrder = MediaStore.Images.Media._ID + " DESC";

        cursor = getContentResolver().query(Uri.parse(dataUri), projection,
                null, null, sortOrder);

        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {

                mRecyclerViewItems.add(new AddPictures(cursor.getString(0)));
                cursor.moveToNext();
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        mAdapter = new MyAdapter();
        recyclerView.setAdapter(mAdapter);
    }

    /**
     * Builds one album item per bucket name by scanning rows sorted by BUCKET_DISPLAY_NAME and
     * counting runs of equal names. Each item gets the name, the path of the run's last row as its
     * cover, and the count as a string.
     */
    private void getAlbumPictures(){
        atTopLevel = true;
        mRecyclerViewItems.clear();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        String dataUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString();
        String[] projection = {MediaStore.MediaColumns.DATA, MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME};
        String sortOrder = MediaStore.Images.Media.BUCKET_DISPLAY_NAME + " ASC";

        cursor = getContentResolver().query(Uri.parse(dataUri), projection,
                null, null, sortOrder);

        if (cursor != null && cursor.getCount() > 0) {
            int bucketColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME);
            cursor.moveToFirst();
            String albumName = cursor.getString(bucketColumn);
            String coverPath = "";
            int count = 0;

            while (!cursor.isAfterLast()) {
                // A name change closes the previous run. With rows A, A, B: at the third row album
                // A is added with count 2 and the second row's path as cover, then counting
                // restarts for B.
                if (!TextUtils.equals(albumName, cursor.getString(bucketColumn))) {
                    mRecyclerViewItems.add(new AddAlbums(albumName, coverPath, count + ""));
                    count = 0;
                    albumName = cursor.getString(bucketColumn);
                }
                // count and coverPath are updated after the check, so at the moment a run is
                // closed coverPath still belongs to the previous album.
                count++;
                coverPath = cursor.getString(0);

                // The last row closes the final run, which no name change would. In the A, A, B
                // case B is added here with count 1; a single-row result yields one album with
                // count 1.
                if (cursor.isLast()) {
                    albumName = cursor.getString(bucketColumn);
                    mRecyclerViewItems.add(new AddAlbums(albumName, coverPath, count + ""));
                }
                cursor.moveToNext();
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        mAdapter = new MyAdapter();
        recyclerView.setAdapter(mAdapter);

    }

    /**
     * Shows one album's pictures, newest first, by scanning every image and keeping those whose
     * bucket name equals albumName; TextUtils.equals also matches when both names are null.
     */
    public void callAlbmimgs(String albumName) {

        mRecyclerViewItems.clear();
        atTopLevel = false;
        recyclerView.setLayoutManager(new GridLayoutManager(this, 4));
        String dataUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString();
        String[] projection = {MediaStore.MediaColumns.DATA, MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME};
        String sortOrder = MediaStore.Images.Media._ID + " DESC";


        cursor = getContentResolver().query(Uri.parse(dataUri), projection,
                null, null, sortOrder);

        if (cursor != null && cursor.getCount() > 0) {

            int bucketColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME);
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                if (TextUtils.equals(albumName, cursor.getString(bucketColumn))) {
                    mRecyclerViewItems.add(new AddPictures(cursor.getString(0)));
                }
                cursor.moveToNext();
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        mAdapter = new MyAdapter();
        recyclerView.setAdapter(mAdapter);

    }

    @Override
    public void onBackPressed() {
        // Inside an album, back returns to the album list instead of closing; at either tab's top
        // level it closes as usual.
        if(atTopLevel) {
            super.onBackPressed();
        }else{
            getAlbumPictures();
        }
    }
}
