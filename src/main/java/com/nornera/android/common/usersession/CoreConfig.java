/*
 * Holds the core settings: a server timestamp, two irregularity-event sending intervals, two
 * storage limits, four switches and eight string lists filled from IntegrityCheckStrings. The list
 * defaults are built once at class load and kept in public static fields. The builder constructor
 * takes each builder value that is non-null and otherwise the matching default, while the
 * package-private no-argument constructor takes every default. Fields are final and lists are
 * stored by reference, so every config built without list overrides shares the very same list
 * objects.
 */
package com.nornera.android.common.usersession;

import android.support.annotation.NonNull;

import com.nornera.android.core.private_.IntegrityCheckStrings;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Has no setters, so a changed config needs a new build through CoreConfigBuilder.
 */
public class CoreConfig
{
    /**
     * The switch defaults are signing and connectivity check on, and job scheduler and
     * allow-while-idle off.
     */
    private static final boolean		defaultRequestSigningEnabled			= true;
    private static final boolean		defaultConnectivityCheckEnabled			= true;
    private static final boolean		defaultJobSchedulerEnabled				= false;
    private static final boolean		defaultAllowWhileIdleEnabled			= false;
    /**
     * Zero is the fallback when no server timestamp was supplied.
     */
    private static final long			defaultServerTimestamp					= 0;
    /**
     * One day, 86,400,000 ms.
     */
    private static final long			defaultIrregularityEventSendingInterval	        = TimeUnit.DAYS.toMillis(1L);
    /**
     * One hour, 3,600,000 ms.
     */
    private static final long       defaultIrregularityEventSafetySendingInterval   = TimeUnit.HOURS.toMillis(1L);
    /**
     * The default size limit is 500 events, and the default age limit below is seven days,
     * 604,800,000 ms.
     */
    private static final int        defaultStorageMaxSize                           = 500;
    private static final long       defaultStorageMaxAge                            = TimeUnit.DAYS.toMillis(7L);

    /**
     * Static initializers run in textual order and each build method only calls
     * IntegrityCheckStrings, so all eight lists are ready before any constructor reads them; they
     * are public mutable ArrayLists, so a change to one shows in every config that fell back to
     * it, including configs already built.
     */
    public static List<String>			defaultRootAppsPackageNames				= buildRootAppsPackageNames();
    public static List<String>			defaultRootOnlyAppsPackageNames			= buildRootOnlyAppsPackageNames();
    public static List<String>			defaultPathsNotWritable					= buildPathsNotWritable();
    public static List<String>			defaultRootProps						= buildRootProps();
    public static List<String>			defaultRootFiles						= buildRootFiles();
    public static List<String>			defaultEmulatorModels					= buildEmulatorModels();
    public static List<String>			defaultEmulatorHardware					= buildEmulatorHardware();
    public static List<String>			defaultEmulatorProducts					= buildEmulatorProducts();

    /**
     * Each is set once in a constructor; values from the builder's wrappers are unboxed only when
     * non-null, so null never reaches these primitives.
     */
    private final long	        serverTimestamp;
    private final long          irregularityEventSendingInterval;
    private final long          irregularityEventSafetySendingInterval;
    private final int           storageMaxSize;
    private final long          storageMaxAge;
    private final boolean       requestSigningEnabled;
    private final boolean       connectivityCheckEnabled;
    private final boolean       jobSchedulerEnabled;
    private final boolean       allowWhileIdleEnabled;
    /**
     * A list given through the builder is kept as the same reference, so the caller's later edits
     * to it show through the getters.
     */
    private final List<String>  rootAppsPackageNames;
    private final List<String>  rootOnlyAppsPackageNames;
    private final List<String>  pathsNotWritable;
    private final List<String>  rootProps;
    private final List<String>  rootFiles;
    private final List<String>  emulatorModels;
    private final List<String>  emulatorHardware;
    private final List<String>  emulatorProducts;

    /**
     * Reached only from CoreConfigBuilder.build; each of the seventeen fields takes the builder's
     * value when it is non-null and otherwise its default, so a builder with only
     * setStorageMaxSize(100) yields a storage size of 100 and defaults everywhere else.
     */
    private CoreConfig(CoreConfigBuilder builder)
    {
        // Only the non-null branch unboxes the wrapper; the other branch gives the primitive
        // default.
        this.serverTimestamp =
                builder.serverTimestamp != null ? builder.serverTimestamp : defaultServerTimestamp;
        this.requestSigningEnabled = builder.requestSigningEnabled != null ?
                builder.requestSigningEnabled : defaultRequestSigningEnabled;
        this.connectivityCheckEnabled = builder.connectivityCheckEnabled != null ?
                builder.connectivityCheckEnabled : defaultConnectivityCheckEnabled;
        this.jobSchedulerEnabled = builder.jobSchedulerEnabled != null ?
                builder.jobSchedulerEnabled : defaultJobSchedulerEnabled;
        this.allowWhileIdleEnabled = builder.allowWhileIdleEnabled != null ?
                builder.allowWhileIdleEnabled : defaultAllowWhileIdleEnabled;
        // An empty list is non-null, so passing one replaces the default list instead of falling
        // back to it.
        this.rootAppsPackageNames = builder.rootAppsPackageNames != null ?
                builder.rootAppsPackageNames : defaultRootAppsPackageNames;
        this.rootOnlyAppsPackageNames = builder.rootOnlyAppsPackageNames != null ?
                builder.rootOnlyAppsPackageNames : defaultRootOnlyAppsPackageNames;
        this.pathsNotWritable =
                builder.pathsNotWritable != null ? builder.pathsNotWritable : defaultPathsNotWritable;
        this.rootProps = builder.rootProps != null ? builder.rootProps : defaultRootProps;
        this.rootFiles = builder.rootFiles != null ? builder.rootFiles : defaultRootFiles;
        this.emulatorModels =
                builder.emulatorModels != null ? builder.emulatorModels : defaultEmulatorModels;
        this.emulatorHardware =
                builder.emulatorHardware != null ? builder.emulatorHardware : defaultEmulatorHardware;
        this.emulatorProducts =
                builder.emulatorProducts != null ? builder.emulatorProducts : defaultEmulatorProducts;
        this.irregularityEventSendingInterval =
                builder.irregularityEventSendingInterval != null ? builder.irregularityEventSendingInterval : defaultIrregularityEventSendingInterval;
        this.irregularityEventSafetySendingInterval = builder.irregularityEventSafetySendingInterval != null ? builder.irregularityEventSafetySendingInterval :
                defaultIrregularityEventSafetySendingInterval;
        // Nothing checks the range here, so zero or negative values pass through as given.
        this.storageMaxSize = builder.storageMaxSize != null ? builder.storageMaxSize : defaultStorageMaxSize;
        this.storageMaxAge = builder.storageMaxAge != null ? builder.storageMaxAge : defaultStorageMaxAge;
    }

    /**
     * Package-private, so code outside this package gets a CoreConfig only through the builder;
     * the result equals, field for field, a config built from a builder with nothing set.
     */
    CoreConfig()
    {
        this.serverTimestamp = defaultServerTimestamp;
        this.requestSigningEnabled = defaultRequestSigningEnabled;
        this.connectivityCheckEnabled = defaultConnectivityCheckEnabled;
        this.allowWhileIdleEnabled = defaultAllowWhileIdleEnabled;
        this.jobSchedulerEnabled = defaultJobSchedulerEnabled;
        this.rootAppsPackageNames = defaultRootAppsPackageNames;
        this.rootOnlyAppsPackageNames = defaultRootOnlyAppsPackageNames;
        this.pathsNotWritable = defaultPathsNotWritable;
        this.rootProps = defaultRootProps;
        this.rootFiles = defaultRootFiles;
        this.emulatorModels = defaultEmulatorModels;
        this.emulatorHardware = defaultEmulatorHardware;
        this.emulatorProducts = defaultEmulatorProducts;
        this.irregularityEventSafetySendingInterval = defaultIrregularityEventSafetySendingInterval;
        this.storageMaxSize = defaultStorageMaxSize;
        this.storageMaxAge = defaultStorageMaxAge;
        this.irregularityEventSendingInterval = defaultIrregularityEventSendingInterval;
    }

    /**
     * Each build method makes a fresh ArrayList and appends the IntegrityCheckStrings values in a
     * fixed order, and this one yields 22 entries; the order matters, because List.equals compares
     * position by position, so a list with the same strings in another order makes two configs
     * unequal.
     */
    private static List<String> buildRootAppsPackageNames()
    {
        List<String> rootAppsPackageNames = new ArrayList<>();
        rootAppsPackageNames.add(IntegrityCheckStrings.rootAppPackageName1());
        rootAppsPackageNames.add(IntegrityCheckStrings.rootAppPackageName2());
        rootAppsPackageNames.add(IntegrityCheckStrings.rootAppPackageName3());
        rootAppsPackageNames.add(IntegrityCheckStrings.rootAppPackageName4());
        rootAppsPackageNames.add(IntegrityCheckStrings.rootAppPackageName5());
        rootAppsPackageNames.add(IntegrityCheckStrings.rootAppPackageName6());
        rootAppsPackageNames.add(IntegrityCheckStrings.rootAppPackageName7());
        rootAppsPackageNames.add(IntegrityCheckStrings.rootAppPackageName8());
        rootAppsPackageNames.add(IntegrityCheckStrings.rootAppPackageName9());
        rootAppsPackageNames.add(IntegrityCheckStrings.rootAppPackageName10());
        rootAppsPackageNames.add(IntegrityCheckStrings.rootAppPackageName11());
        rootAppsPackageNames.add(IntegrityCheckStrings.rootAppPackageName12());
        rootAppsPackageNames.add(IntegrityCheckStrings.rootAppPackageName13());
        rootAppsPackageNames.add(IntegrityCheckStrings.rootAppPackageName14());
        rootAppsPackageNames.add(IntegrityCheckStrings.rootAppPackageName15());
        rootAppsPackageNames.add(IntegrityCheckStrings.rootAppPackageName16());
        rootAppsPackageNames.add(IntegrityCheckStrings.rootAppPackageName17());
        rootAppsPackageNames.add(IntegrityCheckStrings.rootAppPackageName18());
        rootAppsPackageNames.add(IntegrityCheckStrings.rootAppPackageName19());
        rootAppsPackageNames.add(IntegrityCheckStrings.rootAppPackageName20());
        rootAppsPackageNames.add(IntegrityCheckStrings.rootAppPackageName21());
        rootAppsPackageNames.add(IntegrityCheckStrings.rootAppPackageName22());
        return rootAppsPackageNames;
    }

    /**
     * Yields 28 entries, appended in index order.
     */
    private static List<String> buildRootOnlyAppsPackageNames()
    {
        List<String> rootOnlyAppsPackageNames = new ArrayList<>();
        rootOnlyAppsPackageNames.add(IntegrityCheckStrings.rootOnlyAppPackageName1());
        rootOnlyAppsPackageNames.add(IntegrityCheckStrings.rootOnlyAppPackageName2());
        rootOnlyAppsPackageNames.add(IntegrityCheckStrings.rootOnlyAppPackageName3());
        rootOnlyAppsPackageNames.add(IntegrityCheckStrings.rootOnlyAppPackageName4());
        rootOnlyAppsPackageNames.add(IntegrityCheckStrings.rootOnlyAppPackageName5());
        rootOnlyAppsPackageNames.add(IntegrityCheckStrings.rootOnlyAppPackageName6());
        rootOnlyAppsPackageNames.add(IntegrityCheckStrings.rootOnlyAppPackageName7());
        rootOnlyAppsPackageNames.add(IntegrityCheckStrings.rootOnlyAppPackageName8());
        rootOnlyAppsPackageNames.add(IntegrityCheckStrings.rootOnlyAppPackageName9());
        rootOnlyAppsPackageNames.add(IntegrityCheckStrings.rootOnlyAppPackageName10());
        rootOnlyAppsPackageNames.add(IntegrityCheckStrings.rootOnlyAppPackageName11());
        rootOnlyAppsPackageNames.add(IntegrityCheckStrings.rootOnlyAppPackageName12());
        rootOnlyAppsPackageNames.add(IntegrityCheckStrings.rootOnlyAppPackageName13());
        rootOnlyAppsPackageNames.add(IntegrityCheckStrings.rootOnlyAppPackageName14());
        rootOnlyAppsPackageNames.add(IntegrityCheckStrings.rootOnlyAppPackageName15());
        rootOnlyAppsPackageNames.add(IntegrityCheckStrings.rootOnlyAppPackageName16());
        rootOnlyAppsPackageNames.add(IntegrityCheckStrings.rootOnlyAppPackageName17());
        rootOnlyAppsPackageNames.add(IntegrityCheckStrings.rootOnlyAppPackageName18());
        rootOnlyAppsPackageNames.add(IntegrityCheckStrings.rootOnlyAppPackageName19());
        rootOnlyAppsPackageNames.add(IntegrityCheckStrings.rootOnlyAppPackageName20());
        rootOnlyAppsPackageNames.add(IntegrityCheckStrings.rootOnlyAppPackageName21());
        rootOnlyAppsPackageNames.add(IntegrityCheckStrings.rootOnlyAppPackageName22());
        rootOnlyAppsPackageNames.add(IntegrityCheckStrings.rootOnlyAppPackageName23());
        rootOnlyAppsPackageNames.add(IntegrityCheckStrings.rootOnlyAppPackageName24());
        rootOnlyAppsPackageNames.add(IntegrityCheckStrings.rootOnlyAppPackageName25());
        rootOnlyAppsPackageNames.add(IntegrityCheckStrings.rootOnlyAppPackageName26());
        rootOnlyAppsPackageNames.add(IntegrityCheckStrings.rootOnlyAppPackageName27());
        rootOnlyAppsPackageNames.add(IntegrityCheckStrings.rootOnlyAppPackageName28());
        return rootOnlyAppsPackageNames;
    }

    /**
     * Yields seven entries.
     */
    private static List<String> buildPathsNotWritable()
    {
        List<String> pathsNotWritable = new ArrayList<>();
        pathsNotWritable.add(IntegrityCheckStrings.notWritablePath1());
        pathsNotWritable.add(IntegrityCheckStrings.notWritablePath2());
        pathsNotWritable.add(IntegrityCheckStrings.notWritablePath3());
        pathsNotWritable.add(IntegrityCheckStrings.notWritablePath4());
        pathsNotWritable.add(IntegrityCheckStrings.notWritablePath5());
        pathsNotWritable.add(IntegrityCheckStrings.notWritablePath6());
        pathsNotWritable.add(IntegrityCheckStrings.notWritablePath7());
        return pathsNotWritable;
    }

    /**
     * Yields two entries.
     */
    private static List<String> buildRootProps()
    {
        List<String> rootProps = new ArrayList<>();
        rootProps.add(IntegrityCheckStrings.rootProp1());
        rootProps.add(IntegrityCheckStrings.rootProp2());
        return rootProps;
    }

    /**
     * Yields a single entry.
     */
    private static List<String> buildRootFiles()
    {
        List<String> rootFiles = new ArrayList<>();
        rootFiles.add(IntegrityCheckStrings.rootFile());
        return rootFiles;
    }

    /**
     * Yields eight entries; the first is the same value that buildEmulatorProducts puts first.
     */
    private static List<String> buildEmulatorModels()
    {
        List<String> emulatorModels = new ArrayList<>();
        emulatorModels.add(IntegrityCheckStrings.emulatorModelAndProduct());
        emulatorModels.add(IntegrityCheckStrings.emulatorModel1());
        emulatorModels.add(IntegrityCheckStrings.emulatorModel2());
        emulatorModels.add(IntegrityCheckStrings.emulatorModel3());
        emulatorModels.add(IntegrityCheckStrings.emulatorModel4());
        emulatorModels.add(IntegrityCheckStrings.emulatorModel5());
        emulatorModels.add(IntegrityCheckStrings.emulatorModel6());
        emulatorModels.add(IntegrityCheckStrings.emulatorModel7());
        return emulatorModels;
    }

    /**
     * Yields four entries; the last two are also the second and third entries of the products
     * list.
     */
    private static List<String> buildEmulatorHardware()
    {
        List<String> emulatorHardware = new ArrayList<>();
        emulatorHardware.add(IntegrityCheckStrings.emulatorHardware1());
        emulatorHardware.add(IntegrityCheckStrings.emulatorHardware2());
        emulatorHardware.add(IntegrityCheckStrings.emulatorHardwareAndProduct1());
        emulatorHardware.add(IntegrityCheckStrings.emulatorHardwareAndProduct2());
        return emulatorHardware;
    }

    /**
     * Yields three entries, each also found in the models or hardware list as noted there.
     */
    private static List<String> buildEmulatorProducts()
    {
        List<String> emulatorProducts = new ArrayList<>();
        emulatorProducts.add(IntegrityCheckStrings.emulatorModelAndProduct());
        emulatorProducts.add(IntegrityCheckStrings.emulatorHardwareAndProduct1());
        emulatorProducts.add(IntegrityCheckStrings.emulatorHardwareAndProduct2());
        return emulatorProducts;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        CoreConfig that = (CoreConfig) o;

        // Primitives are compared directly, and lists through List.equals, which needs the same
        // elements in the same order.
        if (serverTimestamp != that.serverTimestamp) return false;
        if (irregularityEventSendingInterval != that.irregularityEventSendingInterval)
            return false;
        if (irregularityEventSafetySendingInterval != that.irregularityEventSafetySendingInterval)
            return false;
        if (storageMaxSize != that.storageMaxSize) return false;
        if (storageMaxAge != that.storageMaxAge) return false;
        if (requestSigningEnabled != that.requestSigningEnabled) return false;
        if (connectivityCheckEnabled != that.connectivityCheckEnabled) return false;
        if (jobSchedulerEnabled != that.jobSchedulerEnabled) return false;
        if (allowWhileIdleEnabled != that.allowWhileIdleEnabled) return false;
        if (rootAppsPackageNames != null ? !rootAppsPackageNames.equals(that.rootAppsPackageNames) : that.rootAppsPackageNames != null)
            return false;
        if (rootOnlyAppsPackageNames != null ? !rootOnlyAppsPackageNames.equals(that.rootOnlyAppsPackageNames) : that.rootOnlyAppsPackageNames != null)
            return false;
        if (pathsNotWritable != null ? !pathsNotWritable.equals(that.pathsNotWritable) : that.pathsNotWritable != null)
            return false;
        if (rootProps != null ? !rootProps.equals(that.rootProps) : that.rootProps != null)
            return false;
        if (rootFiles != null ? !rootFiles.equals(that.rootFiles) : that.rootFiles != null)
            return false;
        if (emulatorModels != null ? !emulatorModels.equals(that.emulatorModels) : that.emulatorModels != null)
            return false;
        if (emulatorHardware != null ? !emulatorHardware.equals(that.emulatorHardware) : that.emulatorHardware != null)
            return false;
        return emulatorProducts != null ? emulatorProducts.equals(that.emulatorProducts) : that.emulatorProducts == null;
    }

    @Override
    public int hashCode()
    {
        // Each long is folded into an int by XORing its two 32-bit halves before the 31-multiplier
        // step.
        int result = (int) (serverTimestamp ^ (serverTimestamp >>> 32));
        result = 31 * result +
                (int) (irregularityEventSendingInterval ^ (irregularityEventSendingInterval >>> 32));
        result = 31 * result +
                (int) (irregularityEventSafetySendingInterval ^ (irregularityEventSafetySendingInterval >>> 32));
        // storageMaxSize and storageMaxAge are left out of the hash, while equals still compares
        // them, so configs that differ only in those limits are unequal but share a hash.
        result = 31 * result + (requestSigningEnabled ? 1 : 0);
        result = 31 * result + (connectivityCheckEnabled ? 1 : 0);
        result = 31 * result + (jobSchedulerEnabled ? 1 : 0);
        result = 31 * result + (allowWhileIdleEnabled ? 1 : 0);
        // A list's hash depends on its elements and their order, so editing a shared default list
        // after a config is placed in a hash-based collection changes that config's hash.
        result = 31 * result + (rootAppsPackageNames != null ? rootAppsPackageNames.hashCode() : 0);
        result = 31 * result + (rootOnlyAppsPackageNames != null ? rootOnlyAppsPackageNames.hashCode() : 0);
        result = 31 * result + (pathsNotWritable != null ? pathsNotWritable.hashCode() : 0);
        result = 31 * result + (rootProps != null ? rootProps.hashCode() : 0);
        result = 31 * result + (rootFiles != null ? rootFiles.hashCode() : 0);
        result = 31 * result + (emulatorModels != null ? emulatorModels.hashCode() : 0);
        result = 31 * result + (emulatorHardware != null ? emulatorHardware.hashCode() : 0);
        result = 31 * result + (emulatorProducts != null ? emulatorProducts.hashCode() : 0);
        return result;
    }

    @NonNull
    @Override
    public String toString()
    {
        // The text includes every field except the two storage limits.
        return "CoreConfig{" +
               "serverTimestamp=" + serverTimestamp +
               ", irregularityEventSendingInterval=" + irregularityEventSendingInterval +
               ", irregularityEventSafetySendingInterval=" + irregularityEventSafetySendingInterval +
               ", requestSigningEnabled=" + requestSigningEnabled +
               ", connectivityCheckEnabled=" + connectivityCheckEnabled +
               ", jobSchedulerEnabled=" + jobSchedulerEnabled +
               ", allowWhileIdleEnabled=" + allowWhileIdleEnabled +
               ", rootAppsPackageNames=" + rootAppsPackageNames +
               ", rootOnlyAppsPackageNames=" + rootOnlyAppsPackageNames +
               ", pathsNotWritable=" + pathsNotWritable +
               ", rootProps=" + rootProps +
               ", rootFiles=" + rootFiles +
               ", emulatorModels=" + emulatorModels +
               ", emulatorHardware=" + emulatorHardware +
               ", emulatorProducts=" + emulatorProducts +
               '}';
    }

    /**
     * Returns 0 when no server timestamp was set.
     */
    public long getServerTimestamp()
    {
        return serverTimestamp;
    }

    public long getIrregularityEventSendingInterval()
    {
        return irregularityEventSendingInterval;
    }

    public long getIrregularityEventSafetySendingInterval()
    {
        return irregularityEventSafetySendingInterval;
    }

    /**
     * How many events, and for how long in milliseconds (0: no limit), the core's storage keeps.
     */
    public int getStorageMaxSize()
    {
        return storageMaxSize;
    }

    public long getStorageMaxAge()
    {
        return storageMaxAge;
    }

    public boolean isConnectivityCheckEnabled()
    {
        return connectivityCheckEnabled;
    }

    public boolean isRequestSigningEnabled()
    {
        return requestSigningEnabled;
    }

    /**
     * Returns the stored reference itself, so an edit through it changes this config and every
     * other config holding the same list.
     */
    public List<String> getRootAppsPackageNames()
    {
        return rootAppsPackageNames;
    }

    public List<String> getRootOnlyAppsPackageNames()
    {
        return rootOnlyAppsPackageNames;
    }

    public List<String> getPathsNotWritable()
    {
        return pathsNotWritable;
    }

    public List<String> getRootProps()
    {
        return rootProps;
    }

    public List<String> getRootFiles()
    {
        return rootFiles;
    }

    public List<String> getEmulatorModels()
    {
        return emulatorModels;
    }

    public List<String> getEmulatorHardware()
    {
        return emulatorHardware;
    }

    public List<String> getEmulatorProducts()
    {
        return emulatorProducts;
    }

    public boolean isJobSchedulerEnabled()
    {
        return jobSchedulerEnabled;
    }

    public boolean isAllowWhileIdleEnabled()
    {
        return allowWhileIdleEnabled;
    }

    /**
     * Every field starts null, which means "use the default"; calling a setter with null resets
     * that field to its default, and the last call for a field wins.
     */
    public static class CoreConfigBuilder
    {
        /**
         * Wrapper types let null mean unset, so an explicit 0 or false is a real value and is kept
         * rather than replaced by the default.
         */
        private Long   serverTimestamp;
        private Long   irregularityEventSendingInterval;
        private Long   irregularityEventSafetySendingInterval;
        private Integer storageMaxSize;
        private Long   storageMaxAge;
        private Boolean requestSigningEnabled;
        private Boolean  connectivityCheckEnabled;
        private Boolean  jobSchedulerEnabled;
        private Boolean  allowWhileIdleEnabled;
        private List<String> rootAppsPackageNames;
        private List<String> rootOnlyAppsPackageNames;
        private List<String> pathsNotWritable;
        private List<String> rootProps;
        private List<String> rootFiles;
        private List<String> emulatorModels;
        private List<String> emulatorHardware;
        private List<String> emulatorProducts;

        public CoreConfigBuilder setServerTimestamp(Long serverTimestamp)
        {
            this.serverTimestamp = serverTimestamp;
            return this;
        }

        public CoreConfigBuilder setRequestSigningEnabled(Boolean requestSigningEnabled)
        {
            this.requestSigningEnabled = requestSigningEnabled;
            return this;
        }

        public CoreConfigBuilder setConnectivityCheckEnabled(Boolean connectivityCheckEnabled)
        {
            this.connectivityCheckEnabled = connectivityCheckEnabled;
            return this;
        }

        public CoreConfigBuilder setJobSchedulerEnabled(Boolean jobSchedulerEnabled)
        {
            this.jobSchedulerEnabled = jobSchedulerEnabled;
            return this;
        }

        public CoreConfigBuilder setAllowWhileIdleEnabled(Boolean allowWhileIdleEnabled)
        {
            this.allowWhileIdleEnabled = allowWhileIdleEnabled;
            return this;
        }

        /**
         * The list is kept by reference, not copied, both here and later in the built config.
         */
        public CoreConfigBuilder setRootAppsPackageNames(List<String> rootAppsPackageNames)
        {
            this.rootAppsPackageNames = rootAppsPackageNames;
            return this;
        }

        public CoreConfigBuilder setRootOnlyAppsPackageNames(List<String> rootOnlyAppsPackageNames)
        {
            this.rootOnlyAppsPackageNames = rootOnlyAppsPackageNames;
            return this;
        }

        public CoreConfigBuilder setPathsNotWritable(List<String> pathsNotWritable)
        {
            this.pathsNotWritable = pathsNotWritable;
            return this;
        }

        public CoreConfigBuilder setRootProps(List<String> rootProps)
        {
            this.rootProps = rootProps;
            return this;
        }

        public CoreConfigBuilder setRootFiles(List<String> rootFiles)
        {
            this.rootFiles = rootFiles;
            return this;
        }

        public CoreConfigBuilder setEmulatorModels(List<String> emulatorModels)
        {
            this.emulatorModels = emulatorModels;
            return this;
        }

        public CoreConfigBuilder setEmulatorHardware(List<String> emulatorHardware)
        {
            this.emulatorHardware = emulatorHardware;
            return this;
        }

        public CoreConfigBuilder setEmulatorProducts(List<String> emulatorProducts)
        {
            this.emulatorProducts = emulatorProducts;
            return this;
        }

        public CoreConfigBuilder setIrregularityEventSendingInterval(Long irregularityEventSendingInterval)
        {
            this.irregularityEventSendingInterval = irregularityEventSendingInterval;
            return this;
        }

        public CoreConfigBuilder setIrregularityEventSafetySendingInterval(Long irregularityEventSafetySendingInterval)
        {
            this.irregularityEventSafetySendingInterval = irregularityEventSafetySendingInterval;
            return this;
        }

        /**
         * The value reaches getStorageMaxSize unchanged, with no bounds check.
         */
        public CoreConfigBuilder setStorageMaxSize(Integer storageMaxSize)
        {
            this.storageMaxSize = storageMaxSize;
            return this;
        }

        public CoreConfigBuilder setStorageMaxAge(Long storageMaxAge)
        {
            this.storageMaxAge = storageMaxAge;
            return this;
        }

        /**
         * Each call creates a new CoreConfig from the current builder values, so one builder can
         * produce several configs, and their list fields share the same list objects.
         */
        public CoreConfig build()
        {
            return new CoreConfig(this);
        }
    }
}
