/*
 * Lists the choices of one single-choice first-survey question and saves the one the user taps.
 * Each tap validates the choice through FirstSurveyActivity.ValidateFirstSurveyAnswer and
 * highlights the row. It then stores the position under the question's column key in
 * DBFirstSurvey, clears a dependent answer when career or province changes, and either shows a
 * warning or moves to the next question. For the numChild question, the tap instead goes to
 * detailChildrenBirthday, which builds a dialog with one birthday field and one gender choice per
 * child, prefilled from the space-joined childBirthday_ and childGender_ values. On confirm it
 * saves them, then checks them with updateChildParam and compareChildrenBirthday before moving on.
 */
package com.fenvotro.nusaresearchApp.adapters;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.fenvotro.nusaresearchApp.R;
import com.fenvotro.nusaresearchApp.activities.FirstSurveyActivity;
import com.fenvotro.nusaresearchApp.database.DBFirstSurvey;
import com.fenvotro.nusaresearchApp.extras.Keys;
import com.fenvotro.nusaresearchApp.extras.Utils;
import com.fenvotro.nusaresearchApp.extras.Validate;
import com.fenvotro.nusaresearchApp.fragments.FirstSurveySingleChoiceFragment;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

public class FirstSurveySingleChoiceAdapter extends BaseAdapter {
    private final Context context;
    /**
     * A fresh fragment instance, used only to call removeData and moveToNextQuestion.
     */
    FirstSurveySingleChoiceFragment firstSurveySingleChoiceFragment = new FirstSurveySingleChoiceFragment();
    /**
     * Answer storage; the calls used here are insert, removeAnswer and getValueDataString.
     */
    DBFirstSurvey dbFirstSurveyData = new DBFirstSurvey();

    String[] listStringData;
    TextView tvContent;
    int currentQuestionID;
    /**
     * Starts as the saved choice's position and is updated after each accepted non-numChild tap,
     * so later taps are compared against the last stored answer.
     */
    int currentAnswerPotision;
    String currentDataColumnKey;
    /**
     * oldRowView is the currently highlighted row. newRowView stays null until the first tap,
     * after which getView stops highlighting the saved position when it rebuilds rows.
     */
    View oldRowView, newRowView = null;

    public FirstSurveySingleChoiceAdapter(
            Context context,
            String [] listStringData,
            int currentAnswerPotision,
            String currentDataColumnKey,
            int currentQuestionID) {
        this.context = context;
        this.listStringData = listStringData;
        this.currentQuestionID = currentQuestionID;
        this.currentAnswerPotision = currentAnswerPotision;
        this.currentDataColumnKey = currentDataColumnKey;
    }

    @Override
    public int getCount() {
        return listStringData.length;
    }

    /**
     * The item is just its position, so callers get no choice text from it.
     */
    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Inflates a new row on every call without reusing convertView, so oldRowView points at
        // whichever row for the saved position was inflated most recently.
        final View view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.first_survey_answer_item, parent, false);
        tvContent = view.findViewById(R.id.first_survey_answer_item);
        tvContent.setText(listStringData[position]);

        //  Update Selected Colour
        if(currentAnswerPotision == position && newRowView == null) {
            // Semi-transparent grey marks the saved answer. Because of the newRowView check, only
            // the initial selection is restored this way.
            view.setBackgroundColor(Color.parseColor("#80BBBBBB"));
            oldRowView = view;
        }

        // For the children-count question, button 2 is hidden each time a row is drawn.
        if (currentDataColumnKey.equals("numChild")) {
            new FirstSurveyActivity().setVisibilityForButton(2, false);
        }

        view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clears the previous highlight before validating, so a rejected tap leaves no
                    // row highlighted.
                    newRowView = v;

                    // Update Selected Colour
                    if(oldRowView != null) {
                        oldRowView.setBackgroundColor(Color.parseColor("#FFFFFFFF"));
                    }
                    oldRowView = newRowView;

                    // Validate data from Adapter
                    FirstSurveyActivity firstSurveyActivity = new FirstSurveyActivity();
                    // Validates the choice as its position in string form. An error blocks saving;
                    // a warning still saves but keeps the user on this question.
                    FirstSurveyActivity.ValidateFirstSurveyAnswer validateFirstSurveyAnswer = new FirstSurveyActivity.ValidateFirstSurveyAnswer(context, currentQuestionID, String.valueOf(position)).validateData();
                    if (validateFirstSurveyAnswer.getError() != null) {
                        firstSurveyActivity.showInformMessage(validateFirstSurveyAnswer.getError(), true);
                        firstSurveyActivity.setVisibilityForButton(2, false);
                    }
                    else {
                        newRowView.setBackgroundColor(Color.parseColor("#80BBBBBB"));

                        // pertanyaan jumlah anak membuka dialog tanggal lahir anak
                        if (currentDataColumnKey.equals("numChild")) {
                            // For numChild, every accepted tap opens the children dialog with the
                            // row position, and that dialog does its own saving.
                            detailChildrenBirthday(position);
                        }

                        else {
                            // jika posisi jawaban lama dan posisi jawaban baru berbeda
                            if (position != currentAnswerPotision) {
                                switch (currentDataColumnKey) {
                                    case "career":
                                        // hapus data occupation (pekerjaan)
                                        firstSurveySingleChoiceFragment.removeData("occupation");
                                        break;
                                    case "province":
                                        // hapus data livingcity (kota)
                                        firstSurveySingleChoiceFragment.removeData("livingcity");
                                        break;
                                    case "numChild":
                                        detailChildrenBirthday(position);
                                        return;
                                    default:
                                        break;
                                }
                            }

                            // Updated before saving, so a later tap on the same row counts as
                            // unchanged and clears nothing.
                            currentAnswerPotision = position;

                            // Save Data from Adapter
                            dbFirstSurveyData.insert(currentDataColumnKey, position);

                            if (validateFirstSurveyAnswer.getWarning() != null) {
                                // Notify user
                                firstSurveyActivity.showInformMessage(validateFirstSurveyAnswer.getWarning(), false);
                            }
                            else {
                                // Hide message text view
                                firstSurveyActivity.hideInformMessage();
                                firstSurveySingleChoiceFragment.moveToNextQuestion();
                            }
                        }
                    }
                }
        });

        return view;
    }



    /**
     * Working lists for the dialog, indexed by child: birthdays as date strings, and genders as 0,
     * 1 or -1 for none.
     */
    ArrayList<String> childrenBirthday;
    ArrayList<Integer> childrenGender;

    String childBirthdayString;
    String childGenderString;



    /**
     * Opens the children dialog for a numChild row position, where the number of children is
     * position + 1. For example, position 2 means 3 children, so 3 birthday fields and 3 gender
     * groups. Position 5 (value 6) skips the dialog: stored children data is removed, the position
     * is saved at once and the survey moves on.
     */
    public void detailChildrenBirthday(int positionChildId) {
        // numChild = position +1
        int finalActualNumChild = positionChildId + 1;

        if (finalActualNumChild == 6) {
            dbFirstSurveyData.removeAnswer("childBirthday_");
            dbFirstSurveyData.removeAnswer("childGender_");
            dbFirstSurveyData.insert(currentDataColumnKey, positionChildId);
            firstSurveySingleChoiceFragment.moveToNextQuestion();
        }
        else {
            // membuat objek baru ketika di klik pertama
            childrenBirthday = new ArrayList<>(finalActualNumChild);
            childrenGender = new ArrayList<>(finalActualNumChild);

            // jika user klik ulang pertanyaan childrenBirthday
            if (positionChildId == currentAnswerPotision) {
                childBirthdayString = dbFirstSurveyData.getValueDataString("childBirthday_");
                childrenBirthday = new ArrayList<>(Arrays.asList(childBirthdayString.split(" ")));

                childGenderString = dbFirstSurveyData.getValueDataString("childGender_");
                childrenGender = getIntegerArray(new ArrayList<>(Arrays.asList(childGenderString.split(" "))));
            }

            View addChildrenBirthdayDialogView = View.inflate(context, R.layout.fragment_popup_children_birthday, null);

            final LinearLayout layout = addChildrenBirthdayDialogView.findViewById(R.id.layout_children_birthday);
            final EditText[] editText_children_birthday = new EditText[finalActualNumChild];
            final RadioGroup[] radioGroup_children_gender = new RadioGroup[finalActualNumChild];

            ArrayList<String> childrenBirthdayAfterAddOrRemoveKids = new ArrayList<>();
            ArrayList<Integer> childrenGenderAfterAddOrRemoveKids = new ArrayList<>();

            // cobain kloning semua item dari yg aktual dr menu yg sudah ada di db
            for (int initIndex = 0; initIndex < childrenBirthday.size(); initIndex++) {
                if (initIndex < finalActualNumChild) {
                    childrenBirthdayAfterAddOrRemoveKids.add(childrenBirthday.get(initIndex));
                }
            }
            for (int initIndex = 0; initIndex < childrenGender.size(); initIndex++) {
                if (initIndex < finalActualNumChild) {
                    childrenGenderAfterAddOrRemoveKids.add(childrenGender.get(initIndex));
                }
            }

            // Shared by every birthday field and its input layout: full width, natural height.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);

            // Tampilkan notice kalau numChild nya 0
            if (finalActualNumChild == 0) {
                TextView noticeNoKidTextView = new TextView(context);
                noticeNoKidTextView.setText(R.string.notice_no_kids);
                noticeNoKidTextView.setTextColor(Utils.getColor(context, R.color.colorSecondaryText));
                layout.addView(noticeNoKidTextView);
            }

            // satu input tanggal lahir dan satu pilihan gender untuk setiap anak
            for (int view_children = 0; view_children < finalActualNumChild; view_children++) {
                TextInputLayout textViewInputLayoutChildBirthday = new TextInputLayout(context); //inisialisasi text input layout
                TextInputEditText editTextChildBirthday = new TextInputEditText(context); // inisialisasi edit text birthday

                // Keeps the trimmed copy in step with the loaded list. The index is within the
                // copy because the copy holds min(loaded size, count) items.
                if (childrenBirthday != null && view_children < childrenBirthday.size()) {
                    childrenBirthdayAfterAddOrRemoveKids.set(view_children, childrenBirthday.get(view_children));
                }

                // Generated ids keep each dynamically added view distinct inside the dialog.
                editTextChildBirthday.setId(View.generateViewId());// memberi id untuk edit text
                textViewInputLayoutChildBirthday.setId(View.generateViewId()); // id untuk text input layout
                // For children beyond the loaded list, get throws and the field starts empty
                // instead.
                try {
                    editTextChildBirthday.setText(childrenBirthday.get(view_children));
                }
                catch (Exception e) {
                    editTextChildBirthday.setText("");
                }
                editTextChildBirthday.setHint(context.getString(R.string.notice_info_update_children_birthday_hint) + " " + (view_children + 1));
                editTextChildBirthday.setTextSize(16F);
                editTextChildBirthday.setMaxLines(1);
                editTextChildBirthday.setLayoutParams(layoutParams);
                // Not focusable by touch, so no keyboard opens; a click opens
                // Utils.birthdayBuilder with this field passed in.
                editTextChildBirthday.setFocusableInTouchMode(false);
                editTextChildBirthday.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Utils.birthdayBuilder(context, editTextChildBirthday, 2000, 0, 18).show();
                    }
                });
                // Kept so the positive button can read every field's text in child order.
                editText_children_birthday[view_children] = editTextChildBirthday;

                textViewInputLayoutChildBirthday.setLayoutParams(layoutParams);
                textViewInputLayoutChildBirthday.setHintAnimationEnabled(true);
                textViewInputLayoutChildBirthday.addView(editTextChildBirthday);
                layout.addView(textViewInputLayoutChildBirthday);

                LinearLayout.LayoutParams childGenderLayout = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);

                final RadioGroup radioGroupChildrenGender = new RadioGroup(context);
                radioGroupChildrenGender.setOrientation(LinearLayout.HORIZONTAL);

                RadioButton radioMale = new RadioButton(context);
                radioMale.setLayoutParams(childGenderLayout);
                radioMale.setText(R.string.gender_male);
                radioMale.setId(View.generateViewId());

                RadioButton radioFemale = new RadioButton(context);
                radioFemale.setLayoutParams(childGenderLayout);
                radioFemale.setText(R.string.gender_female);
                radioFemale.setId(View.generateViewId());

                // -1 means no saved gender, either because the list is shorter or because that
                // slot never got a value.
                int gender = -1;
                try {
                    gender = childrenGender.get(view_children);
                }
                catch (Exception ignored) {

                }

                int checkedId;

                // 0 = pria, 1 = wanita
                switch (gender) {
                    case 1:
                        checkedId = radioFemale.getId();
                        break;
                    case 0:
                        checkedId = radioMale.getId();
                        break;
                    default:
                        checkedId = -1;
                }

                radioGroupChildrenGender.addView(radioMale);
                radioGroupChildrenGender.addView(radioFemale);
                radioGroupChildrenGender.check(radioGroupChildrenGender.getCheckedRadioButtonId());

                // A stored 0 or 1 pre-selects the matching button. This runs before the listener
                // below is attached, so it does not change childrenGender.
                if (checkedId != -1) {
                    radioGroupChildrenGender.check(checkedId);
                }

                // Captures the loop index, so each listener writes to its own child's slot.
                final int pos = view_children;
                radioGroupChildrenGender.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup radioGroup, int i) {
                        RadioButton selectedRadioButton = radioGroup.findViewById(i);
                        if (selectedRadioButton != null) {
                            int genderData;
                            // Matches only the labels "Pria" or "Wanita"; any other text stores
                            // -1, which updateChildParam rejects.
                            switch (selectedRadioButton.getText().toString()) {
                                case "Pria":
                                    genderData = 0;
                                    break;
                                case "Wanita":
                                    genderData = 1;
                                    break;
                                default:
                                    genderData = -1;
                            }
                            // Children above this one with no gender yet hold -1, so the gender
                            // lands at this child's index whatever order they are picked in.
                            if (childrenGender != null && pos < childrenGender.size()) {
                                childrenGender.set(pos, genderData);
                            } else {
                                while (childrenGender.size() < pos) childrenGender.add(-1);
                                childrenGender.add(genderData);
                            }
                        }
                    }
                });

                radioGroup_children_gender[view_children] = radioGroupChildrenGender;
                layout.addView(radioGroupChildrenGender);
            }

            // Keeps the trimmed lists for this dialog.
            childrenBirthday = childrenBirthdayAfterAddOrRemoveKids;
            // The gender listeners only fire after this assignment, so they update these trimmed
            // lists, which the positive button then saves.
            childrenGender = childrenGenderAfterAddOrRemoveKids;

            // The dialog shows at once. No callback is set for cancel, so cancelling saves
            // nothing.
            final MaterialDialog childrenbirthdayDialog = new MaterialDialog.Builder(context)
                    .customView(addChildrenBirthdayDialogView, true)
                    .title(R.string.btn_children_birthday)
                    .negativeText(R.string.title_cancel)
                    .positiveText(R.string.title_choose)
                    .negativeColor(Utils.getColor(context, R.color.colorPrimary))
                    .positiveColor(Utils.getColor(context, R.color.colorPrimary))
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            // Reads every birthday field in child order, empty text included.
                            ArrayList<String> delimitedBirthdayStringArrayList = new ArrayList<>();
                            for (int i = 0; i < editText_children_birthday.length; i++) {
                                delimitedBirthdayStringArrayList.add(editText_children_birthday[i].getText().toString());
                            }

                            DBFirstSurvey dbFirstSurvey = new DBFirstSurvey();
                            // Both lists are saved space-joined before updateChildParam runs, so
                            // they are stored even when validation then rejects them.
                            dbFirstSurvey.insert("childBirthday_", TextUtils.join(" ", (delimitedBirthdayStringArrayList)));
                            dbFirstSurvey.insert("childGender_", TextUtils.join(" ", (childrenGender)));

                            // The child count is saved here too, before validation; only the move
                            // to the next question waits for validation.
                            dbFirstSurveyData.insert(currentDataColumnKey, positionChildId);
                            // The parent's own birthday, used as the reference for each child's
                            // date.
                            String birthdayDB = dbFirstSurvey.getValueDataString("birthday");
                            if (updateChildParam(finalActualNumChild, birthdayDB, delimitedBirthdayStringArrayList, childrenGender)) {
                                firstSurveySingleChoiceFragment.moveToNextQuestion();
                            }
                        }

                    })
                    .show();


        }
    }

    /**
     * Parses each string to an Integer, skipping and logging non-numbers, so the result can be
     * shorter than the input. For example, ["0", "", "1"] gives [0, 1], and the [""] that an empty
     * stored string splits into gives an empty list.
     */
    private ArrayList<Integer> getIntegerArray(ArrayList<String> stringArrayList) {

        ArrayList<Integer> targetArrayList = new ArrayList<Integer>();

        for (String s : stringArrayList) {
            try
            {
                targetArrayList.add(Integer.parseInt(s));
            } catch (NumberFormatException nfe)
            {
                Log.w("NumberFormat", "Parsing failed! " + s + " can not be an integer");
            }
        }

        return targetArrayList;

    }

    /**
     * Returns true only when no gender is -1, there is one gender per child, and every birthday is
     * non-empty and passes compareChildrenBirthday; counts 0 and 6 pass without checks. At the
     * first failure it shows an error and returns false. For example, with 2 children and genders
     * [0, -1], the gender notice is shown and the result is false.
     */
    private boolean updateChildParam(int valNum, String dbBirth, ArrayList<String> ChildBirth, ArrayList<Integer> ChildGend) {
        boolean validationIsTrue = false;

        // Menyiapkan activity & os & tampilan awal
        FirstSurveyActivity firstSurveyActivity = new FirstSurveyActivity();

        if (valNum == 0 || valNum == 6) {
            validationIsTrue = true;
        } else {
            if (ChildGend.size() != valNum || ChildGend.contains(-1)) {
                firstSurveyActivity.showInformMessage(context.getString(R.string.notice_info_update_children_gender), true);
            } else {
                if (ChildGend.size() != valNum) {
                    firstSurveyActivity.showInformMessage(context.getString(R.string.notice_info_update_children_birthday), true);
                } else {
                    // Checks children in order and stops at the first empty or unreasonable
                    // birthday, so only that child's error is shown.
                    for(int i = 0; i < valNum; i++) {
                        String tempChildBirth = ChildBirth.get(i);
                        Integer tempChildGender = ChildGend.get(i);

                        // kalau user birthday belum di pencet
                        if(tempChildBirth.equals("")) {
                            firstSurveyActivity.showInformMessage(context.getString(R.string.notice_info_update_children_birthday), true);
                            validationIsTrue = false;
                            break;
                        }

                        else if (!compareChildrenBirthday(tempChildBirth, dbBirth)) {
                            firstSurveyActivity.showInformMessage(context.getString(R.string.error_not_reasonable), true);
                            validationIsTrue = false;
                            break;
                        }
                        else
                            validationIsTrue = true;
                    }
                }
            }
        }
        return validationIsTrue;
    }

    /**
     * Returns true only when all three Validate.compareMinAge checks pass: child against parent
     * with 18, child against parent with 0, and the current date against the child with 0. If the
     * parent date cannot be parsed, the error is logged and recorded with Crashlytics, and the
     * result is false.
     */
    public boolean compareChildrenBirthday (String childBirthDateString, String parentBirthDateString){
        boolean validationIsTrue = false;

        try {
            // Membuat format parsing input tgl Lahir
            DateFormat formatDate = new SimpleDateFormat(Keys.DATE_FORMAT_CLIENT);
            // Compare twoDates, must be in same format

            String parentDateString= formatDate.format(formatDate.parse(parentBirthDateString));

            if (Validate.compareMinAge(Utils.stringToDate(childBirthDateString, null), Utils.stringToDate(parentDateString, null), 18)) {
                if (Validate.compareMinAge(Utils.stringToDate(childBirthDateString, null), Utils.stringToDate(parentDateString, null), 0)) {
                    if (Validate.compareMinAge(new Date(), Utils.stringToDate(childBirthDateString, null), 0)) {
                        validationIsTrue = true;
                    }
                }
            }
        }
        catch (ParseException e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);

        }

        return validationIsTrue;

    }

}
