/*
 * Home screen fragment that shows the newest stored post, a switch for the clipboard watcher
 * service, an Instagram shortcut and a native ad. On each resume it reloads the latest post from
 * LocalDataSource, registers a local broadcast receiver that updates the switch, and brings the
 * switch in line with whether the service is running, starting the service when the auto-start
 * preference allows. The recent-post card and its buttons act on the post cached by setData, so
 * they see whatever was newest at the last resume. The receiver is registered in onResume and
 * unregistered in onPause, so it only runs while the fragment is resumed.
 */
package jaltator.space.instadownloader.ui.main.fragment;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.CardView;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.NativeExpressAdView;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;

import java.io.File;

import jaltator.space.instadownloader.R;
import jaltator.space.instadownloader.data.source.local.LocalDataSource;
import jaltator.space.instadownloader.model.LocalPost;
import jaltator.space.instadownloader.service.ClipBoardWatcherService;
import jaltator.space.instadownloader.ui.slider.ImageSlidingActivity;
import jaltator.space.instadownloader.util.Constants;
import jaltator.space.instadownloader.util.Util;

public class DownloadFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = DownloadFragment.class.getSimpleName();

    CardView cvServiceStatus, cvRecentPost, cvInstagram;
    ImageView imgInsta, thumbImage, imgVideoIcon;
    /**
     * Null when nothing is stored; refreshed on every onResume by setData and not cleared by
     * deletePost.
     */
    LocalPost post = null;
    TextView txtService, txtNameTag, btnShare, btnDelete, btnRePost;
    SwitchCompat scService;
    boolean allowAutomaticService;
    private SharedPreferences preference;
    VideoController mVideoController;
    NativeExpressAdView mAdView;

    public BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts without the extra are ignored, so the default true is only a fallback for
            // the read itself; a setChecked that changes the state also fires the switch listener,
            // which forwards the matching start or stop action to the service.
            if (intent != null && intent.hasExtra(Constants.EXTRA_STOP_SERVICE)) {
                boolean status = intent.getBooleanExtra(Constants.EXTRA_STOP_SERVICE, true);
                scService.setChecked(status);
            }
        }
    };

    /**
     * Both parameters are ignored and the arguments bundle is empty.
     */
    public static DownloadFragment newInstance(String param1, String param2) {
        DownloadFragment fragment = new DownloadFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loaded in onCreate so it is ready before onResume reads the auto-start flag.
        preference = PreferenceManager.getDefaultSharedPreferences(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_download, container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        setData();
        /*for receiving service stop status broadcast*/
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
                receiver, new IntentFilter(Constants.ACTION_SERVICE_STOPPED));


        // When the service is down the switch is first forced off, then, if auto-start is enabled
        // (true when the key was never saved), the service is started and the switch turned back
        // on.
        boolean isService = Util.isServiceRunning(getActivity(), ClipBoardWatcherService.class);
        if (!isService) {
            scService.setChecked(false);
            allowAutomaticService = preference.getBoolean(Constants.KEY_AUTO_START_SERVICE, true);

            if (allowAutomaticService) {
                ClipBoardWatcherService.startCBService(getActivity(), Constants.ACTION_START_SERVICE);
                // Going from off to on also fires the switch listener, so a start action is sent
                // through it as well.
                scService.setChecked(true);
            }
        } else {
            scService.setChecked(true);
        }

    }

    /**
     * Unregistering here pairs with the registration in onResume; without it the receiver would
     * keep updating the switch while the fragment is paused.
     */
    @Override
    public void onPause() {
        super.onPause();
        /*unregister broadcast*/
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
    }

    private void initViews(View view) {
        mAdView = (NativeExpressAdView) view.findViewById(R.id.adView);
        cvServiceStatus = (CardView) view.findViewById(R.id.cvServiceStatus);
        cvRecentPost = (CardView) view.findViewById(R.id.cvRecentPost);
        cvInstagram = (CardView) view.findViewById(R.id.cvInstagram);
        imgInsta = (ImageView) view.findViewById(R.id.imgInsta);
        imgVideoIcon = (ImageView) view.findViewById(R.id.imgVideoIcon);
        thumbImage = (ImageView) view.findViewById(R.id.thumbImage);
        txtService = (TextView) view.findViewById(R.id.txtService);
        txtNameTag = (TextView) view.findViewById(R.id.txtNameTag);
        btnShare = (TextView) view.findViewById(R.id.btnShare);
        btnRePost = (TextView) view.findViewById(R.id.btnRePost);
        btnDelete = (TextView) view.findViewById(R.id.btnDelete);

        scService = (SwitchCompat) view.findViewById(R.id.scService);

        cvInstagram.setOnClickListener(this);
        btnDelete.setOnClickListener(this);
        btnRePost.setOnClickListener(this);
        btnShare.setOnClickListener(this);
        cvRecentPost.setOnClickListener(this);

        // Runs during view creation, so a fresh ad request is made whenever the view is rebuilt.
        requestAd();

        // Fires on user toggles and on any setChecked that changes the state, including those in
        // onResume and the receiver; both branches send their action through startCBService.
        scService.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {

                    ClipBoardWatcherService.startCBService(getActivity(), Constants.ACTION_START_SERVICE);

                } else {
                    ClipBoardWatcherService.startCBService(getActivity(), Constants.ACTION_STOP_SERVICE);

                }
            }
        });
    }

    /**
     * Configures the ad to start muted, hooks video lifecycle and load callbacks that only log,
     * then loads it with a default request.
     */
    private void requestAd() {
        mAdView.setVideoOptions(new VideoOptions.Builder()
                .setStartMuted(true)
                .build());

// The VideoController can be used to get lifecycle events and info about an ad's video
// asset. One will always be returned by getVideoController, even if the ad has no video
// asset.
        mVideoController = mAdView.getVideoController();
        mVideoController.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
            @Override
            public void onVideoEnd() {
                Log.d(TAG, "Video playback is finished.");
                super.onVideoEnd();
            }
        });

// Set an AdListener for the AdView, so the fragment can take action when an ad has finished
// loading.
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                if (mVideoController.hasVideoContent()) {
                    Log.d(TAG, "Received an ad that contains a video asset.");
                } else {
                    Log.d(TAG, "Received an ad that does not contain a video asset.");
                }
            }
        });

        AdRequest.Builder builder = new AdRequest.Builder();

        mAdView.loadAd(builder.build());
    }

    private void setData() {
        // A null result, when no post is stored, hides the whole recent-post card.
        post = LocalDataSource.getInstance(getActivity()).getLatestPostObject();

        if (post != null) {
            cvRecentPost.setVisibility(View.VISIBLE);
            if (post.is_video()) {
                imgVideoIcon.setVisibility(View.VISIBLE);
            } else {
                imgVideoIcon.setVisibility(View.GONE);
            }
            // An empty or null caption falls back to the media id, so a post with caption "" is
            // labelled by its id.
            if (post.getCaption() != null && !post.getCaption().isEmpty()) {
                txtNameTag.setText(post.getCaption());
            } else {
                txtNameTag.setText(post.getMedia_id());
            }

            // With no file path the thumbnail is not reloaded and keeps whatever image it showed
            // before.
            if (post.getFile_path() != null && !post.getFile_path().isEmpty())
                Glide.with(getActivity())
                        .load(post.getFile_path())
                        .into(thumbImage);
        } else {
            cvRecentPost.setVisibility(View.GONE);
        }

    }

    @Override
    public void onClick(View view) {
        // Ids not listed here are ignored.
        switch (view.getId()) {
            case R.id.cvInstagram:
                intentOpenInstagram();
                break;
            case R.id.cvRecentPost:
                showPost();
                break;


            case R.id.btnShare:
                shareVideoImage(false);
                break;

            case R.id.btnRePost:
                shareVideoImage(true);
                break;

            case R.id.btnDelete:
                deletePost();
                break;
        }
    }

    /**
     * Reached only through the card, which setData shows only when post is non-null. A video opens
     * only if its path is set and the file still exists, with a different message for each
     * failure. Images always open the slider at position 0, not at an index found for this post.
     */
    private void showPost() {
        if (post.is_video()) {
            if (post.getFile_path() != null && !post.getFile_path().isEmpty()) {
                File file = new File(post.getFile_path());
                if (file.exists()) {
                    Util.openVideo(getActivity(), post.getFile_path());
                } else {
                    Util.showToast(getActivity(), getString(R.string.file_not_found), Toast.LENGTH_LONG);
                }

            } else {
                Util.showToast(getActivity(), getString(R.string.file_not_exist), Toast.LENGTH_SHORT);
            }
        } else {
            Intent intent = new Intent(getActivity(), ImageSlidingActivity.class);
            intent.putExtra(Constants.EXTRA_POSITION, 0);
            startActivity(intent);
        }
    }

    /**
     * Removes the row by id and hides the card, but the field keeps the deleted object until the
     * next setData.
     */
    private void deletePost() {
        if (post != null) {
            LocalDataSource.getInstance(getActivity()).deletePostObjectById(post.get_ID());
            cvRecentPost.setVisibility(View.GONE);
        }
    }

    /**
     * RePost passes true and Share passes false; videos also hand over the media id along with the
     * file path.
     */
    private void shareVideoImage(boolean isInstagramOn) {
        if (post != null) {
            if (post.is_video()) {
                Util.shareVideo(post.getMedia_id(), post.getFile_path(), isInstagramOn, getActivity());
            } else {
                Util.shareImage(post.getFile_path(), isInstagramOn, getActivity());
            }
        }
    }

    private void intentOpenInstagram() {
        PackageManager manager = getActivity().getPackageManager();
        // Returns null when the package is not installed or has no launch activity, and then
        // nothing happens; the toast appears only if starting the activity fails.
        Intent i = manager.getLaunchIntentForPackage(Constants.INSTA_PACKAGE_NAME);
        if (i != null) {
            try {
                startActivity(i);
            } catch (ActivityNotFoundException e) {
                Util.showToast(getActivity(), getString(R.string.install_instagram), Toast.LENGTH_SHORT);
                e.printStackTrace();
            }

        }
    }


}
