/*
 * Snapshot of device and app signals, assembled through the nested Builder: package, file,
 * property and path lists, build values, telephony info, installer, signature and version. The
 * fields are final and there are no setters; the constructor only reads the builder, so any value
 * left unset stays null, and each list is kept as the same reference the caller passed. equals and
 * hashCode walk every field in the same order, treat null as equal to null and hash it as 0, which
 * keeps the two consistent for sets and map keys. BitmapGenerationEvent's equals and hashCode
 * delegate to these.
 */
package com.nornera.android.common.usersession;

import android.support.annotation.NonNull;

import java.util.List;

public class IrregularityEvidence
{
    /**
     * The eight list fields hold string entries as collected. Their order matters because
     * List.equals compares element by element, so the same entries in another order make two
     * evidence objects unequal.
     */
    private final List<String> rootPackages;
    private final List<String> rootOnlyPackages;
    private final List<String> rootFiles;
    private final List<String> suspectSystemProperties;
    private final List<String> suspectWritablePaths;
    private final List<String> appsWithFakeLocationPermission;
    private final List<String> pathsWithSu;
    private final List<String> supportedAbis;
    /**
     * TelephonyInfo takes part in equality and hashing through its own equals and hashCode.
     */
    private final TelephonyInfo telephonyInfo;
    /**
     * Each String field is stored exactly as given, with no trimming or defaulting.
     */
    private final String installerPackageName;
    private final String buildTags;
    private final String fingerprint;
    private final String model;
    private final String hardware;
    private final String product;
    private final String board;
    private final String bootloader;
    private final String brand;
    private final String manufacturer;
    private final String device;
    private final String appSignature;
    private final String appVersionName;
    private final String host;
    private final String buildId;
    private final String radio;
    private final String serial;
    private final String user;
    /**
     * The version code is a boxed Long so that an unset code stays null instead of reading as 0.
     * equals uses Long.equals rather than ==, because == would compare the boxes by identity.
     */
    private final Long appVersionCode;

    /**
     * Private so that instances come only from Builder.build. Each field is read once from the
     * builder at this moment, so later setter calls on the same builder do not change an object
     * already built, though the lists stay shared with it.
     */
    private IrregularityEvidence(Builder builder)
    {
        // Assignment order here differs from declaration order but has no effect, since each line
        // copies one independent value.
        rootFiles = builder.rootFiles;
        rootOnlyPackages = builder.rootOnlyPackages;
        rootPackages = builder.rootPackages;
        suspectSystemProperties = builder.suspectSystemProperties;
        suspectWritablePaths = builder.suspectWritablePaths;
        appsWithFakeLocationPermission = builder.appsWithFakeLocationPermission;
        installerPackageName = builder.installerPackageName;
        pathsWithSu = builder.pathsWithSu;
        supportedAbis = builder.supportedAbis;
        telephonyInfo = builder.telephonyInfo;
        buildTags = builder.buildTags;
        fingerprint = builder.fingerprint;
        model = builder.model;
        hardware = builder.hardware;
        product = builder.product;
        board = builder.board;
        bootloader = builder.bootloader;
        brand = builder.brand;
        manufacturer = builder.manufacturer;
        device = builder.device;
        host = builder.host;
        buildId = builder.buildId;
        radio = builder.radio;
        serial = builder.serial;
        user = builder.user;

        appSignature = builder.appSignature;
        appVersionName = builder.appVersionName;
        appVersionCode = builder.appVersionCode;
    }

    /**
     * Getters return the stored references. If a list passed in was mutable, a caller holding it
     * can still alter the contents this object reports and uses in equals and hashCode.
     */
    public List<String> getRootPackages()
    {
        return rootPackages;
    }

    public List<String> getRootOnlyPackages()
    {
        return rootOnlyPackages;
    }

    public List<String> getRootFiles()
    {
        return rootFiles;
    }

    public List<String> getSuspectSystemProperties()
    {
        return suspectSystemProperties;
    }

    public List<String> getSuspectWritablePaths()
    {
        return suspectWritablePaths;
    }

    public List<String> getAppsWithFakeLocationPermission()
    {
        return appsWithFakeLocationPermission;
    }

    public List<String> getPathsWithSu()
    {
        return pathsWithSu;
    }

    public List<String> getSupportedAbis()
    {
        return supportedAbis;
    }

    /**
     * Returns null when the builder never received telephony info.
     */
    public TelephonyInfo getTelephonyInfo()
    {
        return telephonyInfo;
    }

    /**
     * Like every String getter here, returns null when the matching setter was never called.
     */
    public String getInstallerPackageName()
    {
        return installerPackageName;
    }

    public String getBuildTags()
    {
        return buildTags;
    }

    public String getFingerprint()
    {
        return fingerprint;
    }

    public String getModel()
    {
        return model;
    }

    public String getHardware()
    {
        return hardware;
    }

    public String getProduct()
    {
        return product;
    }

    public String getBoard()
    {
        return board;
    }

    public String getBootloader()
    {
        return bootloader;
    }

    public String getBrand()
    {
        return brand;
    }

    public String getManufacturer()
    {
        return manufacturer;
    }

    public String getDevice()
    {
        return device;
    }

    public String getHost()
    {
        return host;
    }

    public String getBuildId()
    {
        return buildId;
    }

    public String getRadio()
    {
        return radio;
    }

    public String getSerial()
    {
        return serial;
    }

    public String getUser()
    {
        return user;
    }

    public String getAppSignature()
    {
        return appSignature;
    }

    public String getAppVersionName()
    {
        return appVersionName;
    }

    /**
     * Returns null, not 0, when no version code was set, so callers that unbox it must check
     * first.
     */
    public Long getAppVersionCode()
    {
        return appVersionCode;
    }

    /**
     * Lists print through their own toString, while String fields are wrapped in single quotes, so
     * a null String prints as 'null'.
     */
    @NonNull
    @Override
    public String toString()
    {
        return "IrregularityEvidence{" +
                "rootPackages=" + rootPackages +
                ", rootOnlyPackages=" + rootOnlyPackages +
                ", rootFiles=" + rootFiles +
                ", suspectSystemProperties=" + suspectSystemProperties +
                ", suspectWritablePaths=" + suspectWritablePaths +
                ", appsWithFakeLocationPermission=" + appsWithFakeLocationPermission +
                ", pathsWithSu=" + pathsWithSu +
                ", supportedAbis=" + supportedAbis +
                ", telephonyInfo=" + telephonyInfo +
                ", installerPackageName='" + installerPackageName + '\'' +
                ", buildTags='" + buildTags + '\'' +
                ", fingerprint='" + fingerprint + '\'' +
                ", model='" + model + '\'' +
                ", hardware='" + hardware + '\'' +
                ", product='" + product + '\'' +
                ", board='" + board + '\'' +
                ", bootloader='" + bootloader + '\'' +
                ", brand='" + brand + '\'' +
                ", manufacturer='" + manufacturer + '\'' +
                ", device='" + device + '\'' +
                ", appSignature='" + appSignature + '\'' +
                ", appVersionName='" + appVersionName + '\'' +
                ", host='" + host + '\'' +
                ", buildId='" + buildId + '\'' +
                ", radio='" + radio + '\'' +
                ", serial='" + serial + '\'' +
                ", user='" + user + '\'' +
                ", appVersionCode=" + appVersionCode +
                '}';
    }

    @Override
    public boolean equals(Object o)
    {
        // The same instance returns true at once. A null or a different runtime class, including a
        // subclass, is unequal because getClass is compared rather than instanceof.
        if(this == o) return true;
        if(o == null || getClass() != o.getClass()) return false;

        IrregularityEvidence that = (IrregularityEvidence) o;

        // Each check uses a != null ? !a.equals(b) : b != null, which returns false on the first
        // field that differs and treats two nulls as matching; for example, rootPackages null on
        // both sides passes, but null against an empty list fails.
        if(rootPackages != null ? !rootPackages.equals(that.rootPackages) : that.rootPackages != null)
            return false;
        if(rootOnlyPackages != null ? !rootOnlyPackages.equals(that.rootOnlyPackages) : that.rootOnlyPackages != null)
            return false;
        if(rootFiles != null ? !rootFiles.equals(that.rootFiles) : that.rootFiles != null)
            return false;
        if(suspectSystemProperties != null ? !suspectSystemProperties.equals(that.suspectSystemProperties) : that.suspectSystemProperties != null)
            return false;
        if(suspectWritablePaths != null ? !suspectWritablePaths.equals(that.suspectWritablePaths) : that.suspectWritablePaths != null)
            return false;
        if(appsWithFakeLocationPermission != null ? !appsWithFakeLocationPermission.equals(that.appsWithFakeLocationPermission) : that.appsWithFakeLocationPermission != null)
            return false;
        if(pathsWithSu != null ? !pathsWithSu.equals(that.pathsWithSu) : that.pathsWithSu != null)
            return false;
        if(supportedAbis != null ? !supportedAbis.equals(that.supportedAbis) : that.supportedAbis != null)
            return false;
        if(telephonyInfo != null ? !telephonyInfo.equals(that.telephonyInfo) : that.telephonyInfo != null)
            return false;
        if(installerPackageName != null ? !installerPackageName.equals(that.installerPackageName) : that.installerPackageName != null)
            return false;
        if(buildTags != null ? !buildTags.equals(that.buildTags) : that.buildTags != null)
            return false;
        if(fingerprint != null ? !fingerprint.equals(that.fingerprint) : that.fingerprint != null)
            return false;
        if(model != null ? !model.equals(that.model) : that.model != null) return false;
        if(hardware != null ? !hardware.equals(that.hardware) : that.hardware != null)
            return false;
        if(product != null ? !product.equals(that.product) : that.product != null)
            return false;
        if(board != null ? !board.equals(that.board) : that.board != null)
            return false;
        if(bootloader != null ? !bootloader.equals(that.bootloader) : that.bootloader != null)
            return false;
        if(brand != null ? !brand.equals(that.brand) : that.brand != null)
            return false;
        if(manufacturer != null ? !manufacturer.equals(that.manufacturer) : that.manufacturer != null)
            return false;
        if(device != null ? !device.equals(that.device) : that.device != null)
            return false;
        if(appSignature != null ? !appSignature.equals(that.appSignature) : that.appSignature != null)
            return false;
        if(appVersionName != null ? !appVersionName.equals(that.appVersionName) : that.appVersionName != null)
            return false;
        if(host != null ? !host.equals(that.host) : that.host != null) return false;
        if(buildId != null ? !buildId.equals(that.buildId) : that.buildId != null)
            return false;
        if(radio != null ? !radio.equals(that.radio) : that.radio != null) return false;
        if(serial != null ? !serial.equals(that.serial) : that.serial != null)
            return false;
        if(user != null ? !user.equals(that.user) : that.user != null) return false;
        // When every earlier field has matched, the last field decides the result directly.
        return appVersionCode != null ? appVersionCode.equals(that.appVersionCode) : that.appVersionCode == null;

    }

    @Override
    public int hashCode()
    {
        // Starts from the first field's hash and folds each later field in as 31 * result + hash,
        // with null counting as 0. With only rootPackages hashing to 2 and rootOnlyPackages to 3,
        // the value is 2*31+3 = 65 after two fields, then multiplied by 31 for each of the
        // remaining 26 fields, wrapping on int overflow.
        int result = rootPackages != null ? rootPackages.hashCode() : 0;
        result = 31 * result + (rootOnlyPackages != null ? rootOnlyPackages.hashCode() : 0);
        result = 31 * result + (rootFiles != null ? rootFiles.hashCode() : 0);
        result = 31 * result + (suspectSystemProperties != null ? suspectSystemProperties.hashCode() : 0);
        result = 31 * result + (suspectWritablePaths != null ? suspectWritablePaths.hashCode() : 0);
        result = 31 * result + (appsWithFakeLocationPermission != null ? appsWithFakeLocationPermission.hashCode() : 0);
        result = 31 * result + (pathsWithSu != null ? pathsWithSu.hashCode() : 0);
        result = 31 * result + (supportedAbis != null ? supportedAbis.hashCode() : 0);
        result = 31 * result + (telephonyInfo != null ? telephonyInfo.hashCode() : 0);
        result = 31 * result + (installerPackageName != null ? installerPackageName.hashCode() : 0);
        result = 31 * result + (buildTags != null ? buildTags.hashCode() : 0);
        result = 31 * result + (fingerprint != null ? fingerprint.hashCode() : 0);
        result = 31 * result + (model != null ? model.hashCode() : 0);
        result = 31 * result + (hardware != null ? hardware.hashCode() : 0);
        result = 31 * result + (product != null ? product.hashCode() : 0);
        result = 31 * result + (board != null ? board.hashCode() : 0);
        result = 31 * result + (bootloader != null ? bootloader.hashCode() : 0);
        result = 31 * result + (brand != null ? brand.hashCode() : 0);
        result = 31 * result + (manufacturer != null ? manufacturer.hashCode() : 0);
        result = 31 * result + (device != null ? device.hashCode() : 0);
        result = 31 * result + (appSignature != null ? appSignature.hashCode() : 0);
        result = 31 * result + (appVersionName != null ? appVersionName.hashCode() : 0);
        result = 31 * result + (host != null ? host.hashCode() : 0);
        result = 31 * result + (buildId != null ? buildId.hashCode() : 0);
        result = 31 * result + (radio != null ? radio.hashCode() : 0);
        result = 31 * result + (serial != null ? serial.hashCode() : 0);
        result = 31 * result + (user != null ? user.hashCode() : 0);
        // Long.hashCode folds the value's high and low halves, so a small code such as 7
        // contributes 7.
        result = 31 * result + (appVersionCode != null ? appVersionCode.hashCode() : 0);
        return result;
    }

    /**
     * Mutable collector for the same 28 values. Every setter stores its argument as is and returns
     * this for chaining; none validates or copies it, and no setter has to be called before build.
     */
    public static class Builder
    {
        /**
         * Fields stay null until their setter runs, and setting a field again replaces the earlier
         * value.
         */
        private List<String> rootPackages;
        private List<String> rootOnlyPackages;
        private List<String> rootFiles;
        private List<String> suspectSystemProperties;
        private List<String> suspectWritablePaths;
        private List<String> appsWithFakeLocationPermission;
        private List<String> pathsWithSu;
        private List<String> supportedAbis;
        private TelephonyInfo telephonyInfo;
        private String installerPackageName;
        private String buildTags;
        private String fingerprint;
        private String model;
        private String hardware;
        private String product;
        private String board;
        private String bootloader;
        private String brand;
        private String manufacturer;
        private String device;
        private String appSignature;
        private String appVersionName;
        private String host;
        private String buildId;
        private String radio;
        private String serial;
        private String user;
        private Long appVersionCode;

        /**
         * Passing null clears a list set earlier, and the list passed in becomes the one the built
         * object holds.
         */
        public Builder setRootPackages(List<String> rootPackages)
        {
            this.rootPackages = rootPackages;
            return this;
        }

        public Builder setRootOnlyPackages(List<String> rootOnlyPackages)
        {
            this.rootOnlyPackages = rootOnlyPackages;
            return this;
        }

        public Builder setRootFiles(List<String> rootFiles)
        {
            this.rootFiles = rootFiles;
            return this;
        }

        public Builder setSuspectSystemProperties(List<String> suspectSystemProperties)
        {
            this.suspectSystemProperties = suspectSystemProperties;
            return this;
        }

        public Builder setSuspectWritablePaths(List<String> suspectWritablePaths)
        {
            this.suspectWritablePaths = suspectWritablePaths;
            return this;
        }

        public Builder setAppsWithFakeLocationPermission(List<String> appsWithFakeLocationPermission)
        {
            this.appsWithFakeLocationPermission = appsWithFakeLocationPermission;
            return this;
        }

        public Builder setPathsWithSu(List<String> pathsWithSu)
        {
            this.pathsWithSu = pathsWithSu;
            return this;
        }

        public Builder setSupportedAbis(List<String> supportedAbis)
        {
            this.supportedAbis = supportedAbis;
            return this;
        }

        public Builder setInstallerPackageName(String installerPackageName)
        {
            this.installerPackageName = installerPackageName;
            return this;
        }

        public Builder setBuildTags(String buildTags)
        {
            this.buildTags = buildTags;
            return this;
        }

        public Builder setFingerprint(String fingerprint)
        {
            this.fingerprint = fingerprint;
            return this;
        }

        public Builder setModel(String model)
        {
            this.model = model;
            return this;
        }

        public Builder setHardware(String hardware)
        {
            this.hardware = hardware;
            return this;
        }

        public Builder setProduct(String product)
        {
            this.product = product;
            return this;
        }

        public Builder setBoard(String board)
        {
            this.board = board;
            return this;
        }

        public Builder setBootloader(String bootloader)
        {
            this.bootloader = bootloader;
            return this;
        }

        public Builder setBrand(String brand)
        {
            this.brand = brand;
            return this;
        }

        public Builder setManufacturer(String manufacturer)
        {
            this.manufacturer = manufacturer;
            return this;
        }

        public Builder setDevice(String device)
        {
            this.device = device;
            return this;
        }

        public Builder setAppSignature(String signature)
        {
            this.appSignature = signature;
            return this;
        }

        public Builder setAppVersionName(String versionName)
        {
            this.appVersionName = versionName;
            return this;
        }

        public Builder setHost(String host)
        {
            this.host = host;
            return this;
        }

        public Builder setBuildId(String buildId)
        {
            this.buildId = buildId;
            return this;
        }

        public Builder setRadio(String radio)
        {
            this.radio = radio;
            return this;
        }

        public Builder setSerial(String serial)
        {
            this.serial = serial;
            return this;
        }

        public Builder setUser(String user)
        {
            this.user = user;
            return this;
        }

        /**
         * Accepts null, which leaves the code unset just as if this setter had never been called.
         */
        public Builder setAppVersionCode(Long appVersionCode)
        {
            this.appVersionCode = appVersionCode;
            return this;
        }

        public Builder setTelephonyInfo(TelephonyInfo telephonyInfo)
        {
            this.telephonyInfo = telephonyInfo;

            return this;
        }

        /**
         * The order of setter calls has no effect, since only each field's value at this moment is
         * used. build may be called more than once; each call makes a new evidence object, and
         * objects built from one builder share the same list instances.
         */
        public IrregularityEvidence build()
        {
            return new IrregularityEvidence(this);
        }
    }
}
