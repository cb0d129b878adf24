/*
 * Handles action intents delivered to the SDK. Each call opens a broadcast task, initializes the
 * SDK with the application context and, once that succeeds, moves the work to a background
 * executor. There the intent's action chooses a path. The registration-recovery action records a
 * scheduler-triggered event with timing data and retries registration. Every other non-null
 * action, listed or not, is tracked as a custom action event with its extras.
 */
package com.nornera.android.common;

import com.nornera.android.core.private_.Job;
import com.nornera.android.core.private_.TaskBuilder;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.nornera.android.common.core.InitCallback;
import com.nornera.android.common.core.InLocoInitializer;
import com.nornera.android.common.core.SdkModules;
import com.nornera.android.common.usersession.CustomActionEvent;
import com.nornera.android.common.usersession.SchedulerTriggeredEvent;
import com.nornera.android.common.usersession.CoreServices;
import com.nornera.android.common.usersession.UsageSource;
import com.nornera.android.core.log.LogHelper;
import com.nornera.android.core.private_.TaskExecutors;
import com.nornera.android.core.private_.BroadcastTask;
import com.nornera.android.core.util.Factories;
import com.nornera.android.core.util.FactoryRegistry;

class CommonActionHandler
{
    /**
     * Tag built from this class, passed to the error notifier when the background job throws so
     * that the report names this handler.
     */
    private final String logTag = LogHelper.getTag(CommonActionHandler.class);

    // Uses a registered factory when one is present, otherwise creates a new handler
    static CommonActionHandler getInstance()
    {
        // The registered factory's result is cast, so it must produce a CommonActionHandler.
        // Without a factory every call builds a new handler, and since the only field is the log
        // tag, calls share no state.
        Factories.Factory singletonHolder = (Factories.Factory) FactoryRegistry.getFactory(CommonActionHandler.class);
        return singletonHolder == null
                ? new CommonActionHandler()
                : (CommonActionHandler) singletonHolder.newInstance();
    }

    /**
     * The broadcast task is started before initialization and is finished on both paths: in
     * onFailure, or in the finally of the background task. Without that finish, the pending result
     * stays open and a job service's job is never finished.
     */
    void handleIntent(final Context context, final Intent intent, BroadcastReceiver.PendingResult result,
                      Runnable onFinished) {
        // Created and started before any asynchronous step, so the receiver's pending result is
        // held across both initialization and the background job.
        final BroadcastTask task = new BroadcastTask(context, CommonActionHandler.class.getSimpleName(), result, onFinished);
        task.start();
        InLocoInitializer.init(context.getApplicationContext(), new InitCallback() {
            @Override
            public void onSuccess() {
                // The switch runs on the background executor rather than on the thread that
                // delivered the init callback, and task.finish runs there too, after the switch.
                dispatchAsync(new Job() {
                    public void run() {
                        try {
                            // A null intent or null action skips all dispatch, but the finally
                            // block still finishes the task, so an empty intent just ends the
                            // broadcast.
                            if (intent != null && intent.getAction() != null) {
                                String action = intent.getAction();
                                Bundle extras = intent.getExtras();

                                // A string switch matches by equals, so an action must equal a
                                // case exactly, including letter case, or it falls to the default.
                                switch (action) {
                                    case "com.nornera.android.common.9XH4P7LCQ1GPNZB8K4DV":
                                        // Unlike the other cases, this one records a
                                        // SchedulerTriggeredEvent with timing taken from the
                                        // extras instead of a CustomActionEvent, then asks the
                                        // registration manager to retry.
                                        logRequest(context, "[Registration Recovery]");
                                        reportTimedEvent(action, intent.getExtras());
                                        CoreServices.registrationManager().retryRegistration();
                                        break;
                                    case "com.nornera.android.common.ZB6QFY2T71HZ3D7XXHKA":
                                        // The labelled cases below differ only in their log label;
                                        // each one, like the default, tracks a CustomActionEvent
                                        // carrying the raw action and extras.
                                        dispatchRequest(context, action, "[Remote Config Request]", extras);
                                        break;
                                    case "com.nornera.android.common.8L74OZECJGZELMEXIVLN":
                                        dispatchRequest(context, action, "[Remote Config Retry Request]", extras);
                                        break;
                                    case "com.nornera.android.common.DNYNW94VYG9WGL12N8Z0":
                                        dispatchRequest(context, action, "[Error Notifier Request]", extras);
                                        break;
                                    case "com.nornera.android.common.6NH0GJ7LDZ1OZ3QB7IBO":
                                        dispatchRequest(context, action, "[Error Notifier Retry Request]", extras);
                                        break;
                                    case "com.nornera.android.common.1WWDRBGQB1DXFRHOHO6C":
                                        dispatchRequest(context, action, "[Events Request]", extras);
                                        break;
                                    case "com.nornera.android.common.FQUWPCT6JTFCEWBRS9M2":
                                        dispatchRequest(context, action, "[Events Retry Request]", extras);
                                        break;
                                    case "com.nornera.android.common.IDC6GL1SJLA3YKSHRLLS":
                                        dispatchRequest(context, action, "[Critical Events Request]", extras);
                                        break;
                                    case "com.nornera.android.common.OJH6JZ4BW8PLVCMXLPFM":
                                        dispatchRequest(context, action, "[Critical Events Retry Request]", extras);
                                        break;
                                    case "com.nornera.android.common.2GDQQWW6GVZMEZ8Y4TIQ":
                                        dispatchRequest(context, action, "[Device Data Manager Request]", extras);
                                        break;
                                    case "com.nornera.android.common.DNEH518RGEHWPI0HL5RC":
                                        dispatchRequest(context, action, "[Device Data Manager Retry Request]", extras);
                                        break;
                                    case "com.nornera.android.common.FSK79Q1TSH601LPQL58G":
                                        dispatchRequest(context, action, "[Irregularity Manager Request]", extras);
                                        break;
                                    case "com.nornera.android.common.DZ2T7Y3LPPGQ1WVN49J5":
                                        dispatchRequest(context, action, "[Irregularity Manager Retry Request]", extras);
                                        break;
                                    default:
                                        // Unlisted actions are still tracked, with the action
                                        // string placed inside the label, so any action reaching
                                        // this point produces an event.
                                        dispatchRequest(context, action, "[Custom Action: " + action + "]", extras);
                                        break;
                                }
                            }
                        } catch (Throwable e) {
                            CoreServices.errorNotifier().report(CommonActionHandler.this.logTag, e, SdkModules.BASE_MODULE);
                            return;
                        } finally {
                            task.finish();
                        }

                    }
                });
            }

            @Override
            public void onFailure() {
                // When init fails the job never runs, so the task is finished here and no event is
                // tracked for this intent.
                task.finish();
            }
        });
    }

    /**
     * The original timestamp is read only when its key is present, because Bundle.getLong returns
     * 0 for a missing key. Example: now is 10,000 and the original is 7,000, giving a
     * timeDifference of 3,000 ms; with no key or a null bundle, both values are null.
     */
    private void reportTimedEvent(String action, Bundle bundle) {
        UsageSource usageSource = CoreServices.usageSource();
        long now = System.currentTimeMillis();
        Long originalTimestamp = bundle != null
                && bundle.containsKey("com.nornera.android.core.schedulers.EXTRA_ORIGINAL_TIMESTAMP")
                ? Long.valueOf(bundle.getLong("com.nornera.android.core.schedulers.EXTRA_ORIGINAL_TIMESTAMP"))
                : null;
        Long timeDifference = originalTimestamp != null ? Long.valueOf(now - originalTimestamp.longValue()) : null;
        String triggerType = bundle != null
                ? bundle.getString("com.nornera.android.core.schedulers.EXTRA_TRIGGER_TYPE")
                : null;

        SchedulerTriggeredEvent scheduledEvent = new SchedulerTriggeredEvent.Builder()
                .setAction(action)
                .setTimestamp(now)
                .setOriginalTimestamp(originalTimestamp)
                .setTimeDifference(timeDifference)
                .setTriggerType(triggerType)
                .setStandbyBucket(usageSource.getStandbyBucket())
                .build();

        CoreServices.eventTracker().track(scheduledEvent);
    }

    /**
     * The bundle is null when the intent carried no extras, and it is handed to the event
     * unchanged.
     */
    private void dispatchRequest(final Context context, String action, final String name,
                                 Bundle bundle) {
        logRequest(context, name);
        CoreServices.eventTracker().track(new CustomActionEvent(action, bundle));
    }

    private void logRequest(Context context, String name)
    {

    }

    /**
     * Runs the job on TaskExecutors.background(); anything the job does not catch itself goes to
     * the base module's error handler.
     */
    private static void dispatchAsync(Job request) {
        TaskBuilder.create().withExecutor(TaskExecutors.background()).withTask(request).withErrorHandler(SdkModules.BASE_MODULE).submit();
    }
}
