package com.evdelia.webaxn.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.evdelia.webaxn.utils.ActionDataHolder;
import com.evdelia.webaxn.utils.AttachmentHolder;

/** Crops the camera's bitmap (extra "fromCamera") or a picked file (extra "imagepath") to its centred square. */
public class CropActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean fromCamera = getIntent().getBooleanExtra("fromCamera", false);
        String path = getIntent().getStringExtra("imagepath");
        Bitmap src = fromCamera ? ActionDataHolder.getInstance(this).getBitmap()
                : path != null ? BitmapFactory.decodeFile(path) : null;
        if (src == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        int size = Math.min(src.getWidth(), src.getHeight());
        Bitmap square = Bitmap.createBitmap(src, (src.getWidth() - size) / 2, (src.getHeight() - size) / 2, size, size);
        if (fromCamera) {
            ActionDataHolder.getInstance(this).setBitmap(square);
        } else {
            AttachmentHolder.getInstance(this).setBitmap(square);
        }
        setResult(RESULT_OK);
        finish();
    }
}
