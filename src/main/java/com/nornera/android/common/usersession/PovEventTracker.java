/*
 * Builds POV events for sign-up, login and transaction callbacks, stores the latest of each in
 * PovStorage with a timestamp and sends it through EventsDispatcher. Each callback only schedules
 * a task on the EventManager, so building, storing and sending all happen inside those tasks. A
 * new event gets a random operation id and version 0; onComplete later resends each stored event
 * once, as version 1, if it was stored less than EXPIRY_MILLIS ago. Send results are only logged
 * and never clear storage, so a stored event stays until it is replaced or dropped by PovStorage.
 */
package com.nornera.android.common.usersession;

import android.location.Address;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.nornera.android.common.TransactionAddress;
import com.nornera.android.common.core.SdkModules;
import com.nornera.android.core.log.DevLogger;
import com.nornera.android.core.util.time.TimeProvider;
import com.nornera.android.core.private_.SendError;
import com.nornera.android.core.util.TimeUtils;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class PovEventTracker implements AddressLookupListener {
    private static final String TAG = PovEventTracker.class.getSimpleName();
    /**
     * 24 hours, which is 86,400,000 ms; stored events older than this are not resent.
     */
    private static final long EXPIRY_MILLIS = TimeUnit.HOURS.toMillis(24); // 1 day
    /**
     * retryEvent bumps the stored version and stops when the result reaches this value: a version
     * 0 event is resent as 1, while a stored version 1 gives 2 and is skipped, so each event gets
     * at most one resend.
     */
    private static final int MAX_RETRIES = 2;

    private final EventManager executor;
    private final EventsDispatcher eventSender;
    private final PovStorage storage;
    private final ConfigSettings metadataProvider;
    private final TimeProvider clock;

    private PovEventTracker(Builder builder) {
        this.executor = builder.executor;
        this.eventSender = builder.eventSender;
        this.storage = builder.storage;
        this.metadataProvider = builder.metadataProvider;
        this.clock = builder.timer;
    }

    @Override
    public void onComplete() {
        executor.scheduleTask(TAG, SdkModules.SDK_MODULE, new Runnable() {
            @Override
            public void run() {
                // The three event types are retried independently, each with its own stored event
                // and timestamp.
                retryEvent("pov_sign_up_event", storage.getSignUpEvent(), storage.getSignUpTimestamp());
                retryEvent("pov_login_event", storage.getLoginEvent(), storage.getLoginTimestamp());
                retryEvent("pov_transaction_event", storage.getTransactionEvent(), storage.getTransactionTimestamp());
            }
        });
    }

    @Override
    public void onAddressResolved(@Nullable final String signUpId, @Nullable final Address address) {
        executor.scheduleTask(TAG, SdkModules.SDK_MODULE, new Runnable() {
            @Override
            public void run() {
                // The address is optional; without it the event carries only the sign-up id.
                PovMetadata.Builder builder = new PovMetadata.Builder().setSignUpId(signUpId);
                if (address != null) {
                    builder = builder.setUserAddress(LocationResolver.resolveAddress(new PersistableAddress(address).toUserAddress()));
                }
                final PovEvent povEvent = buildEvent(builder.build());

                // The event and its time are stored before sending, so onComplete can resend it
                // later whatever the outcome of this send.
                storage.saveSignUpEvent(povEvent);
                storage.setSignUpTimestamp(clock.now());

                sendEvent("pov_sign_up_event", povEvent);
            }
        });
    }

    @Override
    public void onAddressError(final String accountId, final String loginId) {
        executor.scheduleTask(TAG, SdkModules.SDK_MODULE, new Runnable() {
            @Override
            public void run() {
                final PovMetadata metadata = new PovMetadata.Builder()
                        .setAccountId(accountId)
                        .setLoginId(loginId)
                        .build();
                final PovEvent povEvent = buildEvent(metadata);

                storage.saveLoginEvent(povEvent);
                storage.setLoginTimestamp(clock.now());

                sendEvent("pov_login_event", povEvent);
            }
        });
    }

    @Override
    public void onTransactionAddresses(@NonNull final String accountId,
                                       @Nullable final String transactionId,
                                       @Nullable final Set<TransactionAddress> transactionAddresses) {
        executor.scheduleTask(TAG, SdkModules.SDK_MODULE, new Runnable() {
            @Override
            public void run() {
                final PovMetadata metadata = new PovMetadata.Builder()
                        .setAccountId(accountId)
                        .setTransactionId(transactionId)
                        .setTransactionAddresses(transactionAddresses)
                        .build();
                final PovEvent povEvent = buildEvent(metadata);

                storage.saveTransactionEvent(povEvent);
                storage.setTransactionTimestamp(clock.now());

                sendEvent("pov_transaction_event", povEvent);
            }
        });
    }

    private void retryEvent(@NonNull String eventName,
                            @Nullable PovEvent povEvent,
                            long eventTimestamp) {
        if (povEvent == null) {
            return; // doesn't save if it was null
        }

        // The next version is derived from the stored one; events from buildEvent start at 0, so a
        // first retry sends version 1.
        int version = povEvent.getVersion() + 1;
        if (version >= MAX_RETRIES) {
            return;
        }

        // The stored timestamp, not the event, decides expiry; PovStorage returns 0 for a
        // timestamp it cannot read.
        if (!isRecent(eventTimestamp)) {
            return;
        }

        // Keeps the operation id and metadata and changes only the version, so the resend carries
        // the same id as the first send.
        povEvent = povEvent.toBuilder().setVersion(version).build();
        sendEvent(eventName, povEvent);

        // Storing the resent event makes version 1 the stored one, which the MAX_RETRIES check
        // rejects on the next onComplete; the fresh timestamp also restarts the expiry window.
        long timestamp = clock.now();

        // Picks the storage slot by event name; only the three names passed from onComplete are
        // handled, and any other name would be sent without being stored.
        if (eventName.equals("pov_sign_up_event")) {
            storage.saveSignUpEvent(povEvent);
            storage.setSignUpTimestamp(timestamp);
        } else if (eventName.equals("pov_login_event")) {
            storage.saveLoginEvent(povEvent);
            storage.setLoginTimestamp(timestamp);
        } else if (eventName.equals("pov_transaction_event")) {
            storage.saveTransactionEvent(povEvent);
            storage.setTransactionTimestamp(timestamp);
        }
    }

    private void sendEvent(final String eventName, final PovEvent povEvent) {
        final DeviceInfo deviceInfo = metadataProvider.getDeviceInfo();

        // Wraps the POV event with its name, the clock's timestamp and device info from
        // ConfigSettings before converting it for the dispatcher.
        final NamedEvent event = new NamedEvent.Builder()
                .setEventSource(povEvent)
                .setEventName(eventName)
                .setTimestamp(clock.getTimestamp())
                .setDeviceInfo(deviceInfo)
                .build();

        // Both outcomes are only logged; storage is left unchanged either way.
        eventSender.sendEvent(event.toSdkEvent(), new EventCallback() {
            @Override
            public void onSuccess() {
                DevLogger.i("Event sent: " + eventName);
            }

            @Override
            public void onError(SendError error) {
                DevLogger.w("Failed to send event: " + eventName);
            }
        });
    }

    private PovEvent buildEvent(PovMetadata metadata) {
        // A random UUID gives every new event its own operation id, and version 0 marks the first
        // send.
        return new PovEvent.Builder()
                .setOperationId(UUID.randomUUID().toString())
                .setVersion(0)
                .setMetadata(metadata)
                .build();
    }

    /**
     * True when the timestamp lies within EXPIRY_MILLIS before now; a later one (a clock set back)
     * is not recent. A timestamp that was never stored reads as 0.
     */
    boolean isRecent(long eventTimestamp) {
        return TimeUtils.isWithinInterval(eventTimestamp, clock.now(), EXPIRY_MILLIS);
    }

    // builder

    public static class Builder {
        private EventManager executor;
        private EventsDispatcher eventSender;
        private PovStorage storage;
        private ConfigSettings metadataProvider;
        private TimeProvider timer;

        public Builder setExecutor(EventManager executor) {
            this.executor = executor;
            return this;
        }

        public Builder setStorage(PovStorage storage) {
            this.storage = storage;
            return this;
        }

        public Builder setMetadataProvider(ConfigSettings metadataProvider) {
            this.metadataProvider = metadataProvider;
            return this;
        }

        public Builder setTimer(TimeProvider timer) {
            this.timer = timer;
            return this;
        }

        public Builder setEventSender(EventsDispatcher eventSender) {
            this.eventSender = eventSender;
            return this;
        }

        /**
         * No setter is required before build; fields left unset stay null in the tracker.
         */
        public PovEventTracker build() {
            return new PovEventTracker(this);
        }
    }
}
