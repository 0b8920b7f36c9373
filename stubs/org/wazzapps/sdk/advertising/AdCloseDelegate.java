/*
 * Stand-in for the WazzApps SDK's ad-closed callback, which MainActivity implements.
 */
package org.wazzapps.sdk.advertising;

public interface AdCloseDelegate {

    void onAdClosed();
}
