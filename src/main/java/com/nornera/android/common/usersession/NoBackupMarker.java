package com.nornera.android.common.usersession;

import android.content.Context;
import android.support.annotation.VisibleForTesting;

import com.nornera.android.core.log.LogHelper;
import com.nornera.android.core.util.Validator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes and checks a marker file in the no backup files directory.
 */
public class NoBackupMarker
{

	@VisibleForTesting static final String packageDirName = "com.nornera.android";
	@VisibleForTesting static final String markerFileName = "bkp_check";
	private static final String logTag = LogHelper.getTag(NoBackupMarker.class);

	private Context context;

	public NoBackupMarker(Context context)
	{
		this.context = context;
	}

	/**
	 *
	 * @return Whether the backup marker file exists
	 */
	public boolean hasMarker()
	{
		// Returns false whenever the marker directory is unavailable, so below Android 21 this is
		// always false.
		File dir = getMarkerDirectory();
		if (dir == null)
		{
			return false;
		}

		File file = new File(dir, markerFileName);
		return file.exists();
	}

	/**
	 * Creates or overwrites the backup marker file
	 *
	 * @param time Content of the file
	 * @throws IOException if the file cannot be written
	 */
	public void writeMarker(long time) throws IOException
	{
		// Does nothing when the directory is unavailable, so a later hasMarker() still returns
		// false.
		File dir = getMarkerDirectory();
		if (dir == null)
		{
			return;
		}
		File file = new File(dir, markerFileName);
		// FileOutputStream truncates an existing file, so the marker holds only the latest time as
		// decimal text, e.g. 1500 becomes "1500".
		OutputStream outputStream = new FileOutputStream(file);
		try
		{
			outputStream.write(Long.toString(time).getBytes());
		}
		finally
		{
			outputStream.close();
		}
	}

	/**
	 *
	 * @return The directory in which the marker file is saved, provided the no backup dir is available
	 */
	private File getMarkerDirectory()
	{
		// getNoBackupFilesDir exists only from API 21, so older versions have no marker location.
		if (!Validator.isAboveOrEqualsToAndroid21())
		{
			return null;
		}

		File dir = context.getNoBackupFilesDir();
		if (dir == null)
		{
			return null;
		}

		File packageDir = new File(dir, packageDirName);

		if (!packageDir.exists())
		{
			if (!packageDir.mkdirs())
			{
				return null;
			}
		}

		return packageDir;
	}
}
