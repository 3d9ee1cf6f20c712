/*
 * Lets the user choose how an export is divided, not at all, by time or by size, and then start
 * it. The choice is stored under split_type in the settings preferences; picking another mode
 * calls animateSplit, which checks the matching label, places a SplitOptionFragment with that
 * mode's summaries in the panel under it, and animates that panel open while the panel of the
 * previous mode closes. Save reads the chosen mode and the stored option index, builds the
 * matching exporter, logs the choice and hands it to the activity. Leaving the view cancels the
 * animation and restores the activity's controls.
 */
package com.lanlaza.app.kinemix.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.FloatEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.TextView;

import com.lanlaza.app.common.util.Log;
import com.lanlaza.app.kinemix.R;
import com.lanlaza.app.kinemix.analytics.AnalyticsTracker;
import com.lanlaza.app.kinemix.export.HighlightExporter;
import com.lanlaza.app.kinemix.export.IndexedExporter;
import com.lanlaza.app.kinemix.export.SizeDivExporter;
import com.lanlaza.app.kinemix.manager.BooleanCallback;
import com.lanlaza.app.kinemix.manager.ExportRunner;
import com.lanlaza.app.kinemix.util.AppUtils;
import com.lanlaza.app.kinemix.util.CacheMode;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExportSplitFragment extends BaseFragment implements
        View.OnClickListener {
    private static final String TAG = ExportSplitFragment.class.getSimpleName();
    private SharedPreferences prefs;

    /**
     * Parallel resource arrays: timeSummaries[i] is the text shown for timeValues[i], and save
     * looks the value up by the index stored under split_time; the size pair works the same way
     * with split_size.
     */
    private int[] timeValues;
    private String[] timeSummaries;
    private int[] sizeValues;
    private String[] sizeSummaries;
    private TextView noneLabel;
    private TextView timeLabel;
    private TextView sizeLabel;

    /**
     * Mode in effect, read from preferences in onActivityCreated and rewritten on each choice.
     */
    private CacheMode splitType = CacheMode.NONE;
    /**
     * Mode chosen before the current one; the animation closes its panel.
     */
    CacheMode previousSplitType = CacheMode.NONE;
    /**
     * Full heights the panels grow to, in pixels, set in onCreate.
     */
    int timeContentHeight;
    int sizeContentHeight;
    View timeContent;
    View sizeContent;
    /**
     * The panel animation last started; onDestroyView cancels it without its end.
     */
    private Animator splitAnimator;

    /**
     * Added to the fragment manager in onCreate and removed in onDestroyView.
     */
    private FragmentManager.OnBackStackChangedListener backStackListener = new FragmentManager.OnBackStackChangedListener() {

        @Override
        public void onBackStackChanged() {
            // getFragmentManager returns null once the fragment is detached, hence the check.
            FragmentManager manager = getFragmentManager();
            if (manager != null) {
                // Scans up to the first split option fragment; the result is not used
                List<Fragment> fragmentList = manager.getFragments();
                for (Fragment childFragment : fragmentList) {
                    if (childFragment instanceof SplitOptionFragment) {
                        break;
                    }
                }
            }

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Resources are read once here; onClick and animateSplit rely on these arrays and heights
        // being set.
        Resources resources = getResources();
        timeSummaries = resources
                .getStringArray(R.array.export_division_time_summaries);
        timeValues = resources
                .getIntArray(R.array.export_division_time_values);

        sizeSummaries = resources
                .getStringArray(R.array.export_division_size_summaries);
        sizeValues = resources
                .getIntArray(R.array.export_division_size_values);

        // One list item height per panel row, with integer division: 8 or 10 summaries give (n / 4
        // + 1) = 3 rows, and 3 summaries give 1 row.
        int line = resources.getDimensionPixelSize(R.dimen.list_item_height);
        timeContentHeight = (timeSummaries.length / 4 + 1) * line;
        sizeContentHeight = (sizeSummaries.length / 4 + 1) * line;

        // Holds split_type, split_time and split_size, read and written across this fragment.
        prefs = activity.getSharedPreferences("settings",
                Context.MODE_PRIVATE);
        getFragmentManager().addOnBackStackChangedListener(backStackListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Views cached here are used by animateSplit, so onCreateView must run before
        // onActivityCreated starts the first animation, as the lifecycle order provides.
        View view = inflater.inflate(R.layout.fragment_expanded_export, null);
        AppUtils.findViewCached(view, R.id.close).setOnClickListener(this);
        AppUtils.findViewCached(view, R.id.save).setOnClickListener(this);
        noneLabel = AppUtils.findViewCached(view, R.id.split_none);
        noneLabel.setOnClickListener(this);
        timeLabel = AppUtils.findViewCached(view, R.id.split_time);
        timeLabel.setOnClickListener(this);
        sizeLabel = AppUtils.findViewCached(view, R.id.split_size);
        sizeLabel.setOnClickListener(this);
        timeContent = AppUtils.findViewCached(view, R.id.time_content);
        sizeContent = AppUtils.findViewCached(view, R.id.size_content);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        splitType = CacheMode.fromCode(prefs.getInt("split_type", 0));
        // Zero duration sets the panels straight to their final heights; with previousSplitType
        // still NONE, only the stored mode's panel opens.
        animateSplit(0);
    }

    @Override
    public void onDestroyView() {
        getFragmentManager().removeOnBackStackChangedListener(backStackListener);
        // Listeners are removed first so that cancel, which also ends the animator, does not run
        // the child fragment removals after the view is gone.
        if (splitAnimator != null) {
            splitAnimator.removeAllListeners();
            splitAnimator.cancel();
        }
        // Reports true unless the activity is an ExportRunner and exporting, in which case it reports
        // false.
        if (activity instanceof BooleanCallback) {
            boolean hasListener = true;
            if (activity instanceof ExportRunner) {
                hasListener = !((ExportRunner) activity).isExporting();
            }
            ((BooleanCallback) activity).setControlsVisible(hasListener);
        }
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.close:
            // Closing only pops when there is an entry, so a fragment shown without the back stack
            // stays.
            if (getFragmentManager().getBackStackEntryCount() > 0) {
                getFragmentManager().popBackStack();
            }
            break;
        case R.id.save:
            if (activity instanceof ExportRunner) {
                Log.d(TAG, "ExpandedExportFragment:save mSplitType=" + splitType);

                // Each branch assigns an exporter; the time and size exporters are assignable to
                // HighlightExporter and carry the chosen value.
                HighlightExporter listener = null;

                // Sent with the event name Export_Option: Usage names the mode, plus the chosen
                // time value or size.
                Map<String, String> params = new HashMap<String, String>();
                if (splitType == CacheMode.TIME) {
                    // The index defaults to 0, the first entry, when no option was ever stored.
                    int index = prefs.getInt(
                            "split_time", 0);
                    listener = new IndexedExporter(timeValues[index]);
                    params.put("Usage", "time");
                    params.put("Time", "" + timeValues[index]);
                } else if (splitType == CacheMode.SIZE) {
                    int index = prefs.getInt(
                            "split_size", 0);
                    listener = new SizeDivExporter(sizeValues[index]);
                    params.put("Usage", "size");
                    // The size value is divided by 1048576 before logging: 52428800 logs 50, and
                    // anything below 1048576 logs 0.
                    params.put("Size", "" + (sizeValues[index]/(1024*1024)));
                } else {
                    // NONE and any other mode export without division, using the base exporter.
                    listener = new HighlightExporter();
                    params.put("Usage", "none");
                }
                AnalyticsTracker.logEventWithParams("Export_Option", params);
                ((ExportRunner) activity).runExport(listener);
            }

            // Runs even when the activity is not an ExportRunner, so save then only closes.
            if (getFragmentManager().getBackStackEntryCount() > 0) {
                getFragmentManager().popBackStack();
            }
            break;
        case R.id.split_none:
            // Picking the mode already in effect does nothing, so no animation restarts.
            if (splitType != CacheMode.NONE) {
                // The outgoing mode is kept before it is replaced so the animation can close its
                // panel.
                previousSplitType = splitType;
                splitType = CacheMode.NONE;
                // commit writes the new mode synchronously before the animation starts.
                prefs.edit().putInt("split_type", splitType.value)
                        .commit();
                // 300 ms for a user choice, against 0 when the view is first built.
                animateSplit(300L);
            }
            break;

        case R.id.split_time:
            if (splitType != CacheMode.TIME) {
                previousSplitType = splitType;
                splitType = CacheMode.TIME;
                prefs.edit().putInt("split_type", splitType.value)
                        .commit();
                animateSplit(300L);
            }
            break;
        case R.id.split_size:
            if (splitType != CacheMode.SIZE) {
                previousSplitType = splitType;
                splitType = CacheMode.SIZE;
                prefs.edit().putInt("split_type", splitType.value)
                        .commit();
                animateSplit(300L);
            }
        default:
            break;
        }
    }

    /**
     * Shows splitType: checks its label and clears the others, then builds an animator whose
     * evaluator resizes panels on every frame as the fraction runs from 0 to 1. The opening
     * panel's height is full height times the value, and the closing panel's is full height times
     * one minus it: with timeContentHeight 300 and value 0.25, a closing time panel is 225 pixels
     * and an opening one 75. Each end listener removes the child fragments of panels that are now
     * closed.
     */
    private void animateSplit(long duration) {
        // A choice made before the last animation ends cuts it short, so its end runs first.
        if (splitAnimator != null) {
            splitAnimator.cancel();
        }
        Animator animator = null;
        // Switching on the numeric value: 0 lays out the none label, 1 time, 2 size.
        switch (splitType.value) {
        case 0:
            noneLabel.setSelected(true);
            noneLabel.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                    R.drawable.setting_check_01, 0);
            timeLabel.setSelected(false);
            timeLabel.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            sizeLabel.setSelected(false);
            sizeLabel.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

            // Nothing opens in this mode; only the previous mode's panel, if any, shrinks to 0.
            animator = ValueAnimator.ofObject(new FloatEvaluator() {
                @Override
                public Float evaluate(float fraction, Number startValue,
                        Number endValue) {
                    // The animator calls evaluate for each frame, so the panels are resized here
                    // as a side effect.
                    float value = super.evaluate(fraction, startValue, endValue);
                    if (previousSplitType == CacheMode.TIME) {
                        ViewGroup.LayoutParams lp = timeContent
                                .getLayoutParams();
                        // The int cast truncates: 300 at value 0.333 gives 200 pixels.
                        lp.height = (int) (timeContentHeight * (1.0f - value));
                        timeContent.setLayoutParams(lp);
                    } else if (previousSplitType == CacheMode.SIZE) {
                        ViewGroup.LayoutParams lp = sizeContent
                                .getLayoutParams();
                        lp.height = (int) (sizeContentHeight * (1.0f - value));
                        sizeContent.setLayoutParams(lp);
                    }
                    return value;
                }
            }, 0, 1.0f);
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // At the end both panels are closed, so both option fragments are removed.
                    Fragment childFragment = getChildFragmentManager()
                            .findFragmentById(R.id.time_content);
                    if (childFragment != null) {
                        getChildFragmentManager().beginTransaction()
                                .remove(childFragment).commit();
                    }
                    childFragment = getChildFragmentManager().findFragmentById(
                            R.id.size_content);
                    if (childFragment != null) {
                        getChildFragmentManager().beginTransaction()
                                .remove(childFragment).commit();
                    }
                }
            });
            break;
        case 1:

            noneLabel.setSelected(false);
            noneLabel.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            timeLabel.setSelected(true);
            timeLabel.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                    R.drawable.setting_check_01, 0);
            sizeLabel.setSelected(false);
            sizeLabel.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            // The option list is placed before the panel opens, replacing any earlier one in the
            // time panel, so it is visible while growing.
            Fragment fragment = new SplitOptionFragment();
            Bundle args = new Bundle();
            args.putInt("extra_type", splitType.value);
            args.putStringArray("extra_data_array", timeSummaries);
            fragment.setArguments(args);
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.time_content, fragment).commit();
            animator = ValueAnimator.ofObject(new FloatEvaluator() {
                @Override
                public Float evaluate(float fraction, Number startValue,
                        Number endValue) {
                    float value = super.evaluate(fraction, startValue, endValue);
                    // previousSplitType cannot be TIME here, since picking the current mode is
                    // ignored, and NONE has no panel to close.
                    if (previousSplitType == CacheMode.SIZE) {
                        ViewGroup.LayoutParams lp = sizeContent
                                .getLayoutParams();
                        lp.height = (int) (sizeContentHeight * (1.0f - value));
                        sizeContent.setLayoutParams(lp);
                    }

                    ViewGroup.LayoutParams lp = timeContent.getLayoutParams();
                    lp.height = (int) (timeContentHeight * value);
                    timeContent.setLayoutParams(lp);
                    return value;
                }
            }, 0, 1.0f);
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // The size panel has closed by now, so its option fragment is removed; the
                    // time fragment stays.
                    Fragment childFragment = getChildFragmentManager()
                            .findFragmentById(R.id.size_content);
                    if (childFragment != null) {
                        getChildFragmentManager().beginTransaction()
                                .remove(childFragment).commit();
                    }
                }
            });
            break;
        case 2:
            noneLabel.setSelected(false);
            noneLabel.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            timeLabel.setSelected(false);
            timeLabel.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            sizeLabel.setSelected(true);
            sizeLabel.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                    R.drawable.setting_check_01, 0);
            // Mirrors the time case with the size panel and summaries.
            fragment = new SplitOptionFragment();
            args = new Bundle();
            args.putInt("extra_type", splitType.value);
            args.putStringArray("extra_data_array", sizeSummaries);
            fragment.setArguments(args);
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.size_content, fragment).commit();
            animator = ValueAnimator.ofObject(new FloatEvaluator() {
                @Override
                public Float evaluate(float fraction, Number startValue,
                        Number endValue) {
                    float value = super.evaluate(fraction, startValue, endValue);
                    if (previousSplitType == CacheMode.TIME) {
                        ViewGroup.LayoutParams lp = timeContent
                                .getLayoutParams();
                        lp.height = (int) (timeContentHeight * (1.0f - value));
                        timeContent.setLayoutParams(lp);
                    }
                    ViewGroup.LayoutParams lp = sizeContent.getLayoutParams();
                    lp.height = (int) (sizeContentHeight * value);
                    sizeContent.setLayoutParams(lp);
                    return value;
                }
            }, 0, 1.0f);
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // The time panel has closed, so its fragment is removed.
                    Fragment childFragment = getChildFragmentManager()
                            .findFragmentById(R.id.time_content);
                    if (childFragment != null) {
                        getChildFragmentManager().beginTransaction()
                                .remove(childFragment).commit();
                    }
                }
            });
            break;
        default:
            break;
        }

        // Kept so the next call or onDestroyView can cancel it; unknown mode values start no
        // animator.
        if (animator != null) {
            animator.setInterpolator(new AccelerateDecelerateInterpolator());
            animator.setDuration(duration);
            animator.start();
            splitAnimator = animator;
        }
    }
}
