// Stand-in for AdMob (play-services-ads 19), a service that cannot be reached here: the video callbacks of an ad.
package com.google.android.gms.ads;

public final class VideoController {

    public abstract static class VideoLifecycleCallbacks {
        public void onVideoEnd() {
        }
    }
}
