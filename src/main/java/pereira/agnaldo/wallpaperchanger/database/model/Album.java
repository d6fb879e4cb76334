/*
 * Album is an entity stored in the local "Album" table and also sent to Firebase.
 * saveAndUploadOnFirebase is the entry point when the album has a local thumbnail file. In that
 * case it uploads the file first, records the download URL and saves the album locally, then hands
 * off to saveOnFirebase. saveOnFirebase stamps uploadedAt, writes the album under "albums" and
 * saves it locally again once the write succeeds. The caller's OnTaskFinish gets null on success
 * or the failing exception. The wallpaper list is loaded lazily from the local database by this
 * album's uuid.
 */
package pereira.agnaldo.wallpaperchanger.database.model;

import android.net.Uri;

import com.google.firebase.storage.UploadTask;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.File;
import java.io.Serializable;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

import pereira.agnaldo.wallpaperchanger.database.dao.DAOAlbum;
import pereira.agnaldo.wallpaperchanger.database.dao.DAOUser;
import pereira.agnaldo.wallpaperchanger.database.dao.DAOWallpaper;
import pereira.agnaldo.wallpaperchanger.firebase.FirebaseUtil;
import pereira.agnaldo.wallpaperchanger.firebase.interfaces.IBaseEntityFirebase;
import pereira.agnaldo.wallpaperchanger.firebase.interfaces.Ignore;
import pereira.agnaldo.wallpaperchanger.helpers.OnTaskFinish;
import pereira.agnaldo.wallpaperchanger.helpers.DateUtils;

/**
 * Classe responsável por manter as propriedades do album.
 */
@DatabaseTable(tableName = "Album")
public class Album implements IBaseEntityFirebase, Serializable {
    public static final String UUID = "uiid";
    public static final String NAME = "name";
    public static final String AUTHOR = "author";
    public static final String AUTHOR_UID = "authorUID";
    public static final String UPDATE_AT = "updateAt";
    public static final String QUANTITY = "quantity";
    public static final String SHARED_AT = "sharedAt";
    public static final String THUMBNAIL_PATH = "thumbnailPath";
    public static final String THUMBNAIL_URL = "thumbnailUrl";
    public static final String THUMBNAIL_BASE64 = "thumbnailBase64";
    public static final String UPLOADED_AT = "uploadedAt";

    public static final String BROADCAST_NEW_ALBUM = "newAlbum";
    public static final String BROADCAST_TASK_STATUS = "taskStatus";
    public static final String BROADCAST_TASK_STATUS_UPDATE_DOWNLOADING = "taskStatusUpdateDownloading";
    public static final String BROADCAST_TASK_STATUS_UPDATE_UPLOADING = "taskStatusUpdateUploading";

    @DatabaseField(columnName = UUID, id = true)
    private String uuid = java.util.UUID.randomUUID().toString();

    @DatabaseField(columnName = NAME)
    private String name;

    @DatabaseField(columnName = AUTHOR)
    private String author;

    @DatabaseField(columnName = AUTHOR_UID)
    private String authorUid;

    @DatabaseField(columnName = UPDATE_AT)
    private Date updateAt;

    @DatabaseField(columnName = QUANTITY)
    private int quantity;

    private List<Wallpaper> wallpapers;

    @DatabaseField(columnName = THUMBNAIL_PATH)
    @Ignore
    private String thumbnailPath;

    @DatabaseField(columnName = THUMBNAIL_URL)
    private String thumbnailUrl;

    @DatabaseField(columnName = THUMBNAIL_BASE64)
    private String thumbnailBase64;

    @DatabaseField(columnName = UPLOADED_AT)
    private Date uploadedAt;

    @DatabaseField(columnName = SHARED_AT)
    private Date sharedAt;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getAuthorUid() {
        return authorUid;
    }

    public void setAuthorUid(String authorUid) {
        this.authorUid = authorUid;
    }

    public void setUpdatedAt(Date date) {
        updateAt = date;
    }

    public Date getUpdateAt() {
        return updateAt;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public String getThumbnailBase64() {
        return thumbnailBase64;
    }

    public void setThumbnailBase64(String thumbnailBase64) {
        this.thumbnailBase64 = thumbnailBase64;
    }

    public Date getUploadedAt() {
        return uploadedAt;
    }

    public Date getSharedAt() {
        return sharedAt;
    }

    public void setSharedAt(Date sharedAt) {
        this.sharedAt = sharedAt;
    }

    public void setUploadedAt(Date uploadedAt) {
        this.uploadedAt = uploadedAt;
    }

    /**
     * Envia a miniatura do album para o firebase, salva o album local e envia as informações para o firebase.
     */
    public void saveAndUploadOnFirebase(final OnTaskFinish onTaskFinish) {
        // A missing or empty path, or a file that is gone, skips the upload and sends the album
        // with whatever thumbnailUrl it already has.
        if (StringUtils.isNotEmpty(thumbnailPath) && new File(thumbnailPath).exists()) {
            UploadTask uploadTask = FirebaseUtil.getStorageThumbsReference(this).putFile(Uri.fromFile(new File(thumbnailPath)));

            uploadTask.addOnSuccessListener(taskSnapshot -> {
                // The download URL must be set before either save so that both the local row and
                // the Firebase record carry it.
                thumbnailUrl = taskSnapshot.getDownloadUrl().toString();
                // Persisting here keeps the new thumbnailUrl locally even if the following
                // Firebase write fails.
                DAOAlbum.save(this);
                saveOnFirebase(onTaskFinish);
            }).addOnFailureListener(exception -> {
                // On upload failure nothing is saved and saveOnFirebase is never reached; only the
                // callback hears of it.
                if (onTaskFinish != null) {
                    onTaskFinish.onTaskFinsh(exception);
                }
            });
        } else {
            saveOnFirebase(onTaskFinish);
        }
    }

    public void saveOnFirebase(final OnTaskFinish onTaskFinish) {
        // The timestamp is set before the write so that it is part of the data sent and of the
        // later local save.
        setUploadedAt(DateUtils.getNow());
        FirebaseUtil.saveOnFireBase(FirebaseUtil.getDatabaseReference(), "albums", this)
                .addOnSuccessListener(aVoid -> {
                    // The local row is saved only after Firebase accepts the write, so a stored
                    // uploadedAt marks a completed upload.
                    DAOAlbum.save(this);

                    if (onTaskFinish != null) {
                        onTaskFinish.onTaskFinsh(null);
                    }
                }).addOnFailureListener(exception -> {
                    if (onTaskFinish != null) {
                        onTaskFinish.onTaskFinsh(exception);
                    }
                });
    }

    @Override
    public String getFirebaseKey() {
        return uuid;
    }

    @Override
    public boolean equals(Object o) {
        // Ids are compared ignoring case; two albums whose uuids are both null also count as
        // equal.
        return (o != null
                && o instanceof Album
                && StringUtils.equalsIgnoreCase(((Album) o).getUuid(), getUuid()));
    }

    /**
     * Matches equals: the same id in any letter case gives the same hash.
     */
    @Override
    public int hashCode() {
        return Objects.hashCode(StringUtils.lowerCase(getUuid(), Locale.ROOT));
    }

    /**
     * Retorna os wallpapers deste album.
     *
     * @return List<Wallpaper>
     */
    public List<Wallpaper> getWallpapers() {
        // A null or empty list triggers a query, so an album with no wallpapers queries the
        // database on every call; a non-empty list is kept and returned as is from then on.
        if (CollectionUtils.isEmpty(wallpapers)) {
            fetchWallpapers();
        }
        return wallpapers;
    }

    /**
     * Busca as imagens deste album salvas no banco de dados.
     */
    private void fetchWallpapers() {
        wallpapers = DAOWallpaper.getByAlbum(getUuid());
    }

    /**
     * Checa se este album pertence a mim.
     */
    public boolean isMime(){
        // Needs DAOUser.getMyUser() to return a user. A null authorUid matches only a null user
        // uid.
        return StringUtils.equalsIgnoreCase(getAuthorUid(), DAOUser.getMyUser().getUid());
    }
}
