/*
 * Collects the profile details needed to finish sign-up, checks them, and posts them to the server
 * as flat string fields. onCreateView binds every view, fills the spinners and radio groups from
 * local data sources, then wires the listeners. Choosing a career reloads the occupation list,
 * choosing a province reloads the living-city list, and choosing a child count rebuilds the child
 * birthday fields. Both the action-bar save button and btnSubmit run checkInputsValid and then
 * submit. submit turns each selected label back into its id through the hsm maps, and on success
 * it leaves the screen by popping the back stack.
 */
package com.fenvotro.nusaresearchApp.fragments;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.fragment.app.Fragment;

import com.android.volley.VolleyError;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.fenvotro.nusaresearchApp.MyApplication;
import com.fenvotro.nusaresearchApp.R;
import com.fenvotro.nusaresearchApp.database.BankAccount;
import com.fenvotro.nusaresearchApp.database.CardProvider;
import com.fenvotro.nusaresearchApp.database.Career;
import com.fenvotro.nusaresearchApp.database.DBUtils;
import com.fenvotro.nusaresearchApp.database.FamilyIncome;
import com.fenvotro.nusaresearchApp.database.IndividualIncome;
import com.fenvotro.nusaresearchApp.database.IndividualPosition;
import com.fenvotro.nusaresearchApp.database.JsonDataParser;
import com.fenvotro.nusaresearchApp.database.JsonKeyValue;
import com.fenvotro.nusaresearchApp.database.LivingCity;
import com.fenvotro.nusaresearchApp.database.MaritalStatus;
import com.fenvotro.nusaresearchApp.database.Occupation;
import com.fenvotro.nusaresearchApp.database.Province;
import com.fenvotro.nusaresearchApp.extras.CustomActionBar;
import com.fenvotro.nusaresearchApp.extras.Utils;
import com.fenvotro.nusaresearchApp.pojo.GeneratedData;
import com.fenvotro.nusaresearchApp.requestors.JsonRequestCallback;
import com.fenvotro.nusaresearchApp.requestors.Requestor;

import fr.ganfra.materialspinner.MaterialSpinner;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Use the {@link FinishRegisterFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class FinishRegisterFragment extends Fragment {

    View mainView;

    Button btnShowMore, btnSubmit;

    ScrollView scrollView;

    LinearLayout detailInformation;

    private FirebaseAnalytics mFirebaseAnalytics;

    EditText txt_username, txt_fullname, txt_phonenumber, txt_password, txt_passwordConfirm, txt_birthday,
            txt_idNumber, txt_address, txt_homePhoneNumber;

    TextInputLayout til_username, til_fullname, til_phonenumber, til_birthday, til_idNumber, til_address;

    RadioGroup grp_gender, grp_marriedStatus, grp_homeModel;

    LinearLayout grp_password;

    /**
     * Child birthday fields created by the child-count listener, in child order; checkInputsValid
     * and submit both iterate over them, and each child-count change replaces the array.
     */
    EditText[] inputs;

    MaterialSpinner  spr_position, spr_career, spr_province, spr_cardProvider, spr_numberOfChild,
            spr_familyMembers, spr_familyIncome, spr_individualIncome, spr_occupation, spr_studyLevel, spr_livingCity,
            spr_bankAccount, spr_numberCar, spr_numberMotor, spr_numberMobile;

    /**
     * Each hsm map takes a spinner label to its record id, in the order the source returned the
     * records; submit looks up the selected label here to send ids instead of text.
     */
    LinkedHashMap<String, Integer> hsmPosition = new LinkedHashMap<>();
    LinkedHashMap<String, Integer> hsmCareer = new LinkedHashMap<>();
    LinkedHashMap<String, Integer> hsmProvince = new LinkedHashMap<>();
    LinkedHashMap<String, Integer> hsmCardProvider = new LinkedHashMap<>();
    LinkedHashMap<String, Integer> hsmNumberOfChild = new LinkedHashMap<>();
    LinkedHashMap<String, Integer> hsmFamilyMember = new LinkedHashMap<>();
    LinkedHashMap<String, Integer> hsmFamilyIncome = new LinkedHashMap<>();
    LinkedHashMap<String, Integer> hsmIndividualIncome = new LinkedHashMap<>();
    LinkedHashMap<String, Integer> hsmOccupation = new LinkedHashMap<>();
    LinkedHashMap<String, Integer> hsmLivingCity= new LinkedHashMap<>();
    LinkedHashMap<String, Integer> hsmBankAccount= new LinkedHashMap<>();
    LinkedHashMap<String, Integer> hsmNumber= new LinkedHashMap<>();

    /**
     * Each arr array holds the labels shown by the matching spinner adapter, in the same order as
     * its hsm map.
     */
    String[] arrPosition;
    String[] arrCareer;
    String[] arrProvince;
    String[] arrCardProvider;
    String[] arrNumberOfChild;
    String[] arrFamilyMember;
    String[] arrFamilyIncome;
    String[] arrIndividualIncome;
    String[] arrOccupation;
    String[] arrStudyLevel;
    String[] arrLivingCity;
    String[] arrHomeModel;
    String[] arrBankAccount;
    String[] arrNumber;
    ArrayAdapter<String> adapterOccupation;
    ArrayAdapter<String> adapterLivingCity;
    TextView error, error_gender, error_married_status, error_home_model;

    /**
     * Ids of the current career and province selections; 0 means no known entry is chosen, which
     * keeps the dependent spinner disabled.
     */
    int careerId, provinceId;

    LinearLayout layout_childrenBirthday;

    public FinishRegisterFragment() {
        // Required empty public constructor
    }

    public static FinishRegisterFragment newInstance() {
        return new FinishRegisterFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        mainView = inflater.inflate(R.layout.fragment_finish_register, container, false);

        // Loaded before setupRadioGroup runs, because that method builds one home-model radio
        // button per entry of this array.
        arrHomeModel = getResources().getStringArray(R.array.home_model);

        error = mainView.findViewById(R.id.error);
        error_gender = mainView.findViewById(R.id.error_gender);
        error_married_status = mainView.findViewById(R.id.error_married_status);
        error_home_model = mainView.findViewById(R.id.error_home_model);

        btnShowMore = mainView.findViewById(R.id.btn_show_more);
        btnSubmit = mainView.findViewById(R.id.btn_submit);
        scrollView = mainView.findViewById(R.id.svw_finish_register);
        detailInformation = mainView.findViewById(R.id.detail_information);

        txt_username = mainView.findViewById(R.id.info_username);
        txt_fullname = mainView.findViewById(R.id.info_fullname);
        txt_phonenumber = mainView.findViewById(R.id.info_phonenumber);
        grp_password = mainView.findViewById(R.id.info_passwordGroup);
        txt_password = mainView.findViewById(R.id.info_password);
        txt_passwordConfirm = mainView.findViewById(R.id.info_passwordConfirm);
        grp_gender = mainView.findViewById(R.id.info_gender);
        txt_birthday = mainView.findViewById(R.id.info_birthday);
        // With touch focus off, a tap on the birthday field reaches its click listener, which
        // opens the date dialog; the keyboard does not open.
        txt_birthday.setFocusableInTouchMode(false);
        txt_idNumber = mainView.findViewById(R.id.info_id_number);
        txt_homePhoneNumber = mainView.findViewById(R.id.info_home_phone_number);
        grp_marriedStatus = mainView.findViewById(R.id.info_married_status);
        grp_homeModel = mainView.findViewById(R.id.home_model);

        spr_position = mainView.findViewById(R.id.position);
        spr_career = mainView.findViewById(R.id.career);
        spr_province = mainView.findViewById(R.id.province);
        txt_address = mainView.findViewById(R.id.info_address);
        spr_cardProvider = mainView.findViewById(R.id.e_wallet);
        spr_numberOfChild = mainView.findViewById(R.id.info_child);
        spr_familyMembers = mainView.findViewById(R.id.info_family_members);
        spr_familyIncome = mainView.findViewById(R.id.info_family_income);
        spr_individualIncome = mainView.findViewById(R.id.info_individualIncome);
        spr_occupation = mainView.findViewById(R.id.occupation);
        // Occupation and living city depend on career and province, so they stay disabled until
        // the parent listeners find a known id.
        spr_occupation.setEnabled(false);
        spr_studyLevel = mainView.findViewById(R.id.study_level);
        spr_livingCity = mainView.findViewById(R.id.livingCity);
        spr_livingCity.setEnabled(false);
        spr_bankAccount = mainView.findViewById(R.id.info_bank_account);
        spr_numberCar = mainView.findViewById(R.id.info_number_car);
        spr_numberMotor = mainView.findViewById(R.id.info_number_motor);
        spr_numberMobile = mainView.findViewById(R.id.info_number_mobile);

        til_username = mainView.findViewById(R.id.til_info_username);
        til_fullname = mainView.findViewById(R.id.til_info_fullname);
        til_phonenumber = mainView.findViewById(R.id.til_info_phonenumber);
        til_birthday = mainView.findViewById(R.id.til_info_birthday);
        til_idNumber = mainView.findViewById(R.id.til_info_id_number);
        til_address = mainView.findViewById(R.id.til_info_address);
        layout_childrenBirthday = mainView.findViewById(R.id.layout_children_birthday_signup);

        mFirebaseAnalytics = MyApplication.getDefaultFirebaseAnalytics();

        // Adapters must be set before setupEventsForInputs attaches the selection listeners, since
        // those listeners read the selected items and hsm maps filled here.
        setupMaterialSpinners();

        setupRadioGroup();

        // The action-bar save button runs the same path as btnSubmit: hide the keyboard, validate,
        // and submit only when every check passes.
        CustomActionBar customActionBar = new CustomActionBar(mainView, getActivity(),
                new CustomActionBar.SaveCallback() {
            @Override
            public void click() {
                Utils.hideKeyBoard(getActivity());
                if (checkInputsValid()) {
                    submit();
                }
            }
        });
        customActionBar.setTitle(getString(R.string.title_finish_register));
        customActionBar.showSaveButton();
        customActionBar.setBtnSaveTitle(getString(R.string.title_save));
        setupEventsForInputs();
        return mainView;
    }

    /**
     * Date dialog for the main birthday field; a new one is built on every tap so it always writes
     * to txt_birthday.
     */
    Dialog birthdayDialog;

    /**
     * Fills every spinner: each data source becomes a GeneratedData whose items feed an
     * ArrayAdapter and whose hashMap is kept for id lookups at submit time. Occupation and living
     * city get their full lists here, and the parent listeners replace them later.
     */
    private void setupMaterialSpinners() {
        Context c = getContext();
        GeneratedData positionData = generateHashMap(new IndividualPosition(c));
        GeneratedData careerData = generateHashMap(new Career(c));
        GeneratedData provinceData = generateHashMap(new Province(c));
        GeneratedData cardProviderData = generateHashMap(new CardProvider(c));
        GeneratedData numberOfChildrenData = generateHashMap(DBUtils.NUM_CHILD());
        GeneratedData numberOfFamilyData = generateHashMap(DBUtils.NUM_FAMILY());
        GeneratedData numberCarMotorData = generateHashMap(DBUtils.NUMBER_CAR_MOTOR());
        GeneratedData familyIncomeData = generateHashMap(new FamilyIncome(c));
        GeneratedData individualIncomeData = generateHashMap(new IndividualIncome(c));
        GeneratedData occupationData = generateHashMap(new Occupation(c));
        GeneratedData livingCityData = generateHashMap(new LivingCity(c));
        GeneratedData bankAccountData = generateHashMap(new BankAccount(c));

        hsmPosition = positionData.hashMap;
        hsmCareer = careerData.hashMap;
        hsmProvince = provinceData.hashMap;
        hsmCardProvider = cardProviderData.hashMap;
        hsmNumberOfChild = numberOfChildrenData.hashMap;
        hsmFamilyMember = numberOfFamilyData.hashMap;
        hsmFamilyIncome = familyIncomeData.hashMap;
        hsmIndividualIncome = individualIncomeData.hashMap;
        hsmOccupation = occupationData.hashMap;
        hsmLivingCity = livingCityData.hashMap;
        hsmBankAccount = bankAccountData.hashMap;
        hsmNumber = numberCarMotorData.hashMap;

        arrPosition = positionData.items;
        arrCareer = careerData.items;
        arrProvince = provinceData.items;
        arrCardProvider = cardProviderData.items;
        arrNumberOfChild = numberOfChildrenData.items;
        arrFamilyMember = numberOfFamilyData.items;
        arrFamilyIncome = familyIncomeData.items;
        arrIndividualIncome = individualIncomeData.items;
        arrOccupation = occupationData.items;
        // Study level comes from a string resource and has no id map, so submit sends the selected
        // text itself.
        arrStudyLevel = getResources().getStringArray(R.array.study_level);
        arrLivingCity = livingCityData.items;
        arrBankAccount = bankAccountData.items;
        arrNumber = numberCarMotorData.items;

        ArrayAdapter<String> adapterPosition = new ArrayAdapter<>(getActivity() , R.layout.item_spinner_dropdown, arrPosition);
        ArrayAdapter<String> adapterCareer = new ArrayAdapter<>(getActivity() , R.layout.item_spinner_dropdown, arrCareer);
        ArrayAdapter<String> adapterStudyLevel = new ArrayAdapter<>(getActivity() , R.layout.item_spinner_dropdown, arrStudyLevel);
        ArrayAdapter<String> adapterProvince = new ArrayAdapter<>(getActivity() , R.layout.item_spinner_dropdown, arrProvince);
        ArrayAdapter<String> adapterCardProvider = new ArrayAdapter<>(getActivity() , R.layout.item_spinner_dropdown, arrCardProvider);
        ArrayAdapter<String> adapterNumberOfChild = new ArrayAdapter<>(getActivity() , R.layout.item_spinner_dropdown, arrNumberOfChild);
        ArrayAdapter<String> adapterFamilyMember = new ArrayAdapter<>(getActivity() , R.layout.item_spinner_dropdown, arrFamilyMember);
        ArrayAdapter<String> adapterFamilyIncome = new ArrayAdapter<>(getActivity() , R.layout.item_spinner_dropdown, arrFamilyIncome);
        ArrayAdapter<String> adapterIndividualIncome = new ArrayAdapter<>(getActivity() , R.layout.item_spinner_dropdown, arrIndividualIncome);
        ArrayAdapter<String> adapterBankAccount = new ArrayAdapter<>(getActivity() , R.layout.item_spinner_dropdown, arrBankAccount);
        ArrayAdapter<String> adapterNumberCar = new ArrayAdapter<>(getActivity() , R.layout.item_spinner_dropdown, arrNumber);

        adapterOccupation = new ArrayAdapter<>(getActivity() ,
                R.layout.item_spinner_dropdown, arrOccupation);
        adapterLivingCity = new ArrayAdapter<>(getActivity() ,
                R.layout.item_spinner_dropdown, arrLivingCity);


        spr_position.setAdapter(adapterPosition);
        spr_career.setAdapter(adapterCareer);
        spr_province.setAdapter(adapterProvince);
        spr_cardProvider.setAdapter(adapterCardProvider);
        spr_numberOfChild.setAdapter(adapterNumberOfChild);
        spr_familyMembers.setAdapter(adapterFamilyMember);
        spr_familyIncome.setAdapter(adapterFamilyIncome);
        spr_individualIncome.setAdapter(adapterIndividualIncome);
        spr_occupation.setAdapter(adapterOccupation);
        spr_studyLevel.setAdapter(adapterStudyLevel);
        spr_livingCity.setAdapter(adapterLivingCity);
        spr_bankAccount.setAdapter(adapterBankAccount);
        spr_numberCar.setAdapter(adapterNumberCar);
        // Car, motorbike and mobile counts share one adapter and all resolve their ids through
        // hsmNumber.
        spr_numberMotor.setAdapter(adapterNumberCar);
        spr_numberMobile.setAdapter(adapterNumberCar);

    }

    /**
     * Attaches click and selection listeners; this must run after setupMaterialSpinners, because
     * the listeners use the adapters and maps built there.
     */
    private void setupEventsForInputs() {
        txt_birthday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                birthdayDialog = Utils.birthdayBuilder(getActivity(), txt_birthday);
                birthdayDialog.show();
            }
        });

        btnShowMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shows either the detail section or the encouragement notice, never both; each
                // tap swaps which one is visible.
                LinearLayout update_notice = getView().findViewById(R.id.encourage_message);

                if (detailInformation.getVisibility() == View.GONE) {
                    detailInformation.setVisibility(View.VISIBLE);
                    update_notice.setVisibility(View.GONE);
                }
                else {
                    detailInformation.setVisibility(View.GONE);
                    update_notice.setVisibility(View.VISIBLE);
                }



            }
        });

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.hideKeyBoard(getActivity());
                if (checkInputsValid()) {
                    submit();
                }
            }
        });

        // Nghề nghiệp
        spr_career.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Resolves the career label to its id. A label missing from hsmCareer gives
                // careerId 0, and that leaves occupation disabled.
                String careerName = spr_career.getSelectedItem().toString();

                if (!hsmCareer.containsKey(careerName)) {
                    careerId = 0;
                    spr_occupation.setEnabled(false);
                }else {
                    careerId = hsmCareer.get(careerName);
                }

                if (careerId != 0) {
                    spr_occupation.setEnabled(true);
                }

                // Reloads the occupations for the chosen career and swaps in a new adapter and
                // map, so submit later looks up the occupation in the current career's list.
                ArrayList<JsonKeyValue> data = new Occupation(getContext()).getByParentId(careerId);
                GeneratedData generatedData = generateHashMap(data);
                hsmOccupation = generatedData.hashMap;
                arrOccupation = generatedData.items;
                adapterOccupation = new ArrayAdapter<String>(getActivity(), R.layout.item_spinner_dropdown, arrOccupation);
                spr_occupation.setAdapter(adapterOccupation);
                // Resetting to position 0 clears any occupation left over from an earlier career,
                // so validation requires a fresh pick.
                spr_occupation.setSelection(0);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Tỉnh/Thành phố
        spr_province.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Same pattern as the career listener: the province id decides whether living city
                // is enabled and which cities are loaded.
                String provinceName = spr_province.getSelectedItem().toString();

                if (!hsmProvince.containsKey(provinceName)) {
                    provinceId = 0;
                    spr_livingCity.setEnabled(false);
                }else {
                    provinceId = hsmProvince.get(provinceName);
                }

                if (provinceId != 0) {
                    spr_livingCity.setEnabled(true);
                }

                // Loads the cities for the province id and rebuilds the living-city adapter and
                // hsmLivingCity; selection returns to 0 so an old city is never sent.
                ArrayList<JsonKeyValue> data = new LivingCity(getContext()).getByParentId(provinceId);
                GeneratedData generatedData = generateHashMap(data);
                hsmLivingCity = generatedData.hashMap;
                arrLivingCity = generatedData.items;
                adapterLivingCity = new ArrayAdapter<String>(getActivity(), R.layout.item_spinner_dropdown, arrLivingCity);
                spr_livingCity.setAdapter(adapterLivingCity);
                spr_livingCity.setSelection(0);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Số lượng con
        spr_numberOfChild.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Rebuilds the child birthday fields whenever the child count changes; old fields
                // are removed and anything typed in them is lost.
                String title = spr_numberOfChild.getSelectedItem().toString();

                final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                );

                int childNumber = 0;
                // Cái này là để canh lề
                layoutParams.setMargins(Utils.DpToPx(10), 0, 0, 0);

                // A label not found in hsmNumberOfChild counts as zero children, so no fields are
                // built.
                if (!hsmNumberOfChild.containsKey(title)) {
                    childNumber = 0;
                } else {
                    childNumber = hsmNumberOfChild.get(title);
                }

                // Giá trị lớn hơn 5 thì coi như không có con, đúng 5 thì hiển thị 4 ô.
                if (childNumber > 5) {
                    childNumber = 0;
                }else if (childNumber == 5) {
                    childNumber = 4;
                }

                // Example after the clamp above: id 3 builds three fields, id 5 builds four, and
                // id 7 builds none.
                inputs = new EditText[childNumber];
                layout_childrenBirthday.removeAllViews();
                for(int i=0; i<childNumber; i++) {
                    if (i == 0) layoutParams.setMargins(Utils.DpToPx(10), 0, 0, 0);

                    if (i == childNumber-1) layoutParams.setMargins(Utils.DpToPx(10), 0,0, Utils.DpToPx(8));

                    final TextInputLayout mTextInputLayout = new TextInputLayout(getContext());
                    final EditText editText = new EditText(getContext());

                    // Generated ids keep the added views distinct from each other and from the
                    // layout's ids.
                    editText.setId(View.generateViewId());
                    mTextInputLayout.setId(View.generateViewId());

                    editText.setHint(getString(R.string.title_children_order)+(i+1));
                    editText.setHintTextColor(Utils.getColor(getContext(), R.color.colorAccent));
                    editText.setTextSize(16);
                    editText.setMaxLines(1);

                    // TYPE_NULL together with touch focus off means the value can only be set
                    // through the date dialog opened by the click listener.
                    editText.setInputType(InputType.TYPE_NULL);
                    editText.setFocusableInTouchMode(false);
                    editText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Dialog dialog = Utils.birthdayBuilder(getContext(), editText, 2000, 0, 18);
                            dialog.show();
                        }
                    });
                    // Stored by index, so the field for child i+1 is inputs[i]; submit uses that
                    // index for its yearChild, monthChild and dayChild keys.
                    inputs[i] = editText;

                    mTextInputLayout.setHintTextAppearance(R.style.AppTheme);
                    mTextInputLayout.setLayoutParams(layoutParams);
                    mTextInputLayout.addView(editText);

                    layout_childrenBirthday.addView(mTextInputLayout);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Builds the radio buttons in code. Marital status buttons use each record's id as their view
     * id, so the checked id is the value that gets sent. Home model buttons use their array index
     * as their id.
     */
    private void setupRadioGroup() {
        ArrayList<JsonKeyValue> data = new MaritalStatus(getContext()).getData();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_VERTICAL;
        for (JsonKeyValue val : data) {
        /* Construct the radio buttons */
            AppCompatRadioButton button = new AppCompatRadioButton(getActivity());
            button.setText(val.getValue());
            // submit sends getCheckedRadioButtonId for married status, so this id must stay the
            // record id.
            button.setId(val.getId());
            button.setTextColor(Utils.getColor(getContext(), R.color.colorHeaderText));
            button.setLayoutParams(params);
            grp_marriedStatus.addView(button, params);
        }

        for (int i=0; i<arrHomeModel.length; i++) {
            AppCompatRadioButton button = new AppCompatRadioButton(getActivity());
            button.setText(arrHomeModel[i]);
            // submit reads arrHomeModel[checkedId], so these ids must stay equal to the array
            // indices.
            button.setId(i);
            button.setTextColor(Utils.getColor(getContext(), R.color.colorHeaderText));
            button.setLayoutParams(params);
            grp_homeModel.addView(button, params);

        }
    }
    
    /**
     * Copies a data source's records into a label array and a label-to-id map in the same order.
     * Duplicate labels stay twice in the array, but the map keeps the last id: records (3,"A") and
     * (7,"A") give ["A","A"] and A→7. Empty data gives an empty array and map.
     */
    private GeneratedData generateHashMap(JsonDataParser jsonDataParser) {
        GeneratedData res = new GeneratedData();
        ArrayList<JsonKeyValue> data = jsonDataParser.getData();
        int size = data.size();
        String[] items = new String[size];
        LinkedHashMap<String, Integer> hashMap = new LinkedHashMap<>();
        JsonKeyValue item;
        for (int j = 0; j < size; j++) {
            item = data.get(j);
            items[j] = item.getValue();
            hashMap.put(item.getValue(), item.getId());
        }
        res.items = items;
        res.hashMap = hashMap;
        return res;
    }

    /**
     * Same conversion as the parser overload, for lists already fetched, such as the results of
     * getByParentId in the career and province listeners.
     */
    private GeneratedData generateHashMap(ArrayList<JsonKeyValue> data) {
        int size =  data.size();
        String[] items = new String[size];
        GeneratedData res = new GeneratedData();
        LinkedHashMap<String, Integer> map = new LinkedHashMap<>();
        JsonKeyValue item;
        for (int i = 0; i < size; i++) {
            item = data.get(i);
            items[i] = item.getValue();
            map.put(item.getValue(), item.getId());
        }
        res.items = items;
        res.hashMap = map;
        return res;
    }

    /**
     * Returns true only when every required field passes. Every check runs, even after one fails,
     * so all errors appear together instead of one per attempt.
     */
    private boolean checkInputsValid() {
        String username = txt_username.getText().toString().trim();

        // Clears errors from the previous attempt first, so a field that is now correct no longer
        // shows its old message.
        error.setVisibility(View.GONE);
        error_gender.setVisibility(View.GONE);
        error_home_model.setVisibility(View.GONE);
        error_married_status.setVisibility(View.GONE);

        til_username.setError(null);
        til_fullname.setError(null);
        til_phonenumber.setError(null);
        til_birthday.setError(null);
        til_idNumber.setError(null);
        til_address.setError(null);

        // Clears the error only on filled child fields. Two parents up from each EditText is the
        // TextInputLayout the child-count listener wrapped it in.
        for (EditText inp : inputs) {
            if (!inp.getText().toString().equals("")) {
                ((TextInputLayout) inp.getParent().getParent()).setError(null);
            }
        }

        boolean ok = true;

        {
            // Usernames need at least five characters after trimming: "abcd" fails and "abcde"
            // passes.
            if(username.isEmpty() || username.length() <= 4) {
                ok = false;
                til_username.setError(getResources().getString(R.string.error_username_4_characters));
            }
        }

        {
            if (txt_fullname.getText().toString().trim().equals("")) {
                ok = false;
                til_fullname.setError(getString(R.string.error_fullname));
            }
        }

        {
            if (grp_gender.getCheckedRadioButtonId() == -1) {
                ok = false;
                setError(error_gender, getString(R.string.error_select_gender));
            }
        }

        {
            String date = txt_birthday.getText().toString().trim();
            if (date.equals("") || !Utils.isValidDateLocalDate(date)) {
                ok = false;
                til_birthday.setError(getString(R.string.error_birthday));
            }
        }

        {
            if (txt_idNumber.getText().toString().trim().equals("")) {
                ok = false;
                til_idNumber.setError(getString(R.string.error_id_number));
            }
        }

        {
            if (txt_address.getText().toString().trim().equals("")) {
                ok = false;
                til_address.setError(getString(R.string.error_address));
            }
        }

        {
            if (grp_marriedStatus.getCheckedRadioButtonId() == -1) {
                ok = false;
                setError(error_married_status, getString(R.string.error_married_status));
            }
        }

        {
            // For every spinner check below, position 0 counts as nothing chosen.
            if (spr_position.getSelectedItemPosition() == 0) {
                ok = false;
                spr_position.setError(R.string.error_info_position);
            }
        }

        {

            if (spr_studyLevel.getSelectedItemPosition() == 0) {
                ok = false;
                spr_studyLevel.setError(getString(R.string.error_info_study_level));
            }
        }

        {

            if (spr_career.getSelectedItemPosition() == 0) {
                ok = false;
                spr_career.setError(getString(R.string.error_info_career));
            }
        }

        {

            if (spr_occupation.getSelectedItemPosition() == 0) {
                ok = false;
                spr_occupation.setError(getString(R.string.error_info_occupation));
            }
        }

        {

            if (spr_province.getSelectedItemPosition() == 0) {
                ok = false;
                spr_province.setError(getString(R.string.error_info_province));
            }
        }

        {
            if (spr_livingCity.getSelectedItemPosition() == 0) {
                ok = false;
                spr_livingCity.setError(getString(R.string.error_info_living_city));
            }
        }

        {
            if (grp_homeModel.getCheckedRadioButtonId() == -1) {
                ok = false;
                setError(error_home_model, getString(R.string.error_info_home_model));
            }
        }

        {
            if (spr_cardProvider.getSelectedItemPosition() == 0) {
                ok = false;
                spr_cardProvider.setError(getString(R.string.error_info_card_provider));
            }
        }

        {
            if (spr_numberOfChild.getSelectedItemPosition() == 0) {
                ok = false;
                spr_numberOfChild.setError(getString(R.string.error_info_number_child));
            }
        }

        // Puts an error on each empty child birthday field. The cast relies on the view structure
        // built in the child-count listener, and any failure is logged and recorded instead of
        // thrown.
        for (EditText inp: inputs) {
            if (inp.getText().toString().equals("")) {
                inp.setText(null);
                try {
                    ((TextInputLayout) inp.getParent().getParent()).setError(getString(R.string.error_enter_child_birthday));
                } catch (Exception e) {
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);
                }

            }
        }

        {
            if (spr_familyMembers.getSelectedItemPosition() == 0) {
                ok = false;
                spr_familyMembers.setError(getString(R.string.error_info_number_family));
            }
        }

        {
            if (spr_individualIncome.getSelectedItemPosition() == 0) {
                ok = false;
                spr_individualIncome.setError(getString(R.string.error_info_individual_income));
            }
        }

        {

            if (spr_familyIncome.getSelectedItemPosition() == 0) {
                ok = false;
                spr_familyIncome.setError(getString(R.string.error_info_family_income));
            }
        }

        return ok;
    }

    /**
     * Shows a message in the general error view and scrolls to the top so it is visible; used for
     * server and network errors, not field errors.
     */
    private void setError(String message) {
        error.setText(message);
        error.setVisibility(View.VISIBLE);
        scrollView.scrollTo(0, 0);
    }

    /**
     * Shows a message in a field-specific error view, such as gender or home model, without
     * scrolling.
     */
    private void setError(TextView errorView, String message) {
        errorView.setText(message);
        errorView.setVisibility(View.VISIBLE);
    }

    /**
     * Shared calendar that submit fills from the parsed birthday to read its year, month and day.
     */
    Calendar calendar = Calendar.getInstance();

    /**
     * Runs only after checkInputsValid has passed. It rebuilds every value as a string: ids from
     * the hsm maps, text for duty and study level, and split dates. It then posts one flat map,
     * and the callback either leaves the screen or shows the server's error.
     */
    private void submit() {
        String date = txt_birthday.getText().toString();

        Date d;
        try {
            // If the birthday fails to parse, the field's error is shown and nothing is sent.
            d = Utils.StringToDate(date, null);
        } catch (ParseException e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
            til_birthday.setError(getString(R.string.error_birthday));
            return;
        }


        calendar.setTime(d);
        String position = spr_position.getSelectedItem().toString();
        String rg_noktp = txt_idNumber.getText().toString();
        String gender = null;

        // Gender is sent as "0" or "1" depending on which radio button is checked; any other id
        // leaves it null.
        switch (grp_gender.getCheckedRadioButtonId()) {
            case R.id.gender_male:                              // Laki laki
                gender = "0";
                break;
            case R.id.gender_female:                            // Perempuan
                gender = "1";
                break;
        }

        // The checked marital button's id is its record id, set in setupRadioGroup.
        String married = String.valueOf(grp_marriedStatus.getCheckedRadioButtonId());

        // Số con
        String numChild = hsmNumberOfChild.get(spr_numberOfChild.getSelectedItem().toString()).toString();
        // Số anggota keluarga
        String memberOfFamily = hsmFamilyMember.get(spr_familyMembers.getSelectedItem().toString()).toString();
        // Pekerjaan
        String career = hsmCareer.get(spr_career.getSelectedItem().toString()).toString();
        // Tỉnh
        String province = hsmProvince.get(spr_province.getSelectedItem().toString()).toString();
        // Nhà phát hành
        String switchBoard = hsmCardProvider.get(spr_cardProvider.getSelectedItem().toString()).toString();
        // Pemasukan keluarga
        String incomeOfFamily = hsmFamilyIncome.get(spr_familyIncome.getSelectedItem().toString()).toString();
        // Pemasukan pribadi
        String ownIncome = hsmIndividualIncome.get(spr_individualIncome.getSelectedItem().toString()).toString();
        // Looked up in the current hsmOccupation, which the career listener rebuilt for the chosen
        // career.
        String occupation = hsmOccupation.get(spr_occupation.getSelectedItem().toString()).toString();

        // Rekening Bank
        String bankAccount = null;

        // Bank account and the vehicle and phone counts are optional: position 0 leaves them null,
        // and null values are left out of the request.
        if (spr_bankAccount.getSelectedItemPosition() != 0) {
            bankAccount = hsmBankAccount.get(spr_bankAccount.getSelectedItem().toString()).toString();
        }


        // Mobil kendaraan
        String numberCar = null;

        if (spr_numberCar.getSelectedItemPosition() != 0) {
            numberCar = hsmNumber.get(spr_numberCar.getSelectedItem().toString()).toString();
        }

        // số lượng xe máy
        String numberMotor = null;

        if (spr_numberMotor.getSelectedItemPosition() != 0) {
            numberMotor = hsmNumber.get(spr_numberMotor.getSelectedItem().toString()).toString();
        }


        // Mobile Phone
        String numberMobile = null;

        if (spr_numberMobile.getSelectedItemPosition() != 0) {
            numberMobile = hsmNumber.get(spr_numberMobile.getSelectedItem().toString()).toString();
        }

        final String usernames = txt_username.getText().toString().trim();
        final String Fullname = txt_fullname.getText().toString().trim();
        final String PhoneNumber = txt_phonenumber.getText().toString();
        final String password = txt_password.getText().toString();

        // Calendar.MONTH starts at 0, hence the +1: a birthday in March gives MONTH 2 and is sent
        // as "3".
        final String year = String.valueOf(calendar.get(Calendar.YEAR));
        final String month = String.valueOf(calendar.get(Calendar.MONTH)+1);
        final String day = String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));
        final String detailAddress = txt_address.getText().toString().trim();
        String studyLevel = spr_studyLevel.getSelectedItem().toString();
        String livingcity = hsmLivingCity.get(spr_livingCity.getSelectedItem().toString()).toString();
        // Radio ids equal array indices here, so the checked id selects the home-model text that
        // gets sent.
        String homeModel = arrHomeModel[grp_homeModel.getCheckedRadioButtonId()];
        String homePhoneNumber = txt_homePhoneNumber.getText().toString().trim();
        HashMap<String, String> map = new HashMap<>();
        map.put("duty", position);
        map.put("rg_noktp", rg_noktp);
        map.put("gender", gender);
        map.put("married", married);
        map.put("numChild", numChild);
        map.put("memberOfFamily", memberOfFamily);
        map.put("career", career);
        map.put("province", province);
        map.put("switchBoard", switchBoard);
        map.put("incomeOfFamily", incomeOfFamily);
        map.put("ownIncome", ownIncome);
        map.put("usernames", usernames);
        map.put("Fullname", Fullname);
        // Phone number and password are sent only when filled, so blank fields are left out of the
        // request instead of sent as empty strings.
        if (!PhoneNumber.isEmpty()) map.put("PhoneNumber", PhoneNumber);
        if (!password.isEmpty()) map.put("password", password);
        map.put("year", year);
        map.put("month", month);
        map.put("day", day);
        map.put("detailAddress", detailAddress);
        map.put("studyLevel", studyLevel);
        map.put("occupation", occupation);
        map.put("livingcity", livingcity);
        map.put("homeModel", homeModel);
        map.put("homePhoneNumber", homePhoneNumber);

        // Each child date is parsed as dd/MM/yyyy and sent as numbered keys: "07/11/2015" in the
        // first field gives yearChild1=2015, monthChild1=11, dayChild1=7. A date that fails to
        // parse is logged and its keys are skipped.
        for (int i=0; i<inputs.length; i++) {
            EditText inp = inputs[i];

            Calendar childrenCalendar;
            try {
                childrenCalendar = Utils.stringToCalendar(inp.getText().toString(), "dd/MM/yyyy");
                map.put("yearChild" +  (i+1), Integer.toString(childrenCalendar.get(Calendar.YEAR)));
                map.put("monthChild" +  (i+1), Integer.toString(childrenCalendar.get(Calendar.MONTH)+1));
                map.put("dayChild" +  (i+1), Integer.toString(childrenCalendar.get(Calendar.DAY_OF_MONTH)));
            } catch (ParseException e) {
                e.printStackTrace();
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }

        if (bankAccount != null) {
            map.put("bankaccount", bankAccount);
        }
        if (numberCar != null) {
            map.put("numberCar", numberCar);
        }
        if (numberMotor != null) {
            map.put("numberMotor", numberMotor);
        }
        if (numberMobile != null) {
            map.put("numberMobile", numberMobile);
        }

        map.put("app", "true");

        // The request runs asynchronously; the fragment's UI changes only happen later, inside the
        // callback.
        Requestor.post("https://survey-app.example/public/api/user/finish-register",
                map,
                getContext(),
                new JsonRequestCallback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        try {
                            // Success requires a "success" key whose value is true. Then the
                            // sign-up is logged to analytics, the username is stored, and the
                            // fragment pops itself off the back stack before the snackbar shows.
                            if (Utils.contains(response, "success") && response.getBoolean("success")) {
                                if (mFirebaseAnalytics == null) {
                                    mFirebaseAnalytics = MyApplication.getDefaultFirebaseAnalytics();
                                }

                                Utils.GATracker(mFirebaseAnalytics, "Signup", "Finish Register");
                                Utils.setUserName(usernames);
                                getActivity().getSupportFragmentManager().popBackStack();
                                Utils.createSnackBar(getActivity(), R.string.success_finish_register).show();
                            }
                            else if (Utils.contains(response, "error")) {
                                // On an "error" response the messages come from the "message"
                                // array and go to the general error view at the top. A response
                                // with neither key leaves the screen unchanged.
                                JSONArray error_ = response.getJSONArray("message");
                                String msg = Utils.getErrorMessageFromServer(error_);
                                setError(msg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            FirebaseCrashlytics.getInstance().recordException(e);
                        }

                    }

                    @Override
                    public void onError(VolleyError error) {
                        // Network or HTTP failures show a generic message, not server text.
                        setError(getString(R.string.error_unexpected));
                    }
                });
    }
}
