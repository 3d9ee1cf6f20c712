/*
 * Drives SoundTrackActivity under Robolectric against a temporary two-song music folder and a
 * one-clip project. It checks the five pager pages: bundled tracks (0), effects (1), device songs
 * (2), artists (3) and albums (4). It also checks track preview, selection stored in
 * ProjectManager, the mixer's offset and volumes, export navigation and the quick guides. setUp
 * prepares shared state so the activity opens straight on its lists. open() builds the activity
 * and keeps its controller for later lifecycle steps. The helpers page, rows and groups select a
 * page, idle the main looper and then poll with MediaTestSupport.await, because the lists are
 * filled by loaders that deliver asynchronously.
 */
package com.lanlaza.app.kinemix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lanlaza.app.kinemix.MediaTestSupport;
import com.lanlaza.app.kinemix.R;
import com.lanlaza.app.kinemix.adapter.FragmentListPagerAdapter;
import com.lanlaza.app.kinemix.fragment.SoundtrackGuide01PagerAdapter;
import com.lanlaza.app.kinemix.fragment.SoundtrackGuide02PagerAdapter;
import com.lanlaza.app.kinemix.manager.ProjectManager;
import com.lanlaza.app.kinemix.manager.QuickGuidePrefs;
import com.lanlaza.app.kinemix.model.Audio;
import com.lanlaza.app.kinemix.model.Clip;
import com.lanlaza.app.kinemix.model.MediaType;
import com.lanlaza.app.kinemix.model.Project;
import com.lanlaza.app.kinemix.model.Source;
import com.lanlaza.app.kinemix.model.TagValue;
import com.lanlaza.app.kinemix.view.NexViewPager;
import com.lanlaza.host.DeviceMedia;
import com.lanlaza.host.Host;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

/** The soundtrack screen's jobs: bundled tracks and effects, the device's music, the mixer. */
@RunWith(RobolectricTestRunner.class)
public class SoundTrackJobsTest {
    /**
     * Holds the album folder the host reads as the device's music; JUnit deletes it after each
     * test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private Application app;
    private ProjectManager pm;
    /**
     * Set by every open(); tests that open the activity twice tear the first one down through it
     * before reopening.
     */
    private ActivityController<SoundTrackActivity> controller;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Called before any getInstance below, so the managers and prefs used here are the ones
        // this test sets up.
        MediaTestSupport.resetSingletons();
        // The device's music: two songs in the album folder "Road Trip", copied from a bundled track.
        File album = tmp.newFolder("Road Trip");
        // One lower-case and one upper-case initial: the song page must list alpha under A before
        // Bravo under B, which a case-sensitive order ('B' sorts before 'a') would reverse.
        for (String name : new String[]{"Bravo.m4a", "alpha.m4a"}) {
            // Both songs are copies of the same bundled asset, so they share length and tags apart
            // from their file names; the stream is closed after each copy.
            try (InputStream in = app.getAssets().open("soundtrack/Mellow.m4a")) {
                Files.copy(in, new File(album, name).toPath());
            }
        }
        // theEmptyViewsShowWithoutMusic later replaces this media with DeviceMedia.install(app,
        // null) to get empty device pages.
        Host.install(app, album);
        // With both guides marked shown, no guide fragment is pushed on open;
        // theQuickGuidesShowOnce clears the prefs to see them.
        QuickGuidePrefs.getInstance(app).markShown(SoundtrackGuide01PagerAdapter.class.getName());
        QuickGuidePrefs.getInstance(app).markShown(SoundtrackGuide02PagerAdapter.class.getName());
        pm = ProjectManager.getInstance(app);
        // A project must be set or the activity finishes in onCreate, as the first test shows
        // after pm.clear().
        pm.setProject(new Project((byte) 0));
        Clip clip = new Clip(MediaType.VIDEO);
        // The project is 1000 ms long; the mixer tests rely on this against the 4000 ms bundled
        // track, so only offsets up to 3000 leave room for it.
        clip.setDuration(1000);
        clip.setSource(new Source("/sdcard/clip.mp4"));
        pm.setClips(Collections.singletonList(clip));
    }

    /**
     * setup() runs create, start, postCreate, resume and visible, so the views exist when this
     * returns.
     */
    private SoundTrackActivity open() {
        controller = Robolectric.buildActivity(SoundTrackActivity.class).setup();
        return controller.get();
    }

    private static View page(SoundTrackActivity a, int index) {
        NexViewPager pager = a.findViewById(R.id.viewpager);
        // No smooth scroll, so the page switch is immediate; idling the main looper lets the pager
        // attach the page's fragment view before it is read.
        pager.setCurrentItem(index, false);
        shadowOf(Looper.getMainLooper()).idle();
        // The view is taken from the adapter's page rather than from the activity, because every
        // page uses the same R.id.listview and R.id.empty ids.
        return ((FragmentListPagerAdapter) pager.getAdapter()).getPage(index).getView();
    }

    /** The page's list once its loader has filled it with n rows. */
    private static ListView rows(SoundTrackActivity a, int index, int n) throws Exception {
        final ListView list = page(a, index).findViewById(R.id.listview);
        // The loader may deliver later, so this polls; footer rows are subtracted, so n counts
        // items only, headers included (4 on the song page = A, alpha, B, Bravo).
        MediaTestSupport.await(() -> list.getCount() - list.getFooterViewsCount() == n);
        return list;
    }

    private static ExpandableListAdapter groups(SoundTrackActivity a, int index) throws Exception {
        final ExpandableListView list = page(a, index).findViewById(R.id.listview);
        // Waits until the first group holds both songs, not just until a group appears, so a
        // half-filled adapter is not returned.
        MediaTestSupport.await(() -> list.getExpandableListAdapter().getGroupCount() > 0
                && list.getExpandableListAdapter().getChildrenCount(0) == 2);
        return list.getExpandableListAdapter();
    }

    private static Audio tap(ListView list, int position) {
        // The click gets a freshly built row view for that position and uses the position as id;
        // the item is read afterwards so callers can compare it with pm.getAudio().
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        return (Audio) list.getItemAtPosition(position);
    }

    @Test
    public void opensOnTheLastTabOfTheProjectAndFinishesWithoutOne() {
        // Set before open, so the pager starts on page 3; switching to page 1 then writes 1 back
        // into the project manager.
        pm.setCurrentPosition(3);
        SoundTrackActivity a = open();
        NexViewPager pager = a.findViewById(R.id.viewpager);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(5, pager.getAdapter().getCount());
        assertEquals(3, pager.getCurrentItem());
        page(a, 1);
        assertEquals(1, pm.getCurrentPosition());

        pm.clear();
        // create() alone is enough to see the finish, since the check happens while the activity
        // is created.
        assertTrue(Robolectric.buildActivity(SoundTrackActivity.class).create().get().isFinishing());
    }

    @Test
    public void listsTheBundledTracksWithTitleCoverAndDuration() throws Exception {
        ListView list = rows(open(), 0, 9);
        Audio track = (Audio) list.getItemAtPosition(1);
        assertEquals("Country Sunshine", track.getTitle());
        assertEquals("KineMix", track.getArtist());
        assertEquals("asset://coverflow/Country Sunshine.png", track.getThumb());
        assertEquals("bundle_track", track.getType());
        // A window around 4 s rather than an exact value, since the duration is read from the
        // decoded asset.
        assertTrue(track.getDuration() > 3900 && track.getDuration() < 4200);
    }

    @Test
    public void listsTheSoundEffects() throws Exception {
        ListView list = rows(open(), 1, 2);
        Audio effect = (Audio) list.getItemAtPosition(0);
        assertEquals("Beep", effect.getTitle());
        assertEquals("bundle_effect", effect.getType());
        assertTrue(effect.getDuration() > 0);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // real pixels, to tell the setup button's cover from a blank image
    public void listsTheDevicesSongsWithInitialHeadersAndAPickShowsACover() throws Exception {
        SoundTrackActivity a = open();
        ListView list = rows(a, 2, 4);
        // Headers are TagValue rows holding the initial, each followed by its songs.
        assertEquals("A", ((TagValue) list.getItemAtPosition(0)).getValue());
        assertEquals("alpha", ((Audio) list.getItemAtPosition(1)).getTitle());
        assertEquals("B", ((TagValue) list.getItemAtPosition(2)).getValue());
        assertEquals("Bravo", ((Audio) list.getItemAtPosition(3)).getTitle());

        // The song has no album art: the setup button flips to the screen's placeholder cover.
        ImageView setup = a.findViewById(R.id.setup);
        // The cover loads asynchronously, so the old drawable is kept to wait for a change.
        Drawable before = setup.getDrawable();
        tap(list, 1);
        MediaTestSupport.await(() -> setup.getDrawable() != before);
        Bitmap cover = ((BitmapDrawable) setup.getDrawable()).getBitmap();
        // A new bitmap of the same size and config is all zero pixels, so this fails if the
        // placeholder cover drew nothing.
        assertFalse(cover.sameAs(Bitmap.createBitmap(cover.getWidth(), cover.getHeight(), cover.getConfig())));
    }

    @Test
    public void groupsTheDevicesMusicByArtistAndByAlbum() throws Exception {
        SoundTrackActivity a = open();
        ExpandableListAdapter artists = groups(a, 3);
        // Both songs share one artist and one album, so each page has a single group with two
        // children.
        assertEquals(1, artists.getGroupCount());
        assertEquals("artist", ((Audio) artists.getChild(0, 0)).getType());
        ExpandableListAdapter albums = groups(a, 4);
        assertEquals(1, albums.getGroupCount());
        assertEquals("Road Trip", ((Audio) albums.getChild(0, 1)).getAlbum());
    }

    @Test
    public void theEmptyViewsShowWithoutMusic() throws Exception {
        // Replaces the music installed in setUp with none; only the three device pages are
        // checked, since pages 0 and 1 are bundled.
        DeviceMedia.install(app, null);
        SoundTrackActivity a = open();
        for (int index = 2; index <= 4; index++) {
            final View empty = page(a, index).findViewById(R.id.empty);
            MediaTestSupport.await(() -> empty.getVisibility() == View.VISIBLE);
        }
    }

    @Test
    public void aRowsPlayButtonPreviewsTheTrackAndStopStopsIt() throws Exception {
        SoundTrackActivity a = open();
        ListView list = rows(a, 0, 9);
        // getView builds a new row bound to position 2, so its play button acts on that track;
        // idling lets the preview start.
        list.getAdapter().getView(2, null, list).findViewById(R.id.play).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.player.isPlaying());
        // player and soundTrack are read straight off the activity, which this same-package test
        // can reach.
        assertEquals(list.getItemAtPosition(2), a.soundTrack);
        // The row now shows the stop button, and a second tap stops the preview.
        list.getAdapter().getView(2, null, list).findViewById(R.id.play).performClick();
        // Stopping releases the player and sets the field to null.
        assertNull(a.player);
    }

    @Test
    public void aTapSelectsTheProjectsSoundtrackAndASecondTapUnselectsIt() throws Exception {
        SoundTrackActivity a = open();
        ListView list = rows(a, 0, 9);
        Audio track = tap(list, 4);
        assertEquals(track, pm.getAudio());
        // The selection mark is read from a freshly bound row, so it reflects the adapter's state
        // rather than an old view.
        assertTrue(list.getAdapter().getView(4, null, list).findViewById(R.id.selector).isSelected());
        tap(list, 4);
        assertNull(pm.getAudio());
    }

    @Test
    public void theMixerSetsTheOffsetPreviewsAndSetsTheVolumes() throws Exception {
        SoundTrackActivity a = open();
        tap(rows(a, 0, 9), 1); // Country Sunshine, 4 s, for a 1 s project.
        a.findViewById(R.id.setup).performClick();
        // Advances the looper clock by 500 ms so delayed work from the setup click has run before
        // the detail panel is checked.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals(View.VISIBLE, a.findViewById(R.id.detail_content).getVisibility());

        SeekBar mixer = a.findViewById(R.id.mixer_seekbar);
        // Worked case for this 4000 ms track: progress 200 gives offset 800, so each progress step
        // is 4 ms here.
        mixer.setProgress(200);
        // setProgress does not call onStopTrackingTouch, and the value is only taken when tracking
        // stops, so the listener is called directly.
        shadowOf(mixer).getOnSeekBarChangeListener().onStopTrackingTouch(mixer);
        assertEquals(800, pm.getAudio().getOffset());

        // The preview plays from the offset for the project's length, then stops.
        a.findViewById(R.id.mixer_play).performClick();
        assertNotNull(a.playbackThread);
        // 1500 ms of looper time exceeds the 1000 ms project length, after which the preview
        // should have released its player.
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        MediaTestSupport.await(() -> a.player == null);

        // Pairs of seek bar id and progress, each committed the same way as the mixer bar.
        for (int[] bar : new int[][]{{R.id.video_volume_seekbar, 55}, {R.id.audio_volume_seekbar, 25}}) {
            SeekBar volume = a.findViewById(bar[0]);
            volume.setProgress(bar[1]);
            shadowOf(volume).getOnSeekBarChangeListener().onStopTrackingTouch(volume);
        }
        assertEquals(55, pm.getVideoVolume());
        assertEquals(25, pm.getAudioVolume());
        assertEquals("25", ((TextView) a.findViewById(R.id.audio_volume_value)).getText().toString());
        // save must report success; the project is then loaded again to show the 800 ms offset
        // survives the round trip.
        assertTrue(pm.save());
        ProjectManager.getInstance(app).loadProject(pm.getProject());
        assertEquals(800, pm.getAudio().getOffset());
    }

    @Test
    public void nextOpensExportAndBackLeaves() {
        SoundTrackActivity a = open();
        a.findViewById(R.id.next).performClick();
        // The export screen is started with startActivityForResult, so it is read from that queue.
        Intent next = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(ExportActivity.class.getName(), next.getComponent().getClassName());
        a.findViewById(R.id.back).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void theQuickGuidesShowOnce() throws Exception {
        // Clearing the prefs makes both guides show again on this open.
        QuickGuidePrefs.getInstance(app).clear();
        SoundTrackActivity a = open();
        // The first guide is on the back stack as soon as the activity opens; its close button
        // pops it.
        assertEquals(1, a.getSupportFragmentManager().getBackStackEntryCount());
        shadowOf(Looper.getMainLooper()).idle();
        a.findViewById(R.id.close_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, a.getSupportFragmentManager().getBackStackEntryCount());
        tap(rows(a, 0, 9), 0);
        a.findViewById(R.id.setup).performClick();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        // The second guide appears only once the mixer is opened, and sits in the content
        // container.
        assertTrue(a.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof SoundtrackGuide02PagerAdapter);
        // Destroys this activity so the next open is a new one; an empty back stack there shows
        // both guides were recorded as shown.
        controller.pause().stop().destroy();

        SoundTrackActivity again = open();
        assertEquals(0, again.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void aNewPickMovesTheSelectionAndResetsTheVolumes() throws Exception {
        SoundTrackActivity a = open();
        ListView list = rows(a, 0, 9);
        tap(list, 0);
        pm.setVideoVolume(55);
        pm.setAudioVolume(25);
        Audio second = tap(list, 3);
        assertEquals(second, pm.getAudio());
        // A new pick drops the volumes set for the old one (55 and 25) and brings back 30 and 70.
        assertEquals(30, pm.getVideoVolume());
        assertEquals(70, pm.getAudioVolume());
        assertFalse(list.getAdapter().getView(0, null, list).findViewById(R.id.selector).isSelected());
        assertTrue(list.getAdapter().getView(3, null, list).findViewById(R.id.selector).isSelected());
    }

    @Test
    public void theMixersDeleteUnselectsAndGoesBackToTheList() throws Exception {
        SoundTrackActivity a = open();
        ListView list = rows(a, 0, 9);
        tap(list, 2);
        a.findViewById(R.id.setup).performClick();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        a.findViewById(R.id.delete).performClick();
        // Lets the delete's switch back to the list run before the panels are checked.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertNull(pm.getAudio());
        assertEquals(View.VISIBLE, a.findViewById(R.id.list_content).getVisibility());
        assertFalse(list.getAdapter().getView(2, null, list).findViewById(R.id.selector).isSelected());
    }

    @Test
    public void theMixerKeepsTheOffsetOnlyWhileTheProjectFitsAfterIt() {
        // Each row is {offset, expected progress} for a 4000 ms track and 1000 ms project: 800 and
        // 2000 fit and show 200 and 500; 3500 + 1000 passes 4000, so the mixer shows 0.
        for (int[] offsetAndProgress : new int[][]{{800, 200}, {2000, 500}, {3500, 0}}) {
            Audio track = new Audio("bundle_track", "soundtrack/Country Sunshine.m4a");
            track.setDuration(4000);
            track.setOffset(offsetAndProgress[0]);
            pm.setAudio(track);
            pm.setChanged(true); // Opens on the mixer.
            SoundTrackActivity a = open();
            assertEquals(offsetAndProgress[1], ((SeekBar) a.findViewById(R.id.mixer_seekbar)).getProgress());
            // Torn down each round so the next iteration opens a fresh activity with the new
            // track.
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void theBundledListsDoNotDoubleAfterAStopAndStart() throws Exception {
        SoundTrackActivity a = open();
        final ListView tracks = rows(a, 0, 9);
        final ListView effects = rows(a, 1, 2);
        // The loaders deliver again after the restart; each list empties once and fills again.
        final int[] emptied = new int[1];
        for (final ListView list : new ListView[]{tracks, effects}) {
            list.getAdapter().registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    // Counts the changes where the list holds only its footer, that is, where it
                    // was emptied.
                    emptied[0] += list.getCount() == list.getFooterViewsCount() ? 1 : 0;
                }
            });
        }
        // A full stop and restart, after which the loaders deliver their data again.
        controller.pause().stop().restart().start().resume();
        // 10 is 9 tracks plus the footer and 3 is 2 effects plus the footer; rows appended rather
        // than replaced would give 19 and 5.
        MediaTestSupport.await(() -> emptied[0] == 2 && tracks.getCount() == 10 && effects.getCount() == 3);
    }

    @Test
    public void theDevicesListsTakeANewSongOnceWhileShown() throws Exception {
        SoundTrackActivity a = open();
        // Albums are loaded before artists, which leaves the pager on page 3 with page 2 still
        // attached.
        final ExpandableListAdapter albums = groups(a, 4);
        final ExpandableListAdapter artists = groups(a, 3);
        // The song page stays up beside the artist page.
        NexViewPager pager = a.findViewById(R.id.viewpager);
        // Read through the adapter without selecting page 2, so the new song must reach a page
        // that is not current.
        final ListView songs = ((FragmentListPagerAdapter) pager.getAdapter()).getPage(2).getView().findViewById(R.id.listview);
        MediaTestSupport.await(() -> songs.getCount() - songs.getFooterViewsCount() == 4);
        // The media store gains a song; the loaders deliver new cursors and the lists start over.
        File song = new File(tmp.getRoot(), "Road Trip/charlie.m4a");
        Files.copy(new File(tmp.getRoot(), "Road Trip/alpha.m4a").toPath(), song.toPath());
        // Only after the scan does the media store know the copy, which is what makes the loaders
        // deliver again.
        DeviceMedia.current().scan(song);
        MediaTestSupport.await(() -> {
            // The second-to-last row is the last item, since the footer comes after it; max keeps
            // the index at 0 while the list is short.
            Object last = songs.getItemAtPosition(Math.max(0, songs.getCount() - 2));
            return last instanceof Audio && "charlie".equals(((Audio) last).getTitle());
        });
        // 6 rows: headers A, B and C, each followed by one song.
        assertEquals(6, songs.getCount() - songs.getFooterViewsCount());
        for (final ExpandableListAdapter groups : new ExpandableListAdapter[]{artists, albums}) {
            // Still one artist and one album, now with three songs each.
            MediaTestSupport.await(() -> groups.getGroupCount() == 1 && groups.getChildrenCount(0) == 3);
        }
    }
}
