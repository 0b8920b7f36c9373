/*
 * Stand-in for the WazzApps SDK's advertising (the SDK is not served by the registries here, and ad
 * services are not rebuilt). Offline: no ad is ever ready and no cross-promotion is delivered.
 */
package org.wazzapps.sdk;

import android.app.Activity;

public class WazzAdvertising {

    public WazzAdvertising(WazzTrackedActivity activity) {
    }

    public void loadAd() {
    }

    public boolean isAdReady() {
        return false;
    }

    public void showAd(Activity activity) {
    }
}
