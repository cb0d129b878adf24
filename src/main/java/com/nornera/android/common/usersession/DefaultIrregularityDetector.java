package com.nornera.android.common.usersession;

import android.app.AppOpsManager;
import android.content.Context;
import android.location.Location;
import android.os.Process;
import android.provider.Settings;
import android.support.annotation.VisibleForTesting;

import com.nornera.android.private_.ContextHolder;
import com.nornera.android.core.log.LogHelper;
import com.nornera.android.core.private_.SdkStrings;
import com.nornera.android.core.util.StringMatcher;
import com.nornera.android.core.util.Validator;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;
import java.util.Locale;

/**
 * Detects possible irregularities on the user's device.
 * <p>
 * It uses a heuristic approach.
 */
public class DefaultIrregularityDetector implements IrregularityDetector {

    /**
     * The tag is derived from the interface, not from this class.
     */
    private static final String LOG_TAG = LogHelper.getTag(IrregularityDetector.class);

    /**
     * Must stay equal to the mock-location bit set in computeBitmap.
     */
    public static final Long MOCK_LOCATION_BIT = 4L;

    /**
     * These are compared against lowercased build fields, so they only match if they are lowercase
     * themselves.
     */
    private final static String EMULATOR_KEYWORD = SdkStrings.emulatorKeyword();
    private final static String GENERIC_PREFIX = SdkStrings.genericPrefix();
    private final static String GENERIC_KEYWORD = SdkStrings.genericKeyword();
    private final static String GOLDFISH_KEYWORD = SdkStrings.goldfishKeyword();

    private final EventManager eventStream;
    private final List<String> emulatorModels;
    private final List<String> emulatorHardware;
    private final List<String> emulatorProducts;
    /**
     * Not final, but assigned only in the constructor.
     */
    private IrregularityEvidenceCollector evidenceCollector;

    /**
     * Private; instances come only from the builder, after its null checks.
     */
    private DefaultIrregularityDetector(IrregularityDetectorBuilder builder) {
        ContextHolder.setContext(builder.context);

        this.eventStream = builder.eventStream;
        this.emulatorModels = builder.emulatorModels;
        this.emulatorHardware = builder.emulatorHardware;
        this.emulatorProducts = builder.emulatorProducts;
        this.evidenceCollector = builder.evidenceCollector;
    }

    /**
     * Returns the irregular type based on a simple
     * set of priorities.
     *
     * @return a type indicating the proper irregularity.
     */
    @Override
    public String getType() {
        // Root wins over emulation: a rooted emulator reports ROOTED. It is REGULAR only when
        // neither check matches.
        @IrregularityType String type = IrregularityType.REGULAR;

        // Every call collects fresh evidence; getType, getEvidence and detect never share one
        // collection.
        IrregularityEvidence evidence = evidenceCollector.collect();

        if (isRooted(evidence)) {
            type = IrregularityType.ROOTED;
        } else if (isEmulator(evidence)) {
            type = IrregularityType.EMULATOR;
        }

        return type;
    }

    @Override
    public TimestampedEvidence getEvidence() {

        // No location is given, so bit 4 is never set here, and unlike detect nothing is
        // published.
        IrregularityEvidence evidence = evidenceCollector.collect();
        long bitmap = computeBitmap(null, evidence);
        return new TimestampedEvidence(bitmap, evidence);
    }

    /**
     * Computes an irregularity bitmap without any additional information
     * obtained externally such as a location.
     *
     * @return the computed bitmap.
     */
    @Override
    public Long getBitmap() {
        // The cast selects detect(Location), so this also publishes a BitmapGenerationEvent.
        return detect((Location) null);
    }

    /**
     * Computes an irregularity bitmap with additional information that may not
     * be known from the device.
     *
     * @param location any additional information passed to the detector.
     * @return the computed bitmap.
     */
    @Override
    public Long detect(Location location) {
        IrregularityEvidence evidence = evidenceCollector.collect();
        long bitmap = computeBitmap(location, evidence);

        // An event is published for every computation, including a bitmap of 0.
        eventStream.publish(new BitmapGenerationEvent(bitmap, evidence));

        return bitmap;
    }

    /**
     * Bits: 1 emulator, 2 apps with the mock-location permission, 4 mock location, 8 non-default
     * installer, 0x10 test-keys, 0x20 su in PATH, 0x40 root packages, 0x80 root-only packages,
     * 0x100 suspect properties, 0x200 writable mounts, 0x400 root files. For example, an emulator
     * with test-keys gives 0x11 = 17. Bitmaps are stored and published, so keep the positions
     * stable.
     */
    private long computeBitmap(Location location, IrregularityEvidence evidence) {
        long bitmap = 0;

        if (isEmulator(evidence)) {
            bitmap |= 1L;
        }

        // A null list and an empty list both leave the bit clear.
        if (!Validator.isNullOrEmpty(evidence.getAppsWithFakeLocationPermission())) {
            bitmap |= 2L;
        }

        // Only set when the caller supplies a location.
        if (location != null && isMockLocationEnabled(location)) {
            bitmap |= 4L;
        }

        // Also set when the installer name is null, because the default tag never equals null.
        if (isNonDefaultTag(evidence.getInstallerPackageName())) {
            bitmap |= 8L;
        }

        if (hasTestKeys(evidence.getBuildTags())) {
            bitmap |= 0x10L;
        }

        if (!Validator.isNullOrEmpty(evidence.getPathsWithSu())) {
            bitmap |= 0x20L;
        }

        if (!Validator.isNullOrEmpty(evidence.getRootPackages())) {
            bitmap |= 0x40L;
        }

        if (!Validator.isNullOrEmpty(evidence.getRootOnlyPackages())) {
            bitmap |= 0x80L;
        }

        if (!Validator.isNullOrEmpty(evidence.getSuspectSystemProperties())) {
            bitmap |= 0x100L;
        }

        if (!Validator.isNullOrEmpty(evidence.getSuspectWritablePaths())) {
            bitmap |= 0x200L;
        }

        if (!Validator.isNullOrEmpty(evidence.getRootFiles())) {
            bitmap |= 0x400L;
        }

        return bitmap;
    }

    /**
     * Detects an emulator based on several identification
     * fields provided by the system, such as the fingerprint,
     * model, hardware, product and board.
     *
     * @param evidence the collected device evidence.
     * @return true if an emulator was identified.
     */
    @VisibleForTesting
    boolean isEmulator(IrregularityEvidence evidence) {
        // Results are OR-accumulated: any single field match marks an emulator, and every field is
        // still evaluated.
        boolean isEmulator = false;
        // Lowercasing uses the device's default locale, so the same field can lowercase
        // differently across locales.
        Locale locale = Locale.getDefault();

        if (evidence.getFingerprint() != null) {
            // The fingerprint is tested by prefix for both keywords, while the manufacturer is
            // tested by substring.
            isEmulator |= ((evidence.getFingerprint().toLowerCase(locale).startsWith(GENERIC_PREFIX))
                    || (evidence.getFingerprint().toLowerCase(locale).startsWith(GOLDFISH_KEYWORD)));
        }

        if (evidence.getModel() != null) {
            isEmulator |= StringMatcher.matchesAny(evidence.getModel().toLowerCase(locale), emulatorModels);
        }

        if (evidence.getManufacturer() != null) {
            isEmulator |= (evidence.getManufacturer().toLowerCase(locale).contains(GENERIC_KEYWORD)
                    || evidence.getManufacturer().toLowerCase(locale).contains(GOLDFISH_KEYWORD));
        }

        if (evidence.getHardware() != null) {
            isEmulator |= StringMatcher.matchesAny(evidence.getHardware().toLowerCase(locale), emulatorHardware);
        }

        if (evidence.getProduct() != null) {
            isEmulator |= StringMatcher.matchesAny(evidence.getProduct().toLowerCase(locale), emulatorProducts);
        }

        if (evidence.getBoard() != null) {
            isEmulator |= evidence.getBoard().toLowerCase(locale).contains(EMULATOR_KEYWORD);
        }

        if (evidence.getBootloader() != null) {
            isEmulator |= evidence.getBootloader().toLowerCase(locale).contains(EMULATOR_KEYWORD);
        }

        // Brand and device must both start with the generic prefix; either one alone does not
        // count.
        if (evidence.getBrand() != null && evidence.getDevice() != null) {
            isEmulator |= evidence.getBrand().toLowerCase(locale).startsWith(GENERIC_PREFIX)
                    && evidence.getDevice().toLowerCase(locale).startsWith(GENERIC_PREFIX);
        }

        return isEmulator;
    }

    /**
     * Detects whether a mock location is enabled.
     *
     * @param location location update to check for mock info.
     * @return true if mock locations were detected.
     */
    @VisibleForTesting
    boolean isMockLocationEnabled(Location location) {
        // Returns false for a null location and whenever any check throws; it never returns a
        // partial result.
        boolean hasMockLocation = false;
        if (location != null) {
            try {
                // From API 23, either the app-op or the location's own mock flag is enough.
                if (Validator.isAboveOrEqualsAndroid23()) {
                    AppOpsManager opsManager = (AppOpsManager) ContextHolder.getContext().getSystemService(Context.APP_OPS_SERVICE);
                    if (opsManager != null) {
                        // API 29 and above use unsafeCheckOp, since checkOp is deprecated from
                        // that level.
                        if (Validator.isAboveOrEqualsAndroid29()) {
                            hasMockLocation = opsManager.unsafeCheckOp(
                                    AppOpsManager.OPSTR_MOCK_LOCATION, Process.myUid(),
                                    ContextHolder.getContext().getPackageName()) == AppOpsManager.MODE_ALLOWED;
                        } else {
                            hasMockLocation = opsManager.checkOp(
                                    AppOpsManager.OPSTR_MOCK_LOCATION, Process.myUid(),
                                    ContextHolder.getContext().getPackageName()) == AppOpsManager.MODE_ALLOWED;
                        }
                    }
                    // The location flag is still checked when no AppOpsManager is available.
                    hasMockLocation = hasMockLocation || location.isFromMockProvider();
                } else if (Validator.isAboveOrEqualsToAndroid18()) {
                    // On API 18 to 22 only the location's own flag is used.
                    hasMockLocation = location.isFromMockProvider();
                } else {
                    //noinspection deprecation
                    hasMockLocation = !Settings.Secure.getString(ContextHolder.getContext().getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION).equals("0");
                }

            } catch (SecurityException se) {
                // This also covers an unset setting on old APIs: calling equals on null throws and
                // ends up as false.
                return false;
            } catch (Throwable t) {
                return false;
            }
        }

        return hasMockLocation;
    }

    /**
     * Determines if a tag is different from the default one
     * provided by {@link SdkStrings#defaultTag()}.
     *
     * @param installerPackageName tag to check for its default property.
     * @return true if a non default tag is provided.
     */
    @VisibleForTesting
    boolean isNonDefaultTag(String installerPackageName) {

        // A null installer name counts as non-default.
        return !SdkStrings.defaultTag().equals(installerPackageName);
    }

    /**
     * Covers exactly the evidence behind bits 0x10 to 0x400; keep it in step with computeBitmap.
     * The emulator, mock-location and installer signals do not count as root.
     */
    private boolean isRooted(IrregularityEvidence evidence) {
        return hasTestKeys(evidence.getBuildTags())
                || !Validator.isNullOrEmpty(evidence.getPathsWithSu())
                || !Validator.isNullOrEmpty(evidence.getRootPackages())
                || !Validator.isNullOrEmpty(evidence.getRootOnlyPackages())
                || !Validator.isNullOrEmpty(evidence.getSuspectSystemProperties())
                || !Validator.isNullOrEmpty(evidence.getSuspectWritablePaths())
                || !Validator.isNullOrEmpty(evidence.getRootFiles());
    }

    /**
     * Looks for the test keys string on build tags
     * to verify if the device is rooted.
     *
     * @param buildTags the device build tags.
     * @return true if root can be suspected.
     */
    @VisibleForTesting
    boolean hasTestKeys(String buildTags) {
        // Plain substring match; null tags never match.
        return buildTags != null && buildTags.contains("test-keys");
    }

    /**
     * Indicates what kind of type the irregularity
     * is associated with.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface IrregularityType {
        /**
         * Android rooted systems based on indicative markers on build tags and resident apps.
         */
        String ROOTED = "rooted";
        /**
         * Build markers that can show virtualized systems.
         */
        String EMULATOR = "emulator";
        /**
         * Regular system with no indicative markers like root or emulation.
         */
        String REGULAR = "regular";
    }

    /**
     * Builder for an {@link DefaultIrregularityDetector} instance.
     */
    public static class IrregularityDetectorBuilder {

        private List<String> emulatorModels;
        private List<String> emulatorHardware;
        private List<String> emulatorProducts;
        private IrregularityEvidenceCollector evidenceCollector;
        private EventManager eventStream;
        private Context context;

        /**
         * List of models known for its virtualized system.
         *
         * @param emulatorModels the model id list.
         * @return the builder instance.
         */
        public IrregularityDetectorBuilder withEmulatorModels(List<String> emulatorModels) {
            this.emulatorModels = emulatorModels;

            return this;
        }

        /**
         * List of hardware ids known for its virtualized system.
         *
         * @param emulatorHardware the hardware list.
         * @return the builder instance.
         */
        public IrregularityDetectorBuilder withEmulatorHardware(List<String> emulatorHardware) {
            this.emulatorHardware = emulatorHardware;

            return this;
        }

        /**
         * List of products known for its virtualized system.
         *
         * @param emulatorProducts the product id list.
         * @return the builder instance.
         */
        public IrregularityDetectorBuilder withEmulatorProducts(List<String> emulatorProducts) {
            this.emulatorProducts = emulatorProducts;

            return this;
        }

        /**
         * Collector used to obtain data for the bitmap.
         *
         * @param evidenceCollector collector instance.
         * @return the builder instance.
         */
        public IrregularityDetectorBuilder withEvidenceCollector(IrregularityEvidenceCollector evidenceCollector) {
            this.evidenceCollector = evidenceCollector;

            return this;
        }

        /**
         * Receptor where events with calculated data are sent.
         *
         * @param eventStream stream instance.
         * @return the builder instance.
         */
        public IrregularityDetectorBuilder withEventStream(EventManager eventStream) {
            this.eventStream = eventStream;

            return this;
        }

        /**
         * Context usually used as a singleton SDK object.
         *
         * @param context context instance.
         * @return the builder instance.
         */
        public IrregularityDetectorBuilder withContext(Context context) {
            this.context = context;

            return this;
        }

        /**
         * Builds the detector.
         *
         * @return the detector instance.
         */
        public DefaultIrregularityDetector build() {

            // Every input must be non-null. Empty lists are accepted and simply never match.
            Validator.notNull(emulatorHardware, "Emulator Hardware");
            Validator.notNull(emulatorModels, "Emulator Models");
            Validator.notNull(emulatorProducts, "Emulator Products");
            Validator.notNull(evidenceCollector, "Irregularity Evidence Collector");
            Validator.notNull(context, "Context");
            Validator.notNull(eventStream, "Event Stream");

            return new DefaultIrregularityDetector(this);
        }

    }

}
