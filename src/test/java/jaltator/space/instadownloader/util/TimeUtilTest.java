/*
 * Checks TimeUtil.getTimeAgo against a fixed "now" in milliseconds, with one assertion for each
 * wording it returns and for the inputs that give null.
 */
package jaltator.space.instadownloader.util;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class TimeUtilTest {
    /**
     * A fixed reference time in milliseconds, so the results do not depend on the clock.
     */
    private static final long NOW = 1600000000000L;
    private static final long MINUTE = 60 * 1000L;

    @Test
    public void eachBranchOfTheTimeAgo() {
        // 59 seconds is still "just now"; a full 60 seconds gives "a minute ago".
        assertEquals("just now", TimeUtil.getTimeAgo(NOW - 59 * 1000L, NOW));
        assertEquals("a minute ago", TimeUtil.getTimeAgo(NOW - MINUTE, NOW));
        assertEquals("2 minutes ago", TimeUtil.getTimeAgo(NOW - 2 * MINUTE, NOW));
        // 50 minutes already reads "an hour ago", and 100 minutes reads "1 hours ago", so whole
        // hours are counted by truncation.
        assertEquals("an hour ago", TimeUtil.getTimeAgo(NOW - 50 * MINUTE, NOW));
        assertEquals("1 hours ago", TimeUtil.getTimeAgo(NOW - 100 * MINUTE, NOW));
        // One millisecond short of 24 hours is still hours; exactly 24 hours becomes "yesterday",
        // and 48 hours becomes "2 days ago".
        assertEquals("23 hours ago", TimeUtil.getTimeAgo(NOW - 24 * 60 * MINUTE + 1, NOW));
        assertEquals("yesterday", TimeUtil.getTimeAgo(NOW - 24 * 60 * MINUTE, NOW));
        assertEquals("2 days ago", TimeUtil.getTimeAgo(NOW - 48 * 60 * MINUTE, NOW));
        // A value in seconds is also accepted: NOW/1000 minus 90 is read as 90 seconds ago and
        // gives "a minute ago".
        assertEquals("a minute ago", TimeUtil.getTimeAgo(NOW / 1000 - 90, NOW));
        // A time after now, and a time of 0, both return null rather than a string.
        assertNull(TimeUtil.getTimeAgo(NOW + 1, NOW));
        assertNull(TimeUtil.getTimeAgo(0, NOW));
    }
}
