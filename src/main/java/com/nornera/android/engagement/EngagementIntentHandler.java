/*
 * Turns broadcast intents into background work. A factory method picks the handler implementation,
 * and handleIntent hands a job to the background executor, which dispatches on the intent's
 * action. Each recognized action first initializes the engagement main module with the stored
 * options. It then either records the action and uploads pending events, or tracks a click on the
 * push message carried by the intent. Failures inside the job go to the error reporter instead of
 * reaching the caller.
 */
package com.nornera.android.engagement;

import com.nornera.android.core.private_.ErrorHandler;
import com.nornera.android.core.private_.TaskExecutors;
import com.nornera.android.core.private_.Job;
import com.nornera.android.core.private_.TaskBuilder;
import android.content.Context;
import android.content.Intent;

import com.nornera.android.core.log.LogHelper;
import com.nornera.android.core.private_.SdkException;
import com.nornera.android.core.util.Factories;
import com.nornera.android.core.util.FactoryRegistry;
import com.nornera.android.engagement.internal.ClickTracker;
import com.nornera.android.engagement.internal.EngageModules;
import com.nornera.android.engagement.internal.EngageServices;
import com.nornera.android.engagement.internal.NotificationClickIntentFactory;

public class EngagementIntentHandler
{
    private final String logTag = LogHelper.getTag(EngagementIntentHandler.class);

    /**
     * Uses the factory registered for this class when there is one, so other code can supply its
     * own handler; otherwise it falls back to a plain new instance.
     */
    static EngagementIntentHandler create()
    {
        Factories.Factory<EngagementIntentHandler> factory = FactoryRegistry.getFactory(EngagementIntentHandler.class);
        if (factory == null) {
            return new EngagementIntentHandler();
        }

        return factory.newInstance();
    }

    public void handleIntent(final Context context, final Intent intent)
    {
        // Taken before the job is submitted, so the background job keeps the application-wide
        // context rather than the one passed in.
        final Context appContext = context.getApplicationContext();

        TaskBuilder.create()
                .withExecutor(TaskExecutors.background())
                .withTask(new Job()
                {
                    @Override
                    public void run() throws SdkException
                    {
                        // Null intents and intents without an action are ignored without error.
                        // The check runs inside the job, so nothing happens on the calling thread
                        // either way.
                        if (intent == null || intent.getAction() == null)
                        {
                            return;
                        }

                        String intentAction = intent.getAction();

                        // Actions matching neither case fall through the switch and do nothing,
                        // not even initialization.
                        switch (intentAction)
                        {
                            case "com.nornera.android.engagement.9XH4P7RCQ1GUNZB8P4DV":
                                // In both branches initialization runs before any EngageServices
                                // call, using the options instance shared through getInstance.
                                EngageModules.engageMain.initialize(appContext, InLocoEngagementOptions.getInstance(appContext));
                                // record the action and upload pending events
                                EngageServices.getActionRecorder().record(intent.getAction(), System.currentTimeMillis());
                                EngageServices.getEventUploader().upload();
                                break;

                            case "com.android.nornera.ads.notification_click":
                                EngageModules.engageMain.initialize(appContext, InLocoEngagementOptions.getInstance(appContext));

                                ClickTracker clickTracker = EngageServices.getClickTracker();
                                // A click is tracked only when a push message can be extracted
                                // from the intent; otherwise this branch ends after
                                // initialization.
                                if (NotificationClickIntentFactory.extractPushMessage(intent) != null) {
                                    clickTracker.trackClick(NotificationClickIntentFactory.extractPushMessage(intent), null);
                                }
                                break;
                        }
                    }
                })
                .withErrorHandler(new ErrorHandler()
                {
                    @Override
                    public void onError(Throwable throwable) throws Throwable
                    {
                        // Any throwable from the job is reported together with this class's log
                        // tag and the main module.
                        EngageServices.getErrorReporter().report(logTag, throwable, EngageModules.engageMain);
                    }
                }).submit();
    }
}
