// Plain stand-in for the Facebook login button: a click starts ACTION_LOGIN for REQUEST_CODE_LOGIN
// from the set fragment; the answer (EXTRA_* extras) goes through CallbackManager.onActivityResult.
package com.facebook.login.widget;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.widget.Button;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginResult;

public class LoginButton extends Button {

    public static final String ACTION_LOGIN = "com.facebook.login.STAND_IN_LOGIN";
    public static final int REQUEST_CODE_LOGIN = 0xface;
    public static final String EXTRA_PERMISSIONS = "com.facebook.login.extra.PERMISSIONS";
    public static final String EXTRA_TOKEN = "com.facebook.login.extra.TOKEN";
    public static final String EXTRA_NAME = "com.facebook.login.extra.NAME";
    public static final String EXTRA_EMAIL = "com.facebook.login.extra.EMAIL";

    private String[] readPermissions = new String[0];
    private Fragment fragment;

    public LoginButton(Context context) {
        this(context, null);
    }

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A click here uses the fragment passed to setFragment, so that call must come first. The
        // SDK's own button falls back to its hosting activity when no fragment is set.
        setOnClickListener(v -> fragment.startActivityForResult(
                new Intent(ACTION_LOGIN).putExtra(EXTRA_PERMISSIONS, readPermissions), REQUEST_CODE_LOGIN));
    }

    public void setReadPermissions(String... permissions) {
        readPermissions = permissions;
    }

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        callbackManager.registerLoginCallback(callback);
    }
}
