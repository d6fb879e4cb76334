/*
 * Shows a shared album card with name, author, wallpaper count and a download button, and loads
 * its cover on a background task. The task may first show the album's base64 thumbnail, then uses
 * a thumbnail file cached under Files.getThumbsDir() by uuid, downloading it when absent, and
 * otherwise merges up to four wallpaper thumbnails. The cover is held weakly in bitmapCollage for
 * reuse on rebind and released on every unbind. updateTaskStatus writes status text into the last
 * bound holder.
 */
package pereira.agnaldo.wallpaperchanger.adapter.item;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import eu.davidea.flexibleadapter.FlexibleAdapter;

import java.io.File;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

import pereira.agnaldo.wallpaperchanger.R;
import pereira.agnaldo.wallpaperchanger.adapter.item.viewholder.SharedAlbumViewHolder;
import pereira.agnaldo.wallpaperchanger.database.model.Album;
import pereira.agnaldo.wallpaperchanger.database.model.Wallpaper;
import pereira.agnaldo.wallpaperchanger.helpers.Files;
import pereira.agnaldo.wallpaperchanger.helpers.ImageUtils;
import pereira.agnaldo.wallpaperchanger.helpers.MessagesUtil;
import pereira.agnaldo.wallpaperchanger.helpers.Util;
import pereira.agnaldo.wallpaperchanger.service.DownloadAlbumService_;

public class SharedAlbumAdapterItem extends BaseAdapterItem<SharedAlbumViewHolder> implements Serializable {

    private Album album;
    /**
     * Running cover load; bind starts another only when this is null or FINISHED.
     */
    private AsyncTask<Void, Bitmap, Bitmap> loadBitmapAsyncTask;
    /**
     * Weakly held cover; bind reuses it only while the referent is live and not recycled.
     */
    private WeakReference<Bitmap> bitmapCollage;
    private Drawable drawableDefault;
    /**
     * Last holder bound; updateTaskStatus writes into it and does nothing before the first bind.
     */
    private SharedAlbumViewHolder holder;
    private Activity activity;

    public SharedAlbumAdapterItem(Activity activity, Album album, Drawable drawableDefault) {
        super(activity);
        setDraggable(true);
        this.album = album;
        this.activity = activity;
        this.drawableDefault = drawableDefault;
    }

    public Album getAlbum() {
        return album;
    }

    @Override
    public String toString() {
        // Uses the uuid as text, so two items with equal uuids print alike.
        return String.valueOf(album.getUuid());
    }

    @Override
    public int getLayoutRes() {
        return R.layout.item_shared_album;
    }

    @Override
    public void relaseMemory() {
        super.relaseMemory();
        // Cancels only a RUNNING task, then recycles the cover so a later bind reloads it.
        synchronized (this) {
            if (loadBitmapAsyncTask != null && loadBitmapAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
                loadBitmapAsyncTask.cancel(true);
                loadBitmapAsyncTask = null;
            }
            if (bitmapCollage != null && bitmapCollage.get() != null) {
                bitmapCollage.get().recycle();
                bitmapCollage.clear();
            }
            bitmapCollage = null;
        }
    }

    @Override
    public void unbindViewHolder(FlexibleAdapter adapter, SharedAlbumViewHolder holder, int position) {
        // Releases on every unbind, whichever holder goes, unlike the folder item's holder check.
        relaseMemory();
        super.unbindViewHolder(adapter, holder, position);
    }

    @Override
    public SharedAlbumViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
        SharedAlbumViewHolder viewHolder = new SharedAlbumViewHolder(
                LayoutInflater.from(this.activity).inflate(getLayoutRes(),
                        (view != null && view instanceof ViewGroup ? (ViewGroup) view : null), false), adapter);
        return viewHolder;
    }

    @Override
    public boolean equals(Object o) {
        // Equal when album uuids match ignoring case.
        return o instanceof SharedAlbumAdapterItem && StringUtils.equalsIgnoreCase(((SharedAlbumAdapterItem) o).album.getUuid(), album.getUuid());
    }

    @SuppressLint("StaticFieldLeak")
    @Override
    public void bindViewHolder(FlexibleAdapter adapter, SharedAlbumViewHolder holder, int position, List payloads) {
        this.holder = holder;
        holder.albumName.setText(album.getName());
        holder.authorName.setText(StringUtils.defaultString(album.getAuthor()));
        holder.quantity.setText(String.valueOf(album.getQuantity()));
        // The click listener is set again on each bind, so a reused holder always acts on this
        // item's album.
        holder.download.setOnClickListener(v -> askDownloadAlbum());
        if (this.bitmapCollage != null && this.bitmapCollage.get() != null && !this.bitmapCollage.get().isRecycled()) {
            holder.imageView.setImageBitmap(this.bitmapCollage.get());
        } else if (loadBitmapAsyncTask == null || loadBitmapAsyncTask.getStatus() == AsyncTask.Status.FINISHED) {
            if (this.drawableDefault != null) {
                holder.imageView.setImageDrawable(this.drawableDefault);
            }
            // SERIAL_EXECUTOR runs album cover loads one at a time in submission order.
            loadBitmapAsyncTask = new LoadBitmapAyncTask(holder.imageView).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
        }
    }

    private void askDownloadAlbum() {
        // On yes, starts DownloadAlbumService_ with the album uuid under the extra key "uiid" and
        // share set to true.
        MessagesUtil.showAlert(activity, R.string.ask_download, R.string.yes, (v) ->
                        DownloadAlbumService_.intent(activity).extra("uiid", album.getUuid()).extra("share", true).start(),
                R.string.no);
    }

    public void updateTaskStatus(String taskStatus) {
        if (holder != null) {
            // Null or empty status hides the status row and clears its text.
            if (StringUtils.isEmpty(taskStatus)) {
                holder.taskStatusLayout.setVisibility(View.GONE);
                holder.taskStatus.setText("");
            } else {
                holder.taskStatusLayout.setVisibility(View.VISIBLE);
                holder.taskStatus.setText(taskStatus);
            }
        }
    }

    @SuppressLint("StaticFieldLeak")
    private class LoadBitmapAyncTask extends AsyncTask<Void, Bitmap, Bitmap> {

        private WeakReference<ImageView> imageViewWeakReference;

        public LoadBitmapAyncTask(ImageView imageView) {
            this.imageViewWeakReference = new WeakReference<>(imageView);
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            int width = Util.getWidthOfScrern(activity) / 2;
            Bitmap bitmap;
            String base64Str = album.getThumbnailBase64();
            if (StringUtils.isNotEmpty(base64Str)) {
                Bitmap decoded = ImageUtils.getBitmapFromBase64(base64Str);
                if (decoded != null) {
                    bitmap = ImageUtils.resizeBitmap(decoded, width, width, true);
                    // Shown early through onProgressUpdate; bitmap is overwritten by the decode or
                    // merge below.
                    publishProgress(bitmap);
                }
            }
            // Cached cover path is the album uuid plus ".jpg" in the thumbs dir, so later loads
            // skip the download.
            File thumb = new File(Files.getThumbsDir(), album.getUuid().concat(".jpg"));
            if (!thumb.exists()) {
                // thumb takes the return value of Files.download, which the null check below
                // handles.
                thumb = Files.download(activity, album.getThumbnailUrl(), thumb.getAbsolutePath());
            }
            if (thumb != null && thumb.exists()) {
                bitmap = ImageUtils.decodeSampledBitmapFromPath(thumb.getAbsolutePath(), width, width, true);
            } else {
                // Fall back to a collage of up to four wallpaper thumbnails
                List<Bitmap> bitList = new ArrayList<>();
                List<Wallpaper> wallpapers = album.getWallpapers();
                if (CollectionUtils.isNotEmpty(wallpapers)) {
                    for (Wallpaper w : wallpapers) {
                        // Wallpapers whose thumbnail does not decode are skipped; the loop stops
                        // once four bitmaps are collected.
                        Bitmap img = ImageUtils.getBitmapFromBase64(w.getThumbnailBase64());
                        if (img != null) {
                            bitList.add(img);
                            if (CollectionUtils.size(bitList) == 4) {
                                break;
                            }
                        }
                    }
                }
                bitmap = ImageUtils.mergeBitmaps(bitList, width, width);
            }
            return bitmap;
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
            // Stored even when null, so the next bind sees a cleared referent and starts a new
            // load.
            bitmapCollage = new WeakReference<>(bitmap);
            if (imageViewWeakReference != null && imageViewWeakReference.get() != null && bitmap != null) {
                imageViewWeakReference.get().setImageBitmap(bitmapCollage.get());
                imageViewWeakReference.get().invalidate();
            }
        }
    }
}
