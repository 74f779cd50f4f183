/*
 * Stand-in for the ad service (Google Mobile Ads), which no registry here serves: only the
 * members this app calls. It shows no ad.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }
}
