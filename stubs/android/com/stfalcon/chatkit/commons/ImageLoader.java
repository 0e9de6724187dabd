// Stand-in for ChatKit 0.3.3 (com.stfalcon.chatkit), which no registry serves: loads an image url into a view.
package com.stfalcon.chatkit.commons;

import android.widget.ImageView;

public interface ImageLoader {
    void loadImage(ImageView imageView, String url, Object payload);
}
