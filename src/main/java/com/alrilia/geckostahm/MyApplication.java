/*
 * The application object. It holds the configuration values that APIParser reads from the API at
 * launch: the number of columns in MainActivity's list and whether interstitial ads may show.
 */
package com.alrilia.geckostahm;

import android.app.Application;

public class MyApplication extends Application {

    private int layout = 1;
    private boolean adStatus = false;

    public int getLayout() {
        return layout;
    }

    public void setLayout(int layout) {
        this.layout = layout;
    }

    public boolean getAdStatus() {
        return adStatus;
    }

    public void setAdStatus(boolean adStatus) {
        this.adStatus = adStatus;
    }
}
