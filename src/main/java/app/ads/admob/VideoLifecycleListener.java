/*
 * Video lifecycle callback whose end-of-video handler only calls the base implementation.
 */
package app.ads.admob;

import com.google.android.gms.ads.VideoController;

public final class VideoLifecycleListener extends VideoController.VideoLifecycleCallbacks {

    @Override
    public void onVideoEnd() {
        super.onVideoEnd();
    }
}
