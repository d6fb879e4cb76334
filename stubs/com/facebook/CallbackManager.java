// Plain stand-in for the Facebook callback manager: turns the result of the LoginButton request into
// the registered login callback.
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.firebase.auth.FirebaseAuth;

public class CallbackManager {

    private FacebookCallback<LoginResult> loginCallback;

    public static class Factory {

        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    /**
     * Stand-in hook for LoginButton.registerCallback.
     */
    public void registerLoginCallback(FacebookCallback<LoginResult> callback) {
        loginCallback = callback;
    }

    /**
     * RESULT_OK with a token succeeds and makes it the current token, RESULT_CANCELED cancels,
     * anything else is an error. Other request codes are ignored.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != LoginButton.REQUEST_CODE_LOGIN) {
            return false;
        }
        String token = data != null ? data.getStringExtra(LoginButton.EXTRA_TOKEN) : null;
        if (resultCode == Activity.RESULT_OK && token != null) {
            FirebaseAuth.recordProfile(token, data.getStringExtra(LoginButton.EXTRA_NAME),
                    data.getStringExtra(LoginButton.EXTRA_EMAIL));
            AccessToken.current = new AccessToken(token);
            loginCallback.onSuccess(new LoginResult(AccessToken.current));
        } else if (resultCode == Activity.RESULT_CANCELED) {
            loginCallback.onCancel();
        } else {
            loginCallback.onError(new FacebookException("Login failed, result code " + resultCode));
        }
        return true;
    }
}
