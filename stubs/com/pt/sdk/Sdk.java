/*
 * Stand-in for the PT tracker SDK (com.pt.sdk), which no public registry serves. Written from the
 * calls the app makes; only the called members exist.
 */
package com.pt.sdk;

import android.content.Context;

/**
 * Process-wide SDK state: the application context and the API key the app registers.
 */
public class Sdk {
    private static Sdk instance;
    private Context context;
    private String apiKey;

    public static synchronized Sdk getInstance() {
        if (instance == null) {
            instance = new Sdk();
        }
        return instance;
    }

    public void initialize(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }
}
