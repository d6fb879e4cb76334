/*
 * Adds lifecycle, threading and launch wiring on top of LoginActivity. In onCreate it makes its
 * own notifier current while it registers a connectivity-change receiver and itself as a view
 * listener, then sets a fixed layout. Setting the layout notifies that listener, which calls the
 * no-argument onCreate of the parent class. The receiver stays registered until onDestroy. The
 * overridden UI methods either call the parent now when already on the main thread, or post the
 * parent call to it. IntentBuilder_ starts this activity from a Context or either kind of
 * Fragment.
 */
package pereira.agnaldo.wallpaperchanger.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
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

public final class LoginActivity_
        extends LoginActivity
        implements HasViews, OnViewChangedListener {

    /**
     * Gets its single action in init_ and is passed to registerReceiver there.
     */
    private final IntentFilter intentFilter_ = new IntentFilter();
    /**
     * Forwards every matching broadcast to onInternetConnectivityChange. Registered in init_ and
     * unregistered in onDestroy, so it is live from onCreate until onDestroy.
     */
    private final BroadcastReceiver onInternetConnectivityChangeReceiver_ = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LoginActivity_.this.onInternetConnectivityChange();
        }

    };
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Making this notifier current means the registerOnViewChangedListener call in init_ adds
        // this activity to onViewChangedNotifier_. The notifier that was current before is put
        // back afterwards, so later registrations elsewhere do not land here.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so the receiver is already registered when the parent's
        // onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The setContentView override below notifies the listener, so onViewChanged, and through
        // it onCreate(), runs only after this layout is in place.
        setContentView(R.layout.base_main_content);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The cast is unchecked: if the caller asks for the wrong view type, the
        // ClassCastException appears at the caller's assignment, not here.
        return (T) findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        intentFilter_.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        registerReceiver(onInternetConnectivityChangeReceiver_, intentFilter_);
    }

    @Override
    public void setContentView(int layoutResID) {
        // Each setContentView variant notifies only after super has installed the views, so
        // listeners can look them up. onViewChanged, and so onCreate(), runs again on every call.
        super.setContentView(layoutResID);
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
    public void onDestroy() {
        // Unregisters before super.onDestroy, pairing with the registerReceiver call in init_.
        unregisterReceiver(onInternetConnectivityChangeReceiver_);
        super.onDestroy();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Calls the parent's no-argument onCreate once the content views exist.
        onCreate();
    }

    @Override
    public void onBackPressed() {
        // Always posted with delay 0, even from the main thread, so the parent's back handling
        // runs after the current message rather than inside this call.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                // LoginActivity_.super reaches the parent implementation from inside the anonymous
                // Runnable. A plain call to the method would recurse into this override.
                LoginActivity_.super.onBackPressed();
            }

        }, 0);
    }

    @Override
    @TargetApi(13)
    public void setVisible(final View view, final boolean visible) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                LoginActivity_.super.setVisible(view, visible);
            }

        }, 0);
    }

    @Override
    public void openFragment(final BaseFragment baseFragment) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                LoginActivity_.super.openFragment(baseFragment);
            }

        }, 0);
    }

    @Override
    public void showLoaging() {
        // On the main thread the parent is called directly and synchronously. From any other
        // thread the call is posted and this method returns before it runs.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showLoaging();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    LoginActivity_.super.showLoaging();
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
                    LoginActivity_.super.showLoaging(message);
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
                    LoginActivity_.super.hideLoaging();
                }

            }, 0);
        }
    }

    /**
     * The parameters are final so the posted Runnable can capture them. All six reach the parent
     * unchanged on either path.
     */
    @Override
    public void showMessage(final String text, final String positiveButtonText, final View.OnClickListener onClickPositiveButton, final String negativeButtonText, final View.OnClickListener onClickNegativeButton, final DialogInterface.OnDismissListener onDismisslistener) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showMessage(text, positiveButtonText, onClickPositiveButton, negativeButtonText, onClickNegativeButton, onDismisslistener);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    LoginActivity_.super.showMessage(text, positiveButtonText, onClickPositiveButton, negativeButtonText, onClickNegativeButton, onDismisslistener);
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
                    LoginActivity_.super.showInterstitialAd();
                }

            }, 0);
        }
    }

    /**
     * Each factory returns a builder whose constructor picks the launch route used later by
     * startForResult.
     */
    public static LoginActivity_.IntentBuilder_ intent(Context context) {
        return new LoginActivity_.IntentBuilder_(context);
    }

    public static LoginActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new LoginActivity_.IntentBuilder_(fragment);
    }

    public static LoginActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new LoginActivity_.IntentBuilder_(supportFragment);
    }

    public static class IntentBuilder_
            extends ActivityIntentBuilder<LoginActivity_.IntentBuilder_> {

        /**
         * Each constructor sets at most one of these two fields; a builder made from a Context
         * leaves both null.
         */
        private Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, LoginActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment's activity serves as the builder's context, while the fragment itself
            // is kept so results go back to it.
            super(fragment.getActivity(), LoginActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), LoginActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Launch order is support fragment, then framework fragment, then an Activity context.
            // Only the last fallback cannot return a result.
            if (fragmentSupport_!= null) {
                // This route passes no lastOptions, unlike the other two.
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_ != null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        Activity activity = ((Activity) context);
                        ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
                    } else {
                        // A non-Activity context cannot receive results, so the activity is
                        // started plainly and requestCode is dropped.
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }
    }

}
