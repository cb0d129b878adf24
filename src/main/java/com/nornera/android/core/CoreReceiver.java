/*
 * Routes the SDK's alarm broadcasts to the job scheduler, off the main thread. Each receiver
 * lazily builds a Handler. The Handler checks that the SDK module is valid, then runs a pool task
 * that picks the work by intent action: a recovery pass for the recovery alarm, or a single-job
 * dispatch for a job alarm. Any exception escaping that task reaches the Handler's
 * uncaught-exception hook, which reports it as a critical error.
 */
package com.nornera.android.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.nornera.android.core.annotations.VisibleForTesting;
import com.nornera.android.core.log.CriticalErrorManager;
import com.nornera.android.core.log.LogHelper;
import com.nornera.android.core.schedulers.job_scheduler.JobScheduler;
import com.nornera.android.core.util.Factories;
import com.nornera.android.core.util.FactoryRegistry;
import com.nornera.android.core.util.ThreadPool;

/**
 * Receives the SDK's alarms and forwards them to the {@link JobScheduler}.
 */
public class CoreReceiver
        extends BroadcastReceiver
{

  /**
   * Created on the first broadcast and reused for later broadcasts that reach this receiver
   * instance.
   */
  private Handler handler;

  @Override
  public final void onReceive(Context context, final Intent intent)
  {
    if (handler == null)
      handler = Handler.create();
    handler.onReceive(context, intent);
  }

  public static class Handler
      implements Thread.UncaughtExceptionHandler
  {

    private final String tag = LogHelper.getTag(Handler.class);

    static Handler create()
    {
      // A factory registered for Handler.class takes precedence and can supply a subclass; without
      // one a plain Handler is used.
      Factories.EmptyConstructor factory = (Factories.EmptyConstructor) FactoryRegistry.getFactory(Handler.class);
      if (factory == null)
        return new Handler();
      return (Handler) factory.newInstance();
    }

    @VisibleForTesting
    protected void onReceive(final Context context, final Intent intent)
    {
      // When the SDK module is not valid, the broadcast is dropped and no work is queued.
      if (Environment.CoreModulesManager.SDK.isValid())
      {
        ThreadPool.execute(new Runnable()
        {
          @Override
          public void run()
          {
            String action = intent.getAction();
            // A null or unmatched action does nothing. The first case is the action JobScheduler
            // sets on its recovery alarm; the second is the one set on every job alarm.
            if (action != null)
              switch (action)
              {
                case "com.nornera.android.O4B3O4NJHA6745W3VSFO":
                  JobScheduler.onReceiveRecovery(context);
                  break;

                case "com.nornera.android.9YYWSTGWKXE6QF8UUAYJ":
                  JobScheduler.onReceive(context, intent);
                  break;
              }
          }
        }, this);
      }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex)
    {
      CriticalErrorManager.notifyError(tag, ex, Environment.CoreModulesManager.SDK, true);
    }

  }

}
