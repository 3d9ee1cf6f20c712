/*
 * Shows NoticeActivity's notice in a popup holding a WebView and one or two buttons. onCreateView
 * sizes the popup to half the screen width, enables JavaScript, attaches a NoticeWebViewClient
 * that shows and hides the progress bar, and sets up the buttons from the notice flag.
 * onActivityCreated then loads the notice text as a URL only when it is valid.
 */
package com.lanlaza.app.kinemix.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;

import com.lanlaza.app.kinemix.R;

@SuppressLint("SetJavaScriptEnabled")
public final class NoticeFragment extends Fragment {
    private WebView webView;
    ProgressBar progressBar;
    NoticeActivity activity;

    public NoticeFragment() {
    }

    /**
     * A null listener makes the button finish the activity; a supplied one replaces that. The
     * button is made visible after setup.
     */
    private void setupButton(View view, int id, int text, View.OnClickListener listener) {
        Button button = (Button)view.findViewById(id);
        button.setText(text);
        if (listener != null) {
            button.setOnClickListener(listener);
        } else {
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.finish();
                }
            });
        }
        button.setVisibility(View.VISIBLE);
    }
    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loading waits until here, after onCreateView has created the WebView; a notice that is
        // not a valid URL leaves the page blank.
        if (URLUtil.isValidUrl(activity.notice.notice)) {
            webView.loadUrl(activity.notice.notice);
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The fragment must be hosted by NoticeActivity, or this cast throws ClassCastException;
        // activity is set here before the buttons and onActivityCreated use it.
        activity = (NoticeActivity) getActivity();
        View view = inflater.inflate(R.layout.fragment_webview_dialog, null);
        View popupContainer = view.findViewById(R.id.popup_container);
        ViewGroup.LayoutParams params = popupContainer.getLayoutParams();
        // A view inflated with no parent may carry no layout params, so a fallback is made; its
        // width is overwritten next with half the screen, e.g. 1080 px wide gives 540.
        if (params == null)
            params = new ViewGroup.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.width = (int)(getResources().getDisplayMetrics().widthPixels/2.0f);
        popupContainer.setLayoutParams(params);
        webView = (WebView)view.findViewById(R.id.webview);

        webView.getSettings().setJavaScriptEnabled(true);
        // The client reaches progressBar through this fragment; it is assigned just below, before
        // onActivityCreated starts any load.
        webView.setWebViewClient(new NoticeWebViewClient(this));

        progressBar = (ProgressBar) view.findViewById(R.id.progress);

        // Flag 1 adds an update button that opens the update and closes the activity; otherwise
        // only the close button appears.
        if (activity.notice.flag == 1) {
            setupButton(view, R.id.button1, R.string.text_notice_close, null);
            setupButton(view, R.id.button2, R.string.text_notice_update, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NoticeActivity.openUpdate(activity);
                    activity.finish();
                }
            });
        } else {
            setupButton(view, R.id.button1, R.string.text_notice_close, null);
        }
        return view;
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
    }
}
