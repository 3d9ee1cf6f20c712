/*
 * Connects one Activity to Dropbox through the Dropbox Android SDK. onCreate must run first: it
 * builds the API session from appKey and appSecret and restores any token saved in the "prefs"
 * preferences. authenticate checks the key setup and the manifest, then either signals SUCCESS on
 * linkTask at once or opens the Dropbox AuthActivity. When that activity returns, onResume reads
 * its result, puts the token on the session, saves it, sets authenticated and signals linkTask.
 * prepareUpload wraps an existing file in a DropboxUpload whose start reads and sets linkTask,
 * uploadTask and authenticated here.
 */
package com.lanlaza.sdk2.nexsns;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.android.AuthActivity;
import com.dropbox.client2.session.AccessTokenPair;
import com.dropbox.client2.session.AppKeyPair;
import com.lanlaza.app.common.task.ResultTask;
import com.lanlaza.app.common.task.Task;

import java.io.File;
import java.util.Collections;
import java.util.List;

/**
 * Dropbox-backed storage bound to one activity. Key and secret start as "CHANGE", and authenticate
 * reports MISSING_API_KEY until both are replaced. Most status overrides below return fixed
 * values.
 */
final class DropboxUploader extends CloudStorage {

    /**
     * The session keeps the values seen when onCreate ran, so setAppKey and setAppSecret must come
     * first to affect it; authenticate checks the current values.
     */
    private String appKey = "CHANGE";
    private String appSecret = "CHANGE";

    /**
     * linkTask is replaced on every authenticate call. authenticated is set only by
     * onResume, after a complete auth result.
     */
    Task linkTask = null;
    /**
     * Target for DropboxUploadTask's progress, COMPLETE and failure; DropboxUpload.start assigns
     * it before each upload.
     */
    Task uploadTask = null;
    boolean authenticated = false;

    /**
     * Null until onCreate runs. onResume does nothing while it is null, and
     * authenticate needs it set.
     */
    DropboxAPI<AndroidAuthSession> session;

    Activity activity;

    public DropboxUploader(Activity activity) {
        this.activity = activity;
    }

    @Override
    protected final void onResume() {
        ActivityDelegate.log("NEXSNS_Dropbox","onResume == Checking Authentication Dropbox");
        if (session != null) {
            AndroidAuthSession authSession = session.getSession();

            // Dropbox Link가 완료 된 때, Access Key와 Secret를 전달 받음
            Intent intent = AuthActivity.result;

            String access_token = null;
            String access_secret = null;
            String access_uid = null;

            boolean loadSuccess = false;

            // intent가 존재 할 때, Key와 Secret등의 정보를 확인.
            if ( intent != null) {
                // All three extras must be non-empty for loadSuccess; an empty string counts the
                // same as a missing one.
                access_token = intent.getStringExtra("ACCESS_TOKEN");
                access_secret = intent.getStringExtra("ACCESS_SECRET");
                access_uid = intent.getStringExtra("UID");

                // 하나이상 미 존재 할 때, Load 실패.
                if ((access_token == null || access_token.equals("")) ||
                        (access_secret == null || access_secret.equals("")) ||
                        (access_uid == null || access_uid.equals(""))) {
                    loadSuccess =
                            false;
                } else {
                    loadSuccess = true;
                }
            } else {
                loadSuccess =
                        false;
            }

            // 인증 결과가 모두 존재 할 때, Key와 Secret를 세션에 설정하고 저장함.
            if(loadSuccess){
                // Repeats the same checks on the same static result. Only IllegalStateException,
                // thrown for a null result, is caught; an IllegalArgumentException would propagate
                // out of onResume.
                try {
                    Intent result = AuthActivity.result;
                    if (result == null) {
                        throw new IllegalStateException();
                    }
                    String token = result.getStringExtra("ACCESS_TOKEN");
                    if (token == null || token.length() == 0) {
                        throw new IllegalArgumentException("Invalid result intent passed in. Missing access token.");
                    }
                    String secret = result.getStringExtra("ACCESS_SECRET");
                    if (secret == null || secret.length() == 0) {
                        throw new IllegalArgumentException("Invalid result intent passed in. Missing access secret.");
                    }
                    String uid = result.getStringExtra("UID");
                    if (uid == null || uid.length() == 0) {
                        throw new IllegalArgumentException("Invalid result intent passed in. Missing uid.");
                    }
                    // A token equal to "oauth2:" marks an OAuth 2 result whose secret is the
                    // access token; any other token is an OAuth 1 key paired with the secret.
                    if (token.equals("oauth2:")) {
                        authSession.setOAuth2AccessToken(secret);
                    } else {
                        authSession.setAccessTokenPair(new AccessTokenPair(token, secret));
                    }
                    // Save the access key for later
                    String oauth2AccessToken = authSession.getOAuth2AccessToken();
                    // Saves under the same keys onCreate reads, with the OAuth 2 marker plus token
                    // or the OAuth 1 key plus secret, so the next onCreate restores a linked
                    // session without a new login.
                    if (oauth2AccessToken != null) {
                        SharedPreferences.Editor edit = activity.getSharedPreferences("prefs", Context.MODE_PRIVATE).edit();
                        edit.putString("ACCESS_KEY", "oauth2:");
                        edit.putString("ACCESS_SECRET", oauth2AccessToken);
                        edit.commit();
                        ActivityDelegate.log("NEXSNS_Dropbox", "storeAuth()-2");
                    } else {
                        AccessTokenPair oauth1AccessToken = authSession.getAccessTokenPair();
                        if (oauth1AccessToken != null) {
                            SharedPreferences.Editor edit = activity.getSharedPreferences("prefs", Context.MODE_PRIVATE).edit();
                            edit.putString("ACCESS_KEY", oauth1AccessToken.key);
                            edit.putString("ACCESS_SECRET", oauth1AccessToken.secret);
                            edit.commit();
                            ActivityDelegate.log("NEXSNS_Dropbox", "storeAuth()-1");
                        }
                    }

                    // Set after the token is on the session, even when neither token kind was
                    // saved.
                    authenticated = true;

                    // Null if authenticate was never called, in which case no event is sent.
                    if (linkTask != null) {
                        linkTask.signalEvent(Task.Event.SUCCESS);
                    }
                } catch (IllegalStateException e) {
                    // 인증 결과가 없으면 무시함.
                }
            }
        }
    }

    @Override
    protected final void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {}

    @Override
    protected final void onStop() {}

    @Override
    protected final void onPause() {}

    @Override
    protected final void onCreate(Bundle savedInstanceState) {

        // Uses the current key fields, so a later setAppKey does not change this session.
        AppKeyPair appKeys = new AppKeyPair(appKey, appSecret);
        AndroidAuthSession authSession = new AndroidAuthSession(appKeys);

        SharedPreferences prefs = activity.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        String key = prefs.getString("ACCESS_KEY", null);
        String secret = prefs.getString("ACCESS_SECRET", null);

        // Both saved values must be non-null and non-empty; otherwise the session starts unlinked
        // and authenticate will open the auth activity.
        if (key != null && secret != null && key.length() != 0 && secret.length() != 0) {

            ActivityDelegate.log("NEXSNS_Dropbox", "Reteriving key and secret from Internal Storage!!");

            if (key.equals("oauth2:")) {
                // If the key is set to "oauth2:", then we can assume the token is for OAuth 2.
                authSession.setOAuth2AccessToken(secret);
            } else {
                // Still support using old OAuth 1 tokens.
                authSession.setAccessTokenPair(new AccessTokenPair(key, secret));
            }

            ActivityDelegate.log("NEXSNS_Dropbox", "loadAuth()");
        }

        ActivityDelegate.log("NEXSNS_Dropbox", "buildSession()");

        this.session = new DropboxAPI<AndroidAuthSession>(authSession);
    }

    @Override
    protected final void onSaveInstanceState(Bundle outState) {}

    @Override
    public final boolean supportsTags() {
        // Returns false, so callers learn that tags are unsupported here; DropboxUpload.withTags
        // ignores its list.
        return false;
    }

    @Override
    public final String getAccountName(int index) {
        // Always empty; together with getAccountCount returning 0, no accounts are listed.
        return "";
    }

    @Override
    public final void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    @Override
    final void setAppSecret(String appSecret) {
        this.appSecret = appSecret;
    }

    @Override
    public final boolean isAvailable() {
        return true;
    }

    @Override
    public final Task authenticate() {
        // A fresh Task on each call; a Task returned earlier no longer sits in linkTask, so a
        // later onResume success reaches only this one.
        linkTask = new Task();

        Task setupErrorTask = linkTask;

        ActivityDelegate.log("NEXSNS_Dropbox", "checkAppKeySetup");

        // Either value starting with "CHANGE" counts as a missing key. After this failure the
        // method still continues to the link check below, so the same task can also receive
        // SUCCESS or start the auth flow.
        if (appKey.startsWith("CHANGE") || appSecret.startsWith("CHANGE")) {
            if (setupErrorTask != null) {
                setupErrorTask.sendFailure(SetupError.MISSING_API_KEY);
            }
        } else {
            // Check if the app has set up its manifest properly.
            Intent testIntent = new Intent(Intent.ACTION_VIEW);
            String scheme = "db-" + appKey;
            String uri = scheme + "://" + 1 + "/test";
            testIntent.setData(Uri.parse(uri));
            PackageManager pm = activity.getPackageManager();
            if (pm.queryIntentActivities(testIntent, 0).size() == 0) {
                if (setupErrorTask != null) {
                    setupErrorTask.sendFailure(SetupError.MANIFEST_INCOMPLETE);
                }
            }
        }

        // If the session is already linked, the task succeeds at once. Otherwise the auth activity
        // opens, and success arrives later through onResume.
        if (!session.getSession().isLinked()){

            // Takes the key from the session, which may differ from appKey if appKey changed after
            // onCreate.
            AndroidAuthSession authSession = session.getSession();
            Context context = activity;
            AppKeyPair appKeys = authSession.getAppKeyPair();
            // When checkAppBeforeAuth returns false, no activity starts and linkTask gets no event
            // from this call.
            if (AuthActivity.checkAppBeforeAuth(context, appKeys.key)) {
                Intent authIntent = new Intent(context, AuthActivity.class);
                authIntent.putExtra("EXTRA_INTERNAL_APP_KEY", appKeys.key);
                if (!(context instanceof Activity)) {
                    authIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(authIntent);
            }

        } else {
            linkTask.signalEvent(Task.Event.SUCCESS);

            ActivityDelegate.log("NEXSNS_Dropbox","Dropbox is linked already!");
        }


        return linkTask;
    }

    @Override
    public final boolean isSupported() {
        return false;
    }

    @Override
    public final boolean isInstalled() {
        return false;
    }

    @Override
    public final PreparedUpload prepareUpload(File videoFile) {
        // Returns null for a missing file, so callers must check before chaining setters or start.
        if (videoFile.exists()) {
            ActivityDelegate.log("NEXSNS_Dropbox", "prepareVideoUpload");

            String filename = videoFile.getAbsolutePath();

            ContentResolver contentResolver = activity.getContentResolver();
            // 할당할 프로젝션
            Uri uri = MediaStore.Video.Media.getContentUri("external");
            String[] projection = new String[]{
                    MediaStore.Video.VideoColumns._ID,
                    MediaStore.Video.VideoColumns.TITLE,
                    MediaStore.Video.VideoColumns.DATE_ADDED,
                    MediaStore.Video.VideoColumns.MIME_TYPE,
                    MediaStore.Video.VideoColumns.SIZE,
                    MediaStore.Video.VideoColumns.BUCKET_DISPLAY_NAME,
                    MediaStore.Video.VideoColumns.DATA
            };

            // The absolute path is bound as a LIKE pattern, so any "%" or "_" in it acts as a
            // wildcard; only the first matching row is used.
            String selection = MediaStore.Video.VideoColumns.DATA + " LIKE ?";
            String[] selectionArgs = {filename};

            Uri mediaUri = null;
            Cursor cursor = contentResolver.query(uri, projection, selection, selectionArgs, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                int idCol = cursor.getColumnIndex(projection[0]);
                String id = cursor.getString(idCol);
                cursor.close();
                // An _ID of "42" gives the external video content URI with "/42" appended.
                mediaUri = Uri.withAppendedPath(
                        MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id);
            } else if (cursor != null) {
                cursor.close();
            }

            return new DropboxUpload(this, mediaUri, videoFile);
        } else {
            return null;
        }
    }

    @Override
    public final ResultTask<List<Category>> loadCategories() {
        // The result is sent before the task is returned, so it is already complete when the
        // caller gets it.
        ResultTask<List<Category>> task = new ResultTask<List<Category>>();
        task.sendResult(Collections.<Category>emptyList());
        return task;
    }

    @Override
    public final void setSelectedAccountIndex(int index) {}

    @Override
    public final int getAccountCount() {
        // Always zero, so setSelectedAccountIndex does nothing.
        return 0;
    }

    @Override
    public final boolean requiresLogin() {
        return false;
    }

}
