/*
 * Share form for posting a video to a social provider. It reads ShareData from its arguments,
 * shows a title field only for youtube, prefills the description, loads a thumbnail and offers an
 * account field when the provider's CloudStorage holds more than one account. Tapping that field
 * opens AccountListFragment over the form and hides the field. The picker's choice returns through
 * a local broadcast to AccountChangedReceiver, which updates accountPosition and accountText, and
 * onBackStackChanged shows the field again once the picker is gone. Upload checks the inputs,
 * hands them to NexSNSActivity, logs an analytics event and pops the form.
 */
package com.lanlaza.app.kinemix.fragment;

import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanlaza.app.common.util.Log;
import com.lanlaza.app.kinemix.R;
import com.lanlaza.app.kinemix.activity.NexSNSActivity;
import com.lanlaza.app.kinemix.analytics.AnalyticsTracker;
import com.lanlaza.app.kinemix.listener.BackHandler;
import com.lanlaza.app.kinemix.manager.ThumbnailCallback;
import com.lanlaza.app.kinemix.manager.ThumbnailLoader;
import com.lanlaza.app.kinemix.model.ShareData;
import com.lanlaza.app.kinemix.util.AppUtils;
import com.lanlaza.app.kinemix.view.NexEditText;
import com.lanlaza.sdk2.nexsns.CloudStorage;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class SharePostFragment extends BaseFragment implements FragmentManager.OnBackStackChangedListener, View.OnClickListener {
    static final String TAG;
    private AccountChangedReceiver accountChangeReceiver;
    /**
     * Account store for the current provider; the form, the picker and the receiver all read names
     * from it by index.
     */
    CloudStorage account;
    /**
     * Index of the chosen account passed to upload; it starts at 0, matching the name shown first.
     */
    int accountPosition;
    View accountField;
    TextView accountText;
    private NexEditText contentEdit;
    private View contentField;
    ShareData shareData;
    ImageView thumbView;
    private NexEditText titleEdit;
    private View titleField;

    static {
        TAG = SharePostFragment.class.getSimpleName();
    }

    public SharePostFragment() {
        this.accountChangeReceiver = new AccountChangedReceiver(this);
    }

    /**
     * Puts the share data into the argument bundle under extra_data, which onActivityCreated reads
     * back.
     */
    public SharePostFragment(ShareData shareData) {
        this.accountChangeReceiver = new AccountChangedReceiver(this);
        Bundle b = this.getArguments();
        if (b == null) {
            b = new Bundle();
        }
        b.putParcelable("extra_data", shareData);
        this.setArguments(b);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.shareData = this.getArguments().getParcelable("extra_data");
        // Without share data there is nothing to post, so the form pops the back stack and skips
        // all further setup.
        if (this.shareData == null) {
            this.getFragmentManager().popBackStack();
            return;
        }
        this.account = ((NexSNSActivity) this.activity).getUploader().getStorage(this.shareData.getProvider());
        if (this.shareData.getProvider().equals("youtube")) {
            this.titleField.setVisibility(View.VISIBLE);
        } else {
            this.titleField.setVisibility(View.GONE);
        }
        this.contentEdit.setText(this.shareData.getDescription());
        // The thumbnail view is made visible only once a bitmap actually loads.
        ThumbnailLoader.getInstance(this.activity).displayWithCallback(this.thumbView, this.shareData.getFilePath(), new ThumbnailCallback() {
            @Override
            public final void onLoaded(String path, Bitmap bitmap) {
                if (bitmap != null) {
                    SharePostFragment.this.thumbView.setVisibility(View.VISIBLE);
                }
            }
        });
        this.contentField.setVisibility(View.VISIBLE);
        // The account picker is only offered when more than one account is available.
        if (this.account.getAccountCount() > 1) {
            this.accountText.setText(this.account.getAccountName(0));
            this.accountField.setVisibility(View.VISIBLE);
        } else {
            this.accountField.setVisibility(View.GONE);
        }
        // The back-stack listener and the receiver are both in place before the account field can
        // open the picker; onDestroyView removes both.
        this.getFragmentManager().addOnBackStackChangedListener(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.lanlaza.app.kinemix.ACTION_ACCOUNT_CHANGED");
        LocalBroadcastManager.getInstance(this.activity).registerReceiver(this.accountChangeReceiver, intentFilter);
    }

    /**
     * Runs on every back-stack change. While the stack is non-empty and no AccountListFragment
     * remains among the manager's fragments, it restores the account field that onClick hid.
     */
    public void onBackStackChanged() {
        if (SharePostFragment.this.getFragmentManager().getBackStackEntryCount() > 0) {
            boolean hasAccount = false;
            Iterator<Fragment> iterator = SharePostFragment.this.getFragmentManager().getFragments().iterator();
            while (true) {
                if (!iterator.hasNext()) {
                    break;
                }

                Fragment fragment = iterator.next();
                if (fragment instanceof AccountListFragment) {
                    hasAccount = true;
                    break;
                }
            }
            // The field is restored only when there is more than one account, the same rule
            // onActivityCreated uses.
            if (!hasAccount && this.account.getAccountCount() > 1) {
                SharePostFragment.this.accountField.setVisibility(View.VISIBLE);
            }
        }
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.account_field:
                // The field's on-screen rectangle becomes the picker's bounds, which the picker
                // animates out of and back into.
                Rect rect = new Rect();
                view.getGlobalVisibleRect(rect);
                Bundle b = new Bundle();
                b.putString("extra_sns_provider", this.shareData.getProvider());
                // The current position lets the picker highlight the chosen row.
                b.putInt("extra_sns_position", this.accountPosition);
                b.putParcelable("extra_bounds", rect);
                Fragment fragment = new AccountListFragment();
                fragment.setArguments(b);
                // The picker goes on the back stack so that its popBackStack removes it and
                // onBackStackChanged fires.
                this.getFragmentManager().beginTransaction().add(R.id.post_field, fragment).addToBackStack(null).commit();
                if (this.accountField.getVisibility() == View.VISIBLE) {
                    // Hiding is posted to run after the current click handling. INVISIBLE keeps
                    // the field's space in the layout, so the form does not shift under the
                    // picker.
                    this.accountField.post(new Runnable() {
                        public final void run() {
                            SharePostFragment.this.accountField.setVisibility(View.INVISIBLE);
                        }
                    });
                }
                break;
            case R.id.post_close:
                if (this.getFragmentManager().getBackStackEntryCount() > 0) {
                    this.getFragmentManager().popBackStack();
                }
                break;
            case R.id.post_upload:
                // The title stays null when the title field is hidden, which is the case for every
                // provider other than youtube.
                String title = null;
                if (this.titleField.getVisibility() == View.VISIBLE) {
                    title = this.titleEdit.getText().toString();
                    // An empty title shows a toast and stops without uploading.
                    if (title == null || title.length() <= 0) {
                        Toast.makeText(this.activity, R.string.msg_share_post_input_title, Toast.LENGTH_SHORT).show();
                        break;
                    }
                }
                String contents = this.contentEdit.getText().toString();
                if (contents != null && contents.length() > 0) {
                    // The description gets a fixed hashtag sentence appended, and accountPosition
                    // picks which stored account posts it.
                    if (this.activity instanceof NexSNSActivity) {
                        ((NexSNSActivity) this.activity).upload(this.shareData.getProvider(), this.accountPosition, title, contents + " This video was made by #KineMix", this.shareData.getFilePath());
                    }
                    Map<String, String> logParams = new HashMap();
                    // Any provider other than youtube is logged as Facebook.
                    if (this.shareData.getProvider().equals("youtube")) {
                        logParams.put("SocialType", "YouTube");
                    } else {
                        logParams.put("SocialType", "Facebook");
                    }

                    AnalyticsTracker.logEventWithParams("Share_Info", logParams);
                    // The form closes after an upload request; with an empty description a toast
                    // is shown instead and the form stays open.
                    if (this.getFragmentManager().getBackStackEntryCount() > 0) {
                        this.getFragmentManager().popBackStack();
                        break;
                    }
                } else {
                    Toast.makeText(this.activity, R.string.msg_share_post_input_content, Toast.LENGTH_SHORT).show();
                    break;
                }
        }

    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        View view = inflater.inflate(R.layout.fragment_post, null);
        this.titleEdit = AppUtils.findViewCached(view, R.id.post_title);
        this.titleEdit.setCursorVisible(false);
        this.titleEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public final void onFocusChange(View focusedView, boolean hasFocus) {
                Log.d(SharePostFragment.TAG, "PostFragment:onFocusChange " + hasFocus);
            }
        });
        this.titleEdit.setBackHandler(new BackHandler() {
            @Override
            public final boolean handleBack() {
                return false;
            }
        });
        this.contentEdit = AppUtils.findViewCached(view, R.id.post_text);
        this.contentEdit.setCursorVisible(false);
        this.contentEdit.setBackHandler(new BackHandler() {
            @Override
            public final boolean handleBack() {
                return false;
            }
        });
        this.thumbView = AppUtils.findViewCached(view, R.id.post_thumb);
        this.accountText = AppUtils.findViewCached(view, R.id.post_account);
        this.titleField = AppUtils.findViewCached(view, R.id.title_field);
        this.contentField = AppUtils.findViewCached(view, R.id.content_field);
        // Only the account field, the close button and the upload button send clicks to onClick,
        // and its switch covers exactly these three ids.
        this.accountField = AppUtils.findViewCached(view, R.id.account_field);
        this.accountField.setOnClickListener(this);
        AppUtils.findViewCached(view, R.id.post_close).setOnClickListener(this);
        AppUtils.findViewCached(view, R.id.post_upload).setOnClickListener(this);
        return view;
    }

    @Override
    public void onDestroyView() {
        // Unregistering here pairs with the registration in onActivityCreated, so a recreated view
        // does not add a second listener or receiver.
        this.getFragmentManager().removeOnBackStackChangedListener(this);
        LocalBroadcastManager.getInstance(this.activity).unregisterReceiver(this.accountChangeReceiver);
        super.onDestroyView();
    }
}
