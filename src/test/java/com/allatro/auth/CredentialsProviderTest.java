/*
 * Tests the credentials provider against a backend test server. The cases cover code exchange and
 * storage, refresh of expired tokens, forced refresh, failures that ask the app for a new login,
 * and how the login web view handles redirects. A code is obtained by calling the authorisation
 * endpoint directly with a user id and reading the redirect, so no page is rendered to get it. The
 * provider's auth-needed callback counts its calls in authNeeded.
 */
package com.allatro.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.net.Uri;
import android.webkit.WebView;

import androidx.fragment.app.FragmentActivity;
import org.robolectric.RuntimeEnvironment;

import com.allatro.TestLogger;
import com.allatro.auth.ui.AuthFragment;
import com.allatro.auth.ui.AuthSuccessListener;
import com.allatro.auth.ui.LoginWebViewController;
import com.allatro.mobilesdk.digitalkey.CustomEnvironment;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import standin.allatro.AllatroBackend;

/**
 * Robolectric supplies the Application, Uri and WebView shadows that the provider and the fragment
 * need.
 */
@RunWith(RobolectricTestRunner.class)
public class CredentialsProviderTest {
    static final String REDIRECT = "https://guest-app.example/auth";
    private AllatroBackend backend;
    private String userId;
    private AllatroBaseCredentialsProvider provider;
    private int authNeeded;

    @Before
    public void setUp() throws Exception {
        backend = new AllatroBackend();
        backend.registerClient("app", "secret", REDIRECT);
        userId = backend.addUser("Ada", "Lovelace", "ada@guest.example");
        Application app = RuntimeEnvironment.getApplication();
        // The lambda runs whenever the provider reports that a new login is needed. Returning
        // Unit.INSTANCE satisfies the Kotlin function type.
        provider = CredentialsProviderFactory.createProvider(app, () -> { authNeeded++; return Unit.INSTANCE; },
                new AllatroAuthConfiguration("app", "secret", REDIRECT, new CustomEnvironment(backend.url(), backend.url())),
                false, new TestLogger());
    }

    @After
    public void tearDown() {
        // The refusal test has already closed the server by this point, so a second close must
        // pass quietly for that test to succeed.
        backend.close();
    }

    /** Asks the account API's authorisation page for a code for the user, as the login page would. */
    static String authorize(AllatroBackend backend, String userId) throws Exception {
        // Returns only the code query parameter of the redirect target.
        return Uri.parse(redirectOf(backend, userId)).getQueryParameter("code");
    }

    static String redirectOf(AllatroBackend backend, String userId) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(backend.url() + "/oauth/authorize?client_id=app&response_type=code&redirect_uri="
                + Uri.encode(REDIRECT) + "&user=" + userId).openConnection();
        // Redirects are not followed, so the Location header of the 302, which is the redirect URI
        // with its code, can be read rather than loaded.
        c.setInstanceFollowRedirects(false);
        assertEquals(302, c.getResponseCode());
        return c.getHeaderField("Location");
    }

    @Test
    public void authCodeIsExchangedAndTokensKeptUntilWiped() throws Exception {
        // A new provider starts with nothing stored.
        assertFalse(provider.hasPersistedToken().blockingGet());
        provider.performAuth(authorize(backend, userId)).blockingAwait();

        assertTrue(provider.hasPersistedToken().blockingGet());
        // The backend maps the issued token back to the user, which shows the code was exchanged
        // for this user's token.
        assertEquals(userId, backend.userOfToken(provider.getApiToken()));

        // wipe must clear the stored token so that the next hasPersistedToken reads false.
        provider.wipe();
        assertFalse(provider.hasPersistedToken().blockingGet());
    }

    @Test
    public void expiredTokenIsRefreshedAndForcedUpdateRefreshesOnce() throws Exception {
        // With a lifetime of zero, the first token has expired as soon as it is issued. Raising
        // the lifetime to 3600 afterwards makes the refreshed token last, and the 5 ms sleep moves
        // the clock past the first expiry.
        backend.setTokenLifetimeSeconds(0);
        provider.performAuth(authorize(backend, userId)).blockingAwait();
        backend.setTokenLifetimeSeconds(3600);
        Thread.sleep(5);

        String refreshed = provider.getApiToken();
        assertEquals(userId, backend.userOfToken(refreshed));
        // A second read returns the same string, so a valid refreshed token is cached rather than
        // refreshed on every call.
        assertEquals(refreshed, provider.getApiToken());

        provider.forceTokenUpdate();
        String forced = provider.getApiToken();
        // forceTokenUpdate replaces the cached token even though it is still valid, and later
        // reads then stay stable. authNeeded at 0 shows that none of these refreshes needed a new
        // login.
        assertNotEquals(refreshed, forced);
        assertEquals(forced, provider.getApiToken());
        assertEquals(0, authNeeded);
    }

    @Test
    public void refusedCodeOrRefreshSurfacesAsErrorAndAsksForLogin() throws Exception {
        // Completable.blockingGet returns the error instead of throwing it, so a refused code
        // shows up as a non-null Throwable and leaves nothing stored.
        Throwable refused = provider.performAuth("not-a-code").blockingGet();
        assertNotNull(refused);
        assertFalse(provider.hasPersistedToken().blockingGet());

        backend.setTokenLifetimeSeconds(0);
        provider.performAuth(authorize(backend, userId)).blockingAwait();
        // The token issued just before is already expired, so once the server is closed the
        // refresh inside getApiToken cannot reach it.
        backend.close();
        Thread.sleep(5);
        try {
            provider.getApiToken();
            throw new AssertionError("refresh against a closed backend must fail");
        } catch (RuntimeException expected) {
            // The failure surfaces as a RuntimeException with exactly this message, and the
            // provider calls the auth-needed callback once.
            assertEquals("Token refresh error", expected.getMessage());
        }
        assertEquals(1, authNeeded);
    }

    /**
     * A fragment whose controller uses the test's provider and records each report from the login
     * page as one string. It is public and static so that the fragment manager can create it
     * again.
     */
    public static class LoginFragment extends AuthFragment {
        final List<String> events = new ArrayList<>();
        AllatroBaseCredentialsProvider credentials;

        @Override
        public LoginWebViewController createController() {
            return new LoginWebViewController(this, credentials, new AuthSuccessListener() {
                @Override public void onAuthSuccess(String authCode) { events.add("code " + authCode); }
                @Override public void onRegistrationSuccess() { events.add("registered"); }
            }, new TestLogger());
        }
    }

    @Test
    public void loginViewHandsTheRedirectsCodeToItsListener() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        LoginFragment fragment = new LoginFragment();
        fragment.credentials = provider;
        // commitNow creates the view synchronously, so the web view already exists and has loaded
        // its first URL on the next lines.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        WebView webView = fragment.requireView().findViewById(R.id.webView);
        String opened = Shadows.shadowOf(webView).getLastLoadedUrl();
        // The first page opened is the authorisation endpoint for this client on the test server.
        assertTrue(opened, opened.startsWith(backend.url() + "/oauth/authorize?client_id=app"));

        // the account site's registration page, then its redirect with a code
        assertFalse(Shadows.shadowOf(webView).getWebViewClient()
                .shouldOverrideUrlLoading(webView, backend.url() + "/register?next=/oauth/authorize"));
        // The registration URL is left to load (false above), while the redirect URI is
        // intercepted (true below). Together the two URLs must yield exactly a registration event
        // followed by the code event.
        String code = authorize(backend, userId);
        assertTrue(Shadows.shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, REDIRECT + "?code=" + code));
        assertEquals(List.of("registered", "code " + code), fragment.events);

        // a refused login opens the login page again and hands nothing on
        fragment.events.clear();
        // A redirect for a user id that was never added acts as a refused login. The controller
        // still intercepts it, reports nothing, and loads a page whose URL has no code.
        assertTrue(Shadows.shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, redirectOf(backend, "nobody")));
        assertTrue(fragment.events.isEmpty());
        assertNull(Uri.parse(Shadows.shadowOf(webView).getLastLoadedUrl()).getQueryParameter("code"));
    }
}
