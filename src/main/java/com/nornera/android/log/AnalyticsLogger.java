/*
 * Records analytics for ad requests through a process-wide singleton over AnalyticsDatabase and
 * starts their upload. A caller creates a record with createRecord, which writes synchronously and
 * returns the row id, then passes that id to the setters and event methods. Those methods build
 * ContentValues on the calling thread and hand the write to ThreadUtils.runInBackground.
 * sendAnalytics cancels any upload task still held and schedules a new BackgroundTask that calls
 * AnalyticsUploader. Every recording and upload method first checks
 * SdkState.Module.ADS_ANALYTICS.canStart() and does nothing when it returns false.
 */
package com.nornera.android.log;

import com.nornera.android.core.log.LogHelper;

import android.content.ContentValues;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.nornera.android.ads.AdError;
import com.nornera.android.core.exception.NorneRaAPIException;
import com.nornera.android.private_.BackgroundTask;
import com.nornera.android.private_.LoadCallback;
import com.nornera.android.core.communication.util.NetworkAccessTools;
import com.nornera.android.private_.PermissionUtils;
import com.nornera.android.private_.SdkState;
import com.nornera.android.private_.ThreadUtils;
import com.nornera.android.private_.AdValidatorBase;

/**
 * The instance is also the uncaught-exception handler given to the database, so database failures
 * are logged under the analytics module.
 */
public class AnalyticsLogger implements Thread.UncaughtExceptionHandler {

  private static final String TAG = LogHelper.getTag(AnalyticsLogger.class);

  private static AnalyticsLogger instance;
  private Context context;
  private AnalyticsDatabase analytics;
  private BackgroundTask currentTask;

  /**
   * Creates the instance on the first call; later calls ignore their context argument.
   */
  public static synchronized AnalyticsLogger getInstance(Context context) {
    if (instance == null) {
      instance = new AnalyticsLogger(context);
    }
    return instance;
  }

  /**
   * The database receives the context as passed, while the logger keeps the application context
   * for later network and upload calls.
   */
  private AnalyticsLogger(@NonNull Context context) {
    this.analytics = new AnalyticsDatabase(context, this);
    this.context = context.getApplicationContext();
  }

  /**
   * Only one upload task is tracked. A new call cancels the previous one before checking the
   * module state, so a disabled module still stops a pending upload but schedules nothing and does
   * not pass the callback on.
   */
  public static synchronized void sendAnalytics(Context context, final LoadCallback<Void> callback) {
    final AnalyticsLogger logger = getInstance(context);

    if (logger.currentTask != null) {
      logger.currentTask.cancel();
    }

    if (!SdkState.Module.ADS_ANALYTICS.canStart()) return;

    logger.currentTask = new BackgroundTask() {
      @Override protected void doInBackground() {
        // The state is checked again on the background thread because it can change between
        // scheduling and running.
        if (SdkState.Module.ADS_ANALYTICS.canStart()) {
          AnalyticsUploader.upload(logger.context, logger.analytics, callback);
        }
      }

      @Override protected void onError(Throwable e) {
        Logger.logError(TAG, e, SdkState.Module.ADS_ANALYTICS);
      }
    };

    logger.currentTask.execute(AnalyticsLogger.TAG);
  }

  /**
   * Runs on the caller's thread, unlike the setters, so the id is available at once. Returns -1
   * when the module is disabled or the insert fails.
   */
  public synchronized long createRecord() {
    if (!SdkState.Module.ADS_ANALYTICS.canStart()) return -1;
    PermissionUtils.validate(TAG);

    try {
      return analytics.insertAnalytics(context);
    } catch (Throwable throwable) {
      Logger.logError(TAG, throwable, SdkState.Module.ADS_ANALYTICS);
    }

    return -1;
  }

  public void setAdType(long analyticsId, String adType) {
    if (!SdkState.Module.ADS_ANALYTICS.canStart()) return;
    ContentValues values = new ContentValues();
    values.put("ad_type", adType);
    updateRecord(analyticsId, values);
  }

  public void setRequestAgent(long analyticsId, String requestAgent) {
    // When PermissionUtils.isNullOrEmpty reports the agent as null or empty, the column is left
    // untouched.
    if (!SdkState.Module.ADS_ANALYTICS.canStart() || PermissionUtils.isNullOrEmpty(requestAgent)) return;
    ContentValues values = new ContentValues();
    values.put("request_agent", requestAgent);
    updateRecord(analyticsId, values);
  }

  /**
   * Nothing is written when there is no active network or it is neither connected nor connecting.
   * The mobile subtype is stored only for TYPE_MOBILE, so other connection types keep
   * mobile_connection_type NULL.
   */
  public void setConnectionInfo(long analyticsId) {
    if (!SdkState.Module.ADS_ANALYTICS.canStart()) return;
    try {
      NetworkInfo info = NetworkAccessTools.getActiveNetworkInfo(context);
      if (info != null && info.isConnectedOrConnecting()) {
        ContentValues values = new ContentValues();
        values.put("connection_type", info.getType());

        if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
          values.put("mobile_connection_type", info.getSubtype());
        }

        updateRecord(analyticsId, values);
      }
    } catch (Throwable throwable) {
      Logger.logError(TAG, throwable, SdkState.Module.ADS_ANALYTICS);
    }
  }

  public void setCpId(long analyticsId, String cpId) {
    if (!SdkState.Module.ADS_ANALYTICS.canStart()) return;
    ContentValues values = new ContentValues();
    values.put("cp_id", cpId);
    updateRecord(analyticsId, values);
  }

  public void setCrId(long analyticsId, String crId) {
    if (!SdkState.Module.ADS_ANALYTICS.canStart()) return;
    ContentValues values = new ContentValues();
    values.put("cr_id", crId);
    updateRecord(analyticsId, values);
  }

  /**
   * Writes happen off the caller's thread. An id of -1, as returned by a failed createRecord,
   * makes save insert a new row instead of updating one.
   */
  private void updateRecord(final long analyticsId, final ContentValues values) {
    ThreadUtils.runInBackground(new Runnable() {
      @Override public void run() {
        try {
          analytics.save(analyticsId, values);
        } catch (Throwable throwable) {
          Logger.logError(TAG, throwable, SdkState.Module.ADS_ANALYTICS);
        }
      }
    });
  }

  public void addJsonEvent(long analyticsId, long duration) {
    if (!SdkState.Module.ADS_ANALYTICS.canStart()) return;
    insertEvent(analyticsId, "json", durationValues(duration));
  }

  public void addWebviewEvent(long analyticsId, long duration) {
    if (!SdkState.Module.ADS_ANALYTICS.canStart()) return;
    insertEvent(analyticsId, "webview", durationValues(duration));
  }

  public void addBackToAppEvent(long analyticsId, long duration) {
    if (!SdkState.Module.ADS_ANALYTICS.canStart()) return;
    insertEvent(analyticsId, "back_to_app", durationValues(duration));
  }

  public void addImpression(long analyticsId) {
    if (!SdkState.Module.ADS_ANALYTICS.canStart()) return;
    insertEvent(analyticsId, "impression", triggeredValues(true));
  }

  /**
   * Both impression methods use the same key, so the fired flag and the duration merge into one
   * event row.
   */
  public void addImpressionDuration(long analyticsId, long duration) {
    if (!SdkState.Module.ADS_ANALYTICS.canStart()) return;
    insertEvent(analyticsId, "impression", durationValues(duration));
  }

  public void addClick(long analyticsId) {
    if (!SdkState.Module.ADS_ANALYTICS.canStart()) return;
    insertEvent(analyticsId, "click", triggeredValues(true));
  }

  /**
   * The error type and the formatted throwable message are combined with the duration in a single
   * json event row.
   */
  public void addJsonError(long analyticsId, AdError error, Throwable throwable, long duration) {
    if (!SdkState.Module.ADS_ANALYTICS.canStart()) return;
    ContentValues values = errorValuesFromThrowable(error, throwable);
    values.putAll(durationValues(duration));
    insertEvent(analyticsId, "json", values);
  }

  public void addJsonErrorMessage(long analyticsId, AdError error, String message, long duration) {
    if (!SdkState.Module.ADS_ANALYTICS.canStart()) return;
    ContentValues values = errorValues(error, message);
    values.putAll(durationValues(duration));
    insertEvent(analyticsId, "json", values);
  }

  /**
   * Unlike errorValues, a null error adds no ad_error, and any non-null message is stored, even an
   * empty one.
   */
  public void addWebviewError(long analyticsId,
                              @Nullable AdError error,
                              @Nullable String message,
                              long duration) {
    if (!SdkState.Module.ADS_ANALYTICS.canStart()) return;
    ContentValues values = durationValues(duration);

    if (error != null) {
      values.put("ad_error", error.toString());
    }

    if (message != null) {
      values.put("error_message", message);
    }

    insertEvent(analyticsId, "webview", values);
  }

  /**
   * No AdError is passed, so the stored ad_error becomes "Unhandled error".
   */
  public void addImpressionError(long analyticsId, Throwable throwable) {
    if (!SdkState.Module.ADS_ANALYTICS.canStart()) return;
    insertEvent(analyticsId, "impression", errorValuesFromThrowable(null, throwable));
  }

  public void addClickError(long analyticsId, Throwable throwable) {
    if (!SdkState.Module.ADS_ANALYTICS.canStart()) return;
    insertEvent(analyticsId, "click", errorValuesFromThrowable(null, throwable));
  }

  public void addBackToAppError(long analyticsId, Throwable throwable) {
    if (!SdkState.Module.ADS_ANALYTICS.canStart()) return;
    insertEvent(analyticsId, "back_to_app", errorValuesFromThrowable(null, throwable));
  }

  /**
   * The key selects which event row under this analytics id is created or merged into.
   */
  private void insertEvent(final long analyticsId, final String key, final ContentValues values) {
    ThreadUtils.runInBackground(new Runnable() {
      @Override public void run() {
        try {
          analytics.upsertEvent(analyticsId, key, values);
        } catch (Throwable throwable) {
          Logger.logError(TAG, throwable, SdkState.Module.ADS_ANALYTICS);
        }
      }
    });
  }

  private static ContentValues durationValues(long duration) {
    ContentValues values = new ContentValues();
    values.put("duration", duration);
    return values;
  }

  /**
   * A missing error is recorded as "Unhandled error", so every event built here carries an
   * ad_error. The message is stored only when AdValidatorBase.isEmpty returns false for it.
   */
  private static ContentValues errorValues(AdError error, String message) {
    ContentValues values = new ContentValues();

    if (error != null) {
      values.put("ad_error", error.toString());
    } else {
      values.put("ad_error", "Unhandled error");
    }

    if (!AdValidatorBase.isEmpty(message)) {
      values.put("error_message", message);
    }
    return values;
  }

  private static ContentValues errorValuesFromThrowable(AdError error, Throwable throwable) {
    String message = NorneRaAPIException.getFormattedMessage(throwable);
    return errorValues(error, message);
  }

  /**
   * The flag is stored as 1 or 0 in an INTEGER column, and dump reports only the value 1.
   */
  private static ContentValues triggeredValues(boolean triggered) {
    ContentValues values = new ContentValues();
    values.put("triggered", triggered ? 1 : 0);
    return values;
  }

  /**
   * Errors reaching this handler are logged, not rethrown.
   */
  @Override public void uncaughtException(Thread thread, Throwable throwable) {
    Logger.logError(TAG, throwable, SdkState.Module.ADS_ANALYTICS);
  }
}
