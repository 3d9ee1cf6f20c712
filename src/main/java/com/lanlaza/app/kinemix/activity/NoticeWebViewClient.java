/*
 * Shows the owning fragment's progress bar while a page loads and hides it when loading finishes.
 * It reads the fragment's package-visible progressBar, which must be set before the first page
 * starts.
 */
package com.lanlaza.app.kinemix.activity;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

final class NoticeWebViewClient extends WebViewClient {
    private NoticeFragment fragment;

    NoticeWebViewClient(NoticeFragment fragment){
        super();
        this.fragment = fragment;
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        fragment.progressBar.setVisibility(View.GONE);
    }

    @Override
    public final void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        fragment.progressBar.setVisibility(View.VISIBLE);
    }
}
