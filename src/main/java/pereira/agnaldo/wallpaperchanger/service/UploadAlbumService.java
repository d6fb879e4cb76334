/*
 * Uploads an album's wallpaper files and then its record to Firebase, and can share the album
 * after that. doInBackground reads the album uuid from the "uiid" extra, and uploadAlbum starts a
 * chain in which uploadWallpapers and updaloadWallpaper send the files one after another. Each
 * step reports its status through a "taskStatusUpdateUploading" broadcast. The shared albums list
 * holds the albums in flight, and onFinishUploadAlbum or onUploadError removes each one, so a uuid
 * can start again only after that.
 */
package pereira.agnaldo.wallpaperchanger.service;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import com.annimon.stream.Stream;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.storage.StorageTask;
import com.google.firebase.storage.UploadTask;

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
import pereira.agnaldo.wallpaperchanger.helpers.BackgroundRunnable;
import pereira.agnaldo.wallpaperchanger.helpers.DateUtils;
import pereira.agnaldo.wallpaperchanger.helpers.OnTaskFinish;

@SuppressWarnings("ALL")
@EService
public class UploadAlbumService extends BaseService {

    public static final String SHARE = "share";
    /**
     * Albums whose upload is running. A uuid found here makes doInBackground ignore a new request
     * for it.
     */
    private List<Album> albums;

    @Override
    public void onCreate() {
        super.onCreate();
        // 10 * 60 * 1000 gives 600000 ms, ten minutes, which is passed to BaseService's setPeriod.
        setPeriod(10*60*1000);

        // Read and changed from several threads.
        albums = new CopyOnWriteArrayList<>();
    }

    @Override
    public void doInBackground(final Intent intent, boolean repeat) {

        if(intent == null || !intent.hasExtra("uiid")){
            return;
        }

        String uuid = intent.getStringExtra("uiid");
        // The match ignores case, so a uuid sent in other letter case still counts as in progress.
        boolean existingAlbum = !CollectionUtils.isEmpty(albums) && Stream.of(albums).anyMatch(album -> StringUtils.equalsIgnoreCase(album.getUuid(),uuid));

        if(!existingAlbum){
            Album album = DAOAlbum.getByUid(uuid);
            // The album is added before the upload starts, so a second intent that arrives
            // meanwhile is skipped.
            albums.add(album);

            uploadAlbum(album,intent.getBooleanExtra(SHARE,false));
        }
    }

    @Background
    protected void uploadAlbum(Album album, boolean share) {

        List<Wallpaper> wallpapers = album.getWallpapers();

        // The album uploads only when it has wallpapers and was never uploaded or was updated
        // after its last upload. Otherwise it goes straight to the finish step, which still shares
        // it if asked.
        if(CollectionUtils.isNotEmpty(wallpapers) &&
                (album.getUploadedAt() == null || DateUtils.isAfter(album.getUpdateAt(),album.getUploadedAt()))){

                // The chain starts at the first wallpaper, and the callback runs once, after the
                // last one or after the first failure.
                uploadWallpapers(wallpapers, wallpapers.get(0), (e) -> {
                    if (e == null) {

                        sendBroadcastMessage(album.getUuid(),getString(R.string.updatingAlbum));

                        // The album record is saved only after every wallpaper upload has
                        // succeeded.
                        album.saveAndUploadOnFirebase((saveError) -> {
                            if (saveError == null) {
                                onFinishUploadAlbum(album,share);
                            } else {
                                onUploadError(album, R.string.error_on_upload_album);
                            }
                        });

                    } else {
                        onUploadError(album, R.string.error_on_upload_album);
                    }
                });

        } else {
            onFinishUploadAlbum(album,share);
        }

    }

    private void onFinishUploadAlbum(Album album,boolean share) {
        // Freeing the uuid lets a later request upload this album again.
        albums.remove(album);

        if (!share) {
            sendBroadcastMessage(album.getUuid(),"");

        } else {
            sendBroadcastMessage(album.getUuid(), getString(R.string.sharing_album));

            // A failed share shows the error; a done one clears the status.
            share(album,(shareError) -> sendBroadcastMessage(album.getUuid(), shareError == null ? "" : getString(R.string.error_on_upload_album)));

        }
    }

    public void onUploadError(Album album, int stringMessageRes) {

        // The uuid is freed on failure too, so the upload can be retried.
        albums.remove(album);

        sendBroadcastMessage(album.getUuid(),getString(stringMessageRes));

    }

    @Background
    protected void share(Album album, OnTaskFinish onTaskFinish) {

        // Writes the album uuid as both key and value under the shared reference. Only on success
        // is sharedAt stamped and saved locally before the callback gets null.
        DatabaseReference reference = FirebaseUtil.getSharedDatabseReference(album);
        reference
                .child(album.getUuid())
                .setValue(album.getUuid())
                .addOnSuccessListener((aVoid) -> {

                    album.setSharedAt(DateUtils.getNow());
                    DAOAlbum.save(album);
                    onTaskFinish.onTaskFinsh(null);
                })
                .addOnFailureListener((e) -> onTaskFinish.onTaskFinsh(e));

    }

    @Background
    protected void uploadWallpapers(List<Wallpaper> wallpapers, Wallpaper wallpaper, OnTaskFinish onTaskFinish) {

        if(CollectionUtils.isNotEmpty(wallpapers) && wallpaper != null) {
            // indexOf gives this wallpaper's position for the progress text and for picking the
            // next one. With 3 wallpapers, index 0 reads "1 of 3", and index 2 is the last, which
            // ends the chain.
            int wallPapersCount = CollectionUtils.size(wallpapers);
            int indexOf = wallpapers.indexOf(wallpaper);

            sendBroadcastMessage(wallpaper.getAlbumUuid(),getString(R.string.uploading_x_of_y, (indexOf + 1), wallPapersCount));

            // The chain moves on to the next wallpaper, or ends with the error of this one.
            updaloadWallpaper(wallpaper, (e) -> {

                if (e == null && indexOf < wallPapersCount - 1) {
                    uploadWallpapers(wallpapers, wallpapers.get(indexOf + 1), onTaskFinish);
                } else {
                    onTaskFinish.onTaskFinsh(e);
                }
            });

        } else {
            // An empty list or a null wallpaper counts as done, with no error.
            onTaskFinish.onTaskFinsh(null);
        }

    }

    @Background
    protected void updaloadWallpaper(Wallpaper wallpaper, OnTaskFinish onTaskFinish) {

        String wallpaperPath = wallpaper.getWallpaperPath();
        File file = new File(wallpaperPath);

        FirebaseUtil.getStorageWalpaperReference(wallpaper)
                .putFile(Uri.fromFile(file))
                .addOnSuccessListener((taskSnapshot) -> new BackgroundRunnable(() -> {

                    if (taskSnapshot != null) {
                        wallpaper.setWallpaperUrl(taskSnapshot.getDownloadUrl().toString());
                        DAOWallpaper.save(wallpaper);
                    }

                }, onTaskFinish).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR))
                .addOnFailureListener((e) -> onTaskFinish.onTaskFinsh(e));
    }

    private void sendBroadcastMessage(String uiid, String taskStatus) {
        // Receivers get the album uuid under "uiid" and the status text under "taskStatus". An
        // empty text clears the status.
        Intent intent = new Intent("taskStatusUpdateUploading");
        intent.putExtra("uiid", uiid);
        intent.putExtra("taskStatus", taskStatus);
        sendBroadcast(intent);
    }
}
