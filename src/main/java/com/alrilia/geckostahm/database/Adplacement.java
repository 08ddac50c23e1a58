package com.alrilia.geckostahm.database;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * An ad spot from the API's configuration: the ad network ("admob" or "facebook") and the ad unit
 * used at the named placement.
 */
@Entity
public class Adplacement {
    @PrimaryKey
    @NonNull
    public String placement;
    public String network;
    public String adunit;

    public Adplacement(@NonNull String placement, String network, String adunit) {
        this.placement = placement;
        this.network = network;
        this.adunit = adunit;
    }

    public String getAdunit() {
        return adunit;
    }
}
