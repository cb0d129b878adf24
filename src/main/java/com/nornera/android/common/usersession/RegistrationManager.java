/*
 * Decides when to send the device registration and sends it as a registration event. Property
 * changes, consent changes, foreground, background and recovery retries all lead to
 * sendRegistration. That method builds the current registration and skips it when it equals the
 * stored one and the stored timestamp is within seven days. A delivered send stores the
 * registration and time and cancels the recovery job. Any failure schedules the recovery job.
 * start has to be called before change events reach this class.
 */
package com.nornera.android.common.usersession;

import android.support.annotation.VisibleForTesting;

import com.nornera.android.common.core.SdkModules;
import com.nornera.android.core.log.DevLogger;
import com.nornera.android.core.log.LogHelper;
import com.nornera.android.core.util.time.TimeProvider;

import java.util.concurrent.TimeUnit;

/**
 * Implementation of {@link RegistrationLifecycle} interface that handles
 * registrations.
 */
public class RegistrationManager implements RegistrationLifecycle {

  /**
   * Resend period for an unchanged registration: 7 days, which is 604,800,000 ms.
   */
  static final long EXPIRY_MS = TimeUnit.DAYS.toMillis(7);

  private static final String TAG = LogHelper.getTag(RegistrationLifecycle.class);

  private static final String CLASS_TAG = RegistrationManager.class.getSimpleName();

  private final EventManager dispatcher;

  private final RegistrationStorage registrationStorage;

  private final ConfigSettings registrationSource;

  private final PropertyStore propertyStore;

  private final TimeProvider timeProvider;

  private final EventsDispatcher requestSender;

  private final EventLogger errorLogger;

  /**
   * Handles PropertiesChangedEvent by running sendRegistration under the SDK module.
   */
  @VisibleForTesting final EventSubscriber<PropertiesChangedEvent> registrationEventListener;

  /**
   * Handles PrivacyConsentChangedEvent by running sendRegistration under the SDK module.
   */
  @VisibleForTesting final EventSubscriber<PrivacyConsentChangedEvent> propertiesEventListener;

  private final RegistrationRecovery recovery;

  public RegistrationManager(Builder builder) {
    this.dispatcher = builder.dispatcher;
    this.registrationStorage = builder.registrationStorage;
    this.registrationSource = builder.registrationSource;
    this.propertyStore = builder.propertyStore;
    this.timeProvider = builder.timeProvider;
    this.requestSender = builder.requestSender;
    this.errorLogger = builder.errorLogger;
    this.recovery = builder.recovery;
    registrationEventListener = new EventSubscriber<>(SdkModules.SDK_MODULE, CLASS_TAG,
        new EventHandler<PropertiesChangedEvent>() {
          @Override public void onEvent(PropertiesChangedEvent event) {
            sendRegistration();
          }
        });
    propertiesEventListener = new EventSubscriber<>(SdkModules.SDK_MODULE, CLASS_TAG,
        new EventHandler<PrivacyConsentChangedEvent>() {
          @Override public void onEvent(PrivacyConsentChangedEvent event) {
            sendRegistration();
          }
        });
  }

  @Override public void start() {
    dispatcher.subscribe(PropertiesChangedEvent.class, registrationEventListener);
    dispatcher.subscribe(PrivacyConsentChangedEvent.class, propertiesEventListener);
  }

  /**
   * Foreground and background both trigger a send, so a registration past the seven-day window is
   * refreshed when the app changes state.
   */
  @Override public void onForeground() {
    dispatcher.scheduleTask(CLASS_TAG, SdkModules.SDK_MODULE, new Runnable() {
      @Override public void run() {
        sendRegistration();
      }
    });
  }

  @Override public void onBackground() {
    dispatcher.scheduleTask(CLASS_TAG, SdkModules.SDK_MODULE, new Runnable() {
      @Override public void run() {
        sendRegistration();
      }
    });
  }

  /**
   * Sends the registration again after a send failed. The registration recovery job calls this;
   * an unchanged registration that was delivered is not sent again.
   */
  public void retryRegistration() {
    dispatcher.scheduleTask(CLASS_TAG, SdkModules.SDK_MODULE, new Runnable() {
      @Override public void run() {
        sendRegistration();
      }
    });
  }

  /**
   * Each call takes a fresh snapshot of config values and properties, so the registration sent is
   * the one current at run time, not at trigger time.
   */
  private void sendRegistration() {
    try {
      final ConfigValues configValues = registrationSource.getConfigValues();

      final Registration registration = new Registration.Builder()
          .setAdTrackingEnabled(configValues.getAdTrackingEnabled())
          .setConsentState(configValues.getConsentState())
          .setProperties(propertyStore.getAllProperties())
          .build();
      Registration storedRegistration = registrationStorage.getRegistration();

      // Example: a matching registration stored 3 days ago returns here, while one stored 8 days
      // ago is sent again. A null stored registration always leads to a send.
      if (storedRegistration != null && storedRegistration.equals(registration) && !timeProvider
          .isExpired(registrationStorage.getTimestamp(), EXPIRY_MS)) {
        return;
      }
      // The version is incremented before sending, so a failed attempt still uses up a number and
      // every attempt carries a new one.
      final RegistrationRequest request = new RegistrationRequest(registration,
          registrationStorage.incrementVersion());
      RegistrationEvent event = new RegistrationEvent.Builder().setRequest(request)
                                                               .setDeviceInfo(configValues)
                                                               .setTimestamp(timeProvider.now())
                                                               .build();
      // Both callbacks post their work back to the dispatcher, so storage updates and recovery
      // calls run as SDK module tasks rather than on the sender's callback.
      requestSender.sendEvent(event.toSdkEvent(), new EventCallback() {

        @Override public void onSuccess() {
          dispatcher.scheduleTask(CLASS_TAG, SdkModules.SDK_MODULE, new Runnable() {
            @Override public void run() {
              // The registration is stored only after delivery, so after a failure the old one
              // stays and the next trigger sends again.
              registrationStorage.setRegistration(registration);
              // The expiry check above compares against this stored value, which comes from
              // currentTimeMillis, while the event timestamp came from now().
              registrationStorage.setTimestamp(timeProvider.currentTimeMillis());
              // A delivered registration makes the periodic recovery job unnecessary.
              recovery.cancel();
              DevLogger.i("Event sent: registration_event");
            }
          });
        }

        @Override public void onError(final com.nornera.android.core.private_.SendError sendError) {
          dispatcher.scheduleTask(CLASS_TAG, SdkModules.SDK_MODULE, new Runnable() {
            @Override public void run() {
              DevLogger.w("Failed to send event: registration_event");
              // Failed to send event, scheduling a registration recovery
              recovery.schedule();
              // Only SdkException failures reach the error logger.
              handleError(sendError);
            }
          });

        }

      });
    } catch (Throwable throwable) {
      // Any failure while building or sending is caught here, so event and lifecycle callers never
      // see it. A registration recovery is scheduled on this path as well.
      DevLogger.w("Failed to send event: registration_event");
      recovery.schedule();
      handleError(throwable);
    }
  }

  /**
   * Logs only SdkException instances; other throwables are left with the DevLogger warning already
   * written.
   */
  private void handleError(Throwable throwable) {
    if (throwable instanceof com.nornera.android.core.private_.SdkException) {
      errorLogger.logError(TAG, throwable, SdkModules.SDK_MODULE);
    }
  }

  /**
   * Builder class as builder pattern.
   */
  public static class Builder {

    private EventManager dispatcher;

    private RegistrationStorage registrationStorage;

    private ConfigSettings registrationSource;

    private PropertyStore propertyStore;

    private TimeProvider timeProvider;

    private EventsDispatcher requestSender;

    private EventLogger errorLogger;

    private RegistrationRecovery recovery;

    public Builder setDispatcher(EventManager dispatcher) {
      this.dispatcher = dispatcher;
      return this;
    }

    public Builder setRegistrationStorage(RegistrationStorage registrationStorage) {
      this.registrationStorage = registrationStorage;
      return this;
    }

    public Builder setRegistrationSource(ConfigSettings registrationSource) {
      this.registrationSource = registrationSource;
      return this;
    }

    public Builder setTimeProvider(TimeProvider timeProvider) {
      this.timeProvider = timeProvider;
      return this;
    }

    public Builder setErrorLogger(EventLogger errorLogger) {
      this.errorLogger = errorLogger;
      return this;
    }

    public Builder setRequestSender(EventsDispatcher requestSender) {
      this.requestSender = requestSender;
      return this;
    }

    public Builder setPropertyStore(PropertyStore propertyStore) {
      this.propertyStore = propertyStore;
      return this;
    }

    public Builder setRecovery(RegistrationRecovery recovery) {
      this.recovery = recovery;
      return this;
    }

    /**
     * Returns the built RegistrationManager
     *
     * @return built RegistrationManager
     */
    public RegistrationManager build() {
      return new RegistrationManager(this);
    }
  }
}
