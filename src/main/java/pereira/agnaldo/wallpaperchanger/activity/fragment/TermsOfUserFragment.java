/*
 * Shows the terms of use from a bundled HTML page and decides where the close button leads. After
 * the views are bound, onCreate loads the Brazilian or English page and labels the button.
 * onCloseCLick then either opens the main screen and the service, or goes back, depending on
 * fromLogin. setFromLogin must be called before the views are built for the label to match.
 */
package pereira.agnaldo.wallpaperchanger.activity.fragment;

import android.graphics.Color;
import android.webkit.WebView;
import android.widget.Button;

import java.util.Locale;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.apache.commons.lang3.StringUtils;

import pereira.agnaldo.wallpaperchanger.R;
import pereira.agnaldo.wallpaperchanger.activity.MainActivity_;
import pereira.agnaldo.wallpaperchanger.service.WallpaperChangerService_;

@EFragment(R.layout.fragment_terms_of_use)
public class TermsOfUserFragment extends BaseFragment {

    @ViewById(R.id.webview_terms_of_use)
    protected WebView webViewTermsOfUse;

    @ViewById(R.id.close)
    protected Button close;

    private boolean fromLogin;

    public TermsOfUserFragment() {
        fromLogin = false;
    }

    @AfterViews
    protected void onCreate() {
        webViewTermsOfUse.getSettings().setAllowFileAccess(true);

        // The country code is compared ignoring case: "BR" or "br" gives terms_of_user_br.html,
        // and any other country, including an empty one, gives terms_of_user_en.html.
        webViewTermsOfUse.loadUrl("file:///android_asset/terms_of_user_" + (StringUtils.equalsIgnoreCase("br", Locale.getDefault().getCountry()) ? "br" : "en") + ".html");
        webViewTermsOfUse.setBackgroundColor(Color.TRANSPARENT);

        if (fromLogin) {
            close.setText(R.string.next);
        } else {
            close.setText(R.string.close);
        }
    }

    @Click(R.id.close)
    protected void onCloseCLick() {
        if (fromLogin) {
            openMainActivity();
        } else {
            getActivity().onBackPressed();
        }
    }


    /**
     * Starts the main activity and the wallpaper service before finishing the host, because both
     * intents are built from getActivity().
     */
    private void openMainActivity() {
        MainActivity_.intent(getActivity()).start();
        WallpaperChangerService_.intent(getActivity()).start();
        getActivity().finish();
    }

    public boolean isFromLogin() {
        return fromLogin;
    }

    public void setFromLogin() {
        this.fromLogin = true;
    }

}
