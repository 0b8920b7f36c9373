/*
 * Stand-in for Unity Ads 1.x's listener (the SDK is not served by the registries here): the callbacks
 * MainActivity and ChooseCatFragment implement.
 */
package com.unity3d.ads.android;

public interface IUnityAdsListener {

    void onHide();

    void onShow();

    void onVideoStarted();

    void onVideoCompleted(String rewardItemKey, boolean skipped);

    void onFetchCompleted();

    void onFetchFailed();
}
