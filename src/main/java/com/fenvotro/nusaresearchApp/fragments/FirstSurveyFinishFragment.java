/*
 * Registration-finish screen: as soon as its view is created it reads the stored first-survey
 * answers, reshapes them into request parameters and posts them to the change-information
 * endpoint. setData formats the birthday as day/month/year and splits the space-separated child
 * birthday and gender strings into numbered keys. It also turns stored list positions into answer
 * values through FirstSurveyActivity.getDataValue. sendFinishRegisterInfo trims the credentials,
 * posts the map, and on a success or error reply updates the result text and calls removeData on
 * the answer store. The back key pops the whole back stack, and the link restarts MainActivity in
 * a fresh task.
 */
package com.fenvotro.nusaresearchApp.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.android.volley.VolleyError;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.fenvotro.nusaresearchApp.MyApplication;
import com.fenvotro.nusaresearchApp.R;
import com.fenvotro.nusaresearchApp.activities.FirstSurveyActivity;
import com.fenvotro.nusaresearchApp.activities.MainActivity;
import com.fenvotro.nusaresearchApp.database.DBFirstSurvey;
import com.fenvotro.nusaresearchApp.extras.Utils;
import com.fenvotro.nusaresearchApp.logging.L;
import com.fenvotro.nusaresearchApp.requestors.JsonRequestCallback;
import com.fenvotro.nusaresearchApp.requestors.Requestor;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FirstSurveyFinishFragment extends Fragment {
    private FirebaseAnalytics mFirebaseAnalytics;
    TextView tvConfirmResult;
    TextView tvConfirmMessage;
    HashMap<String, String> params;
    /**
     * Answer columns whose stored value is a list position that must be turned into a value before
     * sending. Entry i pairs with entry i of LIST_ID_CHANGE_POSITION, so both arrays must keep the
     * same order and length (16 each).
     */
    final String[] LIST_COLUMN_CHANGE_POSITION =
            {
                    "career",
                    "occupation",
                    "province",
                    "livingcity",

                    "switchBoard",
                    "numChild",

                    "memberOfFamily",
                    "ownIncome",
                    "incomeOfFamily",

                    "bankaccount",
                    "numberCar",
                    "numberMotor",
                    "numberMobile",

                    "studyLevel",
                    "duty",
                    "homeModel"
            };
    /**
     * Question ids paired by index with the column names above; they match the ids in
     * FirstSurveySingleChoiceFragment's switch, e.g. career is 3, studyLevel 2 and homeModel 8.
     */
    final Integer[] LIST_ID_CHANGE_POSITION =
            {
                    3,
                    4,
                    5,
                    6,
                    9,
                    10,
                    12,
                    13,
                    14,
                    16,
                    17,
                    18,
                    19,
                    2,
                    1,
                    8
            };
    DBFirstSurvey dbFirstSurveyData = new DBFirstSurvey();
    FirstSurveyActivity firstSurveyActivity = new FirstSurveyActivity();
    /**
     * Shared with setData, which loads the parsed birthday into it to read the year, month and day
     * fields.
     */
    Calendar calendar = Calendar.getInstance();

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_first_survey_finish, container, false);
        tvConfirmResult = (TextView) v.findViewById(R.id.confirm_result);
        tvConfirmMessage = (TextView) v.findViewById(R.id.confirm_message);
        TextView gotoSurveyPage = (TextView) v.findViewById(R.id.goto_survey_page);
        // setData returns null if the birthday fails to parse; then nothing is sent and the
        // progress shows the failure.
        params = setData();
        if (params == null) {
            firstSurveyActivity.onProgressFail();
            tvConfirmResult.setText(R.string.error_birthday_invalid);
        } else {
            sendFinishRegisterInfo(params);
        }

        // NEW_TASK together with CLEAR_TASK ends every activity in the current task before
        // MainActivity starts, so back from there cannot return to the survey.
        gotoSurveyPage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), MainActivity.class);
                intent.putExtra("pageID", 1);
                intent.putExtra("isRedirect", true);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                getActivity().startActivity(intent);
                getActivity().finish();
            }
        });
        return v;
    }

    /**
     * Edits params in place. A null phone or password is removed rather than sent. A present
     * password is also sent as rePassword. A key that is absent also reads as null here, so remove
     * is then a no-op.
     */
    private void sendFinishRegisterInfo(final HashMap<String, String> params) {
        if (params.get("cellPhoneNumber") == null) {
            params.remove("cellPhoneNumber");
        }
        if (params.get("password") == null) {
            params.remove("password");
        } else {
            params.put("rePassword", params.get("password"));
        }

        Requestor.post(
                "https://panel-api.example/public/api/user/change-information",
                params,
                getContext(),
                new JsonRequestCallback() {
                    @Override
                    public void onSuccess(JSONObject result) {
                        try {
                            // Success needs a success key holding true. Otherwise a reply with an
                            // error key takes the failure branch, and any other reply changes
                            // nothing on screen.
                            if (Utils.contains(result, "success") && result.getBoolean("success")) {
                                if (Utils.contains(result, "data")) {
                                    JSONObject data = result.getJSONObject("data");
                                    String message = data.getString("message");

                                    // An empty message keeps the layout's default result text.
                                    if (!message.isEmpty()) {
                                        tvConfirmResult.setText(message);
                                    }
                                }
                                Utils.logCompletedRegistrationEvent();
                                firstSurveyActivity.onProgressDone();
                                // The user name comes from the stored survey answers that setData
                                // copied into params.
                                Utils.setUserName(params.get("username"));
                                MyApplication.saveToPreferences("requestInfo", false);
                                // getContext is null once the fragment is detached, so the toast
                                // is skipped then.
                                if(getContext() != null)
                                    L.t(getContext(), getContext().getResources().getString(R.string.success_finish_register));
                                // Both callbacks are empty, so this reply has no effect inside
                                // this fragment.
                                MyApplication.getMeApiInfoWithTTL(getContext(), -1L, new JsonRequestCallback() {
                                    @Override
                                    public void onSuccess(JSONObject result) {

                                    }

                                    @Override
                                    public void onError(VolleyError error) {

                                    }
                                });
                                dbFirstSurveyData.removeData();
                            } else if (Utils.contains(result, "error")) {
                                firstSurveyActivity.onProgressFail();
                                JSONArray errorArr = result.getJSONArray("errors");
                                String message = Utils.getErrorMessageFromServer(errorArr);
                                tvConfirmResult.setText(message);
                                dbFirstSurveyData.removeData();
                            }
                        } catch (JSONException e) {
                            // A malformed reply leaves the screen unchanged and keeps the stored
                            // answers; the exception is only printed and recorded.
                            e.printStackTrace();
                            FirebaseCrashlytics.getInstance().recordException(e);
                        }
                    }

                    // Network failures are ignored: the progress state is not updated and the
                    // stored answers are kept.
                    @Override
                    public void onError(VolleyError error) {

                    }
                }
        );
    }

    /**
     * Returns the stored answers reshaped for the request, or null when the birthday cannot be
     * parsed. Example: a birthday parsed as 5 March 1990 becomes "5/3/1990". Calendar.MONTH counts
     * from 0, hence the +1, and no field is zero-padded.
     */
    private HashMap<String, String> setData() {
        try {
            HashMap<String, String> answers = dbFirstSurveyData.getData();
            // A missing birthday reaches the parser as the text "null", since String.valueOf turns
            // a null into that string.
            Date birthday = Utils.StringToDate(String.valueOf(answers.get("birthday")), null);
            calendar.setTime(birthday);
            String fullYear = String.valueOf(calendar.get(Calendar.YEAR));
            String month = String.valueOf(calendar.get(Calendar.MONTH) + 1);
            String date = String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));

            answers.remove("birthday");
            answers.put("birthday", date + "/" + month + "/" + fullYear);

            // Example: "a b" under childBirthday_ becomes childBirthday_1 = "a" and
            // childBirthday_2 = "b". A missing key gives the text "null", which splits into one
            // entry, childBirthday_1 = "null".
            String[] childBirth = String.valueOf(answers.get("childBirthday_")).split(" ");
            for (int i =0; i< childBirth.length; i++){
                String d = childBirth[i];
                answers.remove("childBirthday_");
                answers.put("childBirthday_"+(i+1), d);
            }
            // The combined key is dropped so only the numbered keys are sent; the same is done for
            // genders below.
            answers.remove("childBirthday_");

            String[] childGender = String.valueOf(answers.get("childGender_")).split(" ");
            for (int i =0; i< childGender.length; i++){
                String d = childGender[i];
                answers.remove("childGender_");
                answers.put("childGender_"+(i+1), d);
            }
            answers.remove("childGender_");

            // Each non-empty stored value is a position as a decimal string. getDataValue maps it,
            // using the paired question id, to the value that is sent. Missing or empty columns
            // keep what they had.
            for (int i =0; i< LIST_COLUMN_CHANGE_POSITION.length; i ++){
                String dataValue = answers.get(LIST_COLUMN_CHANGE_POSITION[i]);
                if (dataValue != null && !dataValue.isEmpty()) {
                    String answerValue =
                            String.valueOf(firstSurveyActivity.getDataValue(LIST_ID_CHANGE_POSITION[i], Integer.parseInt(dataValue), getContext()));
                    answers.put(LIST_COLUMN_CHANGE_POSITION[i], answerValue);

                    // When numChild converts to "6", "0" is sent instead.
                    if ("numChild".equals(LIST_COLUMN_CHANGE_POSITION[i]) && "6".equals(answerValue)) {
                        answers.put(LIST_COLUMN_CHANGE_POSITION[i], "0");
                    }
                }
            }

            // Added to every parameter map built here.
            answers.put("app", "true");
            return answers;

        } catch (ParseException e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return null;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // The analytics instance is fetched once and reused on later resumes.
        if (mFirebaseAnalytics == null) {
            mFirebaseAnalytics = MyApplication.getDefaultFirebaseAnalytics();
        }
        Utils.GATracker(mFirebaseAnalytics, "screen_name", "Signup - Finish Register");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getView is null when onCreateView returned no view, so no key listener can be set.
        if(getView() == null){
            return;
        }

        // The view must be focusable and focused to receive key events at all.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener( new View.OnKeyListener()
        {
            @Override
            public boolean onKey( View v, int keyCode, KeyEvent event ) {

                // A null name with POP_BACK_STACK_INCLUSIVE pops every back-stack entry. True is
                // returned for every key, not only back, so all key events reaching this view are
                // consumed.
                if( keyCode == KeyEvent.KEYCODE_BACK )
                {
                    getActivity().getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                }
                return true;
            }
        } );
    }
}
