package com.alrilia.geckostahm.api;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * Sends requests to the remote API. The API base is a setting: the "api.url" system property,
 * by default the API server on this machine.
 */
public class APIClient {
    private static final String BASE_URL = System.getProperty("api.url", "http://localhost:8765/");

    private static AsyncHttpClient client = new AsyncHttpClient();

    public static void get(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        client.get(BASE_URL + url, params, responseHandler);
    }
}
