/*
 * Declares the preference key under which the first-run flag is stored.
 */
package jaltator.space.instadownloader.data.source.preference;

public interface IPrefernceConstants {

    String KEY_FIRST_TIME = "jaltator.space.instasave_key_first_time";
}
