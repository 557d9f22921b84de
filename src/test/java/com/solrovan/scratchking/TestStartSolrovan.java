package com.solrovan.scratchking;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

/**
 * The host's part: Android grants the manifest's permissions at install, before the Application
 * starts; Robolectric does not, and the Parse SDK reads them in Parse.initialize().
 */
public class TestStartSolrovan extends StartSolrovan {
    @Override
    public void onCreate() {
        shadowOf(this).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        super.onCreate();
    }
}
