package pereira.agnaldo.wallpaperchanger.database.dao;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

import pereira.agnaldo.wallpaperchanger.database.DatabaseManager;
import pereira.agnaldo.wallpaperchanger.database.model.User;

/**
 * Local storage of users.
 */
public class DAOUser {

    private static Dao<User, String> getDao() throws SQLException {
        return DatabaseManager.getHelper().getDao(User.class);
    }

    public static void save(User user) {
        try {
            getDao().createOrUpdate(user);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * The stored user of the signed-in Firebase user; null when nobody is signed in or the user
     * was not stored.
     */
    public static User getMyUser() {
        FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        if (firebaseUser == null) {
            return null;
        }
        try {
            return getDao().queryForId(firebaseUser.getUid());
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }
}
