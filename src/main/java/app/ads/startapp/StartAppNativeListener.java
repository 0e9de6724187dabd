/*
 * Inserts the first ad from a StartApp native ad request into a feed list at a chosen index, then
 * refreshes the RecyclerView adapter. The listener keeps the StartAppNativeAd it was built with
 * and reads the ads from it when the receive callback fires. A failed request changes nothing.
 */
package app.ads.startapp;

import androidx.recyclerview.widget.RecyclerView;

import com.startapp.android.publish.ads.nativead.NativeAdDetails;
import com.startapp.android.publish.ads.nativead.StartAppNativeAd;
import com.startapp.android.publish.adsCommon.Ad;
import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;

import java.util.ArrayList;
import java.util.List;

public final class StartAppNativeListener implements AdEventListener {

    public final StartAppNativeAd nativeAd;
    public final int position;
    public final List items;
    public final RecyclerView.Adapter adapterHolder;

    public StartAppNativeListener(StartAppNativeAd nativeAd, List newsFeed, int position, RecyclerView.Adapter adapterHolder) {
        this.nativeAd = nativeAd;
        this.items = newsFeed;
        this.position = position;
        this.adapterHolder = adapterHolder;
    }

    @Override
    public void onReceiveAd(Ad ad) {

        ArrayList<NativeAdDetails> adDetailsList = nativeAd.getNativeAds(); // get NativeAds list
        NativeAdDetails adDetails = null;

        // An empty result leaves adDetails null, so the method returns without touching the list
        // or the adapter.
        if (adDetailsList.size() > 0) {
            adDetails = adDetailsList.get(0); // get NativeAdDetails object
        }

        if (adDetails == null) {
            return;
        }

        // Position 3 on a 5-item list inserts at index 3; position 7 on the same list falls back
        // to index 0.
        if (items.size() >= position) {
            items.add(position, adDetails);
        } else {
            items.add(0, adDetails);
        }
        adapterHolder.notifyDataSetChanged();
    }

    @Override
    public void onFailedToReceiveAd(Ad ad) {
    }
}
