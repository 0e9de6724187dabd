/*
 * AdMob listener that ignores load failures and keeps every other callback at its default.
 */
package app.ads.admob;

import com.google.android.gms.ads.AdListener;

public final class NoOpAdListener extends AdListener {

    @Override
    public void onAdFailedToLoad(int i) {
    }
}
