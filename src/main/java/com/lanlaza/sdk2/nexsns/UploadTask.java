/*
 * Uploads one video stream to YouTube on a background thread and reports the outcome through the
 * owning YouTubeUploader's uploadTask. performUpload builds the video metadata (title,
 * description, optional tags, category and privacy status), sends it with the stream as a
 * resumable upload, and turns progress callbacks into onProgressUpdate calls. The error field
 * starts as UNKNOWN_ERROR and is cleared only when the uploader reports completion, so any path
 * that never reaches completion returns a non-null error. onPostExecute signals COMPLETE or a
 * failure and closes the input stream in both cases.
 */
package com.lanlaza.sdk2.nexsns;

import android.net.Uri;
import android.os.AsyncTask;

import com.google.api.client.googleapis.extensions.android.gms.auth.GooglePlayServicesAvailabilityIOException;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.googleapis.media.MediaHttpUploader;
import com.google.api.client.googleapis.media.MediaHttpUploaderProgressListener;
import com.google.api.client.http.InputStreamContent;
import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.Video;
import com.google.api.services.youtube.model.VideoSnippet;
import com.google.api.services.youtube.model.VideoStatus;
import com.lanlaza.app.common.task.Task;
import com.lanlaza.app.common.task.Task.TaskError;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

final class UploadTask extends AsyncTask<Uri, Double, TaskError> {
  private final String privacyStatus;
  private final String title;
  private final String description;
  private final List tags;
  private final String categoryId;
  private final InputStream inputStream;
  private final long fileSize;
  private final YouTube youtube;
  private YouTubeUploader owner;
  /**
   * Doubles as the success flag: it is set to null only in the MEDIA_COMPLETE case, and
   * performUpload returns it as-is.
   */
  TaskError error = UploadError.UNKNOWN_ERROR;

  UploadTask(YouTubeUploader owner, String privacyStatus, String title, String description,
      List tags, String categoryId, InputStream inputStream, long fileSize, YouTube youtube) {
    super();
    this.owner = owner;
    this.privacyStatus = privacyStatus;
    this.title = title;
    this.description = description;
    this.tags = tags;
    this.categoryId = categoryId;
    this.inputStream = inputStream;
    this.fileSize = fileSize;
    this.youtube = youtube;
  }
  
  private TaskError performUpload() {
    try {

      Video videoObjectDefiningMetadata = new Video();
      VideoStatus status = new VideoStatus();
      status.setPrivacyStatus(privacyStatus);
      videoObjectDefiningMetadata.setStatus(status);

      VideoSnippet snippet = new VideoSnippet();

      snippet.setTitle(title);
      snippet.setDescription(description);
      if (tags != null) {
        snippet.setTags(tags);
      }
      SnsLog.debug("NEXSNS_Youtube", "categoryId : " + categoryId);
      snippet.setCategoryId(categoryId);

      videoObjectDefiningMetadata.setSnippet(snippet);

      InputStreamContent mediaContent =
          new InputStreamContent("video/*", new BufferedInputStream(inputStream));

      // Declaring the length up front lets the uploader report progress as a fraction of the whole
      // file.
      mediaContent.setLength(fileSize);
      YouTube.Videos.Insert videoInsert =
          youtube.videos().insert("snippet,statistics,status", videoObjectDefiningMetadata,
              mediaContent);

      MediaHttpUploader uploader = videoInsert.getMediaHttpUploader();
      // Turning off direct upload makes the uploader send the file as a resumable upload in
      // chunks, which produces repeated MEDIA_IN_PROGRESS callbacks below.
      uploader.setDirectUploadEnabled(false);

      MediaHttpUploaderProgressListener progressListener =
          new MediaHttpUploaderProgressListener() {
            @Override
            public void progressChanged(MediaHttpUploader uploader) throws IOException {
              switch (uploader.getUploadState()) {
                case INITIATION_STARTED:
                  System.out.println("Initiation Started");
                  break;
                case INITIATION_COMPLETE:
                  System.out.println("Initiation Completed");
                  break;
                case MEDIA_IN_PROGRESS:
                  System.out.println("Upload in progress");
                  System.out.println("Upload percentage: " + uploader.getProgress());
                  SnsLog.debug("NEXSNS_Youtube", "Upload percentage: " + uploader.getProgress());
                  // publishProgress hands the fraction from this background callback to
                  // onProgressUpdate on the UI thread.
                  publishProgress(uploader.getProgress());
                  break;
                case MEDIA_COMPLETE:
                  System.out.println("Upload Complete");
                  error = null;
                  break;
                case NOT_STARTED:
                  System.out.println("Upload Not Started!");
                  break;
              }
            }
          };
      uploader.setProgressListener(progressListener);

      // Call the API and upload the video.
      Video returnedVideo = videoInsert.execute();
     
      SnsLog.debug("NEXSNS_Youtube",
          "\n================== Returned Video ==================\n");
      SnsLog.debug("NEXSNS_Youtube", "  - Id: " + returnedVideo.getId());
      SnsLog.debug("NEXSNS_Youtube", "  - Title: " + returnedVideo.getSnippet().getTitle());
      SnsLog.debug("NEXSNS_Youtube", "  - Tags: " + returnedVideo.getSnippet().getTags());
      SnsLog.debug("NEXSNS_Youtube", "  - Privacy Status: "
          + returnedVideo.getStatus().getPrivacyStatus());
      SnsLog.debug("NEXSNS_Youtube", "  - Video Count: " + returnedVideo.getStatistics().getViewCount());

    } catch (GooglePlayServicesAvailabilityIOException availabilityException) {
      SnsLog.error("NEXSNS_Youtube", "GooglePlayServicesAvailabilityIOException", availabilityException);
      error = Task.makeTaskError(availabilityException);
    } catch (UserRecoverableAuthIOException userRecoverableException) {
      SnsLog.debug("NEXSNS_Youtube", String.format("UserRecoverableAuthIOException: %s",
          userRecoverableException.getMessage()), userRecoverableException);
      // Opens the consent screen carried by the exception with request code 3; error keeps its
      // earlier value, so onPostExecute still reports a failure for this attempt.
      owner.activity.startActivityForResult(userRecoverableException.getIntent(), 3);
    } catch (IOException e) {
      error = Task.makeTaskError(e);
      SnsLog.error("NEXSNS_Youtube", "IOException ", e);
    } catch (Exception exception) {
      // Other exceptions leave error unchanged, so the task reports UNKNOWN_ERROR unless
      // MEDIA_COMPLETE was reached before the throw.
      SnsLog.error("NEXSNS_Youtube", "Exception ", exception);
    }

    return error;
  }

  @Override
  protected TaskError doInBackground(Uri... params) {
      return performUpload();
  }

   @Override
  protected void onPostExecute(TaskError result) {
    if (result != null) {
      // After a failure the Plus client is reconnected when it is neither connected nor
      // connecting, so a later authenticate call finds a connection under way.
      if (owner.plusClient.isConnected() == false && !owner.plusClient.isConnecting()) {
        owner.plusClient.connect();
      }
      // owner.uploadTask is read now, when the upload finishes, so the failure goes to whichever
      // task that field holds at this moment.
      owner.uploadTask.sendFailure(result);
      SnsLog.debug("NEXSNS_Youtube", "result contains error!!");
      try {
        inputStream.close();
      } catch (IOException e) {}
      return;
    }
    owner.uploadTask.signalEvent(Task.Event.COMPLETE);
    try {
      inputStream.close();
      SnsLog.debug("NEXSNS_Youtube", "closing filestream");
    } catch (IOException e) {}
  };

   @Override
  protected void onProgressUpdate(Double... values) {
     // Scales the uploader's 0-to-1 fraction to thousandths; a fraction of 0.4567 gives 456.7,
     // which the cast truncates to 456 out of 1000.
     int value = (int) (values[0] * 1000);
     owner.uploadTask.setProgress(value, 1000);
  };

}
