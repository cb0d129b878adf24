/*
 * Declares only string constants, grouped into nested interfaces by topic, with no methods or
 * state. Many strings repeat across groups (for example "app_id", "mad_id", "type", "sdt"), and
 * same-named constants in different groups often hold different strings, so two constants address
 * the same entry exactly when their values are equal. Many values are short codes that share no
 * spelling with their constant names. To find every reader or writer of an entry, search for the
 * literal as well as the constant.
 */
package com.nornera.android.common.usersession;

/**
 * Every field is an implicitly public static final String constant, so its value is inlined into
 * callers at compile time. Changing a value needs every user recompiled, and entries already
 * written under the old string are no longer matched.
 */
public interface PreferenceKeys
{

    /**
     * The periodic_ and retry_ keys pair up for action, description and id. Period, flex, retry
     * count, backoff and the opportunistic flag have a single key each.
     */
    interface PeriodicTaskKeys
    {
        String PERIODIC_ACTION = "periodic_action";
        String PERIODIC_DESCRIPTION = "periodic_description";
        String PERIODIC_ID = "periodic_id";
        String PERIOD = "period";
        String PERIOD_FLEX = "period_flex";
        String RETRY_ACTION = "retry_action";
        String RETRY_DESCRIPTION = "retry_description";
        String RETRY_ID = "retry_id";
        /**
         * MAX_RETRIES and BACKOFF_TIME are whole words in snake case. The retry limits in
         * SyncIntervals are held as numbers there and do not read these keys.
         */
        String MAX_RETRIES = "max_retries";
        String BACKOFF_TIME = "backoff_time";
        String OPPORTUNISTIC_UPDATES_ENABLED = "opportunistic_updates_enabled";
    }

    /**
     * SESSION_ID here is "user_session_id", while SessionEventKeysAlt.SESSION_ID is "session_id".
     * The start and end time strings are the same in both.
     */
    interface SessionKeys
    {
        String SESSION_ID = "user_session_id";
        String SESSION_START_TIME = "session_start_time";
        String SESSION_END_TIME = "session_end_time";
    }

    /**
     * Both values are three-letter codes. Neither matches any other constant's string in this
     * interface, so Wi-Fi entries cannot collide with the other groups.
     */
    interface WifiKeys
    {
        String CONNECTED = "whs";
        String BSSID = "wid";
    }

    interface AppInstallKeys
    {
        String TOTAL_INSTALLED_APPS = "tis";
        String AVERAGE_INSTALL_INTERVAL = "aii";
    }

    interface HardwareKeys
    {
        /**
         * Same-name constants in different groups need not share a string. FINGERPRINT is "fp"
         * here but "fgpt" in DeviceInfoKeys. BOARD, HARDWARE and MANUFACTURER also differ. Only
         * MODEL ("mdl") and DEVICE ("dvc") are equal in both groups.
         */
        String FINGERPRINT = "fp";
        String HARDWARE = "hw";
        String BOARD = "btl";
        /**
         * SUPPORTED_ABIS is "suppabis" here and "spp_abis" in DeviceInfoKeys, so the two groups
         * store ABI lists under different entries. The 32-bit and 64-bit variants exist only here.
         */
        String SUPPORTED_ABIS = "suppabis";
        String SUPPORTED_32_BITS_ABIS = "suppabis32";
        String SUPPORTED_64_BITS_ABIS = "suppabis64";
        String SENSORS_DATA = "snsdt";
        String MODEL = "mdl";
        String MANUFACTURER = "mfctr";
        String DEVICE = "dvc";
    }

    interface SensorKeys
    {
        /**
         * Both sensor values begin with "sns", like HardwareKeys.SENSORS_DATA "snsdt", but all
         * three strings differ, so none overwrites another.
         */
        String SENSOR_NAME = "snsname";
        String SENSOR_VENDOR = "snsvend";
    }

    interface GooglePlayKeys
    {
        /**
         * Each value here is its constant name in lower case. For example, HAS_GOOGLE_PLAY_ADS
         * maps to "has_google_play_ads".
         */
        String HAS_GOOGLE_PLAY_SERVICES = "has_google_play_services";
        String HAS_GOOGLE_PLAY_ADS = "has_google_play_ads";
        String HAS_GOOGLE_PLAY_LOCATION = "has_google_play_location";
        String GOOGLE_PLAY_SERVICES_VERSION = "google_play_services_version";
    }

    interface NetworkKeys
    {
        /**
         * The SIM and network country and operator values here are short codes, while
         * DeviceInfoPayloadKeys gives the same four names long strings ending in "_list", such as
         * "sim_country_iso_list". A value stored under one group is not found under the other.
         */
        String SIM_COUNTRY_ISO = "scn";
        String NETWORK_COUNTRY_ISO = "ncn";
        String SIM_OPERATOR = "sci";
        String NETWORK_OPERATOR = "nci";
        String NETWORK_OPERATOR_NAME = "nwop";
        String NETWORK_TYPE = "nwtp";
        String PHONE_TYPE = "phtp";
    }

    /**
     * This interface holds no constants of its own. Its members are reached through the nested
     * group, as StandbyKeys.StandbyBucketKeys.SCREEN_BUCKET_CHANGED.
     */
    interface StandbyKeys
    {
        interface StandbyBucketKeys
        {
            String STANDBY_BUCKET_UNKNOWN = "unknown";
            /**
             * The constant name says SCREEN but the value is "standby_bucket_changed". Go by the
             * value when matching stored data.
             */
            String SCREEN_BUCKET_CHANGED = "standby_bucket_changed";
        }
    }

    interface RoamingKeys
    {
        String ROAMING_TYPE = "rtn";
        String ROAMING_APP_NAME = "rtan";
        String ROAMING_NETWORK_NAME = "rtnn";
        String ROAMING_GRADATION_REASON = "rgrm";
    }

    interface NfcKeys
    {
        /**
         * "nfcen" differs from DeviceStatusKeys.NFC_EN "nfc_en" only by the underscore. The two
         * address separate entries, so using the wrong constant reads or writes the other one.
         */
        String NFC_ENABLED = "nfcen";
    }

    interface ElapsedInstallKeys
    {
        /**
         * "eia" is distinct from AppInstallKeys' "tis" and "aii", so elapsed and total install
         * data never share an entry.
         */
        String ELAPSED_INSTALLED_APPS = "eia";
    }

    interface UserAgentKeys
    {
        String USER_AGENT = "ua";
        String WEB_PROPERTY = "wp";
    }

    interface RamKeys
    {
        String TOTAL_RAM = "tram";
    }

    interface SessionEventKeys
    {
        /**
         * EPOCH_NANO and EPOCH_MILLI are separate entries. FIRST_INSTALL_TIME "fit" is a different
         * string from InstallStateKeys.FIRST_INSTALL_TIMESTAMP "first_install_ts".
         */
        String EPOCH_NANO = "epn";
        String EPOCH_MILLI = "epv";
        String FIRST_INSTALL_TIME = "fit";
        String LAST_UPDATE_TIME = "lut";
    }

    interface DeviceInfoKeys
    {
        /**
         * RUNNING_PKGS and RUNNING_ONLY_PKGS are distinct strings, "rt_pkgs" and "rt_only_pkgs",
         * so each names its own entry even though one string begins like the other.
         */
        String RUNNING_PKGS = "rt_pkgs";
        String RUNNING_ONLY_PKGS = "rt_only_pkgs";
        String RUNNING_FLS = "rt_fls";
        String SYS_PROPS = "sys_prop";
        String WATCHING_PTHS = "wt_pths";
        String FK_LOCATION = "fk_loc";
        String PTH_CREATED_WITH_SU = "pth_w_su";
        String INST_PKGS = "inst_pkg";
        String BD_TAGS = "bd_tags";
        String FINGERPRINT = "fgpt";
        String MODEL = "mdl";
        String HARDWARE = "hdw";
        String PRODUCT = "pdt";
        String BRAND = "brd";
        String BOOTLOADER = "btld";
        /**
         * BOARD is "brnd" and BRAND is "brd" here. Pick the constant by its value, since the names
         * and strings do not line up letter for letter.
         */
        String BOARD = "brnd";
        String MANUFACTURER = "mnfct";
        String DEVICE = "dvc";
        String APP_SIGNATURE = "app_sig";
        String APP_VERSION = "app_v_nm";
        /**
         * APP_VERSION "app_v_nm" and APP_VERSION_CODE "app_v_cd" are separate entries, with the
         * name and the code held apart.
         */
        String APP_VERSION_CODE = "app_v_cd";
        String SUPPORTED_ABIS = "spp_abis";
        String HOSTNAME = "hst";
        String BOARD_ID = "bd_id";
        String RADIO = "rdo";
        String SERIAL = "srl";
        String USERS = "usr";

    }

    interface AppLanguageKeys
    {
        /**
         * LANGUAGE_CODE is "lang" and shares no prefix with the other two values, so lookups by
         * prefix do not group them.
         */
        String APP_LANGUAGE = "aen";
        String DEVICE_LANGUAGE = "adien";
        String LANGUAGE_CODE = "lang";
    }

    /**
     * Every value here begins with "b", and all eight strings differ. Each battery property
     * therefore has its own entry.
     */
    interface BatteryKeys
    {
        String BATTERY_TECHNOLOGY = "bte";
        String BATTERY_PERCENTAGE = "bper";
        String BATTERY_TEMPERATURE = "btem";
        String BATTERY_VOLTAGE = "bvol";
        String BATTERY_PRESENT = "bpres";
        String BATTERY_CHARGING = "bch";
        String BATTERY_CHARGING_SOURCE = "bcharsrc;";
        String BATTERY_HEALTH = "bhlth";
    }

    interface InstallStateKeys
    {
        /**
         * Only STATE, FIRST_INSTALL_TIMESTAMP and SYSTEM_TIMESTAMP are declared here. The install
         * type strings are a separate group below.
         */
        String STATE = "state";
        String FIRST_INSTALL_TIMESTAMP = "first_install_ts";
        String SYSTEM_TIMESTAMP = "system_ts";
    }

    interface InstallTypeKeys
    {
        /**
         * NO_STATE is the word "none", not an empty string. A comparison against it does not match
         * a missing or empty value.
         */
        String NO_STATE = "none";
        String FRESH_INSTALL = "fresh_install";
        String BACKUP = "backup";
        String UPGRADE = "upgrade";
        String ERROR = "error";
    }

    interface UserKeys
    {
        /**
         * This is the same string as AccountEventKeys.USER_ADDRESS, "user_address".
         */
        String ID = "user_id";
        String USER_ADDRESS = "user_address";
    }

    interface ScreenKeys
    {
        String SCREEN_NAME = "screen_name";
        /**
         * START_TIME and END_TIME lack the "session_" prefix used by SessionKeys, so screen and
         * session times never collide.
         */
        String START_TIME = "start_time";
        String END_TIME = "end_time";
    }

    interface RegistrationKeys
    {
        String REGISTRATION_VERSION = "registration_version";
        /**
         * "ad_tracking_enabled" is the same string as DeviceInfoPayloadKeys.AD_TRACKING_ENABLED,
         * so both constants address one field wherever they share a map.
         */
        String AD_TRACKING_ENABLED = "ad_tracking_enabled";
        String CONSENT_STATE = "consent_state";
        String PROPERTIES = "properties";

    }

    interface ConsentKeys
    {

        String PRIVACY_CONSENT_STATUS = "privacy_consent_status";
        /**
         * This equals RemoteConfigKeys.PRIVACY_CONSENT_REQUIRED, so both read and write one entry
         * wherever they share a map.
         */
        String PRIVACY_CONSENT_REQUIRED = "privacy_consent_required";
        /**
         * The three opt-out flags each have their own string. Setting one never changes another.
         */
        String LOCAL_OPT_OUT = "local_opt_out";
        String REMOTE_OPT_OUT = "remote_opt_out";
        String SDK_OPT_OUT = "sdk_opt_out";

        String CONSENTS = "consents";
        /**
         * CONSENT_TYPES "consent_types" also appears as DeviceInfoPayloadKeys.CONSENT_TYPES, so
         * the two groups share this entry as well.
         */
        String CONSENT_TYPES = "consent_types";
        String CONSENT_TIMESTAMP = "consent_ts";
        String CONSENT_TIMEZONE = "consent_tz";
        String CONSENT_TYPE = "consent_type";
        String CONSENT_STATUS = "consent_status";
        /**
         * CONSENT_STATUS_TIMESTAMP and CONSENT_STATUS_TIMEZONE reuse "consent_ts" and "consent_tz"
         * from CONSENT_TIMESTAMP and CONSENT_TIMEZONE. In one JSON object or preferences file they
         * name the same entry, and the last write wins. DeviceInfoPayloadKeys uses the same two
         * strings.
         */
        String CONSENT_STATUS_TIMESTAMP = "consent_ts";
        String CONSENT_STATUS_TIMEZONE = "consent_tz";
    }

    interface EventTypeKeys
    {
        /**
         * All sixteen values end in "_event", and each is its constant name in lower case.
         */
        String GENERAL_DATA_EVENT = "general_data_event";
        String DEPENDENCIES_INFO_EVENT = "dependencies_info_event";
        String REQUEST_PERFORMED_EVENT = "request_performed_event";
        String STORAGE_OPERATION_EVENT = "storage_operation_event";
        String SCHEDULER_TRIGGERED_EVENT = "scheduler_triggered_event";
        String SDK_INITIALIZATION_TIME_EVENT = "sdk_initialization_time_event";
        String USER_SESSION_EVENT = "user_session_event";
        String APP_OPEN_EVENT = "app_open_event";
        String SCREEN_VIEW_EVENT = "screen_view_event";
        String CUSTOM_EVENT = "custom_event";
        String FIRST_OPENING_EVENT = "first_opening_event";
        String PRIVACY_EVENT = "privacy_event";
        String REGISTRATION_EVENT = "registration_event";
        String DEVICE_INFO_EVENT = "device_info_event";
        String BACKUP_DETECTION_EVENT = "backup_detection_event";
        String IRREGULARITY_EVENT = "irregularity_event";
    }

    interface AddressTypeKeys
    {
        /**
         * These three values are plain words. "home", "billing" and "shipping" appear nowhere else
         * among these constants.
         */
        String BILLING = "billing";
        String SHIPPING = "shipping";
        String HOME = "home";
    }

    /**
     * These keys cover the fields AddressHelper compares, in the same order.
     * ARE_COORDINATES_FROM_GEOCODER is extra and has no counterpart there.
     */
    interface AddressKeys
    {
        String LOCALE = "locale";
        String COUNTRY_NAME = "country_name";
        String COUNTRY_CODE = "country_code";
        String ADMIN_AREA = "admin_area";
        String SUB_ADMIN_AREA = "sub_admin_area";
        String LOCALITY = "locality";
        String SUB_LOCALITY = "sub_locality";
        String THOROUGHFARE = "thoroughfare";
        String SUB_THOROUGHFARE = "sub_thoroughfare";
        String POSTAL_CODE = "postal_code";
        String LATITUDE = "latitude";
        String LONGITUDE = "longitude";
        String ADDRESS_LINE = "address_line";
        String ARE_COORDINATES_FROM_GEOCODER = "are_coordinates_from_geocoder";
    }

    interface AccountEventKeys
    {
        String ACCOUNT_ID = "account_id";
        String SIGN_UP_ID = "sign_up_id";
        String LOGIN_ID = "login_id";
        String OPERATION_ID = "operation_id";
        String USER_ADDRESS = "user_address";
        /**
         * VERSION "version" and TYPE "type" are generic words. TYPE equals EventFieldKeys.TYPE and
         * ErrorLogKeys.TYPE, so these share an entry in any object that holds them together.
         */
        String VERSION = "version";
        String METADATA = "metadata";
        String TRANSACTION_ID = "transaction_id";
        String TRANSACTION_ADDRESSES = "transaction_addresses";
        String TYPE = "type";
        String ADDRESS = "address";
        /**
         * The three POV values put "pov_" first and end in "_event", unlike their constant names,
         * which end in _POV_PROPERTY.
         */
        String SIGN_UP_POV_PROPERTY = "pov_sign_up_event";
        String LOGIN_POV_PROPERTY = "pov_login_event";
        String TRANSACTION_POV_PROPERTY = "pov_transaction_event";

    }

    interface EventFieldKeys
    {
        /**
         * EVENT_DATE "sdt" equals ErrorLogKeys.SDT.
         */
        String EVENT_DATE = "sdt";
        /**
         * EVENT_TIMESTAMP and EVENT_TIME_ZONE equal the ErrorLogKeys constants of the same names.
         * APP_ID, MAD_ID and SDK_CODE_VERSION below also equal constants in ErrorLogKeys and
         * DeviceInfoPayloadKeys.
         */
        String EVENT_TIMESTAMP = "event_timestamp";
        String EVENT_TIME_ZONE = "event_time_zone";
        String EVENT_TYPE = "event_type";
        String APP_SESSION_ID = "app_session_id";
        String MAD_ID = "mad_id";
        String APP_ID = "app_id";
        String SDK_CODE_VERSION = "sdk_code_version";
        String EVENT_ID = "event_id";
        String EVENT_SDK_ANALYTICS = "sdk_analytics";
        /**
         * EVENT_TYPE is "event_type", but TYPE is "type", the same string as
         * ErrorLogKeys.TYPE and AccountEventKeys.TYPE.
         */
        String TYPE = "type";
    }

    interface SessionEventKeysAlt
    {
        String SESSION_ID = "session_id";
        String SESSION_START_TIME = "session_start_time";
        String SESSION_END_TIME = "session_end_time";
    }

    interface CustomEventKeys
    {
        String EVENT_NAME = "event_name";
        String CUSTOM_PROPERTIES = "custom_properties";
    }

    interface DeviceIdKeys
    {
        /**
         * The three device id values share the "d" start but are distinct strings. Each addresses
         * its own entry.
         */
        String DID = "did";
        String DRES = "dres";
        String DDEN = "dden";
    }

    interface DrmKeys
    {
        /**
         * "drmid" differs from DeviceStatusKeys.DRM_EN "drm_en", so DRM ids and the DRM flag are
         * stored apart.
         */
        String DRM_ID = "drmid";
    }

    interface InterstitialKeys
    {
        String INTERSTITIAL_SESSION_UPDATE = "sess_upd_inter";
        String INTERSTITIAL_APP_OPEN = "app_open_inter";
    }

    interface DeviceStatusKeys
    {
        /**
         * Every value here is its constant name in lower case. For example, CLT_PER maps to
         * "clt_per" and WPP_EN maps to "wpp_en".
         */
        String APPS_SPL_SIZE = "apps_spl_size";
        String CLT_PER = "clt_per";

        String DVC_EN = "dvc_en";
        String BTT_EN = "btt_en";
        String CFG_EN = "cfg_en";
        String DSP_EN = "dsp_en";
        String DRM_EN = "drm_en";
        String GNR_EN = "gnr_en";
        String HDW_EN = "hdw_en";
        String APPS_EN = "apps_en";
        String MEM_EN = "mem_en";
        String STR_EN = "str_en";
        String NET_EN = "net_en";
        String NFC_EN = "nfc_en";
        String RGT_EN = "rgt_en";
        String TEL_EN = "tel_en";
        String WPP_EN = "wpp_en";
    }

    interface DeviceStateKeys
    {
        /**
         * Most values are short codes unrelated to the constant names. HEADPHONE "hp" and
         * HEADSET_PLUGGED "hsd" are separate entries.
         */
        String DEVICE_BATTERY = "devb";
        String DEVICE_POWER = "devp";
        String DEVICE_BIOMETRIC = "devandid";
        String BLUETOOTH_CONNECTION = "btc";
        String HEADSET_PLUGGED = "hsd";
        String SCREEN_BRIGHTNESS = "scrb";
        String SCREEN_BRIGHTNESS_MODE = "scrbm";
        String DTMF_TONE = "dtmfto";
        String DTMF_TONE_WHEN_DIALING = "dtmftotp";
        String SOUND_EFFECTS = "sfxen";
        String USER_ROTATION = "urot";
        String HAPTIC_CAPABILITY = "hcfg";
        String FTS_CLIENT = "ftscl";
        String EBB = "ebtnbhv";
        String ALWAYS_VIBRATE = "viben";
        String VIBRATE_WHEN_RINGER = "vibenwr";
        String DEVICE_PROVISIONED = "devprov";
        String HEADPHONE = "hp";
        String DEVICE_STAY_ON = "devstten";
        String AIRPLANE = "aten";
        String AIRPLANE_RADIOS = "airmr";
        String DISPLAY_TEXT_MULTIPLIER = "dtrm";
        String ADB = "adben";
        String ERT = "ert";
        String CALL_TRANSCRIPTION = "ctm";

    }

    /**
     * Each key here is the matching ConfigKeyTypes.ConfigResourceKeys string without its "inloco_"
     * prefix. For example, "log_enabled" pairs with "inloco_log_enabled". All seven entries pair
     * this way.
     */
    interface RemoteConfigKeys
    {
        /**
         * "app_id" is also used by EventFieldKeys, DeviceInfoPayloadKeys and ErrorLogKeys. Any of
         * these constants reaches the same field in a shared object.
         */
        String APP_ID = "app_id";
        String VISITS_ENABLED_BY_DEFAULT = "visits_enabled_by_default";
        String SCREEN_TRACKING_ENABLED = "screen_tracking_enabled";
        String PRIVACY_CONSENT_REQUIRED = "privacy_consent_required";
        String LOG_ENABLED = "log_enabled";
        String DEVELOPMENT_DEVICES = "development_devices";
        String BACKGROUND_WAKEUP_ENABLED = "background_wakeup_enabled";
    }

    interface ConfigPayloadKeys
    {
        /**
         * TIMESTAMP "ts" is the same string as DeviceInfoPayloadKeys.TIMESTAMP.
         */
        String TIMESTAMP = "ts";
        /**
         * CONFIGS "configs" appears only here. TIMESTAMP is the field shared with device info
         * payloads.
         */
        String CONFIGS = "configs";
    }

    interface ChannelKeys
    {
        /**
         * These values are plain words or short codes, and EVENT_NAME is the only one marked as
         * differing elsewhere. DVC_INFO "dvc_inf" differs from the "device_info_event" type
         * string.
         */
        String ANALYTICS = "analytics";
        String CRITICAL_EVENTS = "critical_events";
        /**
         * EVENT_NAME here is the short "en", while CustomEventKeys.EVENT_NAME is "event_name".
         */
        String EVENT_NAME = "en";
        String PRIVACY = "privacy";
        String CORE = "core";
        String CH = "ch";
        String US = "us";
        String DVC_INFO = "dvc_inf";
    }

    interface DeviceInfoPayloadKeys
    {
        String HOUR = "hour";
        String SDK_VERSION = "sdk_version";
        String SDK_CODE_VERSION = "sdk_code_version";
        String APP_PACKAGE_NAME = "app_package_name";
        String OS = "os";
        String OS_VERSION = "os_version";
        /**
         * MODEL here is "model", while HardwareKeys.MODEL is "mdl" and ErrorLogKeys.DEVICE_MODEL
         * is "device_model". The three are separate entries.
         */
        String MODEL = "model";
        String DEVICE = "device";
        String SIM_COUNTRY_ISO = "sim_country_iso_list";
        String NETWORK_COUNTRY_ISO = "net_country_iso_list";
        String SIM_OPERATOR = "sim_operator_list";
        String NETWORK_OPERATOR = "net_operator_list";
        String MOBILE_CONNECTION = "con";
        String MOBILE_CONNECTION_TYPE = "mob_con_type";
        String MANUFACTURER = "manufacturer";
        String DENSITY_RATIO = "density_ratio";
        String MAD_ID = "mad_id";
        /**
         * MAD_ID "mad_id" and ILM_ID "ilm_id" equal the ErrorLogKeys constants, and OS and
         * OS_VERSION equal them too.
         */
        String ILM_ID = "ilm_id";
        String APP_ID = "app_id";
        String AD_TRACKING_ENABLED = "ad_tracking_enabled";
        String TIME_ZONE = "tz";
        String TIMESTAMP = "ts";
        String PRIVACY_CONSENT = "privacy_consent";
        String CONSENT_TYPES = "consent_types";
        String CONSENT_TIMESTAMP = "consent_ts";
        String CONSENT_TIMEZONE = "consent_tz";
        /**
         * PERMISSIONS and RUNTIME_PERMISSIONS are distinct strings, so the two permission lists
         * are kept in separate fields.
         */
        String PERMISSIONS = "permissions";
        String RUNTIME_PERMISSIONS = "runtime_permissions";
        /**
         * APP_ID and APP_ID_2 are both "app_id", so they address one field in the same payload.
         */
        String APP_ID_2 = "app_id";
        String SDKS = "sdks";
    }

    interface ErrorLogKeys
    {
        String TYPE = "type";
        /**
         * SDK_ERROR_LOG "sdk_error_log" does not end in "_event", so it matches none of the
         * EventTypeKeys values.
         */
        String SDK_ERROR_LOG = "sdk_error_log";
        String SDT = "sdt";
        String EVENT_TIMESTAMP = "event_timestamp";
        String EVENT_TIME_ZONE = "event_time_zone";
        String DEVICE_MODEL = "device_model";
        String DEVICE_MANUFACTURER = "device_manufacturer";
        String OS_VERSION = "os_version";
        String OS = "os";
        String SDK_CODE_VERSION = "sdk_code_version";
        String DEV = "dev";
        String APP_PACKAGE_NAME = "app_package_name";
        String MODULE = "module";
        String SENDER_NAME = "sender_name";
        /**
         * Unlike the other keys, "Android-API" has capitals and a hyphen. Lookups by string are
         * case-sensitive, so it must be used exactly as written.
         */
        String ANDROID_API = "Android-API";
        String TAG = "tag";
        String APP_ID = "app_id";
        String MAD_ID = "mad_id";
        String ILM_ID = "ilm_id";
        String ERROR_MSG = "error_msg";
        String STACKTRACE = "stacktrace";
    }

    interface IrrBitmapKeys
    {
        /**
         * "irr_bitmap" appears only here, distinct from EventTypeKeys.IRREGULARITY_EVENT
         * "irregularity_event".
         */
        String IRREGULARITY_BITMAP = "irr_bitmap";
    }
}
