/*
 * Builds the form fields for one notice request from the API key, the app token, the device, the
 * package, the version and the default locale's language.
 */
package com.lanlaza.app.common.tracelog;

import android.content.Context;

import com.lanlaza.app.kinemix.util.AppUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * The form parameters of one notice request: the service's key, the app token and who asks.
 */
public final class NotifyAppRequest {
    /**
     * Package-private so that NotifyApp.fetch can form-encode these pairs as UTF-8 in its POST.
     * The pairs keep the order in which they were added.
     */
    final List<NameValuePair> params = new ArrayList<NameValuePair>();

    public NotifyAppRequest(Context context, String apiKey, String appToken) {
        params.add(new BasicNameValuePair("api_key", apiKey));
        params.add(new BasicNameValuePair("app_token", appToken));
        params.add(new BasicNameValuePair("device_id", AppUtils.getDeviceId(context)));
        params.add(new BasicNameValuePair("package", AppUtils.getPackageName(context)));
        params.add(new BasicNameValuePair("version", AppUtils.getVersion()));
        params.add(new BasicNameValuePair("language", Locale.getDefault().getLanguage()));
    }
}
