/*
 * Saves the image shown in a FullScreenActivity to the public Pictures directory once Dexter
 * reports the permission granted. The bitmap and the key used in the file name come from the
 * activity, and a toast announces the result. A denied permission does nothing. A rationale
 * request is handed with its token to CommonUtils.showPermissionRationale.
 */
package app.home;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.widget.Toast;

import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;
import com.talroren.liveshai.R;
import com.talroren.liveshai.activities.FullScreenActivity;

import com.talroren.liveshai.app.utils.CommonUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class PermissionHandler implements PermissionListener {

    public final FullScreenActivity activity;

    public PermissionHandler(FullScreenActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPermissionGranted(PermissionGrantedResponse permissionGrantedResponse) {
        Context context = activity.getApplicationContext();
        Bitmap currentBitmap = activity.loadedBitmap;
        // The key forms the name, so key 42 gives img_42.jpg; saving the same image twice
        // overwrites the earlier file.
        String fileName = "img_" + activity.imageKey + ".jpg";
        File f = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "ShaiLive");
        boolean success = true;
        // success stays true if the folder already exists and turns false only when creating it
        // fails; in that case no write is tried.
        if (!f.exists()) {
            success = f.mkdirs();
        }

        if (success) {
            File imageFile = new File(f, fileName);
            String path = imageFile.getAbsolutePath();

            try {
                OutputStream fileOutputStream = new FileOutputStream(imageFile);
                // Quality 100 is the highest JPEG setting. Any exception while opening,
                // compressing or closing, including one from a null bitmap, marks the save as
                // failed.
                currentBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);

                fileOutputStream.close();
            } catch (Exception e) {
                success = false;
            }

            if (success) {
                // The path goes to CommonUtils.scanFile only after a write that succeeded.
                CommonUtils.scanFile(context, path);
            }
        }
        // The toast tells the outcome once the write is done.
        Toast.makeText(context, activity.getResources().getString(success ? R.string.message_image_saved_success : R.string.message_image_saved_error), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onPermissionDenied(PermissionDeniedResponse permissionDeniedResponse) {

    }

    @Override
    public void onPermissionRationaleShouldBeShown(PermissionRequest permissionRequest, PermissionToken permissionToken) {
        CommonUtils.showPermissionRationale(activity, permissionToken);
    }
}
