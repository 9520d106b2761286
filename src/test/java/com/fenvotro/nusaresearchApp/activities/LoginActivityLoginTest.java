/*
 * Checks LoginActivity's password login under Robolectric. It covers login by user name, a
 * deep-link flag with no route, the empty-field checks, the server's error texts, the
 * forgot-password page and the activation link. submit() builds a fresh login screen for each
 * attempt, and shownError() waits for the error view before reading it. Both static helpers are
 * reused by the social sign-in tests.
 */
package com.fenvotro.nusaresearchApp.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.fenvotro.nusaresearchApp.JobTest;
import com.fenvotro.nusaresearchApp.MyApplication;
import com.fenvotro.nusaresearchApp.R;
import com.fenvotro.nusaresearchApp.extras.Utils;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Log in with e-mail or user name and password; forgot password; the activation link. */
public class LoginActivityLoginTest extends JobTest {

    /**
     * Builds a fresh login screen, fills both fields and presses submit. The activity is returned
     * so the caller can read its error.
     */
    private static LoginActivity submit(String name, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.txt_email)).setText(name);
        ((EditText) login.findViewById(R.id.txt_password)).setText(password);
        login.findViewById(R.id.submit).performClick();
        return login;
    }

    /**
     * Waits until the error view turns visible, then returns its text.
     */
    static String shownError(LoginActivity login) {
        TextView error = login.findViewById(R.id.error);
        waitUntil(() -> error.getVisibility() == View.VISIBLE);
        return error.getText().toString();
    }

    @Test
    public void userNameAndPasswordOpenHome() {
        // addUser returns the member's user name, and the login here uses that name rather than
        // the e-mail address.
        String userName = server.addUser("i9-login@mail.example", "081239000001", "secret1", "Login Member", 0, "1990-01-01");
        submit(userName, "secret1");
        assertEquals(MainActivity.class.getName(), nextScreen().getComponent().getClassName());
        assertTrue(Utils.isAuthenticated());
        assertEquals(userName, Utils.getUserName());
        // A successful login also stores isValidatedEmail as true.
        assertTrue(MyApplication.readFromPreferences("isValidatedEmail", false));
    }

    @Test
    public void aLinkWithoutItsTypeOpensHomeAfterLogin() {
        server.addUser("i9-untyped@mail.example", "081239000004", "secret1", "Untyped Member", 0, "1990-01-01");
        // The deep-link flag is set without any handlerType extra, so after login the screen has
        // no route to follow and home is expected.
        Intent link = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("isHandlerDeepLinks", true);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, link).setup().get();
        ((EditText) login.findViewById(R.id.txt_email)).setText("i9-untyped@mail.example");
        ((EditText) login.findViewById(R.id.txt_password)).setText("secret1");
        login.findViewById(R.id.submit).performClick();
        assertEquals(MainActivity.class.getName(), nextScreen().getComponent().getClassName());
    }

    @Test
    public void emptyFieldsAreNamedAndNothingIsSent() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The latest dialog before submitting. The same object afterwards shows that the submit
        // opened no new dialog.
        Dialog shown = ShadowDialog.getLatestDialog();
        ((EditText) login.findViewById(R.id.txt_email)).setText(" ");
        login.findViewById(R.id.submit).performClick();
        assertEquals(login.getString(R.string.message_enter_email),
                ((TextInputLayout) login.findViewById(R.id.til_email)).getError().toString());
        assertEquals(login.getString(R.string.message_enter_password),
                ((TextInputLayout) login.findViewById(R.id.til_password)).getError().toString());
        assertSame(shown, ShadowDialog.getLatestDialog());
    }

    @Test
    public void wrongPasswordAndBlockedAccountShowTheirText() {
        String userName = server.addUser("i9-blocked@mail.example", "081239000002", "secret1", "Blocked Member", 1, "1991-02-03");
        LoginActivity login = submit("i9-blocked@mail.example", "wrong-password");
        // The server's own text is shown for a wrong password.
        assertEquals("Wrong username or password", shownError(login));

        server.ban(userName);
        login = submit("i9-blocked@mail.example", "secret1");
        // Once banned, the correct password gives error_block_account and leaves no login saved.
        assertEquals(login.getString(R.string.error_block_account), shownError(login));
        assertFalse(Utils.isAuthenticated());
    }

    @Test
    public void forgotPasswordOpensItsPage() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.forgotPassword).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog's web view loads the forgot-password page on the panel site.
        assertEquals("https://survey-panel.example/public/register/forgetpassword", shadowOf(webViewIn(dialog)).getLastLoadedUrl());
    }

    /**
     * Takes the first child of the dialog's content view as the web view. Anything else there
     * makes the cast throw.
     */
    static WebView webViewIn(Dialog dialog) {
        android.view.ViewGroup content = dialog.findViewById(android.R.id.content);
        return (WebView) content.getChildAt(0);
    }

    @Test
    public void activationLinkActivatesTheAccount() throws Exception {
        // The web sign-up creates the account; the server mails the activation link.
        URL register = new URL(server.baseUrl() + "/public/api/register");
        HttpURLConnection http = (HttpURLConnection) register.openConnection();
        http.setDoOutput(true);
        http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = http.getOutputStream()) {
            // The body is URL-encoded by hand; %40 is the "@" of the address.
            out.write("rg_Email=i9-activate%40mail.example&rg_PhoneNumber=081239000003&rg_Password=secret1"
                    .getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, http.getResponseCode());
        // The first https URL in the last mail sent to that address.
        Matcher link = Pattern.compile("https://\\S+").matcher(server.lastMail("i9-activate@mail.example"));
        assertTrue(link.find());

        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link.group()));
        // The activation link is routed to login, which shows title_activated as a toast.
        Robolectric.buildActivity(DeepLinksHandleActivity.class, view).setup();
        Intent toLogin = nextScreen();
        assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
        waitUntil(() -> login.getString(R.string.title_activated).equals(ShadowToast.getTextOfLatestToast()));

        // The same link again: the code is used up, and the server says so.
        Robolectric.buildActivity(LoginActivity.class, toLogin).setup();
        // Building login again from the same intent gets the server's refusal.
        waitUntil(() -> "This activation link is not valid".equals(ShadowToast.getTextOfLatestToast()));
    }
}
