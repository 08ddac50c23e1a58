package com.alrilia.geckostahm.ui;

import java.io.Serializable;

/**
 * One wallpaper in MainActivity's list, handed to SingleActivity as the "item" extra.
 */
public class RecyclerItem implements Serializable {
    private final String url;
    private final int dbId;

    public RecyclerItem(String url, int dbId) {
        this.url = url;
        this.dbId = dbId;
    }

    public String getUrl() {
        return url;
    }

    public int getDbId() {
        return dbId;
    }
}
