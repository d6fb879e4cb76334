/*
 * Extends AlbumsFragment to wire its lifecycle, views and threading. onCreate makes this
 * instance's notifier current, lets init_ register the fragment as a view listener and fill two
 * intent filters, then registers two broadcast receivers on the host activity; onDestroy
 * unregisters them. Once the view exists, onViewCreated fires the notifier, and onViewChanged
 * looks up the list, loading view and add button, attaches the click handler, and then calls the
 * parent's no-argument onCreate(). Most UI overrides post the parent method to the main thread
 * through UiThreadExecutor and skip it once getActivity() is null. loadAlbums runs the parent
 * method on BackgroundExecutor.
 */
package pereira.agnaldo.wallpaperchanger.activity.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import pereira.agnaldo.wallpaperchanger.R;
import pereira.agnaldo.wallpaperchanger.adapter.BaseListAdapter;
import pereira.agnaldo.wallpaperchanger.database.model.Album;

public final class AlbumsFragment_ extends AlbumsFragment
  implements HasViews, OnViewChangedListener
{
  /**
   * Owned by this instance. onCreate makes it current so init_'s registration lands here, and
   * onViewCreated fires it.
   */
  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
  /**
   * init_ gives this filter its single action. It must do so before onCreate registers the
   * receiver, or the receiver would match nothing.
   */
  private final IntentFilter intentFilter1_ = new IntentFilter();
  /**
   * Passes each matching broadcast's intent to onTaskUpdateReceive and ignores the context
   * argument.
   */
  private final BroadcastReceiver onTaskUpdateReceiveReceiver_ = new BroadcastReceiver()
  {
    public void onReceive(Context context, Intent intent)
    {
      AlbumsFragment_.this.onTaskUpdateReceive(intent);
    }
  };
  private final IntentFilter intentFilter2_ = new IntentFilter();
  /**
   * Passes each "newAlbum" broadcast's intent to onNewAlbumReceive.
   */
  private final BroadcastReceiver onNewAlbumReceiveReceiver_ = new BroadcastReceiver()
  {
    public void onReceive(Context context, Intent intent)
    {
      AlbumsFragment_.this.onNewAlbumReceive(intent);
    }
  };
  /**
   * Root view of the fragment. It is null before onCreateView and after onDestroyView, and
   * internalFindViewById returns null in those windows.
   */
  private View contentView_;

  public void onCreate(Bundle savedInstanceState)
  {
    // The previous notifier is kept so it can be restored at the end. Registrations made outside
    // this onCreate then keep going to whatever notifier was current before.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.onViewChangedNotifier_);
    // Runs before super.onCreate and before the receivers are registered, so the filters already
    // carry their actions.
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    // Both receivers are tied to the host activity and stay registered until onDestroy, so this
    // needs an attached activity.
    getActivity().registerReceiver(this.onTaskUpdateReceiveReceiver_, this.intentFilter1_);
    getActivity().registerReceiver(this.onNewAlbumReceiveReceiver_, this.intentFilter2_);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }

  public <T extends View> T internalFindViewById(int id)
  {
    if (this.contentView_ == null)
      return null;
    return this.contentView_.findViewById(id);
  }

  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    // Uses the parent's view if it returns one. Otherwise it inflates fragment_albums with
    // attachToRoot false, leaving the container to the fragment manager.
    this.contentView_ = super.onCreateView(inflater, container, savedInstanceState);
    if (this.contentView_ == null)
      this.contentView_ = inflater.inflate(R.layout.fragment_albums, container, false);
    return this.contentView_;
  }

  /**
   * Clears the root and the three looked-up views after the view is torn down. onViewChanged
   * assigns them again for the next view.
   */
  public void onDestroyView()
  {
    super.onDestroyView();
    this.contentView_ = null;
    this.recyclerView = null;
    this.recyclerViewLoading = null;
    this.fab = null;
  }

  private void init_(Bundle savedInstanceState)
  {
    // Lands on onViewChangedNotifier_, because onCreate made that notifier current before calling
    // init_.
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    this.intentFilter1_.addAction("taskStatusUpdateUploading");
    this.intentFilter2_.addAction("newAlbum");
  }

  public void onViewCreated(View view, Bundle savedInstanceState)
  {
    super.onViewCreated(view, savedInstanceState);
    // Runs after super.onViewCreated and leads to onViewChanged(this), which finds views through
    // internalFindViewById on contentView_.
    this.onViewChangedNotifier_.notifyViewChanged(this);
  }

  public static FragmentBuilder_ builder()
  {
    return new FragmentBuilder_();
  }

  /**
   * Any lookup yields null when the layout lacks that id. Only fab is null-checked before it is
   * used.
   */
  public void onViewChanged(HasViews hasViews)
  {
    this.recyclerView = ((RecyclerView)hasViews.internalFindViewById(R.id.simple_recycle_view_id));
    this.recyclerViewLoading = hasViews.internalFindViewById(R.id.simple_recycle_view_progressbar);
    this.fab = ((FloatingActionButton)hasViews.internalFindViewById(R.id.fab_add_album));
    if (this.fab != null)
      this.fab.setOnClickListener(new View.OnClickListener()
      {
        public void onClick(View view)
        {
          AlbumsFragment_.this.onFavAddAlbumClick();
        }
      });
    // Called only after the three view fields are assigned, so the parent's setup can use them.
    onCreate();
  }

  public void onDestroy()
  {
    // Unregisters before super.onDestroy, pairing each registerReceiver call made in onCreate.
    getActivity().unregisterReceiver(this.onTaskUpdateReceiveReceiver_);
    getActivity().unregisterReceiver(this.onNewAlbumReceiveReceiver_);
    super.onDestroy();
  }

  /**
   * The activity check runs when the posted task executes, not at call time. A fragment detached
   * in between is skipped.
   */
  public void setAdapter(final BaseListAdapter adapter)
  {
    UiThreadExecutor.runTask("", new Runnable()
    {
      public void run()
      {
        UiThreadExecutor.runTask("", new Runnable()
        {
          public void run()
          {
            if (AlbumsFragment_.this.getActivity() != null && AlbumsFragment_.this.getActivity() != null)
              AlbumsFragment_.super.setAdapter(adapter);
          }
        }
        , 0L);
      }
    }
    , 0L);
  }

  public void emptyData()
  {
    UiThreadExecutor.runTask("", new Runnable()
    {
      public void run()
      {
        if (AlbumsFragment_.this.getActivity() == null)
          return;
        AlbumsFragment_.super.emptyData();
      }
    }
    , 0L);
  }

  public void goBack()
  {
    UiThreadExecutor.runTask("", new Runnable()
    {
      public void run()
      {
        if (AlbumsFragment_.this.getActivity() == null)
          return;
        AlbumsFragment_.super.goBack();
      }
    }
    , 0L);
  }

  /**
   * Runs on the calling thread. It only returns early when the fragment has no activity.
   */
  public void setTitle(int restTitle)
  {
    if (getActivity() == null)
      return;
    super.setTitle(restTitle);
  }

  public void setTitle(String title)
  {
    if (getActivity() == null)
      return;
    super.setTitle(title);
  }

  /**
   * On the main thread it runs at once, so the loader shows before the caller continues. From any
   * other thread it is posted and checked for an activity when it runs.
   */
  public void showLoaging()
  {
    if (Thread.currentThread() == Looper.getMainLooper().getThread())
    {
      if (getActivity() == null)
        return;
      super.showLoaging();
      return;
    }
    UiThreadExecutor.runTask("", new Runnable()
    {
      public void run()
      {
        if (AlbumsFragment_.this.getActivity() == null)
          return;
        AlbumsFragment_.super.showLoaging();
      }
    }
    , 0L);
  }

  /**
   * Always posted, even from the main thread, so it runs after the current main-thread task
   * finishes.
   */
  public void showLoaging(final String message)
  {
    UiThreadExecutor.runTask("", new Runnable()
    {
      public void run()
      {
        if (AlbumsFragment_.this.getActivity() == null)
          return;
        AlbumsFragment_.super.showLoaging(message);
      }
    }
    , 0L);
  }

  public void showLoaging(final int resMessage)
  {
    UiThreadExecutor.runTask("", new Runnable()
    {
      public void run()
      {
        if (AlbumsFragment_.this.getActivity() == null)
          return;
        AlbumsFragment_.super.showLoaging(resMessage);
      }
    }
    , 0L);
  }

  public void hideLoaging()
  {
    UiThreadExecutor.runTask("", new Runnable()
    {
      public void run()
      {
        if (AlbumsFragment_.this.getActivity() == null)
          return;
        AlbumsFragment_.super.hideLoaging();
      }
    }
    , 0L);
  }

  public void openFragment(final BaseFragment baseFragment)
  {
    UiThreadExecutor.runTask("", new Runnable()
    {
      public void run()
      {
        if (AlbumsFragment_.this.getActivity() == null)
          return;
        AlbumsFragment_.super.openFragment(baseFragment);
      }
    }
    , 0L);
  }

  /**
   * Posted with a 100 ms delay, and the activity check happens when it fires.
   */
  public void onBackFromTopStack()
  {
    UiThreadExecutor.runTask("", new Runnable()
    {
      public void run()
      {
        if (AlbumsFragment_.this.getActivity() == null)
          return;
        AlbumsFragment_.super.onBackFromTopStack();
      }
    }
    , 100L);
  }

  /**
   * Posted to the main thread with no activity check. It runs even if the fragment has detached by
   * then.
   */
  protected void openAlbum(@NonNull final Album album)
  {
    UiThreadExecutor.runTask("", new Runnable()
    {
      public void run()
      {
        AlbumsFragment_.super.openAlbum(album);
      }
    }
    , 0L);
  }

  /**
   * Runs the parent's loading on a background thread, so the parent must hand its results back
   * through the main-thread-posting overrides above.
   */
  protected void loadAlbums()
  {
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "")
    {
      public void execute()
      {
        try
        {
          AlbumsFragment_.super.loadAlbums();
        }
        catch (Throwable e)
        {
          // Forwards any throwable to the default uncaught-exception handler, so the failure is
          // not lost on the executor thread.
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    });
  }

  /**
   * build() creates AlbumsFragment_ rather than the parent, so the receivers and view wiring above
   * apply, and it attaches the collected arguments.
   */
  public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, AlbumsFragment>
  {
    public AlbumsFragment build()
    {
      AlbumsFragment fragment = new AlbumsFragment_();
      fragment.setArguments(this.args);
      return fragment;
    }
  }
}
