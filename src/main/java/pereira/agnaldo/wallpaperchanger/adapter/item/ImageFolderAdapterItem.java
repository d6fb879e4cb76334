/*
 * Shows one grid cell for either a picked file or folder, or a stored Wallpaper record, and builds
 * its thumbnail off the UI thread. Binding fills the name, type icon, folder count and selection
 * check, then either reuses the weakly held collage bitmap or starts a background task. That task
 * may first show a base64 thumbnail, then decodes up to four images from a folder, one file, or a
 * downloaded cache copy, and merges them into one bitmap. The task writes the collage and folder
 * count back into this item's fields, which the next bind reads. Unbinding the current holder
 * cancels a running task and recycles the collage, so a later bind rebuilds it.
 */
package pereira.agnaldo.wallpaperchanger.adapter.item;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import eu.davidea.flexibleadapter.FlexibleAdapter;

import java.io.File;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

import pereira.agnaldo.wallpaperchanger.R;
import pereira.agnaldo.wallpaperchanger.adapter.item.viewholder.GridFolderViewHolder;
import pereira.agnaldo.wallpaperchanger.database.model.Wallpaper;
import pereira.agnaldo.wallpaperchanger.helpers.Files;
import pereira.agnaldo.wallpaperchanger.helpers.ImageUtils;
import pereira.agnaldo.wallpaperchanger.helpers.Util;

public class ImageFolderAdapterItem extends BaseAdapterItem<GridFolderViewHolder> implements Serializable {

    private File file;
    private Wallpaper wallpaper;
    /**
     * Task currently loading the thumbnail; bind starts a new one only when this is null or
     * FINISHED, so rebinding while a load runs does not start a second one.
     */
    private AsyncTask<Void, Bitmap, Bitmap> loadBitmapAsyncTask;
    /**
     * Held weakly so the collage can be collected; bind checks for a cleared referent and for
     * isRecycled before reusing it.
     */
    private WeakReference<Bitmap> bitmapCollage;
    private Drawable drawableDefault;
    /**
     * Last holder bound; setSelected updates it directly and unbindViewHolder compares against it
     * to decide whether to release memory.
     */
    private GridFolderViewHolder holder;
    private Context context;
    /**
     * Entry count of the folder, set by the background task from listFiles, so subfolders and
     * non-images count too: a folder with three jpgs and one subfolder shows 4.
     */
    private int quantity;

    public ImageFolderAdapterItem(Context context, File file, Drawable drawableDefault) {
        this(context);
        // Only items built from a file are made draggable; the wallpaper constructor leaves the
        // base default.
        setDraggable(true);
        this.file = file;
        this.context = context;
        this.drawableDefault = drawableDefault;
    }

    public ImageFolderAdapterItem(Context context, Wallpaper wallpaper, Drawable drawableDefault) {
        this(context);
        this.context = context;
        // A null or empty path leaves file null, which makes equals compare wallpapers and sends
        // the load task to the cache-download branch.
        this.file =  (StringUtils.isNotEmpty(wallpaper.getWallpaperPath()) ? new File(wallpaper.getWallpaperPath()) : null);
        this.wallpaper = wallpaper;
        this.drawableDefault = drawableDefault;
    }

    public ImageFolderAdapterItem(Context context) {
        super(context);
    }

    public File getFile() {
        return file;
    }

    @Override
    public String toString() {
        return String.valueOf(file);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.item_folder;
    }

    @Override
    public synchronized GridFolderViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
        GridFolderViewHolder viewHolder = new GridFolderViewHolder(
                LayoutInflater.from(this.context)
                        .inflate(getLayoutRes(), (view != null && view instanceof ViewGroup ? (ViewGroup) view : null), false),
                adapter);
        return viewHolder;
    }

    @Override
    public boolean equals(Object o) {
        // Equality compares absolute paths ignoring case, so paths that differ only in letter case
        // count as the same item. An item without a file (a wallpaper with no path) compares by
        // its wallpaper.
        return o instanceof ImageFolderAdapterItem && (file == null || ((ImageFolderAdapterItem) o).file == null
                ? Objects.equals(wallpaper, ((ImageFolderAdapterItem) o).wallpaper)
                : StringUtils.equalsIgnoreCase(((ImageFolderAdapterItem) o).file.getAbsolutePath(), file.getAbsolutePath()));
    }

    @Override
    public void relaseMemory() {
        super.relaseMemory();
        // Same lock as the synchronized bindViewHolder, so a release and a bind do not interleave
        // on the task and bitmap fields.
        synchronized (this) {
            // Only a RUNNING task is cancelled and dropped; a PENDING one stays referenced and
            // goes on to run.
            if (loadBitmapAsyncTask != null && loadBitmapAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
                loadBitmapAsyncTask.cancel(true);
                loadBitmapAsyncTask = null;
            }

            if (bitmapCollage != null && bitmapCollage.get() != null) {
                // Recycling frees the pixels at once; bind checks isRecycled, so this bitmap is
                // not shown again.
                bitmapCollage.get().recycle();
                bitmapCollage.clear();
            }
            bitmapCollage = null;
        }
    }

    @Override
    public void unbindViewHolder(FlexibleAdapter adapter, GridFolderViewHolder holder, int position) {
        // Releases the task and bitmap before the base unbind runs, but only when the holder that
        // goes is the one showing them: a change animation binds a new holder first.
        if (holder == this.holder)
            relaseMemory();
        super.unbindViewHolder(adapter, holder, position);
    }

    @SuppressLint("StaticFieldLeak")
    @Override
    public synchronized void bindViewHolder(FlexibleAdapter adapter, GridFolderViewHolder holder, int position, List payloads) {
        this.holder = holder;
        if (file != null) {
            holder.nameImage.setVisibility(View.VISIBLE);
            holder.nameImage.setText(file.getName());
            // Folders show the entry count label, plain files hide it.
            if (file.isDirectory()) {
                holder.typeIcon.setImageResource(R.drawable.ic_folder);
                holder.quantity.setVisibility(View.VISIBLE);
            } else {
                holder.typeIcon.setImageResource(R.drawable.ic_image);
                holder.quantity.setVisibility(View.GONE);
            }
        } else {
            holder.typeIcon.setImageResource(R.drawable.ic_image);
            holder.nameImage.setVisibility(View.GONE);
            holder.quantity.setVisibility(View.GONE);
        }
        if (isSelected()) {
            holder.imageCheckBox.setVisibility(View.VISIBLE);
        } else {
            holder.imageCheckBox.setVisibility(View.GONE);
        }
        // Reuses a live collage and refreshes the count from the value the last task stored.
        if (this.bitmapCollage != null && this.bitmapCollage.get() != null && !this.bitmapCollage.get().isRecycled()) {
            holder.imageView.setImageBitmap(this.bitmapCollage.get());
            holder.quantity.setText(String.valueOf(this.quantity));
        } else if (loadBitmapAsyncTask == null || loadBitmapAsyncTask.getStatus() == AsyncTask.Status.FINISHED) {
            if (this.drawableDefault != null) {
                holder.imageView.setImageDrawable(this.drawableDefault);
            }
            // THREAD_POOL_EXECUTOR lets several cells decode at the same time instead of queuing
            // one after another.
            loadBitmapAsyncTask = new LoadBitmapAyncTask(holder.imageView, holder.quantity).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    @Override
    public void setSelected(boolean selected) {
        // Refreshes the check mark on the bound holder right away, without waiting for a rebind.
        super.setSelected(selected);
        if (holder != null) {
            if (isSelected()) {
                holder.imageCheckBox.setVisibility(View.VISIBLE);
            } else {
                holder.imageCheckBox.setVisibility(View.GONE);
            }
        }
    }

    public Wallpaper getWallpaper() {
        return wallpaper;
    }

    @SuppressLint("StaticFieldLeak")
    private class LoadBitmapAyncTask extends AsyncTask<Void, Bitmap, Bitmap> {

        private WeakReference<ImageView> imageViewWeakReference;
        private WeakReference<TextView> quantityWeakReference;

        public LoadBitmapAyncTask(ImageView imageView, TextView quantityView) {
            this.imageViewWeakReference = new WeakReference<>(imageView);
            this.quantityWeakReference = new WeakReference<>(quantityView);
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            // Target size is half of what Util.getWidthOfScrern returns, used for both sides: 1080
            // gives a 540 by 540 box.
            int width = Util.getWidthOfScrern(context) / 2;
            if (wallpaper != null) {
                String base64Str = wallpaper.getThumbnailBase64();
                if (StringUtils.isNotEmpty(base64Str)) {
                    Bitmap bitmap = ImageUtils.getBitmapFromBase64(base64Str);
                    if (bitmap != null) {
                        // Published at once so onProgressUpdate shows this preview on the UI
                        // thread while the full images decode.
                        publishProgress(ImageUtils.resizeBitmap(bitmap, width, width, true));
                    }
                }
            }
            List<Bitmap> bitList = new ArrayList<>();
            if (file != null && file.exists()) {
                int count = 0;
                if (file.isDirectory()) {
                    File[] files = file.listFiles();
                    // CollectionUtils.size returns 0 for a null array, so a failed listFiles gives
                    // a count of 0 and skips the loop.
                    quantity = CollectionUtils.size(files);
                    if (quantity > 0) {
                        // Collect at most four images for the collage
                        for (File f : files) {
                            if (!f.exists() || !f.isFile()) {
                                continue;
                            }
                            // Only names ending in .jpg, .jpeg or .png, in any letter case, are
                            // decoded.
                            if (!StringUtils.endsWithIgnoreCase(f.getName(), ".jpg") && !StringUtils.endsWithIgnoreCase(f.getName(), ".jpeg") && !StringUtils.endsWithIgnoreCase(f.getName(), ".png")) {
                                continue;
                            }
                            Bitmap img = ImageUtils.decodeSampledBitmapFromPath(f.getAbsolutePath(), width, width, true);
                            if (img != null) {
                                bitList.add(img);
                                count++;
                            }
                            // count only rises on a successful decode, so the loop stops after the
                            // fourth decoded image; files that fail to decode are passed over.
                            if (count > 3) {
                                break;
                            }
                        }
                    }
                } else {
                    bitList.add(ImageUtils.decodeSampledBitmapFromPath(file.getAbsolutePath(), width, width, true));
                }
            } else if (wallpaper != null) {
                // Reached for a wallpaper whose file is null or missing: it is downloaded once into
                // the cache dir as its uuid plus ".jpg", and later loads reuse that file. A missing
                // picked file has no wallpaper and keeps the placeholder.
                File tempFile = new File(context.getCacheDir().getAbsolutePath(), wallpaper.getUuid().concat(".jpg"));
                if (!tempFile.exists()) {
                    String url = wallpaper.getWallpaperUrl();
                    if (StringUtils.isNotEmpty(url)) {
                        // The download result is not checked here; the exists test below decides
                        // whether anything is decoded.
                        Files.download(context, url, tempFile.getAbsolutePath());
                    }
                }
                if (tempFile.exists()) {
                    bitList.add(ImageUtils.decodeSampledBitmapFromPath(tempFile.getAbsolutePath(), width, width, true));
                }
            }
            // Every path ends here, merging zero to four bitmaps into one width by width image.
            return ImageUtils.mergeBitmaps(bitList, width, width);
        }

        @Override
        protected void onProgressUpdate(Bitmap... values) {
            super.onProgressUpdate(values);
            if (CollectionUtils.size(values) > 0) {
                Bitmap bitmap = values[0];
                if (imageViewWeakReference != null && imageViewWeakReference.get() != null && bitmap != null) {
                    imageViewWeakReference.get().setImageBitmap(bitmap);
                }
            }
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);

            // Stored even when null; a cleared referent makes the next bind, with the task
            // FINISHED, start a fresh load.
            bitmapCollage = new WeakReference<>(bitmap);
            if (imageViewWeakReference != null && imageViewWeakReference.get() != null && bitmap != null) {
                imageViewWeakReference.get().setImageBitmap(bitmapCollage.get());
                // The count label is updated together with the image, using the quantity this task
                // set.
                quantityWeakReference.get().setText(String.valueOf(quantity));
                imageViewWeakReference.get().invalidate();
            }
        }
    }
}
