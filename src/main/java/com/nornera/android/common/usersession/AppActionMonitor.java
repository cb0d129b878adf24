package com.nornera.android.common.usersession;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;

import com.nornera.android.core.log.LogHelper;
import com.nornera.android.core.private_.ActionLifecycleMonitor;
import com.nornera.android.core.private_.AppEvent;
import com.nornera.android.core.util.WorkerThread;

import java.util.concurrent.TimeUnit;

/**
 * The AppActionMonitor monitors and emits callbacks for AppEvent actions. 
 * Also notifies when there are no more active actions
 * and the app goes to background.
 *
 */
public class AppActionMonitor implements ActionLifecycleMonitor.ActionLifecycleListener, Thread.UncaughtExceptionHandler {

    private static final String TAG = LogHelper.getTag(AppActionMonitor.class);

    static final int STATE_BACKGROUND = 0;
    static final int STATE_FOREGROUND = 1;

    private static final int MESSAGE_STATE_CHANGED = 1;

    /**
     * Delay before a background change is reported. A foreground change within this window cancels
     * it, so quick screen switches produce no callbacks.
     */
    private static final long DELAY_MILLIS = TimeUnit.SECONDS.toMillis(2);

    //region Attributes

    private final WorkerThread workerThread;

    private final MonitorHandler handler;

    private final ActionLifecycleMonitor lifecycleMonitor;

    /**
     * Read and written on the worker thread: action callbacks are posted there, and the handler
     * runs on the same looper.
     */
    @VisibleForTesting
    int state = STATE_BACKGROUND;

    @VisibleForTesting
    AppActionListener listener;

    /**
     * Only the most recently started event is tracked. Ending an older event leaves it untouched.
     */
    @VisibleForTesting
    String activeEventId;

    private Thread.UncaughtExceptionHandler defaultExceptionHandler;
    //endregion

    //region Constructor
    public AppActionMonitor() {
        workerThread = new WorkerThread("App Action Monitor", this);
        workerThread.start();
        handler = new MonitorHandler(workerThread.getLooper());
        lifecycleMonitor = ActionLifecycleMonitor.getInstance();
    }
    //endregion

    //region ActionLifecycleListener Methods
    @Override
    public void uncaughtException(@NonNull Thread thread, @NonNull Throwable ex) {
        if (defaultExceptionHandler != null) {
            defaultExceptionHandler.uncaughtException(thread, ex);
        }
    }

    @Override
    public void onActionStarted(final AppEvent event) {
        workerThread.post(new Runnable() {
            @Override
            public void run() {

                if (listener != null) {
                    listener.onScreenStarted(event.getId());
                }

                activeEventId = event.getId();
                updateForegroundState();
            }
        });
    }

    @Override
    public void onActionResumed(AppEvent event) {
    }

    @Override
    public void onActionPaused(AppEvent event) {
    }

    @Override
    public void onActionStopped(AppEvent event) {

    }

    @Override
    public void onActionCreated(AppEvent event) {
    }

    @Override
    public void onActionDestroyed(AppEvent event) {
    }

    @Override
    public void onActionEnded(final AppEvent event) {
        // The screen-ended callback runs for every ended event, even when its id differs from the
        // tracked one.
        workerThread.post(new Runnable() {
            @Override
            public void run() {

                if (listener != null) {
                    listener.onScreenEnded();
                }

                // Cleared only when the ended event is the tracked one. Otherwise a newer screen
                // would look inactive and trigger a background change.
                if (activeEventId != null
                        && activeEventId.equals(event.getId())) {
                    activeEventId = null;
                }

                updateForegroundState();
            }
        });
    }
    //endregion

    //region Methods

    /**
     * Registers this monitor to receive the action lifecycle callbacks.
     *
     * @param defaultExceptionHandler The default exception handler.
     */
    public void start(Thread.UncaughtExceptionHandler defaultExceptionHandler) {
        this.defaultExceptionHandler = defaultExceptionHandler;
        // Registers this monitor to receive action callbacks. The true argument is passed to the
        // lifecycle monitor.
        lifecycleMonitor.register(this, true);
    }

    /**
     * Unregisters from the lifecycleMonitor and stops the worker thread.
     */
    public void stop() {
        lifecycleMonitor.unregister(this);
        workerThread.quit();
    }

    /**
     * Sets the listener to receive callbacks.
     *
     * @param listener The listener who will receive callbacks.
     */
    public void setListener(final AppActionListener listener) {

        // The listener must not be null. It gets the current state on the worker thread, so it
        // does not wait for the next change.
        this.listener = listener;

        workerThread.post(new Runnable() {
            @Override
            public void run() {

                if (state == STATE_FOREGROUND) {

                    listener.onForeground();

                } else {

                    listener.onBackground();
                }
            }
        });
    }

    /**
     * Clears the listener.
     */
    public void clearListener() {
        listener = null;
    }
    //endregion

    //region Inner Classes
    public interface AppActionListener {

        /**
         * App went to foreground.
         */
        void onForeground();

        /**
         * App went to background.
         */
        void onBackground();

        /**
         * A screen was started.
         *
         * @param activityName The activity's name of the started screen.
         */
        void onScreenStarted(String activityName);

        /**
         * A screen was ended.
         */
        void onScreenEnded();
    }
    //endregion

    //region Private Methods

    private void updateForegroundState() {

        // A notification is scheduled only when the state really flips, not on every start or end.
        int previousState = state;

        boolean isAnyActionActive = activeEventId != null;

        state = isAnyActionActive ? STATE_FOREGROUND : STATE_BACKGROUND;

        if (state != previousState) {

            scheduleStateNotification();
        }
    }

    private void scheduleStateNotification() {
        // A pending message means the opposite change has not been delivered yet. Removing it
        // cancels both changes, and the listener keeps its last reported state.
        if (handler.hasMessages(MESSAGE_STATE_CHANGED)) {
            handler.removeMessages(MESSAGE_STATE_CHANGED);
        } else if (state == STATE_FOREGROUND) {
            // Foreground is delivered without delay. Background waits DELAY_MILLIS, so a quick
            // return to foreground cancels it.
            handler.sendEmptyMessage(MESSAGE_STATE_CHANGED);
        } else {
            handler.sendEmptyMessageDelayed(MESSAGE_STATE_CHANGED, DELAY_MILLIS);
        }
    }

    /**
     * Trigger listener state changes due a background timeout.
     */
    private class MonitorHandler extends Handler {

        private MonitorHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message inputMessage) {
            // Reports the state at delivery time, not at scheduling time.
            if (inputMessage.what == MESSAGE_STATE_CHANGED) {
                if (listener != null) {
                    if (state == STATE_FOREGROUND) {
                        listener.onForeground();
                    } else {
                        listener.onBackground();
                    }
                }
            } else {
                super.handleMessage(inputMessage);
            }
        }
    }
    //endregion
}
