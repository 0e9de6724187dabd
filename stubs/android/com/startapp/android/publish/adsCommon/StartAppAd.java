// Stand-in for the StartApp in-app SDK 4 (com.startapp.android.publish), a service that cannot be reached here: interstitial ads of an activity; none is shown.
package com.startapp.android.publish.adsCommon;

import android.content.Context;

public class StartAppAd extends Ad {

    public StartAppAd(Context context) {
    }

    public static void disableSplash() {
    }

    public static void disableAutoInterstitial() {
    }

    public void onPause() {
    }

    public void onResume() {
    }
}
