package com.lanlaza.app.kinemix.analytics;

public final class ApiEndpoints {

    /**
     * Each array holds a single base URL ending with a slash.
     */
    public static final String[] registerUrls = {
    		"https://api.service.example/registerapp/",
    };

    public static final String[] notifyUrls = {
    		"https://api.service.example/notifyapp/",
    };
}
