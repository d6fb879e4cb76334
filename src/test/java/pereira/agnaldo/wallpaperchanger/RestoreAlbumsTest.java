package pereira.agnaldo.wallpaperchanger;

import android.support.v7.widget.RecyclerView;

import com.google.firebase.auth.FirebaseUser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import pereira.agnaldo.wallpaperchanger.activity.MainActivity_;
import pereira.agnaldo.wallpaperchanger.database.dao.DAOAlbum;
import pereira.agnaldo.wallpaperchanger.database.dao.DAOWallpaper;
import pereira.agnaldo.wallpaperchanger.database.model.Album;
import pereira.agnaldo.wallpaperchanger.database.model.Wallpaper;
import pereira.agnaldo.wallpaperchanger.firebase.FirebaseLoadData;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static pereira.agnaldo.wallpaperchanger.ShareAndDownloadTest.list;
import static pereira.agnaldo.wallpaperchanger.ShareAndDownloadTest.row;
import static pereira.agnaldo.wallpaperchanger.ShareAndDownloadTest.share;
import static pereira.agnaldo.wallpaperchanger.TestSupport.text;
import static pereira.agnaldo.wallpaperchanger.TestSupport.waitUntil;

/**
 * Signing in on a fresh install brings my own shared albums back from the remote database.
 */
@RunWith(RobolectricTestRunner.class)
public class RestoreAlbumsTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        TestSupport.grantStorage();
    }

    @Test
    public void signingInOnAFreshInstallShowsMyRemoteAlbumsOnly() throws Exception {
        Album beach = share(TestSupport.signIn("ann-token", "Ann"), "Beach", 0xff0000, 0x00ff00);
        Album hills = share(TestSupport.signIn("bob-token", "Bob"), "Hills", 0x0000ff);
        DAOAlbum.delete(beach);
        DAOAlbum.delete(hills);

        FirebaseUser me = TestSupport.signIn("ann-token", "Ann");
        List<Exception> result = new ArrayList<>();
        FirebaseLoadData.loadData(me, result::add);
        waitUntil(() -> result.size() == 1);
        assertNull(result.get(0));

        MainActivity_ activity = Robolectric.buildActivity(MainActivity_.class).setup().get();
        RecyclerView albums = list(activity, 0);
        waitUntil(() -> row(albums, 0) != null);
        assertEquals(1, albums.getAdapter().getItemCount());
        assertEquals("Beach", text(row(albums, 0), R.id.album_name));
        assertEquals("2", text(row(albums, 0), R.id.quantity));
        assertNull(DAOAlbum.getByUid(hills.getUuid()));
        List<Wallpaper> wallpapers = DAOWallpaper.getByAlbum(beach.getUuid());
        assertEquals(2, wallpapers.size());
        for (Wallpaper wallpaper : wallpapers) {
            assertNotNull(wallpaper.getWallpaperUrl());
        }
    }
}
