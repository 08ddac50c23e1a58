/*
 * Stores the configuration through APIParser, starts MainActivity directly, and checks the row
 * count, the column count, that the third row's image loads, and that tapping that row opens
 * SingleActivity with the same row's URL and id.
 */
package com.alrilia.geckostahm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alrilia.geckostahm.database.Wallpaper;
import com.alrilia.geckostahm.ui.RecyclerItem;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void listsStoredWallpapersAndTapOpensThatItem() throws Exception {
        HttpServer server = ApiServer.start(8765);
        try {
            // Clears the database singleton and registers Picasso's provider before either is
            // used.
            TestApp.startProcess();
            // Index 2 lines up with adapter position 2 because the query and the adapter both keep
            // id order.
            Wallpaper third = TestApp.storeConfiguration().getWallpapers().get(2);
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            RecyclerView list = main.findViewById(R.id.recycler_view);
            assertEquals(3, list.getAdapter().getItemCount());
            assertEquals(2, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());

            ImageView row = (ImageView) list.findViewHolderForAdapterPosition(2).itemView;
            // Picasso loads on its own threads, so the main looper must turn until the drawable is
            // delivered.
            TestApp.runUntil(() -> row.getDrawable() != null);
            assertNotNull(row.getDrawable());
            row.performClick();
            Intent next = shadowOf(main).getNextStartedActivity();
            assertEquals(SingleActivity.class.getName(), next.getComponent().getClassName());
            RecyclerItem item = (RecyclerItem) next.getSerializableExtra("item");
            assertEquals(third.url, item.getUrl());
            assertEquals(third.id, item.getDbId());
        } finally {
            // Runs even when an assertion fails, freeing port 8765 for the next test.
            server.stop(0);
        }
    }
}
