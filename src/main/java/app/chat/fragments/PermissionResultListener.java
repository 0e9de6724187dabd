/*
 * Dexter single-permission callback for PrivateMessagingFragment. A grant opens the image picker
 * through the fragment, and a denial does nothing. A rationale request is passed to the fragment
 * with the token it needs to continue or cancel the request.
 */
package app.chat.fragments;

import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;

public class PermissionResultListener implements PermissionListener {
    
    public final PrivateMessagingFragment fragment;

    public PermissionResultListener(PrivateMessagingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPermissionGranted(PermissionGrantedResponse response) {
        PrivateMessagingFragment.launchImagePicker(fragment);
    }

    /**
     * A denial leaves the fragment unchanged.
     */
    @Override
    public void onPermissionDenied(PermissionDeniedResponse response) {
    }

    @Override
    public void onPermissionRationaleShouldBeShown(PermissionRequest permission,
                                                   PermissionToken token) {
        fragment.showPermissionRationale(token);
    }
}
