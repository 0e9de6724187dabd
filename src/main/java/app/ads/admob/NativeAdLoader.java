/*
 * Shows one AdMob native ad inside a FrameLayout of the given activity. Each new ad replaces the
 * one in the shared CommonUtils.nativeAd field. CommonUtils.populateNativeAdView binds it into a
 * freshly inflated ad_unified view, which then becomes the container's only child.
 */
package app.ads.admob;

import android.app.Activity;
import android.widget.FrameLayout;

import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.talroren.liveshai.R;

import com.talroren.liveshai.app.utils.CommonUtils;

public final class NativeAdLoader implements UnifiedNativeAd.OnUnifiedNativeAdLoadedListener {

    public final Activity activity;
    public final int containerId;

    public NativeAdLoader(Activity activity, int containerId) {
        this.activity = activity;
        this.containerId = containerId;
    }

    @Override
    public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
        // The ad held before is destroyed before the shared field takes the new one.
        if (CommonUtils.nativeAd != null) {
            CommonUtils.nativeAd.destroy();
        }
        CommonUtils.nativeAd = unifiedNativeAd;
        // containerId must name a FrameLayout in the activity's current layout, or the cast or the
        // later calls fail.
        FrameLayout adContainer = ((FrameLayout) activity.findViewById(containerId));
        UnifiedNativeAdView adView = (UnifiedNativeAdView) activity.getLayoutInflater().inflate(R.layout.ad_unified, null);
        CommonUtils.populateNativeAdView(unifiedNativeAd, adView);
        // Clearing first leaves exactly one ad view in the container, however often ads load.
        adContainer.removeAllViews();
        adContainer.addView(adView);
    }
}
