/*
 * Holds one lazily built Room database with the Adplacement and Wallpaper tables, handed to every
 * caller through getDatabase.
 */
package com.alrilia.geckostahm.database;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

@Database(entities = {Adplacement.class, Wallpaper.class}, version = 1, exportSchema = false)
public abstract class AppDatabase extends RoomDatabase {
    // TestApp resets this through reflection so that each test gets a new instance.
    private static AppDatabase INSTANCE;

    public abstract AppDao appDao();

    /**
     * Gives the one database of the app. The activities query it on the main thread.
     */
    public static synchronized AppDatabase getDatabase(Context context) {
        if (INSTANCE == null) {
            // The application context keeps the instance from holding on to whichever activity
            // asked first.
            INSTANCE = Room.databaseBuilder(context.getApplicationContext(), AppDatabase.class, "app_database")
                    .allowMainThreadQueries()
                    .build();
        }
        return INSTANCE;
    }
}
