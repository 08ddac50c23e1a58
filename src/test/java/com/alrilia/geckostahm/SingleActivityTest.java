/*
 * Exercises SingleActivity, opened by an intent carrying a RecyclerItem, against ApiServer and the
 * stored configuration. The tests cover the image preview, the download to the app's pictures
 * directory and the media store, the set-as-wallpaper chooser, the choice and showing of
 * interstitials by placement network and ad status, the error toasts and alerts, and file names
 * taken from URLs. Setup gives each test a new database holding that configuration and uses its
 * first wallpaper as the item. Ad objects are read from private fields through reflection.
 */
package com.alrilia.geckostahm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.TextView;

import com.alrilia.geckostahm.database.Adplacement;
import com.alrilia.geckostahm.database.DBAccessor;
import com.alrilia.geckostahm.database.Wallpaper;
import com.alrilia.geckostahm.ui.RecyclerItem;
import com.google.android.gms.ads.InterstitialAd;
import com.karumi.dexter.DexterActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import server.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class SingleActivityTest {
    private HttpServer server;
    private DBAccessor db;
    /**
     * Read once at setup, so its downloaded flag keeps the stored value; tests query the database
     * again to see later changes.
     */
    private Wallpaper red;

    @Before
    public void storeConfiguration() throws Exception {
        server = ApiServer.start(8765);
        // Must come before storeConfiguration, so the rows go into a new database instance rather
        // than one left over from an earlier test.
        TestApp.startProcess();
        db = TestApp.storeConfiguration();
        red = db.getWallpapers().get(0);
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void previewLoadsItemImage() throws Exception {
        ImageView image = open(red.url).findViewById(R.id.item_image);
        TestApp.runUntil(() -> image.getDrawable() != null);
        assertNotNull(image.getDrawable());
    }

    @Test
    public void downloadSavesJpegMarksItemAndShowsAd() throws Exception {
        grantPermissions();
        SingleActivity single = open(red.url);
        // Taken before the tap so that the test can later check that this object was shown and
        // then replaced.
        InterstitialAd ad = field(single, "admobInterstitialAd");
        assertFalse(red.downloaded);
        single.findViewById(R.id.download_wallpaper_btn).performClick();
        // The download completes off the main thread, and the expected end of it is this toast.
        TestApp.runUntil(() -> "Download completed.".equals(ShadowToast.getTextOfLatestToast()));

        assertEquals("Download completed.", ShadowToast.getTextOfLatestToast());
        // The file is named after the last path segment of the item's URL and saved under the
        // app's external pictures directory.
        byte[] saved = Files.readAllBytes(new File(single.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "red.png").toPath());
        // The first two bytes must match the JPEG start marker that the test's name refers to,
        // even though the file name ends in .png.
        assertEquals((byte) 0xFF, saved[0]);
        assertEquals((byte) 0xD8, saved[1]);
        // Exactly one image row is expected in the media store, so the download is also registered
        // there.
        assertEquals(1, single.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null).getCount());
        assertTrue(db.getWallpapers().get(0).downloaded);
        assertEquals(1, ad.getShownCount());
        // After showing, the activity is expected to hold a different ad object.
        assertNotSame(ad, field(single, "admobInterstitialAd"));
    }

    @Test
    public void setAsWallpaperOpensChooserForSavedImage() throws Exception {
        grantPermissions();
        SingleActivity single = open(red.url);
        // The second tap finds the image saved by the first.
        for (int tap = 0; tap < 2; tap++) {
            single.findViewById(R.id.set_as_wallpaper_btn).performClick();
            // peek leaves the intent queued so that the next line can take it.
            TestApp.runUntil(() -> shadowOf(single).peekNextStartedActivity() != null);

            Intent chooser = shadowOf(single).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            assertEquals("Set as: Home Screen", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE));
            Intent setAs = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_ATTACH_DATA, setAs.getAction());
            assertEquals("image/jpeg", setAs.getType());
            // Masks the flags so that only the read-permission grant is checked.
            assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, setAs.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // The data URI must open through the content resolver, so the chosen app can read the
            // saved image.
            assertNotNull(single.getContentResolver().openInputStream(setAs.getData()));
        }
        // Setting a wallpaper is expected to leave the row's downloaded flag unset.
        assertFalse(db.getWallpapers().get(0).downloaded);
    }

    @Test
    public void exitShowsLoadedAdAndCloses() throws Exception {
        SingleActivity single = open(red.url);
        InterstitialAd ad = field(single, "admobInterstitialAd");
        // The unit comes from the interstitial_2 placement stored at setup.
        assertEquals("stub-admob-interstitial", ad.getAdUnitId());
        single.findViewById(R.id.exit_wallpaper_btn).performClick();
        assertEquals(1, ad.getShownCount());
        assertTrue(single.isFinishing());
    }

    @Test
    public void interstitialFollowsPlacementNetworkAndAdStatus() throws Exception {
        // AppDao's REPLACE strategy overwrites the stored interstitial_2 row, switching it to the
        // facebook network.
        db.insertAdplacement(new Adplacement("interstitial_2", "facebook", "stub-facebook-interstitial"));
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        // Each activity below is opened after its flag is set. With ads off, the Facebook ad is
        // still expected to be built for the placement but never shown, and no AdMob ad exists.
        app.setAdStatus(false);
        SingleActivity adsOff = open(red.url);
        assertNull(field(adsOff, "admobInterstitialAd"));
        com.facebook.ads.InterstitialAd hidden = field(adsOff, "facebookInterstitialAd");
        assertEquals("stub-facebook-interstitial", hidden.getPlacementId());
        adsOff.findViewById(R.id.exit_wallpaper_btn).performClick();
        assertEquals(0, hidden.getShownCount());

        app.setAdStatus(true);
        SingleActivity adsOn = open(red.url);
        com.facebook.ads.InterstitialAd shown = field(adsOn, "facebookInterstitialAd");
        adsOn.findViewById(R.id.exit_wallpaper_btn).performClick();
        assertEquals(1, shown.getShownCount());
    }

    @Test
    public void errorPaths() throws Exception {
        // Started without the "item" extra, the activity is expected to toast the item error.
        Robolectric.buildActivity(SingleActivity.class).setup();
        assertEquals("There was an error with this item, please contact the developers.", ShadowToast.getTextOfLatestToast());

        SingleActivity refused = open(red.url);
        refused.findViewById(R.id.download_wallpaper_btn).performClick();
        // Dexter asks for permissions from its own activity. Building that activity from the
        // intent the tap started lets the test deliver the answer.
        Activity asker = Robolectric.buildActivity(DexterActivity.class, shadowOf(refused).getNextStartedActivity()).setup().get();
        PermissionsRequest request = shadowOf(asker).getLastRequestedPermission();
        int[] denied = new int[request.requestedPermissions.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        // Denying every requested permission is expected to bring up the permissions alert.
        asker.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, denied);
        assertAlert("Storage & Wallpaper permissions");

        grantPermissions();
        // For a URL the server has no image for, the download is expected to end in the download
        // error alert.
        SingleActivity missing = open(TestApp.BASE + "/images/missing.png");
        missing.findViewById(R.id.download_wallpaper_btn).performClick();
        // Waits on the dialog itself, because the download fails off the main thread.
        TestApp.runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertAlert("Download Error");
    }

    @Test
    public void fileNameFromURL() {
        // Query and fragment are both cut, whichever comes first; a URL without a path segment,
        // text that is not a URL, and null all give the empty string.
        assertEquals("pic.jpg", SingleActivity.getFileNameFromURL("http://host/a/pic.jpg?w=2#top"));
        assertEquals("pic.jpg", SingleActivity.getFileNameFromURL("http://host/a/pic.jpg#top?w=2"));
        assertEquals("pic.jpg", SingleActivity.getFileNameFromURL("http://host/pic.jpg"));
        assertEquals("", SingleActivity.getFileNameFromURL("http://host"));
        assertEquals("", SingleActivity.getFileNameFromURL("http://host/"));
        assertEquals("", SingleActivity.getFileNameFromURL("not a url"));
        assertEquals("", SingleActivity.getFileNameFromURL(null));
    }

    /**
     * Creates, starts and resumes SingleActivity with an item that carries the given URL and red's
     * row id.
     */
    private SingleActivity open(String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SingleActivity.class)
                .putExtra("item", new RecyclerItem(url, red.id));
        return Robolectric.buildActivity(SingleActivity.class, intent).setup().get();
    }

    /**
     * Granted on the application's shadow, so the permission checks of any activity created
     * afterwards in the test pass.
     */
    private static void grantPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.SET_WALLPAPER);
    }

    @SuppressWarnings("unchecked")
    private static <T> T field(SingleActivity single, String name) throws Exception {
        java.lang.reflect.Field field = SingleActivity.class.getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(single);
    }

    private static void assertAlert(String title) {
        Dialog alert = ShadowDialog.getLatestDialog();
        assertTrue(alert.isShowing());
        // Finds the title by AppCompat's alertTitle id, so this works only for AppCompat alert
        // dialogs.
        assertEquals(title, ((TextView) alert.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        // Dismissed so that a later wait for a showing dialog is not satisfied by this one.
        alert.dismiss();
    }
}
