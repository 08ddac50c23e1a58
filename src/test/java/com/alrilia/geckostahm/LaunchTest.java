/*
 * Launches the app through the manifest's launcher activity against an HTTP server on port 8765,
 * APIClient's default API base. It checks three outcomes: a readable configuration is stored and
 * MainActivity is started, an HTTP error shows the connexion error, and an unreadable body shows
 * the data error.
 */
package com.alrilia.geckostahm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import com.alrilia.geckostahm.database.AppDatabase;
import com.alrilia.geckostahm.database.DBAccessor;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;

import server.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    /**
     * Every test must assign this, because stopServer runs after each one and would otherwise
     * throw NullPointerException.
     */
    private HttpServer server;

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void launchStoresConfigurationAndOpensMain() throws Exception {
        // The values asserted below are those of the configuration ApiServer serves.
        server = ApiServer.start(8765);
        Activity splash = TestApp.launch();

        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        MyApplication app = (MyApplication) splash.getApplication();
        assertEquals(2, app.getLayout());
        assertTrue(app.getAdStatus());
        DBAccessor db = new DBAccessor(AppDatabase.getDatabase(app));
        assertEquals(3, db.getWallpapers().size());
        assertEquals("stub-admob-interstitial", db.getSpotAd("interstitial_2").getAdunit());
    }

    @Test
    public void httpErrorShowsConnexionError() throws Exception {
        serve(404, "Unknown app");
        assertEquals("Connexion Error : There was an issue connecting to our servers, please verify your internet connexion.",
                errorText(TestApp.launch()));
    }

    @Test
    public void unreadableBodyShowsDataError() throws Exception {
        // The body parses as JSON but has no "adplacements" array, so APIParser throws before
        // storing the layout and reports failure.
        serve(200, "{\"layout\": 2}");
        assertEquals("Data Error : There was an error getting the data from our servers.", errorText(TestApp.launch()));
    }

    /**
     * Binds the same port as ApiServer, so APIClient reaches this handler, which answers every
     * path with the given status and body.
     */
    private void serve(int status, String body) throws Exception {
        server = HttpServer.create(new InetSocketAddress("localhost", 8765), 0);
        server.createContext("/", exchange -> {
            // The length in chars matches the bytes written only because these bodies are ASCII.
            exchange.sendResponseHeaders(status, body.length());
            exchange.getResponseBody().write(body.getBytes());
            exchange.close();
        });
        server.start();
    }

    private static String errorText(Activity splash) {
        TextView error = splash.findViewById(R.id.splash_error);
        // isShown is true only when the view and every ancestor are visible, so an error view that
        // stays hidden fails here.
        assertTrue(error.isShown());
        return error.getText().toString();
    }
}
