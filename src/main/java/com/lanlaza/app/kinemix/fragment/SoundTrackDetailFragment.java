/*
 * Shows the project's soundtrack as a cover, title, artist, length, a position bar over the track
 * and two volume bars, or a placeholder when there is no track. onCreateView finds the views and
 * wires the listeners. onActivityCreated then gets ProjectManager, fills the views through
 * setSoundTrackInfo and registers a receiver for the five soundtrack actions. Play, seek, delete
 * and volume changes go out with sendBroadcastSync, so registered receivers run before the handler
 * returns. The playing flag chooses STOP or PLAY on the next tap, and onStop resets it.
 */
package com.lanlaza.app.kinemix.fragment;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lanlaza.app.common.util.Log;
import com.lanlaza.app.kinemix.R;
import com.lanlaza.app.kinemix.listener.SeekBarAdapter;
import com.lanlaza.app.kinemix.manager.ProjectManager;
import com.lanlaza.app.kinemix.manager.ThumbnailLoader;
import com.lanlaza.app.kinemix.model.Audio;
import com.lanlaza.app.kinemix.util.AppUtils;
import com.lanlaza.app.kinemix.util.DeviceUtils;
import com.lanlaza.app.kinemix.view.NexRangeSeekBar;

/**
 * Detail pane for the project soundtrack. Its play state follows broadcasts handled by
 * SoundTrackDetailReceiver, and user actions go out as local broadcasts instead of being written to
 * ProjectManager here.
 */
public class SoundTrackDetailFragment extends BaseFragment implements View.OnClickListener {
    static final String TAG = SoundTrackDetailFragment.class.getSimpleName();

    private ImageView thumbView;
    private TextView titleView;
    private TextView artistView;
    private TextView durationView;
    TextView positionView;

    NexRangeSeekBar mixerSeekBar;
    ImageButton playButton;

    private SeekBar videoVolumeSeekBar;
    TextView videoVolumeValue;

    private SeekBar audioVolumeSeekBar;
    TextView audioVolumeValue;


    private View detailField;
    private View emptyField;

    ProjectManager projectManager;

    private SoundTrackDetailReceiver receiver;

    /**
     * In this class it is only read in onClick to choose STOP or PLAY, and cleared in onStop.
     */
    boolean playing;

    /**
     * Needs the views from onCreateView and projectManager set first, which is the order
     * onActivityCreated follows. A null audio puts fixed defaults into every field and shows the
     * empty field instead of the detail field.
     */
    void setSoundTrackInfo(Audio audio) {
        Log.d(TAG, "SoundTrackDetailFragment:setSoundTrackInfo audio=" + audio);
        if(audio != null) {
            ThumbnailLoader.getInstance(activity).display(thumbView, audio.getThumb());
            titleView.setText(audio.getTitle());
            artistView.setText(audio.getArtist());
            videoVolumeSeekBar.setProgress(projectManager.getVideoVolume());
            audioVolumeSeekBar.setProgress(projectManager.getAudioVolume());

            positionView.setText("00:00");

            // Whole seconds, truncated: 185900 ms gives 185 and shows as 03:05.
            int seconds = (int) (audio.getDuration() / 1000f);
            durationView.setText(String.format("%02d:%02d", seconds / 60, seconds % 60));

            // The selectable range covers the project length relative to the track length (in 1/1000 units)
            int total = projectManager.getTotalDuration();
            // A track shorter than the project spans the full bar. Otherwise, with a 30000 ms
            // project and a 120000 ms track, the range is 30000 * 1000 / 120000 = 250.
            if(audio.getDuration() < total) {
                mixerSeekBar.setRange(1000);
            } else {
                mixerSeekBar.setRange((int) (total * 1000f / audio.getDuration()));
            }

            // The stored offset is shown only when the project still fits in the rest of the
            // track. Offset 60000 on a 120000 ms track with a 30000 total gives progress 500.
            // Offset 100000 leaves 20000, less than 30000, so the bar goes back to 0.
            if(total < audio.getDuration() - audio.getOffset()) {
                mixerSeekBar.setProgress((audio.getOffset() * 1000) / audio.getDuration());
            } else {
                mixerSeekBar.setProgress(0);
            }

            detailField.setVisibility(View.VISIBLE);
            emptyField.setVisibility(View.GONE);
        } else {
            thumbView.setImageResource(R.drawable.soundtrack_mixer_nomusic_cover);
            titleView.setText(R.string.msg_no_music);
            artistView.setText(R.string.msg_no_artist);
            // Defaults for no track are 30 for video and 70 for audio, not the values held by
            // ProjectManager.
            videoVolumeSeekBar.setProgress(30);
            audioVolumeSeekBar.setProgress(70);
            positionView.setText("00:00");
            durationView.setText("00:00");

            mixerSeekBar.setProgress(0);

            detailField.setVisibility(View.GONE);
            emptyField.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        projectManager = ProjectManager.getInstance(activity);
        setSoundTrackInfo(projectManager.getAudio());

        // The guard keeps a second onActivityCreated on the same instance from registering a
        // second receiver. onDestroy unregisters it and clears the field.
        if(receiver == null) {
            receiver = new SoundTrackDetailReceiver(this);
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.lanlaza.app.kinemix.ACTION_SOUNDTRACK_SELECT");
            intentFilter.addAction("com.lanlaza.app.kinemix.ACTION_SOUNDTRACK_UNSELECT");
            intentFilter.addAction("com.lanlaza.app.kinemix.ACTION_SOUNDTRACK_PLAY");
            intentFilter.addAction("com.lanlaza.app.kinemix.ACTION_SOUNDTRACK_STOP");
            intentFilter.addAction("com.lanlaza.app.kinemix.ACTION_SOUNDTRACK_PROGRESS");

            LocalBroadcastManager.getInstance(activity).registerReceiver(receiver, intentFilter);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.delete:
                // UNSELECT is sent even when no soundtrack is set; the soundtrack extra is
                // attached only when there is one.
                Intent deleteIntent = new Intent("com.lanlaza.app.kinemix.ACTION_SOUNDTRACK_UNSELECT");
                if(projectManager.hasAudio()) {
                    deleteIntent.putExtra("extra_soundtrack", projectManager.getAudio());
                }
                LocalBroadcastManager.getInstance(activity).sendBroadcastSync(deleteIntent);
                break;
            case R.id.mixer_play:
                // Without a soundtrack the tap does nothing. The position turns bar progress back
                // into milliseconds: progress 500 on a 120000 ms track gives 60000.
                if(projectManager.hasAudio()) {
                    Intent intent = new Intent(playing ? "com.lanlaza.app.kinemix.ACTION_SOUNDTRACK_STOP" : "com.lanlaza.app.kinemix.ACTION_SOUNDTRACK_PLAY");
                    intent.putExtra("extra_soundtrack", projectManager.getAudio());
                    int pos = (int) ((float) mixerSeekBar.getProgress() * projectManager.getAudio().getDuration() / 1000f);
                    intent.putExtra("extra_position", pos);
                    LocalBroadcastManager.getInstance(activity).sendBroadcastSync(intent);
                }
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_soundtrack_detail, null);

        detailField = AppUtils.findViewCached(view, R.id.soundtrack_detail_field);
        emptyField = AppUtils.findViewCached(view, R.id.soundtrack_empty_field);
        thumbView = AppUtils.findViewCached(view, R.id.thumb);
        titleView = AppUtils.findViewCached(view, R.id.title);
        artistView = AppUtils.findViewCached(view, R.id.artist);
        ImageButton deleteButton = AppUtils.findViewCached(view, R.id.delete);
        deleteButton.setOnClickListener(this);

        // Below Jelly Bean both volume rows are hidden, though their bars are still found and
        // wired below.
        if(!DeviceUtils.isSdkAtLeast(Build.VERSION_CODES.JELLY_BEAN)) {
            AppUtils.findViewCached(view, R.id.video_volume_field).setVisibility(View.GONE);
            AppUtils.findViewCached(view, R.id.audio_volume_field).setVisibility(View.GONE);
        }

        videoVolumeSeekBar = AppUtils.findViewCached(view, R.id.video_volume_seekbar);
        videoVolumeSeekBar.setOnSeekBarChangeListener(new SeekBarAdapter() {
            @Override
            public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Runs on any progress change, including setProgress calls in setSoundTrackInfo
                // that change the value, so the number beside the bar follows both. The value view
                // is found later in this method, before setSoundTrackInfo can move the bar.
                videoVolumeValue.setText(""+progress);
            }
            @Override
            public final void onStopTrackingTouch(SeekBar seekBar) {
                Log.d(TAG, "SoundTrackDetailFragment:onStopTrackingTouch videoVol=" + seekBar.getProgress());
                Intent intent = new Intent("com.lanlaza.app.kinemix.ACTION_SOUNDTRACK_VIDEO_VOLUME");
                intent.putExtra("extra_volume", seekBar.getProgress());
                LocalBroadcastManager.getInstance(activity).sendBroadcastSync(intent);
            }
        });
        videoVolumeValue = AppUtils.findViewCached(view, R.id.video_volume_value);

        audioVolumeSeekBar = AppUtils.findViewCached(view, R.id.audio_volume_seekbar);
        audioVolumeSeekBar.setOnSeekBarChangeListener(new SeekBarAdapter() {
            @Override
            public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                audioVolumeValue.setText(""+progress);
            }
            @Override
            public final void onStopTrackingTouch(SeekBar seekBar) {
                Log.d(TAG, "SoundTrackDetailFragment:onStopTrackingTouch audioVol=" + seekBar.getProgress());
                Intent intent = new Intent("com.lanlaza.app.kinemix.ACTION_SOUNDTRACK_AUDIO_VOLUME");
                intent.putExtra("extra_volume", seekBar.getProgress());
                LocalBroadcastManager.getInstance(activity).sendBroadcastSync(intent);
            }
        });
        audioVolumeValue = AppUtils.findViewCached(view, R.id.audio_volume_value);

        positionView = AppUtils.findViewCached(view, R.id.mixer_position);
        durationView = AppUtils.findViewCached(view, R.id.mixer_duration);

        mixerSeekBar = AppUtils.findViewCached(view, R.id.mixer_seekbar);
        mixerSeekBar.setOnSeekBarChangeListener(new SeekBarAdapter() {
            @Override
            public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                Audio audio = projectManager.getAudio();
                if(audio != null) {
                    // Maps progress to seconds of the track: 120000 ms at progress 500 is 120 *
                    // 500 / 1000 = 60 s, shown as 01:00. With no soundtrack the label stays as it
                    // is.
                    int seconds = (int) (((audio.getDuration() / 1000f) * progress) / 1000f);
                    positionView.setText(String.format("%02d:%02d", seconds / 60, seconds % 60));
                }
            }
            @Override
            public final void onStopTrackingTouch(SeekBar seekBar) {
                Audio audio = projectManager.getAudio();
                Log.d(TAG, "SoundTrackDetail:onStopTrackingTouch " + audio);
                if(audio != null) {
                    // Seeks only on release and only with a soundtrack. The millisecond position
                    // is worked out as in onClick.
                    int pos = (int) ((float) mixerSeekBar.getProgress() * audio.getDuration() / 1000f);
                    Intent intent = new Intent("com.lanlaza.app.kinemix.ACTION_SOUNDTRACK_SEEK");
                    intent.putExtra("extra_soundtrack", audio);
                    intent.putExtra("extra_position", pos);
                    LocalBroadcastManager.getInstance(activity).sendBroadcastSync(intent);
                }
            }
        });

        playButton = AppUtils.findViewCached(view, R.id.mixer_play);
        playButton.setOnClickListener(this);

        return view;
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onActivityCreated. Clearing the field lets a later
        // onActivityCreated register again.
        if(receiver != null) {
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(receiver);
            receiver = null;
        }
        super.onDestroy();
    }

    @Override
    public void onStop() {
        // Only the icon and the flag are reset here; no STOP broadcast is sent.
        if(playing) {
            playButton.setImageResource(R.drawable.selector_soundtrack_mixer_play_button);
            playing = false;
        }
        super.onStop();
    }
}
