/*
 * Gathers the names that clients use to reach one app's content providers, broadcasts and intent
 * extras. Nested classes group each provider's uri with its column names and projections. Nested
 * uris are built during class initialization from BASE_URI, except in Endpoint and
 * ArchivariusInfo, which parse their own authorities. Two static helpers do real work:
 * affiliateAccount looks up an account through AccountManager, and getCurrentFlavor queries the
 * Endpoint provider for its server_name column.
 */
package com.allatro.czar.data.contracts;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;

/**
 * Contract constants for providers, broadcasts and extras shared with com.allatro.czar; the class
 * holds no state and cannot be instantiated.
 */
@SuppressWarnings("UnusedDeclaration")
public final class Data
{
    public static final String PACKAGE_NAME = "com.allatro.czar";
    public static final String AUTHORITY_PUBLIC = "com.allatro.public";
    /**
     * Content uris built from BASE_URI below use the com.allatro.czar authority.
     */
    public static final Uri BASE_URI = Uri.parse("content://com.allatro.czar");

    /**
     * Same string as PACKAGE_NAME; affiliateAccount also uses it as the account type to search
     * for.
     */
    public static final String CZAR_PACKAGE = PACKAGE_NAME;
    /**
     * Fully qualified activity class name, formed by appending the relative class path to the
     * package string.
     */
    public static final String CZAR_CLASS = CZAR_PACKAGE + ".admin.MainActivity";
    public static final String ALLATRO_ACCOUNT_PREFIX = "com.allatro";
    public static final String CZAR_LABEL = "KAOS Admin";

    public static final String ACTION_ADMIN_MODE_CHANGED = "com.allatro.ADMIN_MODE_CHANGED";
    public static final String EXTRA_ADMIN_MODE_ENABLED = "admin_mode_enabled";
    public static final String ACTION_REGISTER_DEVICE = "com.allatro.czar.action.REGISTER_DEVICE";
    public static final String ACTION_TABLET_REGISTRATION_CHANGED = "com.allatro.czar.ACTION_TABLET_REGISTRATION_CHANGED";
    public static final String ACTION_USER_RESET = "com.allatro.czar.ACTION_USER_RESET";

    public static final String ACTION_LOCK_STATE_CHANGED = "com.allatro.czar.action.LOCK_STATE_CHANGED";
    public static final String ACTION_PUSH_MESSAGE = "com.allatro.czar.ACTION_PUSH_MESSAGE";
    public static final String EXTRA_AFFILIATE_ID = "affiliate_id";
    public static final String EXTRA_ACCESS_TOKEN = "access_token";

    public static final String EXTRA_LOCKED = "com.allatro.czar.locked";

    /**
     * Throwing here, rather than just making the constructor private, also stops construction
     * through reflection.
     */
    private Data() {
        throw new UnsupportedOperationException("no instances");
    }

    /**
     * Returns the first account of type CZAR_PACKAGE, or null when none exists. If there are
     * several, the order of AccountManager's array decides which one is returned.
     */
    public static Account affiliateAccount(Context context)
    {
        final Account[] accounts = AccountManager.get(context).getAccountsByType(CZAR_PACKAGE);
        return (0 == accounts.length) ? null : accounts[0];
    }

    public static final class Provision
    {
        public static final Uri URI = Uri.withAppendedPath(BASE_URI, "provision");

        public static final String COLUMN_RESERVATION_ID = "reservation_id";

        /**
         * Single-column projection for the provision uri.
         */
        public static final String[] COLUMNS = new String[] {
            COLUMN_RESERVATION_ID
        };
    }

    public static final class Configuration
    {
        public static final Uri URI = Uri.withAppendedPath(BASE_URI, "configuration");
        public static final String COLUMN_KEY = "key";
        public static final String COLUMN_VALUE = "value";

        public static final String[] COLUMNS = new String[] {
            COLUMN_KEY,
            COLUMN_VALUE
        };

        /**
         * Builds the configuration uri with the key as a query parameter, so key x gives the
         * configuration path followed by ?key=x. Uri.Builder percent-encodes the key, so keys with
         * spaces or ampersands stay intact.
         */
        public static Uri query(String key) {
            return URI.buildUpon()
                      .appendQueryParameter(COLUMN_KEY, key)
                      .build();
        }
    }

    public static final class ThirdpartyAppSet
    {
        /**
         * The path segment starts with a digit and contains hyphens; it is used exactly as
         * written.
         */
        public static final Uri URI = Uri.withAppendedPath(BASE_URI, "3rd-party-app-set");

        public static final String COLUMN_PACKAGE_NAME = "package_name";
        public static final String[] COLUMNS = new String[] {
            COLUMN_PACKAGE_NAME
        };
    }

    public static class Endpoint
    {
        /**
         * This uri uses its own authority, com.allatro.endpoint, not BASE_URI.
         */
        public static final Uri URI = Uri.parse("content://com.allatro.endpoint/");

        public static final String COLUMN_URI = "uri";
        public static final String COLUMN_ANALYTICS_KEY = "analytics_key";
        /**
         * The constant's name says flavor, but the column it names is server_name;
         * getCurrentFlavor reads this column.
         */
        public static final String COLUMN_FLAVOR = "server_name";
        public static final String COLUMN_API_V1_READY = "api_v1_ready";

        /**
         * Full projection of the four endpoint columns.
         */
        public static final String[] COLUMNS = new String[] {
            COLUMN_URI,
            COLUMN_ANALYTICS_KEY,
            COLUMN_FLAVOR,
            COLUMN_API_V1_READY
        };
    }

    public static final class RegistrationInfo
    {
        public static final Uri URI = Uri.withAppendedPath(BASE_URI, "registration-info");

        public static final String LOCATION_KIND_PUBLIC_AREA = "public_area";

        public static final String COLUMN_DEVICE_ID = "device_id";
        public static final String COLUMN_AFFILIATE_ID = "affiliate_id";
        public static final String COLUMN_FLOOR_NUMBER = "floor_number";
        public static final String COLUMN_ROOM_NUMBER = "room_number";
        public static final String COLUMN_HIDDEN = "hidden";
        public static final String COLUMN_LOCATION_ID = "location_id";
        public static final String COLUMN_LATITUDE = "latitude";
        public static final String COLUMN_LONGITUDE = "longitude";
        public static final String COLUMN_LOCATION_KIND = "location_kind";
        public static final String COLUMN_LOCATION_CODE = "location_type";

        /**
         * Full projection with all ten registration columns, including the location and coordinate
         * columns.
         */
        public static final String[] PROJECTION = new String[] {
            COLUMN_DEVICE_ID,
            COLUMN_AFFILIATE_ID,
            COLUMN_FLOOR_NUMBER,
            COLUMN_ROOM_NUMBER,
            COLUMN_HIDDEN,
            COLUMN_LOCATION_ID,
            COLUMN_LATITUDE,
            COLUMN_LONGITUDE,
            COLUMN_LOCATION_KIND,
            COLUMN_LOCATION_CODE
        };

        /**
         * Holds only the first five columns of PROJECTION, without the location id, coordinates,
         * kind and code.
         */
        public static final String[] PROJECTION_COMPAT = new String[] {
            COLUMN_DEVICE_ID,
            COLUMN_AFFILIATE_ID,
            COLUMN_FLOOR_NUMBER,
            COLUMN_ROOM_NUMBER,
            COLUMN_HIDDEN,
        };

        private RegistrationInfo() {
            throw new UnsupportedOperationException("no instances");
        }

        /**
         * Returns the same Uri object as the URI field.
         */
        @Deprecated
        public static Uri uri() {
            return URI;
        }

    }

    public static class AffiliateContract
    {
        public static final String BASE_PATH = "affiliate";
        public static final Uri URI = Uri.withAppendedPath(BASE_URI, BASE_PATH);

        /**
         * Nested under the affiliate path, so it resolves to affiliate/locales below BASE_URI.
         */
        public static final Uri URI_LOCALES = Uri.withAppendedPath(URI, "locales");

        public static final String ACTION_AFFILIATE_CHANGED = "com.allatro.czar.ACTION_AFFILIATE_CHANGED";

        public static final String COLUMN_ADDRESS_1 = "address_1";
        public static final String COLUMN_ADDRESS_2 = "address_2";
        public static final String COLUMN_CITY = "city";
        public static final String COLUMN_COUNTRY = "country";
        public static final String COLUMN_FAX = "fax";
        public static final String COLUMN_ID = "id";
        public static final String COLUMN_NAME = "name";
        public static final String COLUMN_PHONE = "phone";
        public static final String COLUMN_POSTAL_CODE = "postal_code";
        public static final String COLUMN_PROVINCE = "province";
        public static final String COLUMN_TIMEZONE = "timezone";
        public static final String COLUMN_TIMEZONE_OFFSET = "timezone_offset";
        public static final String COLUMN_SHORT_NAME = "short_name";
        public static final String COLUMN_SURVEYMONKEY_SURVEY_HASH = "surveymonkey_survey_hash";
        public static final String COLUMN_TABLET_BUNDLE = "tablet_bundle";
        public static final String COLUMN_WEBSITE = "website";
        public static final String COLUMN_GEOFENCE_RADIUS = "geofence_radius";
        public static final String COLUMN_LATITUDE = "latitude";
        public static final String COLUMN_LONGITUDE = "longitude";

        /**
         * A projection built from this array yields columns in this order, starting with website,
         * not in the order the constants are declared above.
         */
        public static final String[] COLUMNS = new String[] {
            COLUMN_WEBSITE,
            COLUMN_POSTAL_CODE,
            COLUMN_ID,
            COLUMN_CITY,
            COLUMN_PROVINCE,
            COLUMN_FAX,
            COLUMN_PHONE,
            COLUMN_NAME,
            COLUMN_COUNTRY,
            COLUMN_TABLET_BUNDLE,
            COLUMN_ADDRESS_1,
            COLUMN_ADDRESS_2,
            COLUMN_TIMEZONE,
            COLUMN_TIMEZONE_OFFSET,
            COLUMN_SHORT_NAME,
            COLUMN_SURVEYMONKEY_SURVEY_HASH,
            COLUMN_GEOFENCE_RADIUS,
            COLUMN_LATITUDE,
            COLUMN_LONGITUDE
        };

    }

    public static final class WeatherConditionsContract
    {
        public static final String BASE_PATH = "conditions";
        public static final Uri URI = Uri.withAppendedPath(BASE_URI, BASE_PATH);

        public static final String COLUMN_TEMP_C = "temp_c";
        public static final String COLUMN_TEMP_F = "temp_f";
        public static final String COLUMN_WEATHER = "weather";
        public static final String COLUMN_ICON = "icon";
        public static final String COLUMN_OBSERVATION_TIME = "observation_time";

        /**
         * Projection of all five weather-condition columns, in declaration order.
         */
        public static final String[] COLUMNS = new String[] {
            COLUMN_TEMP_C,
            COLUMN_TEMP_F,
            COLUMN_WEATHER,
            COLUMN_ICON,
            COLUMN_OBSERVATION_TIME
        };

        private WeatherConditionsContract() {
            throw new UnsupportedOperationException("no instances");
        }
    }

    public static final class WeatherForecastContract
    {
        public static final String BASE_PATH = "forecast";
        public static final Uri URI = Uri.withAppendedPath(BASE_URI, BASE_PATH);

        public static final String ACTION_WEATHER_CHANGED = "com.allatro.czar.ACTION_WEATHER_CHANGED";

        public static final String COLUMN_HIGH = "high";
        public static final String COLUMN_LOW = "low";
        public static final String COLUMN_HIGH_C = "high_c";
        public static final String COLUMN_LOW_C = "low_c";
        public static final String COLUMN_ICON = "icon";
        public static final String COLUMN_CONDITIONS = "conditions";
        public static final String COLUMN_DATE = "date";

        /**
         * Projection of all seven forecast columns, in declaration order.
         */
        public static final String[] COLUMNS = new String[] {
            COLUMN_HIGH,
            COLUMN_LOW,
            COLUMN_HIGH_C,
            COLUMN_LOW_C,
            COLUMN_ICON,
            COLUMN_CONDITIONS,
            COLUMN_DATE
        };

        private WeatherForecastContract() {
            throw new UnsupportedOperationException("no instances");
        }
    }

    public static final class LauncherConfiguration
    {
        public static final String BASE_PATH = "launcher_config";
        public static final Uri URI = Uri.withAppendedPath(BASE_URI, BASE_PATH);

        public static final String CONFIGURATION_LAUNCHER_FOLDERS = "tablet_launcher_config_all_apps";
        /**
         * Calling Configuration.query first initializes Configuration, so its URI is set before
         * this uri is built. The result points at the configuration path with the folders key, not
         * at launcher_config.
         */
        public static final Uri FOLDERS_URI = Configuration.query(CONFIGURATION_LAUNCHER_FOLDERS);

        public static final String COLUMN_PACKAGENAME = "packageName";
        public static final String COLUMN_CLASSNAME =  "className";
        public static final String COLUMN_TYPE = "type";

        public static final String TYPE_FAVORITE = "favorite";
        public static final String TYPE_FOLDER = "folder";
        public static final String TYPE_FOLDER_ITEM = "folder_item";
        public static final String TYPE_WIDGET = "widget";

        public static final String COLUMN_POSITIONX = "positionX";
        public static final String COLUMN_POSITIONY = "positionY";
        public static final String COLUMN_SPANX = "spanX";
        public static final String COLUMN_SPANY = "spanY";
        public static final String COLUMN_SCREEN = "screen";
        public static final String COLUMN_CONTAINER = "container";
        public static final String COLUMN_TITLE = "title";
        public static final String COLUMN_HIDDEN = "hidden";

        /**
         * Projection of all eleven launcher columns, in declaration order.
         */
        public static final String[] COLUMNS = new String[] {
            COLUMN_PACKAGENAME,
            COLUMN_CLASSNAME,
            COLUMN_TYPE,
            COLUMN_POSITIONX,
            COLUMN_POSITIONY,
            COLUMN_SPANX,
            COLUMN_SPANY,
            COLUMN_SCREEN,
            COLUMN_CONTAINER,
            COLUMN_TITLE,
            COLUMN_HIDDEN
        };

        private LauncherConfiguration() {
            throw new UnsupportedOperationException("no instances");
        }
    }

    public static class BrandPack
    {
        /**
         * This field shadows Data.BASE_URI inside BrandPack, so every unqualified BASE_URI in this
         * class means the brandpack uri; the outer one must be written as Data.BASE_URI.
         */
        public static final Uri BASE_URI = Uri.withAppendedPath(Data.BASE_URI, "brandpack");

        public static final String BP_BG_PORTRAIT = "bg_portrait";
        public static final String BP_BG_LANDSCAPE ="bg_landscape";
        public static final String BP_RESTAURANT_LOGO = "restaurant_logo";
        public static final String BP_LOGO = "logo";

        public static final String BP_SUFFIX_BLURRED = "blurred";

        public static final Uri URI_PORTRAIT_BG = Uri.withAppendedPath(BASE_URI, BP_BG_PORTRAIT);
        public static final Uri URI_LANDSCAPE_BG = Uri.withAppendedPath(BASE_URI, BP_BG_LANDSCAPE);
        public static final Uri URI_LOGO = Uri.withAppendedPath(BASE_URI, BP_LOGO);

        /**
         * The blurred variants are private and can be reached only through the two background
         * methods below.
         */
        private static final Uri URI_PORTRAIT_BG_BLURRED = Uri.withAppendedPath(URI_PORTRAIT_BG, BP_SUFFIX_BLURRED);
        private static final Uri URI_LANDSCAPE_BG_BLURRED = Uri.withAppendedPath(URI_LANDSCAPE_BG, BP_SUFFIX_BLURRED);

        public static Uri applicationPortraitBackground()
        {
            // Below JELLY_BEAN_MR1 this returns the plain portrait background; from that level on
            // it returns the blurred child uri.
            return (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) ? URI_PORTRAIT_BG : URI_PORTRAIT_BG_BLURRED;
        }

        public static Uri applicationLandscapeBackground()
        {
            // Same SDK split as the portrait method, applied to the landscape uris.
            return (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) ? URI_LANDSCAPE_BG : URI_LANDSCAPE_BG_BLURRED;
        }

        public static Uri applicationBackgroundUri(Resources resources)
        {
            // Only ORIENTATION_LANDSCAPE selects the landscape uri; portrait, undefined and any
            // other value fall back to portrait.
            return (android.content.res.Configuration.ORIENTATION_LANDSCAPE == resources.getConfiguration().orientation)
                   ? applicationLandscapeBackground()
                   : applicationPortraitBackground();
        }

        @SuppressWarnings("WeakerAccess")
        public static Uri restaurantLogo(String restaurantId)
        {
            // Adds two path segments, so restaurant id 42 gives brandpack/restaurant_logo/42.
            // appendPath encodes the id, so a slash inside it does not create an extra segment.
            return BASE_URI.buildUpon()
                           .appendPath(BP_RESTAURANT_LOGO)
                           .appendPath(restaurantId)
                           .build();
        }
    }

    public static class Push
    {
        public static final String EXTRA_CONTENT_TYPE = "content_type";
        public static final String EXTRA_CONTENT_ID = "content_id";
        public static final String EXTRA_CONTENT_URI = "content_uri";
        public static final String EXTRA_RESERVATION_ID = "reservation_id";

        public static final String EXTRA_PROVISION_TOKEN = "provision_token";

        public static final String EXTRA_ACTION = "action";

        public static final String ACTION_CONTENT_AVAILABLE = "content-available";
        public static final String ACTION_GEOFENCE_LOCK = "geofence-lock";
        public static final String ACTION_GEOFENCE_UNLOCK = "geofence-unlock";
        public static final String ACTION_PROVISION = "provision";
        /**
         * The value uses an underscore, while most sibling values use hyphens; each string is
         * distinct and must be copied exactly.
         */
        public static final String ACTION_PROVISION_SYNC = "provision_sync";
        public static final String ACTION_USER_MESSAGE = "user-message";
        public static final String ACTION_DEPROVISION = "deprovision";

        /**
         * Each constant carries a separate api key string that can differ from its name();
         * SERVICES, for example, returns affiliate_services from getApiKey.
         */
        public enum ContentType
        {
            AFFILIATE("affiliate"),
            SERVICES("affiliate_services"),
            MENU("affiliate_menu"),
            RESERVATION("reservation");

            private final String apiKey;

            ContentType(String apiKeyValue) {
                apiKey = apiKeyValue;
            }

            public String getApiKey()
            {
                return apiKey;
            }
        }
    }

    public static final class AccountManagement
    {
        /**
         * The six codes are distinct integers; two codes sharing a value could not be told apart
         * by comparing that value.
         */
        public static final int MSG_REGISTER_CLIENT = 1;
        public static final int MSG_UNREGISTER_CLIENT = 2;
        public static final int MSG_GET_PERSONAL_ACCOUNTS_COUNT = 3;
        public static final int MSG_REMOVE_PERSONAL_ACCOUNTS = 4;
        public static final int MSG_PERSONAL_ACCOUNT_REMOVED_SUCCESS = 5;
        public static final int MSG_PERSONAL_ACCOUNT_REMOVED_ERROR = 6;

        public static final String ACTION_MANAGE_PERSONAL_ACCOUNTS = "com.allatro.czar.action.MANAGE_PERSONAL_ACCOUNTS";
        /**
         * One-element array of account types, using the C-style brackets-after-name declaration.
         */
        public static final String PERSONAL_ACCOUNT_TYPES[] = {"com.google"};
    }

    public static final class ArchivariusInfo
    {
        /**
         * ArchivariusInfo has its own authority, com.allatro.czar.logs, separate from Data.BASE_URI,
         * and URI_LOG is that base uri unchanged.
         */
        static final Uri BASE_URI = Uri.parse("content://com.allatro.czar.logs");
        /**
         * ArchivariusReporter.writeArchivariusLogWithUpload appends this parameter with the value
         * true to URI_LOG to flag an entry.
         */
        public static final String PARAM_IMPORTANT_MESSAGE = "log_important_message";
        /**
         * Spelled separately from the authority parsed into BASE_URI above, so changing one
         * requires changing the other.
         */
        public static final String AUTHORITY = "com.allatro.czar.logs";
        public static final Uri URI_LOG = BASE_URI;

        /**
         * This nested class shadows android.content.ContentValues by name; ArchivariusReporter
         * reaches these keys through the fully qualified Data.ArchivariusInfo.ContentValues path.
         */
        public static final class ContentValues
        {
            public static final String CONTENT_LOG_TAG = "archivarius_log_tag";
            public static final String CONTENT_LOG_MESSAGE = "archivarius_log_message";
            public static final String CONTENT_LOG_LEVEL = "archivarius_log_level";
            public static final String CONTENT_LOG_URI = "archivarius_log_uri";
        }
    }

    /**
     * Queries Endpoint.URI with a null projection, which asks for all columns, and reads only the
     * first row. It returns null when the cursor is null, empty, or lacks the server_name column.
     * The finally block closes the cursor on every path, including the early returns.
     */
    public static String getCurrentFlavor(final Context context)
    {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(Endpoint.URI, null, null, null, null);
            if (null != cursor && cursor.moveToFirst()) {
                final int flavorIdx = cursor.getColumnIndex(Data.Endpoint.COLUMN_FLAVOR);
                // getColumnIndex returns -1 for a missing column; checking first keeps getString
                // from being called with a negative index.
                if (flavorIdx < 0) {
                    return null;
                }
                return cursor.getString(flavorIdx);
            }
        }
        finally {
            // query may return null, so the close is guarded.
            if (null != cursor) {
                cursor.close();
            }
        }
        return null;
    }

}
