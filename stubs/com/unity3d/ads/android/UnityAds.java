/*
 * Stand-in for Unity Ads 1.x (the SDK is not served by the registries here, and ad services are not
 * rebuilt). The rewarded video unlocks cats, so it answers as an unpaid store would: no video is ready
 * unless a test's own call to makeVideoReady() makes one ready. show() of a ready video plays it to its
 * end, not skipped; the listener hears of it afterwards on the main thread.
 */
package com.unity3d.ads.android;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class UnityAds {
    private static IUnityAdsListener listener;
    private static boolean videoReady = false;

    public static void init(Activity activity, String gameId, IUnityAdsListener unityAdsListener) {
        listener = unityAdsListener;
    }

    /** For tests only: a video has been fetched and can be shown once. */
    public static void makeVideoReady() {
        videoReady = true;
    }

    public static boolean canShow() {
        return videoReady;
    }

    public static void setZone(String zoneId) {
    }

    public static void show() {
        if (!videoReady) {
            return;
        }
        videoReady = false;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onShow();
                listener.onVideoStarted();
                listener.onVideoCompleted("rewardedVideo", false);
                listener.onHide();
            }
        });
    }
}
