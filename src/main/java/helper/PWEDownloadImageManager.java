package helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

/**
 * Downloads one image, keeps it in the cache under its name and shows it; a failure leaves the view as it is.
 * The view is tagged with its latest download, so an older one that finishes later shows nothing.
 */
public class PWEDownloadImageManager extends AsyncTask<String, Void, Bitmap> {
    public String imageName;
    public ImageView imageView;

    public PWEDownloadImageManager(Context context, String imageName) {
        this.imageName = imageName;
    }

    public void setImageView(ImageView imageView) {
        this.imageView = imageView;
        imageView.setTag(this);
    }

    @Override
    public Bitmap doInBackground(String... urls) {
        try (InputStream in = new URL(urls[0]).openStream()) {
            Bitmap b = BitmapFactory.decodeStream(in);
            PWECacheImageManager.saveImage(imageName, b);
            return b;
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public void onPostExecute(Bitmap b) {
        if (b != null && imageView != null && imageView.getTag() == this) imageView.setImageBitmap(b);
    }
}
