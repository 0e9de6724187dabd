// Stand-in for AdMob (play-services-ads 19), a service that cannot be reached here: the size of a banner.
package com.google.android.gms.ads;

public final class AdSize {
    public static final AdSize BANNER = new AdSize();

    private AdSize() {
    }
}
