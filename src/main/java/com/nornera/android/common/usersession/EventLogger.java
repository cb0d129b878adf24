/*
 * Declares an error sink taking a tag, throwable and SdkModule, plus flush, close and reset calls.
 */
package com.nornera.android.common.usersession;

import com.nornera.android.common.core.SdkModule;

public interface EventLogger
{
  void flush();

  void close();

  void reset();

  void logError(String tag, Throwable throwable, SdkModule sdkModule);

  void logErrorWithFlag(String tag, Throwable throwable, SdkModule sdkModule, boolean instantSend);
}
