// Stand-in for Google Play services (a sign-in service that cannot be had here; not app code):
// the Google+ sign-in client. connect() signs in, on the main thread, with the chosen Google account
// of the AccountManager (or the only one); without such an account it fails with SIGN_IN_REQUIRED.
package com.google.android.gms.plus;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;

public class PlusClient implements GooglePlayServicesClient {
    private final Context context;
    private final ConnectionCallbacks callbacks;
    private final OnConnectionFailedListener failedListener;
    private final String requestedAccount;
    private String accountName;
    private boolean connected;
    private boolean connecting;

    PlusClient(Builder builder) {
        context = builder.context;
        callbacks = builder.callbacks;
        failedListener = builder.failedListener;
        requestedAccount = builder.accountName;
    }

    @Override
    public void connect() {
        if (connected || connecting) return;
        connecting = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                connecting = false;
                Account[] accounts = AccountManager.get(context).getAccountsByType("com.google");
                for (Account account : accounts) {
                    // With no account requested, only a device with exactly one Google account
                    // connects; with two it fails with no resolution, whereas the real client
                    // offers one.
                    if (account.name.equals(requestedAccount) || requestedAccount == null && accounts.length == 1) {
                        accountName = account.name;
                        connected = true;
                        callbacks.onConnected(null);
                        return;
                    }
                }
                failedListener.onConnectionFailed(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED, null));
            }
        });
    }

    @Override
    public void disconnect() {
        if (connected) {
            connected = false;
            callbacks.onDisconnected();
        }
    }

    @Override
    public boolean isConnected() {
        return connected;
    }

    @Override
    public boolean isConnecting() {
        return connecting;
    }

    public String getAccountName() {
        return accountName;
    }

    public static class Builder {
        final Context context;
        final ConnectionCallbacks callbacks;
        final OnConnectionFailedListener failedListener;
        String accountName;

        public Builder(Context context, ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener) {
            this.context = context;
            this.callbacks = callbacks;
            this.failedListener = failedListener;
        }

        /**
         * Scopes are ignored here, unlike the real builder, which asks for them at sign-in.
         */
        public Builder setScopes(String... scopes) {
            return this;
        }

        public Builder setAccountName(String accountName) {
            this.accountName = accountName;
            return this;
        }

        public PlusClient build() {
            return new PlusClient(this);
        }
    }
}
