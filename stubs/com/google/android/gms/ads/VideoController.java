/*
 * Stand-in for the ad service (Google Mobile Ads), which no registry here serves: only the
 * members this app calls. It shows no ad.
 */
package com.google.android.gms.ads;

public class VideoController {

    public void setVideoLifecycleCallbacks(VideoLifecycleCallbacks callbacks) {
    }

    public boolean hasVideoContent() {
        return false;
    }

    public abstract static class VideoLifecycleCallbacks {
        public void onVideoEnd() {
        }
    }
}
