/*
 * Turns the foreground, background and screen callbacks from AppActionMonitor into user sessions,
 * screen sessions and events published on an EventManager. start creates a worker thread. Each
 * callback sets appState at once and then posts its work to that thread, so session state is
 * normally updated on one thread. While a session runs, a Timer periodically writes it to
 * UserSessionStorage with a fresh end time. A session still in storage therefore means the
 * previous run never reached endUserSession, and start republishes it. Screen sessions are kept
 * only when trackScreens is set, and they are published when the next screen replaces them or when
 * the user session ends.
 */
package com.nornera.android.common.usersession;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;

import com.nornera.android.core.util.time.TimeProvider;
import com.nornera.android.core.util.Validator;
import com.nornera.android.core.util.WorkerThread;

import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Class for manage the user session.
 */

public class UserSessionManager implements SessionTracker {

    //region Attributes

    private AppActionMonitor appActionMonitor;

    private TimeProvider timeProvider;

    private UserSessionStorage userSessionStorage;

    private EventManager eventStream;

    /**
     * This is both the delay and the period of the refresh timer: with 60000, the stored session
     * is first rewritten after 60 s and then every 60 s.
     */
    @VisibleForTesting
    long sessionTimeoutMillis;

    @VisibleForTesting
    boolean trackScreens;

    /**
     * Non-null while a user session is running. startUserSession uses it as the guard against
     * starting a second session, and cancelTimer resets it to null.
     */
    @VisibleForTesting
    Timer timer;

    @VisibleForTesting
    AppActionMonitor.AppActionListener appActionListener;

    @VisibleForTesting
    UserSession userSession;

    /**
     * Reuses UserSession, with the screen name in place of the session id and the screen's own
     * start and end times.
     */
    @VisibleForTesting
    UserSession screenSession;
    //endregion

    long screenTimeoutMillis;

    /**
     * Reset to null in endUserSession, so the first screen after a return to foreground begins a
     * new screen session and ties it to the new user session.
     */
    private String currentScreen;

    private WorkerThread looperThread;

    /**
     * getAppState reads this from any thread. The callbacks set it before posting their work, so
     * readers see the new state even while that work is still queued.
     */
    private AtomicReference<String> appState;

    private UserSessionManager(Builder builder) {

        trackScreens = builder.trackScreens;
        appActionMonitor = builder.appActionMonitor;
        timeProvider = builder.timeProvider;
        userSessionStorage = builder.userSessionStorage;
        eventStream = builder.eventStream;
        appState = new AtomicReference<>("BACKGROUND");

        appActionListener = new AppActionMonitor.AppActionListener() {

            @Override
            public void onForeground() {

                appState.set("FOREGROUND");

                looperThread.post(new Runnable() {
                    @Override
                    public void run() {
                        // The flag is stored before FirstOpeningInfo is published, so the event
                        // goes out once for as long as the preferences keep the flag.
                        if (!userSessionStorage.isFirstOpeningRegistered()) {
                            userSessionStorage.setFirstOpeningRegistered(true);
                            eventStream.publish(new FirstOpeningInfo());
                        }
                        eventStream.publish(new AppStateEvent("FOREGROUND"));
                        // Does nothing if a session is already running, for example when a tracked
                        // screen has already started it.
                        startUserSession();
                    }
                });
            }

            @Override
            public void onBackground() {

                appState.set("BACKGROUND");

                looperThread.post(new Runnable() {
                    @Override
                    public void run() {
                        endUserSession();
                    }
                });
            }

            @Override
            public void onScreenStarted(final String screenName) {

                // On a move to foreground, this runnable is posted before the onForeground one,
                // because AppActionMonitor reports the screen before it sends its state message.
                // With trackScreens, updateScreenSession is therefore what starts the user
                // session.
                looperThread.post(new Runnable() {
                    @Override
                    public void run() {
                        eventStream.publish(new ScreenEvent(screenName));
                        updateScreenSession(screenName);
                    }
                });
            }

            @Override
            public void onScreenEnded() {

                looperThread.post(new Runnable() {
                    @Override
                    public void run() {

                        endScreenSession();
                    }
                });
            }
        };

        // If there is no user session config, both intervals fall back to the defaults in
        // UserSessionConfig. screenTimeoutMillis, taken from the app-open minimum interval, is the
        // gap that isSessionExpired checks.
        sessionTimeoutMillis = builder.configManager.getUserSessionConfig() !=
                null ? builder.configManager.getUserSessionConfig().getUserSessionUpdateInterval() : UserSessionConfig.DEFAULT_USER_SESSION_UPDATE_INTERVAL;

        screenTimeoutMillis = builder.configManager.getUserSessionConfig() !=
                null ? builder.configManager.getUserSessionConfig().getAppOpenEventMinInterval() : UserSessionConfig.DEFAULT_APP_OPEN_EVENT_MIN_INTERVAL;
    }

    @Override
    public String getAppState() {
        return appState.get();
    }

    @Override
    public void start(@NonNull Thread.UncaughtExceptionHandler handler) {

        appActionMonitor.start(handler);

        // The listener is set last, after this thread is running. Every callback posts to
        // looperThread, so the thread must exist before any callback can arrive.
        looperThread = new WorkerThread("User Session Manager", handler);
        looperThread.start();

        looperThread.post(new Runnable() {
            @Override
            public void run() {

                // Recovers the session the previous run left in storage, publishes it and clears
                // it so it is sent once. The stored screen session is sent with it only when a
                // user session was found and screens are tracked.
                UserSession lastUserSession = userSessionStorage.getLastUserSession();

                UserSession lastScreenSession = userSessionStorage.getLastScreenSession();

                if (lastUserSession != null) {

                    eventStream.publish(new UserSessionData(lastUserSession));
                    userSessionStorage.clearUserSession();

                    if (trackScreens && lastScreenSession != null) {

                        eventStream.publish(new ScreenViewData(lastScreenSession, lastUserSession));
                        userSessionStorage.clearScreenSession();
                    }
                }
            }
        });

        appActionMonitor.setListener(appActionListener);
    }

    @VisibleForTesting
    public void stop() {
        // Cancels refreshes, then clears the listener and stops the monitor's registration and
        // thread.
        cancelTimer();
        appActionMonitor.clearListener();
        appActionMonitor.stop();
    }

    //region Inner Classes
    public static class Builder {

        private Context context;

        private AppActionMonitor appActionMonitor;

        private TimeProvider timeProvider;

        private DeviceInfoSource configManager;

        private UserSessionStorage userSessionStorage;

        private boolean trackScreens;

        private EventManager eventStream;

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        public Builder setAppActionMonitor(AppActionMonitor appActionMonitor) {
            this.appActionMonitor = appActionMonitor;
            return this;
        }

        public Builder setTimeProvider(TimeProvider timeProvider) {
            this.timeProvider = timeProvider;
            return this;
        }

        public Builder setConfigManager(DeviceInfoSource configManager) {
            this.configManager = configManager;
            return this;
        }

        public Builder setUserSessionStorage(UserSessionStorage userSessionStorage) {
            this.userSessionStorage = userSessionStorage;
            return this;
        }

        public Builder setTrackScreens(boolean trackScreens) {
            this.trackScreens = trackScreens;
            return this;
        }

        public Builder setEventStream(EventManager eventStream) {
            this.eventStream = eventStream;
            return this;
        }

        public UserSessionManager build() {

            // Each dependency is checked with Validator.notNull before the manager is built.
            // trackScreens is not checked and stays false unless it is set.
            Validator.notNull(context, "Context");
            Validator.notNull(appActionMonitor, "App Action Monitor");
            Validator.notNull(timeProvider, "Time Provider");
            Validator.notNull(configManager, "Config Manager");
            Validator.notNull(userSessionStorage, "User Session Database");
            Validator.notNull(eventStream, "Stream");

            return new UserSessionManager(this);
        }
    }
    //endregion

    //region Private Methods
    private void startUserSession() {

        if (timer != null) {

            return;
        }

        // An app open is counted only when timeProvider reports that screenTimeoutMillis has
        // passed since the last stored app-open time. The new time is stored before AppOpenInfo is
        // published.
        if (isSessionExpired()) {

            userSessionStorage.setLastAppOpenTimestamp(timeProvider.getTimestamp());
            eventStream.publish(new AppOpenInfo());
        }

        timer = new Timer();

        long now = timeProvider.currentTimeMillis();

        // The start and end times both begin at now, and a random UUID identifies the session.
        // Nothing is saved until the first timer tick, sessionTimeoutMillis later.
        userSession = new UserSession(UUID.randomUUID().toString(), now, now);

        timer.schedule(new TimerTask() {

            @Override
            public void run() {

                // The TimerTask runs on the Timer's own thread, so it only posts the refresh to
                // looperThread, where userSession is otherwise read and written.
                looperThread.post(new Runnable() {
                    @Override
                    public void run() {
                        refreshUserSession();
                    }
                });

            }
        }, sessionTimeoutMillis, sessionTimeoutMillis);
    }

    private void endUserSession() {

        // Cancelled first, so no new refresh is scheduled after this point.
        cancelTimer();

        if (userSession != null) {

            long now = timeProvider.currentTimeMillis();

            userSession.setEndTime(now);

            // The open screen gets the same end time as the user session and is published before
            // it. Storage is cleared afterwards, so the next start finds nothing to republish.
            if (trackScreens && screenSession != null) {
                screenSession.setEndTime(now);
                eventStream.publish(new ScreenViewData(screenSession, userSession));
                userSessionStorage.clearScreenSession();
            }

            eventStream.publish(new UserSessionData(userSession));
            userSession = null;
        }

        // BACKGROUND is published even when no session was running.
        eventStream.publish(new AppStateEvent("BACKGROUND"));

        userSessionStorage.clearUserSession();

        currentScreen = null;
    }

    private void updateScreenSession(String activityName) {

        if (!trackScreens) return;

        // A repeat of the current screen name keeps the existing screen session. Example: screen A
        // starting at 1000 starts the user session and takes its start time. If A ends at 5000 and
        // B starts at 5100, A is published as 1000 to 5000 and B begins at 5100. Without a
        // recorded end, the published screen keeps its creation time as its end.
        if (!activityName.equals(currentScreen)) {

            long creationTime;

            if (currentScreen == null) {

                startUserSession();

                // userSession is set here, because startUserSession either created it or returned
                // early when a timer, and with it a session, already existed.
                creationTime = userSession.getStartTime();

            } else {

                eventStream.publish(new ScreenViewData(screenSession, userSession));

                userSessionStorage.clearScreenSession();

                creationTime = timeProvider.currentTimeMillis();
            }

            screenSession = new UserSession(activityName, creationTime, creationTime);
        }

        currentScreen = activityName;
    }

    private void endScreenSession() {

        long now = timeProvider.currentTimeMillis();

        // Only stores the screen with its end time. Publishing waits for the next screen or for
        // endUserSession, and start republishes the stored screen if the run ends before either.
        if (trackScreens && screenSession != null) {

            screenSession.setEndTime(now);
            userSessionStorage.saveScreenSession(screenSession);
        }
    }

    private void cancelTimer() {

        if (timer != null) {
            timer.purge();
            timer.cancel();
        }

        // Nulling the field lets the next startUserSession create a fresh Timer, since a cancelled
        // java.util.Timer cannot schedule new tasks.
        timer = null;
    }

    private void refreshUserSession() {

        long now = timeProvider.currentTimeMillis();

        // Overwrites the stored session with the end time now, so after an unexpected exit the
        // next start publishes it with its last refreshed end. A tick that runs after
        // endUserSession finds userSession null and writes nothing.
        if (userSession != null) {

            userSession.setEndTime(now);
            userSessionStorage.saveUserSession(userSession);
        }
    }

    private boolean isSessionExpired() {

        return timeProvider.hasElapsed(userSessionStorage.getLastAppOpenTimestamp(), screenTimeoutMillis);
    }
    //endregion

    //region Test Methods
    @VisibleForTesting
    public void markFirstOpeningRegistered() {

        // Setting the flag stops onForeground from publishing FirstOpeningInfo.
        userSessionStorage.setFirstOpeningRegistered(true);
    }
    //endregion
}
