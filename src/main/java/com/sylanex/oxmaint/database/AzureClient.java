package com.sylanex.oxmaint.database;

import android.content.Context;

import com.microsoft.windowsazure.mobileservices.MobileServiceClient;

import java.net.MalformedURLException;

/**
 * Builds the offline-sync client for the app's backend. Every call returns a new client: each *DB
 * class initialises its client's sync context with its own local store.
 */
public class AzureClient {
    static final String BACKEND_URL = "https://app.example/";

    private final Context context;

    public AzureClient(Context context) {
        this.context = context;
    }

    public MobileServiceClient getAzureClient() throws MalformedURLException {
        return new MobileServiceClient(BACKEND_URL, context);
    }
}
