package com.alrilia.geckostahm.api;

/**
 * Told by APIParser whether the API's configuration could be read and stored.
 */
public interface APICallback {
    void callback(Boolean success, String message);
}
