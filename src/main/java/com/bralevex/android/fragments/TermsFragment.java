/*
 * Displays the terms page in a WebView, taking the address from a JVM system property that has a
 * built-in fallback. The WebView is set up for gesture zoom and a zoomed-out first view, and is
 * torn down when the fragment's view is destroyed.
 */
package com.bralevex.android.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.bralevex.android.R;

public class TermsFragment extends BaseFragment {

    private WebView webView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setupToolbar();
        View rootView = inflater.inflate(R.layout.fragment_terms, container, false);

        webView = (WebView) rootView.findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        // Wide viewport together with overview mode opens the page zoomed out to its full width.
        // Pinch zoom still works even though the on-screen zoom controls are hidden.
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);

        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.loadUrl(System.getProperty("bralevex.terms.url", "https://app.example/terms-and-conditions"));
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        webView.clearView();
        // Loading a blank page before destroy() stops the current content. Nulling the field
        // afterwards keeps the destroyed WebView from being used again through this fragment.
        webView.loadUrl("about:blank");
        webView.destroy();
        webView = null;
    }
}
