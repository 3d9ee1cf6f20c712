/*
 * Shows the device's video folders as swipeable pages with a matching tab strip, and keeps a list
 * of up to 16 chosen videos that must all share one media format. Folders are fetched on a
 * separate loader thread and then handed to both adapters on the UI thread. The pager and the tab
 * view drive each other's position. The selection methods keep the count label in step and
 * announce the first and last selection through synchronous local broadcasts. The mix button
 * passes the remaining selection to MixActivity and closes the screen.
 */
package com.lanlaza.app.kinemix.activity;

import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lanlaza.app.kinemix.R;
import com.lanlaza.app.kinemix.analytics.AnalyticsTracker;
import com.lanlaza.app.kinemix.manager.MediaManager;
import com.lanlaza.app.kinemix.model.Video;
import com.lanlaza.app.kinemix.util.AppUtils;
import com.lanlaza.app.kinemix.view.NexTabView;
import com.lanlaza.app.kinemix.view.NexViewPager;
import com.lanlaza.app.kinemix.view.TabSelectionListener;
import com.lanlaza.nexkeyframeinfoengine.NexKeyFrameInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class GalleryActivity extends NexActivity implements Handler.Callback, View.OnClickListener {
    private static final String logTag = GalleryActivity.class.getSimpleName();

    private Looper looper;
    private Handler handler;

    GalleryPagerAdapter pageAdapter;
    GalleryTabAdapter tabAdapter;
    ProgressBar progressBar;
    View emptyView;

    NexViewPager viewPager;
    NexTabView tabView;
    private TextView selectCountView;

    /**
     * Videos in the order they were picked; this list is put into the Bundle for MixActivity as it
     * stands, so that order is kept.
     */
    private final ArrayList<Video> selectedVideos = new ArrayList<>();
    /**
     * Format of the first selected video, which every later pick must equal; null until the first
     * pick and again after removeVideo empties the list.
     */
    private NexKeyFrameInfo.MediaInfo selectedMediaInfo;

    public final int getSelectedCount() {
        return selectedVideos.size();
    }

    /**
     * Returns true only when the video was newly added. The limit is checked first, so with 16
     * already chosen even a duplicate gets the limit toast; a 17th pick is always refused.
     */
    public final boolean addVideo(Video video) {
        if (selectedVideos.size() >= 16) {
            Toast.makeText(this, R.string.msg_gallery_select_limited, Toast.LENGTH_SHORT).show();
            return false;
        }
        // The first pick fixes the format for the whole selection and is announced with
        // sendBroadcastSync, so receivers have run before this method goes on.
        if (selectedVideos.size() == 0) {
            selectedMediaInfo = MediaManager.getInstance(this).getMediaInfo(video);
            final Intent intent = new Intent("com.lanlaza.app.kinemix.ACTION_GALLERY_MEDIA_SELECT");
            intent.putExtra("item", video);
            LocalBroadcastManager.getInstance(this).sendBroadcastSync(intent);
        } else {
            // Later picks are compared with the stored format, and a mismatch is refused before
            // the duplicate check.
            final NexKeyFrameInfo.MediaInfo mediaInfo = MediaManager.getInstance(this).getMediaInfo(video);
            if (!matchesMediaInfo(mediaInfo)) {
                Toast.makeText(this, R.string.msg_gallery_different_format, Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        // A video that is already chosen passes the checks above but returns false and leaves the
        // count unchanged.
        if (!selectedVideos.contains(video)) {
            selectedVideos.add(video);
            selectCountView.setText(String.valueOf(selectedVideos.size()));
            return true;
        }
        return false;
    }

    /**
     * False while nothing is selected, since there is no stored format to match yet.
     */
    public final boolean matchesMediaInfo(NexKeyFrameInfo.MediaInfo mediaInfo) {
        return selectedMediaInfo != null && selectedMediaInfo.equals(mediaInfo);
    }

    /**
     * Returns true only when the video was in the list.
     */
    public final boolean removeVideo(Video video) {
        boolean ret = false;
        if (selectedVideos.contains(video)) {
            selectedVideos.remove(video);
            selectCountView.setText(String.valueOf(selectedVideos.size()));
            ret = true;
        }
        // This runs even when nothing was removed, so calling it on an empty selection still
        // clears the format and sends the unselect broadcast.
        if (selectedVideos.size() == 0) {
            selectedMediaInfo = null;
            final Intent intent = new Intent("com.lanlaza.app.kinemix.ACTION_GALLERY_MEDIA_UNSELECT");
            LocalBroadcastManager.getInstance(this).sendBroadcastSync(intent);
        }
        return ret;
    }

    public final boolean isSelected(Video video) {
        return selectedVideos.contains(video);
    }

    @Override
    public void finish() {
        super.finish();
        // Plays the reverse of the slide that onCreate uses when the screen opens.
        overridePendingTransition(R.anim.slide_in_top_2, R.anim.slide_out_bottom);
    }

    @Override
    public boolean handleMessage(Message message) {
        // No message kinds are handled, so every message is reported as not handled.
        switch (message.what) {
        }
        return false;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.close:
                // Closing drops the selection without sending the unselect broadcast.
                selectedVideos.clear();
                finish();
                break;
            case R.id.mix: {
                // Drops files deleted since they were picked, so MixActivity is not handed a path
                // missing at this moment; for example, 3 picks with 1 deleted leave 2.
                Iterator<Video> iterator = selectedVideos.iterator();
                while (iterator.hasNext()) {
                    if (!new File(iterator.next().getPath()).exists()) {
                        iterator.remove();
                    }
                }

                // If every picked file is gone, the screen stays open and shows a toast.
                if (selectedVideos.isEmpty()) {
                    Toast.makeText(this, R.string.msg_gallery_must_one_source, Toast.LENGTH_SHORT).show();
                    break;
                }

                final Bundle args = new Bundle();
                args.putParcelableArrayList("extra_videos", selectedVideos);

                final Intent intent = new Intent(this, MixActivity.class);
                intent.putExtra("extra_args", args);
                startActivity(intent);


                // Logs one analytics event per source, with its duration put into a range by
                // AnalyticsTracker.getDurationRange.
                for (Video v: selectedVideos) {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("Duration", AnalyticsTracker.getDurationRange(v.getDuration()));
                    AnalyticsTracker.logEventWithParams("Source_Info", params);
                }

                finish();
                break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);

        // Background looper whose handler uses this activity as its callback; onDestroy quits it.
        HandlerThread thread = new HandlerThread(GalleryActivity.class.getName(), Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();

        looper = thread.getLooper();
        handler = new Handler(looper, this);

        pageAdapter = new GalleryPagerAdapter(this);
        tabAdapter = new GalleryTabAdapter(this);

        emptyView = findViewById(R.id.empty);

        viewPager = (NexViewPager) findViewById(R.id.viewpager);
        viewPager.setScrollFactor(1.0f);
        viewPager.setAdapter(pageAdapter);
        // Page swipes move the tab highlight, following mid-scroll offsets as well, while the tab
        // listener below makes tab taps scroll the pager.
        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public final void onPageSelected(int position) {
                tabView.setSelectedTab(position);
            }

            @Override
            public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                tabView.setScrollOffset(position, positionOffset);
            }
        });

        tabView = (NexTabView) findViewById(R.id.tabview);
        tabView.setLayoutTransition(new LayoutTransition());
        tabView.setAdapter(tabAdapter);
        tabView.setOnTabSelectedListener(new TabSelectionListener() {
            @Override
            public final void onTabSelected(int position) {
                viewPager.setCurrentItem(position, true);
            }
        });

        selectCountView = (TextView) findViewById(R.id.select_count);
        progressBar = (ProgressBar) findViewById(R.id.progress);

        ((ImageButton) findViewById(R.id.close)).setOnClickListener(this);
        ((ImageButton) findViewById(R.id.mix)).setOnClickListener(this);

        // The progress bar stays visible until the folder list has been applied.
        AppUtils.fadeIn(progressBar);

        Thread loader = new Thread() {
            @Override
            public final void run() {
                // The folder query runs off the UI thread. The interrupted flag is checked only
                // after the query returns, so an interrupt from onDestroy skips the UI update.
                final List folders = MediaManager.getInstance(GalleryActivity.this).getVideoFolders();
                if (!isInterrupted()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public final void run() {
                            try {
                                tabAdapter.addFolders(folders);
                                tabAdapter.notifyDataSetChanged();
                                pageAdapter.addFolders(folders);
                                pageAdapter.notifyDataSetChanged();

                                // Keeps every folder page alive; for example, 5 folders keep all 5
                                // pages built, so swiping back does not rebuild them.
                                viewPager.setOffscreenPageLimit(folders.size());

                                // An empty result fades in the empty view over one second.
                                if (folders.size() == 0) {
                                    emptyView.setVisibility(View.VISIBLE);
                                    ObjectAnimator.ofFloat(emptyView, "alpha", 0.0f, 1.0f).setDuration(1000).start();
                                } else {
                                    emptyView.setVisibility(View.GONE);
                                }

                                // The progress bar fades out half a second after the data is
                                // shown.
                                progressBar.postDelayed(new Runnable() {
                                    @Override
                                    public final void run() {
                                        AppUtils.fadeOut(progressBar);
                                    }
                                }, 500);
                                // Clearing the reference means onDestroy has no finished loader to
                                // interrupt.
                                loaderThread = null;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        };
        loader.start();
        loaderThread = loader;
        overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_top_2);
    }

    /**
     * The loader still in flight, or null once its results are applied or the screen is destroyed.
     */
    Thread loaderThread;

    @Override
    protected void onDestroy() {
        if (loaderThread != null) {
            loaderThread.interrupt();
            loaderThread = null;
        }

        // Ends the background looper, and then any pending handler work is discarded.
        if (looper != null) {
            looper.quit();
            looper = null;
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Logs a page-view event each time the screen resumes, not only the first time.
        AnalyticsTracker.logEvent("Pg_CameraRoll");
    }
}
