/*
 * Shows the launch screen while it fetches the app's configuration from the remote API, then moves
 * on to MainActivity. The request sends the package name along with the app_id string resource. A
 * successful body goes to APIParser together with the application object, this activity as the
 * APICallback, and a database accessor. The callback method opens MainActivity after one second on
 * success. On a data error or network failure it hides the spinner and shows an error text
 * instead.
 */
package com.alrilia.geckostahm;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.alrilia.geckostahm.api.APICallback;
import com.alrilia.geckostahm.api.APIClient;
import com.alrilia.geckostahm.api.APIParser;
import com.alrilia.geckostahm.database.AppDatabase;
import com.alrilia.geckostahm.database.DBAccessor;
import com.alrilia.geckostahm.ui.HorizontalDottedProgress;

import cz.msebera.android.httpclient.Header;

public class SplashActivity extends AppCompatActivity implements APICallback {

    TextView splash_error_textview;
    HorizontalDottedProgress splash_spinner;
    APICallback callbackContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // A branding value of 0 hides the branding block; any other value leaves it visible.
        Integer brandingdisplay = getResources().getInteger(R.integer.branding);
        LinearLayout brandingLayout = findViewById(R.id.branding_layout);
        if (brandingdisplay == 0) {
            brandingLayout.setVisibility(View.GONE);
        }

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

        splash_error_textview = findViewById(R.id.splash_error);
        splash_spinner = findViewById(R.id.splash_spinner);
        // Kept in a field because inside the anonymous response handler below, this refers to the
        // handler and not to the activity.
        callbackContext = this;

        AppDatabase DB = AppDatabase.getDatabase(this);
        // Built once here and captured by the handler, so the parser receives this same accessor.
        DBAccessor dbAccessor = new DBAccessor(DB);

        RequestParams params = new RequestParams();
        params.put("pkg", getPackageName());

        // The request is asynchronous; onCreate returns before any of these callbacks run.
        APIClient.get(getResources().getString(R.string.app_id), params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                // called before request is started
                splash_spinner.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // called when the request succeeds
                Log.e("AG-API-success", new String(response));

                MyApplication mAppInstance = (MyApplication) getApplicationContext();
                APIParser mAPIParser = new APIParser(mAppInstance, callbackContext, dbAccessor);
                mAPIParser.parse_response(new String(response));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // called when the request fails with an HTTP error status
                // or when we encounter exceptions (ie. connexion issues)
                Log.e("AG-API-error-throwable", String.valueOf(e.getMessage()));
                // Both HTTP error statuses and connection problems end here, with the spinner
                // hidden and the message shown.
                show_error("Connexion Error", "There was an issue connecting to our servers, please verify your internet connexion.");

                if (errorResponse != null) {
                    Log.e("AG-API-error-body", new String(errorResponse));
                }
            }
        });
    }

    @Override
    public void callback(Boolean success, String message) {
        Log.e("AppLayout", String.valueOf(((MyApplication) getApplicationContext()).getLayout()));

        if (success) {
            /* Start the activity */
            start_activity();
        } else {
            /* There was an issue, show the error view */
            show_error("Data Error", "There was an error getting the data from our servers.");
        }
    }

    public void start_activity() {
        /* Start the main activity after a short delay */
        final Context context = this;
        // A Handler created with no arguments uses the current thread's looper, here the main
        // thread. The runnable therefore runs on the UI thread after 1000 ms, which keeps the
        // splash on screen one more second.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Start the app main activity
                Intent i = new Intent(context, MainActivity.class);
                startActivity(i);

                // close this activity so back doesn't return to it
                finish();
            }
        }, 1000);
    }

    /**
     * Shows the title and the message joined by " : " in one text view, for example "Data Error :
     * There was an error getting the data from our servers."
     */
    public void show_error(String title, String error) {
        splash_spinner.setVisibility(View.GONE);
        splash_error_textview.setText(title + " : " + error);
        splash_error_textview.setVisibility(View.VISIBLE);
    }
}
