package app.chat.fragments;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import d.b.a.o.a_2;
import d.b.a.o.m.r;
import d.b.a.s.e_2;
import d.b.a.s.j.h_2;
import d.f.b.f.h0.j0;

/**
 * Receives load callbacks for one friend's avatar in the private chat. The decoded bitmap and the
 * friend id are passed to j0.a.
 */
public class ConversationAvatarListener implements e_2 {
    
    public final PrivateMessagingFragment fragment;
    public final String friendId;

    public ConversationAvatarListener(PrivateMessagingFragment fragment, String friendId) {
        this.fragment = fragment;
        this.friendId = friendId;
    }

    @Override
    public boolean a(r e, Object model, h_2 target, boolean isFirstResource) {
        return false;
    }

    @Override
    public boolean a(Object resource, Object model, h_2 target, a_2 dataSource, boolean isFirstResource) {
        // The cast assumes a BitmapDrawable. A load yielding any other drawable type throws
        // ClassCastException.
        Bitmap bitmap = ((BitmapDrawable) resource).getBitmap();
        j0.a(fragment.getContext(), bitmap, friendId);
        return false;
    }
}
