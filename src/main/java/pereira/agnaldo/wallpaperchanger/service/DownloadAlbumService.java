/*
 * Downloads an album requested by uuid. It reads the album's record from the Firebase node
 * albums/<uuid> and downloads its wallpapers one at a time into the wallpaper directory, storing
 * each. It then saves the album locally and uploads it. Progress and outcome go out as broadcasts
 * keyed by uuid, plus a newAlbum broadcast on success. The albums list is shared by the start
 * thread, the Firebase callback and the background tasks, and holds each in-flight request so
 * repeats are dropped until it finishes or fails.
 */
package pereira.agnaldo.wallpaperchanger.service;

import android.content.Intent;

import com.annimon.stream.Stream;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EService;
import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

import pereira.agnaldo.wallpaperchanger.R;
import pereira.agnaldo.wallpaperchanger.database.dao.DAOAlbum;
import pereira.agnaldo.wallpaperchanger.database.dao.DAOWallpaper;
import pereira.agnaldo.wallpaperchanger.database.model.Album;
import pereira.agnaldo.wallpaperchanger.database.model.Wallpaper;
import pereira.agnaldo.wallpaperchanger.firebase.FirebaseUtil;
import pereira.agnaldo.wallpaperchanger.firebase.listener.BaseValueEventListener;
import pereira.agnaldo.wallpaperchanger.helpers.DateUtils;
import pereira.agnaldo.wallpaperchanger.helpers.Files;
import pereira.agnaldo.wallpaperchanger.helpers.OnTaskFinish;

@EService
public class DownloadAlbumService extends BaseService {

    /**
     * Albums currently downloading, used to ignore a repeated request for the same uuid. An entry
     * is removed on finish or on error. Read and changed from several threads.
     */
    private List<Album> albums;

    @Override
    public void onCreate() {
        super.onCreate();
        // Same ten minutes as the base default, set explicitly here.
        setPeriod(600000L);
        // A copy-on-write list lets the start, callback and background threads add, remove and
        // iterate without a ConcurrentModificationException.
        albums = new CopyOnWriteArrayList<>();
    }

    @Override
    public void doInBackground(Intent incomingIntent, boolean fromScheduleRepeat) {

        // Alarm runs and sticky restarts carry no uiid extra and fall through, doing nothing here.
        if (incomingIntent != null && incomingIntent.hasExtra("uiid")) {

            final String uuid = incomingIntent.getStringExtra("uiid");
            // Removing the extra means this same Intent object, if seen again, takes the no-uuid
            // path.
            incomingIntent.removeExtra("uiid");

            // Matching ignores case, so a request for ABC while abc is in flight is dropped.
            boolean newAlbum = CollectionUtils.isEmpty(albums) || !Stream.of(albums).
                    anyMatch(albumToDownload -> StringUtils.equalsIgnoreCase(albumToDownload.getUuid(), uuid));

            if (newAlbum) {

                // The uuid counts as downloading from the request on, so a repeat made before the
                // remote read answers is ignored too. An album with the same uuid removes it.
                Album requested = new Album();
                requested.setUuid(uuid);
                albums.add(requested);

                sendBroadcastMessage(uuid, getString(R.string.downloadingAlbum));

                //Gets the datas of Album by UUID
                FirebaseUtil.getDatabaseReference().child("albums")
                        .child(uuid).addListenerForSingleValueEvent(new BaseValueEventListener() {
                    @Override
                    public void onResultQuery(DataSnapshot dataSnapshot, DatabaseError databaseError) {

                        if (databaseError == null) {

                            Album album = FirebaseUtil.parse(dataSnapshot, Album.class);

                            // onFinishDownloadAlbum or onDownloadError removes the request, which
                            // frees the uuid for a later one.
                            downloadAlbum(album);
                        } else {
                            // Dropping the placeholder on a read error lets a later request for
                            // this uuid try again.
                            albums.remove(requested);
                            sendBroadcastMessage(uuid, getString(R.string.error_on_download_album));
                        }

                    }
                });
            }
        }
    }

    @Background
    protected void downloadAlbum(Album album) {

        List<Wallpaper> wallpapers = album.getWallpapers();
        if (CollectionUtils.isNotEmpty(wallpapers)) {

            // Starts the chain at the first wallpaper. The callback runs once, after the last file
            // or at the first error.
            downloadWallpapers(wallpapers, wallpapers.get(0), error -> {

                if (error == null) {
                    sendBroadcastMessage(album.getUuid(), getString(R.string.downloadingAlbum));

                    // The album is persisted and uploaded only after every file step finished
                    // without error.
                    album.saveAndUploadOnFirebase(e -> {

                        if (e == null) {
                            onFinishDownloadAlbum(album);
                        } else {
                            onDownloadError(album, R.string.error_on_download_album);
                        }
                    });
                } else {
                    onDownloadError(album, R.string.error_on_download_album);
                }
            });
        } else {
            // An empty or null wallpaper list counts as a finished download.
            onFinishDownloadAlbum(album);
        }
    }

    private void onFinishDownloadAlbum(Album album) {

        albums.remove(album);
        // Stamps the update time before saving, so the stored album records when it was fetched.
        album.setUpdatedAt(DateUtils.getNow());
        DAOAlbum.save(album);
        // An empty status string marks the end of the progress messages for this uuid.
        sendBroadcastMessage(album.getUuid(), "");
        sendBroadcastNewAlbum(album.getUuid());
    }

    public void onDownloadError(Album album, int stringMessageRes) {
        albums.remove(album);
        // Drops the wallpaper rows stored by earlier steps for this album's uuid.
        DAOWallpaper.deleteAllByAlbum(album.getUuid());
        sendBroadcastMessage(album.getUuid(), getString(stringMessageRes));
    }

    /**
     * Download all wallpapers from album
     * @param wallpapers All wallpapers of album
     * @param wallpaper Wallpaper Being downloaded
     * @param onTaskFinish OnTaskFinish
     */
    @Background
    protected void downloadWallpapers(List<Wallpaper> wallpapers, Wallpaper wallpaper,
                                    OnTaskFinish onTaskFinish) {

        if (CollectionUtils.isNotEmpty(wallpapers) && wallpaper != null) {
            int wallPapersCount = CollectionUtils.size(wallpapers);
            // For three wallpapers, index 0 broadcasts 1 of 3 and recurses to index 1, then to
            // index 2. At index 2 the check 2 < 2 fails, and onTaskFinish runs with null.
            int indexOf = wallpapers.indexOf(wallpaper);
            sendBroadcastMessage(wallpaper.getAlbumUuid(),
                    getString(R.string.downloading_x_of_y, indexOf + 1, wallPapersCount));

            downloadWallpaper(wallpaper, error -> {

                // Each step starts the next from the callback, until the last index or an error
                // calls onTaskFinish once.
                if (error == null && indexOf < (wallPapersCount - 1)) {
                    downloadWallpapers(wallpapers, wallpapers.get(indexOf + 1), onTaskFinish);
                } else {
                    onTaskFinish.onTaskFinsh(error);
                }
            });

        } else {
            // Called with no list or no wallpaper, the step reports success at once.
            onTaskFinish.onTaskFinsh(null);
        }
    }

    /**
     * Downloads one wallpaper to the file system
     * @param wallpaper {@link Wallpaper}
     * @param onTaskFinish {@link OnTaskFinish}
     */
    @Background
    protected void downloadWallpaper(Wallpaper wallpaper, OnTaskFinish onTaskFinish) {

        try {
            // A wallpaper without a URL is skipped but still reported as success, so the chain
            // moves on.
            if (StringUtils.isNotEmpty(wallpaper.getWallpaperUrl())) {

                File wallpaperFile = new File(Files.getWallpaperDir(),
                        wallpaper.getUuid().concat(".jpg"));

                Files.downloadThrowable(this, wallpaper.getWallpaperUrl(),
                        wallpaperFile.getAbsolutePath());

                // The path is stored only when a file is present after the download call.
                if (wallpaperFile.exists()) {
                    wallpaper.setWallpaperPath(wallpaperFile.getAbsolutePath());
                    DAOWallpaper.save(wallpaper);
                }
            }
            onTaskFinish.onTaskFinsh(null);

        } catch (Exception e) {
            e.printStackTrace();
            onTaskFinish.onTaskFinsh(e);
        }
    }

    private void sendBroadcastMessage(String uiid, String taskStatus) {

        // Receivers match on this action and read the uiid and taskStatus extras.
        final Intent intent = new Intent("taskStatusUpdateDownloading");

        intent.putExtra("uiid", uiid);
        intent.putExtra("taskStatus", taskStatus);

        sendBroadcast(intent);
    }

    private void sendBroadcastNewAlbum(String uiid) {

        // Sent once per successful album, after the final status message.
        final Intent intent = new Intent("newAlbum");

        intent.putExtra("uiid", uiid);

        sendBroadcast(intent);
    }
}
