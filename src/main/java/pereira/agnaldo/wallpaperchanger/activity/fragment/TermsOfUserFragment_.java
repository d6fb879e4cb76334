/*
 * Subclass that binds the terms screen's two views and routes base-fragment calls to the right
 * thread. Registration in onCreate, root-view handling in onCreateView and the notification in
 * onViewCreated lead to onViewChanged. That method fills webViewTermsOfUse and close, wires the
 * click, and then runs the parameterless onCreate that loads the page. Most UI overrides post to
 * the main thread and skip the call if no activity is attached when it runs; builder() is how
 * instances carrying arguments are made.
 */
package pereira.agnaldo.wallpaperchanger.activity.fragment;

import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import pereira.agnaldo.wallpaperchanger.R;
import pereira.agnaldo.wallpaperchanger.adapter.BaseListAdapter;

public final class TermsOfUserFragment_
    extends TermsOfUserFragment
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registration happens only while this instance's notifier is installed; the old notifier
        // is restored after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    /**
     * Returns null when no root view is held, so a lookup after onDestroyView yields null.
     */
    public<T extends View> T internalFindViewById(int id) {
        return ((contentView_ == null)?null:((T) contentView_.findViewById(id)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
        ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // Inflated only when the superclass returned no view, and not attached to the
            // container, because the fragment manager does that.
            contentView_ = inflater.inflate(R.layout.fragment_terms_of_use, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Views are dropped once the hierarchy is destroyed; code that runs after this must expect
        // webViewTermsOfUse and close to be null.
        super.onDestroyView();
        contentView_ = null;
        webViewTermsOfUse = null;
        close = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        webViewTermsOfUse = ((WebView) hasViews.internalFindViewById(R.id.webview_terms_of_use));
        close = ((Button) hasViews.internalFindViewById(R.id.close));
        // Without a close view no click listener is set, and onCloseCLick is never reached.
        if (close!= null) {
            close.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    onCloseCLick();
                }

            }
            );
        }
        // Runs after both fields are set, since the parameterless onCreate dereferences
        // webViewTermsOfUse and close without null checks.
        onCreate();
    }

    @Override
    public void setAdapter(final BaseListAdapter adapter) {
        // Posts with no delay; the activity check runs when the task runs, not when the call is
        // made.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                if (getActivity()!= null) {
                    TermsOfUserFragment_.super.setAdapter(adapter);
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
                    TermsOfUserFragment_.super.emptyData();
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
                    TermsOfUserFragment_.super.goBack();
                }
            }

        }
        , 0);
    }

    /**
     * Runs synchronously on the caller's thread, guarded only by the attached-activity check.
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
        // Runs inline on the main thread and is posted from any other thread; the other
        // showLoaging overloads always post.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (getActivity()!= null) {
                super.showLoaging();
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    if (getActivity()!= null) {
                        TermsOfUserFragment_.super.showLoaging();
                    }
                }

            }
            , 0);
        }
    }

    @Override
    public void showLoaging(final String message) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                if (getActivity()!= null) {
                    TermsOfUserFragment_.super.showLoaging(message);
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
                    TermsOfUserFragment_.super.showLoaging(resMessage);
                }
            }

        }
        , 0);
    }

    @Override
    public void hideLoaging() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                if (getActivity()!= null) {
                    TermsOfUserFragment_.super.hideLoaging();
                }
            }

        }
        , 0);
    }

    /**
     * baseFragment is captured and opened on a later main-thread pass, or not at all if the
     * activity has gone.
     */
    @Override
    public void openFragment(final BaseFragment baseFragment) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                if (getActivity()!= null) {
                    TermsOfUserFragment_.super.openFragment(baseFragment);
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

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, TermsOfUserFragment>
    {


        /**
         * Hands the builder's args bundle to a new TermsOfUserFragment_ and returns it as the base
         * type.
         */
        @Override
        public TermsOfUserFragment build() {
            TermsOfUserFragment_ fragment_ = new TermsOfUserFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
