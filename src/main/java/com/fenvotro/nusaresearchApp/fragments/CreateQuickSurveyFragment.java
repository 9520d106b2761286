/*
 * Builds a quick survey form of one question and a growing list of answer rows, then posts it to
 * the quick-survey create endpoint. Answer rows are inserted into answerContainer just before its
 * last child, the add-answer button, so every count and loop in the class treats that last child
 * as something other than a row. Pressing the action bar's save button runs isValidSurvey. That
 * call fills the question and answers fields, which the request then sends, and a success response
 * resets the form to two empty rows. The status bar is recoloured while the fragment is shown and
 * restored when it detaches.
 */
package com.fenvotro.nusaresearchApp.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.android.volley.VolleyError;
import com.balysv.materialripple.MaterialRippleLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.fenvotro.nusaresearchApp.MyApplication;
import com.fenvotro.nusaresearchApp.R;
import com.fenvotro.nusaresearchApp.extras.CustomActionBar;
import com.fenvotro.nusaresearchApp.extras.LoadingDialog;
import com.fenvotro.nusaresearchApp.extras.Utils;
import com.fenvotro.nusaresearchApp.requestors.JsonRequestCallback;
import com.fenvotro.nusaresearchApp.requestors.Requestor;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateQuickSurveyFragment extends Fragment {

    LinearLayout answerContainer;
    MaterialRippleLayout btnAddAnswer;
    EditText txtQuestion;

    CustomActionBar actionBar;

    FragmentManager fragmentManager;

    /**
     * Child count at or below which a row's remove button only clears its text. Two answer rows
     * plus the add-answer button make three children, so at least two rows always remain.
     */
    final int LEAST_ANSWERS = 3;

    /**
     * Filled by isValidSurvey right before sending; answers holds each non-empty answer followed
     * by a newline.
     */
    String question = null, answers = null;

    private FirebaseAnalytics mFirebaseAnalytics;

    public static CreateQuickSurveyFragment newInstance() {

        return new CreateQuickSurveyFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mFirebaseAnalytics == null) {
            mFirebaseAnalytics = MyApplication.getDefaultFirebaseAnalytics();
        }
        fragmentManager = getActivity().getSupportFragmentManager();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_create_quick_survey, container, false);

        Window window = getActivity().getWindow();
        // setStatusBarColor only shows once system bar backgrounds are drawn and translucency is
        // off; onDetach puts colorPrimaryDark back.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setStatusBarColor(Utils.getColor(getContext(), R.color.blueDark));

        answerContainer = (LinearLayout) view.findViewById(R.id.quick_answer_container);
        btnAddAnswer = (MaterialRippleLayout) view.findViewById(R.id.btn_add_answer);
        txtQuestion = (EditText) view.findViewById(R.id.txt_quick_question);
        actionBar = new CustomActionBar(view, getActivity(), new CustomActionBar.SaveCallback() {
            @Override
            public void click() {
                Utils.hideKeyBoard(getActivity());

                // Validation also stores question and answers, so it must run before the parameter
                // map is built from them.
                if (!isValidSurvey()) {
                    Utils.createSnackBar(getActivity(), R.string.error_input_question_ansers).show();
                    return;
                }

                HashMap<String, String> surveyParams = new HashMap<>();
                surveyParams.put("question", question);
                surveyParams.put("answers", answers);

                final LoadingDialog loadingDialog = new LoadingDialog(getActivity());
                loadingDialog.setTitle(getResources().getString(R.string.title_sending));
                loadingDialog.setCancelable(true);
                loadingDialog.showDialog();
                Requestor.post("https://survey-api.example/public/api/quick-survey/create", surveyParams, getContext(), new JsonRequestCallback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        // The dialog is hidden before the isAdded check so it closes even if the
                        // fragment has left its activity; the snackbar and clearing below need the
                        // fragment attached.
                        loadingDialog.hideDialog();
                        if (!isAdded()) return;

                        // A response with neither a true "success" nor a true "error" shows the
                        // unexpected-error message; only a success clears the inputs.
                        try {
                            String message = getResources().getString(R.string.error_unexpected);
                            if (Utils.contains(response, "success") && response.getBoolean("success")) {
                                message = getResources().getString(R.string.message_created_quick_survey);
                                clearInputs();
                            } else if (Utils.contains(response, "error") && response.getBoolean("error")) {
                                message = response.getString("message");
                            }

                            Utils.createSnackBar(getActivity(), message).show();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            FirebaseCrashlytics.getInstance().recordException(e);
                        }
                    }

                    @Override
                    public void onError(VolleyError error) {
                        // A network failure only closes the dialog; no message is shown and the
                        // typed inputs stay as they are.
                        loadingDialog.hideDialog();
                    }
                });
            }
        });
        actionBar.setTitle(getResources().getString(R.string.title_create_quick));
        actionBar.showSaveButton();
        actionBar.setBtnSaveTitle(getResources().getString(R.string.title_send));
        actionBar.setBackgroundColor(Utils.getColor(getContext(), R.color.color_info));
        actionBar.setBackIcon(R.drawable.ic_close_white_24dp);

        btnAddAnswer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The child count includes the add-answer button, so it already equals the new
                // row's number. With two rows the count is 3, and the hint ends in 3.
                String hint = getResources().getString(R.string.hint_answer) + " " + answerContainer.getChildCount();
                inflateEditRow(hint);
            }
        });

        // The form starts with the two rows that validation needs filled. Each inflateEditRow call
        // takes focus for its own field, which is why focus is moved back to the first row
        // afterwards.
        inflateEditRow(getString(R.string.hint_answer) + " 1");
        inflateEditRow(getString(R.string.hint_answer) + " 2");
        //Set focus on first row by default
        answerContainer.getChildAt(0).requestFocus();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mFirebaseAnalytics == null) {
            mFirebaseAnalytics = MyApplication.getDefaultFirebaseAnalytics();
        }
        Utils.GATracker(mFirebaseAnalytics, FirebaseAnalytics.Param.SCREEN_NAME, "Quick - Create quick survey screen");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Undoes the status bar colour set in onCreateView and closes any open keyboard on
        // leaving.
        getActivity().getWindow().setStatusBarColor(Utils.getColor(getContext(), R.color.colorPrimaryDark));
        Utils.hideKeyBoard(getActivity());
    }

    /**
     * Inflate a new row.
     *
     * @param hint hint text of the answer field
     */
    private void inflateEditRow(String hint) {

        LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The row is inflated without a parent, so its layout params are set by hand: wrap content
        // with a 16dp bottom gap.
        View rowView = layoutInflater.inflate(R.layout.item_quick_answer, null);
        LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParam.setMargins(0, 0, 0, Utils.DpToPx(16));
        rowView.setLayoutParams(layoutParam);

        final ImageButton btnRemoveRow = (ImageButton) rowView.findViewById(R.id.btn_remove);
        final EditText editText = (EditText) rowView.findViewById(R.id.txt_quick_answer);
        editText.setHint(hint);
        // The remove button stays hidden while the field is empty; the watcher below shows it as
        // soon as the field holds text and hides it again when emptied.
        btnRemoveRow.setVisibility(View.INVISIBLE);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().isEmpty()) {
                    btnRemoveRow.setVisibility(View.INVISIBLE);
                } else {
                    btnRemoveRow.setVisibility(View.VISIBLE);
                }
            }
        });

        btnRemoveRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //Prevent the last 2 elements (input fields) from being removed
                if (answerContainer.getChildCount() > LEAST_ANSWERS) {
                    // Removes the view holding the button, which is the whole row. With three or
                    // fewer children the row is kept and only emptied. For example, 4 rows plus
                    // the button make 5 children, so the row is removed and 4 children are left.
                    answerContainer.removeView((View) v.getParent());
                } else {
                    editText.setText(null);
                }
            }
        });

        // Index childCount - 1 puts the row just before the add-answer button, keeping the button
        // last.
        answerContainer.addView(rowView, answerContainer.getChildCount() - 1);
    }

    /**
     * Returns true only when the question is non-empty and at least two answer rows hold text;
     * empty rows are skipped. For example, rows Yes, empty, No give answers "Yes\nNo\n" with a
     * count of 2, so the survey is valid.
     */
    private boolean isValidSurvey() {
        // Both fields are reset first so each check starts fresh, and answers from an earlier
        // attempt are not appended to again.
        question = answers = null;

        boolean isValid = false;
        int validCount = 0;

        if (!txtQuestion.getText().toString().isEmpty()) {
            question = txtQuestion.getText().toString();
        } else {
            return isValid;
        }

        //Minus 1 because there is a add-answer btn
        for (int i = 0; i < answerContainer.getChildCount() - 1; i++) {
            EditText answerInput = (EditText) answerContainer.getChildAt(i).findViewById(R.id.txt_quick_answer);
            String answer = answerInput.getText().toString();

            if (!answer.isEmpty()) {
                answers = (answers == null ? "" : answers) + answer + "\n";
                validCount++;
            }

            if (validCount >= 2) {
                isValid = true;
            }
        }

        return isValid;
    }

    private void clearInputs() {
        txtQuestion.setText(null);
        // Starts at the last answer row, skipping the add-answer button, and walks down: rows past
        // index 1 are removed and the first two are emptied. For example, 4 rows plus the button
        // give 5 children, so i runs 3 (removed), 2 (removed), then 1 and 0 (cleared).
        for (int i = answerContainer.getChildCount() - 1 - 1; i >= 0; i--) {
            if (i > 1) {//#1 - 0, #2 - 1
                answerContainer.removeViewAt(i);
            } else {
                EditText answer = (EditText) answerContainer.getChildAt(i).findViewById(R.id.txt_quick_answer);
                answer.setText(null);
            }
        }
    }
}
