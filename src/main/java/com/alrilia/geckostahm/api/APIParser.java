/*
 * Turns the API's JSON configuration body into stored state. Both arrays are fetched before
 * anything is written, so a body missing either one changes nothing. Then the layout and the ad
 * flag go to the application object, each placement is inserted (replacing a row with the same
 * placement name), and each wallpaper is inserted (skipped when its URL is already stored). Any
 * JSONException ends in callback(false, message); otherwise callback(true, "").
 */
package com.alrilia.geckostahm.api;

import com.alrilia.geckostahm.MyApplication;
import com.alrilia.geckostahm.database.Adplacement;
import com.alrilia.geckostahm.database.DBAccessor;
import com.alrilia.geckostahm.database.Wallpaper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the API's configuration body: the list layout and the ad status go to the application
 * object, the ad placements and the wallpapers to the database. The callback hears whether it
 * worked.
 */
public class APIParser {
    private final MyApplication mAppInstance;
    private final APICallback mCallback;
    private final DBAccessor mDBAccessor;

    public APIParser(MyApplication appInstance, APICallback callback, DBAccessor dbAccessor) {
        mAppInstance = appInstance;
        mCallback = callback;
        mDBAccessor = dbAccessor;
    }

    public void parse_response(String response) {
        try {
            JSONObject data = new JSONObject(response);
            JSONArray adplacements = data.getJSONArray("adplacements");
            JSONArray wallpapers = data.getJSONArray("wallpapers");
            // A missing or unreadable "ads" value throws after the layout is set, and a bad array
            // entry throws after the earlier entries were inserted; those writes stay in place.
            mAppInstance.setLayout(data.getInt("layout"));
            mAppInstance.setAdStatus(data.getBoolean("ads"));
            for (int i = 0; i < adplacements.length(); i++) {
                JSONObject ad = adplacements.getJSONObject(i);
                mDBAccessor.insertAdplacement(new Adplacement(ad.getString("placement"), ad.getString("network"), ad.getString("adunit")));
            }
            for (int i = 0; i < wallpapers.length(); i++) {
                mDBAccessor.insertWallpaper(new Wallpaper(wallpapers.getJSONObject(i).getString("url")));
            }
        } catch (JSONException e) {
            mCallback.callback(false, e.getMessage());
            return;
        }
        // Outside the try, so success is reported only after every insert has returned.
        mCallback.callback(true, "");
    }
}
