/*
 * Shows one quick-survey question as a list of radio buttons and posts the chosen answer. The host
 * passes a QQuestion to update, which fills views found in onCreateView, so update must come after
 * onCreateView. A successful post shows disabledVisor over the answers and notifies the
 * OnAnsweredQSurvey callback. onAttach, which runs first, takes the activity as callback when it
 * implements the interface; a DoQuickSurveyFragment found in onCreate then replaces it.
 */
package com.fenvotro.nusaresearchApp.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.fragment.app.Fragment;

import com.android.volley.VolleyError;
import com.balysv.materialripple.MaterialRippleLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.fenvotro.nusaresearchApp.MyApplication;
import com.fenvotro.nusaresearchApp.R;
import com.fenvotro.nusaresearchApp.events.OnQuickSurveyLoaded;
import com.fenvotro.nusaresearchApp.extras.Utils;
import com.fenvotro.nusaresearchApp.logging.L;
import com.fenvotro.nusaresearchApp.pojo.QQuestion;
import com.fenvotro.nusaresearchApp.requestors.JsonRequestCallback;
import com.fenvotro.nusaresearchApp.requestors.Requestor;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

public class QSAnswerFragment extends Fragment implements OnQuickSurveyLoaded {

    private FirebaseAnalytics mFirebaseAnalytics;

    TextView question;

    TextView limitedNote;

    RadioGroup groupAnswer;

    /**
     * Overlay shown over the answers when the question cannot be answered, and again after a
     * successful submit.
     */
    View disabledVisor;

    MaterialRippleLayout btnSubmit;

    TextView txtSubmit;

    private QQuestion qQuestion;

    OnAnsweredQSurvey callback;

    public static QSAnswerFragment newInstance() {
        return new QSAnswerFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Scans the activity's current fragments and keeps the first DoQuickSurveyFragment as
        // callback; the cast throws if that fragment does not implement OnAnsweredQSurvey.
        int countFragment = getActivity().getSupportFragmentManager().getFragments().size();
        mFirebaseAnalytics = MyApplication.getDefaultFirebaseAnalytics();
        for (int i = 0; i < countFragment; i++) {
            if( getActivity().getSupportFragmentManager().getFragments().get(i) instanceof DoQuickSurveyFragment ) {
                callback = (OnAnsweredQSurvey) getActivity().getSupportFragmentManager().getFragments().get(i);
                break;
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_qsanswer, container, false);
        question = (TextView) view.findViewById(R.id.question);
        limitedNote = (TextView) view.findViewById(R.id.limited_note);
        groupAnswer = (RadioGroup) view.findViewById(R.id.answers);
        btnSubmit = (MaterialRippleLayout) view.findViewById(R.id.submit);
        txtSubmit = (TextView) view.findViewById(R.id.txtSubmit);
        disabledVisor = view.findViewById(R.id.disabled);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        if (mFirebaseAnalytics == null) {
            mFirebaseAnalytics = MyApplication.getDefaultFirebaseAnalytics();
        }
        Utils.GATracker(mFirebaseAnalytics, "screen_name", "Quick - Answer screen");
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    public interface OnAnsweredQSurvey {
        void OnAnsweredQuickSurvey();
    }

    @Override
    public void update(QQuestion q) {
        qQuestion = q;

        LinkedHashMap<Integer, String> answers = qQuestion.getQuestions();
        boolean canAnswer = qQuestion.isCanAnswer();

        question.setText(qQuestion.getTitle());
        limitedNote.setText(qQuestion.getLimitedNote());

        // Notes use the error colour by default; note type 1 switches to dark blue.
        limitedNote.setTextColor(getContext().getColor(R.color.error_color));
        if (qQuestion.getLimitedNoteType() == 1)
            limitedNote.setTextColor(getContext().getColor(R.color.blueDark));

        txtSubmit.setBackgroundColor(Utils.getColor(getContext(), R.color.colorAccent));

        // A submit listener is attached only when the question can be answered; otherwise the
        // button is given no click handler here.
        if (canAnswer == true) {
            submitListener();
        }


        // Each answer's map key becomes its radio button id, so getCheckedRadioButtonId returns
        // the answer id that submitAnswer sends; LinkedHashMap keeps the answers in their given
        // order.
        for (Map.Entry<Integer, String> entry : answers.entrySet()) {
            AppCompatRadioButton rb = new AppCompatRadioButton(getActivity());
            rb.setText(entry.getValue());
            rb.setId(entry.getKey());
            rb.setTextColor(Utils.getColor(getContext(), R.color.colorHeaderText));

            if(!canAnswer){
                rb.setEnabled(false);
                disabledVisor.setVisibility(View.VISIBLE);
            } else {
                rb.setEnabled(true);
            }

            groupAnswer.addView(rb);

        }

    }

    private void submitListener() {
        txtSubmit.setBackgroundResource(R.drawable.rounded_2dp_primary);
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = groupAnswer.getCheckedRadioButtonId();
                // A negative id (-1) means no button is checked; a toast asks for a choice and
                // nothing is posted.
                if(id<0) {
                    if(getContext()!=null) {
                        L.t(getContext(), getContext().getResources().getString(R.string.message_choose_answer));
                    }
                    return;
                }
                submitAnswer(id);
            }
        });
    }

    /**
     * Posts both ids as strings, e.g. qid "12" and aid "3". Errors are ignored, so the form stays
     * as it was and can be submitted again.
     */
    private void submitAnswer(int aid) {
        HashMap<String, String> params = new HashMap<>();
        params.put("qid", String.valueOf(qQuestion.getId()));
        params.put("aid", String.valueOf(aid));

        Requestor.post("https://survey-portal.example/public/api/quick-survey", params, getContext(),
                new JsonRequestCallback() {


                    @Override
                    public void onSuccess(JSONObject response) {
                        Utils.GATracker(mFirebaseAnalytics, "Quick", "Answer");
                        // Shows the same overlay used for questions that cannot be answered.
                        disabledVisor.setVisibility(View.VISIBLE);
                        if (callback != null)
                            callback.OnAnsweredQuickSurvey();
                    }

                    @Override
                    public void onError(VolleyError error) {

                    }

                }
        );
    }

    /**
     * Uses the host activity as callback when it implements the listener.
     *
     */
    @Override
    public void onAttach (Context context) {
        super.onAttach(context);
        // The context is tested but getActivity() is cast; for a fragment attached to an activity,
        // both are the same object.
        if (context instanceof OnAnsweredQSurvey) {
            callback = (OnAnsweredQSurvey) getActivity();
        }

    }

}
