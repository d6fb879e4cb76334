/*
 * Holds a single ORMLite open helper for the app's SQLite file. init must run before getHelper,
 * which returns null until then, and the DAO classes call getHelper on every operation. When the
 * file is first created, the helper creates the Album, User and Wallpaper tables.
 */
package pereira.agnaldo.wallpaperchanger.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

import pereira.agnaldo.wallpaperchanger.database.model.Album;
import pereira.agnaldo.wallpaperchanger.database.model.User;
import pereira.agnaldo.wallpaperchanger.database.model.Wallpaper;

/**
 * Opens the local SQLite database through ORMLite and keeps the application context.
 */
public class DatabaseManager extends OrmLiteSqliteOpenHelper {

    private static final String DATABASE_NAME = "wallpaperchanger.db";
    private static final int DATABASE_VERSION = 1;

    /**
     * Set by init to the application context, so the value outlives any activity that was passed
     * in.
     */
    public static Context context;

    private static DatabaseManager instance;

    private DatabaseManager(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
        // Calling init again replaces the helper with a new one.
        instance = new DatabaseManager(context);
    }

    public static DatabaseManager getHelper() {
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            TableUtils.createTable(connectionSource, Album.class);
            TableUtils.createTable(connectionSource, User.class);
            TableUtils.createTable(connectionSource, Wallpaper.class);
        } catch (SQLException e) {
            // A failure on any table is rethrown unchecked, so opening the database fails; tables
            // created before it are not removed here.
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        // Only version 1 exists so far.
    }
}
