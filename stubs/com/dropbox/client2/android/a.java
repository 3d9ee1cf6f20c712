// Stand-in for the Dropbox Core SDK 1.x under its obfuscated names (a sign-in and storage service that cannot be had here; not app code):
// the session of an Android app: its keys, and the account's OAuth2 token or OAuth1 token pair.
package com.dropbox.client2.android;

import com.dropbox.client2.c.j;
import com.dropbox.client2.c.k;
import com.dropbox.client2.c.l;

public class a extends l {
    private final k appKeys;
    private j accessTokenPair;
    private String oauth2Token;

    public a(k appKeys) {
        this.appKeys = appKeys;
    }

    public void a(String oauth2AccessToken) {
        oauth2Token = oauth2AccessToken;
    }

    public void a(j accessTokenPair) {
        this.accessTokenPair = accessTokenPair;
    }

    @Override
    public boolean b() {
        return oauth2Token != null || accessTokenPair != null;
    }

    public k e() {
        return appKeys;
    }

    public j f() {
        return accessTokenPair;
    }

    public String g() {
        return oauth2Token;
    }
}
