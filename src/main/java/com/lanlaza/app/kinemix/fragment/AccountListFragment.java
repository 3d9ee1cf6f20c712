/*
 * Overlay fragment that lets the user pick one of a provider's accounts, opened with the provider,
 * the current position and the screen bounds of the tapped field as arguments. onActivityCreated
 * fills an AccountAdapter from the provider's CloudStorage and animates the list field upward out
 * of those bounds while dimming the background. Choosing a row broadcasts the new position
 * synchronously, then handleBack reverses the animation and pops the back stack when it ends. The
 * animator field acts as a busy flag, so back presses and taps are ignored while either animation
 * runs.
 */
package com.lanlaza.app.kinemix.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.FloatEvaluator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanlaza.app.kinemix.R;
import com.lanlaza.app.kinemix.activity.NexSNSActivity;
import com.lanlaza.app.kinemix.util.AppUtils;
import com.lanlaza.app.kinemix.util.DeviceUtils;
import com.lanlaza.sdk2.nexsns.CloudStorage;

public class AccountListFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    private String providerName;
    TextView currentAccount;
    View accountListField;
    /**
     * Index of the highlighted account, which AccountAdapter reads to colour its rows.
     */
    int selectedPosition;
    /**
     * Global visible rectangle of the tapped account field; both animations start from it or
     * return to it.
     */
    Rect bounds;
    private ListView listView;
    /**
     * Running animation, or null when idle; while it is non-null, handleBack starts nothing.
     */
    Animator animator;

    /**
     * Always returns true, so the back press is consumed even when an animation is already
     * running.
     */
    @Override
    public final boolean handleBack() {
        if (this.animator == null || !this.animator.isRunning()) {
            // Fade out the dimmed background and collapse the list back onto the account field, then close.
            TransitionDrawable transitionDrawable = new TransitionDrawable(new Drawable[]{new ColorDrawable(Color.argb(200, 0, 0, 0)), new ColorDrawable(Color.TRANSPARENT)});
            if (DeviceUtils.isSdkAtLeast(Build.VERSION_CODES.JELLY_BEAN)) {
                this.getView().setBackground(transitionDrawable);
            } else {
                this.getView().setBackgroundDrawable(transitionDrawable);
            }
            transitionDrawable.startTransition(500);
            // Start values are captured once, so every frame interpolates from where the expanded
            // field sat before the collapse began.
            final int y = (int) this.accountListField.getY();
            final int height = this.accountListField.getHeight();
            // On each frame the evaluator moves and resizes accountListField as a side effect of
            // computing the animated value.
            Animator animator = ValueAnimator.ofObject(new FloatEvaluator() {
                @Override
                public final Float evaluate(float fraction, Number startValue, Number endValue) {
                    float value = super.evaluate(fraction, startValue, endValue);
                    // Linear move toward the original field: with y 400, bounds.top 1000 and value
                    // 0.5 the field sits at 700; height moves the same way toward bounds.height().
                    AccountListFragment.this.accountListField.setY(y + (AccountListFragment.this.bounds.top - y) * value);
                    ViewGroup.LayoutParams layoutParams = AccountListFragment.this.accountListField.getLayoutParams();
                    layoutParams.height = (int) (height + (AccountListFragment.this.bounds.height() - height) * value);
                    AccountListFragment.this.accountListField.setLayoutParams(layoutParams);
                    return value;
                }
            }, Integer.valueOf(0), Float.valueOf(1.0f));
            animator.addListener(new AnimatorListenerAdapter() {
                public final void onAnimationEnd(Animator animation) {
                    // Clearing the field lets handleBack run again.
                    AccountListFragment.this.animator = null;
                    // The pop happens only when an entry exists; SharePostFragment adds this
                    // fragment with addToBackStack, so the pop removes it.
                    if (AccountListFragment.this.getFragmentManager().getBackStackEntryCount() > 0) {
                        AccountListFragment.this.getFragmentManager().popBackStack();
                    }
                }
            });
            animator.setDuration(300);
            animator.start();
            this.animator = animator;
        }
        return true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle arguments = this.getArguments();
        this.providerName = arguments.getString("extra_sns_provider");
        // selectedPosition must be a valid index into the list for the getItem call below.
        this.selectedPosition = arguments.getInt("extra_sns_position");
        this.bounds = arguments.getParcelable("extra_bounds");
        CloudStorage storage = ((NexSNSActivity) this.activity).getUploader().getStorage(this.providerName);
        AccountAdapter adapter = new AccountAdapter(this);
        // Names are added in storage index order, so list positions equal the indexes sent back in
        // the broadcast and used for upload.
        for (int i = 0; i < storage.getAccountCount(); i++) {
            adapter.add(storage.getAccountName(i));
        }
        this.listView.setAdapter(adapter);
        this.currentAccount.setText(adapter.getItem(this.selectedPosition));
        TransitionDrawable transitionDrawable = new TransitionDrawable(new Drawable[]{new ColorDrawable(Color.TRANSPARENT), new ColorDrawable(Color.argb(200, 0, 0, 0))});
        if (DeviceUtils.isSdkAtLeast(Build.VERSION_CODES.JELLY_BEAN)) {
            this.getView().setBackground(transitionDrawable);
        } else {
            this.getView().setBackgroundDrawable(transitionDrawable);
        }
        transitionDrawable.startTransition(300);
        // Expand upward from the bottom of the clicked field, showing at most five rows.
        final int height = this.bounds.height() * Math.min(storage.getAccountCount(), 5);
        Animator animator = ValueAnimator.ofObject(new FloatEvaluator() {
            @Override
            public final Float evaluate(float fraction, Number startValue, Number endValue) {
                float value = super.evaluate(fraction, startValue, endValue);
                // The bottom edge stays at bounds.bottom while the top rises: at value 1, with a
                // 100 px header and height 300, the field spans bounds.bottom - 400 to
                // bounds.bottom.
                AccountListFragment.this.accountListField.setY(((float) AccountListFragment.this.bounds.bottom) - (AccountListFragment.this.currentAccount.getHeight() + height * value));
                ViewGroup.LayoutParams layoutParams = AccountListFragment.this.accountListField.getLayoutParams();
                layoutParams.height = (int) ((((float) (AccountListFragment.this.currentAccount.getHeight() + height)) * value));
                AccountListFragment.this.accountListField.setLayoutParams(layoutParams);
                return value;
            }
        }, Integer.valueOf(0), Float.valueOf(1.0f));
        animator.addListener(new AnimatorListenerAdapter() {
            public final void onAnimationEnd(Animator animation) {
                AccountListFragment.this.animator = null;
            }
        });
        animator.setDuration(300);
        animator.start();
        // Until the opening animation ends, handleBack does nothing.
        this.animator = animator;
    }

    public void onClick(View view) {
        this.handleBack();
    }

    public View onCreateView(LayoutInflater layoutInflater , ViewGroup viewgroup , Bundle bundle ) {
        View view = layoutInflater.inflate(R.layout.fragment_post_account, null);
        // Taps on the dimmed backdrop or on the current account header close the picker through
        // onClick.
        view.setOnClickListener(this);
        this.listView = AppUtils.findViewCached(view, R.id.listview);
        this.listView.setOnItemClickListener(this);
        this.currentAccount = AppUtils.findViewCached(view, R.id.current_account);
        this.accountListField = AppUtils.findViewCached(view, R.id.account_list_field);
        AppUtils.findViewCached(view, R.id.current_account_field).setOnClickListener(this);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        this.currentAccount.setText((String) adapterView.getItemAtPosition(position));
        Intent intent = new Intent("com.lanlaza.app.kinemix.ACTION_ACCOUNT_CHANGED");
        // The provider lets the receiver ignore a choice meant for another provider's share form.
        intent.putExtra("extra_sns_provider", this.providerName);
        intent.putExtra("extra_sns_position", position);
        // sendBroadcastSync delivers to AccountChangedReceiver before this method continues, so
        // the share form already shows the new account when the close animation starts.
        LocalBroadcastManager.getInstance(this.activity).sendBroadcastSync(intent);
        this.handleBack();
    }
}
