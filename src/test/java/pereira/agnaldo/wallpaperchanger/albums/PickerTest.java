/*
 * Robolectric tests of the picture picker (SelectActivity_) over a fake device gallery with two
 * folders: photos holds three images and trips holds one. setUp signs in, grants storage and
 * registers those pictures. Each test then starts the picker from an intent and waits on its
 * RecyclerView through the Screens helpers before tapping rows or pressing back. One test walks
 * the back button from clearing a selection, to leaving a folder, to closing the picker. The other
 * lists a picture whose folder does not exist on disk and checks that listing and drawing raise no
 * uncaught exception.
 */
package pereira.agnaldo.wallpaperchanger.albums;

import android.support.v7.widget.RecyclerView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import pereira.agnaldo.wallpaperchanger.TestSupport;
import pereira.agnaldo.wallpaperchanger.activity.SelectActivity;
import pereira.agnaldo.wallpaperchanger.activity.SelectActivity_;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static pereira.agnaldo.wallpaperchanger.albums.Screens.*;

/**
 * NATIVE graphics mode makes Robolectric draw with real pixels, so the draw(picker) call in the
 * second test runs the rows' actual drawing code.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PickerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        TestSupport.signIn("token-ana", "Ana");
        TestSupport.grantStorage();
        // Listed in this order, p1 is the newest in the fake gallery. The two parent folders give
        // the picker's top level its two rows, photos and trips.
        devicePictures(TestSupport.writeImage(new File(folder.getRoot(), "photos/p1.jpg"), 0xff0000),
                TestSupport.writeImage(new File(folder.getRoot(), "photos/p2.jpg"), 0x00ff00),
                TestSupport.writeImage(new File(folder.getRoot(), "photos/p3.jpg"), 0x00ffff),
                TestSupport.writeImage(new File(folder.getRoot(), "trips/t1.jpg"), 0x0000ff));
    }

    private static int selected(SelectActivity_ picker) {
        return picker.getSelectedItens().size();
    }

    /**
     * Idling after the press lets the work posted by onBackPressed run before the next assertion
     * reads the screen.
     */
    private static void back(SelectActivity_ picker) {
        picker.onBackPressed();
        TestSupport.idle();
    }

    @Test
    public void backClearsTheSelectionThenGoesUpThenLeaves() throws Exception {
        // selectMultiple(true) keeps the first back press within the folder. The test shows that
        // press clears the selection instead of leaving.
        SelectActivity_ picker = startPicker(SelectActivity_.intent(TestSupport.app())
                .selectType(SelectActivity.SELECT_IMAGE).selectMultiple(true).get());
        // The top level has two folder rows. Tapping photos replaces them with that folder's three
        // images.
        tap(waitForRows(list(picker), 2), "photos");
        RecyclerView images = waitForRows(list(picker), 3);
        tap(images, "p2.jpg");
        assertEquals(1, selected(picker));

        // The first back press empties the selection but keeps the images. The second returns to
        // the folders. Only the third finishes the activity.
        back(picker);
        assertEquals(0, selected(picker));
        assertEquals("p1.jpg,p2.jpg,p3.jpg", sortedNames(waitForRows(list(picker), 3)));
        assertFalse(picker.isFinishing());

        back(picker);
        assertEquals("photos,trips", sortedNames(waitForRows(list(picker), 2)));
        assertFalse(picker.isFinishing());

        back(picker);
        assertTrue(picker.isFinishing());
    }

    /** The device still lists a picture of a folder since deleted: the folder shows, nothing crashes. */
    @Test
    public void aListedFolderThatIsGoneShowsWithoutACrash() throws Exception {
        // Replaces the gallery from setUp. gone/g1.jpg is never written, so the device lists a
        // picture whose folder is absent from disk.
        devicePictures(new File(folder.getRoot(), "photos/p1.jpg"), new File(folder.getRoot(), "gone/g1.jpg"));
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        // Uncaught exceptions from any thread, such as background loads, are collected instead of
        // ending the run. The finally block puts the previous handler back for later tests.
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            SelectActivity_ picker = startPicker(SelectActivity_.intent(TestSupport.app())
                    .selectType(SelectActivity.SELECT_IMAGE).get());
            // Both folders appear, including the one missing on disk.
            assertEquals("gone,photos", sortedNames(waitForRows(list(picker), 2)));
            // Drawing forces every row, including the missing file's, to be rendered.
            draw(picker);
            // Comparing the list's text puts any caught exceptions into the failure message.
            assertEquals("[]", crashes.toString());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
    }

    /**
     * Sorting makes the check independent of the order the adapter lists rows; for example,
     * "trips,photos" becomes "photos,trips".
     */
    private static String sortedNames(RecyclerView recyclerView) {
        String[] names = names(recyclerView).split(",");
        java.util.Arrays.sort(names);
        return String.join(",", names);
    }
}
