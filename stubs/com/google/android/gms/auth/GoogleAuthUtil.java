// Stand-in for Google Play services (a sign-in service that cannot be had here; not app code):
// the OAuth2 token of a Google account, which GoogleAccountCredential (google-api-client-android)
// asks for. The token is local: made once per account and scope and kept in the AccountManager.
package com.google.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import java.io.IOException;
import java.util.UUID;

public final class GoogleAuthUtil {
    private GoogleAuthUtil() {}

    public static String getToken(Context context, String accountName, String scope)
            throws IOException, UserRecoverableAuthException, GoogleAuthException {
        AccountManager manager = AccountManager.get(context);
        for (Account account : manager.getAccountsByType("com.google")) {
            if (account.name.equals(accountName)) {
                String token = manager.peekAuthToken(account, scope);
                if (token == null) {
                    // The token is random and never checked by any server, unlike Play services,
                    // which fetches a real OAuth2 token.
                    token = "local-" + UUID.randomUUID();
                    manager.setAuthToken(account, scope, token);
                }
                return token;
            }
        }
        throw new GoogleAuthException("BadUsername");
    }

    public static void invalidateToken(Context context, String token) {
        AccountManager.get(context).invalidateAuthToken("com.google", token);
    }
}
