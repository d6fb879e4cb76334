/*
 * Subclass that gives ExploreFragment's annotations their runtime behaviour. It binds the two
 * views after each view creation and then runs the setup method. It keeps the two broadcast
 * receivers registered from onCreate to onDestroy. It moves the annotated methods onto the main
 * thread through UiThreadExecutor or onto a worker through BackgroundExecutor. contentView_ is
 * shared by onCreateView and internalFindViewById and cleared in onDestroyView. Instances come
 * from builder(); a plain ExploreFragment gets none of this wiring, so its handlers, threading and
 * view binding never happen.
 */
package pereira.agnaldo.wallpaperchanger.activity.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import pereira.agnaldo.wallpaperchanger.R;
import pereira.agnaldo.wallpaperchanger.adapter.BaseListAdapter;
import pereira.agnaldo.wallpaperchanger.database.model.Album;

public final class ExploreFragment_
  extends ExploreFragment
  implements HasViews, OnViewChangedListener
{

  private View contentView_;

  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

  public static FragmentBuilder_ builder() {
    return new FragmentBuilder_();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Swaps in this fragment's own notifier so the registration in init_ lands on it, then
    // restores the previous one. init_ runs before the registerReceiver calls, so both filters
    // already hold their actions.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    // The receivers outlive the view, so a broadcast can arrive while recyclerView is null;
    // getBaseAdapter then returns null and the handler does nothing.
    getActivity().registerReceiver(onTaskUpdateDownloadReceiveReceiver_, intentFilter1_);
    getActivity().registerReceiver(onNewAlbumReceiveReceiver_, intentFilter2_);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }

  @Override
  public <T extends View> T internalFindViewById(int id) {
    // Before onCreateView or after onDestroyView this yields null, so any view bound then is null.
    return ((contentView_ == null)?null:((T) contentView_.findViewById(id)));
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    contentView_ = super.onCreateView(inflater, container, savedInstanceState);
    if (contentView_ == null) {
      // Inflated unattached (false) because the fragment manager adds the returned view to the
      // container itself.
      contentView_ = inflater.inflate(R.layout.fragment_explore, container, false);
    }
    return contentView_;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Nulling the bound views lets the recyclerView checks in setAdapter and getBaseAdapter detect
    // a destroyed view.
    contentView_ = null;
    recyclerView = null;
    recyclerViewLoading = null;
  }

  private void init_(Bundle savedInstanceState) {
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    intentFilter1_.addAction("taskStatusUpdateDownloading");
    intentFilter2_.addAction("newAlbum");
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    onViewChangedNotifier_.notifyViewChanged(this);
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    recyclerView = ((RecyclerView) hasViews.internalFindViewById(R.id.simple_recycle_view_id));
    recyclerViewLoading = hasViews.internalFindViewById(R.id.simple_recycle_view_progressbar);
    // Runs the @AfterViews setup only after both views are bound. Since onViewCreated triggers
    // this for each new view, every recreated view shows the progress again and starts a fresh
    // Firebase query.
    onCreate();
  }

  @Override
  public void onDestroy() {
    getActivity().unregisterReceiver(onTaskUpdateDownloadReceiveReceiver_);
    getActivity().unregisterReceiver(onNewAlbumReceiveReceiver_);
    super.onDestroy();
  }

  /**
   * Field initialisers run at construction, before onCreate, so the filter exists when init_ adds
   * its action.
   */
  private final IntentFilter intentFilter1_ = new IntentFilter();

  /**
   * Registered without a handler, so onReceive, and with it the adapter changes, runs on the main
   * thread.
   */
  private final BroadcastReceiver onTaskUpdateDownloadReceiveReceiver_ = new BroadcastReceiver() {


    @Override
    public void onReceive(Context context, Intent intent) {
      onTaskUpdateDownloadReceive(intent);
    }

  };

  private final IntentFilter intentFilter2_ = new IntentFilter();

  private final BroadcastReceiver onNewAlbumReceiveReceiver_ = new BroadcastReceiver() {


    @Override
    public void onReceive(Context context, Intent intent) {
      onNewAlbumReceive(intent);
    }

  };

  @Override
  public void setAdapter(final BaseListAdapter adapter) {
    // Runs the base setAdapter on the main thread and only while attached to an activity.
    UiThreadExecutor.runTask("", new Runnable() {


      @Override
      public void run() {
        UiThreadExecutor.runTask("", new Runnable() {


          @Override
          public void run() {
            if ((getActivity() != null)&&(getActivity() != null)) {
              ExploreFragment_.super.setAdapter(adapter);
            }
          }

        }
        , 0L);
      }

    }
    , 0L);
  }

  @Override
  public void emptyData() {
    // Like the other posted calls below, this is dropped rather than queued for later if the
    // fragment has left its activity by the time it runs.
    UiThreadExecutor.runTask("", new Runnable() {


      @Override
      public void run() {
        if (getActivity() != null) {
          ExploreFragment_.super.emptyData();
        }
      }

    }
    , 0L);
  }

  @Override
  public void goBack() {
    UiThreadExecutor.runTask("", new Runnable() {


      @Override
      public void run() {
        if (getActivity() != null) {
          ExploreFragment_.super.goBack();
        }
      }

    }
    , 0L);
  }

  @Override
  public void setTitle(final int restTitle) {
    // Runs directly on the caller's thread; only the detach check is added.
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
    // Runs at once when already on the main thread, otherwise posts itself; either way it is
    // skipped after detach.
    if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
      if (getActivity() != null) {
        super.showLoaging();
      }
    } else {
      UiThreadExecutor.runTask("", new Runnable() {


        @Override
        public void run() {
          if (getActivity() != null) {
            ExploreFragment_.super.showLoaging();
          }
        }

      }
      , 0L);
    }
  }

  @Override
  public void showLoaging(final String message) {
    UiThreadExecutor.runTask("", new Runnable() {


      @Override
      public void run() {
        if (getActivity() != null) {
          ExploreFragment_.super.showLoaging(message);
        }
      }

    }
    , 0L);
  }

  @Override
  public void showLoaging(final int restMessage) {
    UiThreadExecutor.runTask("", new Runnable() {


      @Override
      public void run() {
        if (getActivity() != null) {
          ExploreFragment_.super.showLoaging(restMessage);
        }
      }

    }
    , 0L);
  }

  @Override
  public void hideLoaging() {
    UiThreadExecutor.runTask("", new Runnable() {


      @Override
      public void run() {
        if (getActivity() != null) {
          ExploreFragment_.super.hideLoaging();
        }
      }

    }
    , 0L);
  }

  @Override
  public void openFragment(final BaseFragment baseFragment) {
    UiThreadExecutor.runTask("", new Runnable() {


      @Override
      public void run() {
        if (getActivity() != null) {
          ExploreFragment_.super.openFragment(baseFragment);
        }
      }

    }
    , 0L);
  }

  @Override
  public void onBackFromTopStack() {
    if (getActivity() != null) {
      super.onBackFromTopStack();
    }
  }

  @Override
  protected void openAlbum(@NonNull final Album album) {
    UiThreadExecutor.runTask("", new Runnable() {


      @Override
      public void run() {
        // Posted without a getActivity() check, so the base openAlbum always runs; its
        // openFragment call is itself posted again and checked there.
        ExploreFragment_.super.openAlbum(album);
      }

    }
    , 0L);
  }

  @Override
  protected void findSharedAlbums() {
    // The query runs on a BackgroundExecutor thread. Any Throwable is handed to the default
    // uncaught exception handler instead of escaping execute().
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


      @Override
      public void execute() {
        try {
          ExploreFragment_.super.findSharedAlbums();
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }

    }
    );
  }

  @Override
  protected void loadSharedAlbuns(final ArrayList<Album> albums) {
    // Item building also runs off the main thread; its setAdapter call is posted back to the main
    // thread by the override above.
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


      @Override
      public void execute() {
        try {
          ExploreFragment_.super.loadSharedAlbuns(albums);
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }

    }
    );
  }

  /**
   * build() always creates an ExploreFragment_ carrying the collected arguments, so callers typed
   * against ExploreFragment still get the wired subclass.
   */
  public static class FragmentBuilder_
      extends FragmentBuilder<FragmentBuilder_, ExploreFragment>
  {


    @Override
    public ExploreFragment build() {
      ExploreFragment_ fragment_ = new ExploreFragment_();
      fragment_.setArguments(args);
      return fragment_;
    }

  }
}
