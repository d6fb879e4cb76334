/*
 * Exercises the Albums tab of MainActivity_ on albums stored directly through the DAOs. Covered
 * are row texts, the first-run tutorial overlay, opening the editor and coming back, and deleting.
 * Selection is toggled by long press, and each delete waits for the yes or no answer in a dialog.
 * After each answer the DAO records and the adapter count are checked together.
 */
package pereira.agnaldo.wallpaperchanger.albums;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;

import pereira.agnaldo.wallpaperchanger.R;
import pereira.agnaldo.wallpaperchanger.TestSupport;
import pereira.agnaldo.wallpaperchanger.activity.MainActivity_;
import pereira.agnaldo.wallpaperchanger.activity.fragment.AlbumFragment_;
import pereira.agnaldo.wallpaperchanger.activity.fragment.AlbumsFragment_;
import pereira.agnaldo.wallpaperchanger.database.dao.DAOAlbum;
import pereira.agnaldo.wallpaperchanger.database.dao.DAOWallpaper;
import pereira.agnaldo.wallpaperchanger.database.model.Album;
import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pereira.agnaldo.wallpaperchanger.TestSupport.find;
import static pereira.agnaldo.wallpaperchanger.TestSupport.storeAlbum;
import static pereira.agnaldo.wallpaperchanger.TestSupport.text;
import static pereira.agnaldo.wallpaperchanger.albums.Screens.*;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AlbumsTabTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The signed-in user's uid, used as the author uid so the stored albums are her own.
     */
    private String uid;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        uid = TestSupport.signIn("token-ana", "Ana").getUid();
        TestSupport.grantStorage();
    }

    /**
     * Searches only the decor view's direct children for the tutorial overlay; returns null when
     * none is attached.
     */
    private static MaterialShowcaseView showcase(MainActivity_ activity) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        for (int i = 0; i < decor.getChildCount(); i++) {
            if (decor.getChildAt(i) instanceof MaterialShowcaseView) {
                return (MaterialShowcaseView) decor.getChildAt(i);
            }
        }
        return null;
    }

    private static RecyclerView albums(MainActivity_ activity, int rows) throws InterruptedException {
        return waitForRows(list(find(activity, AlbumsFragment_.class)), rows);
    }

    @Test
    public void albumsTabListsShowsTutorialOnceOpensAndDeletes() throws Exception {
        File a = TestSupport.writeImage(folder.newFile("a.jpg"), 0xff0000);
        File b = TestSupport.writeImage(folder.newFile("b.jpg"), 0x00ff00);
        Album beach = storeAlbum("Beach", uid, "Someone", a, b);

        MainActivity_ main = startMain();
        RecyclerView rows = albums(main, 1);
        assertEquals("Beach", text(row(rows, 0), R.id.album_name));
        // The quantity shows the two pictures the album was stored with.
        assertEquals("2", text(row(rows, 0), R.id.quantity));
        showcase(main).dismiss();
        // A second MainActivity started after the dismissal shows no tutorial, so the dismissal
        // outlasts the first activity.
        assertNull(showcase(startMain()));

        tap(rows, 0);
        AlbumFragment_ editor = find(main, AlbumFragment_.class);
        assertEquals("Beach", text(editor.getView(), R.id.album_name));
        assertEquals(2, waitForRows(list(editor), 2).getAdapter().getItemCount());

        main.onBackPressed();
        // Back removes the editor; the 200 ms clock advance lets delayed main-thread work run
        // before the list is read again.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
        rows = albums(main, 1);
        assertEquals("Beach", text(row(rows, 0), R.id.album_name));
        // A long press selects the row, which shows its delete button.
        row(rows, 0).performLongClick();
        TestSupport.idle();
        View delete = row(rows, 0).findViewById(R.id.delete);
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.ask_realy_delete_album), text(dialog.getWindow().getDecorView(), R.id.alert_message));
        // Yes removes the album, its wallpapers and its row.
        dialog.findViewById(R.id.yes_buttom).performClick();
        TestSupport.idle();
        assertNull(DAOAlbum.getByUid(beach.getUuid()));
        assertTrue(DAOWallpaper.getByAlbum(beach.getUuid()).isEmpty());
        assertEquals(0, rows.getAdapter().getItemCount());
    }

    @Test
    public void deletingSelectedAlbumsOneAfterTheOtherRemovesTheirRows() throws Exception {
        for (String name : new String[]{"A", "B", "C"}) {
            storeAlbum(name, uid, "Someone", TestSupport.writeImage(folder.newFile(name + ".jpg"), 0xff0000));
        }
        RecyclerView rows = albums(startMain(), 3);
        // All three rows are selected before any delete.
        for (int i = 0; i < 3; i++) {
            row(rows, i).performLongClick();
        }
        waitForRows(rows, 3);
        // Runs with left equal to 2 and then 1: each pass deletes row 0 after confirming, so two
        // of the three albums go. The remaining row must match the one album still stored.
        for (int left = 2; left > 0; left--) {
            row(rows, 0).findViewById(R.id.delete).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.yes_buttom).performClick();
            waitForRows(rows, left);
        }
        assertEquals(DAOAlbum.getAll().get(0).getName(), text(row(rows, 0), R.id.album_name));
    }

    @Test
    public void deleteAnsweredNoKeepsTheAlbumAndASecondLongPressUnselects() throws Exception {
        Album beach = storeAlbum("Beach", uid, "Someone", TestSupport.writeImage(folder.newFile("a.jpg"), 0xff0000));
        RecyclerView rows = albums(startMain(), 1);
        row(rows, 0).performLongClick();
        TestSupport.idle();
        row(rows, 0).findViewById(R.id.delete).performClick();
        // No keeps the album, its one wallpaper and its row.
        ShadowDialog.getLatestDialog().findViewById(R.id.no_buttom).performClick();
        TestSupport.idle();
        assertNotNull(DAOAlbum.getByUid(beach.getUuid()));
        assertEquals(1, DAOWallpaper.getByAlbum(beach.getUuid()).size());
        assertEquals(1, rows.getAdapter().getItemCount());

        // A second long press on a selected row unselects it, which hides the delete button again.
        row(rows, 0).performLongClick();
        TestSupport.idle();
        assertEquals(View.GONE, row(rows, 0).findViewById(R.id.delete).getVisibility());
    }
}
