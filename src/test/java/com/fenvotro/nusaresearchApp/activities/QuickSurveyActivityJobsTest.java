/*
 * Drives the quick-survey screens end to end under Robolectric against the `server` inherited from
 * JobTest. It logs a new member in and opens QuickSurveyActivity with the intent the survey list
 * adapter builds. It then finds fragments, pager pages and list rows in the live view tree and
 * works them with synthetic touches and clicks. Because responses arrive asynchronously, most
 * helpers poll with waitUntil instead of reading state once. The lookups accept only fragments
 * whose view exists, so fragments whose view has been torn down after a replace are skipped.
 */
package com.fenvotro.nusaresearchApp.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.VolleyError;
import com.balysv.materialripple.MaterialRippleLayout;
import com.fenvotro.nusaresearchApp.JobTest;
import com.fenvotro.nusaresearchApp.R;
import com.fenvotro.nusaresearchApp.adapters.SurveyListAdapter;
import com.fenvotro.nusaresearchApp.fragments.CreateQuickSurveyFragment;
import com.fenvotro.nusaresearchApp.fragments.DoQuickSurveyFragment;
import com.fenvotro.nusaresearchApp.fragments.QSAnswerFragment;
import com.fenvotro.nusaresearchApp.fragments.QSResultFragment;
import com.fenvotro.nusaresearchApp.fragments.QuickSurveyListFragment;
import com.fenvotro.nusaresearchApp.requestors.JsonRequestCallback;
import com.fenvotro.nusaresearchApp.requestors.Requestor;
import com.github.mikephil.charting.charts.PieChart;
import com.google.android.material.tabs.TabLayout;
import com.github.mikephil.charting.data.PieEntry;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/** Quick surveys (issue 11): browse by category, answer and see the result, create. */
public class QuickSurveyActivityJobsTest extends JobTest {

    /**
     * Set by open(); every test reaches open() directly or through openCreate() before using it.
     */
    private QuickSurveyActivity activity;

    /** Logs in and opens the quick surveys as the home list's quick header does. */
    private void open() {
        // A fresh member per test, so votes and created surveys start from that member's empty
        // history.
        logInNewMember();
        // The bare Activity only captures the intent that startSurveyList starts; it is never
        // shown.
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        SurveyListAdapter.startSurveyList(home, "quick", "Quick surveys");
        // Building the activity from the captured intent gives it the same extras the home list
        // would pass.
        Intent intent = shadowOf(home).getNextStartedActivity();
        activity = Robolectric.buildActivity(QuickSurveyActivity.class, intent).setup().get();
    }

    /**
     * Returns the first fragment of the type whose view is alive, or null if none has one yet.
     */
    private <T extends Fragment> T fragment(Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // Requiring a view skips fragments kept on the back stack after a replace, whose views
            // are gone.
            if (type.isInstance(f) && f.getView() != null) {
                return type.cast(f);
            }
        }
        return null;
    }

    /** The loaded list of the category tab at the given position. */
    private RecyclerView list(int tab) {
        // A one-slot array lets the lambda hand its last match back out.
        RecyclerView[] found = new RecyclerView[1];
        waitUntil(() -> {
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                // The tab position is matched against the fragment's cateId argument, so tab 0 is
                // the fragment created with cateId 0.
                if (f instanceof QuickSurveyListFragment && f.getArguments().getInt("cateId") == tab && f.getView() != null) {
                    found[0] = f.getView().findViewById(R.id.recycler_quick_survey);
                    SwipeRefreshLayout refresh = f.getView().findViewById(R.id.swipeRefreshLayout);
                    // Loaded means visible, not refreshing, and every adapter item laid out as a
                    // child, so titles() then reads the whole list; this holds only when all items
                    // fit on screen at once.
                    return found[0].getVisibility() == View.VISIBLE && !refresh.isRefreshing()
                            && found[0].getChildCount() == found[0].getAdapter().getItemCount();
                }
            }
            return false;
        });
        // Holds the list seen by the check that ended the wait.
        return found[0];
    }

    /**
     * Reads rows in child order, top to bottom as laid out, not in adapter order beyond the
     * visible rows.
     */
    private static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.survey_name)).getText().toString());
        }
        return titles;
    }

    /**
     * Sends one gesture: the first y is a DOWN, the last an UP and any in between MOVEs, all
     * sharing one down time. For {y, y} that gives DOWN then UP at the same point 10 ms apart, a
     * tap. A single y sends only a DOWN.
     */
    private static void touch(View view, float x, float[] ys) {
        long down = SystemClock.uptimeMillis();
        for (int i = 0; i < ys.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // Event times step 10 ms per point from the shared down time.
            MotionEvent event = MotionEvent.obtain(down, down + i * 10, action, x, ys[i], 0);
            view.dispatchTouchEvent(event);
            // Dispatch is synchronous, so the event can go back to the pool at once.
            event.recycle();
        }
    }

    /** The page of the given type shown in the open survey's own pager. */
    private <T extends Fragment> T page(DoQuickSurveyFragment survey, Class<T> type) {
        // The pager's own children are its pages; other child fragments of the survey are not
        // matched.
        ViewPager pager = survey.getView().findViewById(R.id.quick_survey_viewpager);
        for (Fragment f : survey.getChildFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.getView() != null && f.getView().getParent() == pager) {
                return type.cast(f);
            }
        }
        return null;
    }

    /** Waits until the open survey shows its question; returns the survey. */
    private DoQuickSurveyFragment shown() {
        waitUntil(() -> {
            DoQuickSurveyFragment survey = fragment(DoQuickSurveyFragment.class);
            // Both pages must be attached and the question text filled, which happens only once
            // the survey's data has loaded.
            return survey != null && page(survey, QSAnswerFragment.class) != null && page(survey, QSResultFragment.class) != null
                    && ((TextView) page(survey, QSAnswerFragment.class).getView().findViewById(R.id.question)).getText().length() > 0;
        });
        // Looked up again because the survey found inside the lambda cannot be returned from it.
        return fragment(DoQuickSurveyFragment.class);
    }

    /** Taps the row with the given title and waits for the answer screen's question. */
    private DoQuickSurveyFragment tap(RecyclerView list, String title) {
        // The title must be among the laid-out rows; otherwise indexOf gives -1 and the row is
        // null.
        View row = list.getChildAt(titles(list).indexOf(title));
        // Row bounds are relative to the list, so this is the row's centre in the coordinates the
        // list's touch events use.
        float y = row.getTop() + row.getHeight() / 2f;
        // Two equal points make a tap at the row's centre.
        touch(list, row.getLeft() + row.getWidth() / 2f, new float[]{y, y});
        return shown();
    }

    /** Pulls the list down until its refresh layout refreshes. */
    private static void pull(RecyclerView list) {
        // Assumes the list sits directly inside its SwipeRefreshLayout.
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) list.getParent();
        // Drags from y 10 down to y 600, ending with the UP at 600, a pull long enough that the
        // next assertion finds it refreshing.
        touch(list, list.getWidth() / 2f, new float[]{10, 30, 200, 400, 600, 600});
        assertTrue(refresh.isRefreshing());
        // Robolectric does not draw, so the spinner's view never hears that its animation ended,
        // which is where the layout calls its refresh listener; tell it, as drawing would.
        for (int i = 0; i < refresh.getChildCount(); i++) {
            if (refresh.getChildAt(i) instanceof ImageView) {
                try {
                    // onAnimationEnd is declared on View, so it is looked up there and invoked on
                    // the spinner, which inherits it.
                    Method end = View.class.getDeclaredMethod("onAnimationEnd");
                    end.setAccessible(true);
                    end.invoke(refresh.getChildAt(i));
                } catch (ReflectiveOperationException e) {
                    // Reflection failure fails the test instead of being swallowed.
                    throw new AssertionError(e);
                }
            }
        }
    }

    /** A tap on a ripple button ends in a click on its child. */
    private static void tapRipple(View button) {
        ((MaterialRippleLayout) button).getChildView().performClick();
    }

    /**
     * Text of the snackbar currently attached to the activity's views, or null when none is shown.
     */
    private String snackbar() {
        TextView text = activity.findViewById(com.google.android.material.R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    @Test
    public void browsesByCategoryAndRefreshes() {
        open();
        // The first tab lists surveys from every category.
        RecyclerView all = list(0);
        assertEquals(Arrays.asList("Do you drink coffee every day?", "Which messenger do you use most?"), titles(all));

        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(3).select();
        // Tab 3's category holds only the messenger survey.
        assertEquals(Arrays.asList("Which messenger do you use most?"), titles(list(3)));

        // a quick survey created meanwhile shows after a pull on the first tab
        boolean[] created = {false};
        // Answers go as one string with one answer per line and a trailing newline.
        HashMap<String, String> params = new HashMap<>();
        params.put("question", "Tea or coffee?");
        params.put("answers", "Tea\nCoffee\n");
        // Posted straight through Requestor, so the open list learns of it only by refreshing.
        Requestor.post("https://survey-api.example/public/api/quick-survey/create", params, activity, new JsonRequestCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                created[0] = response.optBoolean("success");
            }

            @Override
            public void onError(VolleyError error) {
                throw new AssertionError(error);
            }
        });
        // The refresh must follow the server's confirmation, or it could load the list without the
        // new survey.
        waitUntil(() -> created[0]);
        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(0).select();
        // Reselecting tab 0 makes list(0) wait for that tab's loaded list before pulling it.
        pull(list(0));
        waitUntil(() -> titles(list(0)).contains("Tea or coffee?"));
    }

    @Test
    public void answersAndShowsTheVotes() {
        open();
        DoQuickSurveyFragment survey = tap(list(0), "Do you drink coffee every day?");
        View answer = page(survey, QSAnswerFragment.class).getView();
        ViewPager pager = survey.getView().findViewById(R.id.quick_survey_viewpager);
        // An open survey shows its note in blueDark.
        assertEquals(activity.getColor(R.color.blueDark), ((TextView) answer.findViewById(R.id.limited_note)).getCurrentTextColor());

        // Submitting with no answer chosen only warns; the pager stays on the question page.
        tapRipple(answer.findViewById(R.id.submit));
        assertEquals(activity.getString(R.string.message_choose_answer), ShadowToast.getTextOfLatestToast());
        assertEquals(0, pager.getCurrentItem());

        RadioGroup answers = answer.findViewById(R.id.answers);
        // The coffee survey offers three answers.
        assertEquals(3, answers.getChildCount());
        answers.getChildAt(0).performClick();
        tapRipple(answer.findViewById(R.id.submit));
        // A successful vote moves the pager to the result page.
        waitUntil(() -> pager.getCurrentItem() == 1);
        // The overlay covering the answers shows once the vote is in.
        assertEquals(View.VISIBLE, answer.findViewById(R.id.disabled).getVisibility());

        View result = page(survey, QSResultFragment.class).getView();
        PieChart chart = result.findViewById(R.id.piechart);
        List<String> labels = new ArrayList<>();
        int before = 0;
        // Sums the chart's slice values, cast to int each, as the total the response count must
        // show.
        for (PieEntry e : chart.getData().getDataSet().getEntries()) {
            labels.add(e.getLabel());
            before += (int) e.getValue();
        }
        assertEquals(Arrays.asList("Yes", "No", "Sometimes"), labels);
        assertEquals(String.valueOf(before), ((TextView) result.findViewById(R.id.response)).getText().toString());

        // opened again, the survey counts the vote and shows why it cannot be answered twice
        activity.onBackPressed();
        DoQuickSurveyFragment again = tap(list(0), "Do you drink coffee every day?");
        waitUntil(() -> ((ViewPager) again.getView().findViewById(R.id.quick_survey_viewpager)).getCurrentItem() == 1);
        result = page(again, QSResultFragment.class).getView();
        // Reopened, the total includes this member's vote: before + 1.
        assertEquals(String.valueOf(before + 1), ((TextView) result.findViewById(R.id.response)).getText().toString());
        assertEquals("You have already answered this quick survey\n",
                ((TextView) result.findViewById(R.id.quick_error)).getText().toString());

        // covered and shown again, the survey keeps its question, votes and page
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_outer, new Fragment()).addToBackStack(null).commit();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        activity.getSupportFragmentManager().popBackStack();
        // shown() waits for the rebuilt view's question, since the old views were destroyed by the
        // replace.
        DoQuickSurveyFragment shownAgain = shown();
        String votes = String.valueOf(before + 1);
        waitUntil(() -> ((TextView) page(shownAgain, QSResultFragment.class).getView().findViewById(R.id.response)).getText().toString().equals(votes));
        assertEquals(1, ((ViewPager) shownAgain.getView().findViewById(R.id.quick_survey_viewpager)).getCurrentItem());
    }

    @Test
    public void closedSurveyCannotBeAnswered() {
        open();
        // Opens survey 503 directly, bypassing the list.
        activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_outer, DoQuickSurveyFragment.newInstance(503)).commit();
        DoQuickSurveyFragment survey = shown();
        // This survey goes straight to the result page without any vote.
        waitUntil(() -> ((ViewPager) survey.getView().findViewById(R.id.quick_survey_viewpager)).getCurrentItem() == 1);
        assertEquals("This quick survey has ended\n",
                ((TextView) page(survey, QSResultFragment.class).getView().findViewById(R.id.quick_error)).getText().toString());

        View answer = page(survey, QSAnswerFragment.class).getView();
        TextView note = answer.findViewById(R.id.limited_note);
        assertEquals("Closed", note.getText().toString());
        assertEquals(activity.getColor(R.color.error_color), note.getCurrentTextColor());
        assertEquals(View.VISIBLE, answer.findViewById(R.id.disabled).getVisibility());
        // The choices are disabled as well as covered.
        assertFalse(((RadioGroup) answer.findViewById(R.id.answers)).getChildAt(0).isEnabled());
        tapRipple(answer.findViewById(R.id.submit));
        // No warning toast means the submit on a closed survey is ignored before its check for a
        // chosen answer.
        assertNull(ShadowToast.getTextOfLatestToast());

        // a survey the server can't give shows an error
        activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_outer, new DoQuickSurveyFragment()).commit();
        waitUntil(() -> activity.getString(R.string.error_unexpected).equals(snackbar()));
    }

    /**
     * Opens the create screen from the activity's button and returns its root view once it has
     * one.
     */
    private View openCreate() {
        open();
        activity.findViewById(R.id.btn_create_quick_survey).performClick();
        waitUntil(() -> fragment(CreateQuickSurveyFragment.class) != null);
        return fragment(CreateQuickSurveyFragment.class).getView();
    }

    /**
     * The answer text field of the i-th child of the answer container.
     */
    private static EditText answerRow(View create, int i) {
        return ((LinearLayout) create.findViewById(R.id.quick_answer_container)).getChildAt(i).findViewById(R.id.txt_quick_answer);
    }

    @Test
    public void createsAQuestionWithTwoAnswers() throws IOException {
        View create = openCreate();
        ((EditText) create.findViewById(R.id.txt_quick_question)).setText("Cats or dogs?");
        answerRow(create, 0).setText("Cats");
        answerRow(create, 1).setText("Dogs");
        create.findViewById(R.id.appbar_save).performClick();
        // After saving, the member is told the survey was created.
        waitUntil(() -> activity.getString(R.string.message_created_quick_survey).equals(snackbar()));
        // A successful save empties the question and answer fields.
        assertEquals("", ((EditText) create.findViewById(R.id.txt_quick_question)).getText().toString());
        assertEquals("", answerRow(create, 0).getText().toString());

        // Back returns from the create screen to the lists.
        activity.onBackPressed();
        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(0).select();
        pull(list(0));
        waitUntil(() -> titles(list(0)).contains("Cats or dogs?"));

        // the answer to a question sent just before leaving finds the screen gone
        activity.findViewById(R.id.btn_create_quick_survey).performClick();
        waitUntil(() -> fragment(CreateQuickSurveyFragment.class) != null);
        CreateQuickSurveyFragment again = fragment(CreateQuickSurveyFragment.class);
        ((EditText) again.requireView().findViewById(R.id.txt_quick_question)).setText("Tea or milk?");
        answerRow(again.requireView(), 0).setText("Tea");
        answerRow(again.requireView(), 1).setText("Milk");
        // The latch holds the late server's reply until the create screen is gone.
        CountDownLatch left = new CountDownLatch(1);
        HttpServer late = answeringServer(200, "{\"success\":true}", left);
        try {
            // Save and leave run back to back, so the request is still in flight when the screen
            // goes.
            again.requireView().findViewById(R.id.appbar_save).performClick();
            activity.onBackPressed();
            // A null context means the fragment is detached from the activity.
            waitUntil(() -> again.getContext() == null);
            // Releasing the latch lets the reply arrive only after that detach.
            left.countDown();
            // The progress dialog closing shows the callback ran to its end with the screen gone.
            waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        } finally {
            // Points requests back at the main test server and stops the late one, even if an
            // assertion failed above.
            System.setProperty("nusaresearch.server", server.baseUrl());
            late.stop(0);
        }
    }

    @Test
    public void needsAQuestionAndTwoAnswers() {
        View create = openCreate();
        ((EditText) create.findViewById(R.id.txt_quick_question)).setText("Cats or dogs?");
        // Only the second answer is filled, leaving the first row empty.
        answerRow(create, 1).setText("Dogs");
        create.findViewById(R.id.appbar_save).performClick();
        // Idling lets the snackbar attach before it is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.error_input_question_ansers), snackbar());

        ((EditText) create.findViewById(R.id.txt_quick_question)).setText("");
        answerRow(create, 0).setText("Cats");
        // Second attempt: the question is empty this time, though both answers are filled.
        create.findViewById(R.id.appbar_save).performClick();
        // the first note is dismissed before this one shows
        waitUntil(() -> activity.getString(R.string.error_input_question_ansers).equals(snackbar()));
        // A failed check keeps what was typed.
        assertEquals("Cats", answerRow(create, 0).getText().toString());
        assertNull(ShadowDialog.getLatestDialog()); // nothing was sent

        // a blank question passes the screen's check; the server's refusal is shown
        ((EditText) create.findViewById(R.id.txt_quick_question)).setText("   ");
        answerRow(create, 1).setText("Dogs");
        create.findViewById(R.id.appbar_save).performClick();
        waitUntil(() -> "Please write a question".equals(snackbar()));
        // The server's refusal also keeps the typed answers.
        assertEquals("Cats", answerRow(create, 0).getText().toString());
    }

    @Test
    public void addsAndRemovesAnswerRowsKeepingTwo() {
        View create = openCreate();
        LinearLayout rows = create.findViewById(R.id.quick_answer_container);
        // One tap adds a third answer row.
        tapRipple(create.findViewById(R.id.btn_add_answer));
        assertEquals(4, rows.getChildCount());
        // Index 2 is the new row, hinted with its one-based number.
        assertEquals("Answer 3", answerRow(create, 2).getHint().toString());

        View remove = rows.getChildAt(2).findViewById(R.id.btn_remove);
        // Remove stays hidden while its row is empty and appears once the row has text.
        assertEquals(View.INVISIBLE, remove.getVisibility());
        answerRow(create, 2).setText("Maybe");
        assertEquals(View.VISIBLE, remove.getVisibility());
        remove.performClick();
        // Removing the third row drops the container back to its earlier count.
        assertEquals(3, rows.getChildCount());

        // with two rows left, remove only empties the row
        answerRow(create, 0).setText("Cats");
        // At the minimum of two rows, remove clears the text instead of dropping the row.
        rows.getChildAt(0).findViewById(R.id.btn_remove).performClick();
        assertEquals(3, rows.getChildCount());
        assertEquals("", answerRow(create, 0).getText().toString());
    }
}
