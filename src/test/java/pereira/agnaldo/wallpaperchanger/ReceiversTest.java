/*
 * Checks in Robolectric that broadcasting each of four actions (boot completed, date changed,
 * connectivity change and the app's own restart action) starts the generated
 * WallpaperChangerService_ class. Each action is sent against an emptied list of started services,
 * so each assertion sees only what that one broadcast started.
 */
package pereira.agnaldo.wallpaperchanger;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;

import pereira.agnaldo.wallpaperchanger.service.WallpaperChangerService_;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** The receivers registered in the manifest start the changer service. */
@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {

    @Test
    public void bootDateNetworkAndRestartStartTheService() throws Exception {
        TestSupport.reset();
        ShadowApplication app = shadowOf(TestSupport.app());
        String[] actions = {Intent.ACTION_BOOT_COMPLETED, Intent.ACTION_DATE_CHANGED,
                "android.net.conn.CONNECTIVITY_CHANGE", "pereira.agnaldo.wallpaperchanger.RestartService"};
        for (String action : actions) {
            // Without this, a service started by the previous action could satisfy this action's
            // check.
            app.clearStartedServices();
            TestSupport.app().sendBroadcast(new Intent(action));
            TestSupport.idle();
            Intent started = app.getNextStartedService();
            assertNotNull(action, started);
            assertEquals(action, WallpaperChangerService_.class.getName(), started.getComponent().getClassName());
        }
    }
}
