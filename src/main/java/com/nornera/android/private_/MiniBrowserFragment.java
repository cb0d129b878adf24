package com.nornera.android.private_;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.nornera.android.core.views.NorneRaWebView;

/**
 * A browser inside the app for an ad's page: the page's links open in it, back goes back through
 * them and then closes it.
 */
public class MiniBrowserFragment extends BaseFragment
{
    private static final String ARG_URL = "url";

    private NorneRaWebView webView;

    public static MiniBrowserFragment newInstance(String url)
    {
        Bundle args = new Bundle();
        args.putString(ARG_URL, url);
        MiniBrowserFragment fragment = new MiniBrowserFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        webView = new NorneRaWebView(getActivity());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient()
        {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                webView.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url)
            {
                if (getActivity() != null && view.getTitle() != null)
                {
                    getActivity().setTitle(view.getTitle());
                }
            }
        });
        if (savedInstanceState == null || webView.restoreState(savedInstanceState) == null)
        {
            webView.loadUrl(getArguments().getString(ARG_URL));
        }
        return webView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        if (webView != null)
        {
            webView.saveState(outState);
        }
    }

    @Override
    public boolean handleBackPressed()
    {
        if (webView != null && webView.canGoBack())
        {
            webView.goBack();
            return true;
        }
        return false;
    }

    @Override
    public void onDestroyView()
    {
        if (webView != null)
        {
            webView.destroy();
            webView = null;
        }
        super.onDestroyView();
    }
}
