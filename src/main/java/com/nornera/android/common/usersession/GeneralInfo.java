/*
 * Holds one snapshot of device identifiers, setting values and two clock readings, created only
 * through the nested Builder. A caller chains any subset of Builder setters and then calls
 * build(), which copies each builder field into a final field of a new instance. Unset values stay
 * null, false or 0. Most setting values are kept as the raw strings they were read as, so no
 * parsing or range checks happen here. equals, hashCode and toString cover every field, both
 * timestamps included.
 */
package com.nornera.android.common.usersession;

/**
 * Value object that contains information about the device and its settings.
 *
 */
public class GeneralInfo
{

    /* Device Info */
    private final String brand;
    /**
     * brand (above) and product hold whatever the builder was given; GeneralInfoSource fills them
     * from Build constants, and they are null only when the builder never received a value.
     */
    private final String product;

    /**
     * Nullable: GeneralInfoSource passes null here whenever its secure-settings read throws.
     */
    private final String androidId;

    /**
     * Kept as the raw setting string rather than a number, so nothing here can fail to parse. It
     * is null when the version gate in GeneralInfoSource rejects the device or the read throws.
     */
    private final String androidBootCount;
    /**
     * The only boolean field, so it cannot express "unknown": a builder that never set it yields
     * false, which looks the same as an unmounted card.
     */
    private final boolean hasSdCard;
    /**
     * From here through adbEnabled, each value is the unparsed string returned by the settings
     * provider, so a numeric value such as a brightness level stays text. Null covers three cases:
     * a missing key, a failed read, or a value skipped by a version check.
     */
    private final String screenBrightness;
    private final String screenBrightnessMode;
    private final String dtmfToneType;
    private final String dtmfTone;
    private final String soundEffectEnabled;
    private final String userRotation;
    private final String hourConfig;
    private final String fontScale;
    private final String endButtonBehavior;
    private final String vibrateEnabled;
    private final String vibrateEnabledWhenRinging;
    private final String deviceProvisioned;
    private final String httpProxy;
    private final String developmentSettingEnabled;
    private final String autoTimeEnabled;
    private final String airplaneModeRadios;
    private final String dataRoaming;
    private final String adbEnabled;

    /**
     * Milliseconds since boot when filled by GeneralInfoSource from SystemClock.elapsedRealtime; 0
     * if never set on the builder.
     */
    private final long elapsedRealtime;
    /**
     * Wall-clock milliseconds since the epoch. Unlike elapsedRealtime, it jumps when the device
     * clock is changed.
     */
    private final long currentTimeMillis;

    /**
     * Private, so Builder.build() is the only way to create an instance. Every field is a String
     * or a primitive, so later setter calls on the same Builder do not alter an instance already
     * built.
     */
    private GeneralInfo(Builder builder)
    {
        this.brand = builder.brand;
        this.product = builder.product;

        this.androidId = builder.androidId;

        this.androidBootCount = builder.androidBootCount;
        this.hasSdCard = builder.hasSdCard;

        this.screenBrightness = builder.screenBrightness;
        this.screenBrightnessMode = builder.screenBrightnessMode;
        this.dtmfToneType = builder.dtmfToneType;
        this.dtmfTone = builder.dtmfTone;
        this.soundEffectEnabled = builder.soundEffectEnabled;
        this.userRotation = builder.userRotation;
        this.hourConfig = builder.hourConfig;
        this.fontScale = builder.fontScale;
        this.endButtonBehavior = builder.endButtonBehavior;
        this.vibrateEnabled = builder.vibrateEnabled;
        this.vibrateEnabledWhenRinging = builder.vibrateEnabledWhenRinging;
        this.deviceProvisioned = builder.deviceProvisioned;
        this.httpProxy = builder.httpProxy;
        this.developmentSettingEnabled = builder.developmentSettingEnabled;
        this.autoTimeEnabled = builder.autoTimeEnabled;
        this.airplaneModeRadios = builder.airplaneModeRadios;
        this.dataRoaming = builder.dataRoaming;
        this.adbEnabled = builder.adbEnabled;

        this.elapsedRealtime = builder.elapsedRealtime;
        this.currentTimeMillis = builder.currentTimeMillis;
    }

    /**
     * Accessors drop the get prefix and return the stored value as is, null included.
     */
    public String brand()
    {
        return brand;
    }

    public String product()
    {
        return product;
    }

    public String androidId()
    {
        return androidId;
    }

    public String androidBootCount()
    {
        return androidBootCount;
    }

    public boolean hasSdCard()
    {
        return hasSdCard;
    }

    public String screenBrightness()
    {
        return screenBrightness;
    }

    public String screenBrightnessMode()
    {
        return screenBrightnessMode;
    }

    public String dtmfToneType()
    {
        return dtmfToneType;
    }

    public String dtmfTone()
    {
        return dtmfTone;
    }

    public String soundEffectEnabled()
    {
        return soundEffectEnabled;
    }

    public String userRotation()
    {
        return userRotation;
    }

    public String hourConfig()
    {
        return hourConfig;
    }

    public String fontScale()
    {
        return fontScale;
    }

    public String endButtonBehavior()
    {
        return endButtonBehavior;
    }

    public String vibrateEnabled()
    {
        return vibrateEnabled;
    }

    public String vibrateEnabledWhenRinging()
    {
        return vibrateEnabledWhenRinging;
    }

    public String deviceProvisioned()
    {
        return deviceProvisioned;
    }

    public String httpProxy()
    {
        return httpProxy;
    }

    public String developmentSettingEnabled()
    {
        return developmentSettingEnabled;
    }

    public String autoTimeEnabled()
    {
        return autoTimeEnabled;
    }

    public String airplaneModeRadios()
    {
        return airplaneModeRadios;
    }

    public String dataRoaming()
    {
        return dataRoaming;
    }

    public String adbEnabled()
    {
        return adbEnabled;
    }

    public long elapsedRealtime()
    {
        return elapsedRealtime;
    }

    public long currentTimeMillis()
    {
        return currentTimeMillis;
    }

    /**
     * Requires an exact class match via getClass, so a subclass instance never equals a
     * GeneralInfo. Both timestamps take part, so two snapshots of an unchanged device taken a
     * millisecond apart are not equal.
     */
    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        GeneralInfo that = (GeneralInfo) o;

        // The primitive fields are compared first, giving cheap early exits before the string
        // comparisons.
        if (hasSdCard != that.hasSdCard) return false;
        if (elapsedRealtime != that.elapsedRealtime) return false;
        if (currentTimeMillis != that.currentTimeMillis) return false;
        // Each string check treats two nulls as equal and null against non-null as unequal; for
        // example, brand null against "x" returns false.
        if (brand != null ? !brand.equals(that.brand) : that.brand != null) return false;
        if (product != null ? !product.equals(that.product) : that.product != null) return false;
        if (androidId != null ? !androidId.equals(that.androidId) : that.androidId != null)
            return false;
        if (androidBootCount != null ? !androidBootCount.equals(that.androidBootCount) : that.androidBootCount != null)
            return false;
        if (screenBrightness != null ? !screenBrightness.equals(that.screenBrightness) : that.screenBrightness != null)
            return false;
        if (screenBrightnessMode != null ? !screenBrightnessMode.equals(that.screenBrightnessMode) : that.screenBrightnessMode != null)
            return false;
        if (dtmfToneType != null ? !dtmfToneType.equals(that.dtmfToneType) : that.dtmfToneType != null)
            return false;
        if (dtmfTone != null ? !dtmfTone.equals(that.dtmfTone) : that.dtmfTone != null)
            return false;
        if (soundEffectEnabled != null ? !soundEffectEnabled.equals(that.soundEffectEnabled) : that.soundEffectEnabled != null)
            return false;
        if (userRotation != null ? !userRotation.equals(that.userRotation) : that.userRotation != null)
            return false;
        if (hourConfig != null ? !hourConfig.equals(that.hourConfig) : that.hourConfig != null)
            return false;
        if (fontScale != null ? !fontScale.equals(that.fontScale) : that.fontScale != null)
            return false;
        if (endButtonBehavior != null ? !endButtonBehavior.equals(that.endButtonBehavior) : that.endButtonBehavior != null)
            return false;
        if (vibrateEnabled != null ? !vibrateEnabled.equals(that.vibrateEnabled) : that.vibrateEnabled != null)
            return false;
        if (vibrateEnabledWhenRinging != null ? !vibrateEnabledWhenRinging.equals(that.vibrateEnabledWhenRinging) : that.vibrateEnabledWhenRinging != null)
            return false;
        if (deviceProvisioned != null ? !deviceProvisioned.equals(that.deviceProvisioned) : that.deviceProvisioned != null)
            return false;
        if (httpProxy != null ? !httpProxy.equals(that.httpProxy) : that.httpProxy != null)
            return false;
        if (developmentSettingEnabled != null ? !developmentSettingEnabled.equals(that.developmentSettingEnabled) : that.developmentSettingEnabled != null)
            return false;
        if (autoTimeEnabled != null ? !autoTimeEnabled.equals(that.autoTimeEnabled) : that.autoTimeEnabled != null)
            return false;
        if (airplaneModeRadios != null ? !airplaneModeRadios.equals(that.airplaneModeRadios) : that.airplaneModeRadios != null)
            return false;
        if (dataRoaming != null ? !dataRoaming.equals(that.dataRoaming) : that.dataRoaming != null)
            return false;
        // The last field is folded into the return value: the double negation gives true only when
        // adbEnabled also matches.
        return !(adbEnabled != null ? !adbEnabled.equals(that.adbEnabled) : that.adbEnabled != null);

    }

    /**
     * Uses the same fields as equals, so equal snapshots hash alike. Each step multiplies the
     * running value by 31 and adds the next field's hash, with null counting as 0; int overflow
     * wraps silently.
     */
    @Override
    public int hashCode()
    {
        int result = brand != null ? brand.hashCode() : 0;
        result = 31 * result + (product != null ? product.hashCode() : 0);
        result = 31 * result + (androidId != null ? androidId.hashCode() : 0);
        result = 31 * result + (androidBootCount != null ? androidBootCount.hashCode() : 0);
        // hasSdCard adds 1 for true and 0 for false.
        result = 31 * result + (hasSdCard ? 1 : 0);
        result = 31 * result + (screenBrightness != null ? screenBrightness.hashCode() : 0);
        result = 31 * result + (screenBrightnessMode != null ? screenBrightnessMode.hashCode() : 0);
        result = 31 * result + (dtmfToneType != null ? dtmfToneType.hashCode() : 0);
        result = 31 * result + (dtmfTone != null ? dtmfTone.hashCode() : 0);
        result = 31 * result + (soundEffectEnabled != null ? soundEffectEnabled.hashCode() : 0);
        result = 31 * result + (userRotation != null ? userRotation.hashCode() : 0);
        result = 31 * result + (hourConfig != null ? hourConfig.hashCode() : 0);
        result = 31 * result + (fontScale != null ? fontScale.hashCode() : 0);
        result = 31 * result + (endButtonBehavior != null ? endButtonBehavior.hashCode() : 0);
        result = 31 * result + (vibrateEnabled != null ? vibrateEnabled.hashCode() : 0);
        result = 31 * result + (vibrateEnabledWhenRinging != null ? vibrateEnabledWhenRinging.hashCode() : 0);
        result = 31 * result + (deviceProvisioned != null ? deviceProvisioned.hashCode() : 0);
        result = 31 * result + (httpProxy != null ? httpProxy.hashCode() : 0);
        result = 31 * result + (developmentSettingEnabled != null ? developmentSettingEnabled.hashCode() : 0);
        result = 31 * result + (autoTimeEnabled != null ? autoTimeEnabled.hashCode() : 0);
        result = 31 * result + (airplaneModeRadios != null ? airplaneModeRadios.hashCode() : 0);
        result = 31 * result + (dataRoaming != null ? dataRoaming.hashCode() : 0);
        result = 31 * result + (adbEnabled != null ? adbEnabled.hashCode() : 0);
        // Each long folds its high 32 bits into the low 32 with XOR before the int cast. For
        // example, 5000000000 (0x12A05F200) becomes 0x2A05F200 ^ 0x1 = 705032705.
        result = 31 * result + (int) (elapsedRealtime ^ (elapsedRealtime >>> 32));
        result = 31 * result + (int) (currentTimeMillis ^ (currentTimeMillis >>> 32));
        return result;
    }

    @Override
    public String toString()
    {
        // String fields are wrapped in single quotes, while the boolean and longs are printed
        // bare. A null string therefore appears as 'null', the same as the literal text "null".
        // The output includes every field, identifiers included.
        return "GeneralInfo{" +
                "brand='" + brand + '\'' +
                ", product='" + product + '\'' +
                ", androidId='" + androidId + '\'' +
                ", androidBootCount='" + androidBootCount + '\'' +
                ", hasSdCard=" + hasSdCard +
                ", screenBrightness='" + screenBrightness + '\'' +
                ", screenBrightnessMode='" + screenBrightnessMode + '\'' +
                ", dtmfToneType='" + dtmfToneType + '\'' +
                ", dtmfTone='" + dtmfTone + '\'' +
                ", soundEffectEnabled='" + soundEffectEnabled + '\'' +
                ", userRotation='" + userRotation + '\'' +
                ", hourConfig='" + hourConfig + '\'' +
                ", fontScale='" + fontScale + '\'' +
                ", endButtonBehavior='" + endButtonBehavior + '\'' +
                ", vibrateEnabled='" + vibrateEnabled + '\'' +
                ", vibrateEnabledWhenRinging='" + vibrateEnabledWhenRinging + '\'' +
                ", deviceProvisioned='" + deviceProvisioned + '\'' +
                ", httpProxy='" + httpProxy + '\'' +
                ", developmentSettingEnabled='" + developmentSettingEnabled + '\'' +
                ", autoTimeEnabled='" + autoTimeEnabled + '\'' +
                ", airplaneModeRadios='" + airplaneModeRadios + '\'' +
                ", dataRoaming='" + dataRoaming + '\'' +
                ", adbEnabled='" + adbEnabled + '\'' +
                ", elapsedRealtime=" + elapsedRealtime +
                ", currentTimeMillis=" + currentTimeMillis +
                '}';
    }

    /**
     * Mutable and without synchronization. Each setter overwrites one field and returns this for
     * chaining; setters may be called in any order or repeatedly, and the last call wins.
     */
    public static class Builder
    {
        /* Device Info */

        private String brand;
        /**
         * Fields not set before build() keep their Java defaults: null for strings, false for
         * hasSdCard and 0 for the two longs.
         */
        private String product;

        private String androidId;

        private String androidBootCount;
        private boolean hasSdCard;
        private String screenBrightness;
        private String screenBrightnessMode;
        private String dtmfToneType;
        private String dtmfTone;
        private String soundEffectEnabled;
        private String userRotation;
        private String hourConfig;
        private String fontScale;
        private String endButtonBehavior;
        private String vibrateEnabled;
        private String vibrateEnabledWhenRinging;
        private String deviceProvisioned;
        private String httpProxy;
        private String developmentSettingEnabled;
        private String autoTimeEnabled;
        private String airplaneModeRadios;
        private String dataRoaming;
        private String adbEnabled;
        private long elapsedRealtime;
        private long currentTimeMillis;

        /**
         * Null is accepted and stored, as with every String setter in this builder.
         */
        public Builder brand(String brand)
        {
            this.brand = brand;
            return this;
        }

        public Builder product(String product)
        {
            this.product = product;
            return this;
        }

        public Builder androidId(String androidId)
        {
            this.androidId = androidId;
            return this;
        }

        public Builder androidBootCount(String androidBootCount)
        {
            this.androidBootCount = androidBootCount;
            return this;
        }

        public Builder hasSdCard(boolean hasSdCard)
        {
            this.hasSdCard = hasSdCard;
            return this;
        }

        public Builder screenBrightness(String screenBrightness)
        {
            this.screenBrightness = screenBrightness;
            return this;
        }

        public Builder screenBrightnessMode(String screenBrightnessMode)
        {
            this.screenBrightnessMode = screenBrightnessMode;
            return this;
        }

        public Builder dtmfToneType(String dtmfToneType)
        {
            this.dtmfToneType = dtmfToneType;
            return this;
        }

        public Builder dtmfTone(String dtmfTone)
        {
            this.dtmfTone = dtmfTone;
            return this;
        }

        public Builder soundEffectEnabled(String soundEffectEnabled)
        {
            this.soundEffectEnabled = soundEffectEnabled;
            return this;
        }

        public Builder userRotation(String userRotation)
        {
            this.userRotation = userRotation;
            return this;
        }

        public Builder hourConfig(String hourConfig)
        {
            this.hourConfig = hourConfig;
            return this;
        }

        public Builder fontScale(String fontScale)
        {
            this.fontScale = fontScale;
            return this;
        }

        public Builder endButtonBehavior(String endButtonBehavior)
        {
            this.endButtonBehavior = endButtonBehavior;
            return this;
        }

        public Builder vibrateEnabled(String vibrateEnabled)
        {
            this.vibrateEnabled = vibrateEnabled;
            return this;
        }

        public Builder vibrateEnabledWhenRinging(String vibrateEnabledWhenRinging)
        {
            this.vibrateEnabledWhenRinging = vibrateEnabledWhenRinging;
            return this;
        }

        public Builder deviceProvisioned(String deviceProvisioned)
        {
            this.deviceProvisioned = deviceProvisioned;
            return this;
        }

        public Builder httpProxy(String httpProxy)
        {
            this.httpProxy = httpProxy;
            return this;
        }

        public Builder developmentSettingEnabled(String developmentSettingEnabled)
        {
            this.developmentSettingEnabled = developmentSettingEnabled;
            return this;
        }

        public Builder autoTimeEnabled(String autoTimeEnabled)
        {
            this.autoTimeEnabled = autoTimeEnabled;
            return this;
        }

        public Builder airplaneModeRadios(String airplaneModeRadios)
        {
            this.airplaneModeRadios = airplaneModeRadios;
            return this;
        }

        public Builder dataRoaming(String dataRoaming)
        {
            this.dataRoaming = dataRoaming;
            return this;
        }

        public Builder adbEnabled(String adbEnabled)
        {
            this.adbEnabled = adbEnabled;
            return this;
        }

        /**
         * No check is made that the value is non-negative or consistent with currentTimeMillis;
         * whatever is passed is stored.
         */
        public Builder elapsedRealtime(long elapsedRealtime)
        {
            this.elapsedRealtime = elapsedRealtime;
            return this;
        }

        public Builder currentTimeMillis(long currentTimeMillis)
        {
            this.currentTimeMillis = currentTimeMillis;
            return this;
        }

        /**
         * Can be called repeatedly. Each call returns a new GeneralInfo holding the builder's
         * current values, so one builder can produce several snapshots that differ only in fields
         * changed between calls.
         */
        public GeneralInfo build()
        {
            return new GeneralInfo(this);
        }
    }

}
