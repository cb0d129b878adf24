/*
 * Produces an installation id by joining the device installation id and a suffix as "id:suffix".
 * The bytes are encrypted with the default crypto mode and an IV derived from the device id, then
 * Base64-encoded. The constructor stores the context in ContextHolder, and getInstallationId later
 * reads it from there.
 */
package com.nornera.android.common.usersession;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.Base64;

import com.nornera.android.private_.ContextHolder;
import com.nornera.android.core.log.DevLogger;
import com.nornera.android.core.log.LogHelper;
import com.nornera.android.core.private_.CryptoParameter;
import com.nornera.android.core.private_.CryptoParameters;
import com.nornera.android.core.util.CryptographyUtils;
import com.nornera.android.core.private_.HashDigest;
import com.nornera.android.core.profile.Device;

import java.security.GeneralSecurityException;
import java.util.Arrays;

public class EncryptedInstallationIdProvider implements InstallationIdProvider
{

	private static final String logTag = LogHelper.getTag(EncryptedInstallationIdProvider.class);

	private final String idSuffix;

	public EncryptedInstallationIdProvider(Context context, String idSuffix)
	{
		ContextHolder.setContext(context);
		this.idSuffix = idSuffix;
	}

	@Nullable
	@Override
	public String getInstallationId()
	{
		try
		{
			String originalId = Device.getInstallationId(ContextHolder.getContext());
			CryptoParameter mode = CryptoParameters.defaultMode();
			// The IV is the first 16 bytes of the HashDigest of the device installation id, so it
			// depends only on that id.
			CryptoParameter iv = new CryptoParameter(deriveKey(originalId));
			byte[] installationIdBytes = (originalId + ":" + idSuffix).getBytes();
			byte[] prefixedInstallationIdBytes = CryptographyUtils.encrypt(installationIdBytes, mode, iv);
			// 11 = URL_SAFE | NO_WRAP | NO_PADDING
			byte[] base64encodedPrefixedInstallationId = Base64.encode(prefixedInstallationIdBytes, 11);
			return new String(base64encodedPrefixedInstallationId).trim();
		}
		catch (GeneralSecurityException e)
		{
			// On a crypto failure only a warning is logged, and the method falls through to return
			// null.
			DevLogger.w("Failed to obtain installation id.");
		}
		return null;
	}

	private byte[] deriveKey(String originalId)
	{
		HashDigest hash = new HashDigest();
		hash.update(originalId.getBytes());
		byte[] derivation = hash.digest();
		// Keeps the first 16 bytes of the digest as the IV material.
		return Arrays.copyOfRange(derivation, 0, 16);
	}
}
