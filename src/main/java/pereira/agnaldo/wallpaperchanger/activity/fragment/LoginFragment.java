/*
 * Signs the user in to Firebase through Google or Facebook and then leaves the login screen. Once
 * the views are bound it opens the main activity if Firebase already has a user. Otherwise it
 * retries a stored provider token silently, then wires the Google client and the Facebook button
 * for manual sign-in. Both providers end in signInWithCredential, and a success goes to
 * saveUserAndLoadData, which stores the user remotely and then locally. The fastCheck flag set at
 * the start decides the exit: straight to the main activity, or load the user's data and then show
 * the terms screen.
 */
package pereira.agnaldo.wallpaperchanger.activity.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.ViewById;

import pereira.agnaldo.wallpaperchanger.R;
import pereira.agnaldo.wallpaperchanger.activity.MainActivity_;
import pereira.agnaldo.wallpaperchanger.database.dao.DAOUser;
import pereira.agnaldo.wallpaperchanger.database.model.User;
import pereira.agnaldo.wallpaperchanger.firebase.FirebaseLoadData;
import pereira.agnaldo.wallpaperchanger.service.WallpaperChangerService_;

@EFragment(R.layout.fragment_login)
@SuppressLint("RestrictedApi")
public class LoginFragment extends BaseFragment {

    private static final String TAG = "FragLogin";
    /**
     * Request code for the Google sign-in activity; the result routing in LoginFragment_ matches
     * on the same literal 1234, so the two must change together.
     */
    private static final int RC_SIGN_IN = 1234;
    /**
     * Built in onCreate only on the branch where Firebase has no current user; onGoogleSignInClick
     * depends on it.
     */
    private GoogleSignInClient mGoogleSignInClient;
    private FirebaseAuth mAuth;

    /**
     * Receives the results of the Facebook login flow; onActivityResult must forward results here
     * or the button's callback never fires. Created on the same branch as mGoogleSignInClient.
     */
    private CallbackManager callbackManager;

    @ViewById(R.id.sign_in_facebook_button)
    protected LoginButton facebookLoginButton;

    /**
     * Runs after the views are bound, so facebookLoginButton is already set when this body runs.
     */
    @AfterViews
    public void onCreate()
    {
        setTitle(getString(R.string.enter));

        mAuth = FirebaseAuth.getInstance();
        // A Firebase session that is still active needs no new sign-in.
        if (mAuth.getCurrentUser() != null)
        {
            openMainActivity();
        }
        else
        {

            // Tokens left from earlier sessions are tried silently with fastCheck true. On success
            // this skips data loading and opens the main activity directly. A Facebook token is
            // tried first; the Google account only when there is none, so one re-login runs.
            AccessToken accessToken = AccessToken.getCurrentAccessToken();
            if(accessToken != null)
            {
                firebaseLoginWithFacebook(accessToken, true);
            }
            GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(getActivity());
            if(account != null && accessToken == null)
            {
                firebaseLoginWithGoogle(account, true);
            }

            // The ID token requested here is what firebaseLoginWithGoogle turns into a Firebase
            // credential; without requestIdToken the account's getIdToken returns null.
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestIdToken(getString(R.string.default_web_client_id))
                    .requestEmail()
                    .build();
            mGoogleSignInClient = GoogleSignIn.getClient(getActivity(), gso);

            callbackManager = CallbackManager.Factory.create();

            facebookLoginButton.setReadPermissions("email", "public_profile");

            // Makes the Facebook SDK start its login activity from this fragment, so the result
            // arrives in this fragment's onActivityResult.
            facebookLoginButton.setFragment(this);
            // Callback registration
            facebookLoginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult loginResult) {
                    // A manual login, so fastCheck is false and the data-loading path follows.
                    firebaseLoginWithFacebook(loginResult.getAccessToken(), false);
                }

                @Override
                public void onCancel() {
                    onFirebaseLoginErrorOrCanceled();
                }

                @Override
                public void onError(FacebookException error) {
                    onFirebaseLoginErrorOrCanceled();
                }
            });
        }

    }

    @Override
    public void onBackFromTopStack() {
        super.onBackFromTopStack();
        // Restores the screen title when this fragment is back on top of the stack.
        setTitle(R.string.enter);
    }

    @Click(R.id.sign_in_google_custom_button)
    protected void onGoogleSignInClick()
    {
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        // The result comes back under RC_SIGN_IN and is handled by onGoogleSignInResult.
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    @Click(R.id.sign_in_facebook_custom_button)
    protected void onFacebookSignInClick()
    {
        // The custom button only forwards the tap to the Facebook LoginButton, so the SDK's own
        // flow and the callback registered in onCreate handle the login.
        facebookLoginButton.performClick();
    }

    @OnActivityResult(RC_SIGN_IN)
    protected void onGoogleSignInResult(Intent data)
    {
        // The Task returned from this call is always completed, no need to attach
        // a listener.
        Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
        handleSignInResult(task);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Hands every result to the Facebook SDK, which acts only on requests it started; the
        // Google result is routed separately by its request code.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    private void handleSignInResult(Task<GoogleSignInAccount> completedTask)
    {
        try
        {
            // getResult throws ApiException when the user cancels or sign-in fails, which ends in
            // the generic not-authenticated toast.
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            firebaseLoginWithGoogle(account, false);
        }
        catch (ApiException e)
        {
            Log.w(TAG, "signInResult:failed code=" + e.getStatusCode());
            onFirebaseLoginErrorOrCanceled();

        }
        catch (Exception e)
        {
            // Any other failure is only logged; the user sees no message on this path.
            Crashlytics.logException(e);
            e.printStackTrace();
        }
    }

    /**
     * Exchanges a Google account for a Firebase session; a null account gives a Google-specific
     * toast. fastCheck is passed unchanged to saveUserAndLoadData.
     */
    private void firebaseLoginWithGoogle(GoogleSignInAccount account, boolean fastCheck)
    {
        if(account != null)
        {
            Log.d(TAG, "firebaseAuthWithGoogle:" + account.getId());
            // The second argument is the access token, which is not needed when an ID token is
            // given.
            AuthCredential credential = GoogleAuthProvider.getCredential(account.getIdToken(), null);
            // Passing the activity scopes the listener to it, so the listener is removed when the
            // activity stops.
            mAuth.signInWithCredential(credential).addOnCompleteListener(getActivity(), task -> {
                if (task.isSuccessful())
                {
                    // Sign in success, save the signed-in user and load the data
                    Log.d(TAG, "signInWithGoogleCredential:success");
                    FirebaseUser user = mAuth.getCurrentUser();
                    saveUserAndLoadData(user, fastCheck);
                } else
                {
                    // If sign in fails, display a message to the user.
                    Log.w(TAG, "signInWithGoogleCredential:failure", task.getException());
                    if(task.getException() != null)
                        task.getException().printStackTrace();
                    onFirebaseLoginErrorOrCanceled();
                }
            });
        }
        else
        {
            Toast.makeText(getActivity(), R.string.user_not_authenticated_by_google, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Facebook counterpart of firebaseLoginWithGoogle: a null token gives a Facebook-specific
     * toast, and a failed sign-in gives the generic one.
     */
    private void firebaseLoginWithFacebook(AccessToken token, boolean fastCheck)
    {
        if (token != null)
        {
            Log.d(TAG, "handleFacebookAccessToken: " + token);
            // The Firebase credential is built from the token string alone.
            AuthCredential credential = FacebookAuthProvider.getCredential(token.getToken());
            mAuth.signInWithCredential(credential).addOnCompleteListener(getActivity(), task -> {
                if (task.isSuccessful())
                {
                    // Sign in success, save the signed-in user and load the data
                    Log.d(TAG, "signInWithFacebookCredential:success");
                    FirebaseUser user = mAuth.getCurrentUser();
                    saveUserAndLoadData(user, fastCheck);
                }
                else
                {
                    // If sign in fails, display a message to the user.
                    Log.w(TAG, "signInWithFacebookCredential:failure", task.getException());
                    onFirebaseLoginErrorOrCanceled();
                }
            });
        }
        else
        {
            Toast.makeText(getActivity(), R.string.user_not_authenticated_by_facebook, Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Shared end point for cancelled or failed sign-in on both providers.
     */
    private void onFirebaseLoginErrorOrCanceled()
    {
        Toast.makeText(getActivity(), R.string.not_authenticated, Toast.LENGTH_LONG).show();
    }

    /**
     * Runs off the main thread through LoginFragment_, whose showLoaging and hideLoaging post back
     * to the UI thread when needed.
     */
    @Background
    protected void saveUserAndLoadData(final FirebaseUser firebaseUser, boolean fastCheck)
    {
        showLoaging();
        User userModel = new User(firebaseUser);
        // The local save happens only after the remote save succeeds, so a failed upload leaves
        // nothing stored locally.
        Task<Void> taskResult = userModel.saveOnFireBase();
        taskResult.addOnSuccessListener(aVoid -> {

            DAOUser.save(userModel);

            // True only for the silent retry in onCreate: the user's data is treated as already
            // present, so the main activity opens at once.
            if(fastCheck)
            {
                hideLoaging();
                openMainActivity();
            }
            else
            {
                // A manual login loads the user's data first; the callback's argument is ignored,
                // and the terms screen opens afterwards.
                FirebaseLoadData.loadData(firebaseUser, e -> openTermsOfUser());
            }

        }).addOnFailureListener(e -> {
            // On failure the user stays on the login screen and can try again.
            hideLoaging();
            Toast.makeText(getActivity(), R.string.error_on_save_user_data, Toast.LENGTH_LONG).show();
        });
    }

    private void openTermsOfUser()
    {
        hideLoaging();

        TermsOfUserFragment termsOfUserFragment = TermsOfUserFragment_.builder().build();
        termsOfUserFragment.setFromLogin();
        openFragment(termsOfUserFragment);
    }

    private void openMainActivity() {

        hideLoaging();

        MainActivity_.intent(getActivity()).start();
        WallpaperChangerService_.intent(getActivity()).start();
        // Finishing the host activity keeps the login screen out of the back stack.
        getActivity().finish();

    }
}
