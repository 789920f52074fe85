// Stand-in for uCrop's crop screen (com.yalantis.ucrop, not served from Maven Central): crops the
// centre of the source image to the asked aspect ratio, scales it down to the asked maximum size,
// writes it as PNG to the destination file and returns it as EXTRA_OUTPUT_URI.
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Unlike uCrop's interactive crop screen, this stub crops the centre to the asked ratio at once,
 * with no user input.
 */
public class CropActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent in = getIntent();
        Uri source = in.getParcelableExtra(UCrop.EXTRA_INPUT_URI);
        Uri destination = in.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        float ratioX = in.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_X, 0);
        float ratioY = in.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_Y, 0);
        int maxX = in.getIntExtra(UCrop.EXTRA_MAX_SIZE_X, 0);
        int maxY = in.getIntExtra(UCrop.EXTRA_MAX_SIZE_Y, 0);
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            try (InputStream is = getContentResolver().openInputStream(source)) {
                BitmapFactory.decodeStream(is, null, bounds);
            }
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inSampleSize = 1;
            while (maxX > 0 && maxY > 0 && bounds.outWidth / (opts.inSampleSize * 2) >= maxX
                    && bounds.outHeight / (opts.inSampleSize * 2) >= maxY) {
                opts.inSampleSize *= 2;
            }
            Bitmap bitmap;
            try (InputStream is = getContentResolver().openInputStream(source)) {
                bitmap = BitmapFactory.decodeStream(is, null, opts);
            }
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();
            int cropW = w;
            int cropH = h;
            if (ratioX > 0 && ratioY > 0) {
                if (w * ratioY > h * ratioX) {
                    cropW = Math.round(h * ratioX / ratioY);
                } else {
                    cropH = Math.round(w * ratioY / ratioX);
                }
            }
            Bitmap cropped = Bitmap.createBitmap(bitmap, (w - cropW) / 2, (h - cropH) / 2, cropW, cropH);
            float scale = 1f;
            if (maxX > 0 && maxY > 0) {
                scale = Math.min(1f, Math.min((float) maxX / cropW, (float) maxY / cropH));
            }
            if (scale < 1f) {
                cropped = Bitmap.createScaledBitmap(cropped, Math.max(1, Math.round(cropW * scale)), Math.max(1, Math.round(cropH * scale)), true);
            }
            try (FileOutputStream out = new FileOutputStream(destination.getPath())) {
                // Writes PNG here, where uCrop by default writes JPEG.
                cropped.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            setResult(RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, destination));
        } catch (Exception e) {
            e.printStackTrace();
            // On failure this stub returns RESULT_CANCELED, while uCrop returns UCrop.RESULT_ERROR
            // with the error in the result intent.
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
