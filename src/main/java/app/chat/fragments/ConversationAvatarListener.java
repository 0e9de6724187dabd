/*
 * Glide request listener for avatars loaded in PrivateMessagingFragment. When an image arrives, it
 * saves the bitmap under the friend id with CommonUtils.saveBitmap. Both callbacks return false,
 * so Glide still sets the image or error placeholder on the target itself.
 */
package app.chat.fragments;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.talroren.liveshai.app.utils.CommonUtils;

public class ConversationAvatarListener implements RequestListener<Drawable> {
    
    public final PrivateMessagingFragment fragment;
    public final String friendId;

    public ConversationAvatarListener(PrivateMessagingFragment fragment, String friendId) {
        this.fragment = fragment;
        this.friendId = friendId;
    }

    @Override
    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
        // Failures are left to Glide's own error handling.
        return false;
    }

    @Override
    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
        Bitmap bitmap = ((BitmapDrawable) resource).getBitmap();
        // Saving uses the fragment's current context.
        CommonUtils.saveBitmap(fragment.getContext(), bitmap, friendId);
        return false;
    }
}
