// Stand-in for the Dropbox Core SDK 1.x (a sign-in and storage service that cannot be had here; not app code):
// the session of an Android app: its keys, and the account's OAuth2 token or OAuth1 token pair.
package com.dropbox.client2.android;

import com.dropbox.client2.session.AccessTokenPair;
import com.dropbox.client2.session.AppKeyPair;
import com.dropbox.client2.session.Session;

public class AndroidAuthSession extends Session {
    private final AppKeyPair appKeys;
    private AccessTokenPair accessTokenPair;
    private String oauth2Token;

    public AndroidAuthSession(AppKeyPair appKeys) {
        this.appKeys = appKeys;
    }

    public void setOAuth2AccessToken(String oauth2AccessToken) {
        oauth2Token = oauth2AccessToken;
    }

    public void setAccessTokenPair(AccessTokenPair accessTokenPair) {
        this.accessTokenPair = accessTokenPair;
    }

    @Override
    public boolean isLinked() {
        return oauth2Token != null || accessTokenPair != null;
    }

    public AppKeyPair getAppKeyPair() {
        return appKeys;
    }

    public AccessTokenPair getAccessTokenPair() {
        return accessTokenPair;
    }

    public String getOAuth2AccessToken() {
        return oauth2Token;
    }
}
