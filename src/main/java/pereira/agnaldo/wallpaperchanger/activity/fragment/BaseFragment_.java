/*
 * Extends BaseFragment to carry out its annotations. Each @UiThread method is posted to the main
 * thread with UiThreadExecutor, and each @IgnoreWhen(DETACHED) method becomes a getActivity() ==
 * null early return. It registers no view listeners or receivers, and its init_ does nothing, so
 * the notifier fires with no work from this class. The static builder is how instances of this
 * enhanced type are created.
 */
package pereira.agnaldo.wallpaperchanger.activity.fragment;

import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

import pereira.agnaldo.wallpaperchanger.adapter.BaseListAdapter;

public final class BaseFragment_ extends BaseFragment
  implements HasViews
{
  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
  private View contentView_;

  public void onCreate(Bundle savedInstanceState)
  {
    // Swaps in this instance's notifier around init_ and super.onCreate, then restores the
    // previous one, so registrations in that window land here.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.onViewChangedNotifier_);
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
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
    // Keeps whatever the parent returns. When that is null, internalFindViewById also returns
    // null.
    this.contentView_ = super.onCreateView(inflater, container, savedInstanceState);
    return this.contentView_;
  }

  public void onDestroyView()
  {
    super.onDestroyView();
    // Cleared so internalFindViewById stops returning views from the destroyed hierarchy.
    this.contentView_ = null;
  }

  private void init_(Bundle savedInstanceState)
  {
  }

  public void onViewCreated(View view, Bundle savedInstanceState)
  {
    super.onViewCreated(view, savedInstanceState);
    this.onViewChangedNotifier_.notifyViewChanged(this);
  }

  public static FragmentBuilder_ builder()
  {
    return new FragmentBuilder_();
  }

  public void setAdapter(final BaseListAdapter adapter)
  {
    UiThreadExecutor.runTask("", new Runnable()
    {
      public void run()
      {
        // The detached check runs when the posted task executes, not when setAdapter is called.
        if (BaseFragment_.this.getActivity() == null)
          return;
        BaseFragment_.super.setAdapter(adapter);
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
        if (BaseFragment_.this.getActivity() == null)
          return;
        BaseFragment_.super.emptyData();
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
        if (BaseFragment_.this.getActivity() == null)
          return;
        BaseFragment_.super.goBack();
      }
    }
    , 0L);
  }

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

  public void showLoaging()
  {
    // Follows the REUSE propagation: it runs inline on the main thread and is posted from any
    // other thread.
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
        if (BaseFragment_.this.getActivity() == null)
          return;
        BaseFragment_.super.showLoaging();
      }
    }
    , 0L);
  }

  public void showLoaging(final String message)
  {
    // Always posted, even from the main thread, because this overload uses the default
    // propagation.
    UiThreadExecutor.runTask("", new Runnable()
    {
      public void run()
      {
        if (BaseFragment_.this.getActivity() == null)
          return;
        BaseFragment_.super.showLoaging(message);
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
        if (BaseFragment_.this.getActivity() == null)
          return;
        BaseFragment_.super.showLoaging(resMessage);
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
        if (BaseFragment_.this.getActivity() == null)
          return;
        BaseFragment_.super.hideLoaging();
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
        // The attachment is checked on the main thread just before the parent's routing runs.
        if (BaseFragment_.this.getActivity() == null)
          return;
        BaseFragment_.super.openFragment(baseFragment);
      }
    }
    , 0L);
  }

  public void onBackFromTopStack()
  {
    if (getActivity() == null)
      return;
    super.onBackFromTopStack();
  }

  public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, BaseFragment>
  {
    /**
     * Creates BaseFragment_ so the threading and detached guards apply, and passes on the
     * arguments collected by the builder.
     */
    public BaseFragment build()
    {
      BaseFragment fragment = new BaseFragment_();
      fragment.setArguments(this.args);
      return fragment;
    }
  }
}
