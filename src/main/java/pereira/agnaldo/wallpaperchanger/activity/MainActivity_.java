/*
 * Wraps MainActivity so that setting its layout leads to the no-arg onCreate(), and so that UI
 * calls made from any thread end up on the main thread. Each of the three setContentView variants
 * fires a per-instance notifier, which calls onViewChanged and then onCreate(). openFragment,
 * onBackPressed and setVisible are always queued to the main thread. The loading, message and ad
 * calls run at once when already on the main thread and are queued otherwise. The nested builder
 * starts this activity from a context or from a support fragment.
 */
package pereira.agnaldo.wallpaperchanger.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import pereira.agnaldo.wallpaperchanger.R;
import pereira.agnaldo.wallpaperchanger.activity.fragment.BaseFragment;

/**
 * Adds view-change notification and main-thread dispatch around the MainActivity methods it
 * overrides.
 */
public final class MainActivity_
        extends MainActivity
        implements HasViews, OnViewChangedListener {

    /**
     * Per-instance notifier: init_ registers this activity on it, and the setContentView overrides
     * fire it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // init_ must run while this activity's notifier is installed, so its listener lands here.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        // super.onCreate runs before setContentView, so on a turn the fragment manager has rebuilt
        // the back stack before onCreate() checks its count.
        super.onCreate(savedInstanceState);
        // Putting the previous notifier back keeps listeners that other objects register later
        // from landing on this activity's notifier.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Reaches onViewChanged and so the no-arg onCreate(), once the layout is inflated.
        setContentView(R.layout.base_main_content);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: the caller picks the view type, and a wrong type fails with a
        // ClassCastException where the caller uses the result; gives null when no view has the id.
        return (T) findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        // Registers on whichever notifier is current, so this must run between the two
        // replaceNotifier calls in onCreate(Bundle).
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // The notifier fires only after the views exist, and it fires on every call, so setting
        // the content again runs the no-arg onCreate() again.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The no-arg onCreate() of MainActivity, not the lifecycle callback.
        onCreate();
    }

    @Override
    public void onBackPressed() {
        // Always posted, so it may be called from any thread.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                // MainActivity_.super reaches BaseActivity's back handling from inside the
                // Runnable; calling onBackPressed() here would reach this override and queue
                // itself again without end.
                MainActivity_.super.onBackPressed();
            }

        }, 0);
    }

    @Override
    @TargetApi(13)
    public void setVisible(final View view, final boolean visible) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                MainActivity_.super.setVisible(view, visible);
            }

        }, 0);
    }

    @Override
    public void openFragment(final BaseFragment baseFragment) {
        // Queued even when already on the main thread, so the transaction starts only after the
        // caller returns; right after openFragment the back stack count has not changed yet.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                MainActivity_.super.openFragment(baseFragment);
            }

        }, 0);
    }

    @Override
    public void showLoaging() {
        // On the main thread the call runs at once, so the loading view is visible before the
        // caller goes on; from any other thread it is queued.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showLoaging();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    MainActivity_.super.showLoaging();
                }

            }, 0);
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
                    MainActivity_.super.showLoaging(message);
                }

            }, 0);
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
                    MainActivity_.super.hideLoaging();
                }

            }, 0);
        }
    }

    @Override
    public void showMessage(final String text, final String positiveButtonText, final View.OnClickListener onClickPositiveButton, final String negativeButtonText, final View.OnClickListener onClickNegativeButton, final DialogInterface.OnDismissListener onDismisslistener) {
        // The arguments are final so the queued Runnable can still use them after this call has
        // returned.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showMessage(text, positiveButtonText, onClickPositiveButton, negativeButtonText, onClickNegativeButton, onDismisslistener);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    MainActivity_.super.showMessage(text, positiveButtonText, onClickPositiveButton, negativeButtonText, onClickNegativeButton, onDismisslistener);
                }

            }, 0);
        }
    }

    @Override
    public void showInterstitialAd() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showInterstitialAd();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    MainActivity_.super.showInterstitialAd();
                }

            }, 0);
        }
    }

    /**
     * Builds an Intent to this activity from any Context; startForResult shows what a non-Activity
     * context loses.
     */
    public static MainActivity_.IntentBuilder_ intent(Context context) {
        return new MainActivity_.IntentBuilder_(context);
    }

    /**
     * Starting through a fragment sends the result back to that fragment.
     */
    public static MainActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new MainActivity_.IntentBuilder_(supportFragment);
    }

    public static class IntentBuilder_
            extends ActivityIntentBuilder<MainActivity_.IntentBuilder_> {

        /**
         * Set only by the fragment constructor; when it is set, startForResult goes through the
         * fragment.
         */
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, MainActivity_.class);
        }

        /**
         * The fragment must be attached, since its host activity is used as the context.
         */
        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), MainActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Through the fragment, the support library puts the fragment's index in the upper 16
            // bits of the request code, and BaseActivity.onActivityResult leaves such results to
            // the library; the given code must fit in the lower 16 bits.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (context instanceof Activity) {
                    Activity activity = ((Activity) context);
                    // The result comes back to this activity's onActivityResult; in a BaseActivity
                    // it is passed on to the top fragment when the upper 16 bits of the code are
                    // zero.
                    ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
                } else {
                    // From a non-Activity context the requestCode is dropped and no result
                    // comes back.
                    context.startActivity(intent, lastOptions);
                }
            }
            // Returned so the caller can chain further steps after the start, using the same
            // context.
            return new PostActivityStarter(context);
        }
    }

}
