/*
 * Drives the mix screen: each source video is cut into thumbnail frames shown in a scrolling
 * gallery, and the user drags frames into a clip layer, or double-taps them into still-image
 * clips, before moving on to SoundTrackActivity. onCreate loads the project into the
 * ProjectManager singleton and wires every gallery and clip-layer callback. It then calls
 * loadListData to build the frames and refreshClips to rebuild the layer from the saved clips. The
 * callbacks coordinate through shared fields: sources, frameRanges, intervalTime, draggingClip,
 * currentIndex and selectedIndex, and the animating, pinching and dialogShowing flags. Those flags
 * gate touches, Back and the gallery overlay while a panel, guide, dialog or animation is active.
 */
package com.lanlaza.app.kinemix.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.FloatEvaluator;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanlaza.app.common.async.ListItem;
import com.lanlaza.app.common.util.Log;
import com.lanlaza.app.kinemix.R;
import com.lanlaza.app.kinemix.analytics.AnalyticsTracker;
import com.lanlaza.app.kinemix.fragment.ClipInfoFragment;
import com.lanlaza.app.kinemix.fragment.Mix04GuidePagerAdapter;
import com.lanlaza.app.kinemix.fragment.Mix05GuidePagerAdapter;
import com.lanlaza.app.kinemix.fragment.MixGuide01Fragment;
import com.lanlaza.app.kinemix.fragment.MixGuide02Fragment;
import com.lanlaza.app.kinemix.fragment.MixGuidePagerAdapter;
import com.lanlaza.app.kinemix.fragment.QuickGuideFragment;
import com.lanlaza.app.kinemix.fragment.SelectionListener;
import com.lanlaza.app.kinemix.listener.BackHandler;
import com.lanlaza.app.kinemix.manager.MediaManager;
import com.lanlaza.app.kinemix.manager.ProjectManager;
import com.lanlaza.app.kinemix.manager.QuickGuidePrefs;
import com.lanlaza.app.kinemix.manager.ThumbnailLoader;
import com.lanlaza.app.kinemix.model.Clip;
import com.lanlaza.app.kinemix.model.Frame;
import com.lanlaza.app.kinemix.model.MediaType;
import com.lanlaza.app.kinemix.model.Project;
import com.lanlaza.app.kinemix.model.Source;
import com.lanlaza.app.kinemix.model.Video;
import com.lanlaza.app.kinemix.util.AppUtils;
import com.lanlaza.app.kinemix.util.DeviceUtils;
import com.lanlaza.app.kinemix.util.SourceColor;
import com.lanlaza.app.kinemix.view.ActionListener;
import com.lanlaza.app.kinemix.view.ClipGroup;
import com.lanlaza.app.kinemix.view.ClipSelectionListener;
import com.lanlaza.app.kinemix.view.GalleryItemCallback;
import com.lanlaza.app.kinemix.view.GalleryScrollCallback;
import com.lanlaza.app.kinemix.view.GalleryScrollListener;
import com.lanlaza.app.kinemix.view.ItemClickListener;
import com.lanlaza.app.kinemix.view.ItemViewBinder;
import com.lanlaza.app.kinemix.view.ItemViewListener;
import com.lanlaza.app.kinemix.view.NexClipLayer;
import com.lanlaza.app.kinemix.view.NexClipView;
import com.lanlaza.app.kinemix.view.NexGallery;
import com.lanlaza.app.kinemix.view.NexHighlightImageView;
import com.lanlaza.app.kinemix.view.NexHighlightTextView;
import com.lanlaza.app.kinemix.view.NexIndicator;
import com.lanlaza.app.kinemix.view.ScrollEndListener;
import com.lanlaza.app.kinemix.view.TabStyle;
import com.lanlaza.app.kinemix.view.ViewFilter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Handles the home, next and left/right arrow buttons itself through onClick. Also receives
 * onDurationSelected, which sets the duration of every image clip at once.
 */
public class MixActivity extends NexActivity implements View.OnClickListener, SelectionListener {
    static final String TAG = MixActivity.class.getSimpleName();

    /**
     * Comes from ProjectManager.getInstance. onCreate clears it and loads the project into it.
     * onDestroy resets it and sets it to null, so code that runs after onDestroy must not rely on
     * it.
     */
    private ProjectManager projectManager;

    /**
     * The list returned by projectManager.getSources. A source's position in this list is its
     * index everywhere else: indicator item, frameRanges key, highlight color and the ordering
     * used when a clip spans several sources.
     */
    List<Source> sources;
    /**
     * Maps a source index to the first and last gallery adapter positions of that source's frames.
     * loadListData rebuilds it on every call. When a source yields no frames, its second value is
     * one less than its first.
     */
    Map<Integer, IntPair> frameRanges;
    /**
     * Position in the clip layer of the clip whose info panel was last opened, set by onClipClick.
     * getPreviousClip and getNextClip look one step either side of it, and advanceSelection and
     * retreatSelection move it.
     */
    int selectedIndex = -1;
    NexIndicator indicator;
    NexGallery gallery;
    NexClipLayer clipLayer;
    View infoField;
    /**
     * Chooses the exit animation in finish(): true slides back toward the left, false slides
     * forward.
     */
    boolean reverseTransition = false;

    /**
     * One highlight color per source position. Positions past the sixteenth have no entry here;
     * getHighlightColor returns null for them.
     */
    static final SourceColor[] SOURCE_HIGHLIGHTS = {
            SourceColor.SOURCE_1, SourceColor.SOURCE_2, SourceColor.SOURCE_3, SourceColor.SOURCE_4,
            SourceColor.SOURCE_5, SourceColor.SOURCE_6, SourceColor.SOURCE_7, SourceColor.SOURCE_8,
            SourceColor.SOURCE_9, SourceColor.SOURCE_10, SourceColor.SOURCE_11, SourceColor.SOURCE_12,
            SourceColor.SOURCE_13, SourceColor.SOURCE_14, SourceColor.SOURCE_15, SourceColor.SOURCE_16
    };

    ViewGroup highlightField;
    NexHighlightTextView highlightTime;
    ImageButton frameLeftButton, frameRightButton;
    ImageView removeIcon;
    TextView intervalText, totalDurationText;
    /**
     * pinching is true from pinch start until 500 ms after it stops. animating is true while the
     * info panel animates in or out. dialogShowing is true while a confirm dialog is open.
     * Touches, Back, clip clicks and the gallery overlay all check these flags.
     */
    boolean pinching, animating, dialogShowing;
    MixThumbAdapter frameAdapter;
    /**
     * intervalTime is the shortest span, in ms, that loadListData gives one gallery frame, and
     * pinching changes it. scrollState holds the last state reported by the gallery.
     */
    int scrollState, intervalTime = 1000;
    /**
     * Upper bound for a pinched interval. loadListData raises it to the longest source duration,
     * and nothing here lowers it.
     */
    long maxIntervalTime = 1000L;
    /**
     * The clip carried by the drag in progress. The drag's ClipData is empty, so the clip layer's
     * drag listener reads this field instead. Setting it to null makes that listener ignore the
     * rest of the drag.
     */
    Clip draggingClip;
    /**
     * A private copy of the dragged thumbnail, drawn by the drag shadow. Because it is a copy,
     * recycling it after a drop leaves the gallery's own bitmap untouched.
     */
    Bitmap dragBitmap;
    /**
     * Index of the source currently shown in the gallery. The arrow buttons step from it, and
     * selectIndex and the scroll callbacks update it.
     */
    int currentIndex = 0;
    /**
     * Set by a touch-down outside the visible info panel. Only a later touch-up while it is still
     * set closes the panel.
     */
    private boolean pendingTap;
    // One bit per guide screen already shown
    int tipFlags;

    /**
     * Builds and shows a notice dialog with an OK button. A Cancel button is added only when
     * cancelListener is non-null. The returned dialog is already showing. Either way dialogShowing
     * goes true here and back to false when the dialog closes.
     */
    private AlertDialog showConfirmDialog(int msgId, final DialogInterface.OnClickListener successListener, final DialogInterface.OnClickListener cancelListener) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle(R.string.text_notice);
        dialogBuilder.setMessage(msgId);
        dialogBuilder.setCancelable(true);
        // Builder.setOnDismissListener exists only from API 17. Older devices instead wrap each
        // button and add a cancel listener, so every way of closing the dialog still clears
        // dialogShowing.
        if (DeviceUtils.isSdkAtLeast(Build.VERSION_CODES.JELLY_BEAN_MR1)) {
            dialogBuilder.setPositiveButton(android.R.string.ok, successListener);
            if (cancelListener != null) {
                dialogBuilder.setNegativeButton(android.R.string.cancel, cancelListener);
            }
            dialogBuilder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public final void onDismiss(DialogInterface di) {
                    dialogShowing = false;
                }
            });
        } else {
            dialogBuilder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface di, int which) {
                    if (successListener != null) {
                        successListener.onClick(di, which);
                    }
                    dialogShowing = false;
                }
            });
            if (cancelListener != null) {
                dialogBuilder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface di, int which) {
                        if (cancelListener != null) {
                            cancelListener.onClick(di, which);
                        }
                        dialogShowing = false;
                    }
                });
            }
            dialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public final void onCancel(DialogInterface di) {
                    dialogShowing = false;
                }
            });
        }

        // dialogShowing is set after show(). The gallery overlay provider reads it to refuse the
        // overlay while the dialog is up.
        AlertDialog confirmDialog = dialogBuilder.create();
        confirmDialog.show();
        dialogShowing = true;
        return confirmDialog;
    }

    /**
     * Converts a gallery frame into a video clip. The clip starts at the frame's getWidth value
     * and runs for getHeight, so its end time is their sum. The multi-source drop uses it to open
     * each source after the first.
     */
    private static Clip createClip(Frame frame) {
        Clip clip = new Clip(MediaType.VIDEO);
        clip.setSource(frame.getSource());
        clip.setStartTime(frame.getWidth());
        clip.setEndTime(frame.getWidth() + frame.getHeight());
        clip.setDuration(frame.getHeight());
        return clip;
    }

    /**
     * Shows the time-range label of a frame and fades in a highlight in that frame's source color.
     * The highlight covers both the label and the centered gallery thumbnail, and lasts 200 ms.
     */
    private void showHighlight(final Frame frame) {
        int startSecond = 0, endSecond = 0;

        if (frame != null) {
            Log.d(TAG, "MixActivity:showHighlight startOffset=" + frame.getStartOffset() + ", frame=" + frame);
            // Times here are whole seconds on the combined timeline. For example, getWidth 2500,
            // startOffset 5000 and getHeight 1200 give start 7 and end 7 + 1 = 8, shown as "00:07
            // ~ 00:08". A span shorter than a second still counts as one second.
            startSecond = (frame.getWidth() + frame.getStartOffset()) / 1000;
            endSecond = (int) (Math.max(1f, frame.getHeight() / 1000f)) + startSecond;
            Log.d(TAG, "MixActivity:showHighlight startTime=" + startSecond + ", endTime=" + endSecond);
        }

        if (startSecond == 0 && endSecond == 0) {
            highlightTime.setText("00:00");
        } else {
            highlightTime.setText(String.format("%02d:%02d ~ %02d:%02d", startSecond / 60, startSecond % 60, endSecond / 60, endSecond % 60));
        }
        highlightTime.requestLayout();

        // The highlight animation runs only for a source found in sources, and its color is chosen
        // by that source's position.
        int idx = sources.indexOf(frame.getSource());
        if (idx >= 0 && idx < sources.size()) {
            final int color = SOURCE_HIGHLIGHTS[idx].getColor();

            final NexHighlightImageView view;
            // Only the thumbnail at the gallery's center position is highlighted. Its old
            // highlight is cleared first, so the animation starts from zero.
            View child = gallery.getChildAt(gallery.getCenterPosition());
            if (child != null) {
                view = (NexHighlightImageView) child.findViewById(R.id.thumb);
            } else {
                view = null;
            }

            if (view != null) {
                view.clearHighlight();
                view.postInvalidate();
                view.requestLayout();
            }

            // The FloatEvaluator is used as a per-frame hook. Each evaluated value from 0 to 1
            // sets the field's alpha and slides the label down from one label height above to 0.
            // It also advances the label and thumbnail highlight progress in the chosen color.
            Animator highlightAnim = ValueAnimator.ofObject(new FloatEvaluator() {
                @Override
                public final Float evaluate(float fraction, Number startValue, Number endValue) {
                    float value = super.evaluate(fraction, startValue, endValue);
                    highlightField.setAlpha(value);
                    highlightTime.setY(-highlightTime.getHeight() * (1 - value));
                    highlightTime.setHighlightColor(color);
                    highlightTime.setHighlightProgress(value);
                    highlightTime.requestLayout();
                    if (view != null) {
                        view.setHighlightColor(color);
                        view.setHighlightProgress(value);
                        view.postInvalidate();
                    }
                    return value;
                }
            }, 0, 1.0f);
            highlightAnim.setDuration(200);
            highlightAnim.start();
        }
    }

    /**
     * Opens the clip info panel for a tapped clip. The top and bottom bars slide off-screen by
     * their own bottom offset, and the panel grows from 80% scale while fading in. A new
     * ClipInfoFragment receives a copy of the view's clip items and whether it is an edge clip.
     * Nothing happens while another panel animation runs.
     */
    private void showClipInfo(final NexClipView view) {
        if (!animating) {
            View topField = findViewById(R.id.top_field);
            View bottomField = findViewById(R.id.bottom_field);
            topField.animate().translationY(-topField.getBottom()).setStartDelay(100).setDuration(300).start();
            bottomField.animate().translationY(bottomField.getBottom()).setStartDelay(100).setDuration(300).start();
            infoField.setAlpha(0f);
            infoField.setScaleX(0.8f);
            infoField.setScaleY(0.8f);
            infoField.animate().alpha(1f).scaleX(1f).scaleY(1f).setStartDelay(100).setDuration(300).setListener(new AnimatorListenerAdapter() {
                @Override
                public final void onAnimationEnd(Animator a) {
                    animating = false;
                    // After the panel is shown for an image clip, the Mix05 guide is added once
                    // per activity (bit 16 of tipFlags), and only if QuickGuidePrefs still allows
                    // it.
                    if (view.getClip().first().getType() == MediaType.IMAGE && (tipFlags & 16) == 0) {
                        if (QuickGuidePrefs.getInstance(MixActivity.this).shouldShow(Mix05GuidePagerAdapter.class.getName())) {
                            getSupportFragmentManager().beginTransaction().add(android.R.id.content, new Mix05GuidePagerAdapter()).addToBackStack(null).commit();
                            tipFlags |= 16;
                        }
                    }
                }

                @Override
                public final void onAnimationStart(Animator a) {
                    clipLayer.setSelectedView(view);
                    animating = true;
                }
            }).start();
            Bundle args = new Bundle();
            Log.d(TAG, "MixActivity:showClipInfo clipInfo=" + view.getPrimaryClip());
            args.putParcelableArrayList("extra_clip", new ArrayList<Clip>(view.getClipItems()));
            args.putBoolean("extra_is_split", view.isEdgeClip());
            ClipInfoFragment clipInfoFragment = new ClipInfoFragment();
            clipInfoFragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().replace(R.id.info_field, clipInfoFragment).commit();
            infoField.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Moves the gallery to a source's first frame. The index is clamped to the valid source range,
     * so the arrows stop at the ends. An open gallery overlay is released first.
     */
    private void selectIndex(int index) {
        if (gallery.isOverlayShown()) gallery.releaseOverlay();
        currentIndex = index;
        if (currentIndex < 0) currentIndex = 0;
        else if (currentIndex > sources.size() - 1) currentIndex = sources.size() - 1;
        indicator.setCurrentItem(currentIndex);
        IntPair range;
        // No scroll happens for an index without a frameRanges entry; only the indicator moves.
        if (frameRanges.containsKey(currentIndex)) {
            range = frameRanges.get(currentIndex);
            gallery.scrollToPosition(range.first);
        }
    }

    /**
     * Rebuilds the clip layer from the project's saved clips in order, then refreshes the total
     * duration. A clip with group id -1 gets a group of its own. A run of clips sharing an id
     * becomes one ClipGroup.
     */
    private void refreshClips() {
        clipLayer.updateClipIndex(projectManager.getLastGroupId());
        ClipGroup lastGroup = null;
        int lastClipId = -1;
        int pos = 0;
        for (Clip clip : projectManager.getClips()) {
            if (clip.getGroupId() == -1) {
                clipLayer.insertClip(pos++, ClipGroup.of(clip), false);
            } else {
                // Only a change in group id starts a new group. A -1 clip in between does not
                // reset lastClipId, so ids [3, -1, 3] yield groups {c0, c2} and {c1}, while [-1,
                // 3, 3, 5] yields {c0}, {c1, c2} and {c3}.
                if (lastClipId != clip.getGroupId()) {
                    lastClipId = clip.getGroupId();
                    lastGroup = new ClipGroup(clip);
                    clipLayer.insertClip(pos++, lastGroup, false);
                } else if (lastGroup != null) {
                    lastGroup.add(clip);
                }
            }
        }
        updateTotalDuration();
    }

    /**
     * Rebuilds the gallery frames from every source's I-frame timestamps using the current
     * intervalTime. It records each source's adapter range and raises maxIntervalTime. Finally it
     * re-centers the indicator and schedules the highlight. onCreate calls it once, and
     * onScrollStop calls it again after a pinch changes the interval.
     */
    final void loadListData() {
        indicator.setItemCount(sources.size());
        frameAdapter.clear();
        frameRanges.clear();
        int start = 0;
        int idx = 0;
        for (Source source : sources) {
            IntPair range = new IntPair();
            // The range opens at the adapter size before this source's frames are added.
            range.first = frameAdapter.getCount();
            int[] iFrameArray = source.getIFrameTimeStamps();
            Log.d(TAG, "MixActivity:loadListData iFrameArray=" + (iFrameArray != null ? iFrameArray.length : null));
            if (idx > 0) {
                // start is this source's offset on the combined timeline: for durations 5000
                // and 3000, the second source gets 5000, whether or not a source has I-frame
                // stamps.
                start += sources.get(idx - 1).getDuration();
            }
            // Consecutive I-frames merge until a span reaches intervalTime. With stamps [0, 400,
            // 1200, 2500], interval 1000 and source duration 3000: index 0 gives span 400 and is
            // skipped. Index 1 restarts at 0 with span 1200, giving frame (0, 1200). Index 2 gives
            // (1200, 1300), and the last index gives (2500, 500).
            if (iFrameArray != null) {
                int lastIFrameIdx = iFrameArray.length - 1;
                int duration = 0;
                for (int i = 0; i < iFrameArray.length; i++) {
                    // While spans are being merged, duration still holds the previous span.
                    // Subtracting it walks back to where the merge started, so a merged frame
                    // begins at its first I-frame.
                    int timeStamp = iFrameArray[i] - duration;
                    if (i < lastIFrameIdx) {
                        duration = iFrameArray[i + 1] - timeStamp;
                        if (duration < intervalTime) continue;
                    } else if (i == lastIFrameIdx) {
                        // The last I-frame always yields a frame running to the source's end, even
                        // when it is shorter than intervalTime.
                        duration = source.getDuration() - timeStamp;
                    } else {
                        continue;
                    }
                    Log.d(TAG, "MixActivity:loadListData duration=" + duration + ", timeStamp=" + timeStamp + ", intervalTime=" + intervalTime);
                    Frame frame = new Frame(source);
                    frame.setTimeStamp(timeStamp);
                    frame.setDuration(duration);
                    frame.setStartOffset(start);
                    frameAdapter.add(frame);
                    Log.d(TAG, "MixActivity:loadListData frame=" + frame);
                    // Resetting duration after a frame is emitted makes the next frame start at
                    // its own I-frame.
                    duration = 0;
                }
            }
            // For a source with no I-frame stamps, or none that produce a frame, second ends up as
            // first - 1.
            range.second = frameAdapter.getCount() - 1;
            frameRanges.put(idx++, range);
            // The largest source duration becomes the ceiling for the pinch interval.
            if (source.getDuration() > maxIntervalTime) {
                maxIntervalTime = source.getDuration();
            }
        }
        frameAdapter.notifyDataSetChanged();
        // The gallery keeps its current position across a rebuild, clamped to the new last frame,
        // so a pinch does not jump to the start.
        if (frameAdapter.getCount() > 0) {
            int offset = gallery.getCurrentItemPosition();
            if (offset >= frameAdapter.getCount()) offset = frameAdapter.getCount() - 1;
            final Frame frame = frameAdapter.getItem(offset);
            if (frame != null) {
                if (!pinching) {
                    // The highlight is shown after 500 ms. While pinching, onScrollStop's own
                    // delayed task shows it instead.
                    gallery.postDelayed(new Runnable() {
                        @Override
                        public final void run() {
                            showHighlight(frame);
                        }
                    }, 500);
                }
                // The indicator and currentIndex follow the source of the frame now centered.
                idx = sources.indexOf(frame.getSource());
                indicator.setCurrentItem(idx);
                currentIndex = idx;
            }
        } else {
            // With no frames at all there is nothing to mix. The notice's only button closes the
            // screen with the backward transition.
            showConfirmDialog(R.string.msg_import_error_not_support, new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface di, int which) {
                    di.dismiss();
                    reverseTransition = true;
                    finish();
                }
            }, null);
        }
    }

    /**
     * Sums the durations of the clip groups whose type is TabStyle.NORMAL and shows the total as
     * h:mm:ss.
     */
    final void updateTotalDuration() {
        List<ClipGroup> clips = clipLayer.getClips();
        int totalTime = 0;
        if (clips.size() > 0) {
            for (ClipGroup group : clips) {
                if (group.getType() == (TabStyle.NORMAL)) {
                    totalTime += group.getTotalDuration();
                }
            }
            // Any positive total under one second is shown as one second rather than 0:00:00.
            if (totalTime > 0 && totalTime < 1000) totalTime = 1000;
        }
        // For example, 3725000 ms gives duration 3725 s, minutes 62 and hours 1, which prints
        // "1:02:05".
        int duration = (int) (totalTime / 1000f);
        int minutes = (int) (duration / 60f);
        int hours = (int) (minutes / 60f);
        totalDurationText.setText(String.format("%d:%02d:%02d", hours, minutes % 60, duration % 60));
    }

    /**
     * Reverses showClipInfo: the bars slide back and the panel shrinks and fades out. When that
     * ends, the panel is hidden, the layer's selection is cleared and the fragment is removed.
     * Nothing happens while another panel animation runs.
     */
    private void hideInfoField() {
        if (!animating) {
            View topField = findViewById(R.id.top_field);
            View bottomField = findViewById(R.id.bottom_field);
            topField.animate().translationY(0).setDuration(300).start();
            bottomField.animate().translationY(0).setDuration(300).start();
            infoField.animate().alpha(0f).scaleX(0.8f).scaleY(0.8f).setDuration(300).setListener(new AnimatorListenerAdapter() {
                @Override
                public final void onAnimationEnd(Animator a) {
                    animating = false;
                    infoField.setVisibility(View.GONE);
                    clipLayer.clearSelectedView();
                    // The total is refreshed 250 ms after the panel closes.
                    totalDurationText.postDelayed(new Runnable() {
                        @Override
                        public final void run() {
                            updateTotalDuration();
                        }
                    }, 250);
                    // Any exception thrown while removing the info fragment is swallowed, so
                    // closing the panel finishes regardless.
                    try {
                        Fragment tagDetails = getSupportFragmentManager().findFragmentById(R.id.info_field);
                        if (tagDetails != null) {
                            getSupportFragmentManager().beginTransaction().remove(tagDetails).commit();
                        }
                    } catch (Exception ignored) {
                    }
                }

                @Override
                public final void onAnimationStart(Animator a) {
                    animating = true;
                }
            }).start();
        }
    }

    /**
     * Clears the label and center-thumbnail highlights at once. It then fades the highlight field
     * out and slides the label up by its own height over 200 ms, mirroring showHighlight.
     */
    private void hideHighlight() {
        highlightTime.clearHighlight();
        highlightTime.requestLayout();

        final NexHighlightImageView view;
        View child = gallery.getChildAt(gallery.getCenterPosition());
        if (child != null) {
            view = (NexHighlightImageView) child.findViewById(R.id.thumb);
        } else {
            view = null;
        }
        if (view != null) {
            view.clearHighlight();
            view.postInvalidate();
            view.requestLayout();
        }

        Animator highlightAnim = ValueAnimator.ofObject(new FloatEvaluator() {
            @Override
            public final Float evaluate(float fraction, Number startValue, Number endValue) {
                float value = super.evaluate(fraction, startValue, endValue);
                highlightField.setAlpha(1f - value);
                highlightTime.setY(-highlightTime.getHeight() * value);
                return value;
            }
        }, 0, 1.0f);
        highlightAnim.setDuration(200);
        highlightAnim.start();
    }

    /**
     * Maps a source to its position. A source missing from the list maps to 0, so it takes the
     * first highlight color.
     */
    public final int indexOfSource(Source source) {
        int ret = sources.indexOf(source);
        if (ret < 0) ret = 0;
        else if (ret >= sources.size()) ret = sources.size() - 1;
        return ret;
    }

    /**
     * duration is applied in ms to every image clip in the layer, moving each clip's end time to
     * start + duration.
     */
    @Override
    public final void onDurationSelected(int duration) {
        for (ClipGroup group : clipLayer.getClips()) {
            for (Clip clip : group.getClips()) {
                if (clip.getType() == MediaType.IMAGE) {
                    clip.setEndTime(clip.getStartTime() + duration);
                    clip.setDuration(duration);
                }
            }
        }
        // The chosen duration is sent to analytics. This method does not refresh the
        // total-duration text; hideInfoField does that 250 ms after the panel closes.
        Map<String, String> eventParams = new HashMap<String, String>();
        eventParams.put("Duration", duration + "");
        AnalyticsTracker.logEventWithParams("Mix_Snap_Dura_All", eventParams);
    }

    /**
     * Asked first by onBackPressed when no fragment is on the back stack. Returning true from
     * handleBack consumes the press.
     */
    private BackHandler listener;

    public final void setListener(BackHandler l) {
        listener = l;
    }

    /**
     * Shows a one-time guide after clips change, but only when no incomplete clip is pending, no
     * fragment is stacked and the info panel is hidden. One clip gives MixGuide02 (tipFlags bit
     * 2); more than one gives MixGuidePagerAdapter (bit 4). Across the class, bit 1 is the opening
     * guide, bit 8 the snapshot guide and bit 16 the image-info guide.
     */
    private void showGuideIfNeeded() {
        if (!clipLayer.hasIncompleteClipPending() && getSupportFragmentManager().getBackStackEntryCount() <= 0 && infoField.getVisibility() != View.VISIBLE) {
            int clipCount = clipLayer.getClipCount();
            if (clipCount == 1) {
                if ((tipFlags & 2) == 0) {
                    if (QuickGuidePrefs.getInstance(this).shouldShow(MixGuide02Fragment.class.getName())) {
                        getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MixGuide02Fragment()).addToBackStack(null).commit();
                        tipFlags |= 2;
                    }
                }
            } else if (clipCount > 1) {
                if ((tipFlags & 4) == 0) {
                    if (QuickGuidePrefs.getInstance(this).shouldShow(MixGuidePagerAdapter.class.getName())) {
                        getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MixGuidePagerAdapter()).addToBackStack(null).commit();
                        tipFlags |= 4;
                    }
                }
            }
        }
    }

    /**
     * Returns the highlight entry for a source's position, or null when that position has no
     * entry. Because indexOfSource maps a missing source to 0, an unknown source gets the first
     * color.
     */
    public final SourceColor getHighlightColor(Source source){
        int idx = indexOfSource(source);
        SourceColor value = null;
        if (idx >= 0 && idx < SOURCE_HIGHLIGHTS.length) {
            Log.d(TAG, "getHighlightColor "+SOURCE_HIGHLIGHTS[idx].getColor());
            value = SOURCE_HIGHLIGHTS[idx];
        }
        return value;
    }

    /**
     * Returns the clip group just before selectedIndex, or null when the layer is empty or
     * selectedIndex is 0 or less.
     */
    public final ClipGroup getPreviousClip() {
        ClipGroup prevClip = null;
        if (clipLayer.getClipCount() != 0) {
            int pos = selectedIndex - 1;
            if (pos >= 0) {
                prevClip = clipLayer.getClip(pos);
            }
        }
        return prevClip;
    }

    /**
     * Returns the clip group just after selectedIndex, or null when the layer is empty or the
     * selection is at or past the last group.
     */
    public final ClipGroup getNextClip() {
        ClipGroup nextClip = null;
        if (clipLayer.getClipCount() != 0) {
            int pos = selectedIndex + 1;
            if (pos < clipLayer.getClipCount()) {
                nextClip = clipLayer.getClip(pos);
            }
        }
        return nextClip;
    }

    /**
     * Moves the selection without bounds checks. getPreviousClip and getNextClip do the range
     * test.
     */
    public final void advanceSelection() {
        selectedIndex++;
    }

    public final void retreatSelection() {
        selectedIndex--;
    }

    /**
     * Filters touches before any view sees them, so stacked fragments and the info panel behave
     * like modal layers.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // While fragments are stacked, touches pass through only if a QuickGuideFragment is among
        // them. Otherwise every touch is consumed, so the screen beneath stays inert.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            List<Fragment> fragmentCollection = getSupportFragmentManager().getFragments();
            for (Fragment fragment : fragmentCollection) {
                if (fragment instanceof QuickGuideFragment) {
                    return super.dispatchTouchEvent(ev);
                }
            }
            return true;
        } else if (infoField.getVisibility() == View.VISIBLE) {
            Rect hit = new Rect();
            infoField.getGlobalVisibleRect(hit);
            if (hit.contains((int) ev.getX(), (int) ev.getY())) {
                pendingTap = false;
                return super.dispatchTouchEvent(ev);
            } else {
                // A tap outside the info panel closes it
                switch (ev.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        pendingTap = true;
                        break;
                    case MotionEvent.ACTION_UP:
                        if (pendingTap) {
                            pendingTap = false;
                            hideInfoField();
                        }
                        // The up event is still dispatched so views that saw earlier events
                        // receive the matching release.
                        super.dispatchTouchEvent(ev);
                        break;
                }
                return true;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * The transition is overridden after super.finish(), which is the order the platform needs for
     * it to take effect on exit.
     */
    @Override
    public void finish() {
        super.finish();
        if (reverseTransition) {
            overridePendingTransition(R.anim.slide_in_left_2, R.anim.slide_out_right);
        } else {
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left_2);
        }
    }

    /**
     * Back does nothing while the panel animates. Otherwise the first match below applies: pop a
     * stacked fragment, let the BackHandler listener consume the press, close the info panel, or
     * confirm leaving without saving.
     */
    @Override
    public void onBackPressed() {
        if (!animating) {
            // Any back stack entry is popped, whether or not it is a guide.
            if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                List<Fragment> fragmentCollection = getSupportFragmentManager().getFragments();
                for (Fragment fragment : fragmentCollection) {
                    if (fragment instanceof QuickGuideFragment) {
                        getSupportFragmentManager().popBackStack();
                        return;
                    }
                }
                getSupportFragmentManager().popBackStack();
            } else {
                // A listener that takes Back consumes it entirely.
                if (listener != null) {
                    if (listener.handleBack()) {
                        return;
                    }
                }
                if (infoField.getVisibility() == View.VISIBLE) {
                    hideInfoField();
                } else {
                    // reverseTransition is set before the dialog so finishing from OK slides
                    // backward. Cancel restores the forward default.
                    reverseTransition = true;
                    showConfirmDialog(R.string.msg_mix_exit_no_save, new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface di, int which) {
                            di.dismiss();
                            finish();
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface di, int which) {
                            di.dismiss();
                            reverseTransition = false;
                        }
                    });
                }
            }
        }
    }

    /**
     * Dispatches the four toolbar buttons. Home confirms before returning to MainActivity, next
     * validates the clips and opens the sound-track step, and the arrows step currentIndex by one
     * source.
     */
    @Override
    public void onClick(final View view) {
        switch (view.getId()) {
            case R.id.home:
                showConfirmDialog(R.string.msg_mix_exit_no_save, new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface di, int which) {
                        di.dismiss();
                        Intent intent = new Intent(MixActivity.this, MainActivity.class);
                        intent.putExtra("extra_splash", false);
                        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        startActivity(intent);
                        finish();
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface di, int which) {
                        di.dismiss();
                    }
                });
                break;
            case R.id.next:
                // An incomplete clip must be resolved first. Confirming discards it and calls
                // onClick again with the same view, so the other checks then run on the cleaned
                // layer.
                if (clipLayer.hasIncompleteClipPending()) {
                    showConfirmDialog(R.string.msg_mix_has_imcomplete_clip_confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface di, int which) {
                            di.dismiss();
                            clipLayer.clearIncompleteClip();
                            updateTotalDuration();
                            MixActivity.this.onClick(view);
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface di, int which) {
                            di.dismiss();
                        }
                    });
                } else if (clipLayer.getClipCount() == 0) {
                    Toast.makeText(this, R.string.msg_mix_at_least_vaild_one_clip, Toast.LENGTH_SHORT).show();
                } else {
                    // The layer's groups are flattened in order into the project's clip list
                    // before moving on. A project whose total duration is not positive stays on
                    // this screen.
                    List<Clip> newClipList = new ArrayList<Clip>();
                    for (ClipGroup group : clipLayer.getClips()) {
                        newClipList.addAll(group.getClips());
                    }
                    projectManager.setClips(newClipList);
                    if (projectManager.getTotalDuration() <= 0) {
                        Toast.makeText(this, R.string.msg_mix_duration_least_time, Toast.LENGTH_SHORT).show();
                    } else {
                        Intent intent = new Intent(this, SoundTrackActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        // SoundTrackActivity is started for a result with request code 32772.
                        startActivityForResult(intent, 32772);
                    }
                }
                break;
            case R.id.frame_left:
                selectIndex(currentIndex - 1);
                break;
            case R.id.frame_right:
                selectIndex(currentIndex + 1);
                break;
        }
    }

    /**
     * Builds the screen. It loads the project from the intent, or a new empty one, into
     * ProjectManager. Then it fills sources from the launch extras or a viewed file, installs
     * every gallery and clip-layer callback and finds the views. Last it builds frames and clips
     * and may show the opening guide. The views must be assigned before loadListData and
     * refreshClips run, since both use them.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pending thumbnail loads from the previous screen are cancelled before this screen
        // requests its own.
        ThumbnailLoader.getInstance(this).cancelAll();
        setContentView(R.layout.activity_mix);
        Intent intent = getIntent();
        Log.d(TAG, "MixActivity:onCreate action=" + intent.getAction() + ", data=" + intent.getData());
        Project project;
        // An extra_project entry that unpacks to null ends the activity at once.
        if (intent.hasExtra("extra_project")) {
            project = intent.getParcelableExtra("extra_project");
            if (project == null) {
                finish();
                return;
            }
        } else {
            project = new Project((byte) 0);
        }

        projectManager = ProjectManager.getInstance(this);
        projectManager.clear();
        projectManager.loadProject(project);
        // Only a project whose id is -2 takes its sources and settings from the intent. For any
        // other id, the sources already loaded into ProjectManager are used.
        if (project.getProjectId() == -2) {
            List<Source> projectSources = new ArrayList<Source>();
            if (intent.hasExtra("extra_args")) {
                Bundle args = intent.getBundleExtra("extra_args");
                // extra_sources wins over extra_videos. A video list is turned into sources by
                // path. Clips, an output title and a lock flag are read independently of which
                // list was given.
                if (args.containsKey("extra_sources")) {
                    List<Source> sources = args.getParcelableArrayList("extra_sources");
                    if (sources != null) {
                        projectSources.addAll(sources);
                    }
                } else if (args.containsKey("extra_videos")) {
                    List<Video> videos = args.getParcelableArrayList("extra_videos");
                    if (videos != null) {
                        for (Video video : videos) {
                            projectSources.add(new Source(video.getPath()));
                        }
                    }
                }
                if (args.containsKey("extra_clips")) {
                    final ArrayList<Clip> clipList = args.getParcelableArrayList("extra_clips");
                    if (clipList != null) {
                        projectManager.setClips(clipList);
                    }
                }
                if (args.containsKey("extra_out_dir")) {
                    projectManager.setTitle(args.getString("extra_out_dir"));
                }
                boolean linkerAction = args.getBoolean("com.lanlaza.app.kinemix.ACTION_LINKER", false);
                projectManager.setLocked(linkerAction);
            } else if ((Intent.ACTION_VIEW.equals(intent.getAction()) || Intent.ACTION_EDIT.equals(intent.getAction())) && intent.getData() != null) {
                Uri uri = intent.getData();
                Log.d(TAG, "MixActivity:onCreate data=" + uri);
                Video video = MediaManager.getInstance(this).getVideo(uri);
                if (video != null) {
                    if (!video.isSupportable() || !MediaManager.hasThumbnail(video)) {
                        showConfirmDialog(R.string.msg_import_error_not_support, new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface di, int which) {
                                di.dismiss();
                                reverseTransition = true;
                                finish();
                            }
                        }, null);
                    } else {
                        projectSources.add(new Source(video.getPath()));
                    }
                }
            }
            Log.d(TAG, "MixActivity:oncreate sources=" + projectSources.size());
            projectManager.setSources(projectSources);
        }
        // Read back from ProjectManager, so every path above ends with the same list.
        sources = projectManager.getSources();
        frameRanges = new HashMap<Integer, IntPair>();
        frameAdapter = new MixThumbAdapter(this, this);
        reverseTransition = false;
        ImageButton button = (ImageButton) findViewById(R.id.home);
        button.setOnClickListener(this);
        button = (ImageButton) findViewById(R.id.next);
        button.setOnClickListener(this);
        indicator = (NexIndicator) findViewById(R.id.indicator);
        gallery = (NexGallery) findViewById(R.id.gallery);
        gallery.setAdapter(frameAdapter);
        // Clears the highlight on every gallery child except the centered one, so only the center
        // frame stays highlighted while scrolling. It always returns false.
        gallery.setTransformListener(new ViewFilter() {
            @Override
            public final boolean accept(View view) {
                View child = gallery.getChildAt(gallery.getCenterPosition());
                if (child == null || !child.equals(view)) {
                    NexHighlightImageView imageView = (NexHighlightImageView) view.findViewById(R.id.thumb);
                    if (imageView != null) {
                        imageView.clearHighlight();
                        imageView.postInvalidate();
                        imageView.requestLayout();
                    }
                }
                return false;
            }
        });
        // Keeps the indicator, the pending incomplete clip and the arrow buttons in step with the
        // centered frame while scrolling. onScrolledTo shows or hides the highlight as scrolling
        // stops or starts.
        gallery.setOnScrollStateListener(new GalleryScrollCallback() {
            @Override
            public final void onGalleryScrolled(NexGallery gallery) {
                // frameRanges has one entry per source, so this count is the number of sources
                // loaded, and the arrow update below needs more than one.
                int frameCount = MixActivity.this.frameRanges.size();
                if (frameCount > 0) {
                    Frame frame = frameAdapter.getItem(gallery.getCurrentItemPosition());
                    if (frame != null) {
                        int idx = sources.indexOf(frame.getSource());
                        if (idx != indicator.getCurrentItem()) {
                            indicator.setCurrentItem(idx);
                        }
                        // An incomplete clip whose source is left of the visible one is set to
                        // LEFT, and to RIGHT when its source is further right. When it is the same
                        // source, the clip is updated to end at the centered frame.
                        if (clipLayer != null && clipLayer.hasIncompleteClipPending()) {
                            Clip edge = clipLayer.getIncompleteClip().first();
                            int pos = sources.indexOf(edge.getSource());
                            if (pos != idx) {
                                if (pos < idx) {
                                    clipLayer.setIncompleteClipState(TabStyle.LEFT);
                                } else {
                                    clipLayer.setIncompleteClipState(TabStyle.RIGHT);
                                }
                            } else {
                                clipLayer.updateIncompleteClip(frame);
                            }
                        }
                        // The left arrow fades out on the first source and the right arrow on the
                        // last; in between both show.
                        if (frameCount > 1) {
                            if (idx <= 0) {
                                AppUtils.fadeOut(frameLeftButton);
                                AppUtils.fadeIn(frameRightButton);
                            } else if (idx >= sources.size() - 1) {
                                AppUtils.fadeIn(frameLeftButton);
                                AppUtils.fadeOut(frameRightButton);
                            } else {
                                AppUtils.fadeIn(frameLeftButton);
                                AppUtils.fadeIn(frameRightButton);
                            }
                        }
                        currentIndex = idx;
                    }
                }
            }

            @Override
            public final void onScrolledTo(int state) {
                if (state == 0) {
                    if (scrollState != 0) {
                        Frame frame = frameAdapter.getItem(gallery.getCurrentItemPosition());
                        if (frame != null) {
                            if (!pinching) {
                                showHighlight(frame);
                            }
                            if (sources.size() > 1) {
                                int idx = sources.indexOf(frame.getSource());
                                if (idx != indicator.getCurrentItem()) {
                                    indicator.setCurrentItem(idx);
                                }
                                if (clipLayer != null && clipLayer.hasIncompleteClipPending()) {
                                    Clip edge = clipLayer.getIncompleteClip().first();
                                    int pos = sources.indexOf(edge.getSource());
                                    if (pos != idx) {
                                        if (pos < idx) {
                                            clipLayer.setIncompleteClipState(TabStyle.LEFT);
                                        } else {
                                            clipLayer.setIncompleteClipState(TabStyle.RIGHT);
                                        }
                                    } else {
                                        clipLayer.updateIncompleteClip(frame);
                                    }
                                }
                                if (idx <= 0) {
                                    AppUtils.fadeOut(frameLeftButton);
                                    AppUtils.fadeIn(frameRightButton);
                                } else if (idx >= sources.size() - 1) {
                                    AppUtils.fadeIn(frameLeftButton);
                                    AppUtils.fadeOut(frameRightButton);
                                } else {
                                    AppUtils.fadeIn(frameLeftButton);
                                    AppUtils.fadeIn(frameRightButton);
                                }
                                currentIndex = idx;
                            }
                        }
                    }
                } else if (scrollState == 0) {
                    hideHighlight();
                }
                scrollState = state;
            }
        });
        gallery.setSelectListener(new ListItem() {
        });
        // A drag from a gallery item makes a video clip covering that frame and starts a platform
        // drag. The clip layer's drag listener receives it.
        gallery.setOnItemDragListener(new ItemViewListener() {
            @Override
            public final void onItemViewReady(int position, View view) {
                final Frame f = frameAdapter.getItem(position);
                if (f != null) {
                    final View content = AppUtils.findViewCached(view, android.R.id.content);
                    if (content != null) {
                        ImageView iv = (ImageView) content.findViewById(R.id.thumb);
                        Bitmap b = null;
                        if (iv != null) {
                            Drawable d = iv.getDrawable();
                            // For a TransitionDrawable, layer 1 is the final image, which is the
                            // loaded thumbnail.
                            if (d instanceof TransitionDrawable) {
                                b = ((BitmapDrawable) ((TransitionDrawable) iv.getDrawable()).getDrawable(1)).getBitmap();
                            } else if (d instanceof BitmapDrawable) {
                                b = ((BitmapDrawable) d).getBitmap();
                            }
                        }
                        // The thumbnail is copied into a new bitmap so dragBitmap can be recycled
                        // after the drop. Without a thumbnail, the default frame drawable is
                        // decoded instead.
                        if (b != null) {
                            dragBitmap = Bitmap.createBitmap(b.getWidth(), b.getHeight(), b.getConfig());
                            Canvas canvas = new Canvas(dragBitmap);
                            canvas.drawBitmap(b, 0, 0, null);
                        } else {
                            dragBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.mix_frame_default);
                        }
                        final Paint paint = new Paint();
                        paint.setAntiAlias(true);
                        paint.setFilterBitmap(true);
                        paint.setDither(true);
                        paint.setStrokeWidth(1f);
                        paint.setStyle(Paint.Style.STROKE);
                        paint.setColor(Color.BLACK);
                        // The shadow keeps the item view's size but draws the bitmap stretched to
                        // it, scaled to 75% about the center, with a one-pixel black border.
                        View.DragShadowBuilder shadow = new View.DragShadowBuilder(content) {
                            @Override
                            public final void onDrawShadow(Canvas canvas) {
                                int width = canvas.getWidth();
                                int height = canvas.getHeight();
                                canvas.scale(0.75f, 0.75f, width / 2, height / 2);
                                if (dragBitmap != null) {
                                    Rect dest = new Rect(0, 0, width, height);
                                    canvas.drawBitmap(dragBitmap, null, dest, paint);
                                    canvas.drawRect(dest, paint);
                                } else {
                                    super.onDrawShadow(canvas);
                                }
                            }
                        };

                        // Built the same way as createClip: it starts at the frame's getWidth
                        // value and lasts getHeight.
                        Clip video = new Clip(MediaType.VIDEO);
                        video.setSource(f.getSource());
                        video.setStartTime(f.getWidth());
                        video.setEndTime(f.getWidth() + f.getHeight());
                        video.setDuration(f.getHeight());
                        draggingClip = video;
                        // The ClipData and local state carry nothing; draggingClip is the payload.
                        content.startDrag(ClipData.newPlainText("", ""), shadow, null, 0);
                    }
                }
            }
        });
        // Double-tapping a frame adds a one-second image clip at the end of the layer, starting at
        // the frame's getWidth value. Once its snapshot animation's action fires, the total
        // updates and the snapshot guide may show once (tipFlags bit 8).
        gallery.setOnItemDoubleTapListener(new ItemViewBinder() {
            @Override
            public final void bindItemView(final int position, final View view) {
                if (clipLayer.hasIncompleteClipPending()) {
                    Toast.makeText(MixActivity.this, R.string.msg_mix_has_imcomplete_clip, Toast.LENGTH_SHORT).show();
                } else if (clipLayer.getTotalClipLength() >= 128) {
                    Toast.makeText(MixActivity.this, R.string.msg_mix_clip_limit, Toast.LENGTH_SHORT).show();
                } else {
                    Frame f = frameAdapter.getItem(position);
                    if (f != null) {
                        Clip image = new Clip(MediaType.IMAGE);
                        image.setSource(f.getSource());
                        image.setStartTime(f.getWidth());
                        image.setEndTime(f.getWidth() + 1000);
                        image.setDuration(1000);
                        clipLayer.addClipSnapshot(clipLayer.getClipCount(), new ClipGroup(image), view, new ActionListener() {
                            @Override
                            public final void onAction() {
                                updateTotalDuration();
                                AnalyticsTracker.logEvent("Mix_Make_Snap");
                                if ((tipFlags & 8) == 0) {
                                    if (QuickGuidePrefs.getInstance(MixActivity.this).shouldShow(Mix04GuidePagerAdapter.class.getName())) {
                                        getSupportFragmentManager().beginTransaction().add(android.R.id.content, new Mix04GuidePagerAdapter()).addToBackStack(null).commit();
                                        tipFlags |= 8;
                                    }
                                }
                            }
                        });
                    }
                }
            }
        });
        // Pinching changes the frame interval. pinchInterval tracks the gesture, and only
        // onScrollStop writes it back to intervalTime and rebuilds the frames.
        gallery.setOnScaleListener(new GalleryScrollListener() {
            private int pinchInterval;

            @Override
            public final void onScrollStart() {
                Log.d(TAG, "MixActivity:onPinchStart intervalTime=" + intervalTime);
                // The pinch works on a copy of intervalTime; intervalTime itself changes only in
                // onScrollStop.
                pinchInterval = intervalTime;
                int duration = pinchInterval / 1000;
                intervalText.setText(String.format("%02d:%02d", duration / 60, duration % 60));
                AppUtils.fadeIn(intervalText);
                hideHighlight();
                pinching = true;
            }

            @Override
            public final void onScrollChanged(int offset, float ratio) {
                // Each step adds offset * ratio * 50 ms. For example, offset 10 and ratio 2 add
                // 1000 ms. The result is clamped to between 1000 ms and maxIntervalTime.
                pinchInterval = (int) (pinchInterval + (offset * ratio * 50));
                pinchInterval = (int) Math.max(1000, Math.min(pinchInterval, maxIntervalTime));
                int duration = pinchInterval / 1000;
                intervalText.setText(String.format("%02d:%02d", duration / 60, duration % 60));
                Log.d(TAG, "MixActivity:onPinched intervalTime=" + pinchInterval + ", offset=" + offset);
            }

            @Override
            public final void onScrollStop() {
                Log.d(TAG, "MixActivity:onPinchEnd intervalTime=" + pinchInterval + ", prev=" + intervalTime);
                // Frames are rebuilt only when the interval changed. The analytics event reports
                // the interval from before the change, and the event name shows whether it grew or
                // shrank.
                if (pinchInterval != intervalTime) {
                    Map<String, String> eventParams = new HashMap<String, String>();
                    eventParams.put("Duration", Integer.toString(intervalTime));
                    if (pinchInterval > intervalTime) {
                        AnalyticsTracker.logEventWithParams("Mix_Pinch_Open", eventParams);
                    } else {
                        AnalyticsTracker.logEventWithParams("Mix_Pinch_Close", eventParams);
                    }
                    intervalTime = pinchInterval;
                    loadListData();
                }
                // pinching stays true for 500 ms after the gesture, which keeps loadListData from
                // scheduling a highlight. This delayed task clears the flag and highlights the
                // centered frame only if the gallery is idle by then.
                if (pinching) {
                    gallery.postDelayed(new Runnable() {
                        @Override
                        public final void run() {
                            pinching = false;
                            if (scrollState == 0) {
                                Frame frame = frameAdapter.getItem(gallery.getCurrentItemPosition());
                                if (frame != null) {
                                    showHighlight(frame);
                                }
                            }
                        }
                    }, 500);
                }
                AppUtils.fadeOut(intervalText);
            }
        });
        // Supplies the gallery overlay with its bounds and availability, and logs each reset.
        gallery.setOverlayProvider(new GalleryItemCallback() {
            @Override
            public final void onReset() {
                AnalyticsTracker.logEvent("Mix_KF_Preview");
            }

            @Override
            public final void onItemLayout(NexGallery g, int position, Rect rect) {
                View view = g.getChildAt(position).findViewById(R.id.thumb);
                view.getGlobalVisibleRect(rect);
                if (view instanceof NexHighlightImageView) {
                    // The overlay rect is inset on the left and right by half the highlight
                    // stroke, so it covers the image inside the border.
                    int strokeWidth = ((NexHighlightImageView) view).getStrokeWidth() / 2;
                    Log.d(TAG, "MixActivity:onPreviewSize strokeWidth=" + strokeWidth);
                    rect.left += strokeWidth;
                    rect.right -= strokeWidth;
                }
            }

            // The overlay is allowed only when no confirm dialog is open and the info panel is
            // hidden.
            @Override
            public final boolean hasPendingLayout() {
                return !dialogShowing && infoField.getVisibility() != View.VISIBLE;
            }
        });
        gallery.setDrawListener(new ListItem() {
        });
        clipLayer = (NexClipLayer) findViewById(R.id.clip_layer);
        // Receives the frame drags started by the gallery. Location and enter events expand a slot
        // in the layer, exit and end events collapse it, and a drop inserts the clip or clips.
        // Events are handled only while draggingClip is set.
        clipLayer.setOnDragListener(new View.OnDragListener() {
            @Override
            public final boolean onDrag(View view, DragEvent event) {
                boolean handled = false;
                if (draggingClip != null) {
                    int position = (int) event.getX();
                    switch (event.getAction()) {
                        case DragEvent.ACTION_DRAG_LOCATION:
                            clipLayer.updateExpandedClip(position);
                            break;
                        // At the clip limit a drop is refused and the drag state is released,
                        // unless an incomplete clip is pending, since completing it is still
                        // allowed.
                        case DragEvent.ACTION_DROP:
                            // At the clip limit only an incomplete clip may still be completed
                            if (!clipLayer.hasIncompleteClipPending() && clipLayer.getTotalClipLength() >= 128) {
                                draggingClip = null;
                                if (dragBitmap != null) {
                                    dragBitmap.recycle();
                                    dragBitmap = null;
                                }
                                return handled;
                            }
                            // The slot index comes from the drop's x position.
                            position = clipLayer.getClipPositionAt((int) event.getX());
                            if (clipLayer.hasIncompleteClipPending()) {
                                ClipGroup incompleteGroup = clipLayer.getIncompleteClip();
                                int idx1 = sources.indexOf(incompleteGroup.first().getSource());
                                int idx2 = sources.indexOf(draggingClip.getSource());
                                if (idx1 != idx2) {
                                    // Spans several sources: one clip per source in between
                                    ClipGroup newGroup = new ClipGroup();
                                    Clip clip;
                                    // The new group runs from the lower source to the higher one.
                                    // With the incomplete clip in source 0 and the drop in source
                                    // 2, the incomplete clip is first extended to the end of
                                    // source 0's last frame. Source 1 then gets a clip from its
                                    // first frame to the end of its last frame. Source 2 gets a
                                    // clip from its first frame to the dragged clip's end time.
                                    if (idx1 < idx2) {
                                        for (int i = 0; i <= idx2 - idx1; i++) {
                                            if (i == 0) {
                                                clip = incompleteGroup.first();
                                            } else {
                                                Frame frame = frameAdapter.getItem(frameRanges.get(idx1 + i).first);
                                                clip = createClip(frame);
                                            }
                                            if (i == idx2 - idx1) {
                                                clip.setEndTime(draggingClip.getEndTime());
                                            } else {
                                                Frame frame = frameAdapter.getItem(frameRanges.get(idx1 + i).second);
                                                int centerPos = frame.getWidth();
                                                clip.setEndTime(centerPos + frame.getHeight());
                                            }
                                            // Each clip's duration is recomputed from its final
                                            // start and end times.
                                            clip.setDuration(clip.getEndTime() - clip.getStartTime());
                                            newGroup.add(clip);
                                        }
                                    } else {
                                        // When the dropped frame lies in an earlier source, it
                                        // becomes the start. The group then ends at the incomplete
                                        // clip's end time in the later source.
                                        for (int i = 0; i <= idx1 - idx2; i++) {
                                            if (i == 0) {
                                                clip = draggingClip;
                                            } else {
                                                Frame frame = frameAdapter.getItem(frameRanges.get(idx2 + i).first);
                                                clip = createClip(frame);
                                            }
                                            if (i == idx1 - idx2) {
                                                clip.setEndTime(incompleteGroup.first().getEndTime());
                                            } else {
                                                Frame frame = frameAdapter.getItem(frameRanges.get(idx2 + i).second);
                                                int centerPos = frame.getWidth();
                                                clip.setEndTime(centerPos + frame.getHeight());
                                            }
                                            clip.setDuration(clip.getEndTime() - clip.getStartTime());
                                            newGroup.add(clip);
                                        }
                                    }
                                    // The finished multi-source group is inserted at the drop
                                    // slot, and the method returns here, skipping the single-clip
                                    // path below.
                                    clipLayer.addClip(position, newGroup);
                                    clipLayer.stopClipShadow();
                                    clipLayer.resetClipViews();
                                    updateTotalDuration();
                                    draggingClip = null;
                                    if (dragBitmap != null) {
                                        dragBitmap.recycle();
                                        dragBitmap = null;
                                    }
                                    AnalyticsTracker.logEvent("Mix_Make_Clip");
                                    showGuideIfNeeded();
                                    return true;
                                } else {
                                    // For a drop in the same source as a pending incomplete clip,
                                    // the event is logged and the single-clip path below runs.
                                    AnalyticsTracker.logEvent("Mix_Make_Clip");
                                }
                            }
                            // Inserts the dropped clip as a group of its own, refreshes the total
                            // and releases the drag state.
                            clipLayer.addClip(position, ClipGroup.of(draggingClip));
                            clipLayer.stopClipShadow();
                            clipLayer.resetClipViews();
                            updateTotalDuration();
                            draggingClip = null;
                            if (dragBitmap != null) {
                                dragBitmap.recycle();
                                dragBitmap = null;
                            }
                            showGuideIfNeeded();
                            break;
                        // draggingClip is cleared here whether or not a drop happened. dragBitmap
                        // is left for the next drop or onDestroy to recycle.
                        case DragEvent.ACTION_DRAG_ENDED:
                            clipLayer.stopClipShadow();
                            clipLayer.collapseExpandedClip();
                            draggingClip = null;
                            break;
                        // At the clip limit, entering the layer shows a toast and clears
                        // draggingClip, so the rest of this drag is ignored.
                        case DragEvent.ACTION_DRAG_ENTERED:
                            if (!clipLayer.hasIncompleteClipPending() && clipLayer.getTotalClipLength() >= 128) {
                                draggingClip = null;
                                if (dragBitmap != null) {
                                    dragBitmap.recycle();
                                    dragBitmap = null;
                                }
                                Toast.makeText(MixActivity.this, R.string.msg_mix_clip_limit, Toast.LENGTH_SHORT).show();
                                return handled;
                            }
                            clipLayer.updateExpandedClip(position);
                            clipLayer.startClipShadow();
                            break;
                        case DragEvent.ACTION_DRAG_EXITED:
                            clipLayer.stopClipShadow();
                            clipLayer.collapseExpandedClip();
                            break;
                    }
                    // Returning true also covers ACTION_DRAG_STARTED, which the platform requires
                    // before this view receives the later events of the drag.
                    handled = true;
                }
                return handled;
            }
        });
        clipLayer.setDropListener(new ScrollEndListener() {
            @Override
            public final void onScrollEnd() {
                AnalyticsTracker.logEvent("Mix_Clip_Move");
            }
        });
        // States reported by the layer: 0 fades the remove icon out, 1 fades it in, and 2
        // refreshes the total and logs a deletion.
        clipLayer.setStateListener(new ItemClickListener() {
            @Override
            public final void onItemClick(int state) {
                Log.d(TAG, "MixActivity:onRemoveStateChanged state=" + state);
                switch (state) {
                    case 0:
                        AppUtils.fadeOut(removeIcon);
                        break;
                    case 1:
                        AppUtils.fadeIn(removeIcon);
                        break;
                    case 2:
                        updateTotalDuration();
                        AnalyticsTracker.logEvent("Mix_Clip_Delete");
                        break;
                }
            }
        });
        // Clip taps open the info panel, and long-presses duplicate a clip through
        // animateClipMove. Both are enabled only when no animation runs, no fragment is stacked
        // and the panel is hidden.
        clipLayer.setClickListener(new ClipSelectionListener() {
            @Override
            public final boolean isEnabled() {
                return !animating && getSupportFragmentManager().getBackStackEntryCount() <= 0 && infoField.getVisibility() != View.VISIBLE;
            }

            // Records the tapped position as selectedIndex before opening the panel.
            @Override
            public final boolean onClipClick(int position, NexClipView view) {
                if (gallery.isOverlayShown()) gallery.releaseOverlay();
                if (getSupportFragmentManager().getBackStackEntryCount() <= 0 && infoField.getVisibility() != View.VISIBLE) {
                    selectedIndex = position;
                    MixActivity.this.showClipInfo(view);
                    return true;
                }
                return false;
            }

            // An edge clip or a full layer cannot be copied. A successful copy refreshes the total
            // and may show a guide once the animation's action fires.
            @Override
            public final boolean onClipLongClick(int position, NexClipView view) {
                if (view.isEdgeClip()) {
                    Toast.makeText(MixActivity.this, R.string.msg_mix_has_imcomplete_clip, Toast.LENGTH_SHORT).show();
                } else if (clipLayer.getTotalClipLength() >= 128) {
                    Toast.makeText(MixActivity.this, R.string.msg_mix_clip_limit, Toast.LENGTH_SHORT).show();
                } else {
                    clipLayer.animateClipMove(position, view, new ActionListener() {
                        @Override
                        public final void onAction() {
                            updateTotalDuration();
                            AnalyticsTracker.logEvent("Mix_Clip_Copy");
                            showGuideIfNeeded();
                        }
                    });
                    return true;
                }
                return false;
            }
        });

        button = (ImageButton) findViewById(R.id.frame_left);
        button.setOnClickListener(this);
        frameLeftButton = button;
        button = (ImageButton) findViewById(R.id.frame_right);
        button.setOnClickListener(this);
        frameRightButton = button;
        highlightField = (ViewGroup) findViewById(R.id.highlight_field);
        highlightTime = (NexHighlightTextView) findViewById(R.id.highlight_time);
        removeIcon = (ImageView) findViewById(R.id.ic_remove);
        intervalText = (TextView) findViewById(R.id.interval);
        totalDurationText = (TextView) findViewById(R.id.total_duration);
        infoField = findViewById(R.id.info_field);

        // Frames must exist before clips, since both callbacks and guides read the gallery state.
        loadListData();
        refreshClips();

        // The right arrow starts visible only when there is more than one source. The left arrow
        // appears once scrolling passes the first source.
        if (sources.size() > 1) {
            AppUtils.fadeIn(frameRightButton);
        }
        // A fragment left on the back stack is popped at once, so the guide check below sees a
        // clean stack.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStackImmediate();
        }
        // The opening guide is offered once per activity instance (tipFlags bit 1), and only if
        // QuickGuidePrefs still allows it.
        if ((tipFlags & 1) == 0) {
            if (QuickGuidePrefs.getInstance(MixActivity.this).shouldShow(MixGuide01Fragment.class.getName())) {
                getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MixGuide01Fragment()).addToBackStack(null).commit();
                tipFlags |= 1;
            }
        }
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left_2);
    }

    /**
     * Recycles the drag bitmap, resets the shared ProjectManager state and cancels pending
     * thumbnail loads before the activity goes away.
     */
    @Override
    protected void onDestroy() {
        if (dragBitmap != null) {
            dragBitmap.recycle();
            dragBitmap = null;
        }
        if (projectManager != null) {
            projectManager.reset();
            projectManager = null;
        }
        ThumbnailLoader.getInstance(this).cancelAll();
        System.gc();
        super.onDestroy();
    }

    /**
     * Only logs the new intent; the screen keeps its current project and sources.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        Log.d(TAG, "onNewIntent " + intent.getAction() + ", " + intent.getData());
    }

    /**
     * Dismisses the gallery overlay and, if a clip is being dragged in the layer, resets that
     * drag, so neither survives while the activity is paused.
     */
    @Override
    protected void onPause() {
        if (gallery != null) {
            gallery.dismissOverlay();
        }
        if (clipLayer != null && clipLayer.isDragging()) {
            clipLayer.resetDragState();
        }
        super.onPause();
    }

    /**
     * Logs the page-view event each time the screen resumes.
     */
    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsTracker.logEvent("Pg_Mix");
    }
}
