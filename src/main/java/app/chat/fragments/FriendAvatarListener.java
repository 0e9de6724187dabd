/*
 * Glide request listener for avatar rows in ChatFriendsFragment. When an image arrives, it saves
 * the bitmap under the friend id with CommonUtils.saveBitmap. Returning false from both callbacks
 * lets Glide still put the image or error placeholder into the row itself.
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

public class FriendAvatarListener implements RequestListener<Drawable> {

    public final ChatFriendsFragment fragment;
    public final String friendId;

    public FriendAvatarListener(ChatFriendsFragment fragment, String friendId) {
        this.fragment = fragment;
        this.friendId = friendId;
    }

    @Override
    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target,
                                  boolean isFirstResource) {
        // Nothing is saved on failure.
        return false;
    }

    @Override
    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
                                   DataSource dataSource, boolean isFirstResource) {
        Bitmap bitmap = ((BitmapDrawable) resource).getBitmap();
        // Saving uses the fragment's current context.
        CommonUtils.saveBitmap(fragment.getContext(), bitmap, friendId);
        return false;
    }
}
