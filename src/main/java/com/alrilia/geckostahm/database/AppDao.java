package com.alrilia.geckostahm.database;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

@Dao
public interface AppDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAdplacement(Adplacement adplacement);

    // A wallpaper already stored under the same URL keeps its row, id and downloaded flag.
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    void insertWallpaper(Wallpaper wallpaper);

    @Query("SELECT * FROM Adplacement WHERE placement = :placement")
    Adplacement getSpotAd(String placement);

    @Query("SELECT * FROM Wallpaper ORDER BY id")
    List<Wallpaper> getWallpapers();

    @Query("UPDATE Wallpaper SET downloaded = 1 WHERE id = :id")
    void markAsDownloaded(int id);
}
