/*
 * Hosts a selection screen that reads a multiple-selection flag and a selection type from its
 * launch intent, binds its views once the layout is set, and routes UI calls to the main thread
 * and folder loading to a background executor. onCreate installs this instance's view-change
 * notifier, injects extras and registers a connectivity receiver before calling the parent, then
 * sets the layout, which triggers onViewChanged to bind views and click handlers and to call the
 * parent's no-argument onCreate. The receiver registered in init_ is released in onDestroy.
 * IntentBuilder_ writes the same extra keys that injectExtras_ reads.
 */
package pereira.agnaldo.wallpaperchanger.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.io.File;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import pereira.agnaldo.wallpaperchanger.R;
import pereira.agnaldo.wallpaperchanger.activity.fragment.BaseFragment;
import pereira.agnaldo.wallpaperchanger.adapter.BaseListAdapter;

public final class SelectActivity_
    extends SelectActivity
  implements HasViews, OnViewChangedListener
{

  /**
   * Per-instance notifier; it receives the listener registered in init_ and fires onViewChanged
   * whenever a content view is set.
   */
  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
  /**
   * The extra keys read in injectExtras_ and written by IntentBuilder_.
   */
  public final static String SELECT_MULTIPLE_EXTRA = "selectMultiple";
  public final static String SELECT_TYPE_EXTRA = "selectType";
  /**
   * Starts empty; init_ adds the connectivity action before registering the receiver with it.
   */
  private final IntentFilter intentFilter1_ = new IntentFilter();
  /**
   * Forwards every matching broadcast to onInternetConnectivityChange, ignoring the intent's
   * contents.
   */
  private final BroadcastReceiver onInternetConnectivityChangeReceiver_ = new BroadcastReceiver() {


    @Override
    public void onReceive(Context context, Intent intent) {
      SelectActivity_.this.onInternetConnectivityChange();
    }

  }
  ;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // The static notifier is swapped so that registerOnViewChangedListener in init_ attaches to
    // this instance's notifier, and is restored after the parent's onCreate so other screens are
    // unaffected.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    // Runs before the parent's onCreate, so the extras are already injected and the receiver is
    // registered when the parent code runs.
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
    // Called after the notifier is restored; the overridden setContentView still notifies this
    // instance's own notifier, which binds the views.
    setContentView(R.layout.activity_select);
  }

  @Override
  public <T extends View> T internalFindViewById(int id) {
    // Unchecked cast: the caller's expected type picks T, so a mismatched id fails with
    // ClassCastException at the caller's assignment.
    return ((T) findViewById(id));
  }

  private void init_(Bundle savedInstanceState) {
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    injectExtras_();
    intentFilter1_.addAction("android.net.conn.CONNECTIVITY_CHANGE");
    registerReceiver(onInternetConnectivityChangeReceiver_, intentFilter1_);
  }

  @Override
  public void setContentView(int layoutResID) {
    super.setContentView(layoutResID);
    // Each setContentView overload notifies, so views are rebound whichever overload is used.
    onViewChangedNotifier_.notifyViewChanged(this);
  }

  @Override
  public void setContentView(View view, android.view.ViewGroup.LayoutParams params) {
    super.setContentView(view, params);
    onViewChangedNotifier_.notifyViewChanged(this);
  }

  @Override
  public void setContentView(View view) {
    super.setContentView(view);
    onViewChangedNotifier_.notifyViewChanged(this);
  }

  /**
   * Entry points for building a launch intent; the fragment variants let startForResult deliver
   * the result to that fragment.
   */
  public static SelectActivity_.IntentBuilder_ intent(Context context) {
    return new SelectActivity_.IntentBuilder_(context);
  }

  public static SelectActivity_.IntentBuilder_ intent(android.app.Fragment fragment) {
    return new SelectActivity_.IntentBuilder_(fragment);
  }

  public static SelectActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
    return new SelectActivity_.IntentBuilder_(supportFragment);
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    // A missing id leaves the field null; only done and back are null-checked below before
    // listeners are attached.
    recyclerView = ((RecyclerView) hasViews.internalFindViewById(R.id.simple_recycle_view_id));
    recyclerViewLoading = hasViews.internalFindViewById(R.id.simple_recycle_view_progressbar);
    done = hasViews.internalFindViewById(R.id.done);
    title = ((TextView) hasViews.internalFindViewById(R.id.title));
    View view_back = hasViews.internalFindViewById(R.id.back);
    if (done!= null) {
      done.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          SelectActivity_.this.onDoneClick();
        }

      }
      );
    }
    if (view_back!= null) {
      view_back.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          SelectActivity_.this.onBackClick();
        }

      }
      );
    }
    // Calls the parent's no-argument onCreate, so it runs only after the views above are bound.
    onCreate();
  }

  /**
   * A field changes only if its key is present, so absent extras keep whatever value the field
   * already holds; for example, an intent carrying only selectType leaves selectMultiple
   * untouched.
   */
  private void injectExtras_() {
    Bundle extras_ = getIntent().getExtras();
    if (extras_!= null) {
      if (extras_.containsKey(SELECT_MULTIPLE_EXTRA)) {
        selectMultiple = extras_.getBoolean(SELECT_MULTIPLE_EXTRA);
      }
      if (extras_.containsKey(SELECT_TYPE_EXTRA)) {
        selectType = extras_.getInt(SELECT_TYPE_EXTRA);
      }
    }
  }

  @Override
  public void setIntent(Intent newIntent) {
    super.setIntent(newIntent);
    // Re-reads the extras so the fields follow the replacement intent.
    injectExtras_();
  }

  @Override
  public void onDestroy() {
    // Pairs with the registration in init_ and is done before the parent tears down.
    unregisterReceiver(onInternetConnectivityChangeReceiver_);
    super.onDestroy();
  }

  @Override
  public void onBackPressed() {
    // Posted to the main thread with zero delay instead of being run inline, so the parent's back
    // handling runs on a later turn of the loop even when called from the main thread.
    UiThreadExecutor.runTask("", new Runnable() {


      @Override
      public void run() {
        SelectActivity_.super.onBackPressed();
      }

    }
    , 0);
  }

  @TargetApi(13)
  @Override
  public void setVisible(final android.view.View view, final boolean show) {
    UiThreadExecutor.runTask("", new Runnable() {


      @Override
      public void run() {
        SelectActivity_.super.setVisible(view, show);
      }

    }
    , 0);
  }

  @Override
  public void openFragment(final BaseFragment baseFragment) {
    UiThreadExecutor.runTask("", new Runnable() {


      @Override
      public void run() {
        SelectActivity_.super.openFragment(baseFragment);
      }

    }
    , 0);
  }

  @Override
  public void showInterstitialAd() {
    // Runs inline when already on the main thread; otherwise the call is posted, so the caller
    // returns before the parent method runs.
    if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
      super.showInterstitialAd();
    } else {
      UiThreadExecutor.runTask("", new Runnable() {


        @Override
        public void run() {
          SelectActivity_.super.showInterstitialAd();
        }

      }
      , 0);
    }
  }

  @Override
  public void showMessage(final String message, final String yesOption, final View.OnClickListener yesListener, final String noOption, final View.OnClickListener noListener, final DialogInterface.OnDismissListener onDismissListener) {
    if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
      super.showMessage(message, yesOption, yesListener, noOption, noListener, onDismissListener);
    } else {
      UiThreadExecutor.runTask("", new Runnable() {


        @Override
        public void run() {
          SelectActivity_.super.showMessage(message, yesOption, yesListener, noOption, noListener, onDismissListener);
        }

      }
      , 0);
    }
  }

  @Override
  public void showLoaging() {
    if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
      super.showLoaging();
    } else {
      UiThreadExecutor.runTask("", new Runnable() {


        @Override
        public void run() {
          SelectActivity_.super.showLoaging();
        }

      }
      , 0);
    }
  }

  @Override
  public void showLoaging(final String message) {
    if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
      super.showLoaging(message);
    } else {
      UiThreadExecutor.runTask("", new Runnable() {


        @Override
        public void run() {
          SelectActivity_.super.showLoaging(message);
        }

      }
      , 0);
    }
  }

  @Override
  public void hideLoaging() {
    if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
      super.hideLoaging();
    } else {
      UiThreadExecutor.runTask("", new Runnable() {


        @Override
        public void run() {
          SelectActivity_.super.hideLoaging();
        }

      }
      , 0);
    }
  }

  @Override
  public void setAdapter(final BaseListAdapter adapter) {
    UiThreadExecutor.runTask("", new Runnable() {


      @Override
      public void run() {
        SelectActivity_.super.setAdapter(adapter);
      }

    }
    , 0);
  }

  @Override
  protected void loadFolders() {
    // The parent's loadFolders runs on a background thread and returns immediately; any UI work
    // from it must go through the main-thread wrappers above, such as setAdapter or hideLoaging.
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


      @Override
      public void execute() {
        try {
          SelectActivity_.super.loadFolders();
        } catch (Throwable e) {
          // The executor would otherwise swallow the throwable, so it is handed to the default
          // uncaught exception handler with the worker thread.
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }

    }
    );
  }

  @Override
  protected void openFolder(final File file) {
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


      @Override
      public void execute() {
        try {
          SelectActivity_.super.openFolder(file);
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }

    }
    );
  }

  /**
   * Fluent builder: each extra setter returns the builder, and one of the start methods launches
   * this screen with the collected extras.
   */
  public static class IntentBuilder_
      extends ActivityIntentBuilder<SelectActivity_.IntentBuilder_> {

    private android.app.Fragment fragment_;
    private android.support.v4.app.Fragment fragmentSupport_;

    public IntentBuilder_(Context context) {
      super(context, SelectActivity_.class);
    }

    public IntentBuilder_(android.app.Fragment fragment) {
      super(fragment.getActivity(), SelectActivity_.class);
      fragment_ = fragment;
    }

    public IntentBuilder_(android.support.v4.app.Fragment fragment) {
      super(fragment.getActivity(), SelectActivity_.class);
      fragmentSupport_ = fragment;
    }

    @Override
    public PostActivityStarter startForResult(int requestCode) {
      // Target order: support fragment first, then framework fragment, then an Activity context,
      // and any other context last.
      if (fragmentSupport_!= null) {
        fragmentSupport_.startActivityForResult(intent, requestCode);
      } else {
        if (fragment_!= null) {
          fragment_.startActivityForResult(intent, requestCode, lastOptions);
        } else {
          if (context instanceof Activity) {
            Activity activity = ((Activity) context);
            ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
          } else {
            // A non-Activity context cannot receive a result, so requestCode is dropped and a
            // plain start is used.
            context.startActivity(intent, lastOptions);
          }
        }
      }
      return new PostActivityStarter(context);
    }

    /**
     * Stored under the key that injectExtras_ reads back with getBoolean.
     */
    public SelectActivity_.IntentBuilder_ selectMultiple(boolean selectMultiple) {
      return super.extra(SELECT_MULTIPLE_EXTRA, selectMultiple);
    }

    /**
     * Stored under the key that injectExtras_ reads back with getInt.
     */
    public SelectActivity_.IntentBuilder_ selectType(int selectType) {
      return super.extra(SELECT_TYPE_EXTRA, selectType);
    }

  }

}
