/*
 * Stand-in for the WazzApps SDK's cross-promotion callback, which MainActivity implements.
 */
package org.wazzapps.sdk.advertising;

import android.graphics.Bitmap;

public interface SeeAlsoReceiver {

    void onSeeAlsoReceived(String text, Bitmap image, Runnable clickAction);
}
