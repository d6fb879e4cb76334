/*
 * Static helpers over ORMLite's Dao for Album, keyed by the uuid String. Each SQLException is
 * printed and swallowed, so callers see null, an empty list, or nothing at all instead of an
 * error.
 */
package pereira.agnaldo.wallpaperchanger.database.dao;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.ArrayList;

import pereira.agnaldo.wallpaperchanger.database.DatabaseManager;
import pereira.agnaldo.wallpaperchanger.database.model.Album;

/**
 * Local storage of albums.
 */
public class DAOAlbum {

    private static Dao<Album, String> getDao() throws SQLException {
        return DatabaseManager.getHelper().getDao(Album.class);
    }

    public static void save(Album album) {
        try {
            // Inserts when no row has the album's id, and otherwise updates that row.
            getDao().createOrUpdate(album);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Null when no album has this uuid.
     */
    public static Album getByUid(String uuid) {
        try {
            return getDao().queryForId(uuid);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static ArrayList<Album> getAll() {
        try {
            // Copied into an ArrayList; on an error the caller gets a new empty list, never null.
            return new ArrayList<>(getDao().queryForAll());
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    /**
     * Deletes the album and its wallpapers.
     */
    public static void delete(Album album) {
        try {
            // Wallpapers are deleted before the album row; if that step throws, the album row is
            // left in place.
            DAOWallpaper.deleteAllByAlbum(album.getUuid());
            getDao().deleteById(album.getUuid());
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
