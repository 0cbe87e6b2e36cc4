package helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.util.HashMap;
import java.util.Map;

/** Images kept in memory by name for the app's run. */
public class PWECacheImageManager {
    private static final Map<String, Bitmap> cache = new HashMap<>();

    public static synchronized Bitmap getImage(Context context, String name) {
        return cache.get(name);
    }

    public static synchronized void saveImage(String name, Bitmap bitmap) {
        if (name != null && bitmap != null) cache.put(name, bitmap);
    }

    public static void saveDefaultIconIntoCache(Context context, String name, int resId, ImageView view) {
        Bitmap b = getImage(context, name);
        if (b == null) saveImage(name, b = BitmapFactory.decodeResource(context.getResources(), resId));
        if (b != null) view.setImageBitmap(b);
        else view.setImageResource(resId);
    }
}
