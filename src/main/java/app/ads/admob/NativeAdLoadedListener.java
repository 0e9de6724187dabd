/*
 * Inserts a loaded AdMob native ad into a feed list at a chosen index, then refreshes the
 * RecyclerView adapter that shows the list.
 */
package app.ads.admob;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.formats.UnifiedNativeAd;

import com.talroren.liveshai.app.utils.CommonUtils;

import java.util.List;

public final class NativeAdLoadedListener implements UnifiedNativeAd.OnUnifiedNativeAdLoadedListener {

    public final int position;
    public final List list;
    public final RecyclerView.Adapter adapterHolder;

    public NativeAdLoadedListener(List newsFeed, int position, RecyclerView.Adapter adapterHolder) {
        this.list = newsFeed;
        this.position = position;
        this.adapterHolder = adapterHolder;
    }

    @Override
    public void onUnifiedNativeAdLoaded(UnifiedNativeAd ad) {
        // The ad goes in only once the shared loader reports it has stopped loading; an ad that
        // arrives while loading continues is dropped.
        if (!CommonUtils.adLoader.isLoading()) {
            // An index equal to the size appends. With position 5 and a list of 3 items, the ad
            // goes to index 0 instead.
            if (list.size() >= position) {
                list.add(position, ad);
            } else {
                list.add(0, ad);
            }
            adapterHolder.notifyDataSetChanged();
        }

    }
}
