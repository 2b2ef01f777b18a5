// Stand-in for ImagePicker's ImageGridActivity (com.lzy.imagepicker.ui): picks an image through the
// platform's content picker, or takes one with the camera (extra "TAKE"), and returns it as a file.
package com.lzy.imagepicker.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class ImageGridActivity extends Activity {

    private static final int REQUEST_CAMERA = 1001;
    private static final int REQUEST_PICK = 1002;
    private static final int RESULT_CODE_ITEMS = 1004;
    private static final String EXTRA_RESULT_ITEMS = "extra_result_items";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            return; // the request went out before the activity was recreated
        }
        Intent request;
        int requestCode;
        if (getIntent().getBooleanExtra("TAKE", false)) {
            // The library gives the camera a file to write the photo at full size, but this
            // request names none.
            request = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            requestCode = REQUEST_CAMERA;
        } else {
            // Instead of the library's own multi-select grid of device images, the platform picker
            // returns a single image whatever the select limit.
            request = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE);
            requestCode = REQUEST_PICK;
        }
        try {
            startActivityForResult(request, requestCode);
        } catch (ActivityNotFoundException e) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ArrayList<ImageItem> items = new ArrayList<>();
        if (resultCode == RESULT_OK && data != null) {
            try {
                if (requestCode == REQUEST_CAMERA) {
                    // Without EXTRA_OUTPUT the camera hands back a thumbnail bitmap.
                    Bitmap photo = data.getExtras() == null ? null : (Bitmap) data.getExtras().get("data");
                    if (photo != null) {
                        items.add(save(photo, null));
                    }
                } else if (data.getData() != null) {
                    items.add(save(null, data.getData()));
                }
            } catch (IOException e) {
                items.clear();
            }
        }
        if (items.isEmpty()) {
            setResult(RESULT_CANCELED);
        } else {
            setResult(RESULT_CODE_ITEMS, new Intent().putExtra(EXTRA_RESULT_ITEMS, items));
        }
        finish();
    }

    /** Writes the image to a cache file; with crop on it is cut to the output size. */
    private ImageItem save(Bitmap bitmap, Uri uri) throws IOException {
        ImagePicker picker = ImagePicker.getInstance();
        boolean crop = picker.isCrop();
        File dir = new File(getCacheDir(), "imagepicker");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        File file = new File(dir, "IMG_" + System.currentTimeMillis() + "_" + dir.list().length + ".jpg");
        if (bitmap == null && crop) {
            try (InputStream in = getContentResolver().openInputStream(uri)) {
                bitmap = BitmapFactory.decodeStream(in);
            }
        }
        try (OutputStream out = new FileOutputStream(file)) {
            if (bitmap != null) {
                if (crop) {
                    // This is a plain centre crop scaled to outPutX by outPutY. The library
                    // instead opens a crop screen with a movable focus box of focusWidth by
                    // focusHeight in the chosen style, which this stub never reads.
                    bitmap = centerCrop(bitmap, picker.getOutPutX(), picker.getOutPutY());
                }
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } else {
                try (InputStream in = getContentResolver().openInputStream(uri)) {
                    if (in == null) {
                        throw new IOException("cannot open " + uri);
                    }
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                }
            }
        }
        ImageItem item = new ImageItem();
        item.path = file.getAbsolutePath();
        return item;
    }

    private static Bitmap centerCrop(Bitmap source, int outX, int outY) {
        int width = source.getWidth();
        int height = source.getHeight();
        if (width <= 0 || height <= 0 || outX <= 0 || outY <= 0) {
            return source;
        }
        float aspect = (float) outX / outY;
        int cropWidth = width;
        int cropHeight = Math.round(width / aspect);
        if (cropHeight > height) {
            cropHeight = height;
            cropWidth = Math.round(height * aspect);
        }
        Bitmap cropped = Bitmap.createBitmap(source, (width - cropWidth) / 2, (height - cropHeight) / 2,
                Math.max(1, cropWidth), Math.max(1, cropHeight));
        return Bitmap.createScaledBitmap(cropped, outX, outY, true);
    }
}
