/*
 * Runs deep links through DeepLinksHandleActivity under Robolectric and checks two things: which
 * screen the next started intent names, and which extra carries the route. ROUTES is read by two
 * tests. One starts logged out and goes through the login form. The other is already logged in
 * with the registration check done. follow() clears the record of started screens and the shared
 * Utils.deepLinkIntent before every link, so each answer comes from that link alone. Further tests
 * build MainActivity from a routed intent and wait for the fragment it shows. The last test covers
 * an unfinished registration and a banned member.
 */
package com.fenvotro.nusaresearchApp.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import com.android.volley.VolleyError;
import com.fenvotro.nusaresearchApp.JobTest;
import com.fenvotro.nusaresearchApp.MyApplication;
import com.fenvotro.nusaresearchApp.R;
import com.fenvotro.nusaresearchApp.extras.Keys;
import com.fenvotro.nusaresearchApp.extras.Utils;
import com.fenvotro.nusaresearchApp.fragments.PointIndexTabFragment;
import com.fenvotro.nusaresearchApp.fragments.SurveyFragment;
import com.fenvotro.nusaresearchApp.fragments.WebViewFragment;
import com.fenvotro.nusaresearchApp.requestors.JsonRequestCallback;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class DeepLinksHandleActivityRoutingTest extends JobTest {
    /**
     * Every link is this base plus a ROUTES path. The base ends in a slash, so the paths start
     * without one, e.g. SITE + "user/historybonus".
     */
    private static final String SITE = "https://survey-panel.example/public/";
    /**
     * The application context handed to finishRegisterStatic.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Link, screen it ends on, then the extra that tells the route (name, value). */
    private static final String[][] ROUTES = {
            {"index/private-survey", PubPriSurveyActivity.class.getName(), "surveyType", "private"},
            {"index/public-survey", PubPriSurveyActivity.class.getName(), "surveyType", "public"},
            {"index/resultqquestion", QuickSurveyActivity.class.getName(), "surveyType", "quick"},
            {"index/info-survey", PubPriSurveyActivity.class.getName(), "surveyType", "info"},
            {"survey/dosurvey/sid/101", PubPriSurveyActivity.class.getName(), "handlerType", Keys.DO_SURVEY},
            {"survey/accept-rental-survey/code/ab12", PubPriSurveyActivity.class.getName(), "handlerType", Keys.DO_RENTAL_SURVEY},
            {"survey/accept-rental-survey-partner/code/ab12", PubPriSurveyActivity.class.getName(), "handlerType", Keys.DO_PARTNER_SURVEY},
            {"survey/accept-rental-profiling-surveyon/ab12", PubPriSurveyActivity.class.getName(), "handlerType", Keys.DO_INFO_SURVEY},
            {"user/historybonus", MainActivity.class.getName(), "handlerType", Keys.HISTORY_BONUS},
            {"cookie-tracking/opt-in", MainActivity.class.getName(), "handlerType", "\\/public\\/cookie-tracking\\/opt-in"},
            {"news/index/contact", MainActivity.class.getName(), "handlerType", "nomal_web_view"},
    };

    /**
     * Builds the handler activity with an ACTION_VIEW intent for the url, runs it through setup(),
     * and returns the screen it started next.
     */
    private Intent follow(String url) {
        forgetStarted(); // screens the previous steps opened
        // The field is static and shared by every activity built in this test, so it is reset here
        // and each link starts with no stored link.
        Utils.deepLinkIntent = null;
        Robolectric.buildActivity(DeepLinksHandleActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(url))).setup();
        return nextScreen();
    }

    /**
     * Logs a new member in, then waits until finishRegisterStatic has answered, so later links run
     * with the registration check done. A server error fails the test at once through the
     * AssertionError.
     */
    private void logInWithRegistrationChecked() {
        logInNewMember();
        // A one-element array, because the anonymous callback can only change a variable that is
        // effectively final.
        boolean[] checked = {false};
        MyApplication.finishRegisterStatic(app, new JsonRequestCallback() {
            public void onSuccess(JSONObject response) { checked[0] = true; }
            public void onError(VolleyError error) { throw new AssertionError(error); }
        });
        // Polls until onSuccess has set the flag.
        waitUntil(() -> checked[0]);
    }

    /**
     * Compares the started class with route[1] and the extra named route[2] with route[3].
     * route[0], the link path, is the assertion message, so a failure names the row.
     */
    private void assertRoute(String[] route, Intent screen) {
        assertEquals(route[0], route[1], screen.getComponent().getClassName());
        assertEquals(route[0], route[3], screen.getStringExtra(route[2]));
    }

    @Test
    public void loggedOutLinkOpensItsScreenAfterLogin() {
        // Each row gets its own member, whose address is built from the path's hash code. Distinct
        // paths therefore give distinct addresses unless two hashes coincide.
        for (String[] route : ROUTES) {
            // Clearing the preferences drops the saved login, so the link is followed logged out.
            MyApplication.clearFromPreferences();
            String email = "reader" + route[0].hashCode() + "@mail.example";
            server.addUser(email, null, "secret1", "Reader", 0, "1991-02-03");
            // Logged out, every link first lands on LoginActivity.
            Intent login = follow(SITE + route[0]);
            assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());

            // The login screen is built from the intent the handler produced, so the route has to
            // survive in that intent's extras through the login.
            LoginActivity screen = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
            screen.<EditText>findViewById(R.id.txt_email).setText(email);
            screen.<EditText>findViewById(R.id.txt_password).setText("secret1");
            screen.findViewById(R.id.submit).performClick();
            // After submitting, the next screen must be the route's own target, not a plain home
            // screen.
            assertRoute(route, nextScreen());
        }
    }

    @Test
    public void loggedInLinkOpensItsScreen() {
        logInWithRegistrationChecked();
        for (String[] route : ROUTES) {
            assertRoute(route, follow(SITE + route[0]));
        }
        // a redirect link is decoded and followed as a survey link
        Intent redirect = follow(SITE + "?redirect=%2Fpublic%2Fsurvey%2Fdosurvey%2Fsid%2F101");
        assertEquals(Keys.DO_SURVEY, redirect.getStringExtra("handlerType"));
        // %2F decodes to "/". The expected link has the decoded path on panel.example, not on
        // SITE's host.
        assertEquals("https://panel.example/public/survey/dosurvey/sid/101", redirect.getStringExtra("deepLinksData"));
        // a redirect path without its leading slash stays a path on the panel host
        redirect = follow(SITE + "?redirect=public%2Fsurvey%2Fdosurvey%2Fsid%2F101");
        assertEquals("https://panel.example/public/survey/dosurvey/sid/101", redirect.getStringExtra("deepLinksData"));
        // the activation link goes to login even when logged in
        Intent activation = follow(SITE + "register/active/UserID/1001/ActiveCode/ab12");
        assertEquals(LoginActivity.class.getName(), activation.getComponent().getClassName());
    }

    @Test
    public void homeScreenHandlesItsLinks() {
        logInWithRegistrationChecked();
        // The routed intent is built into MainActivity. waitUntil polls until the container holds
        // the expected fragment instead of checking once after setup().
        MainActivity bonus = Robolectric.buildActivity(MainActivity.class, follow(SITE + "user/historybonus")).setup().get();
        waitUntil(() -> bonus.getSupportFragmentManager().findFragmentById(R.id.container) instanceof PointIndexTabFragment);

        MainActivity page = Robolectric.buildActivity(MainActivity.class, follow(SITE + "news/index/contact")).setup().get();
        // The contact page is looked for in fragment_outer, while the other two links are looked
        // for in container.
        waitUntil(() -> page.getSupportFragmentManager().findFragmentById(R.id.fragment_outer) instanceof WebViewFragment);

        MainActivity optIn = Robolectric.buildActivity(MainActivity.class, follow(SITE + "cookie-tracking/opt-in")).setup().get();
        waitUntil(() -> optIn.getSupportFragmentManager().findFragmentById(R.id.container) instanceof SurveyFragment);
    }

    @Test
    public void linkWaitsWhileRegistrationIsUnfinishedAndBannedMemberIsLoggedOut() {
        // Only logInNewMember runs here, without the finishRegisterStatic check that
        // logInWithRegistrationChecked adds.
        logInNewMember();
        Intent home = follow(SITE + "index/public-survey");
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // The link is not carried on: the home intent has no isHandlerDeepLinks flag.
        assertFalse(home.getBooleanExtra("isHandlerDeepLinks", false));

        // logInNewMember returns the name that server.ban takes, so the member just logged in is
        // the one banned.
        server.ban(logInNewMember());
        Intent login = follow(SITE + "index/public-survey");
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The banned member reaches login with no route extra, and the saved login is gone.
        assertNull(login.getStringExtra("handlerType"));
        assertFalse(Utils.isAuthenticated());
    }
}
