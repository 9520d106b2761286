/*
 * Robolectric tests for the survey home shown in MainActivity. Each test logs a member in against
 * the shared test server, builds MainActivity, and waits until the survey list and the points
 * panel are filled. The tests then read rows, badges and panel texts, or tap rows and buttons and
 * check which fragment or activity follows. Two tests log in members with no phone number to
 * exercise the limit notices, and one cuts the network to check the refusal toast. Changes to
 * survey end dates on the server are always undone in a finally block so later tests see the
 * seeded surveys.
 */
package com.fenvotro.nusaresearchApp.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Parcel;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.VolleyError;
import com.fenvotro.nusaresearchApp.JobTest;
import com.fenvotro.nusaresearchApp.MyApplication;
import com.fenvotro.nusaresearchApp.R;
import com.fenvotro.nusaresearchApp.activities.FirstSurveyActivity;
import com.fenvotro.nusaresearchApp.activities.MainActivity;
import com.fenvotro.nusaresearchApp.activities.PubPriSurveyActivity;
import com.fenvotro.nusaresearchApp.activities.QuickSurveyActivity;
import com.fenvotro.nusaresearchApp.extras.Parser;
import com.fenvotro.nusaresearchApp.extras.Utils;
import com.fenvotro.nusaresearchApp.requestors.JsonRequestCallback;
import com.fenvotro.nusaresearchApp.requestors.LoginRequest;
import com.google.android.material.navigation.NavigationView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The survey home (J13): grouped newest surveys, their buttons and badges, the points panel, the phone limits. */
public class SurveyFragmentHomeTest extends JobTest {
    // Rows of the home list with the seeded surveys: buttons, then each group's header and surveys.
    private static final int PUBLIC_HEADER = 1, MOBILE_PAYMENTS = 3, PRIVATE_HEADER = 4, FIRST_QUICK = 7;

    /**
     * Robolectric's application, used as the context for intents, system services and the login
     * callbacks.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Static, so the counter keeps growing across every test in this class and each member without
     * a phone gets a new email.
     */
    private static int phoneless;

    /** A member who gave no phone number logs in; finishing the login as LoginActivity does is optional. */
    private String logInWithoutPhone(boolean finishRegister) {
        String email = "nophone" + (++phoneless) + "@mail.example";
        // The null argument is the missing phone number; the returned string is what this helper
        // hands back to the test.
        String user = server.addUser(email, null, "secret1", "No Phone", 0, "1992-05-05");
        // A one-element array lets the anonymous callback set a flag that the wait below reads.
        boolean[] done = {false};
        JsonRequestCallback next = new JsonRequestCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                // Passing this same callback on to finishRegisterStatic routes its answer back
                // through onSuccess, and the flag is set only when this branch is not taken; with
                // finishRegister false, the first successful login ends the wait.
                if (Utils.saveToken(response) && finishRegister) {
                    MyApplication.finishRegisterStatic(app, this);
                } else {
                    done[0] = true;
                }
            }

            @Override
            public void onError(VolleyError error) {
                // A failed request fails the test from inside the callback.
                throw new AssertionError(error);
            }
        };
        LoginRequest.normalLogin(email, "secret1", next);
        waitUntil(() -> done[0]);
        return user;
    }

    private MainActivity startHome() {
        // setup() drives the activity through create, start and resume.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
        // Row 0 is always the buttons row, so a count above one means the survey rows have
        // arrived.
        waitUntil(() -> list(main) != null && list(main).getAdapter().getItemCount() > 1);
        // The points panel shows last and moves the list; rows are tapped once it is in place.
        waitUntil(() -> main.findViewById(R.id.point_visualize_objs).getVisibility() == View.VISIBLE);
        return main;
    }

    private static RecyclerView list(MainActivity main) {
        return main.findViewById(R.id.recycler_survey_list);
    }

    /**
     * Returns whatever fragment currently sits in the given container, or null when it is empty.
     */
    private static Fragment shown(MainActivity main, int container) {
        return main.getSupportFragmentManager().findFragmentById(container);
    }

    /** The app's own notices are MaterialDialogs; the privacy policy's AlertDialog may sit on top. */
    private static MaterialDialog latestMaterialDialog() {
        // Walks the shown dialogs in order and keeps the last MaterialDialog, skipping any other
        // dialog type; null if none was shown.
        MaterialDialog found = null;
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof MaterialDialog) {
                found = (MaterialDialog) d;
            }
        }
        return found;
    }

    private static String text(View root, int id) {
        // Assumes the view with this id is a TextView; any other view type throws
        // ClassCastException.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void homeShowsGroupedSurveysAndOpensOne() {
        String user = logInNewMember();
        // 30 points are granted for a private survey, so both the total and the current month
        // panel fields should read 30.
        server.givePoints(user, 30, "Car owners panel", false);
        MainActivity main = startHome();
        RecyclerView list = list(main);

        // Rows show their own group's surveys in order, even when the bottom is bound first.
        assertEquals("About your household", text(row(list, 10), R.id.survey_name));
        assertEquals("Info surveys", text(row(list, 9), R.id.text_group_survey_header));
        // With 2 public, 1 private, 2 quick and 1 info survey, the rows are: 0 buttons, 1 public
        // header, 2 and 3 public, 4 private header, 5 private, 6 quick header, 7 and 8 quick, 9
        // info header, 10 info, which gives 11 rows.
        View buttons = row(list, 0);
        assertEquals("2", text(buttons, R.id.available_pub_survey));
        assertEquals("1", text(buttons, R.id.available_private_survey));
        assertEquals("2", text(buttons, R.id.available_quick_survey));
        assertEquals("1", text(buttons, R.id.available_info_survey));
        assertEquals("Public surveys", text(row(list, PUBLIC_HEADER), R.id.text_group_survey_header));
        assertEquals("Mobile payments", text(row(list, MOBILE_PAYMENTS), R.id.survey_name));
        assertEquals("Car owners panel", text(row(list, PRIVATE_HEADER + 1), R.id.survey_name));

        assertEquals(user, text(main.getWindow().getDecorView(), R.id.point_visualize_username));
        assertEquals("30", text(main.getWindow().getDecorView(), R.id.point_visualize_total_point));
        assertEquals("30", text(main.getWindow().getDecorView(), R.id.point_visualize_current_month_point));

        // Tapping a public survey opens it in a WebViewFragment over the home; the URL's sid shows
        // that Mobile payments is survey 102.
        tap(list, MOBILE_PAYMENTS);
        waitUntil(() -> shown(main, R.id.fragment_outer) instanceof WebViewFragment);
        WebView page = shown(main, R.id.fragment_outer).requireView().findViewById(R.id.web_view);
        assertEquals("https://survey-panel.example/public/survey/dosurvey/sid/102", shadowOf(page).getLastLoadedUrl());
        // Popping the web view brings the list back, so the next tap reaches the row again.
        main.getSupportFragmentManager().popBackStackImmediate();

        // Row 7 is the first quick survey; quick surveys open in DoQuickSurveyFragment rather than
        // a web view.
        tap(list, FIRST_QUICK);
        waitUntil(() -> shown(main, R.id.fragment_outer) instanceof DoQuickSurveyFragment);
    }

    @Test
    public void anEmptyGroupShowsItsNoDataRowAndTheGroupsBelowKeepTheirRows() {
        // The only private survey has ended: the private group is empty.
        String end = server.setSurveyEnd(201, "2023-12-31");
        // setSurveyEnd returns the previous end date, which the finally block puts back.
        try {
            logInNewMember();
            MainActivity main = startHome();
            RecyclerView list = list(main);
            // The empty private group keeps its header at row 4, and row 5 holds the no-data row
            // instead of a survey.
            assertEquals(main.getString(R.string.message_no_data), text(row(list, PRIVATE_HEADER + 1), R.id.txt_nodata));
            assertEquals("Info surveys", text(row(list, 9), R.id.text_group_survey_header));
            assertEquals("About your household", text(row(list, 10), R.id.survey_name));
            // The no-data row takes the place of the lone private survey, so the total stays at 11
            // and the rows below keep their positions.
            assertEquals(11, list.getAdapter().getItemCount());
        } finally {
            server.setSurveyEnd(201, end);
        }
    }

    @Test
    public void aRecreatedHomeShowsItsSurveysAndItsRefreshAsksTheServer() throws Exception {
        logInNewMember();
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup();
        // The first list must be filled before recreate, so the rebuilt screen starts from a home
        // that already holds data.
        waitUntil(() -> list(screen.get()) != null && list(screen.get()).getAdapter().getItemCount() > 1);
        // recreate() destroys the activity and builds a new one, as a configuration change does;
        // screen.get() then returns the new instance.
        screen.recreate();
        MainActivity main = screen.get();
        // Waiting for exactly 11 rows shows the rebuilt home holds the full seeded list.
        waitUntil(() -> list(main).getVisibility() == View.VISIBLE && list(main).getAdapter().getItemCount() == 11);

        // The only private survey ends; a pull once the last answer is old shows its group empty.
        String end = server.setSurveyEnd(201, "2023-12-31");
        try {
            // Replaces the value kept under the newest-survey URL key with an empty JSON object
            // before the pull.
            MyApplication.saveToPreferences("https://survey-panel.example/public/api/survey/newest-survey", new JSONObject());
            pull(shown(main, R.id.container).requireView().findViewById(R.id.swipeRefreshLayout));
            // Row 5 having a txt_nodata view shows that the refresh fetched the ended private
            // survey from the server.
            waitUntil(() -> list(main).getVisibility() == View.VISIBLE && row(list(main), PRIVATE_HEADER + 1).findViewById(R.id.txt_nodata) != null);
        } finally {
            server.setSurveyEnd(201, end);
        }
    }

    @Test
    public void buttonsAndHeadersOpenTheListsAndThePanelItsScreens() {
        logInNewMember();
        MainActivity main = startHome();
        RecyclerView list = list(main);

        // The quick button starts QuickSurveyActivity with surveyType "quick", which is then built
        // and driven by hand.
        row(list, 0).findViewById(R.id.btn_quick_survey).performClick();
        Intent quick = nextScreen();
        assertEquals(QuickSurveyActivity.class.getName(), quick.getComponent().getClassName());
        assertEquals("quick", quick.getStringExtra("surveyType"));
        QuickSurveyActivity quickList = Robolectric.buildActivity(QuickSurveyActivity.class, quick).setup().get();
        RecyclerView[] all = new RecyclerView[1];
        // The lambda assigns the found view into the array so the later checks in the same
        // condition reuse it.
        waitUntil(() -> (all[0] = quickList.findViewById(R.id.recycler_quick_survey)) != null
                && all[0].getAdapter() != null && all[0].getAdapter().getItemCount() == 2);
        tap(all[0], 0);
        waitUntil(() -> quickList.getSupportFragmentManager().findFragmentById(R.id.fragment_outer) instanceof DoQuickSurveyFragment);

        // Row 4 is the private group's header; tapping it opens the private list with its own
        // title extra.
        row(list, PRIVATE_HEADER).performClick();
        Intent privateList = nextScreen();
        assertEquals(PubPriSurveyActivity.class.getName(), privateList.getComponent().getClassName());
        assertEquals("private", privateList.getStringExtra("surveyType"));
        assertEquals("Private surveys", privateList.getStringExtra("title"));

        // The exchange button shows PointExchangeFragment in fragment_outer; it is popped before
        // the next button is pressed.
        main.findViewById(R.id.point_visualize_exchange_button).performClick();
        waitUntil(() -> shown(main, R.id.fragment_outer) instanceof PointExchangeFragment);
        main.getSupportFragmentManager().popBackStackImmediate();
        // The month points button replaces the home in the main container and checks the matching
        // drawer item.
        main.findViewById(R.id.point_visualize_current_month_point_button).performClick();
        waitUntil(() -> shown(main, R.id.container) instanceof PointIndexTabFragment);
        NavigationView nav = main.findViewById(R.id.nav_view);
        assertEquals(R.id.drawer_exchange_point, nav.getCheckedItem().getItemId());
    }

    @Test
    public void aMemberWithoutPhoneIsSentToUpdateIt() {
        // Finishing the registration lets the home limit this member for the missing phone only.
        logInWithoutPhone(true);
        MainActivity main = startHome();
        TextView notice = main.findViewById(R.id.alert_message_top);
        waitUntil(() -> notice.getVisibility() == View.VISIBLE);
        assertEquals(main.getString(R.string.message_survey_no_phone_limited), notice.getText().toString());

        // A survey that needs a phone asks for it instead of opening.
        tap(list(main), MOBILE_PAYMENTS);
        // The phone notice is a MaterialDialog; the positive action leads to the information
        // update screen.
        MaterialDialog dialog = latestMaterialDialog();
        assertEquals(main.getString(R.string.message_survey_no_phone_limited_alert), dialog.getContentView().getText().toString());
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        waitUntil(() -> shown(main, R.id.fragment_outer) instanceof ReviewChangeInformation);
    }

    @Test
    public void aMemberWithoutFirstSurveyIsSentToIt() {
        // Without the registration step this member has not done the first survey, so the home
        // shows the first survey notice instead.
        logInWithoutPhone(false);
        MainActivity main = startHome();
        TextView notice = main.findViewById(R.id.alert_message_top);
        waitUntil(() -> notice.getVisibility() == View.VISIBLE);
        assertEquals(main.getString(R.string.message_survey_initial_limited), notice.getText().toString());

        tap(list(main), MOBILE_PAYMENTS);
        MaterialDialog dialog = latestMaterialDialog();
        assertEquals(main.getString(R.string.message_survey_initial_limited_alert), dialog.getContentView().getText().toString());
        // The tap shows the notice and opens nothing in fragment_outer.
        assertTrue(shown(main, R.id.fragment_outer) == null);
        // Tapping the top notice starts FirstSurveyActivity and finishes MainActivity.
        notice.performClick();
        assertEquals(FirstSurveyActivity.class.getName(), nextScreen().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void theHomeIsSavedWithASurveySentWithoutItsStartDay() throws Exception {
        logInNewMember();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup();
        MainActivity main = controller.get();
        waitUntil(() -> list(main) != null && list(main).getAdapter().getItemCount() > 1);
        // The home fragment is taken from the main container so its survey list can be edited
        // directly.
        SurveyFragment home = (SurveyFragment) shown(main, R.id.container);
        // The first public survey is replaced with one parsed from JSON that has only SurveyID and
        // Title, so it carries no start day.
        home.lstPublicSurvey.set(0, Parser.parseSurvey(new JSONArray("[{\"SurveyID\":101,\"Title\":\"Daily shopping habits\"}]")).get(0));

        // Leaving the app writes the screen's state out, as the system keeps it.
        Bundle state = new Bundle();
        // The activity must be paused and stopped before its state is saved, following the
        // lifecycle order.
        controller.pause().stop().saveInstanceState(state);
        Parcel parcel = Parcel.obtain();
        // Writing the bundle to a Parcel flattens every saved value, so anything in the state that
        // cannot be written fails here.
        state.writeToParcel(parcel, 0);
        assertTrue(parcel.dataSize() > 0);
        parcel.recycle();
    }

    @Test
    public void offlineATapIsRefused() {
        logInNewMember();
        MainActivity main = startHome();
        // A null active network makes the app treat the device as offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        tap(list(main), MOBILE_PAYMENTS);
        // The refusal is reported as a toast, and no fragment is opened.
        assertEquals(main.getString(R.string.error_no_connection), ShadowToast.getTextOfLatestToast());
        assertTrue(shown(main, R.id.fragment_outer) == null);
    }
}
