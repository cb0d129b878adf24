package com.nornera.android.ads.mraid;

import android.content.Context;
import android.support.annotation.Nullable;

import com.nornera.android.ads.views.AdWebView;
import com.nornera.android.models.MarkupAdvertisement;

import java.util.ArrayList;
import java.util.List;

/**
 * The web view of an MRAID ad. The ad's page is loaded with the MRAID bridge script in it, so the
 * page is loaded once both the ad and the bridge are given; calls to the bridge made before the
 * page is ready run once it is.
 */
public class MraidWebView extends AdWebView
{
    private MarkupAdvertisement ad;
    private String bridgeScript;
    private boolean pageLoaded;
    private final List<String> pendingScripts = new ArrayList<>();

    public MraidWebView(Context context)
    {
        super(context);
    }

    /**
     * Loads the ad's markup; false when it has none.
     */
    public boolean loadAd(MarkupAdvertisement ad)
    {
        if (ad == null || ad.getHtml() == null)
        {
            return false;
        }
        this.ad = ad;
        loadPageWhenReady();
        return true;
    }

    /**
     * Adds a script to the ad: a script to inject (the bridge) goes into the ad's page, which
     * loads once it is here; any other runs in the page as it stands.
     */
    public void loadScript(String script, boolean inject)
    {
        if (inject)
        {
            bridgeScript = script;
            loadPageWhenReady();
        }
        else
        {
            runScript(script);
        }
    }

    /**
     * Runs the script in the ad's page, at once when it is loaded, else as soon as it is.
     */
    public void runScript(String script)
    {
        if (pageLoaded)
        {
            executeJavascript(script);
        }
        else
        {
            pendingScripts.add(script);
        }
    }

    @Nullable
    public MarkupAdvertisement getAd()
    {
        return ad;
    }

    @Override
    protected void onPageReady()
    {
        pageLoaded = true;
        for (String script : pendingScripts)
        {
            executeJavascript(script);
        }
        pendingScripts.clear();
        super.onPageReady();
    }

    private void loadPageWhenReady()
    {
        if (ad != null && bridgeScript != null)
        {
            pageLoaded = false;
            loadHtml("<script type=\"text/javascript\">" + bridgeScript + "</script>" + ad.getHtml());
        }
    }
}
