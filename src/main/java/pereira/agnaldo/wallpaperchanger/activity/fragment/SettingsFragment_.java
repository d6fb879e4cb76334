/*
 * Wraps SettingsFragment so its widgets get bound and its handlers run on the right thread.
 * onCreate registers this object with its own notifier, and onCreateView keeps or inflates the
 * root view. onViewCreated then fires the notifier, so onViewChanged looks up every widget,
 * attaches the check box, spinner and text listeners, and calls the parameterless onCreate. Most
 * UI-facing overrides post the superclass call to the main thread and drop it if the fragment has
 * no activity by then, while the two wallpaper operations run on one serial background queue.
 * Instances are meant to come from builder(), which carries the arguments.
 */
package pereira.agnaldo.wallpaperchanger.activity.fragment;

import android.os.Bundle;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import pereira.agnaldo.wallpaperchanger.R;
import pereira.agnaldo.wallpaperchanger.adapter.BaseListAdapter;

public final class SettingsFragment_
    extends SettingsFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Notifier that init_ registers this fragment with during onCreate; onViewCreated fires it
     * once for each new view hierarchy.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Root view returned from onCreateView and searched by internalFindViewById; it is null before
     * onCreateView and after onDestroyView.
     */
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Installs this fragment's notifier as the current one so that init_ registers with it,
        // then puts the previous one back. Because super.onCreate also runs inside the swap,
        // anything it registers lands on this notifier as well.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    /**
     * Unchecked cast to whatever view type the caller assigns the result to. While no content view
     * is held it returns null, so lookups made before onCreateView or after onDestroyView yield
     * null instead of throwing.
     */
    public<T extends View> T internalFindViewById(int id) {
        return ((contentView_ == null)?null:((T) contentView_.findViewById(id)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
        ViewGroup container, Bundle savedInstanceState) {
        // A view built by the superclass wins. Only when it returns null is fragment_settings
        // inflated, with attachToRoot false because the fragment manager adds the returned view to
        // the container itself.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_settings, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Clearing every bound view after the hierarchy is destroyed drops references to it.
        // Handlers that run later must expect these fields to be null; the pending saves are
        // removed in SettingsFragment.onDestroyView.
        super.onDestroyView();
        contentView_ = null;
        fixedTime = null;
        fixedTimeCheck = null;
        randomOrderCheck = null;
        fixedTimeLayout = null;
        fixedTimeSpinner = null;
        randonTimeTo = null;
        randonTimeFrom = null;
        randonTimeCheck = null;
        randonTimeFromSpinner = null;
        randonTimeToSpinner = null;
        randonTimeLayout = null;
    }

    /**
     * Runs inside the notifier swap in onCreate, so this fragment becomes a listener of
     * onViewChangedNotifier_.
     */
    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires onViewChanged after the superclass has handled the view; contentView_ was already
        // set by onCreateView, so the lookups there can find the widgets.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Use this rather than constructing SettingsFragment directly: build() creates this subclass,
     * and without it none of the view binding or thread routing here takes place.
     */
    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each field is looked up by id in contentView_. An id missing from the layout leaves its
        // field null, and the null checks below then skip attaching a listener to that widget.
        fixedTime = ((TextView) hasViews.internalFindViewById(R.id.fixed_time));
        fixedTimeCheck = ((CheckBox) hasViews.internalFindViewById(R.id.fixed_time_check));
        randomOrderCheck = ((CheckBox) hasViews.internalFindViewById(R.id.randon_order_check));
        fixedTimeLayout = hasViews.internalFindViewById(R.id.fixed_time_layout);
        fixedTimeSpinner = ((Spinner) hasViews.internalFindViewById(R.id.fixed_time_spinner));
        randonTimeTo = ((TextView) hasViews.internalFindViewById(R.id.randon_time_to));
        randonTimeFrom = ((TextView) hasViews.internalFindViewById(R.id.randon_time_from));
        randonTimeCheck = ((CheckBox) hasViews.internalFindViewById(R.id.randon_time_check));
        randonTimeFromSpinner = ((Spinner) hasViews.internalFindViewById(R.id.randon_time_from_spinner));
        randonTimeToSpinner = ((Spinner) hasViews.internalFindViewById(R.id.randon_time_to_spinner));
        randonTimeLayout = hasViews.internalFindViewById(R.id.randon_time_layout);
        if (randomOrderCheck!= null) {
            randomOrderCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {


                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    onRandomOrderCheck(isChecked);
                }

            }
            );
        }
        if (randonTimeCheck!= null) {
            randonTimeCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {


                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    onRandonTimeCheck(isChecked);
                }

            }
            );
        }
        if (fixedTimeCheck!= null) {
            fixedTimeCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {


                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    onFixedTimeCheck(isChecked);
                }

            }
            );
        }
        if (fixedTimeSpinner!= null) {
            // A selection passes true with the chosen position; onNothingSelected passes false and
            // -1, so handlers must check the flag before using the position as an index.
            fixedTimeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {


                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    SettingsFragment_.this.onTimeFixedTypeChange(false, (-1));
                }

                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    SettingsFragment_.this.onTimeFixedTypeChange(true, position);
                }

            }
            );
        }
        if (randonTimeFromSpinner!= null) {
            randonTimeFromSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {


                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    SettingsFragment_.this.onRandomTimeFromTypeChange(false, (-1));
                }

                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    SettingsFragment_.this.onRandomTimeFromTypeChange(true, position);
                }

            }
            );
        }
        if (randonTimeToSpinner!= null) {
            randonTimeToSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {


                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    SettingsFragment_.this.onRandomTimeToTypeChange(false, (-1));
                }

                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    SettingsFragment_.this.onRandomTimeToTypeChange(true, position);
                }

            }
            );
        }
        // Text watchers forward only afterTextChanged, so a handler reads the text once per edit,
        // after it is applied; the before and during callbacks do nothing.
        TextView viewById_0 = ((TextView) hasViews.internalFindViewById(R.id.fixed_time));
        if (viewById_0 != null) {
            viewById_0.addTextChangedListener(new TextWatcher() {


                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    SettingsFragment_.this.onFixedTimeChange();
                }

            }
            );
        }
        TextView viewById_1 = ((TextView) hasViews.internalFindViewById(R.id.randon_time_from));
        if (viewById_1 != null) {
            viewById_1.addTextChangedListener(new TextWatcher() {


                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    SettingsFragment_.this.onRandomTimeFromChange();
                }

            }
            );
        }
        TextView viewById_2 = ((TextView) hasViews.internalFindViewById(R.id.randon_time_to));
        if (viewById_2 != null) {
            viewById_2.addTextChangedListener(new TextWatcher() {


                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    SettingsFragment_.this.onRandomTimeToChange();
                }

            }
            );
        }
        // Called last, once every field is bound and every listener attached, so the parameterless
        // onCreate can use the widgets. Any change it makes to a check box or spinner selection
        // also goes through the listeners above.
        onCreate();
    }

    @Override
    public void setAdapter(final BaseListAdapter adapter) {
        // Posts to the main thread with no delay, so the call returns before the adapter is set.
        // getActivity() is checked when the task runs, so a fragment detached in the meantime
        // skips the update without error.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                if (getActivity()!= null) {
                    SettingsFragment_.super.setAdapter(adapter);
                }
            }

        }
        , 0);
    }

    @Override
    public void emptyData() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                if (getActivity()!= null) {
                    SettingsFragment_.super.emptyData();
                }
            }

        }
        , 0);
    }

    @Override
    public void goBack() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                if (getActivity()!= null) {
                    SettingsFragment_.super.goBack();
                }
            }

        }
        , 0);
    }

    /**
     * Unlike the posted methods, this runs at once on the caller's thread, guarded only by the
     * attached-activity check.
     */
    @Override
    public void setTitle(int restTitle) {
        if (getActivity()!= null) {
            super.setTitle(restTitle);
        }
    }

    @Override
    public void setTitle(String title) {
        if (getActivity()!= null) {
            super.setTitle(title);
        }
    }

    @Override
    public void showLoaging() {
        // Runs inline when already on the main thread and posts otherwise, so a main-thread caller
        // sees the loading state at once. The other showLoaging overloads always post, even from
        // the main thread.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (getActivity()!= null) {
                super.showLoaging();
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    if (getActivity()!= null) {
                        SettingsFragment_.super.showLoaging();
                    }
                }

            }
            , 0);
        }
    }

    /**
     * Always posted, so the message shows only after any work already queued on the main thread;
     * message is captured as a final for the task.
     */
    @Override
    public void showLoaging(final String message) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                if (getActivity()!= null) {
                    SettingsFragment_.super.showLoaging(message);
                }
            }

        }
        , 0);
    }

    @Override
    public void showLoaging(final int resMessage) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                if (getActivity()!= null) {
                    SettingsFragment_.super.showLoaging(resMessage);
                }
            }

        }
        , 0);
    }

    /**
     * Posted like the show calls; handler posts with equal delay run in order, so a hide posted
     * after a posted show runs after it.
     */
    @Override
    public void hideLoaging() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                if (getActivity()!= null) {
                    SettingsFragment_.super.hideLoaging();
                }
            }

        }
        , 0);
    }

    /**
     * The fragment to open is captured and opened on a later main-thread pass, or dropped if the
     * activity has gone by then.
     */
    @Override
    public void openFragment(final BaseFragment baseFragment) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                if (getActivity()!= null) {
                    SettingsFragment_.super.openFragment(baseFragment);
                }
            }

        }
        , 0);
    }

    @Override
    public void onBackFromTopStack() {
        if (getActivity()!= null) {
            super.onBackFromTopStack();
        }
    }

    /**
     * Reached from the fixed_time text watcher. Posting makes the superclass handler run after the
     * current text-change dispatch has finished, not inside it.
     */
    @Override
    protected void onFixedTimeChange() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                if (getActivity()!= null) {
                    SettingsFragment_.super.onFixedTimeChange();
                }
            }

        }
        , 0);
    }

    @Override
    protected void onRandomTimeFromChange() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                if (getActivity()!= null) {
                    SettingsFragment_.super.onRandomTimeFromChange();
                }
            }

        }
        , 0);
    }

    @Override
    protected void onRandomTimeToChange() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                if (getActivity()!= null) {
                    SettingsFragment_.super.onRandomTimeToChange();
                }
            }

        }
        , 0);
    }

    /**
     * Check box changes, whether made by the user or by code, arrive here and are handed to the
     * superclass on a later main-thread pass.
     */
    @Override
    protected void onRandonTimeCheck(final boolean isChecked) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                if (getActivity()!= null) {
                    SettingsFragment_.super.onRandonTimeCheck(isChecked);
                }
            }

        }
        , 0);
    }

    @Override
    protected void onFixedTimeCheck(final boolean isChecked) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                if (getActivity()!= null) {
                    SettingsFragment_.super.onFixedTimeCheck(isChecked);
                }
            }

        }
        , 0);
    }

    /**
     * position is -1 with selected false when the spinner reports nothing selected; both are
     * captured as finals for the posted task.
     */
    @Override
    protected void onTimeFixedTypeChange(final boolean selected, final int position) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                if (getActivity()!= null) {
                    SettingsFragment_.super.onTimeFixedTypeChange(selected, position);
                }
            }

        }
        , 0);
    }

    @Override
    protected void onRandomTimeFromTypeChange(final boolean selected, final int position) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                if (getActivity()!= null) {
                    SettingsFragment_.super.onRandomTimeFromTypeChange(selected, position);
                }
            }

        }
        , 0);
    }

    @Override
    protected void onRandomTimeToTypeChange(final boolean selected, final int position) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                if (getActivity()!= null) {
                    SettingsFragment_.super.onRandomTimeToTypeChange(selected, position);
                }
            }

        }
        , 0);
    }

    @Override
    protected void saveOriginalWallpaper() {
        // Runs on the serial queue backgroundSerial, shared with restoreOriginalWallpaper, so the
        // two never overlap and run in the order requested. The superclass work runs off the main
        // thread and must not touch views directly.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "backgroundSerial") {


            @Override
            public void execute() {
                try {
                    SettingsFragment_.super.saveOriginalWallpaper();
                } catch (Throwable e) {
                    // Any Throwable is handed to the default uncaught exception handler instead of
                    // being lost inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    protected void restoreOriginalWallpaper() {
        // Same serial queue as saveOriginalWallpaper, so a restore requested after a save waits
        // for that save to finish.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "backgroundSerial") {


            @Override
            public void execute() {
                try {
                    SettingsFragment_.super.restoreOriginalWallpaper();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Collects arguments in the inherited args bundle; build() gives them to a fresh
     * SettingsFragment_ and returns it under the base type.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, SettingsFragment>
    {


        @Override
        public SettingsFragment build() {
            SettingsFragment_ fragment_ = new SettingsFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
