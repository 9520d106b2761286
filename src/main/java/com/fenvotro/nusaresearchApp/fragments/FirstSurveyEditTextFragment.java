/*
 * Shows one free-text question of the first survey, chosen by the question ID passed in, and
 * handles checking and saving its answer. onCreateView reads the ID and text from the arguments,
 * then setContentData sets the storage key, hint and input type for that ID, fills in any stored
 * answer and attaches listeners. Each edit is checked locally with
 * FirstSurveyActivity.ValidateFirstSurveyAnswer, and the keyboard Done action sends the answer to
 * checkInputValid, which posts it to the server, saves it on success and moves to the next
 * question. The static DBFirstSurvey store is shared by every instance, and saveData depends on
 * dataColumnKey having been set by setContentData first. For questions 22 and 23 an account lookup
 * may skip the question forward or back, following the static FirstSurveyActivity.action.
 */
package com.fenvotro.nusaresearchApp.fragments;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.volley.VolleyError;
import com.google.android.gms.common.util.ArrayUtils;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.fenvotro.nusaresearchApp.MyApplication;
import com.fenvotro.nusaresearchApp.R;
import com.fenvotro.nusaresearchApp.activities.FirstSurveyActivity;
import com.fenvotro.nusaresearchApp.database.DBFirstSurvey;
import com.fenvotro.nusaresearchApp.extras.Utils;
import com.fenvotro.nusaresearchApp.requestors.JsonRequestCallback;
import com.fenvotro.nusaresearchApp.requestors.Requestor;

import java.util.HashMap;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class FirstSurveyEditTextFragment extends Fragment {
    /**
     * Static, so every instance of this fragment, including ones the system recreates, reads and
     * writes the same answer store.
     */
    private static final DBFirstSurvey dbFirstSurveyData = new DBFirstSurvey();
    private final FirstSurveyActivity firstSurveyActivity = new FirstSurveyActivity();
    /**
     * Only these question IDs keep the "later" link that follows whether the field is empty; any
     * other ID gets no such listener.
     */
    private final int[] canDoLaterQuestion = {22, 23};
    /**
     * For IDs in this list the Done action is rebound further down so the answer is always checked
     * on the server before it is saved; ID 15 is not in the list.
     */
    private final int[] arrayNeedValidateOnServer = {20, 21, 22, 23, 25, 26, 7};
    TextInputLayout tilAnswer, tilAnswerConfirm;
    TextView txtLaterInfo, tvQuestion;
    EditText txtAnswer, txtAnswerConfirm;
    View view;
    /**
     * Read from the arguments, so a fragment recreated by the system keeps its own question.
     */
    private int currentQuestionID;
    /**
     * saveData writes under the key that this fragment's question set.
     */
    private String dataColumnKey, question;
    /**
     * Holds only the result of the most recent local validation; each text change or Done action
     * overwrites it.
     */
    FirstSurveyActivity.ValidateFirstSurveyAnswer validateInfo;

    /**
     * Stores the ID and text under the same "questionID" and "question" keys that onCreateView
     * reads back, so the fragment should be created through this method.
     */
    public static FirstSurveyEditTextFragment newInstance(int questionID, String questionText) {
        FirstSurveyEditTextFragment fragment = new FirstSurveyEditTextFragment();
        Bundle args = new Bundle();
        args.putInt("questionID", questionID);
        args.putString("question", questionText);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.first_survey_edit_text, container, false);
        // requireArguments throws if the fragment was built without arguments.
        currentQuestionID = requireArguments().getInt("questionID");
        question = requireArguments().getString("question");

        setContentData();
        return view;
    }

    // Method to set up the fragment layout and handle user input
    private void setContentData() {
        hideDialog(); // Hide dialog (loading) if visible at this moment

        //-----  Initialize Variables
        tilAnswer = view.findViewById(R.id.til_first_survey_text_answer);
        tilAnswerConfirm = view.findViewById(R.id.til_first_survey_text_answer_confirm);
        txtAnswer = view.findViewById(R.id.first_survey_text_answer);
        txtAnswerConfirm = view.findViewById(R.id.first_survey_text_answer_confirm);
        // Hidden by default; only question 23 shows the confirm field.
        tilAnswerConfirm.setVisibility(View.GONE);
        tvQuestion = view.findViewById(R.id.first_survey_text_question);
        tvQuestion.setText(question);

        //-----  Set up the "I will do it later" option
        setupLaterInfo();

        //----- Set the data key, hint and input type for the current question
        switch (currentQuestionID) {
            // txtLaterInfo was looked up by setupLaterInfo just above, and cases 22, 23 and
            // default change its visibility, so that call must come before this switch.
            case 20:
                dataColumnKey = "username";
                tilAnswer.setHint(requireContext().getString(R.string.title_username));
                break;
            case 21:
                dataColumnKey = "Fullname";
                tilAnswer.setHint(requireContext().getString(R.string.title_fullName));
                txtAnswer.setRawInputType(InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
                break;
            case 22:
                // The lookup is asynchronous, so the callback runs after this view is built. Its
                // response is not read; instead, if the stored preference says a phone number
                // exists, the question is skipped. "next" or "none" moves forward and "back" moves
                // back, and action is reset to "none" before moving. Errors are ignored, so the
                // question just stays on screen.
                MyApplication.getMeApiInfo(getContext(), new JsonRequestCallback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        // Check if user already have filled the phone number data.
                        if (MyApplication.readFromPreferences("isHavePhoneNumber", false)) {
                            if (Objects.equals(FirstSurveyActivity.action, "next") || Objects.equals(FirstSurveyActivity.action, "none")) {
                                FirstSurveyActivity.action = "none";
                                firstSurveyActivity.moveToNextQuestion();
                            } else if (Objects.equals(FirstSurveyActivity.action, "back")) {
                                FirstSurveyActivity.action = "none";
                                firstSurveyActivity.moveToPrevQuestion();
                            }
                        }
                    }

                    @Override
                    public void onError(VolleyError error) {

                    }
                });

                dataColumnKey = "cellPhoneNumber";
                txtLaterInfo.setVisibility(View.VISIBLE);
                tilAnswer.setHint(requireContext().getString(R.string.title_phoneNumber));
                // setCompoundDrawables draws nothing unless bounds are set, so the icon is given a
                // 60 by 60 pixel box here.
                Drawable img = requireContext().getDrawable(R.drawable.ensign);
                img.setBounds(0, 0, 60, 60);
                txtAnswer.setCompoundDrawables(img, null, null, null);
                txtAnswer.setRawInputType(InputType.TYPE_TEXT_VARIATION_PHONETIC);
                // setInputType replaces the raw type set just above, so the field ends up with the
                // number input class.
                txtAnswer.setInputType(InputType.TYPE_CLASS_NUMBER);
                break;
            case 23:
                // Same skip logic as question 22, driven by the stored password preference
                // instead.
                MyApplication.getMeApiInfo(getContext(), new JsonRequestCallback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        // Check if user already have filled the password data.
                        if (MyApplication.readFromPreferences("isHavePassword", false)) {
                            if (Objects.equals(FirstSurveyActivity.action, "next") || Objects.equals(FirstSurveyActivity.action, "none")) {
                                FirstSurveyActivity.action = "none";
                                firstSurveyActivity.moveToNextQuestion();
                            } else if (Objects.equals(FirstSurveyActivity.action, "back")) {
                                FirstSurveyActivity.action = "none";
                                firstSurveyActivity.moveToPrevQuestion();
                            }
                        }
                    }

                    @Override
                    public void onError(VolleyError error) {

                    }
                });

                // Clears any stored password before the prefill step below reads the "password"
                // key.
                dbFirstSurveyData.removeAnswer("password");

                dataColumnKey = "password";
                txtLaterInfo.setVisibility(View.VISIBLE);
                tilAnswerConfirm.setVisibility(View.VISIBLE);
                // The password variation only takes effect combined with the text class, which
                // masks the typed characters.
                txtAnswer.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                txtAnswerConfirm.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                tilAnswer.setHint(requireContext().getString(R.string.title_password));
                tilAnswerConfirm.setHint(requireContext().getString(R.string.title_retype_new_password));
                break;
            case 25:
                dataColumnKey = "birthday";
                tilAnswer.setHint(requireContext().getString(R.string.title_birthday));
                break;
            case 26:
                dataColumnKey = "rg_noktp";
                tilAnswer.setHint(requireContext().getString(R.string.title_id_number));
                txtAnswer.setRawInputType(InputType.TYPE_CLASS_NUMBER);
                break;
            case 7:
                dataColumnKey = "detailAddress";
                tilAnswer.setHint(requireContext().getString(R.string.title_address));
                break;
            case 15:
                dataColumnKey = "homePhoneNumber";
                tilAnswer.setHint(requireContext().getString(R.string.title_info_home_tel));
                txtAnswer.setRawInputType(InputType.TYPE_CLASS_PHONE);
                break;
            default:
                // Any ID not listed above leaves dataColumnKey null and hides the later link.
                txtLaterInfo.setVisibility((View.GONE));
        }

        //----- Search and get saved or pre-filled data from the local database and auto show it
        try {
            // Button 2 is shown only when a non-empty answer is already stored. Any exception is
            // logged to Crashlytics and building the screen goes on.
            String savedAnswer = dbFirstSurveyData.getValueDataString(dataColumnKey);
            if (savedAnswer == null || savedAnswer.equals("")) {
                firstSurveyActivity.setVisibilityForButton(2, false);
            } else {
                // This text is set before any TextWatcher is added below, so the stored answer
                // does not trigger validation or saving.
                txtAnswer.setText(savedAnswer);
                firstSurveyActivity.setVisibilityForButton(2, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        //----- if user clicks "done" button (Enter) on keyboard, then proceed to validate data inside
        if (currentQuestionID == 23) {
            // On Done in the confirm field the order is: the two fields must match, then the
            // format is checked locally, and only then is the server asked. Returning false leaves
            // the action unconsumed, so the keyboard still does its default Done handling.
            txtAnswerConfirm.setOnEditorActionListener((v, actionId, event) -> {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    tilAnswerConfirm.setError(null);
                    firstSurveyActivity.setVisibilityForButton(2, false);

                    // Check password match with confirm password
                    if (!txtAnswer.getText().toString().equals(txtAnswerConfirm.getText().toString())) {
                        String msgError = "Ketik ulang kata sandi tidak cocok, periksa kembali";
                        firstSurveyActivity.showInformMessage(msgError, true);
                        // A single space marks the field in error without showing text under it;
                        // the message itself is shown by the activity.
                        tilAnswer.setError(" ");
                    } else {
                        // Check password format is valid or not.
                        validateInfo = new FirstSurveyActivity.ValidateFirstSurveyAnswer(getContext(), currentQuestionID, txtAnswer.getText().toString()).validateData();
                        if (validateInfo.getError() != null) {
                            firstSurveyActivity.showInformMessage(validateInfo.getError(), true);
                            tilAnswer.setError(" ");
                        } else {
                            firstSurveyActivity.hideInformMessage();
                            tilAnswer.setError(null);
                            checkInputValid(currentQuestionID, String.valueOf(txtAnswer.getText()));
                        }
                    }
                }
                return false;
            });
        }

        //----- User chooses a date from a calendar dialog
        // Check the data have error or have a valid format
        if (currentQuestionID == 25) {
            // The field cannot take focus from a touch, so no keyboard opens; a tap opens the date
            // dialog from Utils.birthdayBuilder, which is handed txtAnswer.
            txtAnswer.setFocusableInTouchMode(false);
            txtAnswer.setOnClickListener(v -> {
                tilAnswer.setError(null);
                Utils.birthdayBuilder(getActivity(), txtAnswer).show();
            });

            txtAnswer.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    tilAnswer.setError(null);
                    if (currentQuestionID != 22) {
                        firstSurveyActivity.setVisibilityForButton(2, false);
                    }

                    firstSurveyActivity.setVisibilityForButton(2, false);
                    // The birthday is checked on every change and saved locally right away when
                    // there is neither an error nor a warning. There is no server round trip from
                    // here.
                    validateInfo = new FirstSurveyActivity.ValidateFirstSurveyAnswer(getContext(), currentQuestionID, String.valueOf(txtAnswer.getText())).validateData();
                    if (validateInfo.getError() != null) {
                        firstSurveyActivity.showInformMessage(validateInfo.getError(), true);
                        tilAnswer.setError(" ");
                    } else {
                        // A warning is shown in its non-error style and the field is not marked,
                        // but the value is not saved and button 2 stays hidden.
                        if (validateInfo.getWarning() != null) {
                            firstSurveyActivity.showInformMessage(validateInfo.getWarning(), false);
                            tilAnswer.setError(null);
                        } else {
                            saveData(String.valueOf(txtAnswer.getText()));
                            firstSurveyActivity.setVisibilityForButton(2, true);
                            firstSurveyActivity.hideInformMessage();
                            tilAnswer.setError(null);
                        }
                    }
                }
            });
        } else {
            //----- if user clicks "done" button (Enter) on keyboard, then proceed to validate data inside
            txtAnswer.setOnEditorActionListener((v, actionId, event) -> {
                // For all other IDs, Done checks the format locally and, if there is no error,
                // passes the text to checkInputValid for the server check. ID 15 also reaches the
                // server this way.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    tilAnswer.setError(null);
                    firstSurveyActivity.setVisibilityForButton(2, false);

                    validateInfo = new FirstSurveyActivity.ValidateFirstSurveyAnswer(getContext(), currentQuestionID, txtAnswer.getText().toString()).validateData();
                    if (validateInfo.getError() != null) {
                        firstSurveyActivity.showInformMessage(validateInfo.getError(), true);
                        tilAnswer.setError(" ");
                    } else {
                        firstSurveyActivity.hideInformMessage();
                        tilAnswer.setError(null);

                        checkInputValid(currentQuestionID, String.valueOf(txtAnswer.getText()));
                    }
                }
                return false;
            });

            //----- Do the format check for questions that require it
            txtAnswer.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    tilAnswer.setError(null);
                    firstSurveyActivity.setVisibilityForButton(2, false);

                    // This watcher only shows or clears messages. It never saves, and button 2
                    // stays hidden after each edit until a server check succeeds.
                    validateInfo = new FirstSurveyActivity.ValidateFirstSurveyAnswer(getContext(), currentQuestionID, s.toString()).validateData();
                    if (validateInfo.getError() != null) {
                        firstSurveyActivity.showInformMessage(validateInfo.getError(), true);
                        tilAnswer.setError(" ");
                    } else {
                        if (validateInfo.getWarning() != null) {
                            firstSurveyActivity.showInformMessage(validateInfo.getWarning(), false);
                            tilAnswer.setError(null);
                        } else {
                            firstSurveyActivity.hideInformMessage();
                            tilAnswer.setError(null);
                        }
                    }
                }
            });
        }

        //----- Listener to validate the data on the server for questions that need it, then save it
        if (ArrayUtils.contains(arrayNeedValidateOnServer, currentQuestionID)) {
            // setOnEditorActionListener keeps a single listener, so for IDs in this list this
            // replaces the Done handler set above. For question 23 it is set on the first password
            // field, while the match check is bound to the confirm field.
            txtAnswer.setOnEditorActionListener((v, actionId, event) -> {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    firstSurveyActivity.setVisibilityForButton(2, false);

                    validateInfo = new FirstSurveyActivity.ValidateFirstSurveyAnswer(getContext(), currentQuestionID, txtAnswer.getText().toString()).validateData();
                    if (validateInfo.getError() != null) {
                        firstSurveyActivity.showInformMessage(validateInfo.getError(), true);
                        tilAnswer.setError(" ");
                    } else {
                        firstSurveyActivity.hideInformMessage();
                        tilAnswer.setError(null);

                        checkInputValid(currentQuestionID, String.valueOf(txtAnswer.getText()));
                    }
                }
                return false;
            });
        }

        //----- Set a listener to see whether an item is not empty or not. if the item is not empty then it will disable the txtLaterInfo
        if (ArrayUtils.contains(canDoLaterQuestion, currentQuestionID)) {
            // The starting visibility follows the text filled in from storage: any stored answer
            // hides the later link.
            if (txtAnswer.getText().toString().length() != 0) {
                txtLaterInfo.setVisibility(View.GONE);
            } else {
                txtLaterInfo.setVisibility(View.VISIBLE);
            }

            // TextWatchers add up rather than replace one another, so this runs alongside the
            // validation watcher attached above.
            txtAnswer.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (s.length() != 0) {
                        txtLaterInfo.setVisibility(View.GONE);
                    } else {
                        txtLaterInfo.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    // Method to setup txtLaterInfo
    private void setupLaterInfo() {
        // Uses the field view inflated in onCreateView, so this is only valid after inflation.
        txtLaterInfo = view.findViewById(R.id.laterInfo);
        //-----  Event to handle "I will do it later" button
        txtLaterInfo.setOnClickListener(v -> {
            // If the txtAnswer is empty then it saves the empty answer; in any case it moves to the next question
            if (String.valueOf(txtAnswer.getText()).isEmpty()) {
                // Only an empty answer is stored here, which records the key with an empty value.
                // Typed text is left unsaved, and the move to the next question happens either
                // way.
                saveData(String.valueOf(txtAnswer.getText()));
            }
            firstSurveyActivity.moveToNextQuestion();
        });
    }

    // Method to check the input validation on the server
    private boolean checkInputValid(int dataId, String dataValue) {
        // The loading dialog opens before the request, and both callbacks close it.
        showDialog();

        HashMap<String, String> dataFields = new HashMap<>();

        if (dataId == 22) {
            // Only the value sent to the server has the dial code removed; the value saved on
            // success is read again from the field and keeps it.
            dataValue = Utils.removeDialCodePhoneNumber(dataValue);
        }
        dataFields.put("dataId", String.valueOf(dataId));
        dataFields.put("dataValue", dataValue);

        String url = "https://survey-panel.example/public/api/user/check-valid-first-survey-input";
        Requestor.post(url, dataFields, getContext(), new JsonRequestCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                hideDialog();
                try {
                    // The response is checked in order: an error flag that is true blocks with an
                    // error, then a true warning flag shows a warning, and anything else counts as
                    // valid. If a flag or "message" is missing or of the wrong type, JSONException
                    // is logged and nothing else changes.
                    if (Utils.contains(response, "error") && response.getBoolean("error")) {
                        String msgError = response.getString("message");
                        firstSurveyActivity.showInformMessage(msgError, true);
                        setError(" ");
                    } else if (Utils.contains(response, "warning") && response.getBoolean("warning")) {
                        String msgWarning = response.getString("message");
                        firstSurveyActivity.showInformMessage(msgWarning, false);
                    } else {
                        // The answer is read from the field again at response time rather than
                        // taken from dataValue, so it is saved with its dial code.
                        saveData(String.valueOf(txtAnswer.getText()));
                        firstSurveyActivity.setVisibilityForButton(2, true);
                        firstSurveyActivity.moveToNextQuestion();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }

            @Override
            public void onError(VolleyError error) {
                // On a network failure only the dialog is closed. No message is shown and button 2
                // stays hidden, so the user can press Done again.
                hideDialog();
            }
        });
        // Returns before the request finishes, so the result says nothing about whether the answer
        // is valid; callers ignore it.
        return true;
    }

    /**
     * Sets the error text of the main answer layout only; checkInputValid passes a space to mark
     * the field without text.
     */
    public void setError(String errorMsg) {
        tilAnswer.setError(errorMsg);
    }

    // Method to display loading dialog
    private void showDialog() {
        firstSurveyActivity.showDialog(getActivity());
    }

    // Method to hide loading dialog
    private void hideDialog() {
        firstSurveyActivity.hideDialog();
    }

    /**
     * The column comes from this fragment's dataColumnKey.
     */
    public void saveData(String value) {
        // If the question ID had no case in setContentData, dataColumnKey is still null when this
        // runs.
        dbFirstSurveyData.insert(dataColumnKey, value);
    }
}
