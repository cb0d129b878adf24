package com.nornera.android.private_;

import android.app.Activity;
import android.app.Fragment;

/**
 * Base of the fragments that NorneRaActivity hosts. The activity holds nothing but this fragment,
 * so closing the fragment finishes it.
 */
public class BaseFragment extends Fragment
{
    /**
     * Called by NorneRaActivity on back; true when the fragment handled it.
     */
    public boolean handleBackPressed()
    {
        return false;
    }

    /**
     * Takes this fragment out of its activity, which then closes.
     */
    public void removeFragment()
    {
        if (isAdded())
        {
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
        close();
    }

    public void close()
    {
        Activity activity = getActivity();
        if (activity != null)
        {
            activity.finish();
        }
    }
}
