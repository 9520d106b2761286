/*
 * Checks LoginActivity's sign-in with Google, LINE, Apple and Facebook under Robolectric. Each
 * test feeds the result a provider's screen would hand back into the activity. Google and LINE
 * answer through receiveResult, Apple through FirebaseAuth, and Facebook through the SDK's own
 * result object. A new Google account goes to the sign-up web view, and the test plays the page by
 * posting the form and reporting the thanks page. A known LINE e-mail fills the form, a linked
 * account opens home, and a banned one shows the block text. idToken and post build the tokens and
 * accounts that these flows look up.
 */
package com.fenvotro.nusaresearchApp.activities;

import static com.fenvotro.nusaresearchApp.activities.LoginActivityLoginTest.shownError;
import static com.fenvotro.nusaresearchApp.activities.LoginActivityLoginTest.webViewIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.WebView;
import android.widget.EditText;

import com.fenvotro.nusaresearchApp.JobTest;
import com.fenvotro.nusaresearchApp.MyApplication;
import com.fenvotro.nusaresearchApp.R;
import com.fenvotro.nusaresearchApp.extras.Utils;
import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookSdk;
import com.facebook.Profile;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.linecorp.linesdk.LineApiResponseCode;
import com.linecorp.linesdk.auth.LineLoginApi;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import android.os.Parcelable;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Date;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Collections;

/** Sign in with Google, LINE and Apple: logged in, e-mail already used, or sign-up in the web view. */
public class LoginActivitySocialSignInTest extends JobTest {

    /** An ID token as the provider issues it (unsigned here: nothing checks the signature). */
    static String idToken(String subject, String email) {
        // URL-safe Base64 without padding, the encoding JWT segments use.
        Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
        // The e-mail claim is left out when email is null.
        String claims = "{\"sub\":\"" + subject + "\"" + (email == null ? "" : ",\"email\":\"" + email + "\"") + "}";
        // Header, claims and the literal "sig" joined by dots.
        return b64.encodeToString("{\"alg\":\"none\"}".getBytes(StandardCharsets.UTF_8)) + "."
                + b64.encodeToString(claims.getBytes(StandardCharsets.UTF_8)) + ".sig";
    }

    /** A form POST to the stand-in server, as the sign-up web page sends it; the JSON answer. */
    static JSONObject post(String path, String... form) throws Exception {
        StringBuilder body = new StringBuilder();
        // form holds name and value pairs. Only values are encoded, and an odd length throws at
        // form[i + 1].
        for (int i = 0; i < form.length; i += 2)
            body.append(i == 0 ? "" : "&").append(form[i]).append('=').append(URLEncoder.encode(form[i + 1], "UTF-8"));
        HttpURLConnection http = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        http.setDoOutput(true);
        http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = http.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        // Reads the whole reply as JSON. For a failing status, HttpURLConnection throws here
        // instead.
        try (InputStream in = http.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** The thanks page finished loading and its pre element (the JSON) reached the console. */
    static void thanksPageShows(WebView webView, JSONObject json) {
        // Calls the web view client's onPageFinished directly with a thanks URL; after that the
        // web view must be hidden.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "https://survey-panel.example/public/register/thanks/UserID/1");
        assertEquals(View.GONE, webView.getVisibility());
        // Then hands the JSON to the chrome client as a console line, the way the page logs it.
        shadowOf(webView).getWebChromeClient().onConsoleMessage(
                new ConsoleMessage(json.toString(), "", 0, ConsoleMessage.MessageLevel.LOG));
    }

    /**
     * Presses the Google button, takes the intent started for a result, and answers it with a
     * successful account carrying the given ID token.
     */
    private static LoginActivity googleSignIn(String idToken, String email) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.btn_gg_submit).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(login).getNextStartedActivityForResult();
        // Google's picker is started with request code 1.
        assertEquals(1, picker.requestCode);
        GoogleSignInAccount account = GoogleSignInAccount.zaa("g-" + email, idToken, email, "Google Member", null, null,
                null, Long.MAX_VALUE / 1000, "g-" + email, Collections.emptySet());
        // The account and status go in under the extra names the result is read from.
        Intent result = new Intent().putExtra("googleSignInAccount", account).putExtra("googleSignInStatus", Status.RESULT_SUCCESS);
        shadowOf(login).receiveResult(picker.intent, Activity.RESULT_OK, result);
        return login;
    }

    @Test
    public void newGoogleAccountSignsUpInWebViewThenLogsIn() throws Exception {
        String token = idToken("g-1", "i9-google@mail.example");
        googleSignIn(token, "i9-google@mail.example");
        // Waits until the latest dialog's content view has a WebView as its first child.
        waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(android.R.id.content) != null
                && ((android.view.ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0) instanceof WebView);
        WebView webView = webViewIn(ShadowDialog.getLatestDialog());
        // A new account loads the confirm-phone page, with fromSrc and the ID token as extra
        // headers.
        assertEquals("https://survey-panel.example/public/register/confirm-phone/fromSrc/gg", shadowOf(webView).getLastLoadedUrl());
        assertEquals("gg", shadowOf(webView).getLastAdditionalHttpHeaders().get("fromSrc"));
        assertEquals(token, shadowOf(webView).getLastAdditionalHttpHeaders().get("accessToken"));

        // The confirm-phone page registers the account with the social token, then thanks.
        JSONObject thanks = post("/public/api/register/confirm-phone", "email", "i9-google@mail.example",
                "tel", "081239000011", "password", "secret1", "socialId", token, "fromSrc", "gg");
        thanksPageShows(webView, thanks);
        // The thanks JSON's Token is saved to the preferences, and InitialActivity opens next.
        assertEquals(thanks.getString("Token"), MyApplication.readFromPreferences("Token", ""));
        nextScreen(InitialActivity.class);

        // The account is linked now: the next Google sign-in logs in and opens the home page.
        MyApplication.clearFromPreferences();
        // The same token now finds the linked account and goes straight home.
        googleSignIn(token, "i9-google@mail.example");
        nextScreen(MainActivity.class);
        assertTrue(Utils.isAuthenticated());
    }

    @Test
    public void lineAccountWithKnownEmailFillsTheLoginForm() {
        // A member already exists with the e-mail in the LINE token.
        server.addUser("i9-line@mail.example", "081239000012", "secret1", "Line Member", 1, "1990-05-05");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.txt_password)).setText("typed");
        login.findViewById(R.id.btn_line_submit).performClick();
        ShadowActivity.IntentForResult lineLogin = shadowOf(login).getNextStartedActivityForResult();
        // LINE login is started with request code 2.
        assertEquals(2, lineLogin.requestCode);
        Intent result = new Intent()
                .putExtra(LineLoginApi.EXTRA_RESPONSE_CODE, LineApiResponseCode.SUCCESS)
                .putExtra(LineLoginApi.EXTRA_ACCESS_TOKEN, "line-access-1")
                .putExtra(LineLoginApi.EXTRA_ID_TOKEN, idToken("line-1", "i9-line@mail.example"));
        shadowOf(login).receiveResult(lineLogin.intent, Activity.RESULT_OK, result);

        // The e-mail is put into the form, the password emptied, and no login is saved.
        assertEquals("This e-mail address is already registered: please log in with it", shownError(login));
        assertEquals("i9-line@mail.example", ((EditText) login.findViewById(R.id.txt_email)).getText().toString());
        assertEquals("", ((EditText) login.findViewById(R.id.txt_password)).getText().toString());
        assertFalse(Utils.isAuthenticated());
    }

    /**
     * Presses the Apple button and completes the FirebaseAuth sign-in with a user holding the
     * token.
     */
    private static LoginActivity appleSignIn(String idToken) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.btn_apple_submit).performClick();
        FirebaseAuth.getInstance().completeSignIn(new FirebaseUser(null, idToken));
        return login;
    }

    @Test
    public void appleSignInLogsInAndABlockedAccountIsRefused() throws Exception {
        String token = idToken("apple-1", "i9-apple@privaterelay.example");
        // The account is first registered with fromSrc apple and this token, so the sign-in finds
        // it.
        post("/public/api/register/confirm-phone", "email", "i9-apple@privaterelay.example",
                "tel", "081239000013", "password", "secret1", "socialId", token, "fromSrc", "apple");
        appleSignIn(token);
        nextScreen(MainActivity.class);
        String userName = Utils.getUserName();

        server.ban(userName);
        MyApplication.clearFromPreferences();
        // After the ban, signing in with the same token shows error_block_account and saves no
        // login.
        LoginActivity login = appleSignIn(token);
        assertEquals(login.getString(R.string.error_block_account), shownError(login));
        assertFalse(Utils.isAuthenticated());
    }

    @Test
    public void facebookSignInOfLinkedAccountOpensHome() throws Exception {
        String fbToken = "EAAfb-i9-1";
        // The account is registered with fromSrc fb and this access token, so the Facebook login
        // finds it.
        post("/public/api/register/confirm-phone", "email", "i9-fb@mail.example",
                "tel", "081239000014", "password", "secret1", "socialId", fbToken, "fromSrc", "fb");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.btn_fb_submit).performClick();
        ShadowActivity.IntentForResult facebook = shadowOf(login).getNextStartedActivityForResult();

        // What the SDK's FacebookActivity hands back for a granted login: its own Result with the token.
        Parcelable request = facebook.intent.getBundleExtra("com.facebook.LoginFragment:Request").getParcelable("request");
        AccessToken token = new AccessToken(fbToken, FacebookSdk.getApplicationId(), "fb-user-1",
                Arrays.asList("public_profile", "email"), null, null, AccessTokenSource.WEB_VIEW,
                new Date(System.currentTimeMillis() + 3_600_000), new Date(), null);
        // Looked up by reflection and made accessible, since the method is not public.
        Method tokenResult = Class.forName("com.facebook.login.LoginClient$Result")
                .getDeclaredMethod("createTokenResult", request.getClass(), AccessToken.class);
        tokenResult.setAccessible(true);
        // The result goes in under the extra name the SDK reads its login result from.
        Intent result = new Intent().putExtra("com.facebook.LoginFragment:Result", (Parcelable) tokenResult.invoke(null, request, token));
        shadowOf(login).receiveResult(facebook.intent, Activity.RESULT_OK, result);
        // The profile arrives after the login, as the Graph API answers it.
        Profile.setCurrentProfile(new Profile("fb-user-1", "Face", null, "Member", "Face Member", null));

        // With the token and then the profile delivered, the linked account opens home.
        nextScreen(MainActivity.class);
        assertTrue(Utils.isAuthenticated());
    }
}
