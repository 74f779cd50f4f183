/*
 * Shows the download fragment above a list of saved posts and lets the user open, share, repost or
 * delete each one. The posts field is shared with HistoryAdapter and rebuilt from LocalDataSource
 * on every resume and after each delete, so adapter positions map straight to indexes in it, and
 * each handler casts the item at that position to LocalPost. Videos open in an outside player,
 * while images open ImageSlidingActivity at the same position, which lines up only while
 * getAllPost returns rows in the same order for both screens.
 */
package jaltator.space.instadownloader.ui.main.mainactivity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;

import pub.devrel.easypermissions.EasyPermissions;

import jaltator.space.instadownloader.R;
import jaltator.space.instadownloader.data.source.local.LocalDataSource;
import jaltator.space.instadownloader.model.LocalPost;
import jaltator.space.instadownloader.ui.main.adapter.HistoryAdapter;
import jaltator.space.instadownloader.ui.main.fragment.DownloadFragment;
import jaltator.space.instadownloader.ui.slider.ImageSlidingActivity;
import jaltator.space.instadownloader.util.Constants;
import jaltator.space.instadownloader.util.Util;

/**
 * The start: DownloadFragment above the history of saved posts, newest first.
 */
public class MainActivity extends AppCompatActivity implements HistoryAdapter.OnItemClickListener {
    /**
     * Typed as Object for the adapter; loadHistory fills it only with LocalPost items, which the
     * handlers cast back.
     */
    private ArrayList<Object> posts = new ArrayList<>();
    private HistoryAdapter historyAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Only on a first start: after a recreation the fragment manager restores the fragment,
        // and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragmentContainer, DownloadFragment.newInstance(null, null))
                    .commit();
        }
        RecyclerView rvHistory = (RecyclerView) findViewById(R.id.rvHistory);
        rvHistory.setLayoutManager(new LinearLayoutManager(this));
        // The adapter starts with the empty list; loadHistory in onResume fills it.
        historyAdapter = new HistoryAdapter(this, posts);
        historyAdapter.setOnItemClickListener(this);
        rvHistory.setAdapter(historyAdapter);

        // The service downloads nothing without this permission.
        if (!EasyPermissions.hasPermissions(this, Constants.PARM_WRITE_EXTERNAL_STORAGE)) {
            ActivityCompat.requestPermissions(this, new String[]{Constants.PARM_WRITE_EXTERNAL_STORAGE},
                    Constants.RC_SETTINGS_WRITE_STORAGE_DOWNLOAD);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on each resume picks up rows saved while this screen was in the background.
        loadHistory();
    }

    private void loadHistory() {
        // A new list replaces the field, so the adapter must be pointed at it too, which setData
        // does before the refresh.
        posts = new ArrayList<Object>(LocalDataSource.getInstance(this).getAllPost());
        historyAdapter.setData(posts);
        historyAdapter.notifyDataSetChanged();
    }

    @Override
    public void onShareClick(int position) {
        share(position, false);
    }

    @Override
    public void onRePostClick(int position) {
        share(position, true);
    }

    /**
     * isInstagramOn selects the repost path in Util.share; videos also pass their media id, which
     * Util.shareVideo puts in as the intent title.
     */
    private void share(int position, boolean isInstagramOn) {
        LocalPost post = (LocalPost) posts.get(position);
        if (post.is_video()) {
            Util.shareVideo(post.getMedia_id(), post.getFile_path(), isInstagramOn, this);
        } else {
            Util.shareImage(post.getFile_path(), isInstagramOn, this);
        }
    }

    @Override
    public void onDeleteClick(int position) {
        // Deletes by row id, not list position, then reloads so positions match the table again.
        LocalDataSource.getInstance(this).deletePostObjectById(((LocalPost) posts.get(position)).get_ID());
        loadHistory();
    }

    @Override
    public void onItemClick(int position) {
        LocalPost post = (LocalPost) posts.get(position);
        if (post.is_video()) {
            Util.openVideo(this, post.getFile_path());
        } else {
            Intent intent = new Intent(this, ImageSlidingActivity.class);
            // Passes the list position; ImageSlidingActivity indexes its own getAllPost list,
            // videos included, with it.
            intent.putExtra(Constants.EXTRA_POSITION, position);
            startActivity(intent);
        }
    }
}
