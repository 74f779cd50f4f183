/*
 * Stand-in for the ad service (Google Mobile Ads), which no registry here serves: only the
 * members this app calls. It shows no ad.
 */
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
