/*
 * Drives the sign-up path that starts from the login screen's sign-up button. openSignUp builds a
 * LoginActivity, clicks the button and takes the WebView from the latest dialog, after checking
 * the page it loaded and its fromMobileApp header. The first test registers through the server API
 * and hands the thanks URL to the view's WebViewClient as a request built by linkTo. It then
 * follows the app through its toast, a stored flag and two screen starts. The second test feeds
 * console lines to the WebChromeClient and checks that none of them authenticates the user.
 */
package com.fenvotro.nusaresearchApp.activities;

import static com.fenvotro.nusaresearchApp.activities.LoginActivityLoginTest.webViewIn;
import static com.fenvotro.nusaresearchApp.activities.LoginActivitySocialSignInTest.post;
import static com.fenvotro.nusaresearchApp.activities.LoginActivitySocialSignInTest.thanksPageShows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.ConsoleMessage;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.fenvotro.nusaresearchApp.JobTest;
import com.fenvotro.nusaresearchApp.MyApplication;
import com.fenvotro.nusaresearchApp.R;
import com.fenvotro.nusaresearchApp.extras.Utils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.Map;

/** Sign up in the web view opened from the login screen's sign-up button. */
public class LoginActivityWebSignUpTest extends JobTest {

    /**
     * Builds a request that looks like a user-tapped, main-frame GET with no redirect and no
     * headers, so shouldOverrideUrlLoading treats it as an ordinary navigation of the page.
     */
    private static WebResourceRequest linkTo(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    private static WebView openSignUp() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.btn_signup).performClick();
        // The sign-up page opens in a dialog, so its WebView is taken from the latest dialog
        // rather than from the activity layout.
        WebView webView = webViewIn(ShadowDialog.getLatestDialog());
        assertEquals("https://survey-panel.example/public/index/register-popup", shadowOf(webView).getLastLoadedUrl());
        assertEquals("Android", shadowOf(webView).getLastAdditionalHttpHeaders().get("fromMobileApp"));
        return webView;
    }

    @Test
    public void registerPopupEndsLoggedInAfterRestart() throws Exception {
        WebView webView = openSignUp();
        // The page's form registers the account; the server then sends the browser to the thanks page.
        JSONObject registered = post("/public/api/register", "rg_Email", "i9-web@mail.example",
                "rg_PhoneNumber", "081239000021", "rg_Password", "secret1");
        String thanks = "https://survey-panel.example/public/register/thanks/UserID/" + registered.getString("userid");
        // The client returns false, yet the next checks show that the thanks URL was loaded again
        // with the requestAppToken header added, so the client issued its own load.
        assertFalse(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, linkTo(thanks)));
        assertEquals(thanks, shadowOf(webView).getLastLoadedUrl());
        assertEquals("Android", shadowOf(webView).getLastAdditionalHttpHeaders().get("requestAppToken"));

        // thanksPageShows plays out the page the server would render for this registration, which
        // triggers the app's handling of the finished sign-up.
        thanksPageShows(webView, registered);
        assertEquals(webView.getContext().getString(R.string.message_register_successfully_please_login),
                ShadowToast.getTextOfLatestToast());
        assertTrue(MyApplication.readFromPreferences("init_registration_done", false));
        // The registration flag is stored before the restart intent is read, so InitialActivity,
        // built from that captured intent, is expected to go straight on to MainActivity.
        Intent restart = nextScreen();
        assertEquals(InitialActivity.class.getName(), restart.getComponent().getClassName());

        Robolectric.buildActivity(InitialActivity.class, restart).setup();
        assertEquals(MainActivity.class.getName(), nextScreen().getComponent().getClassName());
    }

    @Test
    public void consoleLinesThatAreNoTokenJsonAreIgnored() {
        WebView webView = openSignUp();
        // An error-level script message that is plain text, not JSON at all.
        shadowOf(webView).getWebChromeClient().onConsoleMessage(
                new ConsoleMessage("Uncaught TypeError: x is undefined", "", 3, ConsoleMessage.MessageLevel.ERROR));
        // This line parses as JSON but carries no token, so neither message may log the user in.
        shadowOf(webView).getWebChromeClient().onConsoleMessage(
                new ConsoleMessage("{\"error\":true}", "", 3, ConsoleMessage.MessageLevel.LOG));
        assertFalse(Utils.isAuthenticated());
    }
}
