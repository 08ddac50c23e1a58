/*
 * Shows one wallpaper item passed in the launching intent and lets the user either save it to the
 * device or hand it to the system's set-as chooser. A tap on either action button asks for storage
 * and wallpaper permissions through Dexter. It then fetches the full image with Picasso, writes it
 * as a JPEG into the app's external pictures folder and the media store, and either opens the
 * chooser or marks the item downloaded in the local database. Interstitial ads from one configured
 * network are loaded on creation and again after a download. They are shown on exit or after a
 * finished download, but only when the application's ad status allows it.
 */
package com.alrilia.geckostahm;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.iconics.IconicsDrawable;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.alrilia.geckostahm.database.Adplacement;
import com.alrilia.geckostahm.database.AppDatabase;
import com.alrilia.geckostahm.database.DBAccessor;
import com.alrilia.geckostahm.ui.RecyclerItem;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

public class SingleActivity extends AppCompatActivity {

    /**
     * Item being shown, read from the "item" extra in onCreate; both action buttons and
     * markAsDownloaded read its URL and database id.
     */
    RecyclerItem Item;
    FloatingActionButton download_wallpaper_button, set_as_wallpaper_button, exit_wallpaper_button;
    Context mContext;
    AppDatabase DB;
    DBAccessor dbAccessor;
    /**
     * Rotation started on a button when it is tapped; onBitmapLoaded clears it once the image is
     * saved.
     */
    Animation aniRotate;
    ImageView itemImage;
    /**
     * Latest full-image load; Picasso holds its targets weakly, so this keeps the callbacks alive.
     */
    Target target;
    /**
     * Application object cast once in onCreate; its ad status gates every interstitial display.
     */
    MyApplication mAppInstance;

    /**
     * load_interstitial creates only the ad for the network named by the placement, and the other
     * stays null; show_interstitial checks each one for null before use.
     */
    private InterstitialAd admobInterstitialAd = null;
    private com.facebook.ads.InterstitialAd facebookInterstitialAd = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single);
        mContext = this;
        DB = AppDatabase.getDatabase(this);
        dbAccessor = new DBAccessor(DB);
        mAppInstance = (MyApplication) getApplicationContext();

        Bundle bundle = getIntent().getExtras();

        // Ads are requested before the item is loaded, so one may be ready by the time the user
        // exits or finishes a download.
        load_interstitial();

        if (bundle != null) {
            Item = (RecyclerItem) getIntent().getSerializableExtra("item");

            itemImage = findViewById(R.id.item_image);
            // This is only a preview; tapping a button fetches the bitmap again through Picasso in
            // download_wallpaper.
            Picasso.get().load(Uri.parse(Item.getUrl())).into(itemImage);
        } else {
            Toast.makeText(getApplicationContext(), "There was an error with this item, please contact the developers.", Toast.LENGTH_LONG).show();
        }

        // On API 30 and later the insets controller hides the status and navigation bars, and a
        // swipe shows them briefly. Older versions use the immersive-sticky and hide-navigation
        // flags for the same effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            getWindow().setDecorFitsSystemWindows(false);
            final WindowInsetsController insetsController = getWindow().getInsetsController();
            if (insetsController != null) {
                insetsController.hide(WindowInsets.Type.statusBars() | WindowInsets.Type.navigationBars());
                insetsController.setSystemBarsBehavior(
                        WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
            }
        } else {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }

        aniRotate = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate);

        set_as_wallpaper_button = findViewById(R.id.set_as_wallpaper_btn);
        // Icons are drawn from the FontAwesome font and tinted white at runtime instead of being
        // loaded as image resources.
        IconicsDrawable drawable_set_as_wallpaper = new IconicsDrawable(this, FontAwesome.Icon.faw_image).color(getResources().getColor(R.color.white));
        set_as_wallpaper_button.setImageDrawable(drawable_set_as_wallpaper);
        set_as_wallpaper_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                set_as_wallpaper_button.startAnimation(aniRotate);
                // Passing true selects the set-as-wallpaper branch in onBitmapLoaded instead of
                // the download-complete branch.
                get_permissions_and_download(Item.getUrl(), true);
            }
        });

        download_wallpaper_button = findViewById(R.id.download_wallpaper_btn);
        IconicsDrawable drawable_download_button = new IconicsDrawable(this, FontAwesome.Icon.faw_arrow_alt_circle_down).color(getResources().getColor(R.color.white));
        download_wallpaper_button.setImageDrawable(drawable_download_button);
        download_wallpaper_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                download_wallpaper_button.startAnimation(aniRotate);
                get_permissions_and_download(Item.getUrl(), false);
            }
        });

        exit_wallpaper_button = findViewById(R.id.exit_wallpaper_btn);
        IconicsDrawable drawable_exit_button = new IconicsDrawable(this, FontAwesome.Icon.faw_times_circle).color(getResources().getColor(R.color.white));
        exit_wallpaper_button.setImageDrawable(drawable_exit_button);
        exit_wallpaper_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The ad is shown before finish so it appears as the activity closes; if no ad has
                // loaded, the activity simply closes.
                show_interstitial();
                finish();
            }
        });
    }

    /**
     * Starts the permission request asynchronously and returns at once. The download begins only
     * from the listener, once all three permissions are granted, and file_url and setAsWall reach
     * it through the listener's closure.
     */
    public void get_permissions_and_download(String file_url, Boolean setAsWall) {
        /* Request the storage and wallpaper permissions */
        Dexter.withContext(this)
                .withPermissions(
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.SET_WALLPAPER
                ).withListener(new MultiplePermissionsListener() {
            @Override
            public void onPermissionsChecked(MultiplePermissionsReport report) {

                // If any one permission is denied, including one denied permanently, the flow ends
                // with an alert and no download.
                if (report.areAllPermissionsGranted()) {
                    /* All permissions are granted */
                    Log.e("Perms", "Granted");
                    download_wallpaper(file_url, setAsWall);
                } else {
                    /* There's something wrong with the permission */
                    Log.e("Perms", "NotGranted");
                    show_error_alert("Storage & Wallpaper permissions", "Both the storage & wallpaper permissions are required to download & set wallpapers", false);
                }
            }

            @Override
            public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                /* Allow the permission to be asked again.. */
                Log.e("Perms", "Continue");
                // Continuing the token lets the system prompt appear again, instead of cancelling
                // the request when a rationale is due.
                token.continuePermissionRequest();
            }
        }).check();
    }

    /**
     * Loads the full image into a Picasso Target and does all saving inside its callbacks, which
     * run after this method has returned.
     */
    public void download_wallpaper(String file_url, Boolean setAsWall) {

        target = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                String filename = getFileNameFromURL(file_url);

                String imageUri = "";
                // Files are named after the last URL path segment, so two URLs that end in the
                // same name share one file in the app's external pictures folder.
                File file = new File(mContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES), filename);
                // An existing file is reused as it is, so a repeat download neither rewrites it
                // nor adds another media store entry.
                if (!file.exists()) {
                    /* Image doesn't exist, downloading it and copying to the final destination */
                    FileOutputStream ostream = null;
                    try {
                        ostream = new FileOutputStream(file);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        show_error_alert("Download Error", e.getMessage(), false);
                        return;
                    }
                    // Saves as JPEG at quality 90 out of 100, which matches the image/jpeg type
                    // that the wallpaper intent declares.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, ostream);
                    try {
                        ostream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    // insertImage adds a separate copy to the shared gallery and returns its URI
                    // as a string; that string is what the chooser receives.
                    imageUri = MediaStore.Images.Media.insertImage(mContext.getContentResolver(), bitmap, mContext.getPackageName(), null);
                } else {
                    /* Image exists, sharing it through the app's file provider */
                    imageUri = FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".fileprovider", file).toString();
                }

                // setAsWall picks one of two endings: open the set-as chooser, or treat the image
                // as a finished download with an ad, a toast and a database flag.
                if (setAsWall) {
                    set_as_wallpaper_button.clearAnimation();
                    launch_wallpaper_intent(imageUri);
                } else {
                    show_interstitial();
                    // The ad is reloaded right after it is shown, which builds fresh ad objects
                    // from the placement so another can be ready for the next download or for
                    // exit.
                    load_interstitial();
                    download_wallpaper_button.clearAnimation();
                    Toast.makeText(getApplicationContext(), "Download completed.", Toast.LENGTH_LONG).show();
                    // Records the download against the item's database id through the shared
                    // DBAccessor.
                    dbAccessor.markAsDownloaded(Item.getDbId());
                }
            }

            @Override
            public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                // Picasso reports load or decode failures here, and the exception's message
                // becomes the alert body.
                show_error_alert("Download Error", e.getMessage(), false);
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }
        };

        Picasso.get().load(Uri.parse(file_url)).into(target);
    }

    /**
     * Builds an ATTACH_DATA intent for JPEG data and lets the user pick an app that accepts it.
     * The caller passes either a media store URI string or a file provider URI string, depending on
     * whether the file already existed; the chosen app is granted read access to it.
     */
    public void launch_wallpaper_intent(String imageUri) {
        /* Lets prompt the user to set this image as wallpaper */
        Intent setAs = new Intent(Intent.ACTION_ATTACH_DATA);
        setAs.addCategory(Intent.CATEGORY_DEFAULT);
        setAs.setDataAndType(Uri.parse(imageUri), "image/jpeg");
        setAs.putExtra("mimeType", "image/jpeg");
        setAs.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        mContext.startActivity(Intent.createChooser(setAs, "Set as: Home Screen"));
    }

    /**
     * Returns the text after the last '/' and before whichever of the last '?' or last '#' comes
     * first. For a URL ending in "/a/pic.jpg?w=2#top", the start falls just after "/a/", the '?'
     * comes before the '#', and the result is "pic.jpg".
     */
    public static String getFileNameFromURL(String url) {
        if (url == null) {
            // Null, malformed and host-only URLs all return an empty string here, before any index
            // work.
            return "";
        }

        try {
            URL resource = new URL(url);
            String host = resource.getHost();

            // A trailing slash after the host is not caught by this check; it still ends up empty
            // later, because the start index then equals the string length.
            if (host.length() > 0 && url.endsWith(host)) {
                // The URL has no path after the host
                return "";
            }
        } catch (MalformedURLException e) {
            return "";
        }

        int startIndex = url.lastIndexOf('/') + 1;
        int length = url.length();

        // Find the end index for the filename. This is either the character before the "?" or "#"
        // if one exists, or, it's the last character
        int lastQMPos = url.lastIndexOf('?');
        int lastHashPos = url.lastIndexOf('#');

        // A missing marker is moved to the string length, so Math.min picks whichever marker
        // exists, or else the end of the string.
        if (lastQMPos == -1) {
            lastQMPos = length;
        }
        if (lastHashPos == -1) {
            lastHashPos = length;
        }

        // Since both the "?" and "#" are optional, we take the smaller of the two indexes.
        int endIndex = Math.min(lastQMPos, lastHashPos);

        return url.substring(startIndex, endIndex);
    }

    /**
     * Shows a modal alert with an alert icon; its OK button only dismisses the dialog.
     */
    public void show_error_alert(String title, String message, Boolean crash) {
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    public void load_interstitial() {
        // The ad configuration comes from the local database under the placement key
        // "interstitial_2". With no such row, nothing is created and show_interstitial does
        // nothing.
        Adplacement interstitialAds = dbAccessor.getSpotAd("interstitial_2");
        if (interstitialAds != null) {
            // The network string decides which SDK is used; a value other than "admob" or
            // "facebook" creates no ad.
            if (interstitialAds.network.equals("admob")) {
                admobInterstitialAd = new InterstitialAd(this);
                admobInterstitialAd.setAdUnitId(interstitialAds.getAdunit());
                admobInterstitialAd.setAdListener(new AdListener() {
                    // Reloading on close keeps an AdMob ad ready for the next show_interstitial
                    // call.
                    @Override
                    public void onAdClosed() {
                        // Preload the next interstitial ad.
                        admobInterstitialAd.loadAd(new AdRequest.Builder().build());
                    }
                });
                admobInterstitialAd.loadAd(new AdRequest.Builder().build());
            }

            if (interstitialAds.network.equals("facebook")) {
                facebookInterstitialAd = new com.facebook.ads.InterstitialAd(this, interstitialAds.getAdunit());
                InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
                    @Override
                    public void onInterstitialDisplayed(Ad ad) {
                        // Interstitial ad displayed callback
                    }

                    @Override
                    public void onInterstitialDismissed(Ad ad) {
                        // Interstitial dismissed callback
                        facebookInterstitialAd.loadAd();
                    }

                    @Override
                    public void onError(Ad ad, AdError adError) {
                        // Ad error callback
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        // Interstitial ad is loaded and ready to be displayed
                    }

                    @Override
                    public void onAdClicked(Ad ad) {
                        // Ad clicked callback
                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {
                        // Ad impression logged callback
                    }
                };
                facebookInterstitialAd.setAdListener(interstitialAdListener);

                facebookInterstitialAd.loadAd();
            }
        }
    }

    public void show_interstitial() {
        // Both network checks sit behind the application-wide ad status, so with ads off this
        // method shows nothing even when an ad is loaded.
        if (mAppInstance.getAdStatus()) {
            if (admobInterstitialAd != null && admobInterstitialAd.isLoaded()) {
                admobInterstitialAd.show();
            }

            if (facebookInterstitialAd != null && facebookInterstitialAd.isAdLoaded()) {
                // Do not show the ad if it is already expired or invalidated.
                if (facebookInterstitialAd.isAdInvalidated()) {
                    // Ad expired, skip
                } else {
                    facebookInterstitialAd.show();
                }
            }
        }
    }
}
