/*
 * Holds an AlbumFragment's views and click handlers, and moves chosen calls onto the UI thread or
 * a background thread. onCreate makes this object's notifier current while init_ registers the
 * fragment as a listener. onViewCreated then fires that notifier, so onViewChanged looks up each
 * view by id in the view kept by onCreateView, wires the delete, done and back clicks, and calls
 * the parent's no-argument onCreate hook. UI-facing overrides do nothing once the fragment has no
 * activity, and background overrides pass any Throwable to the default uncaught exception handler.
 * Instances come from FragmentBuilder_, which attaches the argument bundle.
 */
package pereira.agnaldo.wallpaperchanger.activity.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hlab.fabrevealmenu.view.FABRevealMenu;

import java.io.File;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import pereira.agnaldo.wallpaperchanger.R;
import pereira.agnaldo.wallpaperchanger.adapter.BaseListAdapter;

public final class AlbumFragment_ extends AlbumFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Owned by this instance. It is current only during onCreate, so the registration in init_
     * binds this fragment to it and onViewCreated can notify it later.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier hands back the notifier that was current, so it can be put back once
        // super.onCreate returns; this keeps the swap limited to this call.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Before onCreateView and after onDestroyView there is no view, so every lookup gives null
        // and onViewChanged's null checks then skip attaching listeners.
        if (contentView_ == null) {
            return null;
        }
        // The cast is unchecked: T is inferred from the caller, so a wrong type fails only where
        // the result is assigned.
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent's view is used if it makes one; otherwise fragment_album is inflated with
        // attachToRoot false, since the fragment manager attaches the returned view itself.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_album, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the root and every bound view drops references to the destroyed hierarchy and
        // makes internalFindViewById return null until the next onCreateView.
        contentView_ = null;
        recyclerView = null;
        recyclerViewLoading = null;
        fabAdd = null;
        fabMenu = null;
        albumNameView = null;
        delete = null;
        done = null;
    }

    private void init_(Bundle savedInstanceState) {
        // Registers with whichever notifier is current; called from onCreate, that is
        // onViewChangedNotifier_.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires only after the parent's onViewCreated, passing this fragment as the view source,
        // so views are read from contentView_.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        recyclerView = ((RecyclerView) hasViews.internalFindViewById(R.id.simple_recycle_view_id));
        recyclerViewLoading = hasViews.internalFindViewById(R.id.simple_recycle_view_progressbar);
        fabAdd = ((FloatingActionButton) hasViews.internalFindViewById(R.id.fab_add));
        fabMenu = ((FABRevealMenu) hasViews.internalFindViewById(R.id.fabMenu));
        albumNameView = ((TextView) hasViews.internalFindViewById(R.id.album_name));
        delete = hasViews.internalFindViewById(R.id.delete);
        done = hasViews.internalFindViewById(R.id.done);
        // The back view only needs a click listener, so it is kept in a local and not a field.
        View view_back = hasViews.internalFindViewById(R.id.back);
        if (delete!= null) {
            delete.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    onDeleteClick();
                }

            });
        }
        if (done!= null) {
            done.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    onDoneClick();
                }

            });
        }
        if (view_back!= null) {
            view_back.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    onBackClick();
                }

            });
        }
        // This is the parent's no-argument hook, not the lifecycle onCreate(Bundle). It runs last
        // so it can rely on every field bound above.
        onCreate();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code picks the handler for the returned Intent; both handlers run off the UI
        // thread, and any other code is ignored here after the parent has seen it.
        switch (requestCode) {
            case  6549:
                onSelectFolderResult(data);
                break;
            case  6550:
                onImageSelected(data);
                break;
            default:
                break;
        }
    }

    public void setAdapter(final BaseListAdapter adapter) {
        // Posts with zero delay, and the inner task posts once more, so the parent's setAdapter
        // runs on the UI thread after both posts and only if an activity is still attached.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                UiThreadExecutor.runTask("", new Runnable() {


                    @Override
                    public void run() {
                        if ((getActivity()!= null)&&(getActivity()!= null)) {
                            AlbumFragment_.super.setAdapter(adapter);
                        }
                    }

                }
                , 0);
            }

        }
        , 0);
    }

    /**
     * Queued on the UI thread even when already on it, so the parent's emptyData runs after the
     * current task ends.
     */
    public void emptyData() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                if (getActivity()!= null) {
                    AlbumFragment_.super.emptyData();
                }
            }

        }
        , 0);
    }

    public void goBack() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                if (getActivity()!= null) {
                    AlbumFragment_.super.goBack();
                }
            }

        }
        , 0);
    }

    /**
     * Runs on the calling thread; only the attachment check is added.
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
        // On the main thread the parent runs at once; from any other thread the call is posted.
        // The other showLoaging overloads always post.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (getActivity()!= null) {
                super.showLoaging();
            }
        }else {
            {
                UiThreadExecutor.runTask("", new Runnable() {


                    @Override
                    public void run() {
                        if (getActivity()!= null) {
                            AlbumFragment_.super.showLoaging();
                        }
                    }

                }
                , 0);
            }
        }
    }

    @Override
    public void showLoaging(final String message) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                if (getActivity()!= null) {
                    AlbumFragment_.super.showLoaging(message);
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
                    AlbumFragment_.super.showLoaging(resMessage);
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
                    AlbumFragment_.super.hideLoaging();
                }
            }

        }
        , 0);
    }

    @Override
    public void openFragment(final BaseFragment baseFragment) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                if (getActivity()!= null) {
                    AlbumFragment_.super.openFragment(baseFragment);
                }
            }

        }
        , 0);
    }

    public void onBackFromTopStack() {
        if (getActivity()!= null) {
            super.onBackFromTopStack();
        }
    }

    /**
     * Runs the parent's version on a background thread, and only while an activity is attached.
     */
    protected void addNewItemAndNotify(@NonNull final BaseListAdapter baseAdapter, @NonNull final File imageFile) {
        BackgroundExecutor.execute (new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    if (getActivity()!= null) {
                        AlbumFragment_.super.addNewItemAndNotify(baseAdapter, imageFile);
                    }
                } catch (Throwable e) {
                    // Passing the Throwable to the default handler makes a worker failure surface
                    // as an uncaught exception, not vanish inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Wired to the done view in onViewChanged; the parent's logic runs on a background thread
     * without an attachment check.
     */
    protected void onDoneClick() {
        BackgroundExecutor.execute (new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    AlbumFragment_.super.onDoneClick();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Reached from onActivityResult; the result Intent is captured as final so the worker task can
     * use it.
     */
    protected void onImageSelected(final Intent data) {
        BackgroundExecutor.execute (new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    AlbumFragment_.super.onImageSelected(data);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    protected void onSelectFolderResult(final Intent data) {
        BackgroundExecutor.execute (new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    AlbumFragment_.super.onSelectFolderResult(data);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Runs the parent's loadWallpapers on a background thread, with failures routed as above.
     */
    protected void loadWallpapers() {
        BackgroundExecutor.execute (new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    AlbumFragment_.super.loadWallpapers();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * build returns this subclass, so fragments made through the builder get the view binding and
     * thread handling above, with the collected args set as arguments.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, AlbumFragment>
    {


        @Override
        public AlbumFragment build() {
            AlbumFragment_ fragment_ = new AlbumFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
