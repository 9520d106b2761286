/*
 * Tests PubPriSurveyActivity, the screen that lists surveys of one type and can open a single
 * survey page over that list. Each test starts the screen from a blank activity kept in from,
 * using a SurveyListAdapter or Utils redirect helper. startAsked then builds the activity from the
 * intent that nextScreen returns. Row contents are read through list, title and row. shownPage
 * waits until a WebViewFragment fills fragment_outer and returns the URL its WebView loaded last.
 * The empty-list test moves a survey's end date and restores it in a finally block.
 */
package com.fenvotro.nusaresearchApp.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvotro.nusaresearchApp.JobTest;
import com.fenvotro.nusaresearchApp.R;
import com.fenvotro.nusaresearchApp.adapters.SurveyListAdapter;
import com.fenvotro.nusaresearchApp.extras.Parser;
import com.fenvotro.nusaresearchApp.extras.Utils;
import com.fenvotro.nusaresearchApp.fragments.WebViewFragment;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The survey lists by type (J14) and one survey opened from its link (J15). */
public class PubPriSurveyActivityListTest extends JobTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /** The screen the app starts these lists from (the home page, a link's handler). */
    private android.app.Activity from;

    @Before
    public void openFrom() {
        // A plain Activity is enough as the starting context, because only the intent it launches
        // is inspected.
        from = Robolectric.buildActivity(android.app.Activity.class).setup().get();
    }

    /** Starts the screen the app asked for last. */
    private PubPriSurveyActivity startAsked() {
        Intent next = nextScreen();
        // Fails at once if the app asked for any other screen, so a wrong redirect shows up here
        // rather than as an empty list.
        assertEquals(PubPriSurveyActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(PubPriSurveyActivity.class, next).setup().get();
    }

    private static RecyclerView list(PubPriSurveyActivity screen) {
        return screen.findViewById(R.id.recycler_pub_pri_survey);
    }

    private static void waitForRows(PubPriSurveyActivity screen, int rows) {
        // Waits for the adapter and for its exact row count, because the rows arrive after setup.
        waitUntil(() -> list(screen).getAdapter() != null && list(screen).getAdapter().getItemCount() == rows);
    }

    private static String title(PubPriSurveyActivity screen, int position) {
        return ((TextView) row(list(screen), position).findViewById(R.id.survey_name)).getText().toString();
    }

    /** The page the survey screen shows over the list. */
    private static String shownPage(PubPriSurveyActivity screen) {
        // The survey page's fragment may be added after the screen starts, so it is awaited before
        // its view is read.
        waitUntil(() -> screen.getSupportFragmentManager().findFragmentById(R.id.fragment_outer) instanceof WebViewFragment);
        Fragment page = screen.getSupportFragmentManager().findFragmentById(R.id.fragment_outer);
        return shadowOf((WebView) page.requireView().findViewById(R.id.web_view)).getLastLoadedUrl();
    }

    @Test
    public void eachTypeListsItsSurveysAndATapOpensOne() {
        logInNewMember();
        // The title passed here becomes the screen's title, which is checked below.
        SurveyListAdapter.startSurveyList(from, "public", "Public surveys");
        PubPriSurveyActivity publicList = startAsked();
        assertEquals("Public surveys", publicList.getTitle().toString());
        waitForRows(publicList, 2);
        assertEquals("Daily shopping habits", title(publicList, 0));
        assertEquals("Mobile payments", title(publicList, 1));
        // Tapping the second row must open survey 102's page over the list.
        tap(list(publicList), 1);
        assertEquals("https://panel-host.example/public/survey/dosurvey/sid/102", shownPage(publicList));

        // Each remaining type is started through Utils.startSurveyListRedirect and must show one
        // survey with the given title.
        String[][] others = {{"private", "Car owners panel"}, {"info", "About your household"}};
        for (String[] type : others) {
            Utils.startSurveyListRedirect(from, type[0]);
            PubPriSurveyActivity screen = startAsked();
            waitForRows(screen, 1);
            assertEquals(type[1], title(screen, 0));
        }
    }

    @Test
    public void aRowKeepsNothingOfTheSurveyItShowedBefore() throws Exception {
        logInNewMember();
        SurveyListAdapter.startSurveyList(from, "public", "Public surveys");
        PubPriSurveyActivity screen = startAsked();
        waitForRows(screen, 2);
        // Before the change, row 0 shows its estimated-time area and a bold title.
        assertEquals(View.VISIBLE, row(list(screen), 0).findViewById(R.id.estimated_area).getVisibility());
        assertTrue(bold(row(list(screen), 0).findViewById(R.id.survey_name)));

        // The list comes again, its first survey now done and without its period: the row shows
        // neither the estimated time nor the bold title it had.
        screen.lstSurveys.set(0, Parser.parseSurvey(new JSONArray(
                "[{\"SurveyID\":101,\"Title\":\"Daily shopping habits\",\"TimeStart\":\"2024-01-01\",\"Point\":\"50\",\"StatusSurvey\":3}]")).get(0));
        // Rebinding reuses the same row view, so these asserts hold only if the adapter sets both
        // visibility and typeface on every bind.
        list(screen).getAdapter().notifyDataSetChanged();
        // Waits until layout has run and position 0 has a view holder again.
        waitUntil(() -> !list(screen).isComputingLayout() && list(screen).findViewHolderForAdapterPosition(0) != null);
        assertEquals(View.GONE, row(list(screen), 0).findViewById(R.id.estimated_area).getVisibility());
        assertFalse(bold(row(list(screen), 0).findViewById(R.id.survey_name)));
    }

    /**
     * True when the typeface has the BOLD bit set; a null typeface counts as not bold.
     */
    private static boolean bold(TextView title) {
        Typeface face = title.getTypeface();
        return face != null && (face.getStyle() & Typeface.BOLD) != 0;
    }

    @Test
    public void anEmptyListShowsItsNotice() {
        logInNewMember();
        // setSurveyEnd returns the previous end, which is kept for the finally block. Moving
        // survey 301's end into the past empties the info list.
        String end = server.setSurveyEnd(301, "2020-01-01");
        try {
            Utils.startSurveyListRedirect(from, "info");
            PubPriSurveyActivity screen = startAsked();
            View notice = screen.findViewById(R.id.no_survey_notice);
            waitUntil(() -> notice.getVisibility() == View.VISIBLE);
            assertEquals(0, list(screen).getAdapter().getItemCount());

            // Clicking the invite notice on the empty screen should open InviteIndexFragment over
            // the list. Idling the main looper lets that fragment transaction run.
            screen.findViewById(R.id.invite_notice).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(screen.getSupportFragmentManager().findFragmentById(R.id.fragment_outer)
                    instanceof com.fenvotro.nusaresearchApp.fragments.InviteIndexFragment);
        } finally {
            server.setSurveyEnd(301, end);
        }
    }

    @Test
    public void aSurveyLinkOpensThatSurveyOverItsList() {
        logInNewMember();
        String link = "https://survey-panel.example/public/survey/dosurvey/sid/201";
        // A single survey link opens that survey's page together with its list, titled as private.
        Utils.startDoSurveyRedirect(from, link);
        PubPriSurveyActivity screen = startAsked();

        assertEquals(link, shownPage(screen));
        assertEquals(screen.getString(R.string.title_private), screen.getTitle().toString());
        waitForRows(screen, 1);
        assertEquals("Car owners panel", title(screen, 0));
    }

    @Test
    public void anUnknownSurveyLinkGoesHomeWithTheServersMessage() {
        logInNewMember();
        // Survey 999 is unknown to the server, so the screen must start MainActivity and show the
        // server's message as a toast.
        Utils.startDoSurveyRedirect(from, "https://survey-panel.example/public/survey/dosurvey/sid/999.html");
        startAsked();
        assertEquals(MainActivity.class.getName(), nextScreen().getComponent().getClassName());
        assertEquals("This survey does not exist", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rentalPartnerAndProfilingLinksOpenOverTheirLists() {
        logInNewMember();
        String rental = "https://survey-panel.example/public/survey/accept-rental-survey/code/ab12";
        // Rental, partner and profiling links each open their page over a list; the rental and
        // profiling lists are also checked for their titles.
        Utils.startDoRentalSurveyRedirect(from, rental);
        PubPriSurveyActivity screen = startAsked();
        assertEquals(rental, shownPage(screen));
        assertEquals(screen.getString(R.string.title_private), screen.getTitle().toString());
        waitForRows(screen, 1);

        String partner = "https://survey-panel.example/public/survey/accept-rental-survey-partner/code/cd34";
        Utils.startDoPartnerSurveyRedirect(from, partner);
        assertEquals(partner, shownPage(startAsked()));

        String profiling = "https://survey-panel.example/public/survey/accept-rental-profiling-surveyon/ef56";
        Utils.startDoInfoSurveyRedirect(from, profiling);
        screen = startAsked();
        assertEquals(profiling, shownPage(screen));
        assertEquals(screen.getString(R.string.title_infoSurvey), screen.getTitle().toString());
        waitForRows(screen, 1);
        assertEquals("About your household", title(screen, 0));
        // closing the page loads the same list again
        PubPriSurveyActivity profilingList = screen;
        profilingList.onBackPressed();
        // Waits until the list is visible again and laid out before its first row is read.
        waitUntil(() -> list(profilingList).getVisibility() == View.VISIBLE && !list(profilingList).isLayoutRequested());
        assertEquals("About your household", title(profilingList, 0));
    }

    @Test
    public void aDueUpdateSendsTheListHome() {
        server.requireUpdateInfo(logInNewMember());
        // The home screen asks the server on every start whether an update is due.
        boolean[] asked = {false};
        // The check is run and awaited first, so the app already knows the update is due when the
        // list screen starts.
        com.fenvotro.nusaresearchApp.MyApplication.checkDateRequireUpdateInfoStatic(app, new com.fenvotro.nusaresearchApp.requestors.JsonRequestCallback() {
            @Override
            public void onSuccess(org.json.JSONObject result) {
                asked[0] = true;
            }

            @Override
            public void onError(com.android.volley.VolleyError error) {
            }
        });
        waitUntil(() -> asked[0]);
        Utils.startSurveyListRedirect(from, "public");
        startAsked();
        // A due update sends the list screen straight back to MainActivity.
        assertEquals(MainActivity.class.getName(), nextScreen().getComponent().getClassName());
    }
}
