package com.nornera.android.common;

import com.nornera.android.core.private_.TaskExecutors;
import com.nornera.android.core.private_.Job;
import com.nornera.android.core.private_.TaskBuilder;
import android.content.Context;

import com.nornera.android.common.core.InitCallback;
import com.nornera.android.common.core.InLocoInitializer;
import com.nornera.android.common.core.SdkModules;
import com.nornera.android.common.usersession.CoreServices;
import com.nornera.android.common.usersession.CustomEvent;
import com.nornera.android.core.annotations.ApiAccess;
import com.nornera.android.core.log.DevLogger;
import com.nornera.android.core.util.Validator;

import java.util.Map;

/**
 * Class containing all events that can be tracked.
 */
@ApiAccess
public class InLocoEvents {

  /**
   * Tracks a custom event. Use it to track events like 'App Launched', 'Product Added to Cart'
   *                and other interactions in your app.
   *
   * @param context Current context.
   * @param eventName User set name for the custom event.
   */
  public static void trackEvent(final Context context, final String eventName) {
    // Without attributes, null is passed on, not an empty map.
    trackEvent(context, eventName, null);
  }

  /**
   * Tracks a custom event with attributes. Use it to track events like 'App Launched',
   *                                  'Product Added to Cart' and other interactions in your app.
   *
   * @param context   Current context.
   * @param eventName User set name for the custom event.
   * @param attributes Customer defined event attributes.
   */
  public static void trackEvent(final Context context, final String eventName, final Map<String, String> attributes) {
    try {
      // Only a null name is rejected; an empty name is accepted. The throw is caught below, so the
      // event is dropped with a warning and nothing is scheduled.
      Validator.notNull(eventName, "eventName");
      InLocoInitializer.init(context, new InitCallback() {
        @Override
        public void onSuccess() {
          broadcastCustomEvent(eventName, attributes);
        }

        @Override
        public void onFailure() {
          DevLogger.w("SDK initialization unsuccessful. Check the logs for more details.");
        }
      });
    } catch (Throwable t) {
      DevLogger.w("Could not track event " + eventName, t);
    }
  }

  /**
   * The event is logged on a background task for the base module. The success log runs only after
   * logEvent completes without throwing.
   */
  private static void broadcastCustomEvent(final String eventName, final Map<String, String> attributes) {
    TaskBuilder.create().withExecutor(TaskExecutors.background())
        .withTask(new Job() {
          @Override
          public void run() {
            CustomEvent customEvent = new CustomEvent(eventName, attributes);
            CoreServices.eventTracker().track(customEvent);
          }
        })
        .onSuccess(new Job() {
          @Override
          public void run() {
            Map<String, String> message = null;
            if (attributes != null)
              message = attributes;
            // When no attributes were given, the message reads "null".
            DevLogger.i("Event logged successfully: " + eventName + " " + message);
          }
        })
        .withErrorHandler(SdkModules.BASE_MODULE)
        .submit();
  }
}
