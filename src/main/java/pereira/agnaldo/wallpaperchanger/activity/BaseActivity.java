package pereira.agnaldo.wallpaperchanger.activity;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import org.apache.commons.lang3.StringUtils;

import pereira.agnaldo.wallpaperchanger.R;
import pereira.agnaldo.wallpaperchanger.activity.fragment.BaseFragment;
import pereira.agnaldo.wallpaperchanger.application.WallpaperChangerApplication;
import pereira.agnaldo.wallpaperchanger.helpers.MessagesUtil;
import pereira.agnaldo.wallpaperchanger.helpers.PermissionsUtil;

/**
 * Base of the app's activities: a stack of BaseFragments in R.id.content_container, the title,
 * the loading indicator (R.id.loading with its text R.id.loading_message), messages and the
 * pickers. The generated `_` subclasses call the no-arg onCreate() once the layout is set.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Request codes of the pickers started here. Their results also go to the top fragment.
     */
    public static final int REQUEST_PICK_FOLDER = 6549;
    public static final int REQUEST_PICK_IMAGE = 6550;

    /**
     * Hook run after the layout is set and its views bound.
     */
    protected void onCreate() {
    }

    /**
     * Puts the fragment on top of the content and on the back stack; the fragments below keep
     * their views unless keepsFragmentsBelow() says otherwise. The back stack entry carries the
     * fragment's tag, so the fragments below the top can be found again.
     */
    public void openFragment(BaseFragment baseFragment) {
        String tag = baseFragment.getClass().getName() + "@" + System.identityHashCode(baseFragment);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (keepsFragmentsBelow()) {
            transaction.add(R.id.content_container, baseFragment, tag);
        } else {
            transaction.replace(R.id.content_container, baseFragment, tag);
        }
        transaction.addToBackStack(tag).commit();
    }

    /**
     * Whether a fragment opened on top leaves the ones below it with their views. When it does
     * not, a turn does not build them again either.
     */
    protected boolean keepsFragmentsBelow() {
        return true;
    }

    /**
     * The top fragment handles back first. Otherwise it leaves the stack and the one below it is
     * told it is on top again; the activity finishes when the last one goes.
     */
    @Override
    public void onBackPressed() {
        Fragment top = getFragmentFromTop(0);
        if (top instanceof BaseFragment && ((BaseFragment) top).onBackPressed()) {
            return;
        }
        if (top instanceof BaseFragment) {
            ((BaseFragment) top).onRemoveFromBackStack();
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager.getBackStackEntryCount() > 1) {
            fragmentManager.popBackStackImmediate();
            Fragment newTop = getFragmentFromTop(0);
            if (newTop instanceof BaseFragment) {
                ((BaseFragment) newTop).onBackFromTopStack();
            }
        } else {
            finish();
        }
    }

    public Fragment getSecondFragmentFromTop() {
        return getFragmentFromTop(1);
    }

    public Fragment getThirdFragmentFromTop() {
        return getFragmentFromTop(2);
    }

    private Fragment getFragmentFromTop(int depth) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        int index = fragmentManager.getBackStackEntryCount() - 1 - depth;
        if (index < 0) {
            return null;
        }
        return fragmentManager.findFragmentByTag(fragmentManager.getBackStackEntryAt(index).getName());
    }

    /**
     * Results of fragments' own requests carry the fragment's index in the upper 16 bits and are
     * already delivered by the support library. Requests started by the activity itself (the
     * pickers) go to the top fragment.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if ((requestCode & 0xffff0000) == 0) {
            Fragment top = getFragmentFromTop(0);
            if (top != null) {
                top.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    public void setTitle(String title) {
        TextView titleView = findViewById(R.id.title);
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    public void showMessage(String message) {
        showMessage(message, null, null, null, null, null);
    }

    public void showMessage(String message, DialogInterface.OnDismissListener onDismissListener) {
        showMessage(message, null, null, null, null, onDismissListener);
    }

    public void showMessage(String message, View.OnClickListener onOkListener) {
        showMessage(message, null, onOkListener, null, null, null);
    }

    public void showMessage(String message, int yesString, View.OnClickListener onYesListener, int noString, View.OnClickListener onNoListener) {
        showMessage(message, getString(yesString), onYesListener, getString(noString), onNoListener, null);
    }

    public void showMessage(String message, String yesOption, View.OnClickListener yesListener, String noOption, View.OnClickListener noListener, DialogInterface.OnDismissListener onDismissListener) {
        MessagesUtil.showAlert(this, message, yesOption, yesListener, noOption, noListener, onDismissListener);
    }

    public void showLoaging() {
        showLoaging(null);
    }

    /**
     * Shows the loading indicator; the message line shows only when there is a message.
     */
    public void showLoaging(String message) {
        TextView loadingMessage = findViewById(R.id.loading_message);
        if (loadingMessage != null) {
            loadingMessage.setText(StringUtils.defaultString(message));
            loadingMessage.setVisibility(StringUtils.isNotEmpty(message) ? View.VISIBLE : View.GONE);
        }
        View loading = findViewById(R.id.loading);
        if (loading != null) {
            loading.setVisibility(View.VISIBLE);
        }
    }

    public void hideLoaging() {
        View loading = findViewById(R.id.loading);
        if (loading != null) {
            loading.setVisibility(View.GONE);
        }
    }

    public boolean isShowingLoading() {
        View loading = findViewById(R.id.loading);
        return loading != null && loading.getVisibility() == View.VISIBLE;
    }

    public void setVisible(View view, boolean visible) {
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Opens the picker in image mode. When storage permission is missing it is asked for instead.
     */
    public void pickImage() {
        if (!PermissionsUtil.requestPermissionsReadAndWriteExternalStorage(this, REQUEST_PICK_IMAGE)) {
            SelectActivity_.intent(this).selectType(SelectActivity.SELECT_IMAGE).selectMultiple(true)
                    .startForResult(REQUEST_PICK_IMAGE);
        }
    }

    public void pickFolder() {
        if (!PermissionsUtil.requestPermissionsReadAndWriteExternalStorage(this, REQUEST_PICK_FOLDER)) {
            SelectActivity_.intent(this).selectType(SelectActivity.SELECT_FOLER).selectMultiple(true)
                    .startForResult(REQUEST_PICK_FOLDER);
        }
    }

    /**
     * The system chooser for an image; its result comes back under
     * PermissionsUtil.REQUEST_IMAGE_SELECTED.
     */
    public void openImageIntentChoose() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType(PermissionsUtil.TYPE_IMAGE);
        startActivityForResult(Intent.createChooser(intent, getString(R.string.select_image)), PermissionsUtil.REQUEST_IMAGE_SELECTED);
    }

    /**
     * Hook: the app has no search menu.
     */
    public void closeSearchMenu() {
    }

    /**
     * Hook called by the `_` classes on a connectivity change.
     */
    public void onInternetConnectivityChange() {
    }

    public void showInterstitialAd() {
        Application application = getApplication();
        if (application instanceof WallpaperChangerApplication) {
            ((WallpaperChangerApplication) application).showInterstitialAd();
        }
    }
}
