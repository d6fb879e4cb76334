/*
 * Helpers for the album tests that fake the device gallery, start the main and picker screens, and
 * wait on, tap and read rows of their RecyclerView. devicePictures must run before a screen
 * queries the gallery. Callers pass the list to waitForRows, which blocks until background work
 * ends and the list is laid out with the expected count. Only after that can row, tap and names
 * find view holders. Row names come from each row's name_image TextView, joined with commas.
 */
package pereira.agnaldo.wallpaperchanger.albums;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.util.List;

import pereira.agnaldo.wallpaperchanger.R;
import pereira.agnaldo.wallpaperchanger.TestSupport;
import pereira.agnaldo.wallpaperchanger.activity.MainActivity_;
import pereira.agnaldo.wallpaperchanger.activity.SelectActivity_;
import pereira.agnaldo.wallpaperchanger.database.model.Wallpaper;

import static pereira.agnaldo.wallpaperchanger.TestSupport.text;

/** Steps shared by the album tests: the device's pictures, the screens and their lists. */
final class Screens {

    private Screens() {
    }

    /** The device's MediaStore: the given pictures, newest first. */
    static void devicePictures(File... pictures) {
        // A provider registered under the "media" authority answers the app's MediaStore queries
        // in place of a real gallery.
        ShadowContentResolver.registerProviderInternal("media", new ContentProvider() {
            @Override
            public boolean onCreate() {
                return true;
            }

            @Override
            public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
                // Only the DATA path and DATE_ADDED columns are returned. The projection,
                // selection, arguments and sort order passed in are ignored.
                MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_ADDED});
                // Any URI other than external images gets an empty cursor with the same columns.
                if (uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)) {
                    for (int i = 0; i < pictures.length; i++) {
                        // DATE_ADDED counts down from 1000, so the first argument is the newest;
                        // with three pictures the values are 1000, 999 and 998. The paths need not
                        // exist on disk.
                        cursor.addRow(new Object[]{pictures[i].getAbsolutePath(), 1000 - i});
                    }
                }
                return cursor;
            }

            // The provider is read-only: type lookups give null, and inserts, deletes and updates
            // change nothing.
            @Override
            public String getType(Uri uri) {
                return null;
            }

            @Override
            public Uri insert(Uri uri, ContentValues values) {
                return null;
            }

            @Override
            public int delete(Uri uri, String selection, String[] args) {
                return 0;
            }

            @Override
            public int update(Uri uri, ContentValues values, String selection, String[] args) {
                return 0;
            }
        });
    }

    static MainActivity_ startMain() {
        MainActivity_ activity = Robolectric.buildActivity(MainActivity_.class).setup().get();
        // Unlike startPicker, this idles before returning. Picker callers instead wait through
        // waitForRows.
        TestSupport.idle();
        return activity;
    }

    static SelectActivity_ startPicker(Intent intent) {
        return Robolectric.buildActivity(SelectActivity_.class, intent).setup().get();
    }

    static RecyclerView list(View root) {
        // Every screen's list uses the same id. findViewById returns the first match in
        // depth-first order under the given root.
        return root.findViewById(R.id.simple_recycle_view_id);
    }

    static RecyclerView list(Fragment fragment) {
        return list(fragment.getView());
    }

    static RecyclerView list(Activity activity) {
        return list(activity.getWindow().getDecorView());
    }

    /**
     * Waits for the background work (the app's and the picture loads) to end and for the list on
     * screen to hold the rows, laid out by its window.
     */
    static RecyclerView waitForRows(RecyclerView recyclerView, int rows) throws InterruptedException {
        // Every part of the condition must hold at once. If layout or adapter updates were still
        // pending, findViewHolderForAdapterPosition could return null for rows that are counted.
        TestSupport.waitUntil(() -> TestSupport.backgroundDone() && recyclerView.isShown() && recyclerView.getAdapter() != null
                && recyclerView.getAdapter().getItemCount() == rows
                && !recyclerView.isLayoutRequested() && !recyclerView.hasPendingAdapterUpdates());
        return recyclerView;
    }

    /** Draws the screen as the device does. */
    static void draw(Activity activity) {
        View root = activity.getWindow().getDecorView();
        // Bitmap.createBitmap rejects a zero width or height, so the decor view must already be
        // laid out with a real size.
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    static View row(RecyclerView recyclerView, int position) {
        // findViewHolderForAdapterPosition returns null for a position without a laid-out holder,
        // such as an off-screen row. That gives a NullPointerException here.
        return recyclerView.findViewHolderForAdapterPosition(position).itemView;
    }

    static void tap(RecyclerView recyclerView, int position) {
        row(recyclerView, position).performClick();
        // Idling runs the click's posted work before the caller checks the result.
        TestSupport.idle();
    }

    static void tap(RecyclerView recyclerView, String name) {
        // The first row whose name_image text equals the name is tapped. If none matches, the test
        // fails with "no row" and the name.
        for (int i = 0; i < recyclerView.getAdapter().getItemCount(); i++) {
            if (name.equals(text(row(recyclerView, i), R.id.name_image))) {
                tap(recyclerView, i);
                return;
            }
        }
        throw new AssertionError("no row " + name);
    }

    /** The row names (file names) of a picker or editor list, in list order. */
    static String names(RecyclerView recyclerView) {
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < recyclerView.getAdapter().getItemCount(); i++) {
            // A comma is added only after the first name, so three rows give
            // "p1.jpg,p2.jpg,p3.jpg" with no leading or trailing comma.
            names.append(names.length() > 0 ? "," : "").append(text(row(recyclerView, i), R.id.name_image));
        }
        return names.toString();
    }

    /** The first shown view whose text is the given text. */
    static View withText(View root, String text) {
        // Searches depth-first in child order and returns the first match, or null when none
        // matches. contentEquals compares the TextView's CharSequence, so styled text also
        // matches.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static String paths(List<Wallpaper> wallpapers) {
        StringBuilder paths = new StringBuilder();
        for (Wallpaper wallpaper : wallpapers) {
            // Only the file name is kept, so "/x/photos/p1.jpg" contributes "p1.jpg".
            paths.append(paths.length() > 0 ? "," : "").append(new File(wallpaper.getWallpaperPath()).getName());
        }
        return paths.toString();
    }
}
