/*
 * Produces a square crop of one image and hands it back through a shared holder. The camera's
 * bitmap is read from ActionDataHolder and the crop is written back there, while a picked file is
 * decoded from its path and its crop goes to AttachmentHolder. The caller gets RESULT_OK once the
 * holder has the crop, or RESULT_CANCELED when no bitmap could be had.
 */
package com.evdelia.webaxn.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.exifinterface.media.ExifInterface;

import com.evdelia.webaxn.utils.ActionDataHolder;
import com.evdelia.webaxn.utils.AppUtils;
import com.evdelia.webaxn.utils.AttachmentHolder;

import java.io.IOException;

/** Crops the camera's bitmap (extra "fromCamera") or a picked file (extra "imagepath", turned by its EXIF orientation) to its centred square. */
public class CropActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.skipResumeCheck = true;
        boolean fromCamera = getIntent().getBooleanExtra("fromCamera", false);
        String path = getIntent().getStringExtra("imagepath");
        Bitmap src = fromCamera ? ActionDataHolder.getInstance(this).getBitmap()
                : path != null ? BitmapFactory.decodeFile(path) : null;
        if (src == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        // The square is centred: a 4000 by 3000 image gives a 3000 square starting at x 500, y 0.
        int size = Math.min(src.getWidth(), src.getHeight());
        Matrix turn = new Matrix();
        try {
            // Only a file's EXIF rotation is applied; if it can't be read, the matrix stays
            // identity and the crop is not turned.
            turn.setRotate(fromCamera ? 0 : new ExifInterface(path).getRotationDegrees());
        } catch (IOException ignored) {
        }
        Bitmap square = Bitmap.createBitmap(src, (src.getWidth() - size) / 2, (src.getHeight() - size) / 2, size, size,
                turn, true);
        if (fromCamera) {
            ActionDataHolder.getInstance(this).setBitmap(square);
        } else {
            AttachmentHolder.getInstance(this).setBitmap(square);
        }
        setResult(RESULT_OK);
        finish();
    }
}
