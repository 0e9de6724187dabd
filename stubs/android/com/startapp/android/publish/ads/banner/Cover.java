// Stand-in for the StartApp in-app SDK 4 (com.startapp.android.publish), a service that cannot be reached here: a cover banner; it stays empty.
package com.startapp.android.publish.ads.banner;

import android.app.Activity;
import android.widget.FrameLayout;

public class Cover extends FrameLayout {
    public Cover(Activity activity) {
        super(activity);
    }
}
