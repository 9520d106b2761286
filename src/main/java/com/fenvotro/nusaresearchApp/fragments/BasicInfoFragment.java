/*
 * Runs the screen where a user edits their basic profile. On create it fetches the stored answers
 * from the server, resolves each id through local lookup classes into display entries, and hands
 * them to the RecyclerView adapter. Tapping a row opens a single-choice list, a text input, or the
 * children dialog. Each confirmed edit updates the visible row, the data or strData display maps,
 * and the shared params request map. The selected* fields tie dependent answers together: career
 * to occupation, province to living city, individual income to family income, and child count to
 * the per-child answers. Done checks params, posts them, refreshes the cached profile, then pops
 * the screen.
 */
package com.fenvotro.nusaresearchApp.fragments;

import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.internal.MDButton;
import com.android.volley.VolleyError;
import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.fenvotro.nusaresearchApp.MyApplication;
import com.fenvotro.nusaresearchApp.R;
import com.fenvotro.nusaresearchApp.adapters.ChangeBasicInfoAdapter;
import com.fenvotro.nusaresearchApp.database.BankAccount;
import com.fenvotro.nusaresearchApp.database.CardProvider;
import com.fenvotro.nusaresearchApp.database.Career;
import com.fenvotro.nusaresearchApp.database.DBUtils;
import com.fenvotro.nusaresearchApp.database.FamilyIncome;
import com.fenvotro.nusaresearchApp.database.HomeModel;
import com.fenvotro.nusaresearchApp.database.IndividualIncome;
import com.fenvotro.nusaresearchApp.database.IndividualPosition;
import com.fenvotro.nusaresearchApp.database.JsonKeyValue;
import com.fenvotro.nusaresearchApp.database.LivingCity;
import com.fenvotro.nusaresearchApp.database.MaritalStatus;
import com.fenvotro.nusaresearchApp.database.Occupation;
import com.fenvotro.nusaresearchApp.database.Province;
import com.fenvotro.nusaresearchApp.database.StudyLevel;
import com.fenvotro.nusaresearchApp.events.OnTouchRecyclerItem;
import com.fenvotro.nusaresearchApp.extras.CustomActionBar;
import com.fenvotro.nusaresearchApp.extras.Keys;
import com.fenvotro.nusaresearchApp.extras.LoadingSpinner;
import com.fenvotro.nusaresearchApp.extras.Url;
import com.fenvotro.nusaresearchApp.extras.Utils;
import com.fenvotro.nusaresearchApp.extras.Validate;
import com.fenvotro.nusaresearchApp.requestors.JsonRequestCallback;
import com.fenvotro.nusaresearchApp.requestors.Requestor;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BasicInfoFragment extends Fragment {

    public CustomActionBar.DoneCallback doneCallback;
    public CustomActionBar.BackCallback backCallback;

    /**
     * Question titles indexed by adapter position. handleEditDataInput reads arrQuestion[id] with
     * the tapped position, so the array needs an entry for every row that opens a dialog. It is
     * filled in onCreate, after the profile request has been started.
     */
    String[] arrQuestion;

    /**
     * Adapter positions edited through a free-text dialog. A position in neither this array nor
     * INPUT_SINGLE_CHOICE (11 is in neither) gets input type 0 unless it is the children button.
     */
    final int [] INPUT_TEXT = {7, 15};
    final int [] INPUT_SINGLE_CHOICE = {0, 1, 2, 3, 4, 5, 6, 8, 9, 10, 12, 13, 14, 16, 17, 18, 19};

    // Save data by value (String); Note: the rest are saved by id (Integer)
    final int [] SAVE_DATA_BY_VALUE = {};

    // Attributes whose change affects other answers
    final int [] DEPENDENT_ATTRIBUTES = {3, 10, 5, 13, 14};

    // Save input data
    HashMap<String, JsonKeyValue> data = new HashMap<>();
    /**
     * Display text for the free-text rows, keyed by the same parameter names that go into params.
     * data holds the single-choice rows the same way. Both maps are passed whole to the adapter on
     * every update.
     */
    HashMap<String, String> strData = new HashMap<>();
    RecyclerView mRecycler;
    ChangeBasicInfoAdapter infoAdapter;
    ArrayList<JsonKeyValue> dbKeyValue;
    LoadingSpinner loadingSpinner;
    CircularProgressView spinner;
    MDButton positiveButton;
    View view;

    private FirebaseAnalytics mFirebaseAnalytics;

    // Selected local data
    String selectedBirthday = "";
    int selectedDuty = 0;
    int selectedStudyLevel = 0;
    int selectedMarriedStatus = 0;
    /**
     * selectedCareer and selectedProvince hold the parent ids that filter the occupation and
     * living-city lists. A change to either one blanks the dependent answer.
     */
    int selectedCareer = 0;
    int selectedProvince = 0;
    int selectedFamilyIncome = 0;
    /**
     * Lookup ids for the two income answers. updateInfo blocks the save when the individual id is
     * above the family id, and the family-income choice is checked against the individual id.
     */
    int selectedIndividualIncome = 0;
    /**
     * Child count, taken from the number-of-children list or from the server. The children code
     * treats both 0 and 6 as no children, and a server value of 0 is stored here as 6. It sets how
     * many rows detailChildrenBirthday builds and how many entries updateChildParam requires.
     */
    int selectedNumChild = 0;
    /**
     * After load these hold the children's birthdays as d/M/yyyy text, converted from the server's
     * yyyy-MM-dd. childrenGender holds 0, 1 or -1 for the child at the same index, and the
     * children dialog's radio listeners write into it directly.
     */
    ArrayList<String> childrenBirthday = new ArrayList<>();
    ArrayList<Integer> childrenGender = new ArrayList<>();

    // Parameters
    HashMap<String, String> params = new HashMap<>();

    public BasicInfoFragment(){
        super();
    }

    /**
     * Starts the profile load before the view exists. The response handler fills the selected*
     * fields and display maps and uses infoAdapter and loadingSpinner, which onCreateView creates.
     */
    @Override
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getUserBasicInfo();
        arrQuestion = getResources().getStringArray(R.array.changeinfo_question);
    }

    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater,
                             final ViewGroup container,
                             final Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_basic_info, container, false);

        final String title = getString(R.string.menu_change_info);

        // CustomActionBar with Done and back icon,
        CustomActionBar cab = new CustomActionBar(view, requireActivity(), new CustomActionBar.SaveCallback() {
            @Override
            public void click() {
                // Done posts every change gathered so far in params. The screen closes only from
                // updateInfo's callback, which runs after the server reports success and the
                // cached profile has been refreshed. params is never cleared, so after a failed
                // save Done can simply be pressed again.
                Utils.hideKeyBoard(requireActivity());

                updateInfo(params, new JsonRequestCallback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        try {
                            // Any exception from popping the back stack is caught and logged, and
                            // the screen stays open.
                            getActivity().getSupportFragmentManager().popBackStackImmediate();
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.d("Error", e.toString());
                        }
                    }

                    @Override
                    public void onError(VolleyError error) {

                    }
                });
            }
        });
        // The outer callbacks are copied onto the action bar only here. They must therefore be
        // assigned before the fragment's view is created; a later assignment never reaches the
        // bar.
        cab.doneCallback = doneCallback;
        cab.backCallback = backCallback;
        cab.setTitle(title);
        cab.showSaveButton();
        cab.setBtnSaveTitle(getString(R.string.title_done));

        // Set up the adapter to display data loaded from requests
        infoAdapter = new ChangeBasicInfoAdapter(requireActivity());
        dbKeyValue = new ArrayList<>();

        // Setting up the recycler view
        mRecycler = view.findViewById(R.id.recycler_change_basic_info);
        mRecycler.setAdapter(infoAdapter);
        mRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecycler.setItemAnimator(new DefaultItemAnimator());
        // Taps are routed by adapter position. The children button opens the children dialog. Any
        // other row opens an edit dialog whose kind is chosen by the two position arrays.
        mRecycler.addOnItemTouchListener(new OnTouchRecyclerItem(getActivity(), mRecycler, new OnTouchRecyclerItem.ClickListener() {
            @Override
            public void onClick(View view, final int position) {
                if (position == Keys.POS_BUTTON_CHILDREN) {
                    detailChildrenBirthday();
                } else {
                    final int inputType;
                    if (Utils.contains(INPUT_TEXT, position)) {
                        inputType = Keys.TYPE_INPUT_TEXT;
                    } else if (Utils.contains(INPUT_SINGLE_CHOICE, position)) {
                        inputType = Keys.TYPE_SINGLE_CHOICE;
                    } else {
                        // For a position in neither array, the switch in handleEditDataInput
                        // matches no case, so the dialog shows only the question and the two
                        // buttons.
                        inputType = 0;
                    }
                    handleEditDataInput(view, position, inputType);
                }
            }

            @Override
            public void onLongClick(View view, int position) {
            }
        }));

        spinner = view.findViewById(R.id.quick_spinner);
        loadingSpinner = new LoadingSpinner(mRecycler, spinner);
        // The spinner hides the list until getUserBasicInfo's handler calls loaded(), which it
        // does on both success and error.
        loadingSpinner.loading();

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The analytics instance is fetched on the first resume and then reused. updateInfo's
        // success handler also reports through it.
        if (mFirebaseAnalytics == null) {
            mFirebaseAnalytics = MyApplication.getDefaultFirebaseAnalytics();
        }
        Utils.GATracker(mFirebaseAnalytics, FirebaseAnalytics.Param.SCREEN_NAME, "Profile - Change basic info screen");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // However the screen leaves (Done, its back icon, Back, a drawer choice), it no longer shows.
        Utils.isRequirePopupShowing = false;
    }

    /**
     * Builds a dialog with one birthday field and one male/female radio group per child, filled in
     * from childrenBirthday and childrenGender. On Choose it passes the typed birthdays and the
     * gender list to updateChildParam. It is opened from the children button and again right after
     * a new nonzero child count is picked.
     */
    private void detailChildrenBirthday() {

        View customView = View.inflate(getContext(), R.layout.fragment_popup_children_birthday, null);
        LinearLayout layout = customView.findViewById(R.id.layout_children_birthday);
        int childCount = selectedNumChild;
        // A count of 6, like 0, means no children, so no rows are built and only the notice text
        // is shown.
        if (childCount == 6) {
            childCount = 0;
        }
        // editTexts keeps each birthday field by row index so the Choose handler can read all of
        // them once the dialog closes.
        final EditText[] editTexts = new EditText[childCount];
        final RadioGroup[] radioGroups = new RadioGroup[childCount];
        // This local list holds at most childCount entries copied from the field, so older
        // birthdays beyond the new child count are dropped. It replaces the field once the rows
        // are built.
        ArrayList<String> childrenBirthday = new ArrayList<>();
        // For example, with three stored birthdays and a new count of 2, only the first two are
        // copied. With one stored birthday and a count of 3, the list holds one entry and rows 2
        // and 3 start empty.
        for (int i = 0; i < this.childrenBirthday.size(); i++) {
            if (i < childCount) {
                childrenBirthday.add(this.childrenBirthday.get(i));
            }
        }
        // Genders beyond the new child count are dropped as well, so the count check in
        // updateChildParam holds after a lower count.
        while (childrenGender.size() > childCount) {
            childrenGender.remove(childrenGender.size() - 1);
        }

        // This local params is the row layout, not the request map of the same name. Inside this
        // method the request map is reached only as this.params.
        final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );

        // Text
        if (childCount == 0) {
            TextView text = new TextView(getContext());
            text.setText(R.string.notice_no_kids);
            text.setTextColor(Utils.getColor(requireContext(), R.color.colorSecondaryText));
            layout.addView(text);
        }

        for (int i = 0; i < childCount; i++) {
            final TextInputLayout textInputLayout = new TextInputLayout(requireContext());
            final TextInputEditText editText = new TextInputEditText(requireContext());

            if(this.childrenBirthday != null && i < this.childrenBirthday.size()) {
                childrenBirthday.set(i, this.childrenBirthday.get(i));
            }

            editText.setId(View.generateViewId());
            textInputLayout.setId(View.generateViewId());
            try {
                // A row past the last stored birthday throws IndexOutOfBoundsException here and
                // starts with empty text instead.
                editText.setText(this.childrenBirthday.get(i));

            } catch (Exception e) {
                editText.setText("");
            }

            editText.setHint(getString(R.string.notice_info_update_children_birthday_hint) + " " + (i + 1));
            editText.setTextSize(16.0f);
            editText.setMaxLines(1);
            editText.setLayoutParams(params);
            // The field cannot take focus by touch, so the keyboard never opens. A tap shows the
            // picker from Utils.birthdayBuilder, which is given this field.
            editText.setFocusableInTouchMode(false);
            editText.setOnClickListener(v -> {
                Utils.birthdayBuilder(getContext(), editText, 2000, 0, 18).show();
            });

            editTexts[i] = editText;
            textInputLayout.setLayoutParams(params);
            textInputLayout.setHintAnimationEnabled(true);
            textInputLayout.addView(editText);
            layout.addView(textInputLayout);

            // -1 means no button is pre-checked.
            int checkedGender = -1;
            LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );

            RadioGroup radioGroup = new RadioGroup(getContext());
            radioGroup.setOrientation(RadioGroup.HORIZONTAL);
            RadioButton rbMale = new RadioButton(getContext());
            rbMale.setLayoutParams(params1);
            rbMale.setText(R.string.gender_male);
            rbMale.setId(View.generateViewId());
            RadioButton rbFemale = new RadioButton(getContext());
            rbFemale.setLayoutParams(params1);
            rbFemale.setText(R.string.gender_female);
            rbFemale.setId(View.generateViewId());

            int genderIdx;

            // A row with no gender entry falls back to -1.
            try {
                genderIdx = childrenGender.get(i);
            } catch (Exception e) {
                genderIdx = -1;
            }

            // 0 checks the male button and 1 checks the female button. Any other value leaves both
            // unchecked.
            switch (genderIdx) {
                case 0:
                    checkedGender = rbMale.getId();
                    break;
                case 1:
                    checkedGender = rbFemale.getId();
                    break;
            }

            radioGroup.addView(rbMale);
            radioGroup.addView(rbFemale);

            radioGroup.check(radioGroup.getCheckedRadioButtonId());
            if (checkedGender != -1) {
                radioGroup.check(checkedGender);
            }

            final int index = i;
            // The listener writes straight into the childrenGender field, so a gender picked here
            // stays even if the dialog is cancelled. Birthdays, by contrast, are read only when
            // Choose is pressed.
            radioGroup.setOnCheckedChangeListener((group, checkedId) -> {
                RadioButton radioButton = group.findViewById(checkedId);
                if (radioButton != null) {
                    int gender;
                    // The gender code comes from the button's label text. It is 0 or 1 only when
                    // the resolved gender strings equal these two literals; any other label gives
                    // -1, which updateChildParam rejects.
                    switch (radioButton.getText().toString()) {
                        case "Pria":
                            gender = 0;
                            break;
                        case "Wanita":
                            gender = 1;
                            break;
                        default:
                            gender = -1;
                            break;
                    }
                    // If this row has no stored gender yet, the rows before it without one are
                    // filled with -1 (none chosen), so the value lands at the row's index.
                    if (childrenGender != null && index < childrenGender.size()) {
                        childrenGender.set(index, gender);
                    } else {
                        while (childrenGender.size() < index) {
                            childrenGender.add(-1);
                        }
                        childrenGender.add(gender);
                    }
                }
            });

            radioGroups[i] = radioGroup;
            layout.addView(radioGroup);
        }
        this.childrenBirthday = childrenBirthday;
        MaterialDialog dialog = new MaterialDialog.Builder(requireContext())
                .customView(customView, true)
                .title(R.string.btn_children_birthday)
                .negativeText(R.string.title_cancel)
                .positiveText(R.string.title_choose)
                .negativeColor(Utils.getColor(requireContext(), R.color.colorPrimary))
                .positiveColor(Utils.getColor(requireContext(), R.color.colorPrimary))
                .onPositive((dialog1, which) -> {
                    // Reads each row's text in row order. An untouched row yields an empty string,
                    // which updateChildParam reports as a missing birthday.
                    ArrayList<String> listBirthday = new ArrayList<>();
                    for (EditText editText: editTexts) {
                        listBirthday.add(editText.getText().toString());
                    }
                    updateChildParam(listBirthday, childrenGender);
                })
                .build();
        dialog.show();
    }

    /**
     * Checks the children answers and, if they pass, writes 1-based childBirthday_n and
     * childGender_n entries plus isChild into params. It stops at the first failure with a
     * snackbar; entries already written for earlier children stay in params, but isChild is not
     * set. Example: count 2, genders [0, 1] and two valid birthdays give childBirthday_1,
     * childGender_1, childBirthday_2, childGender_2 and isChild=2.
     */
    private void updateChildParam(ArrayList<String> birthday, ArrayList<Integer> gender) {
        int childCount = selectedNumChild;
        if (childCount == 6) {
            childCount = 0;
        }
        String vBirthday;
        Integer vGender;
        // With no children nothing is written, and any earlier isChild entry is left as it is.
        if (childCount == 0) {
            return;
        }
        // Every child needs a gender entry. A count mismatch, or a row left without one (-1),
        // stops the whole update before any params are written.
        if (gender.size() != childCount || gender.contains(-1)) {
            Utils.createSnackBar(view, R.string.notice_info_update_children_gender).show();
            return;
        }

        // The birthday list must hold at least childCount entries. The Choose handler supplies one
        // per row, and the load path passes lists built in step with the gender list.
        for (int i = 0; i < childCount; i++) {
            vBirthday = birthday.get(i);
            vGender = gender.get(i);
            if (vBirthday.equals("")) {
                Utils.createSnackBar(view, R.string.notice_info_update_children_birthday).show();
                return;
            }

            // selectedBirthday is the user's own birthday, loaded from the server profile. It is
            // not edited on this screen.
            boolean isError = !compareChildrenBirthday(vBirthday, selectedBirthday);
            if (isError) {
                Utils.createSnackBar(view, R.string.error_not_reasonable).show();
                return;
            }

            params.put("childBirthday_" + (i + 1), vBirthday);
            params.put("childGender_" + (i + 1), String.valueOf(vGender));
        }
        // isChild carries the count. updateInfo reads it to require every numbered child entry
        // before it posts.
        params.put("isChild", Integer.toString(childCount));

    }

    /**
     * Opens the edit dialog for the tapped row: a single-choice list for lookup answers, or a text
     * input for free text. The row's current answer text preselects the matching item. A confirmed
     * edit changes the row's TextView at once, updates params and the adapter maps, and applies
     * the rules that tie dependent answers together.
     */
    private void handleEditDataInput(View v, final int id, final int inputType) {
        final MaterialDialog.Builder dialog = new MaterialDialog.Builder(requireActivity());
        // answers is the tapped row's own TextView. Writing to it changes the visible row before
        // the adapter rebinds.
        final TextView answers = v.findViewById(R.id.answer);
        final String answersText = answers.getText().toString();
        dialog.title(arrQuestion[id]);
        dialog.positiveText(R.string.title_choose);
        dialog.negativeText(R.string.title_cancel);
        dialog.negativeColor(Utils.getColor(requireContext(), R.color.colorPrimary));
        dialog.positiveColor(Utils.getColor(requireContext(), R.color.colorPrimary));

        switch (inputType) {
            case Keys.TYPE_SINGLE_CHOICE:
                ArrayList<JsonKeyValue> data;
                String[] arrData;
                String paramName = null;
                // Each position chooses its lookup list and request key. The keys match those
                // getUserBasicInfo uses for the data map, so an edit replaces the loaded entry.
                switch (id) {
                    case Keys.POS_MARRIED_STATUS:
                        data = new MaritalStatus(getContext()).getData();
                        arrData = new String[data.size()];
                        paramName = "married";
                        break;
                    case Keys.POS_POSITION:
                        data = new IndividualPosition(getContext()).getData();
                        arrData = new String[data.size()];
                        paramName = "duty";
                        break;
                    case Keys.POS_STUDY_LEVEL:
                        data = new StudyLevel(getContext()).getData();
                        arrData = new String[data.size()];
                        paramName = "studyLevel";
                        break;
                    case Keys.POS_CAREER:
                        data = new Career(getContext()).getData();
                        arrData = new String[data.size()];
                        paramName = "career";
                        break;
                    case Keys.POS_OCCUPATION:
                        // The occupation and living-city lists include only children of the
                        // currently selected career or province, so they follow a parent change
                        // made earlier in the same session.
                        data = new Occupation(getContext()).getByParentId(selectedCareer);

                        if (data == null) {
                            arrData = new String[0];
                        } else {
                            arrData = new String[data.size()];
                        }
                        paramName = "occupation";
                        break;
                    case Keys.POS_PROVINCE:
                        data = new Province(getContext()).getData();
                        arrData = new String[data.size()];
                        paramName = "province";
                        break;
                    case Keys.POS_LIVING_CITY:
                        data = new LivingCity(getContext()).getByParentId(selectedProvince);
                        arrData = new String[data.size()];
                        paramName = "livingcity";
                        break;
                    case Keys.POS_HOME_MODEL:
                        data = new HomeModel(getContext()).getData();
                        arrData = new String[data.size()];
                        paramName = "homeModel";
                        break;
                    case Keys.POS_CARD_PROVIDER:
                        data = new CardProvider(getContext()).getData();
                        arrData = new String[data.size()];
                        paramName = "switchBoard";
                        break;
                    case Keys.POS_NUMBER_CHILD:
                        data = DBUtils.NUM_CHILD();
                        arrData = new String[data.size()];
                        paramName = "numChild";
                        break;
                    case Keys.POS_NUMBER_FAMILY:
                        data = DBUtils.NUM_FAMILY();
                        arrData = new String[data.size()];
                        paramName = "memberOfFamily";
                        break;
                    case Keys.POS_INDIVIDUAL_INCOME:
                        data = new IndividualIncome(getContext()).getData();
                        arrData = new String[data.size()];
                        paramName = "ownIncome";
                        break;
                    case Keys.POS_FAMILY_INCOME:
                        data = new FamilyIncome(getContext()).getData();
                        arrData = new String[data.size()];
                        paramName = "incomeOfFamily";
                        break;
                    case Keys.POS_BANK_ACCOUNT:
                        data = new BankAccount(getContext()).getData();
                        arrData = new String[data.size()];
                        paramName = "bankaccount";
                        break;
                    case Keys.POS_NUMBER_CAR:
                        data = DBUtils.NUMBER_CAR_MOTOR();
                        arrData = new String[data.size()];
                        paramName = "numberCar";
                        break;
                    case Keys.POS_NUMBER_MOTOR:
                        data = DBUtils.NUMBER_CAR_MOTOR();
                        arrData = new String[data.size()];
                        paramName = "numberMotor";
                        break;
                    case Keys.POS_NUMBER_MOBILE:
                        data = DBUtils.NUMBER_CAR_MOTOR();
                        arrData = new String[data.size()];
                        paramName = "numberMobile";
                        break;
                    // Any other position gets an empty list and a null key.
                    default:
                        data = new ArrayList<>();
                        arrData = new String[data.size()];
                }

                // Items are matched by their displayed text. If several items share the text, the
                // last one wins; -1 means nothing is preselected.
                int selectIndex = -1;
                for (int i = 0; i < data.size(); i++) {
                    arrData[i] = data.get(i).getValue();
                    if (answersText.equals(arrData[i])) {
                        selectIndex = i;
                    }
                }

                final ArrayList<JsonKeyValue> finalData = data;
                final String finalParamName = paramName;
                dialog.items(arrData);
                dialog.itemsCallbackSingleChoice(selectIndex, new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                        // Fall back to an empty entry when the selected index is out of range
                        JsonKeyValue newData = new JsonKeyValue();
                        String newDataName = "";
                        int newDataId = 0;
                        try {
                            newData = finalData.get(which);
                            newDataName = newData.getValue();
                            newDataId = newData.getId();
                        } catch (IndexOutOfBoundsException e) {
                            e.printStackTrace();
                            FirebaseCrashlytics.getInstance().recordException(e);
                        }
                        // The row shows the new value even when a check further down rejects it.
                        answers.setText(newDataName);
                        // SAVE_DATA_BY_VALUE lists no positions, so the choice is sent as its id,
                        // e.g. "3" for an entry with id 3.
                        if (Utils.contains(SAVE_DATA_BY_VALUE, id)) {
                            params.put(finalParamName, newDataName);

                        } else {
                            params.put(finalParamName, String.valueOf(newData.getId()));
                        }
                        // Dependent answers: a changed parent blanks its child answer in the data
                        // map and on screen, and records the new parent id so the child list is
                        // filtered by it.
                        if (Utils.contains(DEPENDENT_ATTRIBUTES, id)) {
                            int idx = 0;
                            // change career -> reset occupation
                            if (id == Keys.POS_CAREER && selectedCareer != newDataId) {
                                selectedCareer = newDataId;
                                Utils.createSnackBar(getActivity(), R.string.notice_info_update_occupation).show();
                                JsonKeyValue jsonKeyValue = new JsonKeyValue();
                                jsonKeyValue.setValue("");
                                updateRecyclerViewData("occupation", jsonKeyValue, Keys.POS_OCCUPATION);
                                idx = Keys.POS_OCCUPATION;
                            }
                            // change provinces -> reset data
                            if (id == Keys.POS_PROVINCE && selectedProvince != newDataId) {
                                selectedProvince = newDataId;
                                Utils.createSnackBar(getActivity(), R.string.notice_info_update_living_city).show();
                                JsonKeyValue jsonKeyValue = new JsonKeyValue();
                                jsonKeyValue.setValue("");
                                updateRecyclerViewData("livingcity", jsonKeyValue, Keys.POS_LIVING_CITY);
                                idx = Keys.POS_LIVING_CITY;
                            }
                            // change number of children
                            if (id == Keys.POS_NUMBER_CHILD && selectedNumChild != newData.getId()) {
                                selectedNumChild = newData.getId();
                                // Both 0 and 6 mean no children, so the birthday list is emptied
                                // instead of opening the children dialog. childrenGender is left
                                // as it is here; the next detailChildrenBirthday trims it.
                                if (selectedNumChild == 0 || selectedNumChild == 6) {
                                    childrenBirthday = new ArrayList<>();
                                    // The count written at load would otherwise outrank numChild.
                                    params.remove("isChild");
                                } else {
                                    // Any other count opens the children dialog right away, with
                                    // rows for the new count.
                                    detailChildrenBirthday();
                                }
                                return true;
                            }
                            // The new id is only recorded here. The check that family income is
                            // not below individual income runs in updateInfo.
                            if (id == Keys.POS_FAMILY_INCOME && selectedFamilyIncome != newDataId) {
                                selectedFamilyIncome = newDataId;
                            }
                            // change individual income -> reset data
                            if (id == Keys.POS_INDIVIDUAL_INCOME && selectedIndividualIncome != newDataId) {
                                selectedIndividualIncome = newDataId;
                                Utils.createSnackBar(getActivity(), R.string.notice_info_family_income).show();
                                JsonKeyValue jsonKeyValue = new JsonKeyValue();
                                jsonKeyValue.setValue("");
                                updateRecyclerViewData("incomeOfFamily", jsonKeyValue, Keys.POS_FAMILY_INCOME);
                                idx = Keys.POS_FAMILY_INCOME;
                            }

                            // The edited row is pushed after any reset above. Every call hands the
                            // adapter the full maps.
                            updateRecyclerViewData(finalParamName, newData, id);
                            if (idx != 0) {
                                // findViewHolderForAdapterPosition returns null when that row has
                                // no bound holder, for example when it is off screen. The catch
                                // absorbs that case, and the blanked entry in data shows when the
                                // row is bound again.
                                ChangeBasicInfoAdapter.ItemHolder vh = (ChangeBasicInfoAdapter.ItemHolder) mRecycler.findViewHolderForAdapterPosition(idx);
                                try {
                                    vh.getAnswers().setText("");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    FirebaseCrashlytics.getInstance().recordException(e);
                                }
                            }
                            return true;

                        } else {
                            // set marriedStatus
                            if (id == Keys.POS_MARRIED_STATUS) {
                                selectedMarriedStatus = newDataId;
                            }
                            if (id == Keys.POS_STUDY_LEVEL) {
                                selectedStudyLevel = newDataId;
                            }

                            // The server receives the parent id along with the child answer:
                            // career with occupation, and province with living city.
                            if (id == Keys.POS_OCCUPATION) {
                                params.put("career", String.valueOf(selectedCareer));

                            } else if (id == Keys.POS_LIVING_CITY) {
                                params.put("province", String.valueOf(selectedProvince));
                            }
                            if (id == Keys.POS_FAMILY_INCOME) {
                                // Example: individual income id 4 and family id 3 is rejected with
                                // a snackbar. The row text and params were already set above, and
                                // data is not updated. An equal or higher family id passes and
                                // also sends ownIncome.
                                if (newDataId < selectedIndividualIncome) {
                                    Utils.createSnackBar(getActivity(), R.string.error_not_reasonable).show();
                                    return true;
                                } else {
                                    // family income must be >= individual income
                                    params.put("ownIncome", String.valueOf(selectedIndividualIncome));

                                }
                            }
                            updateRecyclerViewData(finalParamName, newData, id);
                            return true;
                        }
                    }
                });
                break;
            case Keys.TYPE_INPUT_TEXT:
                String paramLabel = null;
                switch (id) {
                    case Keys.POS_DETAIL_ADDRESS:
                        paramLabel = "detailAddress";
                        break;
                    case Keys.POS_HOME_PHONE:
                        paramLabel = "homePhoneNumber";
                        break;
                }
                final String finalParamLabel = paramLabel;
                // Prefilled with the current answer. The third argument, false, rejects empty
                // input.
                dialog.input(null, answersText, false, new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog dialog, CharSequence input) {
                        // Unchanged text does nothing, so params carries only fields that were
                        // actually edited.
                        if (answersText.contentEquals(input)) {
                            return;
                        }
                        answers.setText(input);
                        params.put(finalParamLabel, input.toString());
                        updateRecyclerViewData(finalParamLabel, input.toString(), id);
                    }
                });
                // The numeric keyboard applies only if the family-income position reaches this
                // text branch. Every other text row gets multi-line text.
                if (id == Keys.POS_FAMILY_INCOME) { //incomeOfFamily
                    dialog.inputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                } else {
                    dialog.inputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
                }
                break;
        }

        MaterialDialog mDialog = dialog.build();
        positiveButton = mDialog.getActionButton(DialogAction.POSITIVE);
        mDialog.show();
    }

    /**
     * Both overloads store the value under its request key and pass both maps plus the edited
     * position to the adapter, so it always sees the whole current state.
     */
    private void updateRecyclerViewData(String key, JsonKeyValue newData, int id) {
        data.put(key, newData);
        infoAdapter.setData(data, strData, id);
    }

    private void updateRecyclerViewData(String key, String newData, int id) {
        strData.put(key, newData);
        infoAdapter.setData(data, strData, id);
    }

    /**
     * Loads the current profile and seeds the selected* fields, the children lists and the child
     * params. It then resolves each stored id to its display entry through the local lookup
     * classes and hands the maps to the adapter. Both the success and error paths hide the
     * spinner.
     */
    private void getUserBasicInfo() {
        Requestor.get(Url.URL_BASIC_INFO, null, getContext(), new JsonRequestCallback() {

            @Override
            public void onSuccess(JSONObject response) {
                // The fragment may have been detached before the response arrived. Returning here
                // leaves every field and the spinner untouched.
                if (!isAdded()) return;
                // optInt and optString give 0 and "" for missing keys, so an absent answer
                // resolves to id 0 below.
                int married = response.optInt("isMarried");
                int duty = response.optInt("Duty");
                int studyLevel = response.optInt("studyLevel");
                int career = response.optInt("Career");
                int occupation = response.optInt("Occupation");
                int province = response.optInt("Province");
                int livingcity = response.optInt("LivingCityID");
                String detailAddress = response.optString("detailAddress");
                int homeModel = response.optInt("homeModel");
                String homePhoneNumber = response.optString("homePhoneNumber");
                int switchBoard = response.optInt("switchBoard");
                selectedNumChild = response.optInt("children");
                // A server value of 0 is stored as 6, which is the value getNumChildById is asked
                // for further down. The children code treats 6 like 0.
                if (selectedNumChild == 0) {
                    selectedNumChild = 6;
                }
                JSONArray childrenData = null;
                try {
                    // A missing or non-array childrenData leaves the variable null, so no children
                    // are loaded.
                    childrenData = response.getJSONArray("childrenData");
                } catch (JSONException e) {
                    // Do nothing
                }
                int memberOfFamily = response.optInt("memberOfFamily");
                int ownIncome = response.optInt("ownIncome");
                int incomeOfFamily = response.optInt("incomeOfFamily");
                int bankaccount = response.optInt("bankAccountID");
                int numberCar = response.optInt("numberCar");
                int numberMotor = response.optInt("numberMotor");
                int numberMobile = response.optInt("numberMobile");

                // Career and province are kept so the occupation and living-city lists can be
                // filtered by the loaded parents.
                selectedCareer = career;
                selectedProvince = province;

                strData.put("homePhoneNumber", homePhoneNumber);
                strData.put("detailAddress", detailAddress);

                BankAccount bankAccount = new BankAccount(getContext());
                MaritalStatus maritalStatus = new MaritalStatus(getContext());
                IndividualPosition individualPosition = new IndividualPosition(getContext());
                Career careerDB = new Career(getContext());
                Province provinceDB = new Province(getContext());
                CardProvider cardProvider = new CardProvider(getContext());
                FamilyIncome familyIncome = new FamilyIncome(getContext());
                IndividualIncome individualIncome = new IndividualIncome(getContext());
                HomeModel homeModelDB = new HomeModel(getContext());
                StudyLevel studyLevelDB = new StudyLevel(getContext());
                selectedDuty = duty;
                selectedStudyLevel = studyLevel;
                // selectedBirthday and selectedNumChild must both be set before updateChildParam
                // below, because it reads both.
                selectedBirthday = response.optString("Birthday");
                if (childrenData != null && childrenData.length() > 0){
                    try{
                        for (int i = 0; i < childrenData.length(); i++){
                            JSONObject child = childrenData.getJSONObject(i);
                            childrenBirthday.add(child.getString("DateOfBirth"));
                            childrenGender.add(child.getInt("Gender"));
                        }
                        // This runs while the birthdays are still in the server's yyyy-MM-dd form,
                        // so params keep that form. The loop after it turns the list into display
                        // text. If the gender count differs from the child count, updateChildParam
                        // shows its gender snackbar and writes nothing.
                        updateChildParam(childrenBirthday, childrenGender);
                    } catch (Exception e){
                        Log.d("TAG", "On Exception: " + e.getMessage());
                    }
                }
                // Example: 2015-03-07 becomes 7/3/2015, with no zero padding. Empty entries are
                // skipped, and an entry whose parse throws keeps its text.
                for (int i = 0; i < childrenBirthday.size(); i++) {
                    if (!childrenBirthday.get(i).isEmpty()) {
                        try {
                            Calendar cal = Utils.stringToCalendar(childrenBirthday.get(i), "yyyy-MM-dd");
                            String date = cal.get(Calendar.DAY_OF_MONTH) + "/" + (cal.get(Calendar.MONTH)+1) + "/" + cal.get(Calendar.YEAR);
                            childrenBirthday.set(i, date);
                        } catch (ParseException e) {
                            e.printStackTrace();
                            FirebaseCrashlytics.getInstance().recordException(e);
                        }
                    }
                }
                selectedMarriedStatus = response.optInt("isMarried");
                selectedIndividualIncome = ownIncome;
                selectedFamilyIncome = incomeOfFamily;
                Occupation occupationDB = new Occupation(getContext());
                LivingCity livingCityDB = new LivingCity(getContext());
                // Each stored id is resolved to a display entry. The data keys below match the
                // parameter names handleEditDataInput uses.
                JsonKeyValue marriedStatus = maritalStatus.getData(married);
                JsonKeyValue individual = individualPosition.getData(duty);
                JsonKeyValue careerName = careerDB.getData(career);
                JsonKeyValue provinceName = provinceDB.getData(province);
                JsonKeyValue card = cardProvider.getData(switchBoard);
                JsonKeyValue familyIncomeDB = familyIncome.getData(incomeOfFamily);
                JsonKeyValue individualIncomeDB = individualIncome.getData(ownIncome);
                JsonKeyValue bank = bankAccount.getData(bankaccount);
                JsonKeyValue occupationName = occupationDB.getData(occupation);
                JsonKeyValue livingCity = livingCityDB.getData(livingcity);
                JsonKeyValue numCar = DBUtils.getNumberById(numberCar);
                JsonKeyValue numMotor = DBUtils.getNumberById(numberMotor);
                JsonKeyValue numMobile = DBUtils.getNumberById(numberMobile);
                JsonKeyValue numFamily = DBUtils.getNumFamilyById(memberOfFamily);
                // selectedNumChild is already 6 here when the server said 0.
                JsonKeyValue numChild = DBUtils.getNumChildById(selectedNumChild);
                JsonKeyValue homeModelName = homeModelDB.getData(homeModel);
                JsonKeyValue studyLevelName = studyLevelDB.getData(studyLevel);

                data.put("married", marriedStatus);
                data.put("duty", individual);
                data.put("career", careerName);
                data.put("occupation", occupationName);
                data.put("province", provinceName);
                data.put("switchBoard", card);
                data.put("incomeOfFamily", familyIncomeDB);
                data.put("ownIncome", individualIncomeDB);
                data.put("bankaccount", bank);
                data.put("numberCar", numCar);
                data.put("numberMotor", numMotor);
                data.put("numberMobile", numMobile);
                data.put("memberOfFamily", numFamily);
                data.put("numChild", numChild);
                data.put("livingcity", livingCity);
                data.put("homeModel", homeModelName);
                data.put("studyLevel", studyLevelName);
                // The two-argument setData is used for the first load. Edits use the
                // three-argument form, which also passes the edited position.
                infoAdapter.setData(data, strData);
                loadingSpinner.loaded();
                // The spinner serves only this first load, so the reference is dropped.
                loadingSpinner = null;
            }

            @Override
            public void onError(VolleyError error) {
                loadingSpinner.loaded();
                loadingSpinner = null;
            }
        });
    }

    /**
     * Validates the collected params and posts them. callback.onSuccess runs only after the server
     * reports success and the cached profile has been reloaded. A validation failure shows a
     * snackbar and sends nothing.
     */
    private void updateInfo(HashMap<String, String> params, final JsonRequestCallback callback) {
        // These are added to the shared map on every attempt, so they go with each post.
        params.put("app", "true");
        params.put("version_code", Integer.toString(257));
        // This compares lookup ids. For example, individual 4 and family 3 blocks the save.
        if (selectedIndividualIncome > selectedFamilyIncome) {
            Utils.createSnackBar(getActivity(), R.string.notice_info_stranged_family_income).show();
            return;
        }
        // When isChild is present, every child from 1 to isChild needs a non-empty childBirthday_n
        // and childGender_n. For example, isChild "2" requires four entries. isChild is always
        // written by Integer.toString, so it parses.
        if (params.containsKey("isChild")) {
            int countChild = Integer.parseInt(Objects.requireNonNull(params.get("isChild")));
            Boolean isValid = true;
            for (int i = 0; i < countChild; i++) {
                String birthdayParm = "childBirthday_" + (i + 1);
                if (!params.containsKey(birthdayParm)) {
                    isValid = false;
                    break;
                } else if (params.get(birthdayParm).isEmpty()) {
                    isValid = false;
                    break;
                }
                String genderParm = "childGender_" + (i + 1);
                if (!params.containsKey(genderParm)) {
                    isValid = false;
                    break;
                } else if (params.get(genderParm).isEmpty()) {
                    isValid = false;
                    break;
                }
            }
            if (!isValid) {
                Utils.createSnackBar(view, R.string.message_invalid_child_val).show();
                return;
            }
        }
        Requestor.post(Url.URL_BASIC_INFO, params, getContext(), new JsonRequestCallback() {
            @Override
            public void onSuccess (JSONObject response){
                Utils.GATracker(mFirebaseAnalytics, "profile", "update");

                // A missing or non-boolean success key leaves this false, so the message branch
                // runs.
                Boolean issuccess = false;
                try {
                    issuccess = response.getBoolean("success");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (Utils.contains(response, "success") && issuccess) {
                    Utils.createSnackBar(view, R.string.message_updated).show();

                } else {
                    try{
                        if (Utils.contains(response, "message")) {
                            String error_msg = response.getString("message");
                            Utils.createSnackBar(view, error_msg).show();
                        }

                    } catch (JSONException e){
                        e.printStackTrace();
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                }

                // On success the profile is reloaded through getMeApiInfoWithTTL before the caller
                // is told. A failed reload calls nothing, so the screen stays open.
                if (issuccess) {
                    MyApplication.getMeApiInfoWithTTL(getContext(), -1L, new JsonRequestCallback() {
                        @Override
                        public void onSuccess (JSONObject response) {
                            callback.onSuccess(response);
                        }

                        @Override
                        public void onError (VolleyError error) {

                        }
                    });
                }
            }
            @Override
            public void onError (VolleyError error){
                // Network or server errors end here with a generic snackbar. params is kept for
                // the next attempt.
                Utils.createSnackBar(getActivity(), R.string.error_cannot_update_profile).show();
            }
        });
    }

    /**
     * Returns true only when all three Validate.compareMinAge checks pass: child against parent
     * with 18, child against parent with 0, and the current date against the child with 0. Both
     * inputs are first converted from yyyy-MM-dd to dd/MM/yyyy. Any ParseException from the later
     * stringToDate calls gives false.
     */
    public boolean compareChildrenBirthday (String childrenBirthdayInput,
                                                   String myBirthdayInput){
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        DateFormat myFormat = new SimpleDateFormat("dd/MM/yyyy");
        // A failed parse leaves the text as given, so input already in dd/MM/yyyy, or in any other
        // form, goes on to stringToDate unchanged.
        try {
            Date date = format.parse(myBirthdayInput);
            myBirthdayInput = myFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        try {
            Date date = format.parse(childrenBirthdayInput);
            childrenBirthdayInput = myFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        try {
            if (!Validate.compareMinAge(Utils.stringToDate(childrenBirthdayInput, null),
                    Utils.stringToDate(myBirthdayInput, null), 18)) {
                return false;
            }

            if (!Validate.compareMinAge(Utils.stringToDate(childrenBirthdayInput, null),
                    Utils.stringToDate(myBirthdayInput, null), 0)) {
                return false;
            }

            return Validate.compareMinAge(new Date(),
                    Utils.stringToDate(childrenBirthdayInput, null), 0);
        } catch (ParseException e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return false;
    }
}
