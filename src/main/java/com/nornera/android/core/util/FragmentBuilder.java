package com.nornera.android.core.util;

import android.app.Activity;
import android.os.Bundle;

import com.nornera.android.private_.BaseFragment;

import java.io.Serializable;

/**
 * Travels in the intent that starts NorneRaActivity (extra "Y2Y500DEYHIFAYWWFDWC") and builds the
 * fragment the activity hosts, from the intent's extras.
 */
public interface FragmentBuilder extends Serializable
{
    BaseFragment createFragment(Activity activity, Bundle extras);
}
