package pereira.agnaldo.wallpaperchanger.activity;

import org.androidannotations.annotations.EActivity;

import pereira.agnaldo.wallpaperchanger.R;
import pereira.agnaldo.wallpaperchanger.activity.fragment.MainFragment_;

/**
 * Main screen: hosts the tabs of MainFragment.
 */
@EActivity(R.layout.base_main_content)
public class MainActivity extends BaseActivity {

    @Override
    protected void onCreate() {
        // After a turn the fragment manager has already restored the stack.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0)
            openFragment(MainFragment_.builder().build());
    }
}
