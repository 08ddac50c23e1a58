/*
 * Launches the app as LaunchTest does and, instead of asserting, prints either the splash error
 * text or MainActivity's row count, its column count and the URL each row on screen opens. It
 * starts no server of its own, so one must already be listening at the API base.
 */
package com.alrilia.geckostahm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alrilia.geckostahm.ui.RecyclerItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app in Robolectric against the running stub API server and prints what the screen
 * shows: `mvn -B test -Dtest=StartApp` (left out of the test run).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        Activity splash = TestApp.launch();
        Intent next = shadowOf(splash).getNextStartedActivity();
        // No started activity means the splash stayed on its error.
        if (next == null) {
            System.out.println("Splash screen: " + ((TextView) splash.findViewById(R.id.splash_error)).getText());
            return;
        }
        // Built from the splash's own intent, as the system would do.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        RecyclerView list = main.findViewById(R.id.recycler_view);
        System.out.println("MainActivity lists " + list.getAdapter().getItemCount() + " wallpapers in "
                + ((GridLayoutManager) list.getLayoutManager()).getSpanCount() + " columns; the rows on screen open:");
        // getChildCount counts only the rows laid out on screen, so a long list prints fewer URLs
        // than its row count.
        for (int i = 0; i < list.getChildCount(); i++) {
            list.getChildAt(i).performClick();
            // Each click queues one intent, and taking it here keeps the queue in step with the
            // rows.
            RecyclerItem item = (RecyclerItem) shadowOf(main).getNextStartedActivity().getSerializableExtra("item");
            System.out.println("  " + item.getUrl());
        }
    }
}
