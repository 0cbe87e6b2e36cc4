/* Stand-in for the device's camera app: answers MediaStore.ACTION_IMAGE_CAPTURE with a small photo (the "data" thumbnail). */
package com.mellenix.stub;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.provider.MediaStore;

import java.util.function.Function;

public class Camera {

    public static final Function<Intent, Intent> CAPTURE = request -> {
        if (!MediaStore.ACTION_IMAGE_CAPTURE.equals(request.getAction())) return null;
        Bitmap photo = Bitmap.createBitmap(160, 100, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.rgb(120, 144, 156));
        return new Intent().putExtra("data", photo);
    };
}
