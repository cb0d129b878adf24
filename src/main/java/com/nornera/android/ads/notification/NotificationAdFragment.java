/*
 * Shows an HTML notification ad over a translucent backdrop, with the web view centered and a
 * close button pinned to the top end corner. newInstance puts the HTML into the arguments bundle,
 * onCreateView builds the views and keeps them in fields, and onViewCreated then reads the HTML
 * back and loads it. Links are sent to an activity when one can handle them, and a load error or a
 * tap on the close button calls close(). onDestroyView destroys the web view and clears both
 * fields.
 */
package com.nornera.android.ads.notification;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.nornera.android.R;
import com.nornera.android.core.views.NorneRaWebView;
import com.nornera.android.core.log.LogHelper;
import com.nornera.android.log.Logger2;
import com.nornera.android.private_.BaseFragment;
import com.nornera.android.core.util.IntentUtils;
import com.nornera.android.profile.AdProfile;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class NotificationAdFragment extends BaseFragment
{

	public static final String LOG_TAG = LogHelper.getTag(NotificationAdFragment.class);

	private NorneRaWebView webView;
	private ImageView closeButton;

	/**
	 * The HTML is stored under the "html" key, which onViewCreated reads back, so the two keys
	 * must match.
	 */
	public static NotificationAdFragment newInstance(@NonNull String html)
	{
		final Bundle args = new Bundle();
		args.putString("html", html);

		NotificationAdFragment fragment = new NotificationAdFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);

		// Keeps the screen in portrait orientation.
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// The context comes from container, so this needs a non-null parent view group.
		Context context = container.getContext();

		FrameLayout layout = new FrameLayout(context);
		layout.setBackgroundResource(R.color.ilm_black_translucent);

		// The web view is added before the close button because a FrameLayout draws its children
		// in order, which keeps the button on top.
		layout.addView(createWebView(context), new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

		layout.addView(createCloseButton(context), new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));

		return layout;
	}

	private View createWebView(Context context)
	{
		webView = new NorneRaWebView(context);
		webView.setLoadTimeout(0);
		webView.setVerticalScrollBarEnabled(true);
		webView.setHorizontalScrollBarEnabled(true);
		webView.setWebViewClient(
				new WebViewClient()
				{
					@Override
					public boolean shouldOverrideUrlLoading(@NonNull WebView view, String url)
					{
						// Returning true tells the WebView the URL was handled here, so it does
						// not load it. Returning false lets the web view load the URL itself.
						boolean isViewable = AdProfile.canHandleUrl(view.getContext(), url);

						if(isViewable)
						{
							view.getContext().startActivity(IntentUtils.getIntentForUri(view.getContext(), url));
						} else
						{
							Logger2.logInfo("Notification content error: No activity found to handle the url " + url);
						}
						return isViewable;
					}

					@Override
					public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
					{
						Logger2.logError("Notification ad display content error: " + errorCode + ", " + description);
						// Any load error closes the fragment instead of leaving a broken ad on
						// screen.
						NotificationAdFragment.this.close();
					}
				});
		return webView;
	}

	private View createCloseButton(Context context)
	{
		// Converts 10 dp to pixels for the screen density, so a density of 2.0 gives 20 px of
		// padding on each side.
		int buttonPadding = (int) TypedValue.applyDimension(TypedValue. COMPLEX_UNIT_DIP,
				10, context.getResources().getDisplayMetrics());

		closeButton = new ImageView(context);
		closeButton.setPadding(buttonPadding, buttonPadding, buttonPadding, buttonPadding);
		closeButton.setImageResource(R.drawable.ilm_interstitial_ad_close_button);
		closeButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				NotificationAdFragment.this.close();
			}
		});

		return closeButton;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);

		String htmlContent = getArguments().getString("html");
		// webView is set only in onCreateView, and a missing argument returns null, so either case
		// skips loading.
		if(webView != null && htmlContent != null)
		{
			webView.loadData(htmlContent, "text/html", "UTF-8");
		}
	}

	@Override
	public void onDestroyView()
	{
		// Destroy all embedded WebView instances;
		if(webView != null)
		{
			// The web view is destroyed before its field is cleared, and both fields are nulled so
			// a recreated view never reuses stale views.
			webView.destroy();
		}
		webView = null;
		closeButton = null;

		super.onDestroyView();
	}
}
