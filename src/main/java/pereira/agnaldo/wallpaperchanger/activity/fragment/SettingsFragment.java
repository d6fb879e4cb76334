/*
 * Settings screen that stores wallpaper-change options through PrefUtil: random order, and either
 * a fixed interval or a random interval between two values, each paired with a spinner choice.
 * After the views are bound, onCreate loads every stored value into the widgets, and the change
 * handlers then write edits back. Typed numbers are saved only after three seconds without further
 * typing, through a handler on the main looper. Spinner choices for the random range are checked
 * against each other, and a bad pair resets both ends to the defaults. Saving and restoring the
 * original wallpaper run in the background, one task after another.
 */
package pereira.agnaldo.wallpaperchanger.activity.fragment;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import org.androidannotations.annotations.AfterTextChange;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.CheckedChange;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.IgnoreWhen;
import org.androidannotations.annotations.ItemSelect;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.apache.commons.lang3.math.NumberUtils;

import pereira.agnaldo.wallpaperchanger.R;
import pereira.agnaldo.wallpaperchanger.helpers.PrefUtil;
import pereira.agnaldo.wallpaperchanger.helpers.Util;

/**
 * <pre>
 *     Settings
 * </pre>
 */
@EFragment(R.layout.fragment_settings)
public class SettingsFragment extends BaseFragment {

    /**
     * Background tasks that share this serial run one at a time in submission order, so a save and
     * a restore of the original wallpaper never overlap.
     */
    private static final String BACKGROUND_SERIAL = "backgroundSerial";

    /**
     * Main-looper handler that delays the three typed-value saves; it is created in onCreate, so
     * the text handlers depend on onCreate having run.
     */
    private Handler handler;

    private Runnable fixedTimeChangeRunnable;
    private Runnable randomTimeFromChangeRunnable;
    private Runnable randomTimeToChangeRunnable;

    @ViewById(R.id.randon_order_check)
    protected CheckBox randomOrderCheck;

    @ViewById(R.id.fixed_time_check)
    protected CheckBox fixedTimeCheck;
    @ViewById(R.id.fixed_time_layout)
    protected View fixedTimeLayout;
    @ViewById(R.id.fixed_time)
    protected TextView fixedTime;
    @ViewById(R.id.fixed_time_spinner)
    protected Spinner fixedTimeSpinner;

    @ViewById(R.id.randon_time_check)
    protected CheckBox randonTimeCheck;
    @ViewById(R.id.randon_time_layout)
    protected View randonTimeLayout;
    @ViewById(R.id.randon_time_from)
    protected TextView randonTimeFrom;
    @ViewById(R.id.randon_time_from_spinner)
    protected Spinner randonTimeFromSpinner;
    @ViewById(R.id.randon_time_to)
    protected TextView randonTimeTo;
    @ViewById(R.id.randon_time_to_spinner)
    protected Spinner randonTimeToSpinner;

    /**
     * Defaults of 15 and 30 for the range ends, paired with spinner position 1, and used again
     * when an invalid range is reset.
     */
    public static final int MIN_TIME_DEFAULT = 15;
    public static final int MAX_TIME_DEFAULT = MIN_TIME_DEFAULT * 2;
    public static final int POSITION_TIME_TYPE_DEFAULT = 1;

    @AfterViews
    protected void onCreate() {

        randomOrderCheck.setChecked(PrefUtil.getBooleanPreference(getActivity(), "randomOrder", false));

        handler = new Handler(Looper.getMainLooper());

        // These runnables are created before the fields are filled below, because changing a
        // field's text schedules them.
        // Text that is no number (an emptied field) keeps the stored value.
        fixedTimeChangeRunnable = () -> PrefUtil.setPreference(getActivity(), "fixedTime",
                NumberUtils.toInt(fixedTime.getText().toString(), PrefUtil.getIntPreference(getActivity(), "fixedTime", MIN_TIME_DEFAULT)));

        // After saving the number, this checks the range again with the current spinner position,
        // so a typed value that makes from exceed to within the same spinner choice resets the
        // range.
        randomTimeFromChangeRunnable = () -> {
            PrefUtil.setPreference(getActivity(), "randomTimeFrom",
                    NumberUtils.toInt(randonTimeFrom.getText().toString(), PrefUtil.getIntPreference(getActivity(), "randomTimeFrom", MIN_TIME_DEFAULT)));

            onRandomTimeFromTypeChange(true, randonTimeFromSpinner.getSelectedItemPosition());
        };

        randomTimeToChangeRunnable = () -> {
            PrefUtil.setPreference(getActivity(), "randomTimeTo",
                    NumberUtils.toInt(randonTimeTo.getText().toString(), PrefUtil.getIntPreference(getActivity(), "randomTimeTo", MAX_TIME_DEFAULT)));

            onRandomTimeToTypeChange(true, randonTimeToSpinner.getSelectedItemPosition());
        };

        fixedTime.setText(String.valueOf(PrefUtil.getIntPreference(getActivity(), "fixedTime", MIN_TIME_DEFAULT)));
        fixedTimeSpinner.setSelection(PrefUtil.getIntPreference(getActivity(), "fixedTimeType",
                POSITION_TIME_TYPE_DEFAULT));

        randonTimeFrom.setText(String.valueOf(PrefUtil.getIntPreference(getActivity(), "randomTimeFrom",
                MIN_TIME_DEFAULT)));
        randonTimeFromSpinner.setSelection(PrefUtil.getIntPreference(getActivity(), "randomTimeFromType",
                POSITION_TIME_TYPE_DEFAULT));

        randonTimeTo.setText(String.valueOf(PrefUtil.getIntPreference(getActivity(), "randomTimeTo",
                MAX_TIME_DEFAULT)));
        randonTimeToSpinner.setSelection(PrefUtil.getIntPreference(getActivity(), "randomTimeToType",
                POSITION_TIME_TYPE_DEFAULT));

        // When nothing is stored, defaults to true, so the fixed interval is shown.
        boolean isFixedTime = PrefUtil.getBooleanPreference(getActivity(), "intervalFixed", true);

        fixedTimeCheck.setChecked(isFixedTime);
        // The checked-change handlers, not this method, store the mode and choose which layout is
        // visible.
        randonTimeCheck.setChecked(!isFixedTime);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The pending saves read the fields that SettingsFragment_ clears, so they go with the view.
        handler.removeCallbacksAndMessages(null);
    }

    @AfterTextChange(R.id.fixed_time)
    @UiThread(propagation = UiThread.Propagation.ENQUEUE)
    @IgnoreWhen(IgnoreWhen.State.DETACHED)
    protected void onFixedTimeChange() {
        // Removing the pending save before posting restarts the three-second wait on every change,
        // so typing 1, 2, 0 within three seconds stores 120 once rather than three times.
        handler.removeCallbacks(fixedTimeChangeRunnable);
        handler.postDelayed(fixedTimeChangeRunnable, 3000);
    }

    @AfterTextChange(R.id.randon_time_from)
    @UiThread(propagation = UiThread.Propagation.ENQUEUE)
    @IgnoreWhen(IgnoreWhen.State.DETACHED)
    protected void onRandomTimeFromChange() {
        handler.removeCallbacks(randomTimeFromChangeRunnable);
        handler.postDelayed(randomTimeFromChangeRunnable, 3000);
    }

    @AfterTextChange(R.id.randon_time_to)
    @UiThread(propagation = UiThread.Propagation.ENQUEUE)
    @IgnoreWhen(IgnoreWhen.State.DETACHED)
    protected void onRandomTimeToChange() {
        handler.removeCallbacks(randomTimeToChangeRunnable);
        handler.postDelayed(randomTimeToChangeRunnable, 3000);
    }

    @CheckedChange(R.id.randon_order_check)
    protected void onRandomOrderCheck(boolean isChecked) {
        // Saved immediately, with no delay, because a check box produces a single change rather
        // than a run of keystrokes.
        PrefUtil.setPreference(getActivity(), "randomOrder", isChecked);
    }

    @CheckedChange(R.id.randon_time_check)
    @UiThread(propagation = UiThread.Propagation.ENQUEUE)
    @IgnoreWhen(IgnoreWhen.State.DETACHED)
    protected void onRandonTimeCheck(boolean isChecked) {
        // Only a box becoming checked acts; it unchecks the other box, whose handler then receives
        // false and does nothing, so the two handlers do not call each other in a loop.
        if (isChecked) {
            PrefUtil.setPreference(getActivity(), "intervalFixed", false);

            fixedTimeCheck.setChecked(false);
            fixedTimeLayout.setVisibility(View.GONE);
            randonTimeLayout.setVisibility(View.VISIBLE);
        }
    }

    @CheckedChange(R.id.fixed_time_check)
    @UiThread(propagation = UiThread.Propagation.ENQUEUE)
    @IgnoreWhen(IgnoreWhen.State.DETACHED)
    protected void onFixedTimeCheck(boolean isChecked) {
        if (isChecked) {
            PrefUtil.setPreference(getActivity(), "intervalFixed", true);

            randonTimeCheck.setChecked(false);
            randonTimeLayout.setVisibility(View.GONE);
            fixedTimeLayout.setVisibility(View.VISIBLE);
        }
    }

    @ItemSelect(R.id.fixed_time_spinner)
    @UiThread(propagation = UiThread.Propagation.ENQUEUE)
    @IgnoreWhen(IgnoreWhen.State.DETACHED)
    protected void onTimeFixedTypeChange(boolean selected, int position) {
        // The false case is ignored, so nothing is stored when the selection is cleared.
        if (selected) {
            PrefUtil.setPreference(getActivity(), "fixedTimeType", position);
        }
    }

    @ItemSelect(R.id.randon_time_from_spinner)
    @UiThread(propagation = UiThread.Propagation.ENQUEUE)
    @IgnoreWhen(IgnoreWhen.State.DETACHED)
    protected void onRandomTimeFromTypeChange(boolean selected, int position) {
        if (selected) {
            int randomToPosition = randonTimeToSpinner.getSelectedItemPosition();

            long timeFrom = Util.convertoToLong(randonTimeFrom.getText().toString());
            long timeTo = Util.convertoToLong(randonTimeTo.getText().toString());

            // Accepts when the from index is not above the to index and, if both indexes are
            // equal, the from number is not larger; with both at index 1, from 20 and to 10 is
            // rejected.
            if (position <= randomToPosition && !(randomToPosition == position && timeFrom > timeTo)) {
                PrefUtil.setPreference(getActivity(), "randomTimeFromType", position);
            } else {
                showMessage(getString(R.string.dont_choose_min_upper_max));

                randonTimeFromSpinner.setSelection(POSITION_TIME_TYPE_DEFAULT);
                // Changing these texts schedules the delayed saves, so the reset values 15 and 30
                // also reach the preferences about three seconds later.
                randonTimeFrom.setText(String.valueOf(MIN_TIME_DEFAULT));

                randonTimeToSpinner.setSelection(POSITION_TIME_TYPE_DEFAULT);
                randonTimeTo.setText(String.valueOf(MAX_TIME_DEFAULT));
            }
        }
    }

    @ItemSelect(R.id.randon_time_to_spinner)
    @UiThread(propagation = UiThread.Propagation.ENQUEUE)
    @IgnoreWhen(IgnoreWhen.State.DETACHED)
    protected void onRandomTimeToTypeChange(boolean selected, int position) {
        if (selected) {
            int randomFromPosition = randonTimeFromSpinner.getSelectedItemPosition();

            long timeFrom = Util.convertoToLong(randonTimeFrom.getText().toString());
            long timeTo = Util.convertoToLong(randonTimeTo.getText().toString());

            // Same rule as the from spinner, seen from the other end: the to index must not be
            // below the from index, and with equal indexes the from number must not be larger.
            if (position >= randomFromPosition && !(randomFromPosition == position && timeFrom > timeTo)) {
                PrefUtil.setPreference(getActivity(), "randomTimeToType", position);
            } else {
                showMessage(getString(R.string.dont_choose_max_lower_min));

                // Resets both ends, not just this spinner, so the stored pair stays consistent.
                randonTimeFromSpinner.setSelection(POSITION_TIME_TYPE_DEFAULT);
                randonTimeFrom.setText(String.valueOf(MIN_TIME_DEFAULT));

                randonTimeToSpinner.setSelection(POSITION_TIME_TYPE_DEFAULT);
                randonTimeTo.setText(String.valueOf(MAX_TIME_DEFAULT));
            }
        }
    }

    @Background(serial = BACKGROUND_SERIAL)
    protected void saveOriginalWallpaper() {
        // Runs off the UI thread because it hands the work to Util with the current activity.
        Util.saveOriginalWallpaper(getActivity());
    }

    @Background(serial = BACKGROUND_SERIAL)
    protected void restoreOriginalWallpaper() {
        Util.restoreOriginalWallpaper(getActivity());
    }

}
