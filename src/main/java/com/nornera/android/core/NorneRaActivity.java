package com.nornera.android.core;

import android.app.Activity;
import android.os.Bundle;

import com.nornera.android.core.log.LogHelper;
import com.nornera.android.core.util.FragmentBuilder;

/**
 * Hosts the core's permission request: the fragment the FragmentBuilder in its intent makes,
 * whatever the state of NorneRa's start. With nothing to show it finishes.
 */
public class NorneRaActivity extends Activity
{
    private static final String TAG = LogHelper.getTag(NorneRaActivity.class);

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // When the activity is recreated, the framework restores the fragment under this tag.
        if (getFragmentManager().findFragmentByTag(TAG) == null)
        {
            FragmentBuilder builder = (FragmentBuilder) getIntent().getSerializableExtra("Y2Y500DEYHIFAYWWFDWC");
            if (builder == null)
            {
                finish();
                return;
            }
            getFragmentManager().beginTransaction()
                    .add(android.R.id.content, builder.createFragment(this, getIntent().getExtras()), TAG).commit();
        }
    }
}
