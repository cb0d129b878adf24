/*
 * Builds a HardwareInfo snapshot on each call from Build constants and the sensor service, with
 * nothing cached between calls. The constructor hands its context to ContextHolder, and only the
 * sensor lookup reads it back. The three ABI fields are null when the Validator check fails. They
 * are "" when the check passes but the platform lists no ABIs of that kind, so null and "" mean
 * different things. Sensor lookup failures give an empty list instead of stopping the snapshot.
 */
package com.nornera.android.common.usersession;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;
import android.support.annotation.Nullable;

import com.nornera.android.private_.ContextHolder;
import com.nornera.android.core.log.LogHelper;
import com.nornera.android.core.util.Validator;

import java.util.ArrayList;
import java.util.List;

public class HardwareInfoSource implements HardwareInfoProvider
{

    static final String LOG_TAG = LogHelper.getTag(HardwareInfoSource.class);

    /**
     * No field keeps the context. getSensorInfoList reads whatever ContextHolder returns at the
     * moment it runs.
     */
    public HardwareInfoSource(Context context)
    {
        ContextHolder.setContext(context);
    }

    @Override
    public HardwareInfo getHardwareInfo()
    {
        // Each getter runs once per snapshot, so a call on a device whose settings or sensors
        // changed reflects the new state.
        HardwareInfo.Builder builder = new HardwareInfo.Builder()
                .bootloader(getBootloader())
                .fingerprint(getFingerprint())
                .hardware(getHardware())
                .sensorInfo(getSensorInfoList())
                .supported32bitAbis(getSupported32bitAbis())
                .supported64bitAbis(getSupported64bitAbis())
                .supportedAbis(getSupportedAbis())
                .device(getDevice())
                .manufacturer(getManufacturer())
                .model(getModel());
        return builder.build();
    }

    private String getFingerprint()
    {
        return Build.FINGERPRINT;
    }

    private String getHardware()
    {
        return Build.HARDWARE;
    }

    private String getBootloader()
    {
        return Build.BOOTLOADER;
    }

    private String getModel()
    {
        return Build.MODEL;
    }

    private String getManufacturer()
    {
        return Build.MANUFACTURER;
    }

    private String getDevice()
    {
        return Build.DEVICE;
    }

    @Nullable
    private String getSupportedAbis()
    {
        // Build.SUPPORTED_ABIS is read only after the check passes; otherwise the result is null.
        return (Validator.isAboveOrEqualsToAndroid21())
                ? joinAbis(Build.SUPPORTED_ABIS) : null;
    }

    @Nullable
    private String getSupported32bitAbis()
    {
        // Same gate as the other ABI getters. A passing check with an empty array gives "" through
        // joinAbis, never null.
        return (Validator.isAboveOrEqualsToAndroid21())
                ? joinAbis(Build.SUPPORTED_32_BIT_ABIS) : null;
    }

    @Nullable
    private String getSupported64bitAbis()
    {
        return (Validator.isAboveOrEqualsToAndroid21())
                ? joinAbis(Build.SUPPORTED_64_BIT_ABIS) : null;
    }

    /**
     * Any failure, including a missing sensor service, gives an empty list. This source therefore
     * never supplies a null sensor list.
     */
    private List<SensorInfo> getSensorInfoList()
    {
        try
        {
            SensorManager sensorManager = (SensorManager) ContextHolder.getContext()
                    .getSystemService(Context.SENSOR_SERVICE);
            // TYPE_ALL requests sensors of every type in one list. A null context or service
            // throws here and ends in the catch below.
            List<Sensor> sensorList = sensorManager.getSensorList(Sensor.TYPE_ALL);

            List<SensorInfo> sensorInfoList = new ArrayList<>();
            SensorInfo sensorInfo;

            // Only name and vendor are copied per sensor, in the order the sensor manager returned
            // them.
            for (Sensor sensor : sensorList)
            {
                sensorInfo = new SensorInfo(sensor.getName(), sensor.getVendor());
                sensorInfoList.add(sensorInfo);
            }

            return sensorInfoList;
        }
        catch (Exception e)
        {
            return new ArrayList<>();
        }
    }

    /**
     * Joins names with "_" and drops the trailing separator. Example: {"arm64-v8a", "armeabi-v7a"}
     * gives "arm64-v8a_armeabi-v7a", and an empty array gives "".
     */
    private String joinAbis(String[] abis)
    {
        StringBuilder abisJoin = new StringBuilder();

        // The guard matters: on an empty array lastIndexOf returns -1, and deleteCharAt(-1) would
        // throw.
        if (abis.length > 0)
        {
            for (String abi : abis)
            {
                abisJoin.append(abi).append("_");
            }
            // The last "_" is always the one appended after the final name, so exactly that
            // separator is removed.
            abisJoin.deleteCharAt(abisJoin.lastIndexOf("_"));
        }

        return abisJoin.toString();
    }

}
