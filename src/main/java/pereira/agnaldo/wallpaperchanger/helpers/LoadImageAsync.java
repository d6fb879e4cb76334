/*
 * Loads a bitmap for an ImageView on a background thread: it uses the file at filePath when
 * present, otherwise asks Files.download to fetch url into that path, decodes it sampled to the
 * view's size, and shows it, or the default resource, on the UI thread. ImageUtils.loadImage
 * creates and starts it; onPreExecute needs the view still referenced, since it reads its size.
 */
package pereira.agnaldo.wallpaperchanger.helpers;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.File;
import java.lang.ref.WeakReference;

public class LoadImageAsync extends AsyncTask<Void, Void, Bitmap> {

    /**
     * Weak, so a pending task does not keep a closed screen's view alive; onPostExecute skips the
     * update once the view is gone.
     */
    private WeakReference<ImageView> viewReference;
    private boolean thumbnail;
    private String filePath;
    private String url;
    private int resDefault;
    private int width;
    private int height;
    private Context context;

    public LoadImageAsync(final WeakReference<ImageView> viewReference, final boolean thumbnail, final String url, final String filePath, final int resDefault) {
        this.viewReference = viewReference;
        this.thumbnail = thumbnail;
        this.filePath = filePath;
        this.url = url;
        this.resDefault = resDefault;
    }

    /**
     * Runs on the UI thread, so the view's size and the app context are captured here for the
     * background step, which the view may not outlive.
     */
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        this.width = this.viewReference.get().getWidth();
        this.height = this.viewReference.get().getHeight();
        this.context = this.viewReference.get().getContext().getApplicationContext();
    }

    @Override
    protected Bitmap doInBackground(Void... params) {

        File file = new File(this.filePath);
        if (!file.exists()) {
            // A null download result leads to the default image.
            file = Files.download(this.context, this.url, this.filePath);
        }

        if (file != null) {
            return ImageUtils.decodeSampledBitmapFromPath(file.getAbsolutePath(), this.width, this.height, this.thumbnail);
        }

        return null;
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        super.onPostExecute(bitmap);
        if (this.viewReference.get() != null) {
            if (bitmap != null) {
                this.viewReference.get().setImageBitmap(bitmap);
            } else {
                this.viewReference.get().setImageResource(this.resDefault);
            }
        }
    }

}
