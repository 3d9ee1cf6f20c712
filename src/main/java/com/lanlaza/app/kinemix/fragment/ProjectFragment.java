/*
 * Shows one saved project as a page with a thumbnail background, creation date, editable summary,
 * and share, remix and delete buttons. The project arrives as a Parcelable argument in
 * onActivityCreated, and refresh fills the views from it again on every resume. Clicks are
 * debounced, then routed to export, mixing, a delete confirmation, or a text editor whose result
 * is written to the project table and the in-memory project. Package-level listener classes reach
 * into the package-visible project, deleteButton and summaryView fields. flipOut and flipIn hide
 * and restore the controls around summary editing.
 */
package com.lanlaza.app.kinemix.fragment;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanlaza.app.common.util.Log;
import com.lanlaza.app.kinemix.R;
import com.lanlaza.app.kinemix.activity.ExportActivity;
import com.lanlaza.app.kinemix.activity.MixActivity;
import com.lanlaza.app.kinemix.activity.WriterActivity;
import com.lanlaza.app.kinemix.analytics.AnalyticsTracker;
import com.lanlaza.app.kinemix.database.KinemixDatabase;
import com.lanlaza.app.kinemix.manager.ProjectManager;
import com.lanlaza.app.kinemix.manager.ThumbnailLoader;
import com.lanlaza.app.kinemix.model.Project;
import com.lanlaza.app.kinemix.util.AppUtils;
import com.lanlaza.app.kinemix.util.DeviceUtils;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ProjectFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = ProjectFragment.class.getSimpleName();
    /**
     * Taken from the extra_project argument. refresh and the click handlers dereference it, so it
     * must be set before the view is shown.
     */
    Project project;
    private ImageButton shareButton;
    private ImageButton mixButton;
    ImageButton deleteButton;
    TextView summaryView;
    private TextView dateView;
    private ImageView backgroundView;
    /**
     * Set when the summary editor is launched, so the next onResume plays flipIn to restore the
     * controls that flipOut hid.
     */
    private boolean summaryEdited;
    /**
     * Time of the last accepted click; onClick drops taps that arrive within 500 ms of it.
     */
    private long lastClickTime;

    /**
     * Builds and shows a notice dialog with the given message. OK runs the listener and Cancel
     * only closes the dialog; the returned dialog is already visible.
     */
    private AlertDialog showConfirmDialog(int message, DialogInterface.OnClickListener listener) {
        final AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.text_notice)
                .setMessage(message)
                .setCancelable(true)
                .setPositiveButton(android.R.string.ok, listener)
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        dialog.show();

        return dialog;
    }

    /**
     * Parses a timestamp in yyyy-MM-dd HH:mm:ss form. A string that does not match prints the
     * stack trace and yields null, and refresh then leaves the date view as it was.
     */
    private static Date parseDate(String dateString) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = null;
        try {
            date = formatter.parse(dateString);
        } catch (ParseException exception) {
            exception.printStackTrace();
        }
        return date;
    }

    /**
     * Fills the date, background thumbnail and summary from the current project; it is called on
     * activity creation and on every resume.
     */
    private void refresh() {
        Date date = parseDate(project.getCreatedAt());
        if (date != null) {
            dateView.setText(DateFormat.format("/yyyy.MM.dd/", date));
        }

        // The thumb is read as a URI: its path names the media file, and its optional integer p
        // query parameter is passed as the position. For example, ...?p=1500 passes 1500, while a
        // thumb without p passes -1. A non-numeric p makes Integer.parseInt throw
        // NumberFormatException.
        Uri thumbUri = Uri.parse(project.getThumb());
        String millisStr = thumbUri.getQueryParameter("p");        
        int millis = -1;

        if (millisStr != null) {
            millis = Integer.parseInt(millisStr);
        }
        ThumbnailLoader.getInstance(activity).displayAtPositionWithCallback(backgroundView, thumbUri.getPath(), millis, new ProjectThumbnailCallback());
    	// The summary is set through post, so the text is applied later from the view's message
    	// queue rather than inside this call.
    	summaryView.post(new UpdateSummaryRunnable(this));
    }

    /**
     * Loads the project into a new ProjectManager and asks whether its media are available. If
     * not, it shows a dialog offering deletion and returns false. Otherwise it resets the manager
     * and returns true, and only then do callers start mixing or export.
     */
    final boolean checkSources() {
        ProjectManager projectManager = new ProjectManager(activity);
        projectManager.loadProject(project);
        if (!projectManager.isMediaAvailable()) {
            showConfirmDialog(R.string.msg_project_not_found_sources, new DeleteButtonClickListener(this));
            return false;
        } else {
            projectManager.reset();
            return true;
        }
    }

    /**
     * Fades the three action buttons out when result is true and back in when it is false. Nothing
     * happens once the view is gone.
     */
    @Override
    public final void onResult(boolean result) {
        if (getView() != null) {
            if (result) {
                AppUtils.fadeOut(shareButton);
                AppUtils.fadeOut(mixButton);
                AppUtils.fadeOut(deleteButton);
            } else {
                AppUtils.fadeIn(shareButton);
                AppUtils.fadeIn(mixButton);
                AppUtils.fadeIn(deleteButton);
            }
        }
    }

    /**
     * Hides the controls over 400 ms with an anticipate curve. The buttons fade while turning -90
     * degrees about the Y axis, the date slides up by its own height, and the summary slides down
     * by its own height. It does nothing without a view.
     */
    @Override
    public final void flipOut() {
        if (getView() == null) {
            return;
        }

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(shareButton, "alpha", 1F, 0F),
                ObjectAnimator.ofFloat(shareButton, "rotationY", 0F, -90F),
                ObjectAnimator.ofFloat(mixButton, "alpha", 1F, 0F),
                ObjectAnimator.ofFloat(mixButton, "rotationY", 0F, -90F),
                ObjectAnimator.ofFloat(deleteButton, "alpha", 1F, 0F),
                ObjectAnimator.ofFloat(deleteButton, "rotationY", 0F, -90F),
                ObjectAnimator.ofFloat(dateView, "alpha", 1F, 0F),
                ObjectAnimator.ofFloat(dateView, "translationY", 0F, -dateView.getHeight()),
                ObjectAnimator.ofFloat(summaryView, "alpha", 1F, 0F),
                ObjectAnimator.ofFloat(summaryView, "translationY", 0F, summaryView.getHeight()));
        animatorSet.setDuration(400);
        animatorSet.setInterpolator(new AnticipateInterpolator());
        animatorSet.start();
    }

    /**
     * Plays flipOut in reverse, from the hidden pose back to rest, using an overshoot curve so the
     * elements pass their rest position and settle back.
     */
    @Override
    public final void flipIn() {

        if (getView() == null) {
            return;
        }

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(shareButton, "alpha", 0F, 1F),
                ObjectAnimator.ofFloat(shareButton, "rotationY", -90F, 0F),
                ObjectAnimator.ofFloat(mixButton, "alpha", 0F, 1F),
                ObjectAnimator.ofFloat(mixButton, "rotationY", -90F, 0F),
                ObjectAnimator.ofFloat(deleteButton, "alpha", 0F, 1F),
                ObjectAnimator.ofFloat(deleteButton, "rotationY", -90F, 0F),
                ObjectAnimator.ofFloat(dateView, "alpha", 0F, 1F),
                ObjectAnimator.ofFloat(dateView, "translationY", -dateView.getHeight(), 0F),
                ObjectAnimator.ofFloat(summaryView, "alpha", 0F, 1F),
                ObjectAnimator.ofFloat(summaryView, "translationY", summaryView.getHeight(), 0F));
        animatorSet.setDuration(400);
        animatorSet.setInterpolator(new OvershootInterpolator());
        animatorSet.start();
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getArguments must not be null here. Without extra_project the field keeps its earlier
        // value, and refresh dereferences it either way.
        Bundle args = getArguments();
        if (args.containsKey("extra_project")) {
            project = args.getParcelable("extra_project");
        }
        refresh();
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // 32784 is the request code passed when the summary editor is started in onClick. A
        // cancelled editor changes nothing.
        if (requestCode == 32784 && resultCode == Activity.RESULT_OK) {
            String summary = data.getStringExtra("extra_text");
            summaryView.setText(summary);

            ContentValues values = new ContentValues();
            values.put("summary", summary);
            // The new summary goes to three places: the view, the project row matched by _id, and
            // the in-memory project. Later refreshes and parcels therefore carry the new text.
            KinemixDatabase.getInstance(activity).update("project", values, "_id='"+project.getProjectId()+"'");
            project.setSummary(summary);

        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(final View v) {
        final long clickTime = System.currentTimeMillis();
        boolean duplicated = false;
        // Ignore clicks within 500 ms of the last accepted one
        if (clickTime - lastClickTime < 500) {
            // A rejected click does not move lastClickTime. For example, taps at 0, 300 and 600 ms
            // accept the first and third.
            duplicated = true;
        } else {
            lastClickTime = clickTime;
        }

        if (!duplicated) {
            String path;
            switch (v.getId()) {
                case R.id.project_share:
                    // Only export path 0 is checked. If it is null, empty or names a missing file,
                    // the user is offered a new export instead of sharing.
                    path = project.getExportPath(0);
                    if (path == null || path.length() <= 0 || !new File(path).exists()) {
                        showConfirmDialog(R.string.msg_project_not_found_export,
                                new ShowExportDialogListener(this));
                    } else {
                        Intent intent = new Intent(activity, ExportActivity.class);
                        intent.putExtra("extra_project", project);
                        intent.putExtra("extra_share_mode", true);
                        startActivity(intent);

                    	AnalyticsTracker.logEvent("Prj_Mod_Reshare");
                    }
                    break;

                case R.id.project_mix:
                    // Mixing starts only when checkSources finds the media; otherwise checkSources
                    // has already shown the delete offer.
                    if (checkSources()) {
                        Intent intent = new Intent(activity, MixActivity.class);
                        intent.putExtra("extra_project", project);
                        startActivity(intent);

                    	AnalyticsTracker.logEvent("Prj_Mod_Remix");
                    }
                    break;

                case R.id.project_delete:
                    // The deletion waits for OK and then for the card animation; see
                    // DeleteConfirmListener.
                    showConfirmDialog(R.string.msg_project_delete_confirm,
                            new DeleteConfirmListener(this));
                    break;

                case R.id.project_summary:
                    // The controls are hidden before the editor opens, and summaryEdited makes
                    // onResume bring them back.
                    flipOut();
                    summaryEdited = true;
                    Intent intent = new Intent(getActivity(), WriterActivity.class);
                    intent.putExtra("extra_text", summaryView.getText().toString());
                    intent.putExtra("extra_hint", summaryView.getHint().toString());
                    // The editor receives the current text and hint, with limits of 120 ems and 2
                    // lines.
                    intent.putExtra("extra_max_ems", 120);
                    intent.putExtra("extra_max_lines", 2);
                    startActivityForResult(intent, 32784);
                    break;
            }
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        // Inflated without a parent; onViewCreated then binds the views and click handlers.
        return inflater.inflate(R.layout.fragment_project, null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
        if (summaryEdited) {
            flipIn();
            summaryEdited = false;
        }
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        backgroundView = (ImageView) view.findViewById(R.id.background);
        dateView = (TextView) view.findViewById(R.id.project_date);

        shareButton = (ImageButton) view.findViewById(R.id.project_share);
        shareButton.setOnClickListener(this);

        mixButton = (ImageButton) view.findViewById(R.id.project_mix);
        mixButton.setOnClickListener(this);

        deleteButton = (ImageButton) view.findViewById(R.id.project_delete);
        deleteButton.setOnClickListener(this);

        summaryView = (TextView) view.findViewById(R.id.project_summary);
        summaryView.setOnClickListener(this);

        // The display metrics select one of two resolution bands in which the menu buttons are
        // rescaled by screen height. Every other size keeps the layout dimensions.
        DisplayMetrics dm = new DisplayMetrics();
        Display display = activity.getWindowManager().getDefaultDisplay();
        display.getMetrics(dm);
        Log.d(TAG, "ProjectFragment width=" + dm.widthPixels + ", height=" + dm.heightPixels);

        if (dm.widthPixels == 1280 && (dm.heightPixels > 720 && dm.heightPixels < 800)) {
            // Example: on a 1280x752 screen, scale_y = 800/752 ≈ 1.064, so a 100 px button
            // dimension becomes (int)(100/1.064) = 94 px.
            float scale_y = (float) 800.0 / dm.heightPixels;
            int buttonWidth = (int) ((float) getResources().getDimensionPixelSize(
                    R.dimen.menu_button_width) / scale_y);
            int buttonHeight = (int) ((float) getResources().getDimensionPixelSize(
                    R.dimen.menu_button_height) / scale_y);
            DeviceUtils.setViewSize(shareButton, buttonWidth, buttonHeight);
            DeviceUtils.setViewSize(mixButton, buttonWidth, buttonHeight);
            DeviceUtils.setViewSize(deleteButton, buttonWidth, buttonHeight);

        } else if (dm.widthPixels > 800 && dm.widthPixels <= 960 && dm.heightPixels > 480
                && dm.heightPixels <= 540) {
            // Example: on a 960x540 screen, scale_y = 480/540 ≈ 0.889, so a 100 px dimension
            // becomes (int)(100/0.889) = 112 px, which enlarges the buttons.
            float scale_y = (float) 480.0 / dm.heightPixels;
            int buttonWidth = (int) ((float) getResources().getDimensionPixelSize(
                    R.dimen.menu_button_width) / scale_y);
            int buttonHeight = (int) ((float) getResources().getDimensionPixelSize(
                    R.dimen.menu_button_height) / scale_y);
            DeviceUtils.setViewSize(shareButton, buttonWidth, buttonHeight);
            DeviceUtils.setViewSize(mixButton, buttonWidth, buttonHeight);
            DeviceUtils.setViewSize(deleteButton, buttonWidth, buttonHeight);
        }
    }
}
