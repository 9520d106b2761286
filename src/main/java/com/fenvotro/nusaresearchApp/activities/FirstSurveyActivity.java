/*
 * Runs a one-time profile survey as a sequence of fragments, one per question, inside a single
 * container. LIST_QUESTION fixes the order of question ids. Its index, currentQuestionPosition,
 * picks the id, and the id selects the fragment type, the question text from the
 * changeinfo_long_question array and the icon. The Prev and Next buttons and Back move through the
 * list, while the elastic progress bar and an inline message area report progress and validation
 * results. Answers live in a DBFirstSurvey shared through static fields, which the nested
 * ValidateFirstSurveyAnswer also reads when checking one answer against earlier ones.
 */
package com.fenvotro.nusaresearchApp.activities;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.fenvotro.nusaresearchApp.MyApplication;
import com.fenvotro.nusaresearchApp.R;
import com.fenvotro.nusaresearchApp.database.BankAccount;
import com.fenvotro.nusaresearchApp.database.CardProvider;
import com.fenvotro.nusaresearchApp.database.Career;
import com.fenvotro.nusaresearchApp.database.DBFirstSurvey;
import com.fenvotro.nusaresearchApp.database.DBUtils;
import com.fenvotro.nusaresearchApp.database.FamilyIncome;
import com.fenvotro.nusaresearchApp.database.HomeModel;
import com.fenvotro.nusaresearchApp.database.IndividualIncome;
import com.fenvotro.nusaresearchApp.database.IndividualPosition;
import com.fenvotro.nusaresearchApp.database.JsonKeyValue;
import com.fenvotro.nusaresearchApp.database.LivingCity;
import com.fenvotro.nusaresearchApp.database.Occupation;
import com.fenvotro.nusaresearchApp.database.Province;
import com.fenvotro.nusaresearchApp.database.StudyLevel;
import com.fenvotro.nusaresearchApp.extras.FirstSurveyQuestionIcon;
import com.fenvotro.nusaresearchApp.extras.Utils;
import com.fenvotro.nusaresearchApp.extras.Validate;
import com.fenvotro.nusaresearchApp.fragments.FirstSurveyEditTextFragment;
import com.fenvotro.nusaresearchApp.fragments.FirstSurveyFinishFragment;
import com.fenvotro.nusaresearchApp.fragments.FirstSurveySingleChoiceFragment;

import it.michelelacorte.elasticprogressbar.ElasticDownloadView;
import it.michelelacorte.elasticprogressbar.OptionView;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

/**
 * Nearly all state is static, so every instance and the nested validator share it. onCreate must
 * run before the other methods, because it creates the answer store and binds the views they use.
 */
public class FirstSurveyActivity extends AppCompatActivity {
    /**
     * Answers and the last reached position; created anew in each onCreate and read by
     * getDataValue and the validator.
     */
    private static DBFirstSurvey dbFirstSurveyData;
    /**
     * Number of listed questions (26 once onCreate sets it); the divisor for progress percentages,
     * and still 0 before onCreate.
     */
    private static int maxProgress = 0;
    /**
     * Question texts indexed by question id, not by position in LIST_QUESTION.
     */
    private static String[] arrQuestion;
    private static ImageButton btnNext;
    private static ImageButton btnPrev;
    /**
     * Index into LIST_QUESTION of the question on screen; it reaches LIST_QUESTION.length when
     * Next leads to the finish page.
     */
    private static int currentQuestionPosition;
    /**
     * Count of questions passed, moved in step with currentQuestionPosition and fed to the
     * progress bar.
     */
    private static int currentProgress;
    /**
     * Question ids answered by free-text input. With INPUT_SINGLE_CHOICE these cover each id in
     * LIST_QUESTION exactly once, so showQuestionContent finds a fragment for every listed id.
     */
    final int[] INPUT_TEXT = new int[]{20, 21, 22, 23, 25, 26, 7, 15};
    final int[] INPUT_SINGLE_CHOICE = new int[]{24, 0, 1, 2, 3, 4, 5, 6, 8, 9, 10, 12, 13, 14, 16, 17, 18, 19};
    /**
     * Question ids in display order, 26 in all, with id 11 not among them; positions index this
     * array, ids index arrQuestion.
     */
    final Integer[] LIST_QUESTION = new Integer[]{20, 21, 22, 23, 24, 25, 26, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 12, 13, 14, 15, 16, 17, 18, 19};
    private static RelativeLayout directionalMenuLayout;
    /**
     * Set to "back" or "next" by the latest navigation; "none" until the first move.
     */
    public static String action = "none";
    private static FragmentManager fragmentManager;
    private static ImageView imgQuestionIcon;
    private static ElasticDownloadView numberProgressBar;
    private static LinearLayout informValidateLayout;
    private static TextView validateResult;
    /**
     * Holds at most one progress dialog; showDialog replaces it and hideDialog dismisses it.
     */
    private static MaterialDialog dialog;


    /**
     * Stores the given manager in the static field shared by all instances and builds the activity
     * object directly with its constructor.
     */
    public static FirstSurveyActivity newInstance(FragmentManager fm) {
        fragmentManager = fm;
        return new FirstSurveyActivity();
    }

    /**
     * Maps a question id and a chosen list position to the id of that option. Most ids read one
     * fixed list, and ids 17, 18 and 19 share one. Ids 4 and 6 read a child list filtered by the
     * parent chosen earlier: if the saved "career" answer is index 2, the Career entry at index 2
     * gives the parent id whose Occupation rows are then indexed by pos.
     */
    public Integer getDataValue(int qid, int pos, Context context) {
        ArrayList<JsonKeyValue> arr = new ArrayList<>();
        switch (qid) {
            case 1:
                arr = new IndividualPosition(context).getData();
                break;
            case 2:
                arr = new StudyLevel(context).getData();
                break;
            case 3:
                arr = new Career(context).getData();
                break;
            case 4:
                arr = new Occupation(context).getByParentId(new Career(context).getData().get(dbFirstSurveyData.getValueDataInt("career")).getId());
                break;
            case 5:
                arr = new Province(context).getData();
                break;
            case 6:
                arr = new LivingCity(context).getByParentId(new Province(context).getData().get(dbFirstSurveyData.getValueDataInt("province")).getId());
                break;
            case 8:
                arr = new HomeModel(context).getData();
                break;
            case 9:
                arr = new CardProvider(context).getData();
                break;
            case 10:
                arr = DBUtils.NUM_CHILD();
                break;
            case 12:
                arr = DBUtils.NUM_FAMILY();
                break;
            case 13:
                arr = new IndividualIncome(context).getData();
                break;
            case 14:
                arr = new FamilyIncome(context).getData();
                break;
            case 16:
                arr = new BankAccount(context).getData();
                break;
            case 17:
            case 18:
            case 19:
                arr = DBUtils.NUMBER_CAR_MOTOR();
                break;
        }
        return arr.get(pos).getId();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Users not flagged as initial skip the survey: the activity finishes, nothing else in
        // onCreate runs and no layout is set.
        if (!MyApplication.readFromPreferences("isInitialUser", false)) {
            getSupportFragmentManager().popBackStack();
            finish();
            return;
        }
        // A fresh store is made on each onCreate; its getLastQuestion below decides where the
        // survey resumes.
        dbFirstSurveyData = new DBFirstSurvey();

        // Global styling for the elastic progress bar, set before the layout inflates it.
        OptionView.noBackground = true;
        OptionView.setColorCloud(R.color.color_net);
        OptionView.setColorProgressBar(R.color.colorControlNormal);
        OptionView.setColorProgressBarInProgress(R.color.color_net);
        OptionView.setColorSuccess(R.color.colorPrimaryText);
        OptionView.setColorFail(R.color.colorPrimaryText);
        OptionView.setColorProgressBarText(R.color.colorPrimaryText);

        setContentView(R.layout.activity_firsrt_survey);


        // Views must be bound before listeners are attached and before any question is shown.
        loadView();
        setEventForView();
        // maxProgress and arrQuestion must be set before progressInit and showQuestionContent,
        // which divide by one and index into the other.
        maxProgress = LIST_QUESTION.length;
        arrQuestion = getResources().getStringArray(R.array.changeinfo_long_question);

        // Replaces any manager stored by newInstance with this activity's own.
        fragmentManager = getSupportFragmentManager();

        // The non-cancellable dialog covers the lookup of the saved position and the first
        // fragment transaction.
        showDialog(this);
        currentQuestionPosition = dbFirstSurveyData.getLastQuestion();
        // -1 marks a finished survey, so the bar fills and the finish page shows. Otherwise the
        // survey resumes at the saved position: 5 gives 5/26, about 19%, and shows question id 25
        // (LIST_QUESTION[5]).
        if (currentQuestionPosition == -1) {
            currentProgress = LIST_QUESTION.length;
            progressInit();
            showThankPage();
        } else {
            currentProgress = currentQuestionPosition;
            progressInit();
            showQuestionContent(LIST_QUESTION[currentQuestionPosition], true);
        }
        hideDialog();
    }

    /**
     * Plays the bar's intro animation, then sets it to currentProgress as a percentage of
     * maxProgress.
     */
    private void progressInit() {
        numberProgressBar.startIntro();
        numberProgressBar.setProgress(((float) currentProgress / maxProgress) * 100f);
    }

    private void setEventForView() {
        btnNext.setOnClickListener(view -> moveToNextQuestion());
        btnPrev.setOnClickListener(view -> moveToPrevQuestion());
    }

    /**
     * Takes a question id, not a position. back selects the right-side slide animations; false
     * selects the left-side ones.
     */
    private void showQuestionContent(int id, boolean back) {
        int enterAnim;
        int exitAnim;
        imgQuestionIcon.setImageResource(FirstSurveyQuestionIcon.getIconByCateID(id));
        // Prev is hidden for the first listed question (index 0), and also for an id not in the
        // list, which gives -1.
        setVisibilityForButton(1, Arrays.asList(LIST_QUESTION).indexOf(id) > 0);

        if (back) {
            enterAnim = R.anim.slide_fade_in_right;
            exitAnim = R.anim.slide_fade_out_right;
        } else {
            enterAnim = R.anim.slide_fade_in_left;
            exitAnim = R.anim.slide_fade_out_left;
        }

        Fragment frmQuest = null;
        // The two id sets share no id, so at most one of these checks assigns the fragment.
        if (Utils.contains(INPUT_SINGLE_CHOICE, id)) {
            frmQuest = FirstSurveySingleChoiceFragment.newInstance(id, arrQuestion[id]);
        }

        if (Utils.contains(INPUT_TEXT, id)) {
            frmQuest = FirstSurveyEditTextFragment.newInstance(id, arrQuestion[id]);
        }

        // commitAllowingStateLoss lets the swap go through even after the activity's state has
        // been saved.
        if (frmQuest != null)
            fragmentManager.beginTransaction().setCustomAnimations(enterAnim, 0, 0, exitAnim).replace(R.id.first_survey_container, frmQuest).commitAllowingStateLoss();
    }

    @Override
    public void onBackPressed() {
        // On a question after the first, Back goes to the previous question. At progress 0 and on
        // the finish page the default back handling runs first and closes the survey; at progress
        // 0 the home page is also started.
        if (currentProgress == 0 || currentProgress >= LIST_QUESTION.length)
            super.onBackPressed();
        if (currentProgress == 0)
            Utils.startHomePage(this);
        else
            moveToPrevQuestion();
    }

    /**
     * Switch the bar to its fail and success states; updateProgress also calls success at the last
     * step.
     */
    public void onProgressFail() {
        numberProgressBar.fail();
    }

    public void onProgressDone() {
        numberProgressBar.success();
    }

    private void loadView() {
        btnPrev = findViewById(R.id.btnPrev);
        btnNext = findViewById(R.id.btnNext);
        imgQuestionIcon = findViewById(R.id.question_icon);
        numberProgressBar = findViewById(R.id.elastic_download_view);
        directionalMenuLayout = findViewById(R.id.directional_menu_layout);
        informValidateLayout = findViewById(R.id.inform_validate);
        validateResult = findViewById(R.id.validateResult);
    }

    /**
     * Turns a count of passed questions into a percentage clamped to 0..100. With 26 questions, 13
     * gives 50 and 30 gives 100. A count equal to the question count also plays the success state.
     */
    public void updateProgress(int pro) {
        float progress = ((float) pro / maxProgress) * 100f;
        progress = progress > 100f ? 100f : progress;
        progress = progress > 0f ? progress : 0f;
        numberProgressBar.setProgress(progress);
        if (pro == LIST_QUESTION.length)
            numberProgressBar.success();
    }

    /**
     * Shows a validation message under the question, with errors and warnings in two different
     * text colours. Does nothing until loadView has bound the layout.
     */
    public void showInformMessage(String mess, boolean error) {
        if (FirstSurveyActivity.informValidateLayout != null) {
            FirstSurveyActivity.informValidateLayout.setVisibility(View.VISIBLE);
            FirstSurveyActivity.validateResult.setText(mess);
            if (error)
                FirstSurveyActivity.validateResult.setTextColor(Color.parseColor("#FFFF0000"));
            else
                FirstSurveyActivity.validateResult.setTextColor(Color.parseColor("#FFA500"));
        }
    }

    /**
     * Hides and clears the message, null-checking each view on its own.
     */
    public void hideInformMessage() {
        if (FirstSurveyActivity.informValidateLayout != null)
            FirstSurveyActivity.informValidateLayout.setVisibility(View.GONE);
        if (FirstSurveyActivity.validateResult != null)
            FirstSurveyActivity.validateResult.setText("");
    }

    /**
     * Steps back one question. Both counters are clamped at 0, so on the first question this shows
     * that question again with the back animation.
     */
    public void moveToPrevQuestion() {
        action = "back";
        currentQuestionPosition--;
        currentProgress--;
        currentProgress = Math.max(currentProgress, 0);
        currentQuestionPosition = Math.max(currentQuestionPosition, 0);
        hideInformMessage();
        updateProgress(currentProgress);
        showQuestionContent(LIST_QUESTION[currentQuestionPosition], true);
    }

    /**
     * Steps forward with no upper clamp. When the position reaches the list length (26), the
     * finish page replaces the question and updateProgress plays the success state.
     */
    public void moveToNextQuestion() {
        action = "next";
        currentQuestionPosition++;
        currentProgress++;
        hideInformMessage();
        updateProgress(currentProgress);
        if (currentQuestionPosition >= LIST_QUESTION.length) {
            showThankPage();
        } else {
            int nextId = LIST_QUESTION[currentQuestionPosition];
            showQuestionContent(nextId, false);
        }
    }

    /**
     * Hides the Prev/Next menu so the buttons can no longer navigate, then slides in the finish
     * fragment.
     */
    private void showThankPage() {
        directionalMenuLayout.setVisibility(View.GONE);
        fragmentManager.
                beginTransaction().
                setCustomAnimations(R.anim.slide_fade_in_right, 0, 0, R.anim.slide_fade_out_right).
                replace(R.id.first_survey_container, new FirstSurveyFinishFragment()).commit();
    }

    /**
     * pos 1 selects Prev; any other value selects Next.
     */
    public void setVisibilityForButton(int pos, boolean visible) {
        ImageButton btn = pos == 1 ? FirstSurveyActivity.btnPrev : FirstSurveyActivity.btnNext;
        if (!visible)
            btn.setVisibility(View.GONE);
        else
            btn.setVisibility(View.VISIBLE);
    }

    public void hideDialog() {
        if (dialog != null)
            dialog.dismiss();
    }

    /**
     * Any open dialog is dismissed first, so the static field never loses track of a visible one.
     * The new dialog has an indeterminate progress bar and cannot be cancelled by the user, so
     * hideDialog must be called to close it.
     */
    public void showDialog(Context context) {
        if (dialog != null)
            dialog.dismiss();
        dialog = new MaterialDialog.Builder(context)
                .title(R.string.checking_infomation)
                .progress(true, 0)
                .cancelable(false)
                .content(R.string.message_please_wait)
                .show();
    }

    /**
     * Checks one answer, keyed by question id, against fixed rules and against earlier answers in
     * the shared store. The result is an error message, a warning message or neither (both null).
     * validateData returns this so that a caller can chain getError and getWarning.
     */
    public static class ValidateFirstSurveyAnswer {
        Context context;
        int posQuestion;
        /**
         * The raw answer: typed text for text questions, or a list index as text for single-choice
         * ones.
         */
        String value;
        private String error;
        private String warning;

        public ValidateFirstSurveyAnswer(Context context, int posQuestion, String value) {
            this.context = context;
            this.posQuestion = posQuestion;
            this.value = value;
            this.error = null;
            this.warning = null;
        }

        public String getError() {
            return error;
        }


        public String getWarning() {
            return warning;
        }

        /**
         * Only ids with a case here are checked; any other id leaves error and warning null. Cases
         * 13, 24 and 25 also remove stored answers as a side effect.
         */
        public ValidateFirstSurveyAnswer validateData() {
            switch (this.posQuestion) {
                case 1: {
                    ArrayList<JsonKeyValue> arr = new IndividualPosition(this.context).getData();
                    // The answer arrives as an index into the position list; the birthday was
                    // stored by an earlier question.
                    String strBirthday = dbFirstSurveyData.getValueDataString("birthday");
                    // The selected index is replaced by the position's label
                    this.value = String.valueOf(arr.get(Integer.parseInt(this.value)).getValue());
                    try {
                        // Age in whole years from the stored birthday to now. If the birthday
                        // cannot be parsed, the failure is logged to Crashlytics and no warning is
                        // set.
                        int age = Utils.getYearBetweenDate(new Date(), Utils.StringToDate(strBirthday, null));
                        // A false result for this age, position label, limit of 50 and exempt
                        // label list gives only a warning, never an error.
                        if (!Validate.isMinValueNotInStringArray(age, this.value, 50, new String[]{"Pelajar"})) {
                            this.warning = context.getResources().getString(R.string.error_not_reasonable_age_career);
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                    break;
                }
                case 7: {
                    // Fewer than 10 characters is an error.
                    if (!Validate.isValidMinLenght(this.value, 10)) {
                        this.error = context.getResources().getString(R.string.error_address_detail);
                    }
                    break;
                }
                case 10: {
                    String valueOfMarriedInput = dbFirstSurveyData.getValueDataString("married");
                    // A missing married answer counts as "0". When it is "0", any child answer
                    // other than "5" gives a warning.
                    if ((valueOfMarriedInput == null ? "0" : valueOfMarriedInput).equals("0") && !this.value.equals("5")) {
                        this.warning = context.getResources().getString(R.string.error_not_reasonable_married_child);
                    }
                    break;
                }
                case 13: {
                    ArrayList<JsonKeyValue> arrIndividual = new IndividualIncome(this.context).getData();
                    ArrayList<JsonKeyValue> arrFamily = new FamilyIncome(this.context).getData();
                    String typeFamilyIncomeInput = dbFirstSurveyData.getValueDataString("incomeOfFamily");
                    // If family income was already answered and its option id is below the new
                    // individual income id, the family answer is dropped so it has to be answered
                    // again. For example, family id 2 with individual id 4 removes it.
                    if (typeFamilyIncomeInput != null) {
                        if (!typeFamilyIncomeInput.isEmpty() && arrFamily.get(Integer.parseInt(typeFamilyIncomeInput)).getId() < arrIndividual.get(Integer.parseInt(this.value)).getId()) {
                            dbFirstSurveyData.removeAnswer("incomeOfFamily");
                        }
                    }

                    break;
                }
                case 14: {
                    ArrayList<JsonKeyValue> arrIndividual = new IndividualIncome(this.context).getData();
                    ArrayList<JsonKeyValue> arrFamily = new FamilyIncome(this.context).getData();
                    // Reads the stored ownIncome index. Individual id 4 with family id 2 is an
                    // error; equal ids pass.
                    int individualValue = arrIndividual.get(Integer.parseInt(dbFirstSurveyData.getValueDataString("ownIncome"))).getId();
                    int familyValue = arrFamily.get(Integer.parseInt(this.value)).getId();
                    if (individualValue > familyValue) {
                        this.error = this.context.getResources().getString(R.string.error_not_reasonable_familyincome);
                    }
                    break;
                }
                case 20: {
                    // An empty value gets one error; a non-empty one must pass both the
                    // 16-character maximum and the 4-character minimum checks.
                    if (!Validate.isValue(this.value)) {
                        this.error = this.context.getResources().getString(R.string.error_username);
                    } else if (!Validate.isValidMaxLenght(this.value, 16) || !Validate.isValidMinLenght(this.value, 4)) {
                        this.error = this.context.getResources().getString(R.string.error_username_4_characters);
                    }
                    break;
                }
                case 22: {
                    if (!Validate.isValidPhoneNumber(this.value)) {
                        this.error = this.context.getResources().getString(R.string.error_invalid_phonenumber);
                    }
                    break;
                }
                case 15: {
                    // Optional: an empty value passes, and a non-empty one must pass the
                    // 12-character maximum and 7-character minimum checks.
                    if (Validate.isValue(this.value) && (!Validate.isValidMaxLenght(this.value, 12) || !Validate.isValidMinLenght(this.value, 7))) {
                        this.error = this.context.getResources().getString(R.string.error_home_phone);
                    }
                    break;
                }
                case 24: {
                    // Answering this question clears the stored "rg_noktp" answer, as case 25
                    // does.
                    dbFirstSurveyData.removeAnswer("rg_noktp");
                    break;
                }
                case 25: {
                    dbFirstSurveyData.removeAnswer("rg_noktp");
                    try {
                        // An unparseable date is an error too, besides dates that fail
                        // isValidBirthday or the minimum age of 16 counted to today.
                        Date date = Utils.stringToDate(this.value, null);
                        if (!Validate.isValidBirthday(date)) {
                            this.error = this.context.getResources().getString(R.string.error_birthday_invalid);
                        }
                        else if(!Validate.compareMinAge(new Date(),date,16)){
                            this.error = this.context.getResources().getString(R.string.error_birthday_old_invalid);
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                        FirebaseCrashlytics.getInstance().recordException(e);
                        this.error = this.context.getResources().getString(R.string.error_birthday_invalid);
                    }
                    break;
                }
                case 26: {
                    if (!Validate.isValue(this.value)) {
                        this.error = this.context.getResources().getString(R.string.error_id_number);
                    } else if (this.value.length() != 16) {
                        this.error = this.context.getResources().getString(R.string.error_id_number_length);
                    } else {
                        // The stored birthday is split on "/" and its first two parts are
                        // zero-padded. For example, "5/7/1990" gives "07" + "90" = "0790", which
                        // must equal the value's substring from 8 to 12.
                        String date = dbFirstSurveyData.getValueDataString("birthday");
                        String[] strArr = date.split("/");
                        strArr[0] = String.format("%02d", Integer.parseInt(strArr[0]));
                        strArr[1] = String.format("%02d", Integer.parseInt(strArr[1]));
                        // Characters 8..11 of the ID number hold the birth month and two-digit year
                        String strIdNumber = this.value.substring(8, 12);
                        if (!(strArr[1] + strArr[2].substring(2, 4)).equals(strIdNumber)) {
                            this.error = this.context.getResources().getString(R.string.error_id_number_match_gb);
                        }
                    }
                    break;
                }
            }
            return this;
        }
    }
}
