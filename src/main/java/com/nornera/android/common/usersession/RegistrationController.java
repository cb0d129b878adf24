/*
 * Wires the remote configuration flow: a periodic scheduler asks for updates, the loader fetches
 * the configuration, and results are saved and published as a ConfigBundleEvent. Listener
 * callbacks and the enable and reset commands run as tasks on the dispatcher under the remote
 * config module, not on the caller's thread. start attaches both listeners before the scheduler
 * subscribes. reset clears the listeners and unsubscribes.
 */
package com.nornera.android.common.usersession;

import android.support.annotation.VisibleForTesting;

import com.nornera.android.common.core.SdkModules;

public class RegistrationController implements RegistrationControl {

  private static final String TAG = RegistrationController.class.getSimpleName();

  private EventManager dispatcher;

  private ConfigsLoader configsLoader;

  private RemoteConfigStorage configStorage;

  private PeriodicRequestScheduler updateScheduler;

  /**
   * Routes loader results to the private handlers below; the field is package-visible for tests.
   */
  @VisibleForTesting ConfigListener configListener;

  @VisibleForTesting NetworkListener updateListener;

  private RegistrationController(Builder builder) {
    this.dispatcher = builder.dispatcher;
    this.configStorage = builder.configStorage;
    this.configsLoader = builder.configsLoader;
    this.updateScheduler = builder.updateScheduler;
    configListener = new ConfigListener() {
      @Override public void onConfigChanged(JsonSource config) {
        RegistrationController.this.onConfigChanged(config);
      }

      @Override public void onConfigError(com.nornera.android.core.private_.SendError error) {
        RegistrationController.this.onConfigError(error);
      }
    };

    // Each update request from the scheduler becomes a load task on the dispatcher rather than
    // loading on the scheduler's callback.
    updateListener = new NetworkListener() {
      @Override public void onUpdateRequested() {
        dispatcher.scheduleTask(TAG, SdkModules.REMOTE_CONFIG_MODULE, new Runnable() {
          @Override public void run() {
            configsLoader.load();
          }
        });
      }
    };
  }

  @Override public void start() {
    // Listeners are attached before subscribe, so an update signal that follows subscribing
    // already has a listener to reach.
    updateScheduler.setListener(updateListener);
    configsLoader.setListener(configListener);
    updateScheduler.subscribe();
  }

  @Override public void enable() {
    dispatcher.scheduleTask(TAG, SdkModules.REMOTE_CONFIG_MODULE, new Runnable() {
      @Override public void run() {
        updateScheduler.update(true);
      }
    });
  }

  @Override public void reset() {
    dispatcher.scheduleTask(TAG, SdkModules.REMOTE_CONFIG_MODULE, new Runnable() {
      @Override public void run() {
        updateScheduler.clearListener();
        configsLoader.clearListener();
        updateScheduler.unsubscribe();
      }
    });

  }

  /**
   * Reads the last saved configuration straight from storage; null when nothing usable is stored.
   */
  @Override public JsonSource getRegistration() {
    return configStorage.load();
  }

  private void onConfigChanged(final JsonSource config) {
    dispatcher.scheduleTask(TAG, SdkModules.REMOTE_CONFIG_MODULE, new Runnable() {
      @Override public void run() {
        // The configuration is saved before the event is published, so a subscriber that calls
        // getRegistration sees the new value.
        updateScheduler.onUpdateSucceeded();
        configStorage.save(config);
        dispatcher.publish(new ConfigBundleEvent(config));
      }
    });

  }

  private void onConfigError(final com.nornera.android.core.private_.SendError error) {
    dispatcher.scheduleTask(TAG, SdkModules.REMOTE_CONFIG_MODULE, new Runnable() {
      @Override public void run() {
        // Failures are only reported to the scheduler; the stored configuration is left as it was.
        updateScheduler.onUpdateFailed(error);
      }
    });
  }

  public static class Builder {

    private EventManager dispatcher;

    private ConfigsLoader configsLoader;

    private RemoteConfigStorage configStorage;

    private PeriodicRequestScheduler updateScheduler;

    public Builder setDispatcher(EventManager dispatcher) {
      this.dispatcher = dispatcher;
      return this;
    }

    public Builder setConfigsLoader(ConfigsLoader configsLoader) {
      this.configsLoader = configsLoader;
      return this;
    }

    public Builder setConfigStorage(RemoteConfigStorage configStorage) {
      this.configStorage = configStorage;
      return this;
    }

    public Builder setUpdateScheduler(PeriodicRequestScheduler updateScheduler) {
      this.updateScheduler = updateScheduler;
      return this;
    }

    public RegistrationController build() {
      return new RegistrationController(this);
    }
  }
}
