/*
 * Simulates a fresh device for a user whose album already exists remotely. The album is first
 * shared through the upload service, then its picture files and local record are removed and the
 * user is signed out. Signing in again through the login screen's Google button, with a faked
 * sign-in result, leads to the main screen. There the download service run must rebuild the album
 * row with three pictures stored in the wallpaper directory. Starting playback on that row must
 * then make the shadow wallpaper manager show the first restored picture.
 */
package pereira.agnaldo.wallpaperchanger;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.google.android.gms.auth.api.signin.GoogleSignIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.List;

import pereira.agnaldo.wallpaperchanger.activity.LoginActivity_;
import pereira.agnaldo.wallpaperchanger.activity.MainActivity_;
import pereira.agnaldo.wallpaperchanger.database.dao.DAOAlbum;
import pereira.agnaldo.wallpaperchanger.database.dao.DAOWallpaper;
import pereira.agnaldo.wallpaperchanger.database.model.Album;
import pereira.agnaldo.wallpaperchanger.database.model.Wallpaper;
import pereira.agnaldo.wallpaperchanger.helpers.Files;
import pereira.agnaldo.wallpaperchanger.service.DownloadAlbumService_;
import pereira.agnaldo.wallpaperchanger.service.WallpaperChangerService_;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pereira.agnaldo.wallpaperchanger.ShareAndDownloadTest.list;
import static pereira.agnaldo.wallpaperchanger.ShareAndDownloadTest.row;
import static pereira.agnaldo.wallpaperchanger.ShareAndDownloadTest.runNextService;
import static pereira.agnaldo.wallpaperchanger.ShareAndDownloadTest.share;
import static pereira.agnaldo.wallpaperchanger.TestSupport.app;
import static pereira.agnaldo.wallpaperchanger.TestSupport.text;
import static pereira.agnaldo.wallpaperchanger.TestSupport.waitUntil;

/**
 * Signing in on a new device brings my own shared albums back, with their pictures.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PresentationTest.ShadowWallpaperManager.class)
public class RestoreAlbumsTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        TestSupport.grantStorage();
    }

    @Test
    public void signingInOnANewDeviceRestoresMyAlbumsWithTheirPictures() throws Exception {
        // Three colours give three picture files, which is why the restored row must show the
        // count 3.
        Album beach = share(TestSupport.signIn("ann-token", "Ann"), "Beach", 0xff0000, 0x00ff00, 0x0000ff);
        // Deleting the files and then the local album, while the remote copy stays, leaves this
        // device as if it had never held the album.
        for (Wallpaper wallpaper : DAOWallpaper.getByAlbum(beach.getUuid())) {
            new File(wallpaper.getWallpaperPath()).delete();
        }
        DAOAlbum.delete(beach);
        TestSupport.signOut();

        LoginActivity_ login = Robolectric.buildActivity(LoginActivity_.class).setup().get();
        TestSupport.idle();
        login.findViewById(R.id.sign_in_google_custom_button).performClick();
        // Answers the activity the button started for a result with OK, an id and the same token
        // used to share, so the login signs the album's author in again.
        shadowOf(login).receiveResult(shadowOf(login).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra(GoogleSignIn.EXTRA_ID, "g-1").putExtra(GoogleSignIn.EXTRA_ID_TOKEN, "ann-token"));
        // The close button appears only after sign-in completes, so the test waits for it before
        // clicking.
        waitUntil(() -> login.findViewById(R.id.close) != null);
        login.findViewById(R.id.close).performClick();
        // The main screen is built from the intent the login screen started on close; the download
        // service it requested is then run by hand.
        MainActivity_ main = Robolectric.buildActivity(MainActivity_.class, shadowOf(login).getNextStartedActivity()).setup().get();
        runNextService(DownloadAlbumService_.class);
        RecyclerView albums = list(main, 0);
        waitUntil(() -> row(albums, 0) != null);
        assertEquals("Beach", text(row(albums, 0), R.id.album_name));
        assertEquals("3", text(row(albums, 0), R.id.quantity));
        // These records are queried by the uuid the album had before deletion; each must sit
        // directly in the wallpaper directory and exist on disk.
        List<Wallpaper> wallpapers = DAOWallpaper.getByAlbum(beach.getUuid());
        for (Wallpaper wallpaper : wallpapers) {
            assertEquals(new File(Files.getWallpaperDir()), new File(wallpaper.getWallpaperPath()).getParentFile());
            assertTrue(new File(wallpaper.getWallpaperPath()).exists());
        }

        // Emptying the list of earlier starts lets runNextService reach the changer service
        // started by the play button rather than an older start.
        shadowOf(app()).clearStartedServices();
        row(albums, 0).findViewById(R.id.play_stop).performClick();
        runNextService(WallpaperChangerService_.class);
        // Waits until the text of the shadow's shown field contains the path of the first restored
        // picture.
        waitUntil(() -> String.valueOf(PresentationTest.ShadowWallpaperManager.shown).contains(wallpapers.get(0).getWallpaperPath()));
    }
}
