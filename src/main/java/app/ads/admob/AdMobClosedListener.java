/*
 * Forwards the AdMob close event to CommonUtils.onAdClosed and leaves the other callbacks at their
 * AdListener defaults.
 */
package app.ads.admob;

import com.google.android.gms.ads.AdListener;

import com.talroren.liveshai.app.utils.CommonUtils;

public final class AdMobClosedListener extends AdListener {

    @Override
    public void onAdClosed() {
        CommonUtils.onAdClosed();
    }
}
