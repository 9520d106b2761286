/*
 * Shows one single-choice question of the first survey and keeps its answer as a list position.
 * onCreateView reads the question id and text from the arguments, then picks the answer list and
 * storage column for that id. It then looks up a stored position to preselect and scroll to. The
 * occupation and living-city lists depend on earlier career and province answers, which must
 * already be stored. saveData and removeData write to and delete from one DBFirstSurvey store,
 * which every instance shares through a static field.
 */
package com.fenvotro.nusaresearchApp.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.fenvotro.nusaresearchApp.R;
import com.fenvotro.nusaresearchApp.activities.FirstSurveyActivity;
import com.fenvotro.nusaresearchApp.adapters.FirstSurveySingleChoiceAdapter;
import com.fenvotro.nusaresearchApp.database.BankAccount;
import com.fenvotro.nusaresearchApp.database.CardProvider;
import com.fenvotro.nusaresearchApp.database.Career;
import com.fenvotro.nusaresearchApp.database.DBFirstSurvey;
import com.fenvotro.nusaresearchApp.database.DBUtils;
import com.fenvotro.nusaresearchApp.database.FamilyIncome;
import com.fenvotro.nusaresearchApp.database.Gender;
import com.fenvotro.nusaresearchApp.database.HomeModel;
import com.fenvotro.nusaresearchApp.database.IndividualIncome;
import com.fenvotro.nusaresearchApp.database.IndividualPosition;
import com.fenvotro.nusaresearchApp.database.JsonKeyValue;
import com.fenvotro.nusaresearchApp.database.LivingCity;
import com.fenvotro.nusaresearchApp.database.MaritalStatus;
import com.fenvotro.nusaresearchApp.database.Occupation;
import com.fenvotro.nusaresearchApp.database.Province;
import com.fenvotro.nusaresearchApp.database.StudyLevel;

import java.util.ArrayList;

/**
 * Shows one single-choice survey question, whose id and text come from the arguments.
 */
public class FirstSurveySingleChoiceFragment extends Fragment {
    final Context context = getContext();
    private final FirstSurveyActivity firstSurveyActivity = new FirstSurveyActivity();
    static ListView lvAnswerItem;
    ArrayList<JsonKeyValue> records;
    View view;
    private int currentQuestionID;
    TextView tvQuestion;
    private String question;
    String[] items;
    String key;
    /**
     * Static, so every instance of this fragment reads and writes the same store.
     */
    private static final DBFirstSurvey dbFirstSurveyData = new DBFirstSurvey();
    private String dataColumnKey;


    /**
     * Values go into the arguments, so they are restored after the fragment is re-created.
     */
    public static FirstSurveySingleChoiceFragment newInstance(final int questionId, String question) {
        FirstSurveySingleChoiceFragment fragment = new FirstSurveySingleChoiceFragment();
        Bundle args = new Bundle();
        args.putInt("questionID", questionId);
        args.putString("question", question);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.first_survey_single_choice, container, false);
        // requireArguments throws when the fragment was made without newInstance.
        currentQuestionID = requireArguments().getInt("questionID");
        question = requireArguments().getString("question");

        // key mirrors dataColumnKey except for id 24, where it is "Gender" while the column is
        // "gender".
        switch (currentQuestionID) {
            case 0:
                dataColumnKey = "married";
                MaritalStatus maritalStatus = new MaritalStatus(getContext());
                records = maritalStatus.getData();
                key = "married";
                break;
            case 1:
                dataColumnKey = "duty";
                IndividualPosition duty = new IndividualPosition(getContext());
                records = duty.getData();
                key = "duty";
                break;
            case 2:
                dataColumnKey = "studyLevel";
                StudyLevel studyLevel = new StudyLevel(getContext());
                records = studyLevel.getData();
                key = "studyLevel";
                break;
            case 3:
                dataColumnKey = "career";
                Career career = new Career(getContext());
                records = career.getData();
                key = "career";
                break;
            case 4:
                dataColumnKey = "occupation";
                Occupation occupation = new Occupation(getContext());
                // The stored career position indexes the full Career list to get the parent id
                // whose occupations are listed.
                int careerPosition = dbFirstSurveyData.getValueDataInt("career");
                records = occupation.getByParentId(new Career(getContext()).getData().get(careerPosition).getId());
                if (records == null) {
                    items = new String[]{};
                }
                key = "occupation";
                break;
            case 5:
                dataColumnKey = "province";
                Province province = new Province(getContext());
                records = province.getData();
                key = "province";
                break;
            case 6:
                dataColumnKey = "livingcity";
                Province provinces = new Province(getContext());
                LivingCity livingcity = new LivingCity(getContext());
                int provincePosition = dbFirstSurveyData.getValueDataInt("province");
                // As for occupation: the stored province position indexes the full Province list
                // to get the parent id for the city list.
                records = livingcity.getByParentId(provinces.getData().get(provincePosition).getId());
                key = "livingcity";
                break;
            case 8:
                dataColumnKey = "homeModel";
                HomeModel homeModel = new HomeModel(getContext());
                records = homeModel.getData();
                key = "homeModel";
                break;
            case 9:
                dataColumnKey = "switchBoard";
                CardProvider switchBoardType = new CardProvider(getContext());
                records = switchBoardType.getData();
                key = "switchBoard";
                break;
            case 10:
                dataColumnKey = "numChild";
                records = DBUtils.NUM_CHILD();
                key = "numChild";
                break;
            case 12:
                dataColumnKey = "memberOfFamily";
                records = DBUtils.NUM_FAMILY();
                key = "memberOfFamily";
                break;
            case 13:
                dataColumnKey = "ownIncome";
                IndividualIncome ownIncome = new IndividualIncome(getContext());
                records = ownIncome.getData();
                key = "ownIncome";
                break;
            case 14:
                dataColumnKey = "incomeOfFamily";
                FamilyIncome incomeOfFamily = new FamilyIncome(getContext());
                records = incomeOfFamily.getData();
                key = "incomeOfFamily";
                break;
            case 16:
                dataColumnKey = "bankaccount";
                BankAccount bankAccount = new BankAccount(getContext());
                records = bankAccount.getData();
                key = "bankaccount";
                break;
            case 17:
                dataColumnKey = "numberCar";
                // Ids 17, 18 and 19 share one fixed list and differ only in their storage column.
                records = DBUtils.NUMBER_CAR_MOTOR();
                key = "numberCar";
                break;
            case 18:
                dataColumnKey = "numberMotor";
                records = DBUtils.NUMBER_CAR_MOTOR();
                key = "numberMotor";
                break;
            case 19:
                dataColumnKey = "numberMobile";
                records = DBUtils.NUMBER_CAR_MOTOR();
                key = "numberMobile";
                break;
            case 24:
                dataColumnKey = "gender";
                Gender gender = new Gender(getContext());
                records = gender.getData();
                key = "Gender";
                break;
            // Ids without a case (7, 11, 15 and so on) get no answers and no dataColumnKey.
            default:
                records = new ArrayList<>();
                break;
        }
        int currentAnswerPosition;
        try {
            // Any exception from the lookup counts as no stored answer: the position becomes -1
            // and button 2 is hidden. A found answer shows button 2.
            currentAnswerPosition = dbFirstSurveyData.getValueDataInt(dataColumnKey);
            firstSurveyActivity.setVisibilityForButton(2, true);
        } catch (Exception e) {
            currentAnswerPosition = -1;
            firstSurveyActivity.setVisibilityForButton(2, false);
        }
        // items keeps the order of records, so a stored position picks the same entry each time
        // this list is built.
        items = new String[records.size()];
        for (int i = 0; i < records.size(); i++) {
            items[i] = records.get(i).getValue();
        }
        tvQuestion = (TextView) view.findViewById(R.id.first_survey_question);
        tvQuestion.setText(question);

        lvAnswerItem = (ListView) view.findViewById(R.id.list_answer);
        final FirstSurveySingleChoiceAdapter adapter = new FirstSurveySingleChoiceAdapter(getActivity(), items, currentAnswerPosition, dataColumnKey, currentQuestionID);
        lvAnswerItem.setAdapter(adapter);
        if (currentAnswerPosition != -1) {
            final int finalCurrentAnswerPosition = currentAnswerPosition;
            // post defers the scroll until the list has been attached and laid out; scrolling
            // straight after setAdapter could run before any rows exist.
            lvAnswerItem.post(new Runnable() {
                @Override
                public void run() {
                    lvAnswerItem.smoothScrollToPosition(finalCurrentAnswerPosition);
                }
            });
        }
        return view;
    }

    public void moveToNextQuestion(){
        firstSurveyActivity.moveToNextQuestion();
    }

    /**
     * Saves under this fragment's dataColumnKey.
     */
    public void saveData(int answer){
        dbFirstSurveyData.insert(dataColumnKey, answer);
    }

    public void removeData(String key){
        // Takes the column as an argument rather than using dataColumnKey, so a caller can delete
        // any stored answer.
        dbFirstSurveyData.removeAnswer(key);
    }
}
