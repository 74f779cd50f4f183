/*
 * Stand-in for the ad service (Google Mobile Ads), which no registry here serves: only the
 * members this app calls. It shows no ad.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class NativeExpressAdView extends FrameLayout {
    private final VideoController videoController = new VideoController();

    public NativeExpressAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setVideoOptions(VideoOptions videoOptions) {
    }

    public VideoController getVideoController() {
        return videoController;
    }

    public void setAdListener(AdListener adListener) {
    }

    /**
     * No ad is ever served, so no listener call follows.
     */
    public void loadAd(AdRequest adRequest) {
    }
}
