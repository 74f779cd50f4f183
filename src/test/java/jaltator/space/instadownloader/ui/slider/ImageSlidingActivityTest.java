/*
 * Tests that tapping a history row opens ImageSlidingActivity at that row and with one page per
 * saved post. The test captures the intent MainActivity starts for the tap and feeds it,
 * unchanged, to a new ImageSlidingActivity.
 */
package jaltator.space.instadownloader.ui.slider;

import android.Manifest;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jaltator.space.instadownloader.R;
import jaltator.space.instadownloader.TestData;
import jaltator.space.instadownloader.ui.main.mainactivity.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ImageSlidingActivityTest {

    @Test
    public void opensAtTheTappedRowWithOnePagePerPost() throws Exception {
        // This single test does its own setup: it grants the permission, resets the data source,
        // and saves three photos before MainActivity reads them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        TestData.freshDataSource();
        TestData.save("one.jpg", false, "one");
        TestData.save("two.jpg", false, "two");
        TestData.save("three.jpg", false, "three");
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        RecyclerView history = (RecyclerView) main.findViewById(R.id.rvHistory);
        // Position 1 is the middle row, since the newest post is listed first; the click records
        // the slider intent without launching it.
        history.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();

        // Builds the slider from the captured intent, so the position extra travels exactly as
        // MainActivity wrote it. The pager opens at page 1 of 3.
        ImageSlidingActivity slider = Robolectric.buildActivity(ImageSlidingActivity.class, intent).setup().get();
        ViewPager pager = (ViewPager) slider.findViewById(R.id.pager);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(3, pager.getAdapter().getCount());
    }
}
