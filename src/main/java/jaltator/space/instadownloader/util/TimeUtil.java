/*
 * Turns a past timestamp into a short English phrase such as "5 minutes ago", measured against a
 * current time that the caller supplies.
 */
package jaltator.space.instadownloader.util;

public class TimeUtil {
    private static final int SECOND_MILLIS = 1000;
    private static final int MINUTE_MILLIS = 60 * SECOND_MILLIS;
    private static final int HOUR_MILLIS = 60 * MINUTE_MILLIS;
    private static final int DAY_MILLIS = 24 * HOUR_MILLIS;

    /**
     * Integer division floors the counts: 3h59m gives "3 hours ago", 70 minutes gives "an hour
     * ago", 45 hours gives "yesterday" and 50 hours gives "2 days ago".
     */
    public static String getTimeAgo(long time, long currentTime) {
        // Values below 10^12 are taken as seconds, so 1500000000 becomes 1500000000000 ms.
        if (time < 1000000000000L) {
            // if timestamp given in seconds, convert to millis
            time *= 1000;
        }
        // Future or non-positive times return null instead of a phrase, so callers must handle
        // null.
        if (time > currentTime || time <= 0) {
            return null;
        }
        // date difference in millis.
        long diff = currentTime - time;

        // Calculate difference.
        return diff < MINUTE_MILLIS ? "just now" :
                diff < 2 * MINUTE_MILLIS ? "a minute ago" :
                        diff < 50 * MINUTE_MILLIS ? diff / MINUTE_MILLIS + " minutes ago" :
                                diff < 90 * MINUTE_MILLIS ? "an hour ago" :
                                        diff < 24 * HOUR_MILLIS ? diff / HOUR_MILLIS + " hours ago" :
                                                diff < 48 * HOUR_MILLIS ? "yesterday" :
                                                        diff / DAY_MILLIS + " days ago";
    }
}
