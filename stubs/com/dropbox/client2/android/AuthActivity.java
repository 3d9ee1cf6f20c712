// Stand-in for the Dropbox Core SDK 1.x (a sign-in and storage service that cannot be had here; not app code):
// the screen that links an account. There is no sign-in: it links at once, leaves the result
// (ACCESS_TOKEN "oauth2:", ACCESS_SECRET a local token, UID) in the static result, and closes.
package com.dropbox.client2.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.util.UUID;

public class AuthActivity extends Activity {
    public static Intent result;

    /** True when the app's manifest lets this screen answer the key's db- scheme. */
    public static boolean checkAppBeforeAuth(Context context, String appKey) {
        Intent test = new Intent(Intent.ACTION_VIEW, Uri.parse("db-" + appKey + "://1/connect"));
        return !context.getPackageManager().queryIntentActivities(test, 0).isEmpty();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String appKey = getIntent().getStringExtra("EXTRA_INTERNAL_APP_KEY");
        // The UID comes only from the app key, so every link gives the same UID; a missing key is
        // hashed as the text null.
        result = new Intent().putExtra("ACCESS_TOKEN", "oauth2:").putExtra("ACCESS_SECRET", "local-" + UUID.randomUUID())
                .putExtra("UID", String.valueOf(Math.abs(String.valueOf(appKey).hashCode())));
        finish();
    }
}
