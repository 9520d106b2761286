/*
 * Exercises MainActivity's navigation drawer and the gate that sends a member with a due
 * information update to BasicInfoFragment. startHome builds the activity and waits until
 * SurveyFragment fills the main container, so every drawer test begins from the home list. shown
 * reads whichever fragment currently fills a given container. Drawer choices go through choose,
 * and started screens are read through nextScreen or the shadow application, with forgetStarted
 * called before the items whose intent is checked. The last test calls
 * MyApplication.finishRegisterStatic directly.
 */
package com.fenvotro.nusaresearchApp.activities;

import static com.fenvotro.nusaresearchApp.activities.LoginActivityLoginTest.webViewIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.fenvotro.nusaresearchApp.JobTest;
import com.fenvotro.nusaresearchApp.MyApplication;
import com.fenvotro.nusaresearchApp.R;
import com.fenvotro.nusaresearchApp.extras.Utils;
import com.fenvotro.nusaresearchApp.fragments.BasicInfoFragment;
import com.fenvotro.nusaresearchApp.fragments.InviteIndexFragment;
import com.fenvotro.nusaresearchApp.fragments.NewsFragment;
import com.fenvotro.nusaresearchApp.fragments.PointIndexTabFragment;
import com.fenvotro.nusaresearchApp.fragments.ProfileFragment;
import com.fenvotro.nusaresearchApp.fragments.SurveyFragment;
import com.fenvotro.nusaresearchApp.requestors.JsonRequestCallback;
import com.android.volley.VolleyError;
import com.google.android.material.navigation.NavigationView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The main screen and its drawer (J11), and the update-information gate after login (J10). */
public class MainActivityDrawerTest extends JobTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Shadow of the same application, so it sees every activity that the screens under test start.
     */
    private final ShadowApplication started = shadowOf(app);

    private MainActivity startHome(Intent intent) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // The home fragment may be placed only after setup returns, so the test waits for it
        // instead of asserting at once.
        waitUntil(() -> shown(main, R.id.container) instanceof SurveyFragment);
        return main;
    }

    private MainActivity startHome() {
        return startHome(new Intent(app, MainActivity.class));
    }

    private static Fragment shown(MainActivity main, int container) {
        return main.getSupportFragmentManager().findFragmentById(container);
    }

    @Test
    public void eachDrawerItemOpensItsScreen() {
        logInNewMember();
        MainActivity main = startHome();
        assertEquals(main.getString(R.string.drawer_survey_list), main.getSupportActionBar().getTitle());

        // Each row pairs a drawer item id with the fragment class it should show and the title the
        // action bar should then carry. Home comes last, so the loop ends on the survey list that
        // the later checks expect.
        Object[][] items = {
                {R.id.drawer_account, ProfileFragment.class, R.string.drawer_account},
                {R.id.drawer_exchange_point, PointIndexTabFragment.class, R.string.drawer_exchange_point},
                {R.id.drawer_news_list, NewsFragment.class, R.string.drawer_news_list},
                {R.id.drawer_intro_friend, InviteIndexFragment.class, R.string.drawer_intro_friend},
                {R.id.drawer_home, SurveyFragment.class, R.string.drawer_survey_list}};
        for (Object[] item : items) {
            Class<?> screen = (Class<?>) item[1];
            // choose must report that the drawer accepted the item; the fragment swap is then
            // awaited before the title is compared.
            assertTrue(choose(main, (Integer) item[0]));
            waitUntil(() -> screen.isInstance(shown(main, R.id.container)));
            assertEquals(main.getString((Integer) item[2]), main.getSupportActionBar().getTitle());
        }

        forgetStarted();
        choose(main, R.id.drawer_help_feedback);
        Intent mail = nextScreen();
        // Help and feedback hands off to an e-mail app: the category is on the intent's selector,
        // and the home fragment stays in the container.
        assertTrue(mail.getSelector().hasCategory(Intent.CATEGORY_APP_EMAIL));
        assertTrue(shown(main, R.id.container) instanceof SurveyFragment);

        choose(main, R.id.drawer_secure_policy);
        Dialog policy = ShadowDialog.getLatestDialog();
        // The secure-policy page opens in a dialog holding a WebView rather than replacing the
        // container.
        WebView page = webViewIn(policy);
        assertEquals("https://panel.example/public/news/index/secure-policy", shadowOf(page).getLastLoadedUrl());

        forgetStarted();
        choose(main, R.id.drawer_logout);
        // Logging out must start LoginActivity and leave no authenticated session.
        assertEquals(LoginActivity.class.getName(), nextScreen().getComponent().getClassName());
        assertFalse(Utils.isAuthenticated());
    }

    @Test
    public void helpAndFeedbackLeavesTheShownScreenAsTheOneToRestore() {
        logInNewMember();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup();
        // The wait also covers the quick spinner being gone, so the home list has finished loading
        // before the drawer is used.
        waitUntil(() -> shown(controller.get(), R.id.container) instanceof SurveyFragment
                && shown(controller.get(), R.id.container).requireView().findViewById(R.id.quick_spinner).getVisibility() == View.GONE);
        choose(controller.get(), R.id.drawer_help_feedback);

        // the e-mail app comes over the home screen, which keeps its state for its return
        Bundle state = new Bundle();
        // The saved CURRENT_ITEM_ID must still name Home, not the help item, so a restore brings
        // back the survey list.
        controller.pause().stop().saveInstanceState(state);
        assertEquals(R.id.drawer_home, state.getInt(MainActivity.CURRENT_ITEM_ID));
    }

    @Test
    public void openingTheDrawerRefreshesNameAndPoints() {
        String user = logInNewMember();
        // Gives the member 30 points, so the header should read "30" followed by the title_point
        // string.
        server.givePoints(user, 30, "Daily shopping habits", false);
        MainActivity main = startHome();
        NavigationView nav = main.findViewById(R.id.nav_view);
        TextView name = nav.getHeaderView(0).findViewById(R.id.username);
        TextView points = nav.getHeaderView(0).findViewById(R.id.point);
        // The header is filled from the drawer's own refresh, whatever the start left in it.
        name.setText("");
        points.setText("");

        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        // Opening without animation triggers the drawer's open handling at once; the name is
        // awaited because the refresh completes later.
        drawer.openDrawer(GravityCompat.START, false);
        waitUntil(() -> user.equals(name.getText().toString()));
        assertEquals("30" + main.getString(R.string.title_point), points.getText().toString());
    }

    @Test
    public void offlineAChoiceIsRefused() {
        logInNewMember();
        MainActivity main = startHome();
        // A null active network makes the app see no connection.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        // choose returns false when the drawer refuses the item. Idling the main looper afterwards
        // flushes pending work, to show that no fragment swap was queued.
        assertFalse(choose(main, R.id.drawer_news_list));
        assertEquals(main.getString(R.string.error_no_connection), ShadowToast.getTextOfLatestToast());
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(shown(main, R.id.container) instanceof SurveyFragment);
    }

    @Test
    public void aDueUpdateOpensBasicInfoAndHoldsTheLink() {
        // Marks the newly logged-in member as due for an update before MainActivity starts with a
        // view link.
        server.requireUpdateInfo(logInNewMember());
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://survey-panel.example/public/index/public-survey"))
                .setClass(app, MainActivity.class);
        MainActivity main = startHome(link);

        waitUntil(() -> shown(main, R.id.fragment_outer) instanceof BasicInfoFragment);
        assertTrue(Utils.isRequireUpdateInfo());
        // Goes through every intent started so far and checks that none of them targets
        // DeepLinksHandleActivity while the gate is shown.
        for (Intent next; (next = started.getNextStartedActivity()) != null; ) {
            assertFalse(DeepLinksHandleActivity.class.getName().equals(String.valueOf(next.getComponent())));
        }

        // left by Back, the screen comes again on the next drawer Home while the update is due
        Fragment gate = shown(main, R.id.fragment_outer);
        main.onBackPressed();
        waitUntil(() -> gate.getActivity() == null);  // its exit animation has ended
        // Choosing Home while the update is still due must bring the gate back.
        choose(main, R.id.drawer_home);
        waitUntil(() -> shown(main, R.id.fragment_outer) instanceof BasicInfoFragment);
    }

    @Test
    public void withNoUpdateDueTheLinkIsFollowed() {
        logInNewMember();
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://survey-panel.example/public/index/public-survey"))
                .setClass(app, MainActivity.class);
        MainActivity main = startHome(link);

        // With no update due, the link goes to DeepLinksHandleActivity with its data unchanged,
        // and nothing fills the outer container.
        Intent next = nextScreen();
        assertEquals(DeepLinksHandleActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(link.getData(), next.getData());
        assertNull(shown(main, R.id.fragment_outer));
    }

    @Test
    public void finishRegisterKeepsTheFlagsAndStopsAskingOnceDone() {
        String user = logInNewMember();
        // A one-slot array lets the anonymous callback hand its result back to the test.
        JSONObject[] answer = new JSONObject[1];
        JsonRequestCallback keep = new JsonRequestCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                answer[0] = result;
            }

            @Override
            public void onError(VolleyError error) {
                // Any error fails the test, because both calls below are expected to succeed.
                throw new AssertionError(error);
            }
        };
        MyApplication.finishRegisterStatic(app, keep);
        waitUntil(() -> answer[0] != null);
        // The first answer clears both the requestInfo and isInitialUser preferences.
        assertFalse(MyApplication.readFromPreferences("requestInfo", true));
        assertFalse(MyApplication.readFromPreferences("isInitialUser", true));

        // Once the server said no information is requested, the kept answer is used: a ban the
        // server would answer with a forced logout goes unnoticed here.
        server.ban(user);
        answer[0] = null;
        MyApplication.finishRegisterStatic(app, keep);
        // There is no wait here: answer[0] is already set when the call returns, so the callback
        // ran before the call returned.
        assertFalse(answer[0].optBoolean("requestInfo", true));
        assertTrue(Utils.isAuthenticated());
    }
}
