// The start: runs the app under Robolectric as a phone would (not a test; excluded from normal runs).
//   mvn -q -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
//       [-Dstart.action=ACTION -Dstart.data=URI] [-Dstart.media=DIR] [-Dstart.service=FILE] [-Dstart.guides=seen]
// Installs the host stand-ins, starts the manifest's MAIN/LAUNCHER activity (or the given intent, as another
// app sends it), follows the activities it starts, lets the main looper run, prints the texts the top screen
// shows and writes target/screen.png.
package com.lanlaza.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.util.DisplayMetrics;

import com.lanlaza.app.kinemix.fragment.ProjectGuide03Fragment;
import com.lanlaza.app.kinemix.fragment.ProjectGuideFragment;
import com.lanlaza.app.kinemix.fragment.ProjectGuideSecondFragment;
import com.lanlaza.app.kinemix.manager.QuickGuidePrefs;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Native graphics gives real pixels for screen.png; the qualifiers fix a 640x360 dp landscape
 * screen at xhdpi, so the bitmap is 1280x720 px.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h360dp-land-xhdpi")
public class StartApp {

    /**
     * Controllers of the started activities, with the top one last; launch pushes and popFinished
     * removes.
     */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<ActivityController<? extends Activity>>();

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String media = System.getProperty("start.media");
        // An unset or empty start.media gives no music folder.
        Host.install(app, media == null || media.isEmpty() ? null : new File(media));
        if ("seen".equals(System.getProperty("start.guides"))) { // as on a later start: the home guides were shown before
            for (Class<?> guide : new Class<?>[] {ProjectGuideFragment.class, ProjectGuide03Fragment.class, ProjectGuideSecondFragment.class}) {
                QuickGuidePrefs.getInstance(app).markShown(guide.getName());
            }
        }

        String action = System.getProperty("start.action");
        Intent intent;
        if (action == null || action.isEmpty()) {
            // The package manager builds this from the manifest's MAIN/LAUNCHER activity.
            intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        } else {
            String data = System.getProperty("start.data");
            intent = new Intent(action, data == null || data.isEmpty() ? null : Uri.parse(data));
            intent.setDataAndType(intent.getData(), intent.resolveType(app)); // as the phone asks a content address's provider
            // Added because startActivity adds it to implicit intents, so only filters that
            // declare DEFAULT match, as on a phone.
            intent.addCategory(Intent.CATEGORY_DEFAULT);
        }
        if (!launch(intent)) {
            throw new IllegalStateException("No activity of the app handles " + intent);
        }
        // At most 60 rounds of 100 ms of looper time; the loop stops early once every activity has
        // finished.
        for (int round = 0; round < 60; round++) {
            List<Intent> started = new ArrayList<Intent>();
            // Drains every intent started since the last round.
            for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
                started.add(0, next); // the shadow hands back the latest first
            }
            for (Intent next : started) {
                // Intents for other apps, or ones no activity resolves, are printed and skipped.
                if (!launch(next)) {
                    System.out.println("[start] not handled here: " + next);
                }
            }
            popFinished();
            if (stack.isEmpty()) {
                break;
            }
            run(100);
        }
        if (stack.isEmpty()) {
            System.out.println("[start] every activity finished");
            return;
        }
        // The top screen, over the screens that show under it when it is a dialog.
        DisplayMetrics dm = app.getResources().getDisplayMetrics();
        // Walks down from the top past floating windows, so a dialog is drawn over the full screen
        // beneath it; index 0 is always drawn.
        int first = stack.size() - 1;
        while (first > 0 && floating(stack.get(first).get().getWindow().getDecorView(), dm)) {
            first--;
        }
        Bitmap bitmap = Bitmap.createBitmap(dm.widthPixels, dm.heightPixels, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (int i = first; i < stack.size(); i++) {
            stack.get(i).get().getWindow().getDecorView().draw(canvas); // a first frame starts drawable transitions
        }
        // One second more lets the transitions started by the first frame finish before the real
        // frame is drawn.
        run(1000);
        // Clears the first frame to transparent, so only the settled frame ends up in the file.
        canvas.drawColor(0, android.graphics.PorterDuff.Mode.CLEAR);
        for (int i = first; i < stack.size(); i++) {
            Activity shown = stack.get(i).get();
            View decor = shown.getWindow().getDecorView();
            System.out.println("[start] screen: " + shown.getClass().getName());
            printTexts(decor);
            canvas.save();
            if (floating(decor, dm)) {
                // A half-dark scrim over the screens beneath, then the dialog is centred: a
                // 800x400 window on 1280x720 is moved by 240 and 160.
                canvas.drawColor(0x99000000);
                canvas.translate((dm.widthPixels - decor.getWidth()) / 2, (dm.heightPixels - decor.getHeight()) / 2);
            }
            decor.draw(canvas);
            canvas.restore();
        }
        File png = new File("target/screen.png");
        png.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(png);
        // PNG is lossless, so the quality of 100 has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("[start] wrote " + png.getAbsolutePath());
    }

    private static boolean floating(View decor, DisplayMetrics dm) {
        // A window smaller than the display in either dimension counts as a dialog.
        return decor.getWidth() < dm.widthPixels || decor.getHeight() < dm.heightPixels;
    }

    /** Lets the main looper run for the given time, in steps that give background threads room. */
    private static void run(long millis) throws InterruptedException {
        // For 100 ms this takes 5 steps of 20 ms of looper time, each followed by 5 ms of real
        // sleep so background loaders can post their results.
        for (long t = 0; t < millis; t += 20) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            Thread.sleep(5);
        }
    }

    /** Starts the app's activity for the intent on top of the stack; false when none of the app's resolves it. */
    private boolean launch(Intent intent) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName component = intent.getComponent();
        if (component == null) {
            // Implicit intents are resolved as the phone would, and are refused when the match
            // belongs to another package.
            ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
            if (info == null || !app.getPackageName().equals(info.activityInfo.packageName)) {
                return false;
            }
            component = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
        }
        // Explicit intents aimed at another app are refused as well.
        if (!app.getPackageName().equals(component.getPackageName())) {
            return false;
        }
        Class<? extends Activity> type = Class.forName(component.getClassName()).asSubclass(Activity.class);
        if (!stack.isEmpty()) {
            ActivityController<? extends Activity> below = stack.get(stack.size() - 1);
            // The activity below is paused and stopped unless it is already finishing, in which
            // case popFinished tears it down next round.
            if (!below.get().isFinishing()) {
                below.pause().stop();
            }
        }
        intent.setComponent(component);
        System.out.println("[start] starting " + component.getClassName());
        // The intent now names the component, so the activity sees the same intent it would get on
        // a phone.
        stack.add(Robolectric.buildActivity(type, intent).setup());
        return true;
    }

    /** Destroys finished activities and brings the one below back to the front. */
    private void popFinished() {
        boolean popped = false;
        // Walks from the top down, so removing an entry does not shift the ones still to be
        // visited.
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> c = stack.get(i);
            if (c.get().isFinishing()) {
                System.out.println("[start] finished " + c.get().getClass().getName());
                // Only the top activity is resumed; lower ones were already stopped when something
                // was launched over them, so they are only destroyed.
                if (i == stack.size() - 1) {
                    c.pause().stop();
                    popped = true;
                }
                c.destroy();
                stack.remove(i);
            }
        }
        if (popped && !stack.isEmpty()) {
            // The new top goes through restart, resume and visible, as when the screen over it
            // closes.
            stack.get(stack.size() - 1).restart().resume().visible();
        }
    }

    /** Prints each shown text, and the description of each shown view that has no text of its own. */
    private static void printTexts(View v) {
        // Hidden or clipped views are skipped along with their whole subtree.
        if (!v.isShown() || !v.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (v instanceof TextView) {
            CharSequence text = ((TextView) v).getText();
            if (text != null && text.length() > 0) {
                System.out.println("  " + text);
            } else if (((TextView) v).getHint() != null) {
                System.out.println("  (" + ((TextView) v).getHint() + ")");
            }
        } else if (v.getContentDescription() != null) {
            System.out.println("  [" + v.getContentDescription() + "]");
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                printTexts(g.getChildAt(i));
            }
        }
    }
}
