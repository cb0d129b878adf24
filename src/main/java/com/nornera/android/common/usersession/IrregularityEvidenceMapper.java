package com.nornera.android.common.usersession;

import com.nornera.android.core.util.MapUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The properties of the irregularity event: each reading of the evidence under its device-info key,
 * the telephony readings under the network keys. Readings that are missing are left out.
 */
public final class IrregularityEvidenceMapper
{
    private IrregularityEvidenceMapper()
    {
    }

    public static Map<String, Serializable> toMap(IrregularityEvidence evidence)
    {
        Map<String, Serializable> map = new HashMap<>();
        if (evidence == null)
        {
            return map;
        }
        putList(map, PreferenceKeys.DeviceInfoKeys.RUNNING_PKGS, evidence.getRootPackages());
        putList(map, PreferenceKeys.DeviceInfoKeys.RUNNING_ONLY_PKGS, evidence.getRootOnlyPackages());
        putList(map, PreferenceKeys.DeviceInfoKeys.RUNNING_FLS, evidence.getRootFiles());
        putList(map, PreferenceKeys.DeviceInfoKeys.SYS_PROPS, evidence.getSuspectSystemProperties());
        putList(map, PreferenceKeys.DeviceInfoKeys.WATCHING_PTHS, evidence.getSuspectWritablePaths());
        putList(map, PreferenceKeys.DeviceInfoKeys.FK_LOCATION, evidence.getAppsWithFakeLocationPermission());
        putList(map, PreferenceKeys.DeviceInfoKeys.PTH_CREATED_WITH_SU, evidence.getPathsWithSu());
        putList(map, PreferenceKeys.DeviceInfoKeys.SUPPORTED_ABIS, evidence.getSupportedAbis());
        MapUtils.<Serializable>putIfNotNull(map, PreferenceKeys.DeviceInfoKeys.INST_PKGS, evidence.getInstallerPackageName());
        MapUtils.<Serializable>putIfNotNull(map, PreferenceKeys.DeviceInfoKeys.BD_TAGS, evidence.getBuildTags());
        MapUtils.<Serializable>putIfNotNull(map, PreferenceKeys.DeviceInfoKeys.FINGERPRINT, evidence.getFingerprint());
        MapUtils.<Serializable>putIfNotNull(map, PreferenceKeys.DeviceInfoKeys.MODEL, evidence.getModel());
        MapUtils.<Serializable>putIfNotNull(map, PreferenceKeys.DeviceInfoKeys.HARDWARE, evidence.getHardware());
        MapUtils.<Serializable>putIfNotNull(map, PreferenceKeys.DeviceInfoKeys.PRODUCT, evidence.getProduct());
        MapUtils.<Serializable>putIfNotNull(map, PreferenceKeys.DeviceInfoKeys.BRAND, evidence.getBrand());
        MapUtils.<Serializable>putIfNotNull(map, PreferenceKeys.DeviceInfoKeys.BOOTLOADER, evidence.getBootloader());
        MapUtils.<Serializable>putIfNotNull(map, PreferenceKeys.DeviceInfoKeys.BOARD, evidence.getBoard());
        MapUtils.<Serializable>putIfNotNull(map, PreferenceKeys.DeviceInfoKeys.MANUFACTURER, evidence.getManufacturer());
        MapUtils.<Serializable>putIfNotNull(map, PreferenceKeys.DeviceInfoKeys.DEVICE, evidence.getDevice());
        MapUtils.<Serializable>putIfNotNull(map, PreferenceKeys.DeviceInfoKeys.APP_SIGNATURE, evidence.getAppSignature());
        MapUtils.<Serializable>putIfNotNull(map, PreferenceKeys.DeviceInfoKeys.APP_VERSION, evidence.getAppVersionName());
        MapUtils.<Serializable>putIfNotNull(map, PreferenceKeys.DeviceInfoKeys.APP_VERSION_CODE, evidence.getAppVersionCode());
        MapUtils.<Serializable>putIfNotNull(map, PreferenceKeys.DeviceInfoKeys.HOSTNAME, evidence.getHost());
        MapUtils.<Serializable>putIfNotNull(map, PreferenceKeys.DeviceInfoKeys.BOARD_ID, evidence.getBuildId());
        MapUtils.<Serializable>putIfNotNull(map, PreferenceKeys.DeviceInfoKeys.RADIO, evidence.getRadio());
        MapUtils.<Serializable>putIfNotNull(map, PreferenceKeys.DeviceInfoKeys.SERIAL, evidence.getSerial());
        MapUtils.<Serializable>putIfNotNull(map, PreferenceKeys.DeviceInfoKeys.USERS, evidence.getUser());

        putTelephonyInfo(map, evidence.getTelephonyInfo());
        return map;
    }

    /**
     * The telephony readings under the network keys; the device data manager's too.
     */
    static void putTelephonyInfo(Map<String, Serializable> map, TelephonyInfo telephony)
    {
        if (telephony != null)
        {
            putList(map, PreferenceKeys.NetworkKeys.SIM_COUNTRY_ISO, telephony.getSimCountryIso());
            putList(map, PreferenceKeys.NetworkKeys.NETWORK_COUNTRY_ISO, telephony.getNetworkCountryIso());
            putList(map, PreferenceKeys.NetworkKeys.SIM_OPERATOR, telephony.getSimCarrierName());
            putList(map, PreferenceKeys.NetworkKeys.NETWORK_OPERATOR, telephony.getNetworkCarrierName());
            MapUtils.<Serializable>putIfNotNull(map, PreferenceKeys.NetworkKeys.NETWORK_OPERATOR_NAME, telephony.getNetworkOperator());
            MapUtils.<Serializable>putIfNotNull(map, PreferenceKeys.NetworkKeys.NETWORK_TYPE, telephony.getNetworkType());
            MapUtils.<Serializable>putIfNotNull(map, PreferenceKeys.NetworkKeys.PHONE_TYPE, telephony.getPhoneType());
        }
    }

    private static void putList(Map<String, Serializable> map, String key, List<String> values)
    {
        if (values != null)
        {
            map.put(key, new ArrayList<>(values));
        }
    }
}
