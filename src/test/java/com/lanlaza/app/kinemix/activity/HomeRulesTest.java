/*
 * Checks three home-screen rules by driving MainActivity under Robolectric. The first is that a
 * database path that can't be opened ends in an error dialog and a finishing activity. The second
 * is that project pages are ordered newest first by createdAt. The third is that the result guide
 * appears only once on the same screen, even when its preference still says it should show. Every
 * test starts from singletons reset in setUp. Tests that bring up their own guide clear the guide
 * preferences first.
 */
package com.lanlaza.app.kinemix.activity;

import static com.lanlaza.app.kinemix.MediaTestSupport.idle;
import static com.lanlaza.app.kinemix.MediaTestSupport.resetSingletons;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.lanlaza.app.kinemix.R;
import com.lanlaza.app.kinemix.database.KinemixDatabase;
import com.lanlaza.app.kinemix.fragment.ProjectGuideSecondFragment;
import com.lanlaza.app.kinemix.manager.QuickGuidePrefs;
import com.lanlaza.host.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The rules the home jobs rest on: the database gate, the page order, a guide showing once. */
@RunWith(RobolectricTestRunner.class)
public class HomeRulesTest {
    Context ctx;

    @Before
    public void setUp() throws Exception {
        // Singletons could carry a database or guide state over from an earlier test, so they are
        // cleared before each one.
        resetSingletons();
        ctx = RuntimeEnvironment.getApplication();
        Host.install(ctx, null);
        // All guides are marked shown here, so no guide fragment covers the home pages unless a
        // test clears the preferences again.
        HomeJobsTest.markGuidesShown(ctx);
    }

    @Test
    public void databaseThatWillNotOpenShowsErrorAndFinishes() throws Exception {
        // Each of the three database names is tried on its own pass, so a failure of any one of
        // them must stop the home screen.
        for (String name : new String[]{"kinemix.db", "media.db", "subtitle.db"}) {
            // Reset again on every pass, so a database opened or failed on the previous pass is
            // not reused.
            resetSingletons();
            // The database path is made into a directory, so the open must fail on it.
            java.io.File folder = ctx.getDatabasePath(name);
            assertTrue(folder.mkdirs()); // a folder where the file should be
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            // A null pager shows that setup stopped before any page was built.
            assertNull(name, main.pager);
            AlertDialog dialog = HomeJobsTest.clickDialogOk();
            assertEquals(ctx.getString(R.string.msg_database_initialize_error), HomeJobsTest.message(dialog));
            assertTrue(main.isFinishing());
            // The folder is removed so the next pass tests only its own name and later tests can
            // create the real file.
            assertTrue(folder.delete());
        }
    }

    @Test
    public void pagesFollowHomeNewestFirst() {
        // The rows are inserted out of order (old, newest, middle), so the expected order can come
        // only from sorting on createdAt, not from insert order.
        for (String[] p : new String[][]{{"old", "2020-01-01 10:00:00"}, {"newest", "2022-05-06 10:00:00"}, {"middle", "2021-01-01 10:00:00"}}) {
            ContentValues v = new ContentValues();
            v.put("summary", p[0]);
            v.put("thumb", "file:///sdcard/a.mp4?p=0");
            v.put("createdAt", p[1]);
            KinemixDatabase.getInstance(ctx).insert("project", v);
        }
        MainActivity main = HomeJobsTest.startMain();
        // Page 0 is not a project page, so its slot is null and the loop starts at 1; three
        // projects plus that page give the count of 4.
        String[] expected = {null, "newest", "middle", "old"};
        assertEquals(4, main.pager.getAdapter().getCount());
        for (int i = 1; i < expected.length; i++) {
            android.support.v4.app.Fragment page = (android.support.v4.app.Fragment) main.pager.getAdapter().instantiateItem(main.pager, i);
            assertEquals(expected[i], ((TextView) page.getView().findViewById(R.id.project_summary)).getText().toString());
        }
        // Page 1 holds the newest project, and its createdAt is shown with dots between the date
        // parts, inside slashes, without the time.
        TextView date = (TextView) ((android.support.v4.app.Fragment) main.pager.getAdapter().instantiateItem(main.pager, 1))
                .getView().findViewById(R.id.project_date);
        assertEquals("/2022.05.06/", date.getText().toString());
    }

    @Test
    public void resultGuideShowsOnlyOncePerScreen() {
        // With the preference file cleared, ProjectGuideSecondFragment's key reads as not shown;
        // only the first project guide is then marked shown.
        ctx.getSharedPreferences("kinemix_quick_gudie", Context.MODE_PRIVATE).edit().clear().commit();
        QuickGuidePrefs.getInstance(ctx).markShown(com.lanlaza.app.kinemix.fragment.ProjectGuideFragment.class.getName());
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = c.get();
        // Lets the startup work and delayed posts run before the result intent arrives.
        idle(600);
        Intent back = new Intent(ctx, MainActivity.class).putExtra("extra_result", true);
        // A new intent with extra_result true stands for coming back to the running MainActivity
        // with a result, which brings up the second guide.
        c.newIntent(back);
        idle(100);
        assertTrue(main.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof ProjectGuideSecondFragment);
        main.onBackPressed(); // closes the guide without marking it shown
        idle(500);
        assertFalse(main.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof ProjectGuideSecondFragment);
        // Back closes the guide but leaves its key unshown, so the preference alone would still
        // allow it.
        assertTrue(QuickGuidePrefs.getInstance(ctx).shouldShow(ProjectGuideSecondFragment.class.getName()));

        // The same return a second time shows nothing, so the once-per-screen rule is kept by the
        // activity and not by the preference.
        c.newIntent(back);
        idle(100);
        assertNull(main.getSupportFragmentManager().findFragmentById(android.R.id.content));
    }
}
