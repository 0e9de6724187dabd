// Stand-in for the StartApp in-app SDK 4 (com.startapp.android.publish), a service that cannot be reached here: one received native ad.
package com.startapp.android.publish.ads.nativead;

import android.view.View;

public interface NativeAdDetails {
    String getImageUrl();

    String getTitle();

    String getDescription();

    float getRating();

    void registerViewForInteraction(View view);
}
