/*
 * Sends a store's dumped rows to a Kinesis stream, then removes them from the store. The static
 * upload creates one shared instance the first time it is called and delegates to instanceUpload.
 * That method dumps at most 500 rows and puts their values as one batch, keyed by the current time
 * in milliseconds. It then deletes exactly the dumped ids, runs cleanup, and reports the outcome
 * to the optional listener.
 */
package com.nornera.android.core.log;

import android.content.Context;
import android.support.annotation.Nullable;

import com.nornera.android.core.annotations.AccessedByTests;
import com.nornera.android.core.annotations.VisibleForTesting;
import com.nornera.android.core.communication.amazon.KinesisPutRecords;
import com.nornera.android.core.communication.interfaces.RequestListener;
import com.nornera.android.core.database.IdAndValueList;
import com.nornera.android.core.exception.NorneRaUnhandledException;
import com.nornera.android.core.util.CryptographyUtils;
import com.nornera.android.core.util.Validator;

public class LogCentralUploader {

  //-- Log tag

  private static final String logTag = LogHelper.getTag(LogCentralUploader.class);

  //-- Instance vars

  @AccessedByTests
  private static LogCentralUploader instance;

  //-- Constructors

  @VisibleForTesting
  public LogCentralUploader() {

  }

  //-- Interface methods

  public static void upload(final Context context, final Dumpable db, @Nullable RequestListener<Void> listener) {
    if(instance == null){
      instance = new LogCentralUploader();
    }
    instance.instanceUpload(context, db, listener);
  }

  @VisibleForTesting
  public void instanceUpload(final Context context, final Dumpable db, @Nullable final RequestListener<Void> listener) {
    try {
      // A null store returns at once, and the listener is never notified in this case.
      if(db == null) return;

      // Dump base data
      IdAndValueList<String> dataList = db.dump(context, 500);
      Validator.notNull(dataList, "Database dump: " + db.getClass().getSimpleName());
      // An empty dump counts as success: no put, deletion or cleanup takes place.
      if (dataList.isEmpty()){
        if(listener != null) {
          listener.onRequestFinished(null);
        }
        return;
      }

      // Deletion only runs after put returns. If put throws, control jumps to the catch and the
      // dumped rows stay stored for a later upload.
      KinesisPutRecords.put(
          context,
          "log-central-main-stream",
          String.valueOf(System.currentTimeMillis()),
          dataList.getValues(),
          "us-east-1",
          CryptographyUtils.decrypt("no4Abp7A9/2niNwro/UCM17FuJTcS/Bg9ciDOJkysv0="),
          CryptographyUtils.decrypt("QUipyT/TLo210xTFMvdLapKjMMOVxKPo3xQ3uobeHv3gl+3QvDYXPB5NQ9KbpaXD")
      );

      // Apply clean up
      db.deleteIn(dataList.getIds());
      db.cleanup();

      if(listener != null) {
        listener.onRequestFinished(null);
      }
    } catch (Throwable e) {
      // Any Throwable from dump, put, deletion or cleanup is wrapped and reported as a failure.
      // Without a listener, the error is dropped.
      if(listener != null) {
        listener.onRequestFailed(new NorneRaUnhandledException(e));
      }
    }
  }

}
