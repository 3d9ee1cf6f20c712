/*
 * Tests the home screen and the screens it opens, driving MainActivity through Robolectric. The
 * static helpers are shared with GalleryJobsTest: they mark guides as shown, save and announce a
 * project, start the home screen, press dialog OK buttons, and catch System.exit. A saved project
 * shows up as a pager page only after the save broadcast. Most tests therefore save before or
 * after startMain and idle the looper before reading the pager. Several clicks are spaced by real
 * sleeps because the page drops quick repeat clicks.
 */
package com.lanlaza.app.kinemix.activity;

import static com.lanlaza.app.kinemix.MediaTestSupport.idle;
import static com.lanlaza.app.kinemix.MediaTestSupport.resetSingletons;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lanlaza.app.kinemix.KineMixApp;
import com.lanlaza.app.kinemix.R;
import com.lanlaza.app.kinemix.database.KinemixDatabase;
import com.lanlaza.app.kinemix.fragment.MenuFragment;
import com.lanlaza.app.kinemix.fragment.ProjectGuide03Fragment;
import com.lanlaza.app.kinemix.fragment.ProjectGuideFragment;
import com.lanlaza.app.kinemix.fragment.ProjectGuideSecondFragment;
import com.lanlaza.app.kinemix.manager.ProjectManager;
import com.lanlaza.app.kinemix.manager.QuickGuidePrefs;
import com.lanlaza.app.kinemix.model.Clip;
import com.lanlaza.app.kinemix.model.MediaType;
import com.lanlaza.app.kinemix.model.Project;
import com.lanlaza.app.kinemix.model.Source;
import com.lanlaza.host.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.security.Permission;
import java.util.Arrays;

/** The home screen's jobs: start, project pages, summary edit, delete, remix/reshare, menu, settings, guides. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {
    /**
     * This action must match the one MainActivity listens for. The page count only grows after
     * this broadcast, not after the database write alone.
     */
    static final String SAVE = "com.lanlaza.app.kinemix.ACTION_PROJECT_SAVE";

    Context ctx;

    static void markGuidesShown(Context ctx) {
        // All three guide fragments are marked as seen, so no guide covers the home screen and
        // takes clicks meant for it.
        for (Class<?> c : Arrays.asList(ProjectGuideFragment.class, ProjectGuide03Fragment.class, ProjectGuideSecondFragment.class)) {
            QuickGuidePrefs.getInstance(ctx).markShown(c.getName());
        }
    }

    /** Saves a one-clip project through ProjectManager and announces it as the export screen does. */
    static Project saveProject(Context ctx, String summary, String path) {
        ProjectManager manager = new ProjectManager(ctx);
        Project project = new Project((byte) 0);
        project.setSummary(summary);
        manager.setProject(project);
        Clip clip = new Clip(MediaType.VIDEO);
        clip.setSource(new Source(path));
        clip.setDuration(3000);
        // Source and clip point at the same path. The delete test later checks that both tables
        // lose this project's rows.
        manager.setSources(Arrays.asList(new Source(path)));
        manager.setClips(Arrays.asList(clip));
        // The save must succeed before the broadcast, or MainActivity would reload and find no new
        // project.
        assertTrue(manager.save());
        LocalBroadcastManager.getInstance(ctx).sendBroadcast(new Intent(SAVE));
        // Idles after the broadcast so the home screen can reload its pages before the caller
        // counts them.
        idle(100);
        return project;
    }

    static MainActivity startMain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(100);
        return main;
    }

    static AlertDialog clickDialogOk() {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Presses OK on whichever dialog opened last. Callers that chain dialogs rely on
        // getLatestDialog moving on to the next one.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(100);
        return dialog;
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Turns an interruption into a test failure, so callers need no throws clause.
            throw new AssertionError(e);
        }
    }

    static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    @Before
    public void setUp() throws Exception {
        resetSingletons();
        ctx = RuntimeEnvironment.getApplication();
        Host.install(ctx, null);
        markGuidesShown(ctx);
    }

    @Test
    public void startShowsSplashOverHomePage() {
        assertTrue(ctx instanceof KineMixApp);
        MainActivity main = startMain();
        Intent splash;
        do { // the server's notice may open on top as well
            splash = shadowOf(main).getNextStartedActivity();
        } while (!SplashActivity.class.getName().equals(splash.getComponent().getClassName()));
        // With no saved projects the pager has just the home page.
        assertEquals(1, main.pager.getAdapter().getCount());
        assertTrue(main.findViewById(R.id.home_camera).isShown());

        Activity splashScreen = Robolectric.buildActivity(SplashActivity.class, splash).setup().get();
        // 1600 ms of looper time lets the splash run its timer and finish.
        idle(1600);
        assertTrue(splashScreen.isFinishing());
    }

    @Test
    public void savedProjectBecomesAPageReachedByTheArrow() {
        MainActivity main = startMain();
        saveProject(ctx, "Beach day", "/sdcard/a.mp4");
        // One saved project adds a second page after the home page.
        assertEquals(2, main.pager.getAdapter().getCount());
        // The right arrow moves the pager to the project page, which shows the summary and
        // creation date.
        main.findViewById(R.id.right).performClick();
        idle(500);
        assertEquals(1, main.pager.getCurrentItem());
        assertEquals("Beach day", ((TextView) main.findViewById(R.id.project_summary)).getText().toString());
        assertTrue(((TextView) main.findViewById(R.id.project_date)).getText().toString().matches("/\\d{4}\\.\\d{2}\\.\\d{2}/"));
    }

    @Test
    public void homeAfterAnExportShowsTheGuideOnceThenTheSavedPage() throws Exception {
        // Clears only the second guide's shown mark in this preference file, so it appears after
        // the first export and not at launch.
        ctx.getSharedPreferences("kinemix_quick_gudie", Context.MODE_PRIVATE).edit().remove(ProjectGuideSecondFragment.class.getName()).commit();
        ContentValues older = new ContentValues();
        older.put("summary", "older");
        // The older project is written straight to the table, so the export makes a third page.
        // The new project takes index 1, ahead of the older one.
        older.put("thumb", "file:///sdcard/a.mp4?p=0");
        older.put("createdAt", "2020-01-01 10:00:00");
        KinemixDatabase.getInstance(ctx).insert("project", older);
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = home.get();
        idle(100);
        ProjectManager manager = ProjectManager.getInstance(ctx);
        manager.loadProject(new Project((byte) 0));
        Clip clip = com.lanlaza.app.kinemix.export.ExportRulesTest.clip("h264_kf1000.mp4", 0, 2000);
        manager.setSources(Arrays.asList(clip.getSource()));
        manager.setClips(Arrays.asList(clip));
        // Two runs of the same export: the first stops on the guide and leaves the pager at home.
        // The second, with the guide already shown, goes to the saved project's page.
        for (int run = 0; run < 2; run++) {
            ExportActivity export = ExportJobsTest.export(Robolectric.buildActivity(ExportActivity.class).setup().get());
            export.findViewById(R.id.home_button).performClick();
            // The export screen's home button starts MainActivity. Passing that intent to
            // newIntent delivers it to the running home screen instead of building a new one.
            home.newIntent(shadowOf(export).getNextStartedActivity());
            idle(100);
            Fragment top = main.getSupportFragmentManager().findFragmentById(android.R.id.content);
            if (run == 0) {
                assertTrue(top instanceof ProjectGuideSecondFragment);
                assertEquals(0, main.pager.getCurrentItem());
                // Closing the guide is what marks it shown, so the second run does not see it.
                top.getView().findViewById(R.id.close_button).performClick();
                idle(1000);
            } else {
                assertFalse(top instanceof ProjectGuideSecondFragment);
                assertEquals(1, main.pager.getCurrentItem());
                assertEquals(3, main.pager.getAdapter().getCount());
                Fragment page = (Fragment) main.pager.getAdapter().instantiateItem(main.pager, 1);
                // The page at index 1 carries the project in extra_project, and its id matches the
                // one the manager just exported.
                assertEquals(manager.getProject().getProjectId(), ((Project) page.getArguments().getParcelable("extra_project")).getProjectId());
            }
        }
    }

    @Test
    public void summaryEditGoesThroughWriterIntoTheRow() {
        Project project = saveProject(ctx, "old", "/sdcard/a.mp4");
        MainActivity main = startMain();
        // Drops activities started at launch, such as the splash, so the next one is the editor.
        shadowOf(main).clearNextStartedActivities();
        main.findViewById(R.id.project_summary).performClick();
        Intent edit = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(WriterActivity.class.getName(), edit.getComponent().getClassName());
        // The summary editor opens for result with a limit of 120 in extra_max_ems.
        assertEquals(120, edit.getIntExtra("extra_max_ems", 0));

        ActivityController<WriterActivity> writer = Robolectric.buildActivity(WriterActivity.class, edit).setup();
        idle(100);
        EditText input = (EditText) writer.get().findViewById(R.id.input);
        assertEquals("old", input.getText().toString());
        input.setText("new words");
        writer.get().findViewById(R.id.input_done).performClick();
        // Done finishes the writer with RESULT_OK and an intent carrying the new text.
        assertTrue(writer.get().isFinishing());
        Intent result = shadowOf(writer.get()).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(writer.get()).getResultCode());

        // Passing the writer's result back to MainActivity is what updates the summary column.
        shadowOf(main).receiveResult(edit, Activity.RESULT_OK, result);
        Cursor c = KinemixDatabase.getInstance(ctx).query("project", null, "_id='" + project.getProjectId() + "'", null);
        assertTrue(c.moveToFirst());
        assertEquals("new words", c.getString(c.getColumnIndex("summary")));
        c.close();
    }

    @Test
    public void deleteRemovesRowsAndPage() {
        Project project = saveProject(ctx, "gone", "/sdcard/a.mp4");
        MainActivity main = startMain();
        main.findViewById(R.id.project_delete).performClick();
        clickDialogOk();
        // 700 ms of looper time covers removing the page before the count is checked.
        idle(700);
        assertEquals(1, main.pager.getAdapter().getCount());
        for (String table : new String[]{"project", "source", "clip"}) {
            // The project table is keyed by _id, while source and clip rows point to their project
            // through projectId.
            String key = table.equals("project") ? "_id" : "projectId";
            Cursor c = KinemixDatabase.getInstance(ctx).query(table, null, key + "='" + project.getProjectId() + "'", null);
            assertEquals(table, 0, c.getCount());
            c.close();
        }
    }

    @Test
    public void remixAndReshareCarryTheProject() throws Exception {
        File video = new File(ctx.getFilesDir(), "a.mp4");
        // The source file must exist, or the mix button takes the missing-sources path tested
        // below.
        video.createNewFile();
        Project project = saveProject(ctx, "mix me", video.getPath());
        MainActivity main = startMain();
        shadowOf(main).clearNextStartedActivities();
        main.findViewById(R.id.project_mix).performClick();
        Intent mix = shadowOf(main).getNextStartedActivity();
        assertEquals(MixActivity.class.getName(), mix.getComponent().getClassName());
        assertEquals(project.getProjectId(), ((Project) mix.getParcelableExtra("extra_project")).getProjectId());

        File export = new File(ctx.getFilesDir(), "out.mp4");
        export.createNewFile();
        android.content.ContentValues row = new android.content.ContentValues();
        row.put("path", export.getPath());
        // The row links to its project through the column named proejctId. The share button reads
        // this export table.
        row.put("proejctId", project.getProjectId());
        KinemixDatabase.getInstance(ctx).insert("export", row);
        Thread.sleep(510); // the page drops clicks within 500 ms of the last one
        main.findViewById(R.id.project_share).performClick();
        Intent share = shadowOf(main).getNextStartedActivity();
        assertEquals(ExportActivity.class.getName(), share.getComponent().getClassName());
        // Reshare opens ExportActivity in share mode with the same project, not the mix screen.
        assertTrue(share.getBooleanExtra("extra_share_mode", false));
        assertEquals(project.getProjectId(), ((Project) share.getParcelableExtra("extra_project")).getProjectId());
    }

    @Test
    public void remixWithSourcesGoneOffersTheDelete() throws Exception {
        // The source path does not exist, so mix starts no activity and offers to delete the
        // project.
        saveProject(ctx, "lost", "/nowhere/a.mp4");
        MainActivity main = startMain();
        shadowOf(main).clearNextStartedActivities();
        main.findViewById(R.id.project_mix).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
        Thread.sleep(510); // as a reader takes time: the page drops clicks within 500 ms
        // OK on the not-found offer leads straight to the usual delete confirmation.
        AlertDialog offer = clickDialogOk();
        assertEquals(ctx.getString(R.string.msg_project_not_found_sources), message(offer));
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(ctx.getString(R.string.msg_project_delete_confirm), message(confirm));
    }

    @Test
    public void menuOpensEachScreenAndCloses() {
        MainActivity main = startMain();
        shadowOf(main).clearNextStartedActivities();
        main.findViewById(R.id.menu).performClick();
        // 900 ms covers the menu's open step. While the menu is open the left arrow is hidden.
        idle(900);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.setup) instanceof MenuFragment);
        assertEquals(View.GONE, main.findViewById(R.id.left).getVisibility());
        // The buttons and screens are paired by index, so each click must start the matching
        // activity.
        int[] buttons = {R.id.menu_tutorial, R.id.menu_setting, R.id.menu_info};
        Class<?>[] screens = {TutorialActivity.class, SettingActivity.class, InfoActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            main.findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
        // A second menu click removes the fragment and shows the left arrow again.
        main.findViewById(R.id.menu).performClick();
        idle(900);
        assertNull(main.getSupportFragmentManager().findFragmentById(R.id.setup));
        assertEquals(View.VISIBLE, main.findViewById(R.id.left).getVisibility());
    }

    @Test
    public void tutorialPagesNextAndClose() {
        TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class).setup().get();
        idle(100);
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) tutorial.findViewById(R.id.guide_viewpager);
        // The tutorial has 19 pages.
        assertEquals(19, pager.getAdapter().getCount());
        // Polls up to 20 times, both idling and sleeping, because the worker thread needs real
        // time and its result arrives through the looper.
        for (int i = 0; i < 20 && ((android.widget.ImageView) tutorial.findViewById(R.id.guide_image)).getDrawable() == null; i++) {
            idle(100);
            sleep(50); // the image loads on a worker thread
        }
        assertNotNull(((android.widget.ImageView) tutorial.findViewById(R.id.guide_image)).getDrawable());
        tutorial.findViewById(R.id.next_button).performClick();
        idle(500);
        assertEquals(1, pager.getCurrentItem());
        tutorial.findViewById(R.id.close_button).performClick();
        assertTrue(tutorial.isFinishing());
    }

    @Test
    public void theTutorialKeepsItsPagesWhenRecreated() {
        ActivityController<TutorialActivity> controller = Robolectric.buildActivity(TutorialActivity.class).setup();
        // After recreate the new activity still has all 19 pages.
        controller.recreate();
        idle(100);
        assertEquals(19, ((android.support.v4.view.ViewPager) controller.get().findViewById(R.id.guide_viewpager)).getAdapter().getCount());
    }

    @Test
    public void settingsToggleSplitAndResetGuides() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        android.view.ViewGroup split = (android.view.ViewGroup) settings.findViewById(R.id.split_field);
        // The toggle is the second child of split_field. Each click flips use_split in the
        // settings preferences and changes the row's summary text.
        View row = split.getChildAt(1);
        row.performClick();
        assertTrue(ctx.getSharedPreferences("settings", Context.MODE_PRIVATE).getBoolean("use_split", false));
        assertEquals(ctx.getString(R.string.text_use_split_summary_on), ((TextView) row.findViewById(R.id.name)).getText().toString());
        row.performClick();
        assertFalse(ctx.getSharedPreferences("settings", Context.MODE_PRIVATE).getBoolean("use_split", true));

        ((android.view.ViewGroup) settings.findViewById(R.id.guide_field)).getChildAt(1).performClick();
        // Pressing OK on the reset-guides dialog must call System.exit(0). exitStatusOf catches
        // that exit, and the guide must show again afterwards.
        assertEquals(0, exitStatusOf(HomeJobsTest::clickDialogOk));
        assertTrue(QuickGuidePrefs.getInstance(ctx).shouldShow(ProjectGuideFragment.class.getName()));
    }

    @Test
    public void infoShowsNameAndVersion() {
        InfoActivity info = Robolectric.buildActivity(InfoActivity.class).setup().get();
        TextView shown = (TextView) ((android.view.ViewGroup) info.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("KineMix\n1.6.1", shown.getText().toString());
    }

    @Test
    public void projectGuideShowsOnceAndDimsTheMenu() {
        // Clears every guide mark, so the first home launch shows the project guide.
        ctx.getSharedPreferences("kinemix_quick_gudie", Context.MODE_PRIVATE).edit().clear().commit();
        MainActivity main = startMain();
        idle(600);
        Fragment guide = main.getSupportFragmentManager().findFragmentById(android.R.id.content);
        assertTrue(guide instanceof ProjectGuideFragment);
        idle(1000);
        // While the guide is up the menu button is fully transparent. It returns to full opacity
        // once the guide closes.
        assertEquals(0f, main.findViewById(R.id.menu).getAlpha(), 0.01f);
        guide.getView().findViewById(R.id.close_button).performClick();
        idle(1000);
        assertFalse(main.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof ProjectGuideFragment);
        assertEquals(1f, main.findViewById(R.id.menu).getAlpha(), 0.01f);
        assertNull(main.getSupportFragmentManager().findFragmentById(R.id.guide_viewpager));

        // A second launch after closing shows no fragment over the content, so the guide appears
        // only once.
        MainActivity again = startMain();
        idle(600);
        assertNull(again.getSupportFragmentManager().findFragmentById(android.R.id.content));
    }

    /** Runs the action and returns the status it passed to System.exit (-1 when it did not exit). */
    @SuppressWarnings("removal")
    static int exitStatusOf(Runnable action) {
        final int[] status = {-1};
        SecurityManager previous = System.getSecurityManager();
        // The replacement manager allows every permission, so the action runs as usual. Only exit
        // is stopped: it records the code and throws instead of ending the JVM.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int code) {
                status[0] = code;
                throw new SecurityException("exit " + code);
            }
        });
        try {
            action.run();
        } catch (SecurityException expected) {
        } finally {
            // Putting back the earlier manager in finally keeps later tests from running with exit
            // blocked, even if the action throws something else.
            System.setSecurityManager(previous);
        }
        return status[0];
    }
}
