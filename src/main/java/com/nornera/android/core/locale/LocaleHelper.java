package com.nornera.android.core.locale;

import android.text.TextUtils;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public final class LocaleHelper
{
	private LocaleHelper()
	{
	}

	/**
	 * Puts locale information into a {@link JSONObject}
	 *
	 * @param locale the {@link Locale}
	 * @param objectToSend The {@link JSONObject} to send
	 * @throws JSONException {@link JSONException}
	 */
	public static void putLocale( Locale locale, JSONObject objectToSend ) throws JSONException
	{
		objectToSend.put( "locale", localeToString( locale ) );
	}

	/**
	 * Parses a {@link Locale} to a {@link String} to be sent to the server
	 *
	 * @param locale the {@link Locale}
	 * @return the String representation
	 */
	public static String localeToString( Locale locale )
	{
		// The separator is a hyphen, e.g. en/US gives "en-US"; with no country, just "en".
		return locale.getLanguage() + ( TextUtils.isEmpty( locale.getCountry() ) ? "" : "-" ) + locale.getCountry();
	}

	public static Locale localeFromString( String locale )
	{
		// Reverses localeToString. A null string throws NullPointerException.
		if ( locale.contains( "-" ) )
		{
			// Limit 2 splits only at the first hyphen, so "zh-Hant-TW" gives language "zh" and
			// country "Hant-TW".
			String[] localeSplit = locale.split( "-", 2 );
			return new Locale( localeSplit[0], localeSplit[1] );
		}
		return new Locale( locale );
	}
}
