package pereira.agnaldo.wallpaperchanger.firebase;

import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

import java.util.List;

import pereira.agnaldo.wallpaperchanger.database.dao.DAOAlbum;
import pereira.agnaldo.wallpaperchanger.database.dao.DAOWallpaper;
import pereira.agnaldo.wallpaperchanger.database.model.Album;
import pereira.agnaldo.wallpaperchanger.database.model.Wallpaper;
import pereira.agnaldo.wallpaperchanger.firebase.listener.BaseValueEventListener;
import pereira.agnaldo.wallpaperchanger.helpers.OnTaskFinish;

/**
 * Brings the signed-in user's remote albums into the local database.
 */
public class FirebaseLoadData {

    /**
     * Reads "albums" once and stores locally the albums, with their wallpapers, whose authorUid
     * is the user's uid. onTaskFinish gets null after that, or the error when the read fails.
     */
    public static void loadData(final FirebaseUser firebaseUser, final OnTaskFinish onTaskFinish) {
        FirebaseUtil.getDatabaseReference().child("albums").addListenerForSingleValueEvent(new BaseValueEventListener() {
            @Override
            public void onResultQuery(DataSnapshot dataSnapshot, DatabaseError databaseError) {
                if (databaseError == null) {
                    List<Album> albums = FirebaseUtil.parseList(dataSnapshot, Album.class);
                    for (Album album : albums) {
                        if (StringUtils.equals(album.getAuthorUid(), firebaseUser.getUid())) {
                            DAOAlbum.save(album);
                            List<Wallpaper> wallpapers = album.getWallpapers();
                            if (CollectionUtils.isNotEmpty(wallpapers)) {
                                for (Wallpaper wallpaper : wallpapers) {
                                    DAOWallpaper.save(wallpaper);
                                }
                            }
                        }
                    }
                    onTaskFinish.onTaskFinsh(null);
                } else {
                    onTaskFinish.onTaskFinsh(databaseError.toException());
                }
            }
        });
    }
}
