package com.google.android.gms.common;

import android.content.Context;

/**
 * Stand-in for Play services' availability check (the real one asks the Play services app on the
 * phone). This host has Play services: the answer is SUCCESS.
 */
public class GoogleApiAvailability {
    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

}
