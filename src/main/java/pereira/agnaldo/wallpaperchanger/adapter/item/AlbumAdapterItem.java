/*
 * Binds one album to a row of a FlexibleAdapter list, showing its name, wallpaper count, author
 * (hidden for the user's own albums), a thumbnail collage, and play/stop, share and delete
 * buttons. The collage is built off the UI thread by an inner AsyncTask. It first publishes a
 * base64 thumbnail as a preview, then decodes a cached or downloaded thumbnail file, or else
 * merges up to four wallpaper thumbnails. The result is held weakly on the item so later binds can
 * reuse it. The last bound holder is remembered so updateTaskStatus can show background task text.
 * The "PlayAlbum" preference holds the uuid of the playing album, shared by every row.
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
import pereira.agnaldo.wallpaperchanger.adapter.item.viewholder.AlbumViewHolder;
import pereira.agnaldo.wallpaperchanger.database.dao.DAOAlbum;
import pereira.agnaldo.wallpaperchanger.database.model.Album;
import pereira.agnaldo.wallpaperchanger.database.model.Wallpaper;
import pereira.agnaldo.wallpaperchanger.helpers.DateUtils;
import pereira.agnaldo.wallpaperchanger.helpers.Files;
import pereira.agnaldo.wallpaperchanger.helpers.ImageUtils;
import pereira.agnaldo.wallpaperchanger.helpers.MessagesUtil;
import pereira.agnaldo.wallpaperchanger.helpers.PrefUtil;
import pereira.agnaldo.wallpaperchanger.helpers.Util;
import pereira.agnaldo.wallpaperchanger.service.UploadAlbumService_;
import pereira.agnaldo.wallpaperchanger.service.WallpaperChangerService_;

@SuppressWarnings({"emptyblock"})
public class AlbumAdapterItem extends BaseAdapterItem<AlbumViewHolder> implements Serializable {

    public void setAlbum(Album album) {
        this.album = album;
    }

    private Album album;
    // Weak, so the collage can be reclaimed; bind treats a collected or recycled bitmap as missing
    // and loads again.
    private WeakReference<Bitmap> bitmapCollage;
    // The last load started for this item; a new one starts only when there is none or it has
    // finished, so repeated binds do not stack loads.
    private AsyncTask<Void, Bitmap, Bitmap> loadBitmapAsyncTask;
    private Activity activity;
    private Drawable drawableDefault;
    // The holder from the most recent bind; updateTaskStatus does nothing before the first bind.
    private AlbumViewHolder holder;

    public AlbumAdapterItem(Activity activity, Album album, Drawable drawableDefault) {
        super(activity);
        this.setDraggable(true);
        this.album = album;
        this.activity = activity;
        this.drawableDefault = drawableDefault;
    }

    public Album getAlbum() {
        return album;
    }

    @Override
    public String toString() {
        // The uuid is the item's identity, as in equals.
        return String.valueOf(album.getUuid());
    }

    @Override
    public int getLayoutRes() {
        return R.layout.item_album;
    }

    @Override
    public AlbumViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        // A passed view is used only as the parent for layout params, and attachToRoot false
        // leaves the row detached for the adapter to attach.
        ViewGroup parent = null;
        if (view != null && view instanceof ViewGroup) {
            parent = (ViewGroup) view;
        }
        view = inflater.inflate(getLayoutRes(), parent, false);
        AlbumViewHolder viewHolder = new AlbumViewHolder(view, adapter);
        return viewHolder;
    }

    @Override
    public boolean equals(final Object o) {
        if (o instanceof AlbumAdapterItem) {
            AlbumAdapterItem inItem = (AlbumAdapterItem) o;
            // Items match when their albums' uuids are equal ignoring case, whatever the other
            // album fields hold.
            return (StringUtils.equalsIgnoreCase(inItem.album.getUuid(), this.album.getUuid()));
        }
        return false;
    }

    @SuppressWarnings("emptyblock")
    @SuppressLint("StaticFieldLeak")
    @Override
    public void bindViewHolder(FlexibleAdapter adapter, AlbumViewHolder holder, int position,
            List payloads) {

        this.holder = holder;
        holder.albumName.setText(album.getName());
        holder.quantity.setText(String.valueOf(album.getQuantity()));

        if (album.isMime()) {
            holder.authorName.setVisibility(View.GONE);
        } else {
            holder.authorName.setVisibility(View.VISIBLE);
            holder.authorName.setText(album.getAuthor());
        }

        if (bitmapCollage != null && bitmapCollage.get() != null
                && !bitmapCollage.get().isRecycled()) {
            holder.imageView.setImageBitmap(bitmapCollage.get());
        } else {
            if (loadBitmapAsyncTask == null
                    || loadBitmapAsyncTask.getStatus() == AsyncTask.Status.FINISHED) {

                // Placeholder stays until the task publishes a preview or its result.
                if (drawableDefault != null) {
                    holder.imageView.setImageDrawable(drawableDefault);
                }

                // SERIAL_EXECUTOR runs the loads of all items one at a time instead of downloading
                // and decoding in parallel.
                loadBitmapAsyncTask = new LoadBitmapAsyncTask(holder.imageView)
                        .executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);

            } else {
                // The running load paints into the view this item is bound to now, not the one it
                // started with, which may show another album by then.
                ((LoadBitmapAsyncTask) loadBitmapAsyncTask).imageViewWeakReference = new WeakReference<>(holder.imageView);
            }
        }

        // Queued on the view's message queue, so it runs after this bind returns and applies a
        // collage stored by a load that finished in between; a missing one leaves the image shown.
        holder.imageView.post(() -> {
            if (bitmapCollage != null && bitmapCollage.get() != null) {
                holder.imageView.setImageBitmap(bitmapCollage.get());
            }
        });

        if (isSelected()) {
            holder.delete.setVisibility(View.VISIBLE);
        } else {
            holder.delete.setVisibility(View.GONE);
        }

        // Only the row whose uuid equals the stored one shows stop; every other row shows play.
        String playAlbum = PrefUtil.getStringPreference(activity, "PlayAlbum");
        if ((StringUtils.isNotEmpty(playAlbum))
                && (StringUtils.equalsIgnoreCase(playAlbum, album.getUuid()))) {
            holder.playStopImage.setImageResource(R.drawable.ic_stop);
        } else {
            holder.playStopImage.setImageResource(R.drawable.ic_play_arrow);
        }

        holder.typeIcon.setImageResource(R.drawable.ic_folder);
        holder.quantity.setVisibility(View.VISIBLE);

        holder.playStop.setOnClickListener(view -> playStop(adapter));
        holder.share.setOnClickListener(view -> askShare());
        holder.delete.setOnClickListener(view -> askDeleteAlbum(adapter, holder));

        // Share is offered only for the user's own albums.
        if (album.isMime()) {
            holder.share.setVisibility(View.VISIBLE);
        } else {
            holder.share.setVisibility(View.GONE);
        }

        // Hidden again when the shared time is after the update time, so an album that has not
        // changed since it was shared cannot be shared twice.
        if (album.isMime() && DateUtils.isAfter(album.getSharedAt(), album.getUpdateAt())) {
            holder.share.setVisibility(View.GONE);
        }

    }

    // An empty or null status means no task is running: the status row is hidden, and share is
    // restored and rechecked against fresh shared and updated times. Any other text is shown and
    // share is hidden while it is displayed.
    public void updateTaskStatus(String status) {
        if (holder != null) {
            if (StringUtils.isEmpty(status)) {
                holder.taskStatusLayout.setVisibility(View.GONE);
                if (album.isMime()) {
                    holder.share.setVisibility(View.VISIBLE);
                }
                holder.taskStatus.setText("");
                // Replaces this item's album with the stored copy, so later binds also show the
                // reloaded values.
                album = DAOAlbum.getByUid(album.getUuid());
                if (album != null && album.isMime()
                        && DateUtils.isAfter(album.getSharedAt(), album.getUpdateAt())) {
                    holder.share.setVisibility(View.GONE);
                }
            } else {
                holder.taskStatusLayout.setVisibility(View.VISIBLE);
                holder.share.setVisibility(View.GONE);
                holder.taskStatus.setText(status);
            }
        }
    }

    @SuppressLint("StaticFieldLeak")
    private class LoadBitmapAsyncTask extends AsyncTask<Void, Bitmap, Bitmap> {

        /**
         * Not final, so bindViewHolder can point a running load at the view the item is bound to
         * now.
         */
        private WeakReference<ImageView> imageViewWeakReference;

        public LoadBitmapAsyncTask(ImageView imageView) {
            imageViewWeakReference = new WeakReference<>(imageView);
        }

        @Override
        protected Bitmap doInBackground(Void... voids) {
            // The collage is a square of half the screen width, for example 540 × 540 on a screen
            // 1080 pixels wide.
            int width = Util.getWidthOfScrern(activity) / 2;

            String base64 = album.getThumbnailBase64();
            // A quick preview from the embedded thumbnail, painted through onProgressUpdate before
            // the slower steps below.
            if (StringUtils.isNotEmpty(base64)) {
                Bitmap bitmap = ImageUtils.getBitmapFromBase64(base64);
                if (bitmap != null) {
                    Bitmap resizedBitmap = ImageUtils.resizeBitmap(bitmap, width, width, true);
                    publishProgress(resizedBitmap);
                }
            }

            // Cache file named by the album uuid, so the thumbnail is downloaded once and later
            // loads read it from disk.
            File fTemp =
                    new File(Files.getThumbsDir(), album.getUuid().concat(".jpg"));
            if (!fTemp.exists()) {
                fTemp = Files.download(activity, album.getThumbnailUrl(), fTemp.getAbsolutePath());
            }
            Bitmap mergedBitmaps = null;
            // The download result may be null or missing, and then the collage is merged from
            // wallpaper thumbnails instead.
            if (fTemp != null && fTemp.exists()) {
                mergedBitmaps = ImageUtils
                        .decodeSampledBitmapFromPath(fTemp.getAbsolutePath(), width, width, true);
            } else {
                List<Bitmap> bitmaps = new ArrayList<>();

                List<Wallpaper> wallpapers = album.getWallpapers();
                if (CollectionUtils.isNotEmpty(wallpapers)) {
                    for (Wallpaper wp : wallpapers) {
                        Bitmap bitmap = ImageUtils.getBitmapFromBase64(wp.getThumbnailBase64());
                        if (bitmap != null) {
                            bitmaps.add(bitmap);
                            // Failed decodes are skipped and not counted. For example, with six
                            // wallpapers where the second fails, the first, third, fourth and
                            // fifth are used.
                            if (CollectionUtils.size(bitmaps) == 4) {
                                break;
                            }
                        }
                    }
                }

                mergedBitmaps = ImageUtils.mergeBitmaps(bitmaps, width, width);
            }
            return mergedBitmaps;
        }

        @Override
        protected void onProgressUpdate(Bitmap... values) {
            super.onProgressUpdate(values);
            if (CollectionUtils.size(values) > 0) {
                Bitmap bitmap = values[0];
                if (imageViewWeakReference != null && imageViewWeakReference.get() != null
                        && bitmap != null) {
                    imageViewWeakReference.get().setImageBitmap(bitmap);
                }
            }
        }

        @Override
        protected void onPostExecute(Bitmap mergedBitmaps) {
            super.onPostExecute(mergedBitmaps);
            // A null result is stored too, but its reference reads null, so the next bind starts
            // another load.
            bitmapCollage = new WeakReference<>(mergedBitmaps);
            if (imageViewWeakReference != null && imageViewWeakReference.get() != null
                    && mergedBitmaps != null) {
                // Set from the stored reference, which the null check on mergedBitmaps guarantees
                // is not null here.
                imageViewWeakReference.get().setImageBitmap(bitmapCollage.get());
                imageViewWeakReference.get().invalidate();
            }
        }
    }

    private void askDeleteAlbum(FlexibleAdapter adapter, AlbumViewHolder holder) {
        MessagesUtil.showAlert(activity, R.string.ask_realy_delete_album, R.string.yes, v -> {
            // Removed from the database first, so the row disappears only after the delete call
            // returns.
            DAOAlbum.delete(album);
            // The row's position at the time of the delete: earlier deletes move the rows.
            adapter.removeItem(holder.getAdapterPosition());
        }, R.string.no);
    }

    private void playStop(FlexibleAdapter adapter) {
        // Pressing on the playing album clears the preference to stop it, and any other album
        // becomes the playing one. notifyDataSetChanged rebinds every row so the icons follow, and
        // the service restarts its presentation with the new choice.
        String playAlbum = PrefUtil.getStringPreference(activity, "PlayAlbum");
        if ((StringUtils.isNotEmpty(playAlbum))
                && (StringUtils.equalsIgnoreCase(playAlbum, album.getUuid()))) {
            PrefUtil.setNullPreference(activity, "PlayAlbum");
        } else {
            PrefUtil.setPreference(activity, "PlayAlbum", album.getUuid());
        }
        adapter.notifyDataSetChanged();
        WallpaperChangerService_.intent(activity).extra("restartPresentation", true).start();
    }

    private void askShare() {
        // After the user confirms, starts the upload service with the album uuid under the "uiid"
        // key and the share flag set.
        MessagesUtil.showAlert(activity, R.string.ask_share, R.string.yes, v -> UploadAlbumService_
                .intent(activity).extra("uiid", album.getUuid()).extra("share", true).start(), R.string.no);
    }
}
