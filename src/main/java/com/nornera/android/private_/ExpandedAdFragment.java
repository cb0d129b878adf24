package com.nornera.android.private_;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nornera.android.ads.core.InterstitialController;
import com.nornera.android.ads.views.EnhancedView;

/**
 * Shows the expanded ad kept in InterstitialController's session; closing the container or the
 * activity collapses it.
 */
public class ExpandedAdFragment extends BaseFragment
{
    private ExpandableAd expandableAd;

    public static ExpandedAdFragment newInstance()
    {
        return new ExpandedAdFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        EnhancedView view = new EnhancedView(getActivity());
        view.setOnCloseListener(new EnhancedView.OnCloseListener()
        {
            @Override
            public void onClose(EnhancedView view)
            {
                close();
            }
        });
        expandableAd = InterstitialController.getInstance().getSession();
        if (expandableAd != null)
        {
            expandableAd.expand(view, getActivity());
        }
        else
        {
            close();
        }
        return view;
    }

    @Override
    public void onDestroyView()
    {
        if (expandableAd != null)
        {
            expandableAd.collapse();
            expandableAd = null;
        }
        super.onDestroyView();
    }
}
