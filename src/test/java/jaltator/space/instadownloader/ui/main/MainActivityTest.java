/*
 * Tests MainActivity as a whole: at start it puts the download fragment in the container and fills
 * the history list from the data source. Rows are read back through the RecyclerView's view
 * holders, their clicks are checked through the intents the activity started, and a delete is
 * checked against both the adapter count and the data source. A last test builds HistoryAdapter
 * directly to check how it lays out an ad view placed in its list.
 */
package jaltator.space.instadownloader.ui.main;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.NativeExpressAdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import jaltator.space.instadownloader.R;
import jaltator.space.instadownloader.TestData;
import jaltator.space.instadownloader.data.source.local.LocalDataSource;
import jaltator.space.instadownloader.ui.main.adapter.HistoryAdapter;
import jaltator.space.instadownloader.ui.main.fragment.DownloadFragment;
import jaltator.space.instadownloader.ui.main.mainactivity.MainActivity;
import jaltator.space.instadownloader.ui.slider.ImageSlidingActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        TestData.freshDataSource();
    }

    @Test
    public void startShowsDownloadFragmentAndHistory() {
        TestData.save("a.jpg", false, "first");
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // The container holds a DownloadFragment, and its views (switch, card) are part of the
        // activity's view tree.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer) instanceof DownloadFragment);
        assertNotNull(activity.findViewById(R.id.scService));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.cvRecentPost).getVisibility());
        RecyclerView history = (RecyclerView) activity.findViewById(R.id.rvHistory);
        // One saved post gives exactly one history row and makes the recent-post card visible.
        assertEquals(1, history.getAdapter().getItemCount());
    }

    @Test
    public void historyRowsReachTheListener() {
        TestData.save("photo.jpg", false, "photo");
        TestData.save("video.mp4", true, "video");
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        RecyclerView history = (RecyclerView) activity.findViewById(R.id.rvHistory);
        // The video is saved last yet sits at position 0, so history lists the newest post first.
        // Both rows are laid out after setup, so both view holders exist.
        View videoRow = history.findViewHolderForAdapterPosition(0).itemView;
        View photoRow = history.findViewHolderForAdapterPosition(1).itemView;
        assertEquals(View.VISIBLE, videoRow.findViewById(R.id.imgVideoIcon).getVisibility());
        assertEquals(View.GONE, photoRow.findViewById(R.id.imgVideoIcon).getVisibility());

        videoRow.findViewById(R.id.itemHistory).performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("video/*", open.getType());
        photoRow.findViewById(R.id.itemHistory).performClick();
        Intent slider = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImageSlidingActivity.class.getName(), slider.getComponent().getClassName());
        assertEquals(1, slider.getIntExtra("positition", -1));
        videoRow.findViewById(R.id.btnShare).performClick();
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("video/*", send.getType());
        photoRow.findViewById(R.id.btnRePost).performClick();
        assertEquals("com.instagram.android", shadowOf(activity).getNextStartedActivity().getPackage());

        // Deleting the video row removes it from both the adapter and the data source, leaving
        // only the post with caption "photo".
        videoRow.findViewById(R.id.btnDelete).performClick();
        assertEquals(1, history.getAdapter().getItemCount());
        assertEquals("photo", LocalDataSource.getInstance(app).getAllPost().get(0).getCaption());
    }

    @Test
    public void adViewInTheListGetsAnAdRow() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // The adapter is given a list whose only item is an ad view instance. getItemViewType(0)
        // picks the ad row type, and createViewHolder and bindViewHolder call the adapter's own
        // create and bind code. The bound row's first child must be that very ad view instance,
        // not a copy.
        NativeExpressAdView adView = new NativeExpressAdView(activity, null);
        ArrayList<Object> objects = new ArrayList<>();
        objects.add(adView);
        HistoryAdapter adapter = new HistoryAdapter(activity, objects);
        ViewGroup parent = (ViewGroup) activity.findViewById(R.id.rvHistory);
        RecyclerView.ViewHolder holder = adapter.createViewHolder(parent, adapter.getItemViewType(0));
        adapter.bindViewHolder(holder, 0);
        assertSame(adView, ((ViewGroup) holder.itemView).getChildAt(0));
    }
}
