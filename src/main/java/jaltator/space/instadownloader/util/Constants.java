/*
 * Holds shared constants so every part of the app uses the same strings and numbers: a package
 * name, a permission, request codes, intent extra and action keys, preference keys, ad unit
 * identifiers, file suffixes, folder names and base web addresses.
 */
package jaltator.space.instadownloader.util;

import android.Manifest;

public class Constants {
    public static final String INSTA_PACKAGE_NAME = "com.instagram.android";
    /**
     * Aliases the platform's write-storage permission string so callers can request and check it
     * under one name.
     */
    public static final String PARM_WRITE_EXTERNAL_STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    /**
     * Request codes must stay distinct (this one is 11, the overlay code below is 10) wherever
     * results for both arrive in the same callback.
     */
    public static final int RC_SETTINGS_WRITE_STORAGE_DOWNLOAD = 11;

    public static final String INTRODUCTION = "introduction";
    public static final String EXTRA_POSITION = "positition";
    public static final String FILE_PATH = "filePath";

    public static final String PRIVACY_POLICY = "https://privacy-policy.example/pub";
    public static final String UNIT_AD_INTERSTITIAL_AD_MOB = "YOUR_AD_MOB_INTERSTITIAL_UNIT_ID";
    public static final String UNIT_AD_NATIVE_LARGE_AD_MOB = "YOUR_AD_MOB_NATIVE_LARGE_UNIT_ID";
    public static final String UNIT_AD_NATIVE_SHORT_AD_MOB = "YOUR_AD_MOB_NATIVE_SHORT_UNIT_ID";

    public static final String INSTA_SAVE_DIR = "instaSaveTenx";

    /**
     * These suffixes include the leading dot, so they are appended straight to a base name: "abc"
     * + MP4 gives "abc.mp4".
     */
    public static final String MP4 = ".mp4";
    public static final String JPEG = ".jpg";
    public static final String Photo = "photos";
    public static final String Video = "video";

    public static final int CODE_DRAW_OVER_OTHER_APP_PERMISSION = 10;

    public static final String ACTION_START_SERVICE = "actionStartService";
    public static final String ACTION_STOP_SERVICE = "actionStopService";
    public static final String ACTION_MAIN_ACTIVITY = "actionStopService";


    //service communication

    public static final String EXTRA_STOP_SERVICE = "serviceStoped";
    public static final String EXTRA_SERVICE_START = "startService";
    public static final String EXTRA_SERVICE_START_BACKGROUND = "startServiceBackground";
    /**
     * A fully qualified action string for the broadcast that reports the service has stopped.
     */
    public static final String ACTION_SERVICE_STOPPED = "jaltator.space.instasave.servicestoped";

    /**
     * These are preference keys, so changing either string would leave any value already saved
     * under the old key unread.
     */
    public static final String KEY_AUTO_START_SERVICE = "key_auto_start_on_app";
    public static final String KEY_START_SERVICE_FOREGROUND = "key_start_service_forground";

    public static final String INSTAGRAM_URL = "https://www.instagram.com";
    public static final String INSTAGRAM_API_URL = "https://api.instagram.com/";
}
