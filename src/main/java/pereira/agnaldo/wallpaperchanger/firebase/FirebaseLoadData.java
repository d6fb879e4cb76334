package pereira.agnaldo.wallpaperchanger.firebase;

import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;

import org.apache.commons.lang3.StringUtils;

import java.util.List;

import pereira.agnaldo.wallpaperchanger.database.DatabaseManager;
import pereira.agnaldo.wallpaperchanger.database.model.Album;
import pereira.agnaldo.wallpaperchanger.firebase.listener.BaseValueEventListener;
import pereira.agnaldo.wallpaperchanger.helpers.OnTaskFinish;
import pereira.agnaldo.wallpaperchanger.service.DownloadAlbumService_;

/**
 * Brings the signed-in user's remote albums, with their pictures, onto the device.
 */
public class FirebaseLoadData {

    /**
     * Reads "albums" once and hands the albums whose authorUid is the user's uid to
     * DownloadAlbumService_, which downloads their wallpapers and stores them locally. onTaskFinish
     * gets null after that, or the error when the read fails.
     */
    public static void loadData(final FirebaseUser firebaseUser, final OnTaskFinish onTaskFinish) {
        FirebaseUtil.getDatabaseReference().child("albums").addListenerForSingleValueEvent(new BaseValueEventListener() {
            @Override
            public void onResultQuery(DataSnapshot dataSnapshot, DatabaseError databaseError) {
                if (databaseError == null) {
                    List<Album> albums = FirebaseUtil.parseList(dataSnapshot, Album.class);
                    for (Album album : albums) {
                        if (StringUtils.equals(album.getAuthorUid(), firebaseUser.getUid())) {
                            DownloadAlbumService_.intent(DatabaseManager.context).extra("uiid", album.getUuid()).start();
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
