package com.nornera.android.core.communication;

/**
 * Definition of mappings for all object keys used in raw strings to the server.
 */
public interface JSONMapping
{
    /**
     * JSON mapping for Error object.
     */
    interface Error
    {
        /**
         * Key under which the server sends its list of errors.
         */
        String KEY_ERRORS = "errors";
    }

    /**
     * Generic JSON mapping used to define common keys for configurable JSONObjects
     */
    interface Configurable
    {
        /**
         * Wire keys must match what the server sends and what was saved earlier. Renaming a value
         * breaks reading JSON that was already stored under the old key.
         */
        String KEY_SELF_UPDATE_INTERVAL = "su_time";
        String KEY_LAST_UPDATING_TIMESTAMP = "lst_up_ts";
    }

    /**
     * JSON mapping for AuthenticationToken object.
     */
    interface AuthenticationToken
    {
        /**
         * Same wire key as AuthenticationId.KEY_CLIENT_ID, so both mappings read and write one
         * field.
         */
        String KEY_APP_ID = "app_id";
        String KEY_APP_SECRET = "app_secret";
        String KEY_TOKEN_KEY = "access_token";
        String KEY_TOKEN_EXPIRATION = "expires_in";
    }

    /**
     * JSON mapping for AuthenticationIdObject.
     */
    interface AuthenticationId
    {
        /**
         * Shares the "app_id" key with AuthenticationToken.KEY_APP_ID.
         */
        String KEY_CLIENT_ID = "app_id";
    }

    /**
     * JSON mapping for UserRequestParams object.
     */
    interface UserRequestParams
    {
        String KEY_HOUR = "hour";
        String KEY_SDK_VERSION = "sdk_version";
        /**
         * Distinct from KEY_SDK_CODE_VERSION below; the two keys differ only in the "_version"
         * suffix.
         */
        String KEY_SDK_VERSION_CODE = "sdk_code";
        String KEY_SDK_CODE_VERSION = "sdk_code_version";
        String KEY_APP_PACKAGE_NAME = "app_package_name";
        String KEY_OS = "os";
        /**
         * A value, not a key: this is what is written under KEY_OS.
         */
        String VALUE_OS = "android";
        String KEY_OS_VERSION = "os_version";
        String KEY_MODEL = "model";
        String KEY_DEVICE = "device";
        String KEY_SIM_COUNTRY_ISO = "sim_country_iso_list";
        String KEY_NETWORK_COUNTRY_ISO = "net_country_iso_list";
        String KEY_SIM_OPERATOR = "sim_operator_list";
        String KEY_NETWORK_OPERATOR = "net_operator_list";
        String KEY_CONNECTION_TYPE = "con";
        String KEY_MOBILE_CONNECTION_TYPE = "mob_con_type";
        String KEY_MANUFACTURER = "manufacturer";
        String KEY_DENSITY_RATIO = "density_ratio";
        String KEY_AD_IDENTIFIER = "mad_id";
        String KEY_IN_LOCO_MEDIA_IDENTIFIER = "ilm_id";
        String KEY_GOOGLE_AID = "google_aid";
        String KEY_AD_TRACKING_ENABLED = "ad_tracking_enabled";
        String KEY_DEVELOPMENT = "dev";
        String KEY_TIMEZONE = "tz";
        /**
         * Same key as RequestOverview.KEY_TIMESTAMP, but in a different object.
         */
        String KEY_TIMESTAMP = "ts";
    }

    /**
     * JSON mapping for Device object.
     */
    interface Device
    {
        String VALUE_OS = "android";
        String KEY_OS_VERSION = "os_version";
        String KEY_DEVICE_ID = "zbAsYg5vOUMV3SWbst7A";
    }

    /**
     * JSON mapping for LogCentralAnalytics object.
     */
    interface LogCentralAnalytics
    {
        String KEY_SDK_CODE_VERSION = "sdk_code_version";
        String KEY_EVENT_TYPE = "event_type";
    }

    /**
     * JSON mapping for LogCentralLogs object.
     */
    interface LogCentralLogs
    {
        String KEY_TYPE = "type";
        String VALUE_TYPE = "sdk_error_log";
        /**
         * Separate from KEY_TIMESTAMP below; a log record carries both "sdt" and "timestamp".
         */
        String KEY_DATE = "sdt";
        String KEY_DEVICE_MODEL = "device_model";
        String KEY_DEVICE_MANUFACTURER = "device_manufacturer";
        String KEY_OS_VERSION = "os_version";
        String KEY_OS_NAME = "os";
        String KEY_SDK_CODE_VERSION = "sdk_code_version";
        String KEY_DEVELOPMENT_REQUEST = "dev";
        String KEY_APP_PACKAGE = "app_package_name";
        String KEY_MODULE = "module";
        String KEY_SENDER_NAME = "sender_name";
        /**
         * A value written under KEY_SENDER_NAME, not a key.
         */
        String VALUE_SENDER_NAME = "Android-API";
        String KEY_TAG = "tag";
        String KEY_APP_ID = "app_id";
        String KEY_MAD_ID = "mad_id";
        String KEY_GOOGLE_ID = "google_aid";
        String KEY_IN_LOCO_MEDIA_ID = "ilm_id";
        String KEY_ERROR_MESSAGE = "error_msg";
        String KEY_ERROR_STACKTRACE = "stacktrace";
        String KEY_TIMESTAMP = "timestamp";
    }

    /**
     * JSON mapping for LogCentralEvents object.
     */
    interface LogCentralEvents
    {
        String KEY_ID = "session_id";
    }

    /**
     * JSON mapping used to map sent object key with the parsed object
     */
    interface JSONProcessor
    {
        String KEY_RECORDS = "records";
    }

    /**
     * JSON Mapping to save/retrieve values related to a Locale
     */
    interface Locale
    {
        String KEY_OBJECT = "locale";
    }

    /**
     * JSON Mapping to save/retrieve values related to a JobScheduler
     */
    interface JobScheduler
    {
        /**
         * Used to save and retrieve scheduler state, so changing it orphans entries already stored
         * under "key_set".
         */
        String KEY_SET = "key_set";
    }

    /**
     * JSON Mapping to save/retrieve values related to a Job
     */
    interface Job
    {
        /**
         * Job fields are saved and read back under these keys, so renames must keep stored jobs
         * readable.
         */
        String KEY_ID = "id";
        String KEY_BACKOFF = "backoff";
        String KEY_INTERVAL = "interval";
        String KEY_MAX_EXECUTION_DELAY = "max_delay";
        String KEY_MIN_LATENCY = "min_latency";
        String KEY_NETWORK_TYPE = "network";
        String KEY_CHARGING = "charging";
        String KEY_LOCATION = "location";
        String KEY_JOB_CLASS = "job_class";
        String KEY_NEXT_ALARM = "next_alarm";
        String KEY_NUM_TRIES = "num_tries";
        String KEY_STATUS = "status";
        String KEY_DESCRIPTION = "desc";
    }

    /**
     * JSON Mapping to save/retrieve values related to create request Back to Application
     */
    interface BackToApplicationRequest
    {
        String KEY_DURATION_OUT_APP = "duration";
    }

    /**
     * JSON Mapping to save/retrieve values related to create request User Installed Packages
     */
    interface UserApplicationsEvent
    {
        /**
         * An event type value, not a key.
         */
        String VALUE_EVENT_TYPE_USER_APPLICATIONS = "user_profile";
        String KEY_INSTALLED_PACKAGE_NAMES = "ipn";
    }

    /**
     * JSON Mapping to save/retrieve values related to the configuration process 
     * for returned User Installed Packages
     */
    interface UserApplicationsConfig
    {
        String KEY_INSTALLED_APPS_UPLOAD_ENABLED = "inst_pkgs_enabled";
        String KEY_INTERVAL_BETWEEN_EACH_UPLOAD = "inter_upload";
    }

    /**
     * JSON constants for Viewability tracking configuration
     */
    interface ViewabilityConfig
    {
        String KEY_AD_VIEW_TIME = "ad_view_time";
        String KEY_VIDEO_TIME = "video_time";
        String KEY_VIEW_RATIO = "view_ratio";
    }

    /**
     * JSON mapping for DataController object.
     */
    interface DataControllerConfig
    {
        /**
         * Short wire names are fixed by the other side and are not derived from the constant
         * names.
         */
        String KEY_LIMIT_WWAN_SIZE = "max_transf_3g";
        String KEY_TENTATIVE_TRANSMISSIONS_INTERVAL = "tt_interval";
        String KEY_MINIMUM_FREE_SPACE_REQUIRED = "min_space_req";
        String KEY_MAX_MEMORY_SIZE = "max_mem_size";
        String KEY_MAX_FILE_SIZE = "max_file_size";
        String KEY_MAX_DATABASE_ROWS = "max_db_rows";
        String KEY_ENABLED = "enabled";
        String KEY_SERVER_TIMESTAMP = "server_ts";
    }


    /**
     * JSON mapping for Size object.
     */
    interface Size
    {
        String KEY_WIDTH = "width";
        String KEY_HEIGHT = "height";
    }

    /**
     * JSON mapping for request overview.
     */
    interface RequestOverview
    {
        String KEY_TIMESTAMP = "ts";
        String KEY_SERVICE_URL = "service_url";
        String KEY_REQUEST_DURATION = "request_duration";
        String KEY_REQUEST_BODY_SIZE = "request_body_size";
        String KEY_RESPONSE_BODY_SIZE = "response_body_size";
        String KEY_CONNECTION_TYPE = "connection_type";
        String KEY_CONTENT_TYPE = "content_type";
        String KEY_CONNECTION_SUBTYPE = "connection_subtype";
        String KEY_REQUEST_ERROR = "request_error";
        String KEY_REQUEST_ERROR_MESSAGE = "request_error_message";
        String KEY_CACHED = "cached";

        // Connection Types
        String VALUE_NO_CONNECTION = "no_connection";
        /**
         * Values for the connection type field.
         */
        String VALUE_WIFI = "wifi";
        String VALUE_MOBILE = "mobile";
        String VALUE_BLUETOOTH = "bluetooth";
    }

    /**
     * JSON Mapping for storage operation records
     */
    interface StorageOperation
    {
        String KEY_OPERATION = "operation";
        String KEY_STORAGE_NAME = "storage_name";
        String KEY_STORAGE_VERSION = "storage_version";
        String KEY_ENTRIES_BEFORE = "entries_before";
        String KEY_ENTRIES_AFTER = "entries_after";
        String KEY_SIZE_BEFORE = "size_before";
        String KEY_SIZE_AFTER = "size_after";

        /**
         * Values written under KEY_OPERATION, not keys.
         */
        String VALUE_INSERT = "insert";
        String VALUE_TRIM = "trim";
        String VALUE_CLEAN = "clean";
        String VALUE_DUMP = "dump";
        String VALUE_TRIM_ERROR = "trim_error";
    }

}
