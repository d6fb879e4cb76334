package pereira.agnaldo.wallpaperchanger;

import android.Manifest;
import android.app.Application;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.database.FirebaseDatabase;

import org.androidannotations.api.BackgroundExecutor;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Date;
import java.util.concurrent.Executor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import pereira.agnaldo.wallpaperchanger.database.dao.DAOAlbum;
import pereira.agnaldo.wallpaperchanger.database.dao.DAOUser;
import pereira.agnaldo.wallpaperchanger.database.dao.DAOWallpaper;
import pereira.agnaldo.wallpaperchanger.database.model.Album;
import pereira.agnaldo.wallpaperchanger.database.model.Wallpaper;
import pereira.agnaldo.wallpaperchanger.helpers.Files;
import pereira.agnaldo.wallpaperchanger.helpers.ImageUtils;
import pereira.agnaldo.wallpaperchanger.database.model.User;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared test steps: the sign-in and database stand-ins keep their state for the whole process,
 * so each test starts from a signed-out user and an empty remote database.
 */
public final class TestSupport {

    private TestSupport() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static void reset() throws Exception {
        signOut();
        FirebaseDatabase.getInstance().getReference().setValue(null);
        idle();
    }

    /** No user signed in and no saved Google account or Facebook token, as on a new device. */
    public static void signOut() throws Exception {
        setField(FirebaseAuth.class, FirebaseAuth.getInstance(), "currentUser", null);
        setField(GoogleSignIn.class, null, "lastAccount", null);
        setField(AccessToken.class, null, "current", null);
    }

    /** Signs a user in through the auth stand-in and stores it locally, as a sign-in does. */
    public static FirebaseUser signIn(String token, String name) {
        FirebaseAuth.recordProfile(token, name, name + "@example.com");
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential(token, null));
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        DAOUser.save(new User(user));
        return user;
    }

    public static void grantStorage() {
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Runs the main looper, its clock going with the real one, while background work goes on,
     * until the condition holds (10 s at most).
     */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        idle();
        boolean met;
        while (!(met = condition.getAsBoolean()) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS);
        }
        assertTrue("condition not met in time", met);
    }

    /** The app's background work and the picture loads have ended. */
    public static boolean backgroundDone() {
        return idle(BackgroundExecutor.DEFAULT_EXECUTOR) && idle(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private static boolean idle(Executor executor) {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) executor;
        return pool.getActiveCount() == 0 && pool.getQueue().isEmpty();
    }

    /** Writes a real JPEG of one colour. */
    public static File writeImage(File file, int rgb) throws Exception {
        file.getParentFile().mkdirs();
        BufferedImage image = new BufferedImage(120, 80, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 120; x++) {
            for (int y = 0; y < 80; y++) {
                image.setRGB(x, y, rgb);
            }
        }
        ImageIO.write(image, "jpg", file);
        return file;
    }

    /**
     * A stored album as the editor leaves it: the pictures as wallpapers in that order, with
     * Base64 thumbnails, and a cover in the thumbs folder; changed a minute ago.
     */
    public static Album storeAlbum(String name, String authorUid, String author, File... pictures) throws Exception {
        Album album = new Album();
        album.setName(name);
        album.setAuthor(author);
        album.setAuthorUid(authorUid);
        album.setUpdatedAt(new Date(System.currentTimeMillis() - 60000));
        album.setQuantity(pictures.length);
        for (int i = 0; i < pictures.length; i++) {
            Wallpaper wallpaper = new Wallpaper();
            wallpaper.setAlbumUuid(album.getUuid());
            wallpaper.setOrder(i);
            wallpaper.setWallpaperPath(pictures[i].getAbsolutePath());
            wallpaper.setThumbnailBase64(ImageUtils.imageToBase64(pictures[i].getAbsolutePath()));
            DAOWallpaper.save(wallpaper);
        }
        album.setThumbnailPath(writeImage(new File(Files.getThumbsDir(), album.getUuid() + ".jpg"), 0x336699).getAbsolutePath());
        DAOAlbum.save(album);
        return album;
    }

    /** The fragment of that type whose view is on screen. */
    public static <T extends Fragment> T find(FragmentActivity activity, Class<T> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment) && fragment.getView() != null && fragment.getView().isShown()) {
                return type.cast(fragment);
            }
        }
        return null;
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void setField(Class<?> type, Object target, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }
}
