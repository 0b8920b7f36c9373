/*
 * Stand-in for the WazzApps SDK's tracked activity (the SDK is not served by the registries here):
 * what MainActivity implements.
 */
package org.wazzapps.sdk;

import android.content.Context;

public interface WazzTrackedActivity {

    String getActivityName();

    Context getContext();
}
