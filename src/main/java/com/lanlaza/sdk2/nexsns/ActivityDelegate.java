/*
 * Creates one provider per upload service for an activity and passes the activity's lifecycle
 * callbacks and results on to all of them in turn. The activity must forward each callback itself.
 * Every method loops over the same map, so a provider added in the constructor receives all
 * callbacks with no other change. Callers fetch a single provider by its key with getStorage.
 */
package com.lanlaza.sdk2.nexsns;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Owns the providers of one activity, each under its name, and hands them the activity's
 * lifecycle and results.
 */
public class ActivityDelegate {
    /**
     * Insertion order is kept, so every callback reaches the providers in the order the
     * constructor adds them: facebook, youtube, google+, dropbox.
     */
    private final Map<String, CloudStorage> storages = new LinkedHashMap<String, CloudStorage>();

    /**
     * Each provider keeps the activity it is given, so the delegate belongs to that one activity.
     */
    public ActivityDelegate(Activity activity) {
        storages.put("facebook", new FacebookProvider(activity));
        storages.put("youtube", new YouTubeUploader(activity));
        storages.put("google+", new GplusProvider(activity));
        storages.put("dropbox", new DropboxUploader(activity));
    }

    /**
     * A public route to the package-private SnsLog, for code outside this package.
     */
    public static void log(String tag, String msg) {
        SnsLog.debug(tag, msg);
    }

    /**
     * Returns null for any name other than the four keys added in the constructor. The match is
     * exact and case-sensitive.
     */
    public CloudStorage getStorage(String name) {
        return storages.get(name);
    }

    public void onCreate(Bundle savedInstanceState) {
        for (CloudStorage storage : storages.values()) storage.onCreate(savedInstanceState);
    }

    public void onStart() {
        for (CloudStorage storage : storages.values()) storage.onStart();
    }

    public void onResume() {
        for (CloudStorage storage : storages.values()) storage.onResume();
    }

    public void onPause() {
        for (CloudStorage storage : storages.values()) storage.onPause();
    }

    public void onStop() {
        for (CloudStorage storage : storages.values()) storage.onStop();
    }

    public void onDestroy() {}

    public void onSaveInstanceState(Bundle outState) {
        for (CloudStorage storage : storages.values()) storage.onSaveInstanceState(outState);
    }

    /**
     * Every provider sees every result, whatever its request code, so each one has to pick out its
     * own requests.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        for (CloudStorage storage : storages.values()) storage.onActivityResult(activity, requestCode, resultCode, data);
    }
}
