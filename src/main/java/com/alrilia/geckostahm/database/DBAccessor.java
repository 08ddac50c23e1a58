/*
 * Passes each call straight to the Room DAO of the given database, adding no caching or threading,
 * so every call runs on the caller's thread.
 */
package com.alrilia.geckostahm.database;

import java.util.List;

/**
 * The activities' and the parser's way into the database.
 */
public class DBAccessor {
    private final AppDao dao;

    public DBAccessor(AppDatabase db) {
        // The DAO is taken once here and reused for every call.
        dao = db.appDao();
    }

    public void insertAdplacement(Adplacement adplacement) {
        dao.insertAdplacement(adplacement);
    }

    public void insertWallpaper(Wallpaper wallpaper) {
        dao.insertWallpaper(wallpaper);
    }

    public Adplacement getSpotAd(String placement) {
        return dao.getSpotAd(placement);
    }

    public List<Wallpaper> getWallpapers() {
        return dao.getWallpapers();
    }

    public void markAsDownloaded(int id) {
        dao.markAsDownloaded(id);
    }
}
