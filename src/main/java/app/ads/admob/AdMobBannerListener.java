/*
 * Keeps an AdMob banner retrying and shows it once it fills. A failed load at once requests a new
 * ad on the same view, and a successful load makes the view visible.
 */
package app.ads.admob;

import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public final class AdMobBannerListener extends AdListener {

    public final AdView adView;

    public AdMobBannerListener(AdView adView) {

        this.adView = adView;
    }

    @Override
    public void onAdFailedToLoad(int i) {
        // Each failure builds a fresh empty request and loads again straight away.
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    @Override
    public void onAdLeftApplication() {

    }

    @Override
    public void onAdClosed() {

    }

    @Override
    public void onAdLoaded() {
        adView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAdOpened() {

    }
}
