/*
 * Walks a newly registered member through FirstSurveyActivity's questionnaire under Robolectric.
 * Each question is answered through its fragment's views, and each test checks validation
 * messages, the order of questions and what DBFirstSurvey stores. The helpers act on whichever
 * fragment sits in first_survey_container. answer, pick and next act and then wait until a
 * different fragment with a view replaces the old one. type and choose act without waiting, for
 * checks that must stay on the same question. answeredBefore writes answers straight into the
 * store, so a test can open the activity part way through. The @Before step points the fragments'
 * static stores at this test's database before any test runs.
 */
package com.fenvotro.nusaresearchApp.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.textfield.TextInputLayout;
import com.fenvotro.nusaresearchApp.MyApplication;
import com.fenvotro.nusaresearchApp.R;
import com.fenvotro.nusaresearchApp.database.DBFirstSurvey;
import com.fenvotro.nusaresearchApp.database.Database;
import com.fenvotro.nusaresearchApp.extras.Utils;
import com.fenvotro.nusaresearchApp.fragments.FirstSurveyEditTextFragment;
import com.fenvotro.nusaresearchApp.fragments.FirstSurveySingleChoiceFragment;
import com.fenvotro.nusaresearchApp.fragments.ProfileScreenTest;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

/** J19: the first survey of a newly registered member, answered question by question. */
public class FirstSurveyActivityQuestionnaireTest extends ProfileScreenTest {
    /**
     * Replaced by each open(), so the helpers always read the most recently opened activity.
     */
    private FirstSurveyActivity activity;

    /** The question fragments keep their answer store in static fields: point them at this test's device. */
    @Before
    public void answerStoresOnThisDevice() throws Exception {
        // A fresh DBFirstSurvey supplies the mHelper and mDatabase values that are copied into
        // each fragment's static store.
        DBFirstSurvey current = new DBFirstSurvey();
        for (Class<?> fragment : new Class<?>[]{FirstSurveyEditTextFragment.class, FirstSurveySingleChoiceFragment.class}) {
            // store.get(null) reads the static field, which must already hold an object, because
            // mHelper and mDatabase are set on it as instance fields.
            Field store = fragment.getDeclaredField("dbFirstSurveyData");
            store.setAccessible(true);
            for (String name : new String[]{"mHelper", "mDatabase"}) {
                // Looked up on Database, since both fields are declared there. A renamed field
                // makes getDeclaredField throw and every test fail during setup.
                Field field = Database.class.getDeclaredField(name);
                field.setAccessible(true);
                field.set(store.get(null), field.get(current));
            }
        }
    }

    /**
     * Returns the controller, so a test can pause, stop and destroy this activity before opening
     * another.
     */
    private ActivityController<FirstSurveyActivity> open() {
        ActivityController<FirstSurveyActivity> controller = Robolectric.buildActivity(FirstSurveyActivity.class).setup();
        activity = controller.get();
        // Waits until the first question fragment is attached.
        waitUntil(() -> question() != null);
        return controller;
    }

    /**
     * The text of question id in the string array. Tests compare the shown text with q(n); a fresh
     * survey, for example, opens on q(20).
     */
    private String q(int id) {
        return activity.getResources().getStringArray(R.array.changeinfo_long_question)[id];
    }

    private Fragment question() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.first_survey_container);
    }

    private String questionText() {
        View v = question().getView();
        TextView t = v.findViewById(R.id.first_survey_text_question);
        // Text questions and choice questions use different ids for their question view. When
        // first_survey_text_question is absent, the other id is read.
        return String.valueOf((t != null ? t : (TextView) v.findViewById(R.id.first_survey_question)).getText());
    }

    private String message() {
        TextView t = activity.findViewById(R.id.validateResult);
        // Returns "" while inform_validate is hidden, so text left in validateResult from an
        // earlier check does not count.
        return activity.findViewById(R.id.inform_validate).getVisibility() == View.VISIBLE ? t.getText().toString() : "";
    }

    private void waitForNext(Fragment before) {
        // Both conditions are needed: a different fragment, and a view already created for it.
        // Otherwise the helpers would search a null view.
        waitUntil(() -> question() != before && question().getView() != null);
    }

    private EditText field() {
        return question().getView().findViewById(R.id.first_survey_text_answer);
    }

    /** Types an answer; with done, presses the keyboard's Done. */
    private void type(String text, boolean done) {
        EditText field = field();
        field.setText(text);
        // Done submits the answer. Without it, only the check made while typing runs, which
        // textAnswersAreCheckedAsTyped relies on.
        if (done) field.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    private void answer(String text) {
        Fragment before = question();
        type(text, true);
        waitForNext(before);
    }

    private void choose(int position) {
        ListView list = question().getView().findViewById(R.id.list_answer);
        // getView(position, null, list) builds a fresh row for that position. Clicking it runs the
        // row's click handler without the ListView laying out its rows.
        list.getAdapter().getView(position, null, list).performClick();
    }

    private void pick(int position) {
        Fragment before = question();
        choose(position);
        waitForNext(before);
    }

    private void next() {
        Fragment before = question();
        activity.findViewById(R.id.btnNext).performClick();
        waitForNext(before);
    }

    /** Answers the questions before the birthday and types it; returns the user name chosen. */
    private String answerUpToBirthday(String birthday) {
        // nanoTime modulo 1000000 adds up to six digits, e.g. budi123456, so repeated runs rarely
        // pick the same user name.
        String userName = "budi" + System.nanoTime() % 1000000;
        answer(userName);
        answer("Budi Santoso");
        // the member registered with a phone number and a password: both questions skip themselves
        waitUntil(() -> questionText().equals(q(24)));
        pick(0);
        // The birthday is typed without Done. The caller either presses next() or reads the
        // message.
        type(birthday, false);
        return userName;
    }

    @Test
    public void newMemberAnswersEveryQuestionAndTheProfileIsSaved() throws Exception {
        logInInitialMember();
        open();
        // An initial member starts on q(20), the user name question.
        assertEquals(q(20), questionText());
        String userName = answerUpToBirthday("01/01/1990");
        // The Next button submits the typed birthday, and the ID number question follows.
        next();
        answer("3174010101900001");
        // After the ID number the survey moves on to q(0).
        assertEquals(q(0), questionText());
        for (int i = 0; i < 7; i++) pick(0);           // married .. city
        answer("Jalan Merdeka 10, Jakarta");
        pick(0);                                          // home model
        pick(0);                                          // card provider
        pick(5);                                          // no children
        pick(1);                                          // family of two
        pick(1);                                          // own income
        pick(3);                                          // family income
        answer("0215550123");
        for (int i = 0; i < 4; i++) pick(0);             // bank, cars, motorbikes, mobiles

        // The last question's view shows the server's answer once the survey is sent.
        TextView result = question().getView().findViewById(R.id.confirm_result);
        waitUntil(() -> result.getText().toString().equals("Your information has been saved"));
        // A saved survey turns requestInfo off, the user name becomes the one chosen, and the
        // stored progress goes back to question 0.
        assertFalse(MyApplication.readFromPreferences("requestInfo", true));
        assertEquals(userName, Utils.getUserName());
        assertEquals(0, new DBFirstSurvey().getLastQuestion());
    }

    @Test
    public void aStoredBirthdayThatCannotBeReadIsNotSent() throws Exception {
        logInInitialMember();
        DBFirstSurvey db = new DBFirstSurvey();
        // LIST_COLUMN is private, so it is read through reflection. Writing "1" into every column
        // makes the survey look complete.
        Field columns = DBFirstSurvey.class.getDeclaredField("LIST_COLUMN");
        columns.setAccessible(true);
        for (String column : (String[]) columns.get(db)) db.insert(column, "1");
        // The birthday is then inserted again as a value no date format can read.
        db.insert("birthday", "someday");
        open();
        TextView result = question().getView().findViewById(R.id.confirm_result);
        // Opening the activity with a complete store goes straight to sending, and the unreadable
        // birthday stops it with the birthday error.
        assertEquals(activity.getString(R.string.error_birthday_invalid), result.getText().toString());
    }

    @Test
    public void answersAreKeptAndTheSurveyResumesWhereItStopped() throws Exception {
        logInInitialMember();
        ActivityController<FirstSurveyActivity> first = open();
        answer("resume1");
        // Full teardown, so the second open() starts from the stored answers alone.
        first.pause().stop().destroy();

        open();
        // Resumes on q(21), the question after the one answered.
        assertEquals(q(21), questionText());
        Fragment before = question();
        activity.findViewById(R.id.btnPrev).performClick();
        waitForNext(before);
        // Going back shows the stored answer in the field again.
        assertEquals("resume1", field().getText().toString());
    }

    @Test
    public void backGoesToThePreviousQuestion() throws Exception {
        logInInitialMember();
        open();
        answer("backto1");
        assertEquals(q(21), questionText());
        Fragment before = question();
        // Back steps to the previous question instead of finishing the activity.
        activity.onBackPressed();
        waitForNext(before);
        assertFalse(activity.isFinishing());
        assertEquals(q(20), questionText());
    }

    @Test
    public void aMemberNotFlaggedInitialIsNotKeptOnAnEmptyScreen() {
        // With isInitialUser false, setup() already leaves the activity finishing.
        MyApplication.saveToPreferences("isInitialUser", false);
        assertTrue(Robolectric.buildActivity(FirstSurveyActivity.class).setup().get().isFinishing());
    }

    @Test
    public void textAnswersAreCheckedAsTyped() throws Exception {
        logInInitialMember();
        open();
        // Empty gives error_username, three letters give the 4-characters error, and six letters
        // give no message.
        type("", false);
        assertEquals(activity.getString(R.string.error_username), message());
        type("abc", false);
        assertEquals(activity.getString(R.string.error_username_4_characters), message());
        type("okname", false);
        assertEquals("", message());
        // the server's own check answers with its message and keeps the question
        Fragment before = question();
        // Done sends the name to the server, whose refusal text is shown while the same fragment
        // stays.
        type("bad name!", true);
        waitUntil(() -> message().equals("The user name needs 4 to 30 letters, digits, _ or ."));
        assertTrue(question() == before);

        // Fourteen stored answers end at livingcity, so this open() resumes on the detail address
        // question.
        answeredBefore(14, "01/01/1990");
        open();
        type("Jalan 1", false);
        assertEquals(activity.getString(R.string.error_address_detail), message());
        // Twenty-one stored answers take the survey to the home phone question. There "12345" is
        // refused and an empty field shows no message.
        answeredBefore(21, "01/01/1990");
        open();
        type("12345", false);
        assertEquals(activity.getString(R.string.error_home_phone), message());
        type("", false);
        assertEquals("", message());
    }

    @Test
    public void birthdayAndIdNumberRules() throws Exception {
        logInInitialMember();
        open();
        // A year in the future gives error_birthday_invalid.
        answerUpToBirthday("01/01/2099");
        assertEquals(activity.getString(R.string.error_birthday_invalid), message());
        // Today's date is readable but too recent, so the age error is shown instead.
        type(new java.text.SimpleDateFormat("dd/MM/yyyy").format(new java.util.Date()), false);
        assertEquals(activity.getString(R.string.error_birthday_old_invalid), message());
        type("05/03/1990", false);
        assertEquals("", message());
        // Next submits 05/03/1990 and moves to the ID number question.
        next();

        type("", true);
        assertEquals(activity.getString(R.string.error_id_number), message());
        type("317401010390", true);
        assertEquals(activity.getString(R.string.error_id_number_length), message());
        // The refused and the accepted numbers differ only in the digits 04 and 03. For a March
        // birthday only 03 passes.
        type("3174010104900001", true);
        assertEquals(activity.getString(R.string.error_id_number_match_gb), message());
        answer("3174010103900001");
        assertEquals(q(0), questionText());
    }

    @Test
    public void anUnreadableBirthdayIsRefused() throws Exception {
        logInInitialMember();
        open();
        answerUpToBirthday("5 March 1990");
        assertEquals(activity.getString(R.string.error_birthday_invalid), message());
        // The refused text is not kept as the stored birthday.
        assertFalse("5 March 1990".equals(new DBFirstSurvey().getValueDataString("birthday")));
    }

    /** Stores answers to the first questions in survey order, as earlier sessions would have. */
    private static void answeredBefore(int count, String birthday) {
        // Columns in survey order; count stores that many from the front. For example, 17 ends at
        // switchBoard, so the activity opens on q(10), the children question. Every value is "0"
        // except the birthday.
        String[] columns = {"username", "Fullname", "cellPhoneNumber", "password", "gender", "birthday", "rg_noktp",
                "married", "duty", "studyLevel", "career", "occupation", "province", "livingcity", "detailAddress",
                "homeModel", "switchBoard", "numChild", "memberOfFamily", "childBirthday_", "childGender_"};
        DBFirstSurvey answers = new DBFirstSurvey();
        for (int i = 0; i < count; i++) answers.insert(columns[i], columns[i].equals("birthday") ? birthday : "0");
    }

    @Test
    public void aCompletedSurveyIsSentOnOpeningAndTheServersRefusalShown() throws Exception {
        // logInNewMember creates a member whose user name is then taken; logInInitialMember
        // switches to a second member.
        String taken = logInNewMember();
        logInInitialMember();
        answeredBefore(19, "01/01/1990");
        DBFirstSurvey answers = new DBFirstSurvey();
        // The first member's name is written as this member's user name, so the server must refuse
        // it.
        answers.insert("username", taken);
        for (String column : new String[]{"childBirthday_", "childGender_", "ownIncome", "incomeOfFamily",
                "homePhoneNumber", "bankaccount", "numberCar", "numberMotor", "numberMobile"})
            answers.insert(column, column.equals("childBirthday_") ? "01/01/2015" : "0");
        // With every answer stored, opening sends the survey at once.
        open();
        TextView result = question().getView().findViewById(R.id.confirm_result);
        waitUntil(() -> result.getText().toString().contains("This user name is already used"));
        // The stored progress goes back to 0 even though the server refused.
        assertEquals(0, new DBFirstSurvey().getLastQuestion());
    }

    @Test
    public void familyIncomeMayNotBeBelowOwnIncome() throws Exception {
        logInInitialMember();
        answeredBefore(19, "01/01/1990");
        open();
        assertEquals(q(13), questionText());
        // pick(3) answers own income. choose(1) then offers a family income below it.
        pick(3);
        Fragment before = question();
        choose(1);
        assertEquals(activity.getString(R.string.error_not_reasonable_familyincome), message());
        // Runs the main looper's pending work, so a fragment change still queued would have
        // happened before the check below.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(question() == before);
        // A family income equal to own income is accepted, and the next question shown is q(15).
        pick(3);
        assertEquals(q(15), questionText());
    }

    @Test
    public void everyChildNeedsAGenderAndAPlausibleBirthday() throws Exception {
        logInInitialMember();
        answeredBefore(17, "01/01/1990");
        open();
        assertEquals(q(10), questionText());
        Fragment before = question();
        // Choosing the first count opens a dialog for the child. Confirming with no gender set
        // gives the gender notice.
        choose(0);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(activity.getString(R.string.notice_info_update_children_gender), message());

        choose(0);
        dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The parent's stored birthday is 01/01/1990, so a child born 01/01/2000 is refused as not
        // reasonable, while 01/01/2015 passes.
        firstChild(dialog, 1, "01/01/2000");
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(activity.getString(R.string.error_not_reasonable), message());
        assertTrue(question() == before);

        choose(0);
        dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        firstChild(dialog, 1, "01/01/2015");
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        waitForNext(before);
        // One child's birthday and gender are stored under the childBirthday_ and childGender_
        // columns.
        assertEquals("01/01/2015", new DBFirstSurvey().getValueDataString("childBirthday_"));
        assertEquals("1", new DBFirstSurvey().getValueDataString("childGender_"));
    }

    @Test
    public void childrenKeepTheirGendersAndShowAgainWhenTheQuestionIsReopened() throws Exception {
        logInInitialMember();
        answeredBefore(17, "01/01/1990");
        open();
        assertEquals(q(10), questionText());
        Fragment before = question();
        choose(1); // two children
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Rows alternate between a birthday field and a gender group per child: 0 and 1 for the
        // first child, 2 and 3 for the second.
        ViewGroup rows = dialog.getCustomView().findViewById(R.id.layout_children_birthday);
        // the second child's gender is picked before the first's
        ((RadioButton) ((RadioGroup) rows.getChildAt(3)).getChildAt(1)).setChecked(true);
        ((RadioButton) ((RadioGroup) rows.getChildAt(1)).getChildAt(0)).setChecked(true);
        ((TextInputLayout) rows.getChildAt(0)).getEditText().setText("01/01/2012");
        ((TextInputLayout) rows.getChildAt(2)).getEditText().setText("01/01/2015");
        // Confirming saves both children and moves on.
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        waitForNext(before);
        // Genders are stored space-separated in child order, first child first, whatever order
        // they were picked in.
        assertEquals("0 1", new DBFirstSurvey().getValueDataString("childGender_"));

        // back on the question, the same count shows the children saved
        before = question();
        // Back to the children question; choosing the same count again reopens the dialog with the
        // saved values.
        activity.findViewById(R.id.btnPrev).performClick();
        waitForNext(before);
        assertEquals(q(10), questionText());
        choose(1);
        rows = ((MaterialDialog) ShadowDialog.getLatestDialog()).getCustomView().findViewById(R.id.layout_children_birthday);
        assertEquals("01/01/2015", ((TextInputLayout) rows.getChildAt(2)).getEditText().getText().toString());
        assertTrue(((RadioButton) ((RadioGroup) rows.getChildAt(3)).getChildAt(1)).isChecked());
    }
}
