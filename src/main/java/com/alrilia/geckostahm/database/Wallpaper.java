package com.alrilia.geckostahm.database;

import androidx.room.Entity;
import androidx.room.Index;
import androidx.room.PrimaryKey;

/**
 * A wallpaper from the API's configuration, and whether it has been downloaded.
 */
@Entity(indices = {@Index(value = "url", unique = true)})
public class Wallpaper {
    @PrimaryKey(autoGenerate = true)
    public int id;
    public String url;
    public boolean downloaded;

    public Wallpaper(String url) {
        this.url = url;
    }
}
