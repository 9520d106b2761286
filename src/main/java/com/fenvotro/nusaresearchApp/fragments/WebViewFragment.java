/*
 * Displays one web address in a WebView, with a progress bar and the shared app bar. The address
 * and an optional title arrive as fragment arguments, and onCreate reads them before the view is
 * built. The page loads with the stored session token and an app marker as extra headers. When no
 * title was given, the page's own title fills the bar once the page reports it.
 */
package com.fenvotro.nusaresearchApp.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import com.fenvotro.nusaresearchApp.MyApplication;
import com.fenvotro.nusaresearchApp.R;
import com.fenvotro.nusaresearchApp.extras.CustomActionBar;

import java.util.HashMap;

/**
 * Shows one page in a WebView under the shared app bar, whose back button leaves the page. Without
 * a title the bar shows the page's own title.
 */
public class WebViewFragment extends Fragment {

    private static final String URL = "url";
    private static final String TITLE = "title";

    private String url;
    private String title;

    public static WebViewFragment newInstance(String url) {
        // A null title makes the bar follow the loaded page's title.
        return newInstance(url, null);
    }

    public static WebViewFragment newInstance(String url, String title) {
        WebViewFragment fragment = new WebViewFragment();
        Bundle args = new Bundle();
        args.putString(URL, url);
        args.putString(TITLE, title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments url and title stay null; with a null title the bar starts empty.
        if (getArguments() != null) {
            url = getArguments().getString(URL);
            title = getArguments().getString(TITLE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_web_view, container, false);

        // An empty string stands in for a missing title, so the bar starts blank until
        // onReceivedTitle fills it.
        final CustomActionBar actionBar = new CustomActionBar(view, requireActivity(), title != null ? title : "");
        final ProgressBar progressBar = view.findViewById(R.id.web_progress);

        WebView webView = view.findViewById(R.id.web_view);
        WebSettings webSettings = webView.getSettings();
        // The loaded pages may need script and DOM storage, so both are switched on before
        // loading.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        // Links open inside this view rather than in a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                // The bar stays visible while loading and hides at 100, the value the WebView
                // reports when loading ends.
                progressBar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onReceivedTitle(WebView view, String pageTitle) {
                // An empty title counts as missing, the same as null, so either lets the page
                // title replace the bar text.
                if (title == null || title.isEmpty()) {
                    actionBar.setTitle(pageTitle);
                }
            }
        });

        // The app's headers: its session token, as API requests send it, and the app marker its
        // other web views send.
        HashMap<String, String> extraHeaders = new HashMap<>();
        // With no stored token the header is sent with an empty value rather than left out.
        extraHeaders.put("Token", MyApplication.readFromPreferences("Token", ""));
        extraHeaders.put("fromMobileApp", "Android");
        webView.loadUrl(url, extraHeaders);

        return view;
    }
}
