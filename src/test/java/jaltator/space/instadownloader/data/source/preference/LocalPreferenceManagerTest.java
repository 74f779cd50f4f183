/*
 * Checks the first-time flag round trip: false when never set, true after setFirstTime, and false
 * again after remove.
 */
package jaltator.space.instadownloader.data.source.preference;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LocalPreferenceManagerTest {

    @Test
    public void firstTimeFlagIsSetAndRemoved() {
        Context context = RuntimeEnvironment.getApplication();
        assertFalse(LocalPreferenceManager.isFirstTime(context));
        LocalPreferenceManager.setFirstTime(context, true);
        assertTrue(LocalPreferenceManager.isFirstTime(context));
        // Reading the file directly pins the preferences file name and key that the manager writes
        // to.
        assertTrue(context.getSharedPreferences("clip_pref", Context.MODE_PRIVATE).contains(IPrefernceConstants.KEY_FIRST_TIME));
        LocalPreferenceManager.remove(IPrefernceConstants.KEY_FIRST_TIME, context);
        assertFalse(LocalPreferenceManager.isFirstTime(context));
    }
}
