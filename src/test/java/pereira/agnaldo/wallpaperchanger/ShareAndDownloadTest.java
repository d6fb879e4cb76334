/*
 * Drives album sharing, browsing and downloading end to end in Robolectric. Services are built and
 * started by hand, and the remote database is read back through single-value listeners. Each test
 * signs users in through TestSupport to create albums as different authors, then starts the upload
 * or download service. It waits for list rows, local DAO records and status broadcasts to settle.
 * The static helpers are shared with RestoreAlbumsTest: storeAlbum writes one image per colour and
 * stores the album, share runs the upload until the album gets a shared time, and
 * shareFromAnotherDevice then drops the local record.
 */
package pereira.agnaldo.wallpaperchanger;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.View.MeasureSpec;

import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import pereira.agnaldo.wallpaperchanger.activity.MainActivity_;
import pereira.agnaldo.wallpaperchanger.activity.fragment.AlbumFragment_;
import pereira.agnaldo.wallpaperchanger.component.CustomViewPagerAdapter;
import pereira.agnaldo.wallpaperchanger.database.dao.DAOAlbum;
import pereira.agnaldo.wallpaperchanger.database.dao.DAOWallpaper;
import pereira.agnaldo.wallpaperchanger.database.model.Album;
import pereira.agnaldo.wallpaperchanger.database.model.Wallpaper;
import pereira.agnaldo.wallpaperchanger.firebase.listener.BaseValueEventListener;
import pereira.agnaldo.wallpaperchanger.helpers.MessagesUtil;
import pereira.agnaldo.wallpaperchanger.service.DownloadAlbumService_;
import pereira.agnaldo.wallpaperchanger.service.UploadAlbumService_;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pereira.agnaldo.wallpaperchanger.TestSupport.app;
import static pereira.agnaldo.wallpaperchanger.TestSupport.text;
import static pereira.agnaldo.wallpaperchanger.TestSupport.waitUntil;

/**
 * Share (upload), Explore and Download of albums through the remote database and storage.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareAndDownloadTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        TestSupport.grantStorage();
    }

    @Test
    public void shareUploadsTheAlbumAndHidesTheShareButton() throws Exception {
        // Two colours give two pictures, so the progress broadcasts count up to 2.
        FirebaseUser me = TestSupport.signIn("ann-token", "Ann");
        Album album = storeAlbum(me, "Beach", 0xff0000, 0x00ff00);
        // Registered before the activity starts, so every uploading status is captured in arrival
        // order.
        List<String> uploadStatuses = record("taskStatusUpdateUploading");
        MainActivity_ activity = Robolectric.buildActivity(MainActivity_.class).setup().get();
        RecyclerView albums = list(activity, 0);
        waitUntil(() -> row(albums, 0) != null);
        View share = row(albums, 0).findViewById(R.id.share);
        assertEquals(View.VISIBLE, share.getVisibility());

        share.performClick();
        // The share click opens a confirmation dialog kept in MessagesUtil.dialogMessage; its yes
        // button records the start of the upload service, which runNextService then runs.
        MessagesUtil.dialogMessage.findViewById(R.id.yes_buttom).performClick();
        runNextService(UploadAlbumService_.class);
        // Done only when all three hold: the button is hidden, the local album has a shared time
        // and the last status broadcast is the empty string that ends the task.
        waitUntil(() -> share.getVisibility() == View.GONE && DAOAlbum.getByUid(album.getUuid()).getSharedAt() != null
                && "".equals(last(uploadStatuses)));

        assertEquals(app().getString(R.string.uploading_x_of_y, 1, 2), uploadStatuses.get(0));
        assertEquals(app().getString(R.string.uploading_x_of_y, 2, 2), uploadStatuses.get(1));
        // The remote album holds its name, a wallpapers list and a thumbnail URL; under
        // shared/<uid> the author's entry maps the album uuid to itself.
        Map<String, Object> remote = remote("albums/" + album.getUuid());
        assertEquals("Beach", remote.get("name"));
        assertEquals(album.getUuid(), remote("shared/" + me.getUid()).get(album.getUuid()));
        List<Map<String, Object>> wallpapers = (List<Map<String, Object>>) remote.get("wallpapers");
        assertEquals(2, wallpapers.size());
        for (Wallpaper wallpaper : DAOWallpaper.getByAlbum(album.getUuid())) {
            // Each picture's order is its index in the remote list, whose entry must carry the
            // same URL; the bytes fetched from that URL must match the local file.
            Map<String, Object> sent = wallpapers.get(wallpaper.getOrder());
            assertEquals(wallpaper.getWallpaperUrl(), sent.get("wallpaperUrl"));
            assertArrayEquals(Files.readAllBytes(new File(wallpaper.getWallpaperPath()).toPath()), fetch(wallpaper.getWallpaperUrl()));
        }
        // The thumbnail is uploaded too and compared byte for byte with the local file.
        assertArrayEquals(Files.readAllBytes(new File(album.getThumbnailPath()).toPath()), fetch((String) remote.get("thumbnailUrl")));
    }

    @Test
    public void exploreListsRemoteAlbumsAndOpensOneReadOnly() throws Exception {
        // Ann shares from another device, so Bob's Explore tab lists her album while it is not
        // stored here.
        shareFromAnotherDevice("ann-token", "Ann", "Beach", 0xff0000, 0x00ff00);
        TestSupport.signIn("bob-token", "Bob");
        MainActivity_ activity = Robolectric.buildActivity(MainActivity_.class).setup().get();
        RecyclerView explore = list(activity, 1);
        waitUntil(() -> row(explore, 0) != null);
        assertEquals(1, explore.getAdapter().getItemCount());
        View row = row(explore, 0);
        assertEquals("Beach", text(row, R.id.album_name));
        assertEquals("Ann", text(row, R.id.author_name));
        assertEquals("2", text(row, R.id.quantity));

        // Opening a row shows the album screen in the content container; the waits cover both the
        // fragment change and the two pictures loading.
        row.performClick();
        waitUntil(() -> activity.getSupportFragmentManager().findFragmentById(R.id.content_container) instanceof AlbumFragment_);
        View opened = activity.getSupportFragmentManager().findFragmentById(R.id.content_container).getView();
        RecyclerView pictures = opened.findViewById(R.id.simple_recycle_view_id);
        waitUntil(() -> pictures.getAdapter() != null && pictures.getAdapter().getItemCount() == 2);
        assertEquals("Beach", text(opened, R.id.album_name));
        // Read-only means a disabled name field and hidden done and add buttons.
        assertFalse(opened.findViewById(R.id.album_name).isEnabled());
        assertEquals(View.GONE, opened.findViewById(R.id.done).getVisibility());
        assertEquals(View.GONE, opened.findViewById(R.id.fab_add).getVisibility());
    }

    @Test
    public void downloadStoresTheAlbumWithItsPicturesAndMovesItToAlbums() throws Exception {
        Album shared = shareFromAnotherDevice("ann-token", "Ann", "Beach", 0xff0000, 0x00ff00);
        TestSupport.signIn("bob-token", "Bob");
        List<String> statuses = record("taskStatusUpdateDownloading");
        MainActivity_ activity = Robolectric.buildActivity(MainActivity_.class).setup().get();
        RecyclerView explore = list(activity, 1);
        RecyclerView albums = list(activity, 0);
        // Both lists must exist before the click, since the download removes a row from Explore
        // and adds one to Albums.
        waitUntil(() -> row(explore, 0) != null && albums.getAdapter() != null);

        row(explore, 0).findViewById(R.id.download).performClick();
        MessagesUtil.dialogMessage.findViewById(R.id.yes_buttom).performClick();
        runNextService(DownloadAlbumService_.class);
        // The album moves: Explore becomes empty and Albums gains its single row.
        waitUntil(() -> explore.getAdapter().getItemCount() == 0 && albums.getAdapter().getItemCount() == 1);

        // Both progress steps must appear, and the last broadcast must be the empty status.
        assertTrue(statuses.contains(app().getString(R.string.downloading_x_of_y, 1, 2)));
        assertTrue(statuses.contains(app().getString(R.string.downloading_x_of_y, 2, 2)));
        assertEquals("", last(statuses));
        assertEquals("Beach", text(row(albums, 0), R.id.album_name));
        assertEquals("Ann", text(row(albums, 0), R.id.author_name));
        // The local record keeps the uuid it had remotely.
        assertEquals(shared.getUuid(), DAOAlbum.getByUid(shared.getUuid()).getUuid());
        List<Wallpaper> wallpapers = DAOWallpaper.getByAlbum(shared.getUuid());
        assertEquals(2, wallpapers.size());
        for (Wallpaper wallpaper : wallpapers) {
            File file = new File(wallpaper.getWallpaperPath());
            // Downloaded files land directly in the app's wallpaper directory, with the same bytes
            // the remote URL serves.
            assertEquals(new File(pereira.agnaldo.wallpaperchanger.helpers.Files.getWallpaperDir()), file.getParentFile());
            assertArrayEquals(fetch(wallpaper.getWallpaperUrl()), Files.readAllBytes(file.toPath()));
        }
    }

    @Test
    public void onlyAlbumsNotStoredHereAreListedInExplore() throws Exception {
        // Three cases: Beach is remote only, Hills is Bob's and stored here, and Lakes is remote
        // but saved locally again as after a download; only Beach may show.
        shareFromAnotherDevice("ann-token", "Ann", "Beach", 0xff0000);
        share(TestSupport.signIn("bob-token", "Bob"), "Hills", 0x0000ff);
        Album downloaded = shareFromAnotherDevice("ann-token", "Ann", "Lakes", 0x00ff00);
        DAOAlbum.save(downloaded);
        MainActivity_ activity = Robolectric.buildActivity(MainActivity_.class).setup().get();
        RecyclerView explore = list(activity, 1);
        waitUntil(() -> row(explore, 0) != null);
        assertEquals(1, explore.getAdapter().getItemCount());
        assertEquals("Beach", text(row(explore, 0), R.id.album_name));
    }

    @Test
    public void theShareButtonShowsOnlyOnMyAlbumsChangedSinceTheirLastShare() throws Exception {
        // Shared gets a shared time after its last update, Changed one second before it, and Bobs
        // another author; signing Ann in last makes her the viewer.
        FirebaseUser me = TestSupport.signIn("ann-token", "Ann");
        Album shared = storeAlbum(me, "Shared", 0xff0000);
        shared.setSharedAt(new Date());
        DAOAlbum.save(shared);
        Album changed = storeAlbum(me, "Changed", 0xff0000);
        changed.setSharedAt(new Date(changed.getUpdateAt().getTime() - 1000));
        DAOAlbum.save(changed);
        storeAlbum(TestSupport.signIn("bob-token", "Bob"), "Bobs", 0xff0000);
        TestSupport.signIn("ann-token", "Ann");
        MainActivity_ activity = Robolectric.buildActivity(MainActivity_.class).setup().get();
        RecyclerView albums = list(activity, 0);
        waitUntil(() -> row(albums, 2) != null);
        for (int i = 0; i < 3; i++) {
            String name = text(row(albums, i), R.id.album_name);
            // Only Changed offers sharing, and the author name shows only on the album by another
            // author.
            assertEquals(name, name.equals("Changed") ? View.VISIBLE : View.GONE, row(albums, i).findViewById(R.id.share).getVisibility());
            assertEquals(name, name.equals("Bobs") ? View.VISIBLE : View.GONE, row(albums, i).findViewById(R.id.author_name).getVisibility());
        }
    }

    @Test
    public void aRepeatedShareOfAnAlbumInProgressIsIgnored() throws Exception {
        Album album = storeAlbum(TestSupport.signIn("ann-token", "Ann"), "Beach", 0xff0000, 0x00ff00);
        List<String> statuses = record("taskStatusUpdateUploading");
        // The same intent is started twice, with ids 1 and 2, so the second start arrives while
        // the first upload is still under way.
        Intent intent = UploadAlbumService_.intent(app()).extra("uiid", album.getUuid()).extra("share", true).get();
        Robolectric.buildService(UploadAlbumService_.class, intent).create().startCommand(0, 1).startCommand(0, 2);
        waitUntil(() -> "".equals(last(statuses)));
        // The pause and idle give a second upload, had one run, time to broadcast before the
        // counts are taken.
        Thread.sleep(500);
        TestSupport.idle();
        // Exactly one first-progress status and one empty finishing status show that the second
        // start did no work.
        assertEquals(1, java.util.Collections.frequency(statuses, app().getString(R.string.uploading_x_of_y, 1, 2)));
        assertEquals(1, java.util.Collections.frequency(statuses, ""));
    }

    @Test
    public void aFailedUploadShowsTheErrorAndSharesNothing() throws Exception {
        FirebaseUser me = TestSupport.signIn("ann-token", "Ann");
        Album album = storeAlbum(me, "Beach", 0xff0000, 0x00ff00);
        // Removing the first picture's file leaves the upload unable to read it.
        new File(DAOWallpaper.getByAlbum(album.getUuid()).get(0).getWallpaperPath()).delete();
        MainActivity_ activity = Robolectric.buildActivity(MainActivity_.class).setup().get();
        RecyclerView albums = list(activity, 0);
        waitUntil(() -> row(albums, 0) != null);
        Robolectric.buildService(UploadAlbumService_.class,
                UploadAlbumService_.intent(app()).extra("uiid", album.getUuid()).extra("share", true).get())
                .create().startCommand(0, 1);
        String error = app().getString(R.string.error_on_upload_album);
        waitUntil(() -> error.equals(text(row(albums, 0), R.id.task_status)));
        // After the error appears, the pause checks that no later status replaces it.
        Thread.sleep(500);
        TestSupport.idle();
        assertEquals(error, text(row(albums, 0), R.id.task_status));
        // Neither the local shared time nor any remote album or shared entry was written.
        assertNull(DAOAlbum.getByUid(album.getUuid()).getSharedAt());
        assertNull(remote("albums"));
        assertNull(remote("shared"));
    }

    @Test
    public void aDownloadWhileOfflineShowsTheErrorAndKeepsTheAlbumInExplore() throws Exception {
        Album shared = shareFromAnotherDevice("ann-token", "Ann", "Beach", 0xff0000, 0x00ff00);
        TestSupport.signIn("bob-token", "Bob");
        MainActivity_ activity = Robolectric.buildActivity(MainActivity_.class).setup().get();
        RecyclerView explore = list(activity, 1);
        waitUntil(() -> row(explore, 0) != null);
        // Clearing the active network after Explore has loaded makes the device look offline to
        // the download service.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Robolectric.buildService(DownloadAlbumService_.class,
                DownloadAlbumService_.intent(app()).extra("uiid", shared.getUuid()).get()).create().startCommand(0, 1);
        String error = app().getString(R.string.error_on_download_album);
        waitUntil(() -> error.equals(text(row(explore, 0), R.id.task_status)));
        Thread.sleep(500);
        TestSupport.idle();
        // The row stays in Explore, and no album or picture record is stored locally.
        assertEquals(1, explore.getAdapter().getItemCount());
        assertNull(DAOAlbum.getByUid(shared.getUuid()));
        assertTrue(DAOWallpaper.getByAlbum(shared.getUuid()).isEmpty());
    }

    @Test
    public void aDownloadOfAMissingRecordStoresNothingHereOrRemotely() throws Exception {
        Album shared = shareFromAnotherDevice("ann-token", "Ann", "Beach", 0xff0000);
        TestSupport.signIn("bob-token", "Bob");
        List<String> statuses = record("taskStatusUpdateDownloading");
        MainActivity_ activity = Robolectric.buildActivity(MainActivity_.class).setup().get();
        RecyclerView explore = list(activity, 1);
        waitUntil(() -> row(explore, 0) != null);
        // Removing the remote album record after Explore listed it leaves the download nothing to
        // read.
        FirebaseDatabase.getInstance().getReference().child("albums").child(shared.getUuid()).setValue(null);
        Robolectric.buildService(DownloadAlbumService_.class,
                DownloadAlbumService_.intent(app()).extra("uiid", shared.getUuid()).get()).create().startCommand(0, 1);
        // Waits for the first status broadcast, then gives the service a second to finish before
        // checking.
        waitUntil(() -> !statuses.isEmpty());
        Thread.sleep(1000);
        TestSupport.idle();
        assertEquals(1, explore.getAdapter().getItemCount());
        assertNull(DAOAlbum.getByUid(shared.getUuid()));
        // The albums node is empty, so the download wrote no record back remotely.
        assertNull(remote("albums"));
    }

    // ---- helpers ----

    /** An album of mine as the editor stores it, with a picture file of each colour. */
    static Album storeAlbum(FirebaseUser author, String name, int... colours) throws Exception {
        // Each colour becomes a file named from the album name and index under the cache pictures
        // folder, so albums with different names keep separate files.
        File[] pictures = new File[colours.length];
        for (int i = 0; i < colours.length; i++) {
            pictures[i] = TestSupport.writeImage(new File(app().getCacheDir(), "pictures/" + name + i + ".jpg"), colours[i]);
        }
        return TestSupport.storeAlbum(name, author.getUid(), author.getDisplayName(), pictures);
    }

    /**
     * Another user shares an album from another device: it is uploaded through the service and
     * then not stored on this device.
     */
    static Album shareFromAnotherDevice(String token, String name, String albumName, int... colours) throws Exception {
        // Signing in as that user makes them the author; deleting the local album afterwards
        // leaves only the remote copy, and the caller must sign in again as the viewer.
        Album album = share(TestSupport.signIn(token, name), albumName, colours);
        DAOAlbum.delete(album);
        return album;
    }

    /** An album of mine shared through the upload service, as the share button starts it. */
    static Album share(FirebaseUser author, String albumName, int... colours) throws Exception {
        Album album = storeAlbum(author, albumName, colours);
        Robolectric.buildService(UploadAlbumService_.class,
                UploadAlbumService_.intent(app()).extra("uiid", album.getUuid()).extra("share", true).get())
                .create().startCommand(0, 1);
        // Returns only once the upload has marked the local album as shared.
        waitUntil(() -> DAOAlbum.getByUid(album.getUuid()).getSharedAt() != null);
        return album;
    }

    /**
     * Collects the taskStatus extra of each broadcast with the given action, in arrival order; the
     * receiver stays registered for the rest of the test.
     */
    private static List<String> record(String action) {
        List<String> statuses = new ArrayList<>();
        app().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                statuses.add(intent.getStringExtra("taskStatus"));
            }
        }, new IntentFilter(action));
        return statuses;
    }

    static void runNextService(Class<? extends android.app.Service> type) {
        Intent intent;
        // Started services of other types are consumed while skipping, so a later call continues
        // after the matched one.
        do {
            intent = shadowOf(app()).getNextStartedService();
        } while (!intent.getComponent().getClassName().equals(type.getName()));
        // Robolectric only records the start, so the service is built and started by hand with
        // start id 1.
        Robolectric.buildService(type, intent).create().startCommand(0, 1);
    }

    static RecyclerView list(MainActivity_ activity, int tab) {
        ViewPager pager = activity.findViewById(R.id.view_pager_step_by_step);
        // Tab 0 is the Albums list and tab 1 Explore; each page's fragment view holds its list
        // under the same id.
        return ((CustomViewPagerAdapter) pager.getAdapter()).getItem(tab).getView().findViewById(R.id.simple_recycle_view_id);
    }

    static View row(RecyclerView list, int position) {
        // A fixed 1080 by 1920 measure and layout makes the RecyclerView bind the rows that fit,
        // so a holder exists for a visible position; the result is null until the adapter has that
        // row.
        list.measure(MeasureSpec.makeMeasureSpec(1080, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(1920, MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> remote(String path) {
        // A one-slot array lets the listener's callback hand its value out of the anonymous class.
        Object[] value = new Object[1];
        FirebaseDatabase.getInstance().getReference().child(path).addListenerForSingleValueEvent(new BaseValueEventListener() {
            @Override
            public void onResultQuery(DataSnapshot dataSnapshot, DatabaseError databaseError) {
                value[0] = dataSnapshot.getValue();
            }
        });
        // Idling runs the posted callback so value[0] is set before returning; an absent node
        // yields null, which the failure tests assert.
        TestSupport.idle();
        return (Map<String, Object>) value[0];
    }

    /**
     * Reads the whole response body of the URL into memory, 4096 bytes at a time.
     */
    private static byte[] fetch(String url) throws Exception {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        try (java.io.InputStream in = new URL(url).openStream()) {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
        }
        return out.toByteArray();
    }

    /**
     * Returns null for an empty list, so a wait for the empty final status keeps waiting until a
     * status arrives.
     */
    private static <T> T last(List<T> list) {
        return list.isEmpty() ? null : list.get(list.size() - 1);
    }
}
