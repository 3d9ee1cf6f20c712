/*
 * Connects an Activity to Google sign-in through a PlusClient and uploads local videos to YouTube.
 * authenticate creates an authTask and starts a connection; onConnected builds the OAuth
 * credential, marks the object authenticated and signals success, while onConnectionFailed either
 * opens a resolution screen whose answer comes back to onActivityResult or fails authTask.
 * uploadVideo runs the upload either at once or from the success listener of that authentication,
 * opens the video's content stream and starts an UploadTask, which reports through the shared
 * uploadTask field. loadCategories starts a CategoryTask, and prepareUpload maps a file to its
 * MediaStore entry.
 */
package com.lanlaza.sdk2.nexsns;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.IntentSender;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.plus.PlusClient;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.client.util.ExponentialBackOff;
import com.google.api.services.youtube.YouTube;
import com.lanlaza.app.common.task.ResultTask;
import com.lanlaza.app.common.task.Task;
import com.lanlaza.app.common.task.Task.TaskError;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;

final class YouTubeUploader extends CloudStorage implements
GooglePlayServicesClient.ConnectionCallbacks, GooglePlayServicesClient.OnConnectionFailedListener {
  /**
   * Used both to build the PlusClient and to create the OAuth credential in onConnected, so both
   * ask for the same permissions.
   */
  private static final String[] SCOPES = { "https://www.googleapis.com/auth/plus.me", "https://www.googleapis.com/auth/youtube"};

  Task authTask = null;
  /**
   * UploadTask reads this field when it reports progress and results, so it must hold the task the
   * caller is watching while an upload runs.
   */
  Task uploadTask = null;
  /**
   * Null until onConnected runs; the YouTube clients built in uploadVideo pass it to every
   * request.
   */
  GoogleAccountCredential credential;
  HttpTransport transport = AndroidHttp.newCompatibleTransport();
  JsonFactory jsonFactory = new GsonFactory();

  private AccountManager accountManager;
  private String[] accountNames = null;
  /**
   * Set to true only in onConnected; no shown code clears it, so later uploads skip
   * authentication.
   */
  private boolean authenticated = false;
  /**
   * True while a resolution screen from onConnectionFailed is open, which keeps a second failure
   * from opening another; it is saved and restored across recreation.
   */
  private boolean mResolvingError = false;
  boolean connected = false;

  private ResultTask<List<Category>> categoryTask = null;
  PlusClient plusClient;
  final Activity activity;
  String accountName;
  /**
   * Chooses which entry of accountNames authenticate passes to the PlusClient; it has no effect
   * once the client exists.
   */
  private int selectedAccountIndex;

  /** The service's address; the setting kinemix.youtube.url points the client elsewhere. */
  static String rootUrl() {
    return System.getProperty("kinemix.youtube.url", YouTube.DEFAULT_ROOT_URL);
  }

  public YouTubeUploader(Activity activity) {
    super();
    this.activity = activity;
  }

  /**
   * Uploads the video at the given URI, signing in first when not yet authenticated.
   */
  final Task uploadVideo(final Uri uri, final String name, final String description,
      final List<String> tags, final String categoryId, final Long size) {
    if (!authenticated) {
      // Upload work waits until authentication succeeds, which happens when onConnected signals
      // SUCCESS on the authTask that authenticate just created.
      authenticate().onSuccess(new Task.OnTaskEventListener() {

        @Override
        public void onTaskEvent(Task task, Task.Event event) {
          SnsLog.debug("NEXSNS_Youtube", "onSuccess -- authentication ");
          if (authTask != null) {
            // authenticate always leaves authTask non-null, so this listener normally makes the
            // caller's authTask the upload's task, and events from the upload reach the object
            // that uploadVideo returned.
            uploadTask = authTask;
          } else {
            uploadTask = new Task();
          }

          YouTube youtube = new YouTube.Builder(transport, jsonFactory, credential)
              .setRootUrl(rootUrl()).setApplicationName("NEXSNS_SDK").build();
          SnsLog.debug("NEXSNS_Youtube", "setting Youtube : " + youtube + " credential"+ credential);

          ContentResolver contentResolver = activity.getContentResolver();
          if (contentResolver == null) {
            uploadTask.sendFailure(UploadError.NOT_CONNECTED);
          } else {
            try {
              InputStream inputStream = activity.getContentResolver().openInputStream(uri);
              SnsLog.debug("NEXSNS_Youtube", " URI : " + uri + " file stream : " + inputStream);
              // connected is set by onConnected and cleared by onConnectionFailed; when it is
              // false the stream is opened but no upload starts.
              if (connected) {
                uploadTask =
                    uploadStream(youtube, inputStream, size, uri, name, description, tags, null, categoryId);
              } else {
                SnsLog.debug("NEXSNS_Youtube", "mConnected!!!!!");
                uploadTask.sendFailure(UploadError.NOT_CONNECTED);
              }
            } catch (FileNotFoundException e) {
              SnsLog.error("NEXSNS_Youtube", e.getMessage());
              uploadTask.sendFailure(Task.makeTaskError(e));
            }
          }
        }
      }).onFailure(new Task.OnFailListener() {

        @Override
        public void onFail(Task task, Task.Event event, Task.TaskError error) {}
      }).onComplete(new Task.OnTaskEventListener() {

        @Override
        public void onTaskEvent(Task task, Task.Event event) {}
      });
    } else {
      // A finished authTask belongs to an earlier upload.
      if (authTask != null && authTask.isRunning()) {
        // Only a running authTask is reused as the upload task; otherwise a fresh Task is created.
        uploadTask = authTask;
      } else {
        uploadTask = new Task();
      }

      YouTube youtube = new YouTube.Builder(transport, jsonFactory, credential)
          .setRootUrl(rootUrl()).setApplicationName("NEXSNS_SDK").build();
      SnsLog.debug("NEXSNS_Youtube", "setting Youtube : " + youtube + " credential" + credential);

      ContentResolver contentResolver = activity.getContentResolver();
      if (contentResolver == null) uploadTask.sendFailure(UploadError.NOT_CONNECTED);

      try {
        InputStream inputStream = activity.getContentResolver().openInputStream(uri);
        SnsLog.debug("NEXSNS_Youtube", " URI : " + uri + " file stream : " + inputStream);
        if (connected) {
          // uploadStream returns the uploadTask field itself, so this assignment keeps the same
          // task the failure paths above would use.
          uploadTask =
              uploadStream(youtube, inputStream, size, uri, name, description, tags, null, categoryId);
        } else {
          SnsLog.debug("NEXSNS_Youtube", "mConnected!!!!!");
          uploadTask.sendFailure(UploadError.NOT_CONNECTED);
        }
      } catch (FileNotFoundException e) {
        SnsLog.error("NEXSNS_Youtube", e.getMessage());
        uploadTask.sendFailure(Task.makeTaskError(e));
      }
      return uploadTask;
    }

    // Returned before authentication finishes; the success listener later makes this same object
    // the upload task.
    return authTask;
  }

  final Task uploadStream(final YouTube youtube, final InputStream inputStream, final long fileSize,
      final Uri uri, final String title, final String description, final List<String> tags,
      final String privacyStatus, String categoryId) {
    String videoPath = null;

    SnsLog.debug("NEXSNS_Youtube","inputStream : " + inputStream + " fileSize: " + fileSize + " URi:" + uri
        + " index: " + videoPath);

    // privacyStatus arrives as null from uploadVideo, so the video's status carries no explicit
    // privacy value.
    new UploadTask(this, privacyStatus, title, description, tags, categoryId, inputStream, fileSize,
        youtube).execute(uri);
    return uploadTask;
  }

  @Override
  public final PreparedUpload prepareUpload(File file) {
    PreparedUpload retVal = null;
    // A file that does not exist yields null instead of an upload request.
    if (file.exists()) {
      SnsLog.debug("NEXSNS_Youtube", "prepareVideoUpload");
      final Long size = file.length();
      final String videoPath = file.getAbsolutePath();
      ContentResolver resolver = activity.getContentResolver();
      Uri collection = MediaStore.Video.Media.getContentUri("external");

      String[] projVideo = { MediaStore.Video.Media._ID, MediaStore.Video.Media.TITLE,
          MediaStore.Video.Media.DATE_ADDED, MediaStore.Video.Media.MIME_TYPE,
          MediaStore.Video.Media.SIZE, MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
          MediaStore.Video.Media.DATA };

      // The absolute path is the LIKE pattern with no wildcards added, so it matches that exact
      // path unless the path itself contains % or _.
      Cursor videoCursor =
          resolver.query(collection, projVideo, MediaStore.Video.Media.DATA + " LIKE ?",
              new String[] { videoPath }, null);

      Uri videoEntry = null;
      if (videoCursor != null && videoCursor.getCount() > 0) {
        videoCursor.moveToFirst();
        String videoID =
            videoCursor.getString(videoCursor.getColumnIndex(projVideo[0]));
        videoCursor.close();
        videoEntry =
            Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, videoID);
      } else if (videoCursor != null) {
        videoCursor.close();
      }
      retVal = new UploadRequest(this, videoEntry, size);
    }
    return retVal;
  }

  @Override
  public final void setSelectedAccountIndex(int index) {
    selectedAccountIndex = index;
  }

  @Override
  protected final void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    SnsLog.debug("NEXSNS_Youtube", "onActivityResult");
    switch (requestCode) {
    // 9000 is the request code onConnectionFailed passes to startResolutionForResult, so this
    // branch handles the answer from that resolution screen.
    case 9000:
      mResolvingError = false;
      if (resultCode == Activity.RESULT_OK) {
        SnsLog.debug("NEXSNS_Youtube", "onActivityResult ===> REQUEST_CODE_RESOLVE_ERR ");
        // Make sure the app is not already connected or attempting to connect
        if (!plusClient.isConnecting() && !plusClient.isConnected()) {
          plusClient.connect();
        }
      } else if (authTask != null) {
        // A cancelled or failed resolution ends the pending sign-in with SIGN_IN_FAILURE.
        authTask.sendFailure(UploadError.SIGN_IN_FAILURE);
      }
      break;
    }
  }

  @Override
  protected final void onCreate(Bundle savedInstanceState) {
    accountManager = AccountManager.get(activity);

    // Collects the device's Google account names; authenticate and getAccountName read this array,
    // so onCreate must run before either.
    Account[] accountsByType = accountManager.getAccountsByType("com.google");
    String[] accountNames = new String[accountsByType.length];

    for (int i = 0; i < accountNames.length; i++) {
      Account account = accountsByType[i];
      accountNames[i] = account.name;
    }
    this.accountNames = accountNames;
    mResolvingError = savedInstanceState != null
        && savedInstanceState.getBoolean("RESOLVING_ERROR", false);
  }

  @Override
  public final void setAppKey(String accountName) {
    this.accountName = accountName;
  }

  @Override
  public final boolean supportsTags() {
    return true;
  }

  @Override
  public final String getAccountName(int index) {
    // index must lie between 0 and getAccountCount() minus 1.
    return accountNames[index];
  }

  @Override
  protected final void onSaveInstanceState(Bundle outState) {
    outState.putBoolean("RESOLVING_ERROR", mResolvingError);
  }

  @Override
  final void setAppSecret(String appSecret) {}

  @Override
  public final boolean isAvailable() {
    return true;
  }

  @Override
  public final int getAccountCount() {
    // Returns 0 both when onCreate has not run and when the device has no Google accounts.
    return (accountNames != null && accountNames.length != 0) ? accountNames.length : 0;
  }

  @Override
  public final boolean isSupported() {
    return true;
  }

  @Override
  public final Task authenticate() {
    SnsLog.debug("NEXSNS_Youtube", "authenticate was null so creating new TASk --- ");
    // Each call replaces authTask, so listeners on an earlier authTask receive no later connection
    // events.
    authTask = new Task();
    if (plusClient == null) {
      // With no Google accounts on the device the client is built without an account name;
      // otherwise it uses the account at selectedAccountIndex.
      if (accountNames.length == 0) {
        plusClient =
            new PlusClient.Builder(activity, this, this).setScopes(SCOPES).build();
        SnsLog.debug("NEXSNS_Youtube", "new mPlusClient :  " + plusClient + " mAccountNames: "
                + accountNames);
      } else {
        plusClient =
            new PlusClient.Builder(activity, this, this).setScopes(SCOPES)
                .setAccountName(accountNames[selectedAccountIndex]).build();
        SnsLog.debug("NEXSNS_Youtube", "new mPlusClient :  " + plusClient + " mAccountNames: "
                + accountNames);
      }
    }
     // An already connected client succeeds at once, because onConnected will not be called again
     // for this connection.
     if (plusClient.isConnected()) {
       authTask.signalEvent(Task.Event.SUCCESS);
       return authTask;
     }
     // The outcome of connect arrives later through onConnected or onConnectionFailed.
     if (!plusClient.isConnecting()) {
     plusClient.connect();
     }

    return authTask;
  }

  @Override
  public final boolean isInstalled() {
    return false;
  }

  @Override
  public final boolean requiresLogin() {
    return false;
  }

  @Override
  public final ResultTask<List<Category>> loadCategories() {
    // Reuse a task that is running or already finished, otherwise start a new one
    if (categoryTask == null
        || !categoryTask.isComplete() && !categoryTask.isRunning()) {
      categoryTask = new ResultTask<List<Category>>();

      // The ResultTask is returned before the fetch ends; CategoryTask fills it in onPostExecute.
      new CategoryTask(this, categoryTask).execute((Void)null);
    }

    return categoryTask;
  }

  @Override
  protected final void onResume() {}

  @Override
  protected final void onStop() {
    if (plusClient != null) {
      // Disconnecting in onStop and reconnecting in onStart ties the connection to the Activity's
      // visible lifetime; both do nothing until authenticate has built the client.
      plusClient.disconnect();
    }
  }

  @Override
  protected final void onStart() {
    if (plusClient != null) {
      plusClient.connect();
    }
  }

  @Override
  public final void onConnected(Bundle connectionHint) {
    connected = true;

    // The credential signs in as the account the PlusClient connected with, and the exponential
    // backoff spaces out retries of failed requests.
    credential =
        GoogleAccountCredential.usingOAuth2(activity, Arrays.asList(SCOPES));
    credential.setSelectedAccountName(plusClient.getAccountName());
    credential.setBackOff(new ExponentialBackOff());
    SnsLog.debug("NEXSNS_Youtube", "onConnected is called Accountname: " + plusClient.getAccountName()
        + " crendential : " + credential);

    // Setting authenticated before signalling lets the success listeners in uploadVideo see the
    // new credential and connection state.
    authenticated = true;
    if (authTask != null) {
      authTask.signalEvent(Task.Event.SUCCESS);
    }
  }

  @Override
  public final void onConnectionFailed(ConnectionResult result) {
    SnsLog.debug("NEXSNS_Youtube", "onConnectionFailed");
    connected = false;
    if (mResolvingError) {
      SnsLog.debug("NEXSNS_Youtube", "onConnectionFailed || Already attempting to resolve an error.");
    } else if (result.hasResolution()) {
      try {
        SnsLog.error("NEXSNS_Youtube", String.format(
            "Connection to Play Services Failed, error: %d, reason: %s", result.getErrorCode(),
            result.toString()));
        SnsLog.debug("NEXSNS_Youtube", "onConnectionFailed try === startResolutionForResult");

        // Opens the resolution screen; its answer comes back to onActivityResult under request
        // code 9000.
        result.startResolutionForResult(activity, 9000);
        // The flag is set only after the screen opens, so a SendIntentException leaves it clear
        // and fails authTask instead.
        mResolvingError = true;
      } catch (IntentSender.SendIntentException e) {
        SnsLog.debug("NEXSNS_Youtube", "onConnectionFailed catch === IntentSender.SendIntentException");
        SnsLog.error("NEXSNS_Youtube", " IntentSender.SendIntentException : " + e.toString(), e);
        TaskError error = Task.makeTaskError(result.toString());
        if (authTask != null) {
          authTask.sendFailure(error);
        }
      }
    } else {
      // No resolution screen opens, so the flag stays clear and a later failure is reported too.
      TaskError error = Task.makeTaskError(result.toString());
      if (authTask != null) {
        authTask.sendFailure(error);
      }
    }
  }

  @Override
  public final void onDisconnected() {
    SnsLog.debug("NEXSNS_Youtube", "onDisconnected");
  }
}
