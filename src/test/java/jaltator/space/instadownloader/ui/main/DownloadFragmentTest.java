/*
 * Tests the download screen that MainActivity shows at start, driving it through Robolectric: the
 * clipboard-watcher switch, the auto-start preference, the latest-post card and the Instagram
 * card. Each test sets up its own saved posts through TestData before it starts the activity,
 * because the screen reads the data source while the activity is being set up. It then clicks
 * views and checks the intents the activity or app recorded, the toasts, and what the data source
 * holds afterwards.
 */
package jaltator.space.instadownloader.ui.main;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import jaltator.space.instadownloader.R;
import jaltator.space.instadownloader.TestData;
import jaltator.space.instadownloader.data.source.local.LocalDataSource;
import jaltator.space.instadownloader.model.LocalPost;
import jaltator.space.instadownloader.service.ClipBoardWatcherService;
import jaltator.space.instadownloader.ui.main.mainactivity.MainActivity;
import jaltator.space.instadownloader.ui.slider.ImageSlidingActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DownloadFragmentTest {
    private Application app;

    /**
     * Runs before every test: it grants write-storage permission on the shadow app and resets the
     * data source, so a permission check made while the activity starts sees the permission
     * granted and no test sees another test's posts.
     */
    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        TestData.freshDataSource();
    }

    @Test
    public void watcherSwitchStartsAndStopsTheService() {
        // setupActivity takes the activity through create, start and resume, so the fragment's
        // views exist and any service start has been recorded.
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        SwitchCompat scService = (SwitchCompat) activity.findViewById(R.id.scService);
        // With the auto-start preference unset the switch starts checked, and the recorded
        // startService intent carries the start action; with no saved post the recent-post card
        // stays hidden.
        assertTrue(scService.isChecked());
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(ClipBoardWatcherService.class.getName(), start.getComponent().getClassName());
        assertEquals("actionStartService", start.getAction());
        assertEquals(View.GONE, activity.findViewById(R.id.cvRecentPost).getVisibility());

        // Clears the recorded start so that the next getNextStartedService returns the intent sent
        // by the click rather than the earlier start.
        shadowOf(app).clearStartedServices();
        scService.performClick();
        assertEquals("actionStopService", shadowOf(app).getNextStartedService().getAction());

        // Re-checks the switch, then sends the service-stopped local broadcast under the action
        // and extra key as spelled. Idling the main looper delivers the queued broadcast, and the
        // receiver unchecks the switch.
        scService.setChecked(true);
        LocalBroadcastManager.getInstance(activity).sendBroadcast(
                new Intent("jaltator.space.instasave.servicestoped").putExtra("serviceStoped", false));
        shadowOf(activity.getMainLooper()).idle();
        assertFalse(scService.isChecked());
    }

    @Test
    public void autoStartOffStartsNothing() {
        // Uses commit rather than apply, so the false value is written before the activity is
        // created and reads it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("key_auto_start_on_app", false).commit();
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        assertFalse(((SwitchCompat) activity.findViewById(R.id.scService)).isChecked());
        // Null means no service intent was sent at all, neither start nor stop.
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void latestPhotoCardSharesRepostsOpensAndDeletes() {
        // The older video is saved first and the photo last; the card shows the photo's tag, so
        // the card follows the most recently saved post.
        LocalPost older = TestData.save("older.mp4", true, "older");
        TestData.save("newest.jpg", false, "newest");
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        assertEquals("newest", ((TextView) activity.findViewById(R.id.txtNameTag)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.imgVideoIcon).getVisibility());

        activity.findViewById(R.id.btnShare).performClick();
        // Share starts a chooser, and the ACTION_SEND intent sits inside it as EXTRA_INTENT; its
        // stream is a file Uri built from the stored path "newest.jpg".
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.fromFile(new File("newest.jpg")), send.getParcelableExtra(Intent.EXTRA_STREAM));
        activity.findViewById(R.id.btnRePost).performClick();
        assertEquals("com.instagram.android", shadowOf(activity).getNextStartedActivity().getPackage());
        activity.findViewById(R.id.cvRecentPost).performClick();
        Intent slider = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImageSlidingActivity.class.getName(), slider.getComponent().getClassName());
        // The slider is opened for the card's post at position 0, under the extra key "positition"
        // as spelled.
        assertEquals(0, slider.getIntExtra("positition", -1));

        // After delete the card is hidden even though one post remains; the older video becomes
        // the latest post and the count drops from 2 to 1.
        activity.findViewById(R.id.btnDelete).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.cvRecentPost).getVisibility());
        assertEquals(older.get_ID(), LocalDataSource.getInstance(app).getLatestPostObject().get_ID());
        assertEquals(1, LocalDataSource.getInstance(app).getCountPostObject());
    }

    @Test
    public void latestVideoCardShowsMediaIdAndMissingFile() {
        // With an empty tag the card shows "media-" followed by the file name, and the video icon
        // is visible for a video post.
        TestData.save("gone.mp4", true, "");
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        assertEquals("media-gone.mp4", ((TextView) activity.findViewById(R.id.txtNameTag)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.imgVideoIcon).getVisibility());
        // The file gone.mp4 is not on disk, so the tap shows the file-not-found toast and starts
        // no activity.
        activity.findViewById(R.id.cvRecentPost).performClick();
        assertEquals(app.getString(R.string.file_not_found), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void instagramCardLaunchesInstagramOnlyWhenInstalled() {
        // No Instagram package is registered yet, so a click starts nothing.
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        activity.findViewById(R.id.cvInstagram).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Registers an activity with a MAIN/LAUNCHER filter under the Instagram package, so that a
        // launcher lookup for the package resolves and the next click starts exactly that
        // component.
        ComponentName instagram = new ComponentName("com.instagram.android", "com.instagram.android.Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(instagram);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(instagram, launcher);
        activity.findViewById(R.id.cvInstagram).performClick();
        assertEquals(instagram, shadowOf(activity).getNextStartedActivity().getComponent());
    }
}
