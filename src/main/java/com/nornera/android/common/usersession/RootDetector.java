package com.nornera.android.common.usersession;

import android.content.Context;
import android.os.Build;
import android.support.annotation.VisibleForTesting;

import com.nornera.android.private_.ContextHolder;
import com.nornera.android.core.private_.AppInstallInfo;
import com.nornera.android.core.private_.PackageManagerHelper;
import com.nornera.android.core.util.Validator;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;
import java.util.Set;

/**
 * Gathers root specific information.
 */
public class RootDetector implements IrregularityEvidenceCollector {

    /**
     * Packages holding this permission set bit 2 in the detector's bitmap.
     */
    @VisibleForTesting
    final static String MOCK_LOCATION_PERMISSION = "android.permission.ACCESS_MOCK_LOCATION";

    /**
     * All lists are required to be non-null by the builder; an empty list disables its check.
     */
    private final List<String> appPackageNames;
    private final List<String> rootOnlyPackageNames;
    private final List<String> pathsNotWritable;
    private final List<String> rootProperties;
    private final List<String> rootFiles;
    private final Runtime runtime;
    private final PackageManagerHelper packageManagerHelper;
    private final TelephonyInfoSource telephonyInfoCollector;

    /**
     * Always instantiated through a builder.
     *
     * @param builder the builder with all given arguments.
     */
    private RootDetector(RootDetectorBuilder builder) {
        ContextHolder.setContext(builder.context);
        this.appPackageNames = builder.appPackageNames;
        this.rootOnlyPackageNames = builder.rootOnlyPackageNames;
        this.pathsNotWritable = builder.pathsNotWritable;
        this.rootProperties = builder.rootProperties;
        this.rootFiles = builder.rootFiles;
        this.runtime = builder.runtime;
        this.packageManagerHelper = builder.packageManagerHelper;
        this.telephonyInfoCollector = builder.telephonyInfoCollector;
    }

    /**
     * Collects device information to help identify root.
     *
     * @return evidence with all supported info.
     */
    @Override
    public IrregularityEvidence collect() {
        // Every call runs the getprop and mount commands and probes the file system and package
        // list again; nothing is cached.
        String appSignature = packageManagerHelper.getAppSignature();
        AppInstallInfo appInstallInfo = packageManagerHelper.getAppInstallInfo();
        String versionName = null;
        Long versionCode = null;

        // With no install info, version name and code stay null.
        if (appInstallInfo != null) {
            versionName = appInstallInfo.getVersionName();
            versionCode = appInstallInfo.getVersionCode();
        }

        // Build.SERIAL is not read from API 26 on.
        String serial = Validator.isAboveOrEqualsAndroid26() ? null : Build.SERIAL;

        // A finder returns null when its command or package query failed and an empty list when
        // nothing was found. Both are passed through, and the detector treats them alike.
        return new IrregularityEvidence.Builder()
                .setAppsWithFakeLocationPermission(getMockLocationPackages())
                .setRootFiles(findRootFiles())
                .setPathsWithSu(findSuBinaries())
                .setRootOnlyPackages(getRootOnlyPackages())
                .setRootPackages(getAppPackages())
                .setSuspectWritablePaths(findWritableMounts())
                .setSuspectSystemProperties(findRootProperties())
                .setSupportedAbis(getCpuAbis())
                .setTelephonyInfo(telephonyInfoCollector.getTelephonyInfo())
                .setInstallerPackageName(getDeviceId())
                .setBoard(Build.BOARD)
                .setFingerprint(Build.FINGERPRINT)
                .setBootloader(Build.BOOTLOADER)
                .setBrand(Build.BRAND)
                .setDevice(Build.DEVICE)
                .setProduct(Build.PRODUCT)
                .setModel(Build.MODEL)
                .setBuildTags(Build.TAGS)
                .setHardware(Build.HARDWARE)
                .setManufacturer(Build.MANUFACTURER)
                .setHost(Build.HOST)
                .setBuildId(Build.ID)
                .setRadio(Build.getRadioVersion())
                .setSerial(serial)
                .setUser(Build.USER)
                .setAppSignature(appSignature)
                .setAppVersionName(versionName)
                .setAppVersionCode(versionCode)
                .build();

    }

    /**
     * CPU abis differ dependent on the API version.
     *
     * @return all possible cpu abis available.
     */
    private List<String> getCpuAbis() {
        if (Validator.isAboveOrEqualsToAndroid21()) {
            // From API 21 the full supported list is used; before that the list always has exactly
            // two entries.
            return Arrays.asList(Build.SUPPORTED_ABIS);
        }
        return Arrays.asList(Build.CPU_ABI, Build.CPU_ABI2);
    }

    /**
     * Fetches all possible root apps installed on oss root systems.
     *
     * @return the list of package names.
     */
    @VisibleForTesting
    List<String> getAppPackages() {
        return filterKnownPackages(appPackageNames);
    }

    /**
     * Fetches all possible root apps only available on root systems.
     *
     * @return the list of package names.
     */
    @VisibleForTesting
    List<String> getRootOnlyPackages() {
        return filterKnownPackages(rootOnlyPackageNames);
    }

    /**
     * Processes and filters installed packages based on a static list.
     *
     * @param packages the list of packages to check for.
     * @return the list of matched packages.
     */
    private List<String> filterKnownPackages(List<String> packages) {
        List<String> installedPackages = new ArrayList<>();
        // A null package set returns null, not an empty list. Matches come back in the order of
        // the installed set, not of the given list.
        Set<String> knownPackages = packageManagerHelper.getInstalledPackages(false);

        if (knownPackages == null) {
            return null;
        }

        for (String installedPackage : knownPackages) {
            if (packages.contains(installedPackage)) {
                installedPackages.add(installedPackage);
            }
        }

        return installedPackages;
    }

    /**
     * Gathers all apps that hold the mock location permission.
     *
     * @return the list of package names.
     */
    @VisibleForTesting
    List<String> getMockLocationPackages() {
        return packageManagerHelper.getPackagesWithPermission(MOCK_LOCATION_PERMISSION);
    }

    /**
     * Fetches the installer package name from the package manager helper.
     *
     * @return the installer package name.
     */
    @VisibleForTesting
    String getDeviceId() {
        // Returns the installer package name, which collect() stores as such.
        return packageManagerHelper.getInstallerPackageName();
    }

    private String[] getPropLines() {
        Process process = null;
        Scanner scanner = null;
        try {
            // Output is read whole using the "\\A" delimiter. Empty output makes next() throw,
            // which ends up as null.
            process = runtime.exec("getprop");
            InputStream propsStream = process.getInputStream();
            if (propsStream == null) {
                return null;
            }

            scanner = new Scanner(propsStream);
            return scanner.useDelimiter("\\A").next()
                    .split("\n");
        } catch (Exception ignored) {
        } finally {
            if (scanner != null) {
                scanner.close();
            }
            if (process != null) {
                process.destroy();
            }
        }
        return null;
    }

    /**
     * Tests for System Properties used by rooting tools (should normally be empty).
     *
     * @return the matched property lines.
     */
    @VisibleForTesting
    List<String> findRootProperties() {
        List<String> propLines = new ArrayList<>();
        String[] props = getPropLines();
        if (props == null) {
            return null;
        }

        for (String property : props) {
            // Exact, case-sensitive match on whole output lines, so entries must be complete
            // getprop lines.
            if (rootProperties.contains(property)) {
                propLines.add(property);
            }
        }

        return propLines;
    }

    private String[] getMountLines() {
        Process process = null;
        Scanner scanner = null;
        try {
            // Same reading as getPropLines: empty output or any exception gives null.
            process = runtime.exec("mount");
            InputStream propsStream = process.getInputStream();
            if (propsStream == null) {
                return null;
            }

            scanner = new Scanner(propsStream);
            return scanner.useDelimiter("\\A").next()
                    .split("\n");
        } catch (Exception ignored) {
        } finally {
            if (scanner != null) {
                scanner.close();
            }
            if (process != null) {
                process.destroy();
            }
        }
        return null;
    }

    /**
     * Tests for mount points that are writable.
     *
     * @return the paths that should not be writable but are mounted as writable.
     */
    @VisibleForTesting
    List<String> findWritableMounts() {
        List<String> results = new ArrayList<>();
        List<String> mountsList = null;
        String mount;
        String[] mounts = getMountLines();

        if (mounts == null) {
            return null;
        }

        for (String line : mounts) {
            // Fields are split on single spaces. For example, "dev /data ext4 rw,nosuid 0 0" gives
            // mount point "/data" and options ["rw", "nosuid"]. Lines with fewer than four fields
            // are skipped.
            String[] lineElements = line.split(" ");

            if (lineElements.length >= 4) {
                // Lines in the "dev on /path type fs (options)" form keep the mount point third
                // and the options, in parentheses, sixth.
                boolean onFormat = lineElements.length >= 6 && "on".equals(lineElements[1])
                        && "type".equals(lineElements[3]);
                mount = onFormat ? lineElements[2] : lineElements[1];
                String options = onFormat
                        ? lineElements[5].replace("(", "").replace(")", "") : lineElements[3];
                mountsList = Arrays.asList(options.split(","));

                for (String pathNotWritable : pathsNotWritable) {
                    // The path matches case-insensitively, but the option must be exactly "rw". A
                    // path is added once per matching line, so duplicates are possible.
                    if (mount.equalsIgnoreCase(pathNotWritable) && mountsList.contains("rw")) {
                        results.add(pathNotWritable);
                    }
                }
            }
        }
        return results;
    }

    /**
     * Any exception from File counts as the file not existing.
     */
    private boolean fileExists(String filename) {
        try {
            File file = new File(filename);
            if (!file.exists()) {
                return false;
            }
            return true;
        } catch (Exception ignore) {
        }
        return false;
    }

    /**
     * Checks for known files to exist on rooted systems.
     *
     * @return the list of existing files.
     */
    @VisibleForTesting
    List<String> findRootFiles() {
        List<String> files = new ArrayList<>();

        // The result keeps the order of the configured list and contains only files that exist.
        for (String rootFile : rootFiles) {
            if (fileExists(rootFile)) {
                files.add(rootFile);
            }
        }

        return files;
    }

    /***
     * Checks the system for the existence of SU binaries.
     * @return the PATH entries that contain an su binary.
     */
    @VisibleForTesting
    List<String> findSuBinaries() {
        // A missing PATH gives an empty list, never null. Each directory holding an "su" entry is
        // added once per occurrence in PATH.
        final String path = System.getenv("PATH");
        List<String> suBinaryPaths = new ArrayList<>();

        if (path != null) {
            for (String pathElement : path.split(":")) {
                if (new File(pathElement, "su").exists()) {
                    suBinaryPaths.add(pathElement);
                }
            }
        }

        return suBinaryPaths;
    }

    /**
     * Builder so this class can be instantiated fluently.
     */
    public static class RootDetectorBuilder {

        private List<String> appPackageNames;
        private List<String> rootOnlyPackageNames;
        private List<String> pathsNotWritable;
        private List<String> rootProperties;
        private List<String> rootFiles;
        private Context context;
        private Runtime runtime;
        private PackageManagerHelper packageManagerHelper;
        private TelephonyInfoSource telephonyInfoCollector;

        /**
         * Root apps list.
         *
         * @param appPackageNames the package names list.
         * @return the builder instance.
         */
        public RootDetectorBuilder withAppPackageNames(List<String> appPackageNames) {
            this.appPackageNames = appPackageNames;

            return this;
        }

        /**
         * Root only apps list to isolate unique package names.
         *
         * @param rootOnlyPackageNames the package names list.
         * @return the builder instance.
         */
        public RootDetectorBuilder withRootOnlyPackageNames(List<String> rootOnlyPackageNames) {
            this.rootOnlyPackageNames = rootOnlyPackageNames;

            return this;
        }

        /**
         * Paths that should not be writable, used to check root hints.
         *
         * @param pathsNotWritable the paths list.
         * @return the builder instance.
         */
        public RootDetectorBuilder withPathsNotWritable(List<String> pathsNotWritable) {
            this.pathsNotWritable = pathsNotWritable;

            return this;
        }

        /**
         * System properties list that will be checked against device props.
         *
         * @param rootProperties the full prop lines to check for.
         * @return the builder instance.
         */
        public RootDetectorBuilder withRootProperties(List<String> rootProperties) {
            this.rootProperties = rootProperties;

            return this;
        }

        /**
         * Files that are known to exist on rooted systems.
         *
         * @param rootFiles the full paths to the files to check for.
         * @return the builder instance.
         */
        public RootDetectorBuilder withRootFiles(List<String> rootFiles) {
            this.rootFiles = rootFiles;

            return this;
        }

        /**
         * Context used as a singleton application level object.
         *
         * @param context the actual context.
         * @return the builder instance.
         */
        public RootDetectorBuilder withContext(Context context) {
            this.context = context;

            return this;
        }

        /**
         * Android runtime used to run shell commands.
         *
         * @param runtime platform runtime.
         * @return the builder instance.
         */
        public RootDetectorBuilder withRuntime(Runtime runtime) {
            this.runtime = runtime;

            return this;
        }

        /**
         * Helper to wrap {@link android.content.pm.PackageManager} queries.
         *
         * @param packageManagerHelper instance.
         * @return the builder instance.
         */
        public RootDetectorBuilder withPackageManagerHelper(PackageManagerHelper packageManagerHelper) {
            this.packageManagerHelper = packageManagerHelper;

            return this;
        }

        /**
         * Collector that provides telephony information.
         *
         * @param telephonyInfoCollector instance.
         * @return the builder instance.
         */
        public RootDetectorBuilder withTelephonyInfoCollector(TelephonyInfoSource telephonyInfoCollector) {
            this.telephonyInfoCollector = telephonyInfoCollector;

            return this;
        }

        /**
         * Builds the root detector with all collected arguments.
         *
         * @return the detector instance.
         */
        public RootDetector build() {
            // All nine inputs are required; empty lists are allowed and only turn off their check.
            Validator.notNull(appPackageNames, "App Package Names");
            Validator.notNull(rootOnlyPackageNames, "Root Only Package Names");
            Validator.notNull(pathsNotWritable, "Paths Not Writable");
            Validator.notNull(rootProperties, "Root Properties");
            Validator.notNull(rootFiles, "Root Files");
            Validator.notNull(context, "Context");
            Validator.notNull(runtime, "Runtime");
            Validator.notNull(packageManagerHelper, "Package Manager Helper");
            Validator.notNull(telephonyInfoCollector, "Telephony Info Collector");

            return new RootDetector(this);
        }

    }
}
