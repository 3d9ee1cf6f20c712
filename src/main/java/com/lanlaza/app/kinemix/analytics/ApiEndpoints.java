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

    /**
     * The setting kinemix.service (a system property such as http://127.0.0.1:8080) points the
     * app at another service: it takes the place of the scheme and host of an address above.
     * Unset, the address stays as it is.
     */
    public static String resolve(String url) {
        String service = System.getProperty("kinemix.service");
        return service == null ? url : service + java.net.URI.create(url).getRawPath();
    }
}
