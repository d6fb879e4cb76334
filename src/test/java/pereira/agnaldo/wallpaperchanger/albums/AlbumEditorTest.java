/*
 * Drives the album editor inside MainActivity_ end to end: open an album, add pictures through
 * SelectActivity_, select and delete rows, save, then read the Album and Wallpaper records back.
 * Robolectric does not start or answer activities for results, so menu builds the picker from the
 * intent the app started. done then hands the picker's result back to main with that same intent.
 * Both helpers share one IntentForResult slot and must run in that order.
 */
package pereira.agnaldo.wallpaperchanger.albums;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;


import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.List;

import pereira.agnaldo.wallpaperchanger.R;
import pereira.agnaldo.wallpaperchanger.TestSupport;
import pereira.agnaldo.wallpaperchanger.activity.MainActivity_;
import pereira.agnaldo.wallpaperchanger.activity.SelectActivity_;
import pereira.agnaldo.wallpaperchanger.activity.fragment.AlbumFragment_;
import pereira.agnaldo.wallpaperchanger.activity.fragment.AlbumsFragment_;
import pereira.agnaldo.wallpaperchanger.database.dao.DAOAlbum;
import pereira.agnaldo.wallpaperchanger.database.dao.DAOUser;
import pereira.agnaldo.wallpaperchanger.database.dao.DAOWallpaper;
import pereira.agnaldo.wallpaperchanger.database.model.Album;
import pereira.agnaldo.wallpaperchanger.database.model.Wallpaper;
import pereira.agnaldo.wallpaperchanger.helpers.Files;
import pereira.agnaldo.wallpaperchanger.helpers.ImageUtils;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pereira.agnaldo.wallpaperchanger.TestSupport.find;
import static pereira.agnaldo.wallpaperchanger.TestSupport.storeAlbum;
import static pereira.agnaldo.wallpaperchanger.TestSupport.text;
import static pereira.agnaldo.wallpaperchanger.albums.Screens.*;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AlbumEditorTest {

    /**
     * Holds the picture files; JUnit deletes it after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private File p1, p2, p3, t1, t2;

    /**
     * Each test starts signed out with an empty remote database, then signs in Ana, so albums
     * stored with her uid count as her own.
     */
    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        TestSupport.signIn("token-ana", "Ana");
        TestSupport.grantStorage();
        // Five one-colour JPEGs in two folders, three in photos and two in trips; the tests tap
        // these folder and file names in the picker.
        p1 = TestSupport.writeImage(new File(folder.getRoot(), "photos/p1.jpg"), 0xff0000);
        p2 = TestSupport.writeImage(new File(folder.getRoot(), "photos/p2.jpg"), 0x00ff00);
        p3 = TestSupport.writeImage(new File(folder.getRoot(), "photos/p3.jpg"), 0x0000ff);
        t1 = TestSupport.writeImage(new File(folder.getRoot(), "trips/t1.jpg"), 0xffff00);
        t2 = TestSupport.writeImage(new File(folder.getRoot(), "trips/t2.jpg"), 0x00ffff);
        devicePictures(p1, p2, p3, t1, t2);
    }

    private AlbumFragment_ openNewAlbum(MainActivity_ main) throws InterruptedException {
        // Clicks the add button on the Albums tab, then idles so the fragment change commits
        // before the shown editor is looked up.
        find(main, AlbumsFragment_.class).getView().findViewById(R.id.fab_add_album).performClick();
        TestSupport.idle();
        AlbumFragment_ editor = find(main, AlbumFragment_.class);
        // A new album opens with an empty list.
        waitForRows(list(editor), 0);
        return editor;
    }

    /** Picks menu entry (Add image / Add folder) and returns the picker the app started. */
    private SelectActivity_ menu(MainActivity_ main, AlbumFragment_ editor, int entry, ShadowActivity.IntentForResult[] started) throws InterruptedException {
        // The two rows waited for below are the folders photos and trips.
        editor.getView().findViewById(R.id.fab_add).performClick();
        withText(editor.getView().findViewById(R.id.fabMenu), main.getString(entry)).performClick();
        // Taking the next started activity consumes it, so each later call gets the newly started
        // picker.
        started[0] = shadowOf(main).getNextStartedActivityForResult();
        SelectActivity_ picker = startPicker(started[0].intent);
        waitForRows(list(picker), 2);
        return picker;
    }

    private void done(MainActivity_ main, SelectActivity_ picker, ShadowActivity.IntentForResult started) {
        // Done must finish the picker. Its result code and intent are then passed back to main
        // with the original intent, so main sees the request code it used.
        picker.findViewById(R.id.done).performClick();
        assertTrue(picker.isFinishing());
        shadowOf(main).receiveResult(started.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /** Done in the editor: the Albums tab shows again with its rows and no overlay. */
    private RecyclerView saveAlbum(MainActivity_ main, AlbumFragment_ editor, int albums) throws InterruptedException {
        editor.getView().findViewById(R.id.done).performClick();
        // Both conditions are needed: the editor leaves before the saving overlay may be gone.
        TestSupport.waitUntil(() -> !editor.isAdded() && !main.isShowingLoading());
        return waitForRows(list(find(main, AlbumsFragment_.class)), albums);
    }

    @Test
    public void newAlbumFromPickedImagesAndFolderIsSavedAndListed() throws Exception {
        MainActivity_ main = startMain();
        AlbumFragment_ editor = openNewAlbum(main);
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];

        SelectActivity_ picker = menu(main, editor, R.string.add_image, started);
        // Each menu entry starts the picker with its own request code: 6550 for an image, 6549 for
        // a folder below.
        assertEquals(6550, started[0].requestCode);
        tap(list(picker), "photos");
        RecyclerView images = waitForRows(list(picker), 3);
        tap(images, "p1.jpg");
        tap(images, "p3.jpg");
        done(main, picker, started[0]);
        RecyclerView items = waitForRows(list(editor), 2);
        // The pick order is not fixed, so either order of the two names is accepted.
        assertTrue(names(items).matches("p1.jpg,p3.jpg|p3.jpg,p1.jpg"));

        picker = menu(main, editor, R.string.add_folder, started);
        assertEquals(6549, started[0].requestCode);
        tap(list(picker), "trips");
        done(main, picker, started[0]);
        // The two picked images plus both files of trips give four rows.
        items = waitForRows(list(editor), 4);

        // Selects the first row so that delete removes it, leaving one of p1/p3 and then both
        // trips files.
        tap(items, 0);
        editor.getView().findViewById(R.id.delete).performClick();
        items = waitForRows(list(editor), 3);
        assertTrue(names(items).matches("p[13].jpg,t[12].jpg,t[12].jpg"));
        // Kept to check that the stored wallpapers follow the editor's order.
        String order = names(items);
        ((TextView) editor.getView().findViewById(R.id.album_name)).setText("Holidays");
        RecyclerView albums = saveAlbum(main, editor, 1);
        assertEquals("Holidays", text(row(albums, 0), R.id.album_name));

        Album album = DAOAlbum.getAll().get(0);
        assertEquals("Holidays", album.getName());
        assertEquals(3, album.getQuantity());
        List<Wallpaper> wallpapers = DAOWallpaper.getByAlbum(album.getUuid());
        assertEquals(order, paths(wallpapers));
        for (Wallpaper wallpaper : wallpapers) {
            // Every stored wallpaper must carry a Base64 thumbnail that decodes to a bitmap.
            assertNotNull(ImageUtils.getBitmapFromBase64(wallpaper.getThumbnailBase64()));
        }
        assertTrue(new File(Files.getThumbsDir(), album.getUuid() + ".jpg").exists());
    }

    @Test
    public void doneWithNoPicturesAsksForOneAndStoresNothing() throws Exception {
        MainActivity_ main = startMain();
        AlbumFragment_ editor = openNewAlbum(main);
        editor.getView().findViewById(R.id.done).performClick();
        TestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals(main.getString(R.string.select_at_leat_one_image),
                text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.alert_message));
        assertTrue(DAOAlbum.getAll().isEmpty());
        assertSame(editor, find(main, AlbumFragment_.class));
    }

    @Test
    public void aPictureAlreadyInTheAlbumIsNotAddedTwice() throws Exception {
        MainActivity_ main = startMain();
        AlbumFragment_ editor = openNewAlbum(main);
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        // Picks p2 twice; after each pick the editor holds exactly one row, so the second pick
        // adds no duplicate.
        for (int pick = 0; pick < 2; pick++) {
            SelectActivity_ picker = menu(main, editor, R.string.add_image, started);
            tap(list(picker), "photos");
            tap(waitForRows(list(picker), 3), "p2.jpg");
            done(main, picker, started[0]);
            assertEquals("p2.jpg", names(waitForRows(list(editor), 1)));
        }
    }

    @Test
    public void editingKeepsTheStoredOrderAndSavesTheNewOne() throws Exception {
        // storeAlbum writes orders 0 to 3 for p3, p1, t2, p2. The loop turns each into 3 minus
        // that: p2 0, t2 1, p1 2, p3 3. The editor therefore shows p2,t2,p1,p3, following the
        // stored order and not the insert order.
        Album album = storeAlbum("Mix", DAOUser.getMyUser().getUid(), "Someone", p3, p1, t2, p2);
        for (Wallpaper wallpaper : DAOWallpaper.getByAlbum(album.getUuid())) {
            wallpaper.setOrder(3 - wallpaper.getOrder());
            DAOWallpaper.save(wallpaper);
        }
        MainActivity_ main = startMain();
        tap(waitForRows(list(find(main, AlbumsFragment_.class)), 1), 0);
        AlbumFragment_ editor = find(main, AlbumFragment_.class);
        RecyclerView items = waitForRows(list(editor), 4);
        assertEquals("p2.jpg,t2.jpg,p1.jpg,p3.jpg", names(items));

        tap(items, "t2.jpg");
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        draw(main);
        editor.getView().findViewById(R.id.delete).performClick();
        waitForRows(items, 3);
        // After deleting t2, the saved order is p2, p1, p3, and the last one has order 2, so
        // orders are compacted to 0..2.
        saveAlbum(main, editor, 1);
        assertEquals(3, DAOAlbum.getByUid(album.getUuid()).getQuantity());
        List<Wallpaper> wallpapers = DAOWallpaper.getByAlbum(album.getUuid());
        assertEquals("p2.jpg,p1.jpg,p3.jpg", paths(wallpapers));
        assertEquals(2, wallpapers.get(2).getOrder());
    }

    /** A stored picture that has only its thumbnail, no path, stays beside a picture added to it. */
    @Test
    public void aPictureIsAddedBesideOneWithNoPath() throws Exception {
        Album album = storeAlbum("Mix", DAOUser.getMyUser().getUid(), "Ana", p1);
        // Blanking the path leaves a wallpaper with only its thumbnail; the added p2 must land in
        // row 1, after it.
        Wallpaper noPath = DAOWallpaper.getByAlbum(album.getUuid()).get(0);
        noPath.setWallpaperPath("");
        DAOWallpaper.save(noPath);
        MainActivity_ main = startMain();
        tap(waitForRows(list(find(main, AlbumsFragment_.class)), 1), 0);
        AlbumFragment_ editor = find(main, AlbumFragment_.class);
        waitForRows(list(editor), 1);
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        SelectActivity_ picker = menu(main, editor, R.string.add_image, started);
        tap(list(picker), "photos");
        tap(waitForRows(list(picker), 3), "p2.jpg");
        done(main, picker, started[0]);
        assertEquals("p2.jpg", text(row(waitForRows(list(editor), 2), 1), R.id.name_image));
    }

    @Test
    public void anotherAuthorsAlbumIsReadOnlyAndATapOpensTheViewer() throws Exception {
        // The picture is written inside the app's wallpaper folder, and the album is stored with
        // an author uid that is not Ana's.
        File picture = TestSupport.writeImage(new File(Files.getWallpaperDir(), "shared.jpg"), 0x808080);
        storeAlbum("Bob's", "uid-bob", "Someone", picture);
        MainActivity_ main = startMain();
        RecyclerView albums = waitForRows(list(find(main, AlbumsFragment_.class)), 1);
        assertEquals("Someone", text(row(albums, 0), R.id.author_name));
        tap(albums, 0);
        AlbumFragment_ editor = find(main, AlbumFragment_.class);
        // For a foreign album, adding and saving are hidden and the name can't be edited.
        assertEquals(View.GONE, editor.getView().findViewById(R.id.fab_add).getVisibility());
        assertEquals(View.GONE, editor.getView().findViewById(R.id.done).getVisibility());
        assertFalse(editor.getView().findViewById(R.id.album_name).isEnabled());

        // Tapping a row opens the image through a content URI and does not select it; the selected
        // count stays 0.
        tap(waitForRows(list(editor), 1), 0);
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("content", view.getData().getScheme());
        assertEquals("pereira.agnaldo.wallpaperchanger.provider.GenericFileProvider", view.getData().getAuthority());
        assertEquals("image/*", view.getType());
        assertTrue(view.getData().getPath().endsWith("/shared.jpg"));
        assertEquals(0, ((pereira.agnaldo.wallpaperchanger.adapter.BaseListAdapter) list(editor).getAdapter()).getSelectedCount());
    }
}
