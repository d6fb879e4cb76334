/*
 * Robolectric tests of login covering Google and Facebook sign-in, cancelled and failed results,
 * returning and silently signed-in users, and the terms page. Sign-in tests go through
 * clickSignIn, which builds LoginActivity_, clicks a button and returns the request it started.
 * The test then feeds back a result with receiveResult and waits for the fragment or activity to
 * change. Remote albums and users are written and read through FirebaseDatabase, with
 * TestSupport.idle in between. The default Locale, which termsUrlFor changes, is restored after
 * every test.
 */
package pereira.agnaldo.wallpaperchanger.login;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.Button;

import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import pereira.agnaldo.wallpaperchanger.R;
import pereira.agnaldo.wallpaperchanger.TestSupport;
import pereira.agnaldo.wallpaperchanger.activity.LoginActivity_;
import pereira.agnaldo.wallpaperchanger.activity.MainActivity_;
import pereira.agnaldo.wallpaperchanger.activity.fragment.MainFragment_;
import pereira.agnaldo.wallpaperchanger.activity.fragment.TermsOfUserFragment_;
import pereira.agnaldo.wallpaperchanger.database.dao.DAOUser;
import pereira.agnaldo.wallpaperchanger.service.DownloadAlbumService_;
import pereira.agnaldo.wallpaperchanger.service.WallpaperChangerService_;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sign-in with Google and Facebook, the returning user and the terms page, from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {

    /**
     * Captured when the test instance is created so restoreLocale can undo the JVM-wide change
     * made by termsUrlFor.
     */
    private final Locale locale = Locale.getDefault();
    private LoginActivity_ activity;
    private ActivityController<LoginActivity_> controller;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        // Clearing started services means getNextStartedService only returns services this test
        // started.
        shadowOf(TestSupport.app()).clearStartedServices();
    }

    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
    }

    @Test
    public void googleSignInSavesTheUserLoadsItsAlbumsAndGoesThroughTheTerms() throws Exception {
        // Signs in once only to learn the uid for this token, so the album below can be owned by
        // the user the later sign-in produces.
        String uid = uidOfGoogleToken("google-token");
        putRemoteAlbum("mine", uid);
        // One album belongs to this user and one to someone else. Only "mine" is expected to be
        // downloaded.
        putRemoteAlbum("other", "someone-else");
        ShadowActivity.IntentForResult signIn = clickSignIn(R.id.sign_in_google_custom_button);
        assertEquals(GoogleSignIn.ACTION_SIGN_IN, signIn.intent.getAction());
        // Requests started from a support fragment carry the fragment's index in the upper 16 bits
        // of the request code. Masking with 0xffff recovers the code the app asked for.
        assertEquals(1234, signIn.requestCode & 0xffff);

        shadowOf(activity).receiveResult(signIn.intent, Activity.RESULT_OK, new Intent()
                .putExtra(GoogleSignIn.EXTRA_ID, "g-1").putExtra(GoogleSignIn.EXTRA_ID_TOKEN, "google-token")
                .putExtra(GoogleSignIn.EXTRA_EMAIL, "ana@example.com").putExtra(GoogleSignIn.EXTRA_DISPLAY_NAME, "Ana"));
        // Sign-in finishes asynchronously, so the test waits until the terms fragment is on top.
        TestSupport.waitUntil(() -> top() instanceof TermsOfUserFragment_);

        Map<?, ?> remote = (Map<?, ?>) readRemote("users/" + uid);
        assertEquals("Ana", remote.get("name"));
        assertEquals("ana@example.com", DAOUser.getMyUser().getEmail());
        // The first service started is the download of "mine". assertNextLeadsToTheMainScreen then
        // expects the next service to be the wallpaper changer, so no second download was started
        // in between.
        Intent download = shadowOf(TestSupport.app()).getNextStartedService();
        assertEquals(DownloadAlbumService_.class.getName(), download.getComponent().getClassName());
        assertEquals("mine", download.getStringExtra("uiid"));
        assertNextLeadsToTheMainScreen();
    }

    @Test
    public void facebookSignInGoesThroughTheTerms() throws Exception {
        ShadowActivity.IntentForResult login = clickSignIn(R.id.sign_in_facebook_custom_button);
        assertEquals(LoginButton.ACTION_LOGIN, login.intent.getAction());
        assertEquals(LoginButton.REQUEST_CODE_LOGIN, login.requestCode & 0xffff);

        shadowOf(activity).receiveResult(login.intent, Activity.RESULT_OK, new Intent()
                .putExtra(LoginButton.EXTRA_TOKEN, "fb-token").putExtra(LoginButton.EXTRA_NAME, "Bia")
                .putExtra(LoginButton.EXTRA_EMAIL, "bia@example.com"));
        TestSupport.waitUntil(() -> top() instanceof TermsOfUserFragment_);

        assertEquals("Bia", DAOUser.getMyUser().getName());
        assertNotNull(readRemote("users/" + DAOUser.getMyUser().getUid()));

        // Started activities are cleared first, so the null check below only sees what the
        // recreated activity starts. A signed-in user who has not yet passed the terms stays on
        // them instead of going to the main screen.
        shadowOf(activity).clearNextStartedActivities();
        activity = controller.recreate().get();
        TestSupport.idle();
        assertTrue(top() instanceof TermsOfUserFragment_);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void cancelledSignInsShowTheToastAndStayOnLogin() throws Exception {
        Intent google = clickSignIn(R.id.sign_in_google_custom_button).intent;
        // A cancelled sign-in carries no data intent.
        shadowOf(activity).receiveResult(google, Activity.RESULT_CANCELED, null);
        TestSupport.idle();
        assertEquals(TestSupport.app().getString(R.string.not_authenticated), ShadowToast.getTextOfLatestToast());

        // Resetting the toast keeps the second assertion from passing on the Google toast.
        ShadowToast.reset();
        // The same activity is reused here, because clickSignIn would build a new one.
        activity.findViewById(R.id.sign_in_facebook_custom_button).performClick();
        Intent facebook = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginButton.ACTION_LOGIN, facebook.getAction());
        shadowOf(activity).receiveResult(facebook, Activity.RESULT_CANCELED, null);
        TestSupport.idle();
        assertEquals(TestSupport.app().getString(R.string.not_authenticated), ShadowToast.getTextOfLatestToast());

        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertFalse(activity.isFinishing());
        assertNotNull(activity.findViewById(R.id.sign_in_google_custom_button));
    }

    @Test
    public void aSignedInUserGoesStraightToTheMainScreen() throws Exception {
        TestSupport.signIn("returning-token", "Caio");
        activity = Robolectric.buildActivity(LoginActivity_.class).setup().get();
        TestSupport.idle();
        assertEquals(MainActivity_.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void failedSignInsShowTheToast() throws Exception {
        Intent google = clickSignIn(R.id.sign_in_google_custom_button).intent;
        // RESULT_OK without an ID token still counts as a failed sign-in.
        shadowOf(activity).receiveResult(google, Activity.RESULT_OK, new Intent().putExtra(GoogleSignIn.EXTRA_ID, "no-token"));
        TestSupport.idle();
        assertEquals(TestSupport.app().getString(R.string.not_authenticated), ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        activity.findViewById(R.id.sign_in_facebook_custom_button).performClick();
        // RESULT_FIRST_USER is neither OK nor CANCELED, so the Facebook stub reports an error
        // rather than a cancel.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_FIRST_USER, null);
        TestSupport.idle();
        assertEquals(TestSupport.app().getString(R.string.not_authenticated), ShadowToast.getTextOfLatestToast());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
    }

    @Test
    public void aSavedGoogleAccountSignsInSilentlyAndSkipsTheTerms() throws Exception {
        // The returned task is ignored. The test relies on this call leaving a saved account that
        // the next LoginActivity_ finds without any click.
        GoogleSignIn.getSignedInAccountFromIntent(new Intent().putExtra(GoogleSignIn.EXTRA_ID, "g-2")
                .putExtra(GoogleSignIn.EXTRA_ID_TOKEN, "saved-token").putExtra(GoogleSignIn.EXTRA_DISPLAY_NAME, "Gil"));
        activity = Robolectric.buildActivity(LoginActivity_.class).setup().get();
        // The silent sign-in is asynchronous, so the test waits until the activity finishes before
        // checking which screen it started.
        TestSupport.waitUntil(activity::isFinishing);
        assertEquals(MainActivity_.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Gil", DAOUser.getMyUser().getName());
        assertFalse(top() instanceof TermsOfUserFragment_);
    }

    @Test
    public void termsPageFollowsTheCountry() throws Exception {
        // Portuguese in Brazil loads the br page. Portuguese in Portugal falls back to en, so the
        // page follows the country rather than the language.
        assertEquals("file:///android_asset/terms_of_user_br.html", termsUrlFor(new Locale("pt", "BR")));
        assertEquals("file:///android_asset/terms_of_user_en.html", termsUrlFor(new Locale("pt", "PT")));
    }

    @Test
    public void termsOpenedFromTheMainScreenCloseBackToIt() throws Exception {
        TestSupport.signIn("terms-token", "Dani");
        MainActivity_ main = Robolectric.buildActivity(MainActivity_.class).setup().get();
        TestSupport.idle();
        main.openFragment(TermsOfUserFragment_.builder().build());
        TestSupport.idle();
        Button close = main.findViewById(R.id.close);
        // Opened from the main screen, the button reads close. After sign-in it reads next, as
        // assertNextLeadsToTheMainScreen checks.
        assertEquals(TestSupport.app().getString(R.string.close), close.getText().toString());

        close.performClick();
        TestSupport.idle();
        // Closing the terms puts MainFragment_ back in the content container without finishing the
        // activity.
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_container) instanceof MainFragment_);
        assertFalse(main.isFinishing());
    }

    private String termsUrlFor(Locale locale) {
        // Set before the activity is built so the fragment sees this locale. The @After method
        // restores the original.
        Locale.setDefault(locale);
        activity = Robolectric.buildActivity(LoginActivity_.class).setup().get();
        activity.openFragment(TermsOfUserFragment_.builder().build());
        TestSupport.idle();
        return shadowOf((android.webkit.WebView) activity.findViewById(R.id.webview_terms_of_use)).getLastLoadedUrl();
    }

    private ShadowActivity.IntentForResult clickSignIn(int button) {
        // The controller is kept so a test can recreate the same activity later.
        controller = Robolectric.buildActivity(LoginActivity_.class).setup();
        activity = controller.get();
        TestSupport.idle();
        activity.findViewById(button).performClick();
        // Holds both the intent and the request code of the request the button started.
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    private void assertNextLeadsToTheMainScreen() {
        Button next = activity.findViewById(R.id.close);
        assertEquals(TestSupport.app().getString(R.string.next), next.getText().toString());
        // Pressing next starts the main activity and the wallpaper changer service, then finishes
        // the login activity.
        next.performClick();
        assertEquals(MainActivity_.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(WallpaperChangerService_.class.getName(),
                shadowOf(TestSupport.app()).getNextStartedService().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    private Fragment top() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_container);
    }

    private static String uidOfGoogleToken(String token) throws Exception {
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential(token, null));
        // The uid is read straight after the sign-in call. reset then clears the session so the
        // test itself starts signed out.
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        TestSupport.reset();
        return uid;
    }

    private static void putRemoteAlbum(String uuid, String authorUid) {
        Map<String, Object> album = new HashMap<>();
        album.put("uuid", uuid);
        album.put("name", uuid);
        album.put("authorUid", authorUid);
        // The album is stored under albums/<uuid>, and its name is set to the uuid. Idling lets
        // the write complete before the test signs in.
        FirebaseDatabase.getInstance().getReference().child("albums/" + uuid).setValue(album);
        TestSupport.idle();
    }

    private static Object readRemote(String path) {
        AtomicReference<Object> value = new AtomicReference<>();
        // Idling lets the one-shot listener deliver before returning. The result is null if no
        // data arrived or the read was cancelled.
        FirebaseDatabase.getInstance().getReference().child(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                value.set(dataSnapshot.getValue());
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        TestSupport.idle();
        return value.get();
    }
}
