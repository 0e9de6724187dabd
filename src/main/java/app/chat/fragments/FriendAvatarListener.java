package app.chat.fragments;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import d.b.a.o.a_2;
import d.b.a.o.m.r;
import d.b.a.s.e_2;
import d.b.a.s.j.h_2;
import d.f.b.f.h0.j0;

/**
 * Receives load callbacks for one friend's avatar in the dialogs list. The fragment supplies the
 * context and friendId is handed on with the bitmap.
 */
public class FriendAvatarListener implements e_2 {

    public final ChatFriendsFragment fragment;
    public final String friendId;

    public FriendAvatarListener(ChatFriendsFragment fragment, String friendId) {
        this.fragment = fragment;
        this.friendId = friendId;
    }

    @Override
    public boolean a(r e, Object model, h_2 target,
                                  boolean isFirstResource) {
        // Failure is not handled here.
        return false;
    }

    @Override
    public boolean a(Object resource, Object model, h_2 target,
                                   a_2 dataSource, boolean isFirstResource) {
        // The cast assumes the loaded resource is a BitmapDrawable. Any other drawable type throws
        // ClassCastException.
        Bitmap bitmap = ((BitmapDrawable) resource).getBitmap();
        j0.a(fragment.getContext(), bitmap, friendId);
        return false;
    }
}
