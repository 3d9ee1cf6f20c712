/*
 * Reads a request carried in an incoming link, checks it, and forwards it to the mixing or export
 * screen. The link's query is Base64 text of a JSON object that names a function, an optional
 * output directory, the source videos and the clips. parseLinkerUri checks these on a background
 * AsyncTask and records the first rule that breaks in parseStatus. onPostExecute then either
 * starts MixActivity or ExportActivity with the Bundle it built, or shows the error code in a
 * dialog, and the activity finishes in both cases. The request details are logged as one analytics
 * event whether parsing succeeds or fails.
 */
package com.lanlaza.app.kinemix.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.lanlaza.validation.LinkerError;
import com.lanlaza.validation.LinkerFunction;
import com.lanlaza.app.common.util.Log;
import com.lanlaza.app.kinemix.analytics.AnalyticsTracker;
import com.lanlaza.app.kinemix.manager.MediaManager;
import com.lanlaza.app.kinemix.model.Clip;
import com.lanlaza.app.kinemix.model.MediaType;
import com.lanlaza.app.kinemix.model.Source;
import com.lanlaza.app.kinemix.model.Video;
import com.lanlaza.nexkeyframeinfoengine.NexKeyFrameInfo;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class LinkerParseActivity extends NexActivity {
    private static final String logTag = LinkerParseActivity.class.getSimpleName();
    /**
     * Cancelled in onDestroy; a cancelled AsyncTask calls onCancelled instead of onPostExecute, so
     * no screen is started afterward.
     */
    private AsyncTask<Void, Void, Bundle> parseTask;

    /**
     * Written by the background parse and read in onPostExecute. It stays VALID_COMPLETE only if
     * every check passed, and each check sets it before throwing so the catch knows which rule
     * failed.
     */
    LinkerError parseStatus = LinkerError.VALID_COMPLETE;
    /**
     * Builds the Bundle for the target screen step by step. On the first failure it stops and
     * returns what it has built so far, and parseStatus tells the caller not to use it.
     */
    private Bundle parseLinkerUri(Uri uriD) {
        Bundle argsD = new Bundle();
        Map<String, String> flurryParams = new HashMap<String, String>();
        // Starts the analytics parameters; the finally block logs them on success and on failure.
        flurryParams.put("App_Status", "0");

        try {
            // The whole query string is the payload: it is decoded from Base64 without line
            // wrapping, read as UTF-8, then parsed as JSON below. Bad Base64 or bad JSON ends in
            // the catch as INVALID_API_PARAMETER.
            String infoStr = new String(Base64.decode(uriD.getQuery(), Base64.NO_WRAP), Charset.forName("UTF-8"));

            // Marks the arguments as coming from a link request.
            argsD.putBoolean("com.lanlaza.app.kinemix.ACTION_LINKER", true);

            JSONObject jobj = new JSONObject(infoStr);
            Log.d(logTag, "data=" + jobj.toString(4));
            String function = jobj.optString("function");
            // Only MIX, PREVIEW and EXPORT are accepted; optString gives an empty string for a
            // missing key, which is refused here as well.
            if (function != null && function.length() != 0 &&
                    (function.equals(LinkerFunction.MIX.name())
                            || function.equals(LinkerFunction.PREVIEW.name())
                            || function.equals(LinkerFunction.EXPORT.name()))) {
            } else {
                parseStatus = LinkerError.INVALID_API_INVALID_COMMAND;
                throw new Exception(parseStatus.name() + ": -" + parseStatus.ordinal());
            }
            argsD.putString("function", function);

            JSONObject jobjFrom = jobj.optJSONObject("from_app_info");
            if (jobjFrom != null) {
                flurryParams.put("Call_App", jobjFrom.optString("f_appname"));
                flurryParams.put("Call_Package", jobjFrom.optString("f_package"));
            }
            flurryParams.put("Command", function);

            // The output directory is optional. When one is given, it is created if needed and
            // must end up writable, or the request fails with INVALID_DIR_PATH.
            String dirPath = jobj.optString("directoryPath");
            if (dirPath != null && dirPath.length() > 0) {
                File dirFile = new File(dirPath);
                if (!dirFile.exists()) {
                    dirFile.mkdirs();
                }

                if (dirFile.canWrite()) {
                    argsD.putString("extra_out_dir", dirPath);
                } else {
                    parseStatus = LinkerError.INVALID_DIR_PATH;
                    throw new Exception(parseStatus.name() + ": -" + parseStatus.ordinal());
                }
            }

            JSONArray jarrayVideo = jobj.optJSONArray("videos");
            if (jarrayVideo != null) {

                int count = jarrayVideo.length();
                // At most 16 videos, the same cap the gallery enforces: 16 pass and 17 fail.
                if (count > 16) {
                    parseStatus = LinkerError.INVALID_VIDEO_FILE_COUNT_MAX;
                    throw new Exception(parseStatus.name() + ": -" + parseStatus.ordinal());
                }

                flurryParams.put("Video_Count", count + "");

                ArrayList<Source> sources = new ArrayList<Source>();
                NexKeyFrameInfo.MediaInfo firstMediaInfo = null;

                // Each video must exist, read as supported media, and match the format of the
                // first video. The first failure ends the whole parse, so no partial source list
                // is passed on.
                for (int i = 0; i < count; i++) {
                    JSONObject jobjVideo = jarrayVideo.optJSONObject(i);
                    String videoPath = jobjVideo.optString("videoPath");
                    File videoFile = new File(videoPath);

                    if (videoFile.exists()) {
                        NexKeyFrameInfo.MediaInfo mediaInfo = MediaManager.getInstance(this).getMediaInfo(new Video(videoPath));
                        if(mediaInfo != null && MediaManager.getInstance(this).isSupportableMedia(mediaInfo)) {

                            // The first accepted video sets the reference format, and every later
                            // one is compared with it using equals.
                            if (sources.size() <= 0) {
                                firstMediaInfo = mediaInfo;
                            } else if (!firstMediaInfo.equals(mediaInfo)) {

                                parseStatus = LinkerError.DIFFERENT_MEDIA_FORMAT;
                                throw new Exception(parseStatus.name() + ": -" + parseStatus.ordinal());

                            }

                            Source source = new Source(videoPath);
                            sources.add(source);
                        } else {
                            parseStatus = LinkerError.UNSUPPORTED_MEDIA_FORMAT;
                            throw new Exception(parseStatus.name() + ": -" + parseStatus.ordinal());
                        }
                    } else {
                        parseStatus = LinkerError.INVALID_VIDEO_FILE_NOT_EXIST;
                        throw new Exception(parseStatus.name() + ": -" + parseStatus.ordinal());
                    }
                }

                if (sources.size() > 0) {
                    argsD.putParcelableArrayList("extra_sources", sources);
                }
            }
            // Reached with no sources when the videos key is absent or its array is empty; for
            // example, "videos": [] fails here as INVALID_VIDEO_FILE_COUNT_MIN.
            if (!argsD.containsKey("extra_sources")) {
                parseStatus = LinkerError.INVALID_VIDEO_FILE_COUNT_MIN;
                throw new Exception(parseStatus.name() + ": -" + parseStatus.ordinal());
            }

            JSONArray jarrayClip = jobj.optJSONArray("clips");
            if (jarrayClip != null) {

                int count = jarrayClip.length();
                // At most 128 clips: 128 pass and 129 fail.
                if (count > 128) {
                    parseStatus = LinkerError.INVALID_CLIP_ITEM_COUNT_MAX;
                    throw new Exception(parseStatus.name() + ": -" + parseStatus.ordinal());
                }

                flurryParams.put("Video_Clip_Count", count + "");

                ArrayList<Clip> clips = new ArrayList<Clip>();
                for (int i = 0; i < count; i++) {
                    JSONObject jobjClip = jarrayClip.optJSONObject(i);

                    // clipType is one-based against the MediaType ordinals: the VIDEO or IMAGE
                    // ordinal plus one is accepted. A missing value reads as 0 and is always
                    // refused, since neither ordinal plus one can be 0.
                    int clipItemType = jobjClip.optInt("clipType");
                    if(clipItemType == (MediaType.VIDEO.ordinal()+1) ||
                       clipItemType == (MediaType.IMAGE.ordinal()+1)) {
                    } else {
                        parseStatus = LinkerError.INVALID_CLIP_ITEM_TYPE_ERR;
                        throw new Exception(parseStatus.name() + ": -" + parseStatus.ordinal());
                    }

                    // An accepted value of 1 becomes a video clip, and any other accepted value
                    // becomes an image clip.
                    Clip clip = new Clip(clipItemType == 1 ? MediaType.VIDEO : MediaType.IMAGE);
                    JSONObject clipSrc = jobjClip.optJSONObject("clipSource");

                    String videoPath = clipSrc.optString("sourceItem");
                    // The clip's source file must exist at this moment, or the request fails with
                    // INVALID_CLIP_ITEM_NO_VIDEO.
                    if (new File(videoPath).exists()) {
                        clip.setSource(new Source(videoPath));
                    } else {
                        parseStatus = LinkerError.INVALID_CLIP_ITEM_NO_VIDEO;
                        throw new Exception(parseStatus.name() + ": -" + parseStatus.ordinal());
                    }

                    // Times arrive as integers, and a missing one reads as 0. The end time is
                    // derived from them; for example, startTime 2000 with duration 3000 gives an
                    // end time of 5000.
                    clip.setStartTime(clipSrc.optInt("startTime"));
                    clip.setDuration(clipSrc.optInt("duration"));
                    clip.setEndTime(clip.getStartTime() + clip.getDuration());

                    clips.add(clip);
                }
                if (clips.size() > 0) {
                    argsD.putParcelableArrayList("extra_clips", clips);
                }
            }

            // PREVIEW and EXPORT need at least one clip, while MIX may come with none.
            if(! function.equals(LinkerFunction.MIX.name()) && !argsD.containsKey("extra_clips")) {
                parseStatus = LinkerError.INVALID_CLIP_ITEM_COUNT_MIN;
                throw new Exception(parseStatus.name() + ": -" + parseStatus.ordinal());
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A request that breaks no rule above but can't be read is refused as a bad parameter.
            if (parseStatus == LinkerError.VALID_COMPLETE) parseStatus = LinkerError.INVALID_API_PARAMETER;
        } finally {
            Log.d(logTag, "flurryParams=" + flurryParams);
            AnalyticsTracker.logEventWithParams("Linker_Info", flurryParams);
        }

        // Returned even after a failure, so callers must check parseStatus before using it.
        return argsD;
    }

    // This screen does no orientation handling of its own.
    @Override
    protected final void updateOrientation() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The screen is only a centred spinner, shown while parsing runs.
        FrameLayout frameLayout = new FrameLayout(this);
        ProgressBar progressBar = new ProgressBar(this);
        frameLayout.addView(progressBar, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER));

        setContentView(frameLayout);

        // Captured here so the background task can read the link; its query holds the encoded
        // request.
        final Uri data = getIntent().getData();

        parseTask = new AsyncTask<Void, Void, Bundle>() {
            @Override
            protected Bundle doInBackground(Void... params) {
                return parseLinkerUri(data);
            }

            @Override
            protected void onPostExecute(Bundle args) {
                // Only a parse that passed every check starts another screen.
                if(parseStatus == LinkerError.VALID_COMPLETE) {
                    if (args != null) {
                        String action = args.getString("function");
                        // The function key is swapped for the from_linker flag, so the target
                        // receives only data and the marker.
                        args.remove("function");

                        args.putBoolean("from_linker", true);
                        Intent intent = null;
                        // PREVIEW and EXPORT both open ExportActivity; only EXPORT adds
                        // extra_is_export.
                        if (action.equals(LinkerFunction.MIX.name())) {
                            intent = new Intent(LinkerParseActivity.this, MixActivity.class);
                        } else if (action.equals(LinkerFunction.PREVIEW.name())) {
                            intent = new Intent(LinkerParseActivity.this, ExportActivity.class);
                        } else if (action.equals(LinkerFunction.EXPORT.name())) {
                            intent = new Intent(LinkerParseActivity.this, ExportActivity.class);
                            args.putBoolean("extra_is_export", true);
                        }

                        if (intent != null) {

                            // NEW_TASK plus CLEAR_TOP: if the target is already in the task, the
                            // activities above it are closed.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.putExtra("extra_args", args);
                            startActivity(intent);
                        }
                    }
                    // Finishes whether or not a target was started.
                    finish();
                } else {

                    // The dialog shows the status name and its ordinal with a minus sign; for
                    // example, a status with ordinal 4 reads "NAME: -4". Both OK and cancel close
                    // the screen.
                    new AlertDialog.Builder(LinkerParseActivity.this)
                            .setMessage(parseStatus.name() + ": -" + parseStatus.ordinal())
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                    finish();
                                }
                            })
                            .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialogInterface) {
                                    dialogInterface.dismiss();
                                    finish();
                                }
                            })
                            .show();
                }
            }
        };
        parseTask.execute();
    }

    @Override
    protected void onDestroy() {
        if(parseTask != null) {
            // Passing true also interrupts the worker thread if parsing is still running.
            parseTask.cancel(true);
            parseTask = null;
        }
        super.onDestroy();
    }
}
