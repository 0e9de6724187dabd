// Stand-in for the StartApp in-app SDK 4 (com.startapp.android.publish), a service that cannot be reached here: the result of an ad request.
package com.startapp.android.publish.adsCommon.adListeners;

import com.startapp.android.publish.adsCommon.Ad;

public interface AdEventListener {
    void onReceiveAd(Ad ad);

    void onFailedToReceiveAd(Ad ad);
}
