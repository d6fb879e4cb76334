/*
 * Subclass of MainFragment that binds its views and moves UI work onto the main thread. onCreate
 * installs this fragment's own view-change notifier just long enough to register itself, and
 * onViewCreated fires that notifier, so onViewChanged looks up the tab strip and pager in the
 * inflated layout and then calls the parameterless onCreate. Most overridden actions are posted to
 * the UI thread and dropped if the fragment has lost its activity by the time they run.
 * onDestroyView drops the root view and both widget references together.
 */
package pereira.agnaldo.wallpaperchanger.activity.fragment;

import android.os.Bundle;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import pereira.agnaldo.wallpaperchanger.R;
import pereira.agnaldo.wallpaperchanger.adapter.BaseListAdapter;
import pereira.agnaldo.wallpaperchanger.component.SlidingTabLayout;

public final class MainFragment_ extends MainFragment implements HasViews, OnViewChangedListener {

    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped in before init_ runs so that the registration inside init_ lands
        // on this fragment's notifier; the previous one is put back afterwards so other objects
        // keep registering with theirs.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView and after onDestroyView, when no root view is held.
        return (contentView_ == null) ? null : (T) contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // Inflates fragment_main only when the superclass supplies no view; attachToRoot is
            // false because the returned view is attached to the container by the fragment system.
            contentView_ = inflater.inflate(R.layout.fragment_main, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing these keeps the fragment from holding the destroyed view tree, and lookups
        // return null until a new view exists.
        contentView_ = null;
        tabs = null;
        pager = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after the view is set as contentView_, so the lookups in onViewChanged can find the
        // widgets.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        tabs = ((SlidingTabLayout) hasViews.internalFindViewById(R.id.slide_tab_step_by_step));
        pager = ((ViewPager) hasViews.internalFindViewById(R.id.view_pager_step_by_step));
        // Called only after tabs and pager are bound, so the parameterless onCreate can use them.
        onCreate();
    }

    @Override
    public void setAdapter(final BaseListAdapter adapter) {
        // Posted with no delay even when already on the main thread, so the adapter is set on a
        // later loop pass and skipped if the activity is gone by then.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                if (MainFragment_.this.getActivity() != null) {
                    MainFragment_.super.setAdapter(adapter);
                }
            }
        }, 0L);
    }

    @Override
    public void emptyData() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                if (MainFragment_.this.getActivity() != null) {
                    MainFragment_.super.emptyData();
                }
            }
        }, 0L);
    }

    @Override
    public void goBack() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                if (MainFragment_.this.getActivity() != null) {
                    MainFragment_.super.goBack();
                }
            }
        }, 0L);
    }

    @Override
    public void setTitle(final int restTitle) {
        // Unlike the posted methods, this runs at once on the calling thread and is only guarded
        // against a detached fragment.
        if (getActivity() != null) {
            super.setTitle(restTitle);
        }
    }

    @Override
    public void setTitle(final String title) {
        if (getActivity() != null) {
            super.setTitle(title);
        }
    }

    @Override
    public void showLoaging() {
        // Runs directly when already on the main thread and posts only from other threads, unlike
        // the message overloads below, which always post.
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    if (MainFragment_.this.getActivity() != null) {
                        MainFragment_.super.showLoaging();
                    }
                }
            }, 0L);
        } else {
            if (getActivity() != null) {
                super.showLoaging();
            }
        }
    }

    @Override
    public void showLoaging(final String message) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                if (MainFragment_.this.getActivity() != null) {
                    MainFragment_.super.showLoaging(message);
                }
            }
        }, 0L);
    }

    @Override
    public void showLoaging(final int resMessage) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                if (MainFragment_.this.getActivity() != null) {
                    MainFragment_.super.showLoaging(resMessage);
                }
            }
        }, 0L);
    }

    @Override
    public void hideLoaging() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                if (MainFragment_.this.getActivity() != null) {
                    MainFragment_.super.hideLoaging();
                }
            }
        }, 0L);
    }

    @Override
    public void openFragment(final BaseFragment baseFragment) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                if (MainFragment_.this.getActivity() != null) {
                    MainFragment_.super.openFragment(baseFragment);
                }
            }
        }, 0L);
    }

    @Override
    public void onBackFromTopStack() {
        if (getActivity() != null) {
            super.onBackFromTopStack();
        }
    }

    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, MainFragment> {


        @Override
        public MainFragment build() {
            // Creates the subclass so that view binding and thread handling apply, while the
            // declared return type stays MainFragment.
            MainFragment_ fragment_ = new MainFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
