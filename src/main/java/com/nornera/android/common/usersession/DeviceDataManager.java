package com.nornera.android.common.usersession;

import android.content.Context;

import com.nornera.android.common.core.SdkModules;
import com.nornera.android.core.private_.AppRecordCache;
import com.nornera.android.core.private_.SendError;
import com.nornera.android.core.util.MapUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The Device Data Manager: each time its periodic request (or the retry of a failed run) is due,
 * it reads the device-info settings, calls each collector whose switch is on and publishes what
 * they read as one device_info_event. Nothing is collected while the device-info switch is off;
 * the user agent, which has no switch of its own, comes with every run.
 * <p>
 * The fields are named by {@link PreferenceKeys}, which holds a group of keys for each collector's
 * values; some groups and keys bear other names than what they hold: DeviceStateKeys holds the
 * general info's keys (in the order of its model), RoamingKeys the ringtone's, AppInstallKeys the
 * storage's, WifiKeys the wallpaper's, ElapsedInstallKeys the installed apps sample's and
 * SessionEventKeys those of each app in it.
 */
public class DeviceDataManager
        implements Lifecycle
{
    private final Context context;
    private final PeriodicRequestScheduler scheduler;
    private final DeviceInfoSource configProvider;
    private final EventManager eventBus;

    private final GeneralInfoProvider generalInfo;
    private final HardwareInfoProvider hardwareInfo;
    private final MemoryInfoSource memoryInfo;
    private final StorageInfoSource storageInfo;
    private final TelephonyInfoSource telephonyInfo;
    private final NfcStateSource nfcState;
    private final RingtoneInfoSource ringtoneInfo;
    private final UserAgentInfoSource userAgentInfo;
    private final RecentRecordsSource installedApps;

    public DeviceDataManager(Context context, PeriodicRequestScheduler scheduler, DeviceInfoSource configProvider,
                             EventManager eventBus, DeviceSettings permissions, EventLogger logger)
    {
        this.context = context;
        this.scheduler = scheduler;
        this.configProvider = configProvider;
        this.eventBus = eventBus;
        generalInfo = new GeneralInfoSource(context);
        hardwareInfo = new HardwareInfoSource(context);
        memoryInfo = new MemoryInfoProvider(context);
        storageInfo = new StorageInfoProvider(context);
        telephonyInfo = new TelephonyInfoProvider(context, permissions);
        nfcState = new NfcStateProvider(context);
        ringtoneInfo = new RingtoneInfoProvider(context);
        userAgentInfo = new UserAgentInfoProvider(context);
        installedApps = RecentRecordsProvider.builder()
                .withContext(context)
                .withLogger(logger)
                .withCache(new AppRecordCache(context))
                .build();
    }

    @Override
    public void start()
    {
        scheduler.setListener(new NetworkListener()
        {
            @Override
            public void onUpdateRequested()
            {
                eventBus.scheduleTask(DeviceDataManager.class.getSimpleName(), SdkModules.SDK_MODULE, new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // A run that throws is marked failed; the bus reports the error as it
                        // does for every task.
                        try
                        {
                            DeviceInfoConfig config = configProvider.getDeviceInfoConfig();
                            if (config.isDeviceInfoCollectionEnabled())
                            {
                                eventBus.publish(new DeviceData(collect(config)));
                            }
                        }
                        catch (RuntimeException | Error e)
                        {
                            scheduler.onUpdateFailed(new SendError(e));
                            throw e;
                        }
                        scheduler.onUpdateSucceeded();
                    }
                });
            }
        });
        scheduler.subscribe();
    }

    @Override
    public void stop()
    {
        scheduler.update(false);
    }

    private Map<String, Serializable> collect(DeviceInfoConfig config)
    {
        Map<String, Serializable> values = new HashMap<>();
        if (config.isGeneralInfoCollectionEnabled())
        {
            putGeneralInfo(values, generalInfo.getGeneralInfo());
        }
        if (config.isHardwareInfoCollectionEnabled())
        {
            putHardwareInfo(values, hardwareInfo.getHardwareInfo());
        }
        if (config.isMemoryInfoCollectionEnabled())
        {
            put(values, PreferenceKeys.RamKeys.TOTAL_RAM, memoryInfo.getTotalMemory());
        }
        if (config.isStorageInfoCollectionEnabled())
        {
            StorageInfo storage = storageInfo.getStorageInfo();
            put(values, PreferenceKeys.AppInstallKeys.TOTAL_INSTALLED_APPS, storage.getTotalInternalStorageSize());
            put(values, PreferenceKeys.AppInstallKeys.AVERAGE_INSTALL_INTERVAL, storage.getAvailableInternalStorageSize());
        }
        if (config.isTelephonyInfoCollectionEnabled())
        {
            IrregularityEvidenceMapper.putTelephonyInfo(values, telephonyInfo.getTelephonyInfo());
        }
        if (config.isNfcInfoCollectionEnabled())
        {
            put(values, PreferenceKeys.NfcKeys.NFC_ENABLED, nfcState.isNfcEnabled());
        }
        if (config.isRingtoneInfoCollectionEnabled())
        {
            RingtoneInfo ringtone = ringtoneInfo.getRingtoneInfo();
            put(values, PreferenceKeys.RoamingKeys.ROAMING_TYPE, ringtone.getRingtone());
            put(values, PreferenceKeys.RoamingKeys.ROAMING_APP_NAME, ringtone.getRingtoneAlarm());
            put(values, PreferenceKeys.RoamingKeys.ROAMING_NETWORK_NAME, ringtone.getRingtoneNotification());
            put(values, PreferenceKeys.RoamingKeys.ROAMING_GRADATION_REASON, ringtone.getRingerMode());
        }
        if (config.isWallpaperInfoCollectionEnabled())
        {
            WallpaperInfo wallpaper = new WallpaperInfoProvider(context, config).getWallpaperInfo();
            put(values, PreferenceKeys.WifiKeys.CONNECTED, wallpaper.getWallpaperHash());
            put(values, PreferenceKeys.WifiKeys.BSSID, wallpaper.getWallpaperId());
        }
        if (config.isInstalledAppsInfoCollectionEnabled())
        {
            putInstalledApps(values, installedApps.getRecords(config.getInstalledAppsSampleSize()));
        }
        BrowserInfo browser = userAgentInfo.getUserAgentInfo();
        put(values, PreferenceKeys.UserAgentKeys.USER_AGENT, browser.getUserAgent());
        put(values, PreferenceKeys.UserAgentKeys.WEB_PROPERTY, browser.getWifiSleepPolicy());
        return values;
    }

    private static void putGeneralInfo(Map<String, Serializable> values, GeneralInfo info)
    {
        put(values, PreferenceKeys.DeviceStateKeys.DEVICE_BATTERY, info.brand());
        put(values, PreferenceKeys.DeviceStateKeys.DEVICE_POWER, info.product());
        put(values, PreferenceKeys.DeviceStateKeys.DEVICE_BIOMETRIC, info.androidId());
        put(values, PreferenceKeys.DeviceStateKeys.BLUETOOTH_CONNECTION, info.androidBootCount());
        put(values, PreferenceKeys.DeviceStateKeys.HEADSET_PLUGGED, info.hasSdCard());
        put(values, PreferenceKeys.DeviceStateKeys.SCREEN_BRIGHTNESS, info.screenBrightness());
        put(values, PreferenceKeys.DeviceStateKeys.SCREEN_BRIGHTNESS_MODE, info.screenBrightnessMode());
        put(values, PreferenceKeys.DeviceStateKeys.DTMF_TONE, info.dtmfTone());
        put(values, PreferenceKeys.DeviceStateKeys.DTMF_TONE_WHEN_DIALING, info.dtmfToneType());
        put(values, PreferenceKeys.DeviceStateKeys.SOUND_EFFECTS, info.soundEffectEnabled());
        put(values, PreferenceKeys.DeviceStateKeys.USER_ROTATION, info.userRotation());
        put(values, PreferenceKeys.DeviceStateKeys.HAPTIC_CAPABILITY, info.hourConfig());
        put(values, PreferenceKeys.DeviceStateKeys.FTS_CLIENT, info.fontScale());
        put(values, PreferenceKeys.DeviceStateKeys.EBB, info.endButtonBehavior());
        put(values, PreferenceKeys.DeviceStateKeys.ALWAYS_VIBRATE, info.vibrateEnabled());
        put(values, PreferenceKeys.DeviceStateKeys.VIBRATE_WHEN_RINGER, info.vibrateEnabledWhenRinging());
        put(values, PreferenceKeys.DeviceStateKeys.DEVICE_PROVISIONED, info.deviceProvisioned());
        put(values, PreferenceKeys.DeviceStateKeys.HEADPHONE, info.httpProxy());
        put(values, PreferenceKeys.DeviceStateKeys.DEVICE_STAY_ON, info.developmentSettingEnabled());
        put(values, PreferenceKeys.DeviceStateKeys.AIRPLANE, info.autoTimeEnabled());
        put(values, PreferenceKeys.DeviceStateKeys.AIRPLANE_RADIOS, info.airplaneModeRadios());
        put(values, PreferenceKeys.DeviceStateKeys.DISPLAY_TEXT_MULTIPLIER, info.dataRoaming());
        put(values, PreferenceKeys.DeviceStateKeys.ADB, info.adbEnabled());
        put(values, PreferenceKeys.DeviceStateKeys.ERT, info.elapsedRealtime());
        put(values, PreferenceKeys.DeviceStateKeys.CALL_TRANSCRIPTION, info.currentTimeMillis());
    }

    private static void putHardwareInfo(Map<String, Serializable> values, HardwareInfo info)
    {
        put(values, PreferenceKeys.HardwareKeys.FINGERPRINT, info.fingerprint());
        put(values, PreferenceKeys.HardwareKeys.HARDWARE, info.hardware());
        put(values, PreferenceKeys.HardwareKeys.BOARD, info.bootloader());
        put(values, PreferenceKeys.HardwareKeys.SUPPORTED_ABIS, info.supportedAbis());
        put(values, PreferenceKeys.HardwareKeys.SUPPORTED_32_BITS_ABIS, info.supported32bitAbis());
        put(values, PreferenceKeys.HardwareKeys.SUPPORTED_64_BITS_ABIS, info.supported64bitAbis());
        ArrayList<HashMap<String, Serializable>> sensors = new ArrayList<>();
        for (SensorInfo sensorInfo : info.sensorInfo())
        {
            HashMap<String, Serializable> sensor = new HashMap<>();
            put(sensor, PreferenceKeys.SensorKeys.SENSOR_NAME, sensorInfo.getName());
            put(sensor, PreferenceKeys.SensorKeys.SENSOR_VENDOR, sensorInfo.getVendor());
            sensors.add(sensor);
        }
        put(values, PreferenceKeys.HardwareKeys.SENSORS_DATA, sensors);
        put(values, PreferenceKeys.HardwareKeys.MODEL, info.model());
        put(values, PreferenceKeys.HardwareKeys.MANUFACTURER, info.manufacturer());
        put(values, PreferenceKeys.HardwareKeys.DEVICE, info.device());
    }

    /**
     * The sample is left out when the provider could not read it.
     */
    private static void putInstalledApps(Map<String, Serializable> values, List<InstalledAppInfo> records)
    {
        if (records == null)
        {
            return;
        }
        ArrayList<HashMap<String, Serializable>> apps = new ArrayList<>();
        for (InstalledAppInfo record : records)
        {
            HashMap<String, Serializable> app = new HashMap<>();
            put(app, PreferenceKeys.SessionEventKeys.EPOCH_NANO, record.packageName());
            put(app, PreferenceKeys.SessionEventKeys.EPOCH_MILLI, record.versionName());
            put(app, PreferenceKeys.SessionEventKeys.FIRST_INSTALL_TIME, record.firstInstallTime());
            put(app, PreferenceKeys.SessionEventKeys.LAST_UPDATE_TIME, record.lastUpdateTime());
            apps.add(app);
        }
        put(values, PreferenceKeys.ElapsedInstallKeys.ELAPSED_INSTALLED_APPS, apps);
    }

    /**
     * A value a collector could not read is left out.
     */
    private static void put(Map<String, Serializable> values, String key, Serializable value)
    {
        MapUtils.putIfNotNull(values, key, value);
    }
}
