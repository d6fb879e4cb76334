/*
 * Base fragment whose helpers mostly forward to the host activity when it is a BaseActivity and
 * otherwise do nothing, return false or return null. It counts resumes so subclasses get
 * onNonFirstResume on every resume after the first. The @UiThread and @IgnoreWhen(DETACHED)
 * annotations mark methods that the BaseFragment_ subclass posts to the main thread and skips when
 * no activity is attached. Calling them on a plain BaseFragment gets neither. It also keeps a
 * Bundle of its own, separate from the fragment arguments.
 */
package pereira.agnaldo.wallpaperchanger.activity.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.IgnoreWhen;
import org.androidannotations.annotations.UiThread;

import pereira.agnaldo.wallpaperchanger.activity.BaseActivity;
import pereira.agnaldo.wallpaperchanger.activity.MainActivity;
import pereira.agnaldo.wallpaperchanger.activity.MainActivity_;
import pereira.agnaldo.wallpaperchanger.adapter.BaseListAdapter;

@EFragment
public class BaseFragment extends Fragment {

    /**
     * Stays true only until onResume first completes.
     */
    private boolean firstResume = true;
    private Bundle bundle;

    @Override
    public void onResume() {
        super.onResume();
        // Example: the first onResume only clears the flag. The second and every later one call
        // onNonFirstResume.
        if (!firstResume)
            onNonFirstResume();
        firstResume = false;
    }

    /**
     * Empty hook for subclasses. It is never called on the first resume.
     */
    public void onNonFirstResume() {
    }

    public void onPause() {
        super.onPause();
    }

    /**
     * Empty hook. Subclasses override it, and BaseFragment_ runs it on the main thread.
     */
    @UiThread
    @IgnoreWhen(IgnoreWhen.State.DETACHED)
    public void setAdapter(BaseListAdapter adapter) {
    }

    @UiThread
    @IgnoreWhen(IgnoreWhen.State.DETACHED)
    public void emptyData() {
    }

    @IgnoreWhen(IgnoreWhen.State.DETACHED)
    @UiThread
    public void goBack() {
        // Needs an attached activity. The BaseFragment_ override skips the call when getActivity()
        // is null.
        getActivity().onBackPressed();
    }

    @IgnoreWhen(IgnoreWhen.State.DETACHED)
    public void setTitle(int resTitle) {
        // getString needs the fragment attached, which the DETACHED guard in the subclass checks
        // first.
        setTitle(getString(resTitle));
    }

    @IgnoreWhen(IgnoreWhen.State.DETACHED)
    public void setTitle(String title) {
        FragmentActivity activity = getActivity();
        // Hosts that are not a BaseActivity leave the title unchanged.
        if (activity instanceof BaseActivity)
            ((BaseActivity) activity).setTitle(title);
    }

    public void onQueryTextSubmit(String query) {
    }

    public void onQueryTextChange(String newText) {
    }

    public void closeSearchMenu() {
        FragmentActivity activity = getActivity();
        if (activity instanceof BaseActivity)
            ((BaseActivity) activity).closeSearchMenu();
    }

    public void showMessage(int resStirng) {
        // getActivity() must be non-null here, because this overload has no detached guard.
        showMessage(getActivity().getString(resStirng));
    }

    public void showMessage(String message) {
        FragmentActivity activity = getActivity();
        if (activity instanceof BaseActivity)
            ((BaseActivity) activity).showMessage(message);
    }

    public void showMessage(String message, DialogInterface.OnDismissListener listener) {
        FragmentActivity activity = getActivity();
        if (activity instanceof BaseActivity)
            ((BaseActivity) activity).showMessage(message, listener);
    }

    public void showMessage(String message, View.OnClickListener OnOkListener) {
        FragmentActivity activity = getActivity();
        if (activity instanceof BaseActivity)
            ((BaseActivity) activity).showMessage(message, OnOkListener);
    }

    public void showMessage(String message, int yesString, View.OnClickListener onYesListener, int noString, View.OnClickListener onNoListener) {
        FragmentActivity activity = getActivity();
        if (activity instanceof BaseActivity)
            ((BaseActivity) activity).showMessage(message, yesString, onYesListener, noString, onNoListener);
    }

    public void showMessage(int resStirng, View.OnClickListener OnOkListener) {
        showMessage(getActivity().getString(resStirng), OnOkListener);
    }

    /**
     * REUSE means a caller already on the main thread runs this directly instead of posting it.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    @IgnoreWhen(IgnoreWhen.State.DETACHED)
    public void showLoaging() {
        FragmentActivity activity = getActivity();
        if (activity instanceof BaseActivity)
            ((BaseActivity) activity).showLoaging();
    }

    public boolean isShowingLoading(){
        FragmentActivity activity = getActivity();
        if (activity instanceof BaseActivity)
            return ((BaseActivity) activity).isShowingLoading();
        // Reports false when the host is missing or not a BaseActivity.
        return false;
    }

    @UiThread
    @IgnoreWhen(IgnoreWhen.State.DETACHED)
    public void showLoaging(String messageLoading) {
        FragmentActivity activity = getActivity();
        if (activity instanceof BaseActivity)
            ((BaseActivity) activity).showLoaging(messageLoading);
    }

    @UiThread
    @IgnoreWhen(IgnoreWhen.State.DETACHED)
    public void showLoaging(int resourceId) {
        // Resolves the resource here and shows it through the String overload.
        showLoaging(getActivity().getString(resourceId));
    }

    @UiThread
    @IgnoreWhen(IgnoreWhen.State.DETACHED)
    public void hideLoaging() {
        FragmentActivity activity = getActivity();
        if (activity instanceof BaseActivity)
            ((BaseActivity) activity).hideLoaging();
    }

    @UiThread
    @IgnoreWhen(IgnoreWhen.State.DETACHED)
    public void openFragment(BaseFragment fragment) {
        // A null fragment is ignored.
        if (fragment != null) {
            FragmentActivity activity = getActivity();
            if (activity != null && activity instanceof BaseActivity)
                if (((activity instanceof MainActivity) || (!(fragment instanceof MainFragment)))) {
                    ((BaseActivity) activity).openFragment(fragment);
                } else {
                    activity.finish();
                    MainActivity_.intent(this).start();
                }
        }
    }

    public Fragment getSecondFragmentFromTop(){
        FragmentActivity activity = getActivity();
        if (activity != null && activity instanceof BaseActivity)
            return ((BaseActivity)getActivity()).getSecondFragmentFromTop();
        // Null when there is no host BaseActivity. The same holds for getThirdFragmentFromTop.
        return null;
    }

    public Fragment getThirdFragmentFromTop(){
        FragmentActivity activity = getActivity();
        if (activity != null && activity instanceof BaseActivity)
            return ((BaseActivity)getActivity()).getThirdFragmentFromTop();
        return null;
    }

    public void setVisible(View v, boolean show){
        // A null view is ignored, and a host that is not a BaseActivity leaves the view unchanged.
        if (v != null) {
            FragmentActivity activity = getActivity();
            if (activity != null && activity instanceof BaseActivity)
                ((BaseActivity) getActivity()).setVisible(v,show);
        }
    }

    public void openImageIntentChoose() {
        FragmentActivity activity = getActivity();
        if (activity != null && activity instanceof BaseActivity)
            ((BaseActivity) getActivity()).openImageIntentChoose();
    }

    public void pickImageFromGalery(){
        FragmentActivity activity = getActivity();
        if (activity != null && activity instanceof BaseActivity)
            ((BaseActivity) getActivity()).pickImage();
    }

    public void pickFolder(){
        FragmentActivity activity = getActivity();
        if (activity != null && activity instanceof BaseActivity)
            ((BaseActivity) getActivity()).pickFolder();
    }

    //Extends here
    public boolean onBackPressed(){
        // Hides any loading indicator and always returns false.
        hideLoaging();
        return false;
    }

    @IgnoreWhen(IgnoreWhen.State.DETACHED)
    public void onBackFromTopStack() {
    }

    public void onRemoveFromBackStack() {
        // Hides the loader when this fragment leaves the back stack, so it does not outlive it.
        hideLoaging();
    }

    public Bundle getBundle() {
        // Set through setBundle and independent of getArguments. It stays null until setBundle is
        // called.
        return bundle;
    }

    public void setBundle(Bundle bundle) {
        this.bundle = bundle;
    }


    public void onPostResume(){
    }

    public BaseActivity getBaseActivity(){
        FragmentActivity activity = getActivity();
        // Null when detached or when the host is not a BaseActivity, so callers can test once
        // instead of casting.
        return (BaseActivity) ((activity != null && activity instanceof BaseActivity) ? getActivity() : null);
    }

    public void showInterstitialAd() {
        FragmentActivity activity = getActivity();
        // Does nothing when the host is missing or not a BaseActivity.
        if (activity != null && activity instanceof BaseActivity)
            ((BaseActivity) getActivity()).showInterstitialAd();
    }
}
