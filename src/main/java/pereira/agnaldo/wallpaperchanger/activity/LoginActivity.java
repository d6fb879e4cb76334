package pereira.agnaldo.wallpaperchanger.activity;

import org.androidannotations.annotations.EActivity;

import pereira.agnaldo.wallpaperchanger.R;
import pereira.agnaldo.wallpaperchanger.activity.fragment.LoginFragment_;

/**
 * Launcher: shows the login screen.
 */
@EActivity(R.layout.base_main_content)
public class LoginActivity extends BaseActivity {

    @Override
    protected void onCreate() {
        // After a turn the fragment manager has already restored the stack.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0)
            openFragment(LoginFragment_.builder().build());
    }

    /**
     * The login screen runs its sign-in check whenever its view is built, so the terms page
     * replaces it rather than keeping it below, where a turn would build it again.
     */
    @Override
    protected boolean keepsFragmentsBelow() {
        return false;
    }
}
