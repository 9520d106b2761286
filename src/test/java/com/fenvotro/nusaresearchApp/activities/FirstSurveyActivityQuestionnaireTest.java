package com.fenvotro.nusaresearchApp.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.VolleyError;
import com.fenvotro.nusaresearchApp.JobTest;
import com.fenvotro.nusaresearchApp.MyApplication;
import com.fenvotro.nusaresearchApp.R;
import com.fenvotro.nusaresearchApp.database.DBFirstSurvey;
import com.fenvotro.nusaresearchApp.database.Database;
import com.fenvotro.nusaresearchApp.fragments.FirstSurveyEditTextFragment;
import com.fenvotro.nusaresearchApp.fragments.FirstSurveySingleChoiceFragment;
import com.fenvotro.nusaresearchApp.extras.Utils;
import com.fenvotro.nusaresearchApp.requestors.JsonRequestCallback;
import com.fenvotro.nusaresearchApp.requestors.LoginRequest;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/** J19: the first survey of a newly registered member, answered question by question. */
public class FirstSurveyActivityQuestionnaireTest extends JobTest {
    private static int registered;
    private FirstSurveyActivity activity;

    /** Registers a new (initial) member on the server, logs in and reads the finish-register flags as the login does. */
    public static void logInInitialMember() throws Exception {
        registered++;
        String email = "initial" + registered + "@mail.example", phone = String.format("08129%06d", registered);
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "/public/api/register").openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(("rg_Email=" + URLEncoder.encode(email, "UTF-8") + "&rg_PhoneNumber=" + phone + "&rg_Password=secret1")
                    .getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, c.getResponseCode());
        boolean[] done = {false};
        LoginRequest.normalLogin(email, "secret1", new JsonRequestCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                Utils.saveToken(response);
                MyApplication.finishRegisterStatic(MyApplication.getAppContext(), new JsonRequestCallback() {
                    @Override
                    public void onSuccess(JSONObject r) {
                        done[0] = true;
                    }

                    @Override
                    public void onError(VolleyError error) {
                        throw new AssertionError(error);
                    }
                });
            }

            @Override
            public void onError(VolleyError error) {
                throw new AssertionError(error);
            }
        });
        waitUntil(() -> done[0]);
    }

    /**
     * The question fragments keep their answer store in static fields, made once per JVM, while
     * Robolectric gives each test a new device and database: point those stores at this test's.
     */
    @Before
    public void answerStoresOnThisDevice() throws Exception {
        DBFirstSurvey current = new DBFirstSurvey();
        for (Class<?> fragment : new Class<?>[]{FirstSurveyEditTextFragment.class, FirstSurveySingleChoiceFragment.class}) {
            Field store = fragment.getDeclaredField("dbFirstSurveyData");
            store.setAccessible(true);
            for (String name : new String[]{"mHelper", "mDatabase"}) {
                Field field = Database.class.getDeclaredField(name);
                field.setAccessible(true);
                field.set(store.get(null), field.get(current));
            }
        }
    }

    private ActivityController<FirstSurveyActivity> open() {
        ActivityController<FirstSurveyActivity> controller = Robolectric.buildActivity(FirstSurveyActivity.class).setup();
        activity = controller.get();
        waitUntil(() -> question() != null);
        return controller;
    }

    private Fragment question() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.first_survey_container);
    }

    private String questionText() {
        View v = question().getView();
        TextView t = v.findViewById(R.id.first_survey_text_question);
        return String.valueOf((t != null ? t : (TextView) v.findViewById(R.id.first_survey_question)).getText());
    }

    private String message() {
        TextView t = activity.findViewById(R.id.validateResult);
        return activity.findViewById(R.id.inform_validate).getVisibility() == View.VISIBLE ? t.getText().toString() : "";
    }

    private void waitForNext(Fragment before) {
        waitUntil(() -> question() != before && question().getView() != null);
    }

    private EditText field() {
        return question().getView().findViewById(R.id.first_survey_text_answer);
    }

    /** Types an answer; with done, presses the keyboard's Done. */
    private void type(String text, boolean done) {
        EditText field = field();
        field.setText(text);
        if (done) field.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    private void answer(String text) {
        Fragment before = question();
        type(text, true);
        waitForNext(before);
    }

    private void choose(int position) {
        ListView list = question().getView().findViewById(R.id.list_answer);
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

    private void answerUpToBirthday(String birthday) {
        answer("budi" + registered);
        answer("Budi Santoso");
        // the member registered with a phone number and a password: both questions skip themselves
        waitUntil(() -> questionText().equals(activity.getResources().getStringArray(R.array.changeinfo_long_question)[24]));
        pick(0);
        type(birthday, false);
    }

    @Test
    public void newMemberAnswersEveryQuestionAndTheProfileIsSaved() throws Exception {
        logInInitialMember();
        open();
        String[] questions = activity.getResources().getStringArray(R.array.changeinfo_long_question);
        assertEquals(questions[20], questionText());
        answerUpToBirthday("01/01/1990");
        next();
        answer("3174010101900001");
        assertEquals(questions[0], questionText());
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

        TextView result = question().getView().findViewById(R.id.confirm_result);
        waitUntil(() -> result.getText().toString().equals("Your information has been saved"));
        assertTrue(MyApplication.readFromPreferences("requestInfo", true) == false);
        assertEquals(0, new DBFirstSurvey().getLastQuestion());
    }

    @Test
    public void answersAreKeptAndTheSurveyResumesWhereItStopped() throws Exception {
        logInInitialMember();
        ActivityController<FirstSurveyActivity> first = open();
        answer("resume" + registered);
        first.pause().stop().destroy();

        open();
        String[] questions = activity.getResources().getStringArray(R.array.changeinfo_long_question);
        assertEquals(questions[21], questionText());
        Fragment before = question();
        activity.findViewById(R.id.btnPrev).performClick();
        waitForNext(before);
        assertEquals("resume" + registered, field().getText().toString());
    }

    @Test
    public void textAnswersAreCheckedAsTyped() throws Exception {
        logInInitialMember();
        open();
        type("", false);
        assertEquals(activity.getString(R.string.error_username), message());
        type("abc", false);
        assertEquals(activity.getString(R.string.error_username_4_characters), message());
        type("abcdefghijklmnopq", false);
        assertEquals(activity.getString(R.string.error_username_4_characters), message());
        type("okname", false);
        assertEquals("", message());

        // the server's own check answers with its message and keeps the question
        Fragment before = question();
        type("x.y", true);
        assertEquals(activity.getString(R.string.error_username_4_characters), message());
        type("bad name!", true);
        waitUntil(() -> message().equals("The user name needs 4 to 30 letters, digits, _ or ."));
        assertTrue(question() == before);
    }

    @Test
    public void birthdayAndIdNumberRules() throws Exception {
        logInInitialMember();
        open();
        answerUpToBirthday("01/01/2099");
        assertEquals(activity.getString(R.string.error_birthday_invalid), message());
        type(new java.text.SimpleDateFormat("dd/MM/yyyy").format(new java.util.Date()), false);
        assertEquals(activity.getString(R.string.error_birthday_old_invalid), message());
        type("05/03/1990", false);
        assertEquals("", message());
        next();

        type("", true);
        assertEquals(activity.getString(R.string.error_id_number), message());
        type("317401010390", true);
        assertEquals(activity.getString(R.string.error_id_number_length), message());
        type("3174010104900001", true);
        assertEquals(activity.getString(R.string.error_id_number_match_gb), message());
        answer("3174010103900001");
        assertEquals(activity.getResources().getStringArray(R.array.changeinfo_long_question)[0], questionText());
    }

    /** Stores answers to the first questions in survey order, as earlier sessions would have. */
    private static void answeredBefore(int count, String birthday) {
        String[] columns = {"username", "Fullname", "cellPhoneNumber", "password", "gender", "birthday", "rg_noktp",
                "married", "duty", "studyLevel", "career", "occupation", "province", "livingcity", "detailAddress",
                "homeModel", "switchBoard", "numChild", "memberOfFamily"};
        DBFirstSurvey answers = new DBFirstSurvey();
        for (int i = 0; i < count; i++) answers.insert(columns[i], columns[i].equals("birthday") ? birthday : "0");
    }

    @Test
    public void aCompletedSurveyIsSentOnOpeningAndTheServersRefusalShown() throws Exception {
        String taken = logInNewMember();
        logInInitialMember();
        answeredBefore(19, "01/01/1990");
        DBFirstSurvey answers = new DBFirstSurvey();
        answers.insert("username", taken);
        for (String column : new String[]{"childBirthday_", "childGender_", "ownIncome", "incomeOfFamily",
                "homePhoneNumber", "bankaccount", "numberCar", "numberMotor", "numberMobile"})
            answers.insert(column, column.equals("childBirthday_") ? "01/01/2015" : "0");
        open();
        TextView result = question().getView().findViewById(R.id.confirm_result);
        waitUntil(() -> result.getText().toString().contains("This user name is already used"));
        assertEquals(0, new DBFirstSurvey().getLastQuestion());
    }

    @Test
    public void choiceRulesWarnOrRefuse() throws Exception {
        logInInitialMember();
        String[] questions = MyApplication.getAppContext().getResources().getStringArray(R.array.changeinfo_long_question);
        // a student of 50 or more is warned and stays on the question
        answeredBefore(8, "01/01/1960");
        open();
        assertEquals(questions[1], questionText());
        Fragment before = question();
        choose(3);
        assertEquals(activity.getString(R.string.error_not_reasonable_age_career), message());
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(question() == before);
        pick(2);

        // family income below own income is refused
        answeredBefore(19, "01/01/1960");
        open();
        assertEquals(questions[13], questionText());
        pick(3);
        before = question();
        choose(1);
        assertEquals(activity.getString(R.string.error_not_reasonable_familyincome), message());
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(question() == before);
        pick(3);
        assertEquals(questions[15], questionText());
    }

    @Test
    public void everyChildNeedsAGenderAndAPlausibleBirthday() throws Exception {
        logInInitialMember();
        answeredBefore(17, "01/01/1990");
        open();
        assertEquals(activity.getResources().getStringArray(R.array.changeinfo_long_question)[10], questionText());
        Fragment before = question();
        choose(0);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(activity.getString(R.string.notice_info_update_children_gender), message());

        choose(0);
        dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        RadioGroup gender = findView(dialog.getCustomView(), RadioGroup.class);
        ((RadioButton) gender.getChildAt(1)).setChecked(true);
        EditText birthday = findView(dialog.getCustomView(), EditText.class);
        birthday.setText("01/01/2000");
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(activity.getString(R.string.error_not_reasonable), message());
        assertTrue(question() == before);

        choose(0);
        dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((RadioButton) findView(dialog.getCustomView(), RadioGroup.class).getChildAt(1)).setChecked(true);
        findView(dialog.getCustomView(), EditText.class).setText("01/01/2015");
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        waitForNext(before);
        assertEquals("01/01/2015", new DBFirstSurvey().getValueDataString("childBirthday_"));
        assertEquals("1", new DBFirstSurvey().getValueDataString("childGender_"));
    }

    private static <T extends View> T findView(View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = findView(group.getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
