/*
 * Stand-in for Google Mobile Ads' ad request, built for the offline stand-ins AdView and InterstitialAd.
 */
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {

        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
