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
        openFragment(LoginFragment_.builder().build());
    }
}
