package com.alrilia.geckostahm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.alrilia.geckostahm.api.APIParser;
import com.alrilia.geckostahm.database.AppDatabase;
import com.alrilia.geckostahm.database.DBAccessor;

import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Runs the app in Robolectric as its host would: from the launcher, with the main looper turning
 * while the network and image threads answer.
 */
class TestApp {
    static final String BASE = "http://localhost:8765";

    /**
     * Gives each test what a new app process has: the library content provider that the manifest
     * declares (Robolectric leaves it to the host) and no database instance left by an earlier test.
     */
    static void startProcess() throws Exception {
        Robolectric.setupContentProvider(PicassoProvider.class);
        Field database = AppDatabase.class.getDeclaredField("INSTANCE");
        database.setAccessible(true);
        database.set(null, null);
    }

    /** Starts the manifest's launcher activity and runs until it opens the next screen or shows its error. */
    static Activity launch() throws Exception {
        startProcess();
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = Robolectric.buildActivity(
                Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher).setup().get();
        runUntil(() -> splash.isFinishing() || splash.findViewById(R.id.splash_error).isShown());
        return splash;
    }

    /** Stores the stub API's configuration through the app's parser, as a launch does. */
    static DBAccessor storeConfiguration() throws Exception {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        DBAccessor db = new DBAccessor(AppDatabase.getDatabase(app));
        String body = Files.readString(Path.of("stubs/geckostahm.json")).replace("{base}", BASE);
        new APIParser(app, (success, message) -> { }, db).parse_response(body);
        return db;
    }

    /**
     * Turns the main looper, and its clock, until done holds or ten seconds have passed, collecting
     * garbage between turns as a device may.
     */
    static void runUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            System.gc();
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }
}
