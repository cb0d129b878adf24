/*
 * Holds hardware identification strings and a list of SensorInfo entries as one value, assembled
 * through the nested Builder. build() copies the builder's fields into final fields. equals and
 * hashCode compare every field including the sensor list, and toString prints them all. Each ABI
 * value is a single String, so several ABIs have to be joined by whoever fills the builder.
 */
package com.nornera.android.common.usersession;

import java.util.List;

/**
 * Value object containing the information about user's device hardware.
 *
 */
public class HardwareInfo
{

    private final String fingerprint;
    private final String hardware;
    private final String bootloader;
    private final String supportedAbis;
    private final String supported32bitAbis;
    private final String supported64bitAbis;
    /**
     * The list reference is stored as passed, not copied. Changes made to that list after build()
     * show through sensorInfo() and change the results of equals and hashCode.
     */
    private final List<SensorInfo> sensorInfo;
    private final String model;
    private final String manufacturer;
    private final String device;

    /**
     * Private; instances come only from Builder.build().
     */
    private HardwareInfo(Builder builder)
    {
        this.fingerprint = builder.fingerprint;
        this.hardware = builder.hardware;
        this.bootloader = builder.bootloader;
        this.supportedAbis = builder.supportedAbis;
        this.supported32bitAbis = builder.supported32bitAbis;
        this.supported64bitAbis = builder.supported64bitAbis;
        this.sensorInfo = builder.sensorInfo;
        this.model = builder.model;
        this.manufacturer = builder.manufacturer;
        this.device = builder.device;
    }

    public String fingerprint()
    {
        return fingerprint;
    }

    public String hardware()
    {
        return hardware;
    }

    public String bootloader()
    {
        return bootloader;
    }

    public String supportedAbis()
    {
        return supportedAbis;
    }

    public String supported32bitAbis()
    {
        return supported32bitAbis;
    }

    public String supported64bitAbis()
    {
        return supported64bitAbis;
    }

    /**
     * Returns the stored list itself, so a caller can modify the contents unless the list passed
     * to the builder was unmodifiable.
     */
    public List<SensorInfo> sensorInfo()
    {
        return sensorInfo;
    }

    public String model()
    {
        return model;
    }

    public String manufacturer()
    {
        return manufacturer;
    }

    public String device()
    {
        return device;
    }

    /**
     * Requires an exact class match via getClass. The sensor list is compared last with
     * List.equals, which checks element by element in order, so the same sensors in a different
     * order make two instances unequal.
     */
    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        HardwareInfo that = (HardwareInfo) o;

        if (fingerprint != null ? !fingerprint.equals(that.fingerprint) : that.fingerprint != null)
            return false;
        if (hardware != null ? !hardware.equals(that.hardware) : that.hardware != null)
            return false;
        if (bootloader != null ? !bootloader.equals(that.bootloader) : that.bootloader != null)
            return false;
        if (supportedAbis != null ? !supportedAbis.equals(that.supportedAbis) : that.supportedAbis != null)
            return false;
        if (supported32bitAbis != null ? !supported32bitAbis.equals(that.supported32bitAbis) : that.supported32bitAbis != null)
            return false;
        if (supported64bitAbis != null ? !supported64bitAbis.equals(that.supported64bitAbis) : that.supported64bitAbis != null)
            return false;
        if (model != null ? !model.equals(that.model) : that.model != null)
            return false;
        if (manufacturer != null ? !manufacturer.equals(that.manufacturer) : that.manufacturer != null)
            return false;
        if (device != null ? !device.equals(that.device) : that.device != null)
            return false;
        return !(sensorInfo != null ? !sensorInfo.equals(that.sensorInfo) : that.sensorInfo != null);

    }

    /**
     * Mixes the same fields as equals with factor 31, and a null field adds 0; for example, an
     * instance with every field null hashes to 0.
     */
    @Override
    public int hashCode()
    {
        int result = fingerprint != null ? fingerprint.hashCode() : 0;
        result = 31 * result + (hardware != null ? hardware.hashCode() : 0);
        result = 31 * result + (bootloader != null ? bootloader.hashCode() : 0);
        result = 31 * result + (supportedAbis != null ? supportedAbis.hashCode() : 0);
        result = 31 * result + (supported32bitAbis != null ? supported32bitAbis.hashCode() : 0);
        result = 31 * result + (supported64bitAbis != null ? supported64bitAbis.hashCode() : 0);
        result = 31 * result + (model != null ? model.hashCode() : 0);
        result = 31 * result + (manufacturer != null ? manufacturer.hashCode() : 0);
        result = 31 * result + (device != null ? device.hashCode() : 0);
        result = 31 * result + (sensorInfo != null ? sensorInfo.hashCode() : 0);
        return result;
    }

    @Override
    public String toString()
    {
        // The sensor list is printed through its own toString, without quotes. String fields are
        // quoted, so a null one appears as 'null'.
        return "HardwareInfo{" +
                "fingerprint='" + fingerprint + '\'' +
                ", hardware='" + hardware + '\'' +
                ", bootloader='" + bootloader + '\'' +
                ", supportedAbis='" + supportedAbis + '\'' +
                ", supported32bitAbis='" + supported32bitAbis + '\'' +
                ", supported64bitAbis='" + supported64bitAbis + '\'' +
                ", model='" + model + '\'' +
                ", manufacturer='" + manufacturer + '\'' +
                ", device='" + device + '\'' +
                ", sensorInfo=" + sensorInfo +
                '}';
    }

    /**
     * Unset fields stay null. build() may be called several times, and every instance built from
     * it shares the sensor list reference the builder held at that moment.
     */
    public static class Builder
    {

        private String fingerprint;
        private String hardware;
        private String bootloader;
        private String supportedAbis;
        private String supported32bitAbis;
        private String supported64bitAbis;
        private String model;
        private String manufacturer;
        private String device;
        private List<SensorInfo> sensorInfo;

        public Builder fingerprint(String fingerprint)
        {
            this.fingerprint = fingerprint;
            return this;
        }

        public Builder hardware(String hardware)
        {
            this.hardware = hardware;
            return this;
        }

        public Builder bootloader(String bootloader)
        {
            this.bootloader = bootloader;
            return this;
        }

        public Builder supportedAbis(String supportedAbis)
        {
            this.supportedAbis = supportedAbis;
            return this;
        }

        public Builder supported32bitAbis(String supported32bitAbis)
        {
            this.supported32bitAbis = supported32bitAbis;
            return this;
        }

        public Builder supported64bitAbis(String supported64bitAbis)
        {
            this.supported64bitAbis = supported64bitAbis;
            return this;
        }

        public Builder model(String model)
        {
            this.model = model;
            return this;
        }

        public Builder manufacturer(String manufacturer)
        {
            this.manufacturer = manufacturer;
            return this;
        }

        public Builder device(String device)
        {
            this.device = device;
            return this;
        }

        /**
         * Null is accepted; equals then matches only another instance whose list is also null.
         */
        public Builder sensorInfo(List<SensorInfo> sensorInfo)
        {
            this.sensorInfo = sensorInfo;
            return this;
        }

        public HardwareInfo build()
        {
            return new HardwareInfo(this);
        }

    }

}
