/*
 * Shows the details of one clip group in the mix editor: a thumbnail, start and end time labels,
 * and either a preview button for video clips or a seek bar that sets how long a snapshot is
 * shown. onViewCreated reads the clip list and split flag from the arguments and sets up every
 * view from them. The prev and next buttons replace this fragment with a new instance for the
 * neighbouring group and move the activity's selection. The play button opens a preview fragment
 * that handleBack later removes. For a snapshot, the chosen duration goes to the listener on
 * apply, or is written into the first clip when the view is destroyed without apply.
 */
package com.lanlaza.app.kinemix.fragment;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lanlaza.app.kinemix.R;
import com.lanlaza.app.kinemix.activity.MixActivity;
import com.lanlaza.app.kinemix.analytics.AnalyticsTracker;
import com.lanlaza.app.kinemix.listener.BackHandler;
import com.lanlaza.app.kinemix.listener.SeekBarAdapter;
import com.lanlaza.app.kinemix.manager.ThumbnailCallback;
import com.lanlaza.app.kinemix.manager.ThumbnailLoader;
import com.lanlaza.app.kinemix.model.Clip;
import com.lanlaza.app.kinemix.model.MediaType;
import com.lanlaza.app.kinemix.util.AppUtils;
import com.lanlaza.app.kinemix.util.SourceColor;
import com.lanlaza.app.kinemix.view.ClipGroup;
import com.lanlaza.app.kinemix.view.NexTimeSeekBar;
import com.lanlaza.app.kinemix.view.TabStyle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ClipInfoFragment extends BaseFragment implements SurfaceHolder.Callback, View.OnClickListener, BackHandler {

    private static final String TAG = ClipInfoFragment.class.getSimpleName();

    TextView durationText;
    ImageView thumbView;
    private ImageView playButton;
    NexTimeSeekBar durationSeekBar;
    TextView snapshotDurationText;
    private View bottomField;
    private ArrayList<Clip> clips;
    private SelectionListener listener;
    /**
     * Set in onViewCreated: true when the first clip is not VIDEO, which decides whether
     * onDestroyView writes a duration back.
     */
    private boolean isSnapshot;
    /**
     * Set by the apply button so onDestroyView does not also write the seek bar duration into the
     * clip; it is reset in onViewCreated.
     */
    private boolean applied;

    /**
     * Seek bar progress counts tenths of a second, so this returns milliseconds; for example,
     * progress 35 gives 3500.
     */
    private int getDuration() {
        return durationSeekBar.getProgress() * 100;
    }

    @Override
    public final boolean handleBack() {

        // A preview fragment in info_video means a preview is open. It is closed and back is
        // consumed. Otherwise false lets the caller handle back as usual.
        Fragment fragment = getFragmentManager().findFragmentById(R.id.info_video);
        if (fragment != null) {
            getFragmentManager().beginTransaction().remove(fragment).commit();
            if (getActivity() instanceof MixActivity) {
                ((MixActivity) getActivity()).setListener(null);
            }
            return true;
        }

        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.info_play_button: {
                if (activity instanceof MixActivity) {
                    Bundle bundle = new Bundle();
                    bundle.putParcelableArrayList("extra_clips", clips);
                    Fragment fragment = new PreviewFragment();
                    fragment.setArguments(bundle);
                    // After adding the preview, this fragment registers with the activity;
                    // handleBack and onDestroyView clear that registration.
                    getFragmentManager().beginTransaction().add(R.id.info_video, fragment).commit();
                    ((MixActivity) activity).setListener(this);
                }
                break;
            }

            case R.id.info_prev: {
                if (activity instanceof MixActivity) {
                    ClipGroup clip = ((MixActivity) activity).getPreviousClip();
                    if (clip != null) {
                        Bundle bundle = new Bundle();
                        bundle.putParcelableArrayList("extra_clip", clip.getClips());
                        // Any group whose tab style is not NORMAL counts as split, and
                        // onViewCreated then shows the incomplete message and disables preview for
                        // video.
                        bundle.putBoolean("extra_is_split", clip.getType() != TabStyle.NORMAL);
                        Fragment fragment = new ClipInfoFragment();
                        fragment.setArguments(bundle);
                        // Replacing destroys this fragment's view, so onDestroyView saves an
                        // unapplied snapshot duration before the neighbour appears. The commit is
                        // asynchronous, so the selection moves before the new fragment checks its
                        // own neighbours.
                        getFragmentManager().beginTransaction()
                                .setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right, 0, 0)
                                .replace(R.id.info_field, fragment).commit();
                        ((MixActivity) activity).retreatSelection();

                    }
                }

                break;
            }

            case R.id.info_next: {
                if (activity instanceof MixActivity) {
                    ClipGroup clip = ((MixActivity) activity).getNextClip();
                    if (clip != null) {
                        Bundle bundle = new Bundle();
                        bundle.putParcelableArrayList("extra_clip", clip.getClips());
                        bundle.putBoolean("extra_is_split", clip.getType() != TabStyle.NORMAL);
                        Fragment fragment = new ClipInfoFragment();
                        fragment.setArguments(bundle);
                        // Mirrors the previous-clip case with the slide direction reversed and the
                        // selection advanced instead of retreated.
                        getFragmentManager().beginTransaction()
                                .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, 0, 0)
                                .replace(R.id.info_field, fragment).commit();
                        ((MixActivity) activity).advanceSelection();
                    }
                }

                break;
            }

            case R.id.done:
                // Any open preview is closed first. applied stays false, so a snapshot duration is
                // still written to the clip in onDestroyView.
                handleBack();
                activity.onBackPressed();
                break;

            case R.id.apply:
                // Marked before onBackPressed so the teardown that follows skips the write-back;
                // the listener receives the duration instead.
                applied = true;
                if (isSnapshot && listener != null) {
                    listener.onDurationSelected(getDuration());
                }
                activity.onBackPressed();
                break;

            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_clip_info, container, false);

    }

    @Override
    public void onDestroyView() {
        if (getActivity() instanceof MixActivity) {
            ((MixActivity) getActivity()).setListener(null);
        }

        // Example: a clip that starts at 2000 ms with progress 35 gets end time 5500 and duration
        // 3500, and the value is logged for analytics.
        if (isSnapshot) {
            if (!applied) {
                int duration = getDuration();
                Clip clip = clips.get(0);
                clip.setEndTime(clip.getStartTime() + duration);
                clip.setDuration(duration);
                Map<String, String> params = new HashMap<>();
                params.put("Duration", "" + duration);
                AnalyticsTracker.logEventWithParams("Mix_Snap_Duration", params);
            }
        }
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        // The list must hold at least one clip, because clips.get(0) is read throughout; onClick
        // builds these arguments under the same key.
        clips = bundle.getParcelableArrayList("extra_clip");
        durationText = AppUtils.findViewCached(view, R.id.info);
        thumbView = AppUtils.findViewCached(view, R.id.info_thumb);
        playButton = AppUtils.findViewCached(view, R.id.info_play_button);
        playButton.setOnClickListener(this);
        durationSeekBar = AppUtils.findViewCached(view, R.id.duration_seekbar);
        snapshotDurationText = AppUtils.findViewCached(view, R.id.snapshot_duration);
        bottomField = AppUtils.findViewCached(view, R.id.info_bottom_field);
        AppUtils.findViewCached(view, R.id.done).setOnClickListener(this);
        AppUtils.findViewCached(view, R.id.apply).setOnClickListener(this);

        ImageView prev = AppUtils.findViewCached(view, R.id.info_prev);
        prev.setOnClickListener(this);
        ImageView next = AppUtils.findViewCached(view, R.id.info_next);
        next.setOnClickListener(this);

        ImageView startIcon = AppUtils.findViewCached(view, R.id.info_start_icon);
        ImageView endIcon = AppUtils.findViewCached(view, R.id.info_end_icon);
        TextView start = AppUtils.findViewCached(view, R.id.info_start);
        TextView end = AppUtils.findViewCached(view, R.id.info_end);

        // Clip durations are summed in milliseconds and truncated to whole seconds. The end label
        // is at least one second after the start, so a sub-second clip still spans a second.
        int durationMillis = 0;
        for (Clip clip : clips) {
            durationMillis += clip.getDuration();
        }
        int duration = (int) (durationMillis / 1000f);
        int startNum = (int) (clips.get(0).getStartTime() / 1000f);
        // Example: clips of 1500 and 2700 ms give 4 s; a start of 65400 ms gives 65, so the labels
        // read "01:05 ~" and "01:09".
        int endNum = startNum + Math.max(1, duration);

        if (clips.get(0).getType() == MediaType.VIDEO) {
            playButton.setVisibility(View.VISIBLE);
            bottomField.setVisibility(View.INVISIBLE);
            startIcon.setImageResource(R.drawable.mix_clip_video_icon);

            if (bundle.getBoolean("extra_is_split", false)) {
                durationText.setText(R.string.msg_mix_clip_imcomplete);
                startIcon.setVisibility(View.GONE);
                endIcon.setVisibility(View.GONE);
                start.setVisibility(View.GONE);
                end.setVisibility(View.GONE);
                // A split video gets a translucent red multiply tint, a preview-fail icon and a
                // disabled play button in place of its time range.
                thumbView.setColorFilter(new PorterDuffColorFilter(Color.argb(153, 214, 82, 76), PorterDuff.Mode.MULTIPLY));
                playButton.setImageResource(R.drawable.mix_clip_video_btn_previewfail);
                playButton.setEnabled(false);
            } else {
                // Seconds are shown as minutes:seconds, for example 75 becomes "01:15".
                durationText.setText(String.format("%s : %02d:%02d", getString(R.string.text_video_clip_duration), duration / 60, duration % 60));
                startIcon.setVisibility(View.VISIBLE);
                endIcon.setVisibility(View.VISIBLE);
                start.setVisibility(View.VISIBLE);
                end.setVisibility(View.VISIBLE);
                start.setText(String.format("%02d:%02d ~", startNum / 60, startNum % 60));
                end.setText(String.format("%02d:%02d", endNum / 60, endNum % 60));
                thumbView.setColorFilter(null);
                playButton.setImageResource(R.drawable.mix_clip_video_btn_preview);
                playButton.setEnabled(true);
            }
            isSnapshot = false;
        } else {
            // Snapshots have no preview and no end point, so only the start label stays and the
            // bottom field with the duration seek bar is shown.
            playButton.setVisibility(View.GONE);
            bottomField.setVisibility(View.VISIBLE);
            endIcon.setVisibility(View.GONE);
            end.setVisibility(View.GONE);
            start.setText(String.format("%02d:%02d", startNum / 60, startNum % 60));
            startIcon.setImageResource(R.drawable.mix_clip_snapshot_icon);

            // While the user drags, a floating label fades in over 200 ms and tracks the value. On
            // release the main label updates and the floating label fades out after a 200 ms
            // delay.
            durationSeekBar.setOnSeekBarChangeListener(new SeekBarAdapter() {
                @Override
                public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    snapshotDurationText.setText(durationSeekBar.formatProgress());
                }

                @Override
                public final void onStartTrackingTouch(SeekBar seekBar) {
                    snapshotDurationText.animate().alpha(1f).setDuration(200).setStartDelay(0).start();
                }

                @Override
                public final void onStopTrackingTouch(SeekBar seekBar) {
                    durationText.setText(String.format("%s : %s", getString(R.string.text_snapshot_clip_duration), durationSeekBar.formatProgress()));
                    snapshotDurationText.animate().alpha(0f).setDuration(200).setStartDelay(200).start();
                }
            });
            // The listener is attached first, so this initial setProgress also fills the floating
            // label when the value changes. Integer division drops any remainder below 100 ms.
            durationSeekBar.setProgress(clips.get(0).getDuration() / 100);
            durationText.setText(String.format("%s : %s", getString(R.string.text_snapshot_clip_duration), durationSeekBar.formatProgress()));

            isSnapshot = true;
        }

        if (activity instanceof MixActivity) {
            // Without a highlight colour for the source, the start icon keeps its default
            // colouring.
            SourceColor color = ((MixActivity) activity).getHighlightColor(clips.get(0).getSource());
            if (color != null) {
                startIcon.setColorFilter(new PorterDuffColorFilter(color.getColor(), PorterDuff.Mode.MULTIPLY));
            }
            // The end icon is visible only for an unsplit video. It takes the last clip's source
            // colour when the group has several clips, and otherwise reuses the first clip's
            // colour.
            if (endIcon.getVisibility() == View.VISIBLE) {
                if (clips.size() > 1) {
                    color = ((MixActivity) activity).getHighlightColor(clips.get(clips.size() - 1).getSource());
                    endIcon.setColorFilter(new PorterDuffColorFilter(color.getColor(), PorterDuff.Mode.MULTIPLY));
                } else {
                    endIcon.setColorFilter(new PorterDuffColorFilter(color.getColor(), PorterDuff.Mode.MULTIPLY));
                }
            }

            // Each arrow is shown only when the activity reports a neighbouring group in that
            // direction.
            prev.setVisibility(((MixActivity) activity).getPreviousClip() != null ? View.VISIBLE : View.GONE);
            next.setVisibility(((MixActivity) activity).getNextClip() != null ? View.VISIBLE : View.GONE);
        }

        // Once the thumbnail is loaded, widen the view to a 16:9 aspect ratio
        ThumbnailLoader.getInstance(activity).redisplayAtPosition(thumbView, clips.get(0).getSourcePath(), clips.get(0).getStartTime(), new ThumbnailCallback() {
            @Override
            public void onLoaded(String uri, Bitmap bitmap) {
                // Posting waits until the view has been laid out, so getHeight returns a measured
                // value.
                thumbView.post(new Runnable() {
                    @Override
                    public void run() {
                        ViewGroup.LayoutParams params = thumbView.getLayoutParams();
                        // Example: a thumbnail 180 px high becomes 320 px wide.
                        params.width = (int)(thumbView.getHeight() * 1.7777778f);
                        thumbView.setLayoutParams(params);
                    }
                });
            }
        });

        applied = false;

        // Only an activity that implements SelectionListener receives applied durations; otherwise
        // apply just closes the screen.
        if (activity instanceof SelectionListener) {
            listener = (SelectionListener) activity;
        }
    }

    /**
     * The SurfaceHolder callbacks do nothing in this class.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }
}
