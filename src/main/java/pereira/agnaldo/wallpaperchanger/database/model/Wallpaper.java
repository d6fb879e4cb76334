/*
 * Wallpaper is a single image entry in the local "Wallpaper" table. It points to its album by
 * albumUuid and carries an order value and a Base64 thumbnail. Every new instance gets a random
 * UUID in its constructor. saveOnFireBase writes it to Firebase under "wallpaper" and returns the
 * Task to the caller. Equality and hashing use the uuid, ignoring case.
 */
package pereira.agnaldo.wallpaperchanger.database.model;

import com.google.android.gms.tasks.Task;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Locale;
import java.util.Objects;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

import pereira.agnaldo.wallpaperchanger.firebase.FirebaseUtil;
import pereira.agnaldo.wallpaperchanger.firebase.interfaces.IBaseEntityFirebase;
import pereira.agnaldo.wallpaperchanger.firebase.interfaces.Ignore;

/**
 * Classe responsável por manter a imagem
 */
@DatabaseTable(tableName = "Wallpaper")
public class Wallpaper implements IBaseEntityFirebase, Serializable {
    public static final String UID = "uuid";
    public static final String ALBUM_UUID = "albumUuid";
    public static final String WALLPAPER_URL = "wallpaperUrl";
    public static final String WALLPAPER_PATH = "wallpaperPath";
    public static final String ORDER = "order";
    public static final String THUMBNAIL_BASE64 = "thumbnailBase64";

    @DatabaseField(columnName = UID, id = true)
    private String uuid;

    @DatabaseField(columnName = ALBUM_UUID)
    private String albumUuid;

    @DatabaseField(columnName = WALLPAPER_URL)
    private String wallpaperUrl;

    @DatabaseField(columnName = WALLPAPER_PATH)
    @Ignore
    private String wallpaperPath;

    @DatabaseField(columnName = ORDER)
    private int order;

    @DatabaseField(columnName = THUMBNAIL_BASE64)
    private String thumbnailBase64;

    public Wallpaper() {
        // Runs for every construction, so each instance has a non-null id before any field is set.
        setUuid(UUID.randomUUID().toString());
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getAlbumUuid() {
        return albumUuid;
    }

    public void setAlbumUuid(String albumUuid) {
        this.albumUuid = albumUuid;
    }

    public String getWallpaperUrl() {
        return wallpaperUrl;
    }

    public void setWallpaperUrl(String wallpaperUrl) {
        this.wallpaperUrl = wallpaperUrl;
    }

    public String getWallpaperPath() {
        return wallpaperPath;
    }

    public void setWallpaperPath(String wallpaperPath) {
        this.wallpaperPath = wallpaperPath;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public String getThumbnailBase64() {
        return thumbnailBase64;
    }

    public void setThumbnailBase64(String thumbnailBase64) {
        this.thumbnailBase64 = thumbnailBase64;
    }

    /**
     * Save reference of image in firebase.
     */
    public Task<Void> saveOnFireBase() {
        // Unlike Album.saveOnFirebase, this sets no timestamp and saves nothing locally; the
        // caller attaches any listeners.
        return FirebaseUtil.saveOnFireBase(FirebaseUtil.getDatabaseReference(), "wallpaper", this);
    }

    @Override
    public String getFirebaseKey() {
        return uuid;
    }

    @Override
    public boolean equals(Object o) {
        // Ids are compared ignoring case, and two null uuids are equal, matching hashCode.
        return (o != null
                && o instanceof Wallpaper
                && StringUtils.equalsIgnoreCase(((Wallpaper) o).getUuid(), getUuid()));
    }

    /**
     * Matches equals: the same id in any letter case gives the same hash.
     */
    @Override
    public int hashCode() {
        return Objects.hashCode(StringUtils.lowerCase(getUuid(), Locale.ROOT));
    }
}
