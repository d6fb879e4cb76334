/*
 * Static access to the Wallpaper table through the ORMLite DAO that DatabaseManager's helper
 * provides, keyed by the wallpaper's String uuid. Each call fetches the DAO anew. Every
 * SQLException is printed and swallowed, so callers get null, an empty list or no change instead
 * of an error.
 */
package pereira.agnaldo.wallpaperchanger.database.dao;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.SelectArg;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import pereira.agnaldo.wallpaperchanger.database.DatabaseManager;
import pereira.agnaldo.wallpaperchanger.database.model.Wallpaper;

/**
 * Local storage of wallpapers.
 */
public class DAOWallpaper {

    private static Dao<Wallpaper, String> getDao() throws SQLException {
        return DatabaseManager.getHelper().getDao(Wallpaper.class);
    }

    public static void save(Wallpaper wallpaper) {
        try {
            // createOrUpdate inserts when no row has the wallpaper's id and updates that row
            // otherwise, so saving the same wallpaper twice keeps one row.
            getDao().createOrUpdate(wallpaper);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Null for a null or unknown uuid.
     */
    public static Wallpaper getByUid(String uuid) {
        // queryForId is only reached with a uuid; a null one returns null straight away.
        if (uuid == null) {
            return null;
        }
        try {
            return getDao().queryForId(uuid);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The album's wallpapers by their "order" column, first to last.
     */
    public static List<Wallpaper> getByAlbum(String albumUuid) {
        try {
            // SelectArg binds albumUuid as a query argument rather than putting its text into the
            // SQL; true means ascending order.
            return getDao().queryBuilder()
                    .orderBy(Wallpaper.ORDER, true)
                    .where().eq(Wallpaper.ALBUM_UUID, new SelectArg(albumUuid))
                    .query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // An empty list on failure lets callers iterate without a null check.
        return new ArrayList<>();
    }

    public static void deleteAllByAlbum(String albumUuid) {
        try {
            DeleteBuilder<Wallpaper, String> deleteBuilder = getDao().deleteBuilder();
            // Only rows whose album uuid equals albumUuid are deleted; other albums' wallpapers
            // stay.
            deleteBuilder.where().eq(Wallpaper.ALBUM_UUID, new SelectArg(albumUuid));
            deleteBuilder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
