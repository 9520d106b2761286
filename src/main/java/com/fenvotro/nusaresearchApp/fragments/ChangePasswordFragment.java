/*
 * Lets the user change their account password, or create one when the account has none, and posts
 * it to the server. The layout is inflated first, then the action bar is built in onViewCreated,
 * whose Save button and the Done key on the retype field both run the same steps: clear errors,
 * validate, send. A profile lookup decides whether the old-password field stays; until it answers,
 * isHavePassword is null and the old password is treated as required. Field errors go on the
 * TextInputLayouts, while mismatch and server messages go in the single shared error TextView.
 */
package com.fenvotro.nusaresearchApp.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.android.volley.VolleyError;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.fenvotro.nusaresearchApp.MyApplication;
import com.fenvotro.nusaresearchApp.R;
import com.fenvotro.nusaresearchApp.extras.CustomActionBar;
import com.fenvotro.nusaresearchApp.extras.Utils;
import com.fenvotro.nusaresearchApp.requestors.JsonRequestCallback;
import com.fenvotro.nusaresearchApp.requestors.Requestor;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePasswordFragment extends Fragment {
    //Firebase
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Boxed on purpose: null means the account lookup has not answered yet, false hides the
     * old-password field, and true keeps it.
     */
    Boolean isHavePassword;

    EditText txtOldPass;
    EditText txtNewPass;
    EditText txtRetypePass;

    TextInputLayout tilOldPass;
    TextInputLayout tilNewPass;
    TextInputLayout tilRetypePass;

    /**
     * Shared message area for password mismatch, server error text and JSON parse failures; it is
     * hidden again on focus loss and in clearErrors.
     */
    TextView error;
    public ChangePasswordFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_change_password, container, false);

        // The EditText returned by Utils.setEventForPassword replaces the found reference, so
        // every later read and listener uses that returned object.
        txtOldPass = view.findViewById(R.id.txt_changepass_old_pass); txtOldPass = Utils.setEventForPassword(txtOldPass);
        txtNewPass = view.findViewById(R.id.txt_changepass_new_pass); txtNewPass = Utils.setEventForPassword(txtNewPass);
        txtRetypePass = view.findViewById(R.id.txt_changepass_retype_pass); txtRetypePass = Utils.setEventForPassword(txtRetypePass);

        tilOldPass = view.findViewById(R.id.til_changepass_old_pass);
        tilNewPass = view.findViewById(R.id.til_changepass_new_pass);
        tilRetypePass = view.findViewById(R.id.til_changepass_retype_pass);

        error = view.findViewById(R.id.txt_changepass_error);

        setEventForInputs();

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Called here rather than in onCreateView because CustomActionBar is given getView(),
        // which only returns the inflated layout once onCreateView has returned it.
        changePass();
    }

    @Override
    public void onResume() {
        super.onResume();

        mFirebaseAnalytics = MyApplication.getDefaultFirebaseAnalytics();

        Utils.GATracker(mFirebaseAnalytics, FirebaseAnalytics.Param.SCREEN_NAME, "Profile - Change password screen");

    }

    public void changePass(){
        // The Save callback validates before sending, so sendRequest only goes out when
        // checkInputsNotNull returns true.
        final CustomActionBar customActionBar = new CustomActionBar(getView(),getActivity(), new CustomActionBar.SaveCallback() {
            @Override
            public void click() {
                clearErrors();
                Utils.hideKeyBoard(getActivity());
                if(!checkInputsNotNull())
                    return;

                sendRequest();

            }
        });


        customActionBar.setTitle(getResources().getString(R.string.title_change_pass));
        customActionBar.showSaveButton();


        // The title and Save button are set first, so the screen reads as "change password" until
        // this lookup succeeds; on failure nothing changes and the old-password field stays
        // required.
        checkIsHavePassword(getContext(), new JsonRequestCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                // The answer can arrive after the fragment is detached, when getResources() and
                // the views must not be touched.
                if (!isAdded()) return;

                // Only the stored preference is read here; the response itself is not used, and if
                // no value was stored the default false switches the screen to create mode.
                isHavePassword = MyApplication.readFromPreferences("isHavePassword", false);

                if(!isHavePassword){
                    tilOldPass.setVisibility(View.GONE);

                    String createPassTitle =getResources().getString(R.string.title_create_pass);
                    customActionBar.setTitle(createPassTitle);
                }
            }

            @Override
            public void onError(VolleyError error) {

            }
        });

    }

    //Post request to Server
    private void sendRequest(){
        String oldPass = txtOldPass.getText().toString();
        String newPass = txtNewPass.getText().toString();

        // oldPass is sent even when its field is hidden, in which case it holds whatever was typed
        // before, normally an empty string.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("oldPass", oldPass);
        params.put("newPass", newPass);

        Requestor.post("https://research-panel.example/public/api/user/change-password", params, getContext(), new JsonRequestCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    // A response may carry both keys; an error message is shown first and a
                    // success flag is still checked afterwards.
                    if (Utils.contains(response,"error") && response.getBoolean("error") == true) {

                        String errorMsg = response.getString("message");

                        Utils.setError(error,errorMsg);
                    }

                    //checking the response
                    if (Utils.contains(response,"success") && response.getBoolean("success")) {

                        Utils.createSnackBar(getActivity(), R.string.title_changedPass).show();

                        txtOldPass.setText("");
                        txtNewPass.setText("");
                        txtRetypePass.setText("");

                        // On success the fields are emptied and this screen is removed from the
                        // back stack, returning the user to the previous screen.
                        getActivity().getSupportFragmentManager().popBackStack();
                    }

                } catch (JSONException e) {
                    // A missing "message" or a non-boolean flag lands here, and the parser's
                    // message is shown to the user in the shared error view.
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);
                    Utils.setError(error,e.getMessage());
                }
            }

            @Override
            public void onError(VolleyError error) {

            }
        });

    }


    //Check have account password or not
    public static void checkIsHavePassword(Context context, final JsonRequestCallback callback){
        // Static so other screens can run the same profile lookup; it only forwards success and
        // error to the given callback unchanged.
        MyApplication.getMeApiInfo(context, new JsonRequestCallback() {
            @Override
            public void onSuccess(JSONObject response) {

                callback.onSuccess(response);

            }

            @Override
            public void onError(VolleyError error) {
                callback.onError(error);
            }
        });
    }




    private void setEventForInputs(){
        // Each field clears only its own layout error when it loses focus, but also hides the
        // shared message, so moving between fields dismisses a mismatch notice.
        txtOldPass.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus){
                    tilOldPass.setError(null);
                    error.setVisibility(View.INVISIBLE);

                }
            }
        });

        txtNewPass.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus){
                    tilNewPass.setError(null);
                    error.setVisibility(View.INVISIBLE);
                }
            }
        });

        txtRetypePass.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus){
                    tilRetypePass.setError(null);
                    error.setVisibility(View.INVISIBLE);

                }
            }
        });


        txtRetypePass.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                clearErrors();
                // Errors are cleared on any editor action; the request is sent only for the Enter
                // key or IME Done, and only when validation passes.
                if ((event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                        || actionId == EditorInfo.IME_ACTION_DONE) && checkInputsNotNull())
                    sendRequest();
                // Returning false leaves the event unconsumed, so the keyboard's default action
                // still runs after the request is started.
                return false;
            }
        });
    }

    private boolean checkInputsNotNull(){
        // Every check runs instead of stopping at the first failure, so all empty fields are
        // flagged at once; values are trimmed, so a field of only spaces counts as empty.
        boolean isValid = true;

        String oldPass = txtOldPass.getText().toString().trim();
        String newPass = txtNewPass.getText().toString().trim();
        String retypePass = txtRetypePass.getText().toString().trim();


        //empty old password; until the account check answers, the field shows and is asked for
        if (oldPass.equals("") && !Boolean.FALSE.equals(isHavePassword)){
            tilOldPass.setError(getString(R.string.message_enter_password));
            isValid = false;
        }


        //empty new password
        if (newPass.equals("")){
            tilNewPass.setError(getString(R.string.message_enter_password));
            isValid = false;
        }
        //empty retype password
        if (retypePass.equals("")){
            tilRetypePass.setError(getString(R.string.message_enter_password));
            isValid = false;
        }

        //The retyping password and the new password do not match.
        if (!newPass.equals(retypePass) && !retypePass.equals("") && !newPass.equals("")){
            // Only reached when both fields are filled; for example, "abc" and "abd" show the
            // mismatch text, while "abc" and an empty retype field only flag the retype field.
            error.setText(R.string.message_pass_not_match);
            error.setVisibility(View.VISIBLE);
            isValid = false;
        }

        return isValid;
    }

    /**
     * Resets all three layout errors and the shared message before each validation pass, so
     * messages from an earlier attempt never remain.
     */
    private void clearErrors(){
        tilOldPass.setError(null);
        tilNewPass.setError(null);
        tilRetypePass.setError(null);
        error.setVisibility(View.INVISIBLE);
    }
}
