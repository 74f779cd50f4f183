/*
 * Reads and writes values in one private SharedPreferences file, clip_pref, through static helpers
 * that each fetch the file from the given Context. Only the first-time flag and key removal are
 * public; the typed string, integer and boolean helpers are private. Writes go through apply, so a
 * read made right after a save already sees the new value while the disk write finishes in the
 * background.
 */
package jaltator.space.instadownloader.data.source.preference;

import android.content.Context;
import android.content.SharedPreferences;

public class LocalPreferenceManager implements IPrefernceConstants {
    public final static String TAG = LocalPreferenceManager.class.getSimpleName();
    /**
     * Every helper here uses this file name, so all keys share one preferences file.
     */
    public final static String CLIP_PREF = "clip_pref";

    private static void saveString(Context mContext, String mKey, String mValue) {
        SharedPreferences mSharedPreferences = mContext.getSharedPreferences(CLIP_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(mKey, mValue);
        // apply returns at once and does not report a failed disk write.
        editor.apply();
    }

    /**
     * Removes the key from the same clip_pref file whatever type its value had; a missing key is
     * left as it is.
     */
    public static void remove(String key, Context context) {
        SharedPreferences mSharedPreferences = context.getSharedPreferences(CLIP_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.remove(key).apply();
    }

    private static String getString(Context mContext, String mKey, String mDefValue) {
        SharedPreferences mSharedPreferences = mContext.getSharedPreferences(CLIP_PREF, Context.MODE_PRIVATE);
        return mSharedPreferences.getString(mKey, mDefValue);
    }

    private static void saveInteger(Context mContext, String mKey, int mValue) {
        SharedPreferences mSharedPreferences = mContext.getSharedPreferences(CLIP_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putInt(mKey, mValue);
        editor.apply();
    }

    private static int getInteger(Context mContext, String mKey, int mDefValue) {
        SharedPreferences mSharedPreferences = mContext.getSharedPreferences(CLIP_PREF, Context.MODE_PRIVATE);
        return mSharedPreferences.getInt(mKey, mDefValue);
    }

    private static void saveBoolean(Context mContext, String mKey, boolean mValue) {
        SharedPreferences mSharedPreferences = mContext.getSharedPreferences(CLIP_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putBoolean(mKey, mValue);
        editor.apply();
    }

    private static boolean getBoolean(Context mContext, String mKey, boolean mDefValue) {
        SharedPreferences mSharedPreferences = mContext.getSharedPreferences(CLIP_PREF, Context.MODE_PRIVATE);
        return mSharedPreferences.getBoolean(mKey, mDefValue);
    }

    /**
     * Returns false until setFirstTime stores a value, so a fresh install reads false.
     */
    public static boolean isFirstTime(Context mContext) {
        return getBoolean(mContext, KEY_FIRST_TIME, false);
    }

    /**
     * Persists through saveBoolean under KEY_FIRST_TIME, the same key isFirstTime reads.
     */
    public static void setFirstTime(Context mContext, boolean mValue) {
        saveBoolean(mContext, KEY_FIRST_TIME, mValue);
    }
}
