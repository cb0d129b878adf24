/*
 * Hosts one BaseFragment filling the activity's content view, built by a serialized
 * FragmentBuilder passed in the launching intent. onCreate first initializes the SDK module and
 * does nothing further if it cannot start, leaving the activity empty. Back presses go to the
 * fragment first. Any Throwable in either path is logged and the activity finishes.
 */
package com.nornera.android;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;

import com.nornera.android.log.Logger;
import com.nornera.android.core.log.LogHelper;
import com.nornera.android.private_.BaseFragment;
import com.nornera.android.core.util.FragmentBuilder;
import com.nornera.android.private_.SdkInitializer;
import com.nornera.android.private_.SdkState;

/**
 * Activity that hosts the fragment created by the {@link FragmentFactory} passed in its intent.
 */
public class NorneRaActivity extends Activity
{
	/**
	 * Stays null when the SDK cannot start or creation fails, which is why onBackPressed checks
	 * it.
	 */
	private BaseFragment fragment;
	private static final String logTag = LogHelper.getTag(NorneRaActivity.class);
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	@TargetApi(value = Build.VERSION_CODES.HONEYCOMB)
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		try
		{
			SdkInitializer.initModules(this, SdkState.Module.SDK);
			if(SdkState.Module.SDK.canStart())
			{
				int themeResID = getIntent().getIntExtra("LGCINJ98GOLCS71L5S9W", 0);
				// 0 is getIntExtra's default and means no theme was passed. When one is passed, it
				// is applied before the fragment is added.
				if(themeResID != 0)
				{
					setTheme(themeResID);
				}
				
				// After the activity is recreated, for example on rotation, the FragmentManager
				// restores the fragment under this tag, so it is reused rather than added twice.
				fragment = (BaseFragment) getFragmentManager().findFragmentByTag(logTag);
				if(fragment == null)
				{
					// If the extra is missing, factory is null and createFragment throws, which
					// the catch turns into handleError.
					FragmentBuilder factory = (FragmentBuilder) getIntent().getSerializableExtra("Y2Y500DEYHIFAYWWFDWC");
					fragment = factory.createFragment(this, getIntent().getExtras());
					getFragmentManager().beginTransaction().add(android.R.id.content, fragment, logTag).commit();
				}
			}
		} catch(Throwable e)
		{
			handleError(e);
		}
	}

	@Override
	public void onBackPressed()
	{
		try
		{
			boolean onBackPressedProcessed = false;
			if(fragment != null)
			{
				// A true result means the fragment consumed the press, so the default behaviour of
				// closing the activity is skipped.
				onBackPressedProcessed = fragment.handleBackPressed();
			}
			if(!onBackPressedProcessed)
			{
				super.onBackPressed();
			}
		} catch(Throwable e)
		{
			handleError(e);
		}
	}

	/**
	 * Finishes after logging so that a host whose setup failed does not stay open.
	 */
	private void handleError(Throwable e)
	{
		Logger.logError(logTag, e, SdkState.Module.ADS, true);
		finish();
	}
}
