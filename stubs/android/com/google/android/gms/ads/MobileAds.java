// Stand-in for AdMob (play-services-ads 19), a service that cannot be reached here: the SDK's start-up.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    public static void initialize(Context context, String applicationCode) {
    }
}
