/*
 * Fetches the list of YouTube video categories on a background thread and hands it to a
 * caller-supplied ResultTask on the UI thread. loadCategoryList builds a YouTube client that
 * carries no credential, asks for categories in the device's region and language using the key
 * stored on the owning YouTubeUploader, and keeps only assignable entries as CategoryEntry
 * objects. The error field links the two threads: any exception is recorded there and the method
 * returns null, and onPostExecute treats null as failure and anything else, including an empty
 * list, as success.
 */
package com.lanlaza.sdk2.nexsns;

import android.os.AsyncTask;

import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.json.GoogleJsonResponseException;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.VideoCategory;
import com.google.api.services.youtube.model.VideoCategoryListResponse;
import com.lanlaza.app.common.task.ResultTask;
import com.lanlaza.app.common.task.Task;
import com.lanlaza.app.common.task.Task.TaskError;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

final class CategoryTask extends AsyncTask<Void, Void, List<Category>> {
  /**
   * Written on the background thread when a request fails and read later by onPostExecute; it
   * stays null after a successful fetch.
   */
  TaskError error = null;
  private final ResultTask<List<Category>> task;
  private YouTubeUploader owner;

  CategoryTask(YouTubeUploader owner, final ResultTask<List<Category>> task) {
    super();
    this.owner = owner;
    this.task = task;
  }
  
  private List<Category> loadCategoryList(){
 
    SnsLog.debug("NEXSNS_Youtube", "doInBackground");
    List<Category> result = new ArrayList<Category>();
    List<VideoCategory> videoCategoryList = null;
    // YouTubeUploader sets both fields when it is constructed, so they are rebuilt here only when
    // both have since been cleared.
    if (owner.transport == null && owner.jsonFactory == null) {
      owner.transport = AndroidHttp.newCompatibleTransport();
      owner.jsonFactory = new GsonFactory();
    }
    Properties prop = new Properties();
    // The initializer does nothing to each request, so no OAuth token is attached and the call
    // relies only on the key set below.
    final YouTube youtube = new YouTube.Builder(owner.transport, owner.jsonFactory, new HttpRequestInitializer() {

      @Override
      public void initialize(HttpRequest request) {}
    }).setRootUrl(YouTubeUploader.rootUrl()).setApplicationName("NEXSNS_SDK").build();
    try {
      SnsLog.debug("NEXSNS_Youtube", " YouTube.VideoCategories.List");
      YouTube.VideoCategories.List mCategories = youtube.videoCategories().list("id,snippet");

      String API_KEY_1 = prop.getProperty("youtube.apikey");

      SnsLog.debug("NEXSNS_Youtube", "mCategories = " + mCategories);
      SnsLog.debug("NEXSNS_Youtube", "apiKey = " + API_KEY_1 + "API_KEY_2 = " + owner.accountName);
      SnsLog.debug("NEXSNS_Youtube", "regionCode = " + owner.activity.getResources().getConfiguration().locale.getCountry());
      SnsLog.debug("NEXSNS_Youtube", "Hl = " + owner.activity.getResources().getConfiguration().locale.getLanguage());
      // The key sent with the request is whatever string was last passed to
      // YouTubeUploader.setAppKey, which stores it in accountName.
      mCategories.setKey(owner.accountName);
      SnsLog.debug("NEXSNS_Youtube", "setKey " + mCategories.getKey());
      mCategories.setPart("id,snippet");
      SnsLog.debug("NEXSNS_Youtube", "setPart " + mCategories.getPart());
      // Region and language come from the current locale; for a device set to en_US this sends
      // regionCode "US" and hl "en".
      mCategories.setRegionCode(owner.activity.getResources().getConfiguration().locale.getCountry());
      SnsLog.debug("NEXSNS_Youtube", "setRegionCode " + mCategories.getRegionCode());
      mCategories.setHl(owner.activity.getResources().getConfiguration().locale.getLanguage());
      SnsLog.debug("NEXSNS_Youtube", "setHl " + mCategories.getHl());

      VideoCategoryListResponse categoryListResponse = mCategories.execute();
      SnsLog.debug("NEXSNS_Youtube", "categoryListResponse = " + categoryListResponse);
      // A null response or a null item list skips the loop and returns an empty list, which the
      // caller sees as success with no categories, not as failure.
      if (categoryListResponse != null) {
        videoCategoryList = categoryListResponse.getItems();
        SnsLog.debug("NEXSNS_Youtube", "videoCategoryList = " + videoCategoryList);
        for (int i = 0; videoCategoryList != null && i < videoCategoryList.size(); i++) {
          SnsLog.debug("NEXSNS_Youtube", " Video Categorie ID : " + videoCategoryList.get(i).getId()
              + " Snippet : " + videoCategoryList.get(i).getSnippet().getTitle()
              + " assignable : " + videoCategoryList.get(i).getSnippet().getAssignable());
        }
      }
      if (videoCategoryList == null) {
        return result;
      }
    } catch (GoogleJsonResponseException e) {
      SnsLog.debug("NEXSNS_Youtube", "GoogleJsonResponseException", e);
      // Each failure path returns null after setting error, because onPostExecute uses null to
      // decide between sendFailure and setResult.
      error = Task.makeTaskError(e);
      return null;
    } catch (IOException e) {
      SnsLog.debug("NEXSNS_Youtube", "IOException : " + e + "| Message: " + e.getMessage() + " Cause: "
          + e.getCause() + " Localized message : " + e.getLocalizedMessage());
      error = Task.makeTaskError(e);
      return null;
    } catch (Exception e) {
      SnsLog.error("NEXSNS_Youtube", "Exception ", e);
      error = Task.makeTaskError(e);
      return null;
     }

    /* Create the list to return, keeping only the
     * VideoCategories that are assignable.
     */
    for (int i = 0; i < videoCategoryList.size(); i++) {
      // Categories the service marks as not assignable are dropped; if the response holds ids 1, 2
      // and 18 and only 18 is unassignable, the result holds entries for 1 and 2, keeping the
      // response's order.
      if (videoCategoryList.get(i).getSnippet().getAssignable()) {
        result.add(new CategoryEntry(videoCategoryList.get(i).getId(), videoCategoryList
            .get(i).getSnippet().getTitle()));
      }
    }
    return result;
  }

  @Override
  protected List<Category> doInBackground(Void... params) {
    return loadCategoryList();
  }


  @Override
  protected void onPostExecute(List<Category> result) {
    // A null result means a caught exception, while an empty list is a normal result and goes to
    // setResult.
    if (result == null) {
      task.sendFailure(error);
    } else {
      task.setResult(result);
    }
    if (result != null) {
      for (int i = 0; i < result.size(); i++) {
        SnsLog.debug("NEXSNS_Youtube", "result :  " + result.get(i).getName());
      }
    }
    super.onPostExecute(result);
  }
  
}
