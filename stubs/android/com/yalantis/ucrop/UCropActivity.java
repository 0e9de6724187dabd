// Working replacement for uCrop 2.2 (com.yalantis:ucrop, not served here): instead of its interactive crop screen, crops
// the source image at once to the chosen aspect ratio around its centre, scales it down to the maximum result size,
// writes it as JPEG to the output file Uri and returns that Uri (RESULT_OK), or RESULT_CANCELED when the image can't be read.
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import com.yalantis.ucrop.model.AspectRatio;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class UCropActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Uri input = intent.getParcelableExtra(UCrop.EXTRA_INPUT_URI);
        Uri output = intent.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        try (InputStream in = getContentResolver().openInputStream(input)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            bitmap = cropToRatio(bitmap, intent);
            int maxX = intent.getIntExtra(UCrop.EXTRA_MAX_SIZE_X, 0);
            int maxY = intent.getIntExtra(UCrop.EXTRA_MAX_SIZE_Y, 0);
            if (maxX > 0 && maxY > 0 && (bitmap.getWidth() > maxX || bitmap.getHeight() > maxY)) {
                float scale = Math.min((float) maxX / bitmap.getWidth(), (float) maxY / bitmap.getHeight());
                bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                        Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
            }
            // like uCrop, the destination is a file Uri
            try (OutputStream out = new FileOutputStream(output.getPath())) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            setResult(RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, output));
        } catch (Exception e) {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    @SuppressWarnings("unchecked")
    private static Bitmap cropToRatio(Bitmap bitmap, Intent intent) {
        ArrayList<AspectRatio> ratios = (ArrayList<AspectRatio>) intent.getSerializableExtra(UCrop.EXTRA_ASPECT_RATIO_OPTIONS);
        int selected = intent.getIntExtra(UCrop.EXTRA_ASPECT_RATIO_SELECTED_BY_DEFAULT, 0);
        if (ratios == null || selected < 0 || selected >= ratios.size()) {
            return bitmap;
        }
        float ratio = ratios.get(selected).getAspectRatioX() / ratios.get(selected).getAspectRatioY();
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if ((float) width / height > ratio) {
            width = Math.round(height * ratio);
        } else {
            height = Math.round(width / ratio);
        }
        return Bitmap.createBitmap(bitmap, (bitmap.getWidth() - width) / 2, (bitmap.getHeight() - height) / 2, width, height);
    }
}
