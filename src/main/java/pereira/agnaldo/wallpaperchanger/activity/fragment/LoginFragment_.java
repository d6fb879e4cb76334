/*
 * Extends LoginFragment with the wiring its annotations ask for: view lookup, click listeners,
 * result routing and thread switching. onViewCreated triggers onViewChanged, which binds
 * facebookLoginButton and the two custom buttons and then calls the no-argument onCreate. Most
 * UI-facing overrides post their work to the main thread and drop it if the fragment has lost its
 * activity. saveUserAndLoadData moves to a background executor instead. Instances come from
 * FragmentBuilder_.
 */
package pereira.agnaldo.wallpaperchanger.activity.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.login.widget.LoginButton;
import com.google.firebase.auth.FirebaseUser;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import pereira.agnaldo.wallpaperchanger.R;
import pereira.agnaldo.wallpaperchanger.adapter.BaseListAdapter;

@SuppressLint("RestrictedApi")
public final class LoginFragment_
    extends LoginFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Per-instance notifier: the onViewChanged listener registered during onCreate(Bundle) is
     * stored here and fired from onViewCreated.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The global notifier is swapped for this fragment's own while init_ registers the
        // listener, then the previous one is restored, so the registration does not land in
        // another component's notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before the view is created and after onDestroyView, so callers must handle
        // missing views.
        return ((contentView_ == null)?null:((T) contentView_.findViewById(id)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // Inflates fragment_login directly when the base class supplies no view.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_login, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the view references lets the destroyed view be collected while the fragment
        // instance lives on.
        contentView_ = null;
        facebookLoginButton = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Triggers onViewChanged, which binds the views before any login logic uses them.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static LoginFragment_.FragmentBuilder_ builder() {
        return new LoginFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A missing view leaves the field null, and a custom button that is absent gets no click
        // listener.
        facebookLoginButton = ((LoginButton) hasViews.internalFindViewById(R.id.sign_in_facebook_button));
        View view_sign_in_google_custom_button = hasViews.internalFindViewById(R.id.sign_in_google_custom_button);
        View view_sign_in_facebook_custom_button = hasViews.internalFindViewById(R.id.sign_in_facebook_custom_button);
        if (view_sign_in_google_custom_button!= null) {
            view_sign_in_google_custom_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onGoogleSignInClick();
                }
            });
        }
        if (view_sign_in_facebook_custom_button!= null) {
            view_sign_in_facebook_custom_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onFacebookSignInClick();
                }
            });
        }
        // Runs the @AfterViews logic last, once every view and click listener is bound.
        onCreate();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The base class first forwards the result to the Facebook callback manager; only the
        // Google request code is dispatched further.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Equals RC_SIGN_IN in LoginFragment.
            case 1234:
                onGoogleSignInResult(data);
                break;
            default:
                break;
        }
    }

    @Override
    public void setAdapter(final BaseListAdapter adapter) {
        // Posted to the main thread with no delay, and skipped if the fragment is no longer
        // attached, since the base call needs the activity.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                if (getActivity()!= null) {
                    LoginFragment_.super.setAdapter(adapter);
                }
            }
        }, 0L);
    }

    @Override
    public void emptyData() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                if (getActivity()!= null) {
                    LoginFragment_.super.emptyData();
                }
            }
        }, 0L);
    }

    @Override
    public void goBack() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                if (getActivity()!= null) {
                    LoginFragment_.super.goBack();
                }
            }
        }, 0L);
    }

    @Override
    public void setTitle(final int restTitle) {
        // Runs on the calling thread and is only guarded against a detached fragment.
        if (getActivity()!= null) {
            super.setTitle(restTitle);
        }
    }

    @Override
    public void setTitle(final String title) {
        if (getActivity()!= null) {
            super.setTitle(title);
        }
    }

    @Override
    public void showLoaging() {
        // On the main thread the call runs immediately. Otherwise it is posted, which happens when
        // saveUserAndLoadData starts on the background thread.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (getActivity()!= null) {
                super.showLoaging();
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    if (getActivity()!= null) {
                        LoginFragment_.super.showLoaging();
                    }
                }
            }, 0L);
        }
    }

    @Override
    public void showLoaging(final String message) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                if (getActivity()!= null) {
                    LoginFragment_.super.showLoaging(message);
                }
            }
        }, 0L);
    }

    @Override
    public void showLoaging(final int resMessage) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                if (getActivity()!= null) {
                    LoginFragment_.super.showLoaging(resMessage);
                }
            }
        }, 0L);
    }

    @Override
    public void hideLoaging() {
        // Posted even when called from the main thread, so it runs after the current main-thread
        // task finishes.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                if (getActivity()!= null) {
                    LoginFragment_.super.hideLoaging();
                }
            }
        }, 0L);
    }

    @Override
    public void openFragment(final BaseFragment baseFragment) {
        // Posting lets openTermsOfUser call this from a listener on any thread.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                if (getActivity()!= null) {
                    LoginFragment_.super.openFragment(baseFragment);
                }
            }
        }, 0L);
    }

    @Override
    public void onBackFromTopStack() {
        // Like setTitle, this runs on the calling thread.
        if (getActivity()!= null) {
            super.onBackFromTopStack();
        }
    }

    @Override
    protected void saveUserAndLoadData(final FirebaseUser firebaseUser, final boolean fastCheck) {
        // The body of LoginFragment.saveUserAndLoadData runs here on a background thread, queued
        // with no delay.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    LoginFragment_.super.saveUserAndLoadData(firebaseUser, fastCheck);
                } catch (Throwable e) {
                    // A throwable from the body is reported to the default uncaught-exception
                    // handler with the current thread.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, LoginFragment>
    {


        @Override
        public LoginFragment build() {
            LoginFragment_ fragment_ = new LoginFragment_();
            // args holds whatever arguments were set on the builder before build was called.
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
