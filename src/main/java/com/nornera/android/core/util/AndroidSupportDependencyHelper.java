package com.nornera.android.core.util;

import com.nornera.android.core.log.LogHelper;

public class AndroidSupportDependencyHelper
{

	/**
	 * Holds debug tag
	 */
	private static final String tag = LogHelper.getTag(AndroidSupportDependencyHelper.class);

	/**
	 * Keeps availability state of RecyclerView
	 */
	private static Boolean recyclerViewAvailable;

	/**
	 * Returns if the android's v7 RecyclerView class is available in the classpath.
	 * The result is cached after the first lookup.
	 */
	public static synchronized boolean isRecyclerViewAvailable()
	{

		// False is cached too, so the class is probed only once per process; synchronized stops
		// concurrent first calls from probing twice.
		if (recyclerViewAvailable == null)
		{

			try {
				// Class.forName throws rather than returning null, so a normal return always means
				// true.
				recyclerViewAvailable = (Class.forName("android.support.v7.widget.RecyclerView") != null);
			} catch (ClassNotFoundException e) {
				recyclerViewAvailable = false;
			}

		}

		return recyclerViewAvailable;
	}

}
