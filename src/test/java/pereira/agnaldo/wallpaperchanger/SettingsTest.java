/*
 * Exercises the Settings tab of the main screen against values kept through PrefUtil. Each test
 * resets, signs in, opens the screen on its third tab and then reads or edits the fragment's
 * views, advancing the main looper's clock to reach delayed work. Together they show several
 * behaviours. Stored values fill the fields, and check boxes write at once and swap each other's
 * layouts. Typed numbers are saved only after three quiet seconds, and leaving the screen at once
 * leaves no pending save to throw. An inverted random range shows a message and is reset.
 */
package pereira.agnaldo.wallpaperchanger;

import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import pereira.agnaldo.wallpaperchanger.activity.MainActivity_;
import pereira.agnaldo.wallpaperchanger.activity.fragment.SettingsFragment_;
import pereira.agnaldo.wallpaperchanger.helpers.PrefUtil;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Settings tab: stored values, the check boxes, the interval fields and the range check. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Root view of the Settings fragment, set by openSettings; view() looks ids up inside it, so
     * openSettings must run before any view() call.
     */
    private View settings;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        TestSupport.signIn("token", "Ana");
    }

    /** Opens the main screen on its third tab, Settings. */
    private void openSettings() {
        MainActivity_ activity = Robolectric.buildActivity(MainActivity_.class).setup().get();
        TestSupport.idle();
        // The tab strip is the first child of the sliding tab layout; clicking its child at index
        // 2 selects page 2, as the next assertion checks.
        ViewGroup strip = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.slide_tab_step_by_step)).getChildAt(0);
        strip.getChildAt(2).performClick();
        TestSupport.idle();
        assertEquals(2, ((ViewPager) activity.findViewById(R.id.view_pager_step_by_step)).getCurrentItem());
        settings = TestSupport.find(activity, SettingsFragment_.class).getView();
    }

    private <T extends View> T view(int id) {
        return settings.findViewById(id);
    }

    /**
     * Moves the main looper's clock forward and runs delayed posts due in that span; 3100 ms
     * clears the three-second save delay with a small margin.
     */
    private static void waitFor(long millis) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Returns -1 when the key has no stored int, so an assertion can tell a missing save apart
     * from a stored value.
     */
    private static int pref(String key) {
        return PrefUtil.getIntPreference(TestSupport.app(), key, -1);
    }

    @Test
    public void showsTheStoredValuesAndSavesChanges() {
        PrefUtil.setPreference(TestSupport.app(), "randomOrder", true);
        PrefUtil.setPreference(TestSupport.app(), "fixedTime", 7);
        PrefUtil.setPreference(TestSupport.app(), "fixedTimeType", 2);
        PrefUtil.setPreference(TestSupport.app(), "randomTimeFrom", 20);
        PrefUtil.setPreference(TestSupport.app(), "randomTimeTo", 40);
        openSettings();
        assertTrue(this.<CheckBox>view(R.id.randon_order_check).isChecked());
        assertTrue(this.<CheckBox>view(R.id.fixed_time_check).isChecked());
        assertFalse(this.<CheckBox>view(R.id.randon_time_check).isChecked());
        assertEquals("7", this.<TextView>view(R.id.fixed_time).getText().toString());
        assertEquals(2, this.<Spinner>view(R.id.fixed_time_spinner).getSelectedItemPosition());
        assertEquals("20", this.<TextView>view(R.id.randon_time_from).getText().toString());
        assertEquals("40", this.<TextView>view(R.id.randon_time_to).getText().toString());
        // Only the layout of the checked interval kind is visible.
        assertEquals(View.VISIBLE, view(R.id.fixed_time_layout).getVisibility());
        assertEquals(View.GONE, view(R.id.randon_time_layout).getVisibility());

        view(R.id.randon_order_check).performClick();
        // The order check box writes at once, with no delay, turning the stored true into false.
        assertFalse(PrefUtil.getBooleanPreference(TestSupport.app(), "randomOrder", true));

        this.<TextView>view(R.id.fixed_time).setText("25");
        this.<Spinner>view(R.id.fixed_time_spinner).setSelection(0);
        // The field and spinner changes reach the preferences only after the save delay has
        // passed.
        waitFor(3100);
        assertEquals(25, pref("fixedTime"));
        assertEquals(0, pref("fixedTimeType"));

        // The two interval check boxes work as a pair: checking random unchecks fixed, stores
        // intervalFixed as false and swaps which layout is visible.
        view(R.id.randon_time_check).performClick();
        TestSupport.idle();
        assertFalse(PrefUtil.getBooleanPreference(TestSupport.app(), "intervalFixed", true));
        assertFalse(this.<CheckBox>view(R.id.fixed_time_check).isChecked());
        assertEquals(View.GONE, view(R.id.fixed_time_layout).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.randon_time_layout).getVisibility());

        view(R.id.fixed_time_check).performClick();
        TestSupport.idle();
        assertTrue(PrefUtil.getBooleanPreference(TestSupport.app(), "intervalFixed", false));
        assertFalse(this.<CheckBox>view(R.id.randon_time_check).isChecked());
        assertEquals(View.VISIBLE, view(R.id.fixed_time_layout).getVisibility());
        assertEquals(View.GONE, view(R.id.randon_time_layout).getVisibility());
    }

    @Test
    public void aTypedNumberIsSavedThreeSecondsAfterTypingStops() {
        openSettings();
        // Lets any save scheduled while the screen filled its fields run first, so later reads
        // reflect only the typing below.
        waitFor(3100);
        TextView fixedTime = view(R.id.fixed_time);
        fixedTime.setText("4");
        waitFor(2000);
        fixedTime.setText("45");
        // Each edit restarts the delay. "4" is replaced after 2000 ms and never saved. 2900 ms
        // after "45" the stored value is still the earlier 15, and 200 ms more passes three
        // seconds since the last change.
        waitFor(2900);
        assertEquals(15, pref("fixedTime"));
        waitFor(200);
        assertEquals(45, pref("fixedTime"));
        // An empty field is not saved, so the stored 45 stays.
        fixedTime.setText("");
        waitFor(3100);
        assertEquals(45, pref("fixedTime"));
    }

    /** The saves the filled fields scheduled go with the view: Back at once throws nothing later. */
    @Test
    public void backAtOnceLeavesNoSaveBehind() {
        // Setup fills the fields, which schedules saves. Destroying at once and then running the
        // clock 4000 ms past their due time makes any save still posted run against a destroyed
        // screen, where a throw would end the test.
        ActivityController<MainActivity_> main = Robolectric.buildActivity(MainActivity_.class).setup();
        main.get().onBackPressed();
        main.pause().stop().destroy();
        waitFor(4000);
    }

    /** From above to, by number or by unit, shows the message and resets to 15 and 30 minutes. */
    @Test
    public void aRangeWhoseFromIsAboveItsToIsReset() {
        // Storing false makes the random range the active interval kind, so its fields are the
        // ones shown.
        PrefUtil.setPreference(TestSupport.app(), "intervalFixed", false);
        openSettings();
        waitFor(3100);
        // 45 is above the stored To value; the check runs once the three-second delay passes.
        this.<TextView>view(R.id.randon_time_from).setText("45");
        waitFor(3100);
        assertRangeWasReset(R.string.dont_choose_min_upper_max);

        // Moving the To unit to position 0 puts To below From by unit alone, so the other message
        // shows; this change needs only an idle, not the save delay.
        this.<Spinner>view(R.id.randon_time_to_spinner).setSelection(0);
        TestSupport.idle();
        assertRangeWasReset(R.string.dont_choose_max_lower_min);
        // The stored To unit is back at position 1, matching the reset spinner.
        assertEquals(1, pref("randomTimeToType"));
    }

    /**
     * The dialog is dismissed before the wait so the reset values can reach the preferences;
     * position 1 on both unit spinners is the unit the reset applies.
     */
    private void assertRangeWasReset(int message) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(TestSupport.app().getString(message),
                ((TextView) dialog.findViewById(R.id.alert_message)).getText().toString());
        dialog.dismiss();
        waitFor(3100);
        assertEquals("15", this.<TextView>view(R.id.randon_time_from).getText().toString());
        assertEquals("30", this.<TextView>view(R.id.randon_time_to).getText().toString());
        assertEquals(1, this.<Spinner>view(R.id.randon_time_from_spinner).getSelectedItemPosition());
        assertEquals(1, this.<Spinner>view(R.id.randon_time_to_spinner).getSelectedItemPosition());
        assertEquals(15, pref("randomTimeFrom"));
        assertEquals(30, pref("randomTimeTo"));
    }
}
