/*
 * Lists the wallpapers that the API's configuration stored, in as many columns as the
 * configuration's layout says. A tap on one opens SingleActivity with it as the "item" extra.
 */
package com.alrilia.geckostahm;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.alrilia.geckostahm.database.AppDatabase;
import com.alrilia.geckostahm.database.DBAccessor;
import com.alrilia.geckostahm.database.Wallpaper;
import com.alrilia.geckostahm.ui.RecyclerItem;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Runs on the main thread, which AppDatabase allows. Rows come back in id order, so a list
        // position follows that order.
        DBAccessor dbAccessor = new DBAccessor(AppDatabase.getDatabase(this));
        List<RecyclerItem> items = new ArrayList<>();
        for (Wallpaper wallpaper : dbAccessor.getWallpapers()) {
            // The row id travels with the URL so that the opened screen can refer back to the same
            // database row.
            items.add(new RecyclerItem(wallpaper.url, wallpaper.id));
        }

        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        // The column count is whatever APIParser stored, or 1 if nothing was stored.
        // GridLayoutManager throws IllegalArgumentException for a count below 1.
        recyclerView.setLayoutManager(new GridLayoutManager(this, ((MyApplication) getApplicationContext()).getLayout()));
        recyclerView.setAdapter(new ItemAdapter(items));
    }

    /**
     * Not static, so a click can start SingleActivity from MainActivity.this.
     */
    class ItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final List<RecyclerItem> items;

        ItemAdapter(List<RecyclerItem> items) {
            this.items = items;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_item, parent, false);
            // ViewHolder is abstract, hence the empty anonymous subclass. It holds no view
            // references, and binding works on itemView directly.
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            RecyclerItem item = items.get(position);
            // The cast needs the root of recycler_item to be an ImageView. Picasso loads off the
            // main thread and cancels an earlier request on the same view, so a recycled row shows
            // only its current image.
            Picasso.get().load(Uri.parse(item.getUrl())).into((ImageView) holder.itemView);
            // The listener is set again on every bind, so a recycled row opens the item now bound
            // to it.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(MainActivity.this, SingleActivity.class);
                    // RecyclerItem is Serializable, so this resolves to the Serializable overload
                    // of putExtra.
                    i.putExtra("item", item);
                    startActivity(i);
                }
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }
}
