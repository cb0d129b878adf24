/*
 * Decides when device irregularity evidence is worth recording, then records it. Evidence arrives
 * either as a BitmapGenerationEvent from the event bus or by a scheduler-driven pull from the
 * evidence source, and both paths run the same enabled check and shouldRecord test before calling
 * persist. persist writes the bitmap with the current time to the storage that shouldRecord reads
 * back, so each recording shapes the next decision, and then publishes the evidence. start
 * attaches the subscriber and the scheduler listener, so neither path can fire before it runs.
 */
package com.nornera.android.common.usersession;

import android.support.annotation.VisibleForTesting;
import com.nornera.android.common.core.SdkModules;
import com.nornera.android.core.log.LogHelper;
import com.nornera.android.core.util.time.TimeProvider;
import com.nornera.android.core.util.TimeUtils;

public class IrregularityMonitor
        implements Lifecycle
{
    public static final String TAG = LogHelper.getTag(IrregularityMonitor.class);

    /**
     * Builder names map onto these fields: history becomes timestampStore, store becomes
     * evidenceSource, stream becomes scheduler, and dispatcher becomes eventBus.
     */
    private final IrregularityStorage timestampStore;
    private final TimeProvider clock;
    private final IrregularityDetector evidenceSource;
    private final PeriodicRequestScheduler scheduler;
    private final long longWindow;
    private final long shortWindow;
    private final EventManager eventBus;

    /**
     * Starts false, and both recording paths skip persist while it is false.
     */
    @VisibleForTesting
    boolean enabled;

    @VisibleForTesting
    final NetworkListener networkListener;
    @VisibleForTesting
    final EventSubscriber<BitmapGenerationEvent> bitmapSubscriber;

    private IrregularityMonitor(Builder builder)
    {
        timestampStore = builder.history;
        clock = builder.clock;
        evidenceSource = builder.store;
        scheduler = builder.stream;
        longWindow = builder.longWindow;
        shortWindow = builder.shortWindow;
        eventBus = builder.dispatcher;

        enabled = false;

        networkListener = new NetworkListener()
        {
            @Override
            public void onUpdateRequested()
            {
                // The work is queued on the bus under this class's simple name rather than run on
                // the thread that called the listener.
                eventBus.scheduleTask(IrregularityMonitor.class.getSimpleName(), SdkModules.SDK_MODULE, new Runnable()
                {
                    @Override
                    public void run()
                    {
                        TimestampedEvidence evidence = evidenceSource.getEvidence();

                        if(enabled && shouldRecord(evidence.getBitmap()))
                        {
                            persist(evidence);
                        }

                        // Called whether or not anything was persisted; if getEvidence or persist
                        // throws, this line is not reached.
                        scheduler.onUpdateSucceeded();
                    }
                });
            }
        };

        bitmapSubscriber = new EventSubscriber<>(
                SdkModules.EVENTS_MODULE,
                IrregularityMonitor.class.getSimpleName(),
                new EventHandler<BitmapGenerationEvent>()
                {
                    @Override
                    public void onEvent(BitmapGenerationEvent bitmapEvent)
                    {
                        if(enabled && shouldRecord(bitmapEvent.getBitmap()))
                        {
                            persist(new TimestampedEvidence(bitmapEvent.getBitmap(), bitmapEvent.getEvidence()));
                        }
                    }
                });
    }

    @Override
    public void start()
    {
        eventBus.subscribe(BitmapGenerationEvent.class, bitmapSubscriber);
        scheduler.setListener(networkListener);
        scheduler.subscribe();
    }

    @Override
    public void stop()
    {
        eventBus.scheduleTask(IrregularityMonitor.class.getSimpleName(), SdkModules.SDK_MODULE,
                new Runnable()
                {
                    @Override
                    public void run()
                    {
                        enabled = true;
                        scheduler.update(false);
                    }
                });
    }

    private void persist(TimestampedEvidence evidence)
    {
        // Saved before publishing, so any shouldRecord call after this returns sees the new bitmap
        // and time.
        timestampStore.saveIrregularity(evidence.getBitmap(), clock.currentTimeMillis());
        eventBus.publish(evidence);
    }

    private boolean shouldRecord(long bitmap)
    {
        Long lastTimestamp = timestampStore.getLastTimestamp();
        Long lastBitmap = timestampStore.getLastBitmap();
        long currentTimestamp = clock.currentTimeMillis();

        // True in four cases: there is no stored bitmap or time; the short window has passed and
        // the bitmap changed; the long window has passed, whatever the bitmap; or TimeUtils
        // reports the stored time as stale. For example, with stored bitmap 6 and only the short
        // window passed, a new bitmap of 6 returns false unless the time is stale, while a new
        // bitmap of 7 returns true. lastBitmap != bitmap unboxes the Long, so values are compared,
        // not references.
        return lastTimestamp == null || lastBitmap == null ||
                (TimeUtils.hasElapsedEnoughTime(lastTimestamp, currentTimestamp, shortWindow)
                        && lastBitmap != bitmap)
                || TimeUtils.hasElapsedEnoughTime(lastTimestamp, currentTimestamp, longWindow)
                || TimeUtils.isStale(lastTimestamp, currentTimestamp);
    }

    /**
     * Unset windows stay 0 and unset collaborators stay null. The constructor does not check them,
     * so a missing one fails only when it is first used.
     */
    public static class Builder
    {
        private PeriodicRequestScheduler stream;
        private IrregularityDetector store;
        private TimeProvider clock;
        private long longWindow;
        private long shortWindow;
        private EventManager dispatcher;
        private IrregularityStorage history;

        public Builder setStream(PeriodicRequestScheduler stream)
        {
            this.stream = stream;
            return this;
        }

        public Builder setStore(IrregularityDetector store)
        {
            this.store = store;
            return this;
        }

        public Builder setClock(TimeProvider clock)
        {
            this.clock = clock;
            return this;
        }

        public Builder setLongWindow(long longWindow)
        {
            this.longWindow = longWindow;
            return this;
        }

        public Builder setShortWindow(long shortWindow)
        {
            this.shortWindow = shortWindow;
            return this;
        }

        public Builder setDispatcher(EventManager dispatcher)
        {
            this.dispatcher = dispatcher;
            return this;
        }

        public Builder setHistory(IrregularityStorage history)
        {
            this.history = history;
            return this;
        }

        public IrregularityMonitor build()
        {
            return new IrregularityMonitor(this);
        }
    }
}
