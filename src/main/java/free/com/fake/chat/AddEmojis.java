/*
 * Shows a four-column grid of the app's numbered emoji drawables and returns the one tapped.
 * onCreate resolves each drawable name to a resource id and fills a list. The inner adapter reads
 * that list to draw each cell with Glide. On a tap it builds an android.resource URI from the same
 * list and returns it under "EmojiUrl" with result code 8.
 */
package free.com.fake.chat;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;

public class AddEmojis extends AppCompatActivity {

    private List<Integer> mRecyclerViewItems = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_emojis);

        RecyclerView EmojisList = findViewById(R.id.RecyclerViewID);
        EmojisList.setHasFixedSize(true);

        EmojisList.setLayoutManager(new GridLayoutManager(getApplicationContext(), 4));
        // Looks up drawables named z1 through z276, since the loop stops before 277. A name with
        // no matching drawable gives id 0 from getIdentifier.
        for(int i = 1;i< 277;i++) {
            String drawableName = "z" + i;
            mRecyclerViewItems.add(getResources().getIdentifier(drawableName, "drawable", getPackageName()));
        }

        // The adapter receives this same list instance, so the ids used for drawing and for the
        // returned URI come from one list.
        MyAdapter mAdapter = new MyAdapter(mRecyclerViewItems);
        EmojisList.setAdapter(mAdapter);
    }

    class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> {

        private List<Integer> mRecyclerViewItems;

        class ViewHolder extends RecyclerView.ViewHolder{
            ImageView emojis;

            ViewHolder(View v) {
                super(v);
                emojis = v.findViewById(R.id.imageView);
            }
        }

        MyAdapter(List<Integer> mEmojisList){
            this.mRecyclerViewItems=mEmojisList;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.emoji_list, parent, false);
            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {

            // Glide loads the resource id with both disk and memory caching turned off, so each
            // bind decodes the image again.
            Glide.with(getApplicationContext())
                    .load(mRecyclerViewItems.get(position))
                    .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE)
                            .skipMemoryCache(true))
                    .into(holder.emojis);
            holder.emojis.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent();
                    // getAdapterPosition is read at tap time instead of the bound position,
                    // because a recycled holder may by then show another item.
                    intent.putExtra("EmojiUrl", "android.resource://" + getPackageName() + "/" + mRecyclerViewItems.get(holder.getAdapterPosition()));
                    // Result code 8 and the URI, made of the package name and the tapped
                    // drawable's id, tell the caller which emoji was picked.
                    setResult(8, intent);
                    finish();
                }
            });
        }

        @Override
        public int getItemCount() {
            return mRecyclerViewItems.size();
        }
    }
}
