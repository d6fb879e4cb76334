/*
 * Checks that process start runs the generated Application's setup and that the login screen can
 * be shown. The setup is checked through three effects: the database context is set, a .nomedia
 * file exists in the wallpaper folder, and the generated service has been started. The login
 * activity is then built directly and both sign-in buttons are looked up.
 */
package pereira.agnaldo.wallpaperchanger;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import pereira.agnaldo.wallpaperchanger.activity.LoginActivity_;
import pereira.agnaldo.wallpaperchanger.application.WallpaperChangerApplication_;
import pereira.agnaldo.wallpaperchanger.database.DatabaseManager;
import pereira.agnaldo.wallpaperchanger.helpers.Files;
import pereira.agnaldo.wallpaperchanger.service.WallpaperChangerService_;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startInitsTheAppAndShowsTheLoginScreen() throws Exception {
        TestSupport.reset();
        assertTrue(TestSupport.app() instanceof WallpaperChangerApplication_);
        assertNotNull(DatabaseManager.context);
        assertTrue(new File(Files.getWallpaperDir(), ".nomedia").exists());
        // Returns the earliest service start not yet consumed, so this sees the one made during
        // application startup.
        Intent service = shadowOf(TestSupport.app()).getNextStartedService();
        assertEquals(WallpaperChangerService_.class.getName(), service.getComponent().getClassName());

        // Built directly rather than launched, so this checks only that the login layout inflates
        // with both buttons.
        LoginActivity_ activity = Robolectric.buildActivity(LoginActivity_.class).setup().get();
        TestSupport.idle();
        assertNotNull(activity.findViewById(R.id.sign_in_google_custom_button));
        assertNotNull(activity.findViewById(R.id.sign_in_facebook_custom_button));
    }
}
