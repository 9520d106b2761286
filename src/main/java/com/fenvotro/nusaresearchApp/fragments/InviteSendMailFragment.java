/*
 * A form for sending invitations by email, with a subject field, a content field and a tag group
 * of recipient addresses. The send button in the custom action bar hides the keyboard and runs
 * checkInputsNotNull. That method checks the inputs and stores the trimmed values in fields, which
 * sendRequest then posts. On a successful reply the fragment pops itself off the back stack. The
 * status bar is recolored when the view is created and put back in onDetach.
 */
package com.fenvotro.nusaresearchApp.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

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

import me.gujun.android.taggroup.TagGroup;

import org.json.JSONException;
import org.json.JSONObject;

public class InviteSendMailFragment extends Fragment {

    EditText txtSubject, txtContent;
    TagGroup tagEmails;
    TextView error;
    String emailContent, subject;
    String emails[];

    TextInputLayout tilSubject;

    private FirebaseAnalytics mFirebaseAnalytics;


    public static InviteSendMailFragment newInstance() {
        return new InviteSendMailFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mFirebaseAnalytics == null) {
            mFirebaseAnalytics = MyApplication.getDefaultFirebaseAnalytics();
        }
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_invite_send_mail, container, false);


        // While the form is open, the status bar is drawn solid blueDark, which is why the
        // translucent flag is cleared. onDetach puts the translucent flag and the primary dark
        // color back.
        Window w = getActivity().getWindow();
        w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        w.setStatusBarColor(Utils.getColor(getContext(), R.color.blueDark));

        tagEmails = view.findViewById(R.id.tag_emails);
        txtContent = view.findViewById(R.id.txt_content);
        txtSubject = view.findViewById(R.id.txt_subject);
        tilSubject = view.findViewById(R.id.til_subject);

        error = view.findViewById(R.id.error);

        setEventForInputs();


        // sendRequest runs only after validation passes, because it reads the subject,
        // emailContent and emails fields that checkInputsNotNull fills in.
        CustomActionBar customActionBar = new CustomActionBar(view, getActivity(), new CustomActionBar.SaveCallback() {
            @Override
            public void click() {
                Utils.hideKeyBoard(getActivity());
                if (checkInputsNotNull()) {
                    sendRequest();
                }
            }
        });
        customActionBar.showSaveButton();

        customActionBar.setTitle("");
        customActionBar.setBackIcon(R.drawable.ic_close_white_18dp);
        customActionBar.setBtnSaveTitle(getString(R.string.title_send));
        customActionBar.setBackgroundColor(Utils.getColor(getContext(), R.color.color_info));
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        if (mFirebaseAnalytics == null) {
            mFirebaseAnalytics = MyApplication.getDefaultFirebaseAnalytics();
        }

        Utils.GATracker(mFirebaseAnalytics, FirebaseAnalytics.Param.SCREEN_NAME, "Send invitation via email screen");
    }

    @Override
    public void onDetach() {
        super.onDetach();

        Window w = getActivity().getWindow();
        w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        w.setStatusBarColor(Utils.getColor(getContext(), R.color.colorPrimaryDark));


        Utils.hideKeyBoard(getActivity());
    }

    /**
     * The subject check does not stop early. It marks the subject field and lets the later checks
     * run too. A blank content, an empty address list or any badly formed address returns false
     * right away and writes its message to the shared error view. Example: blank subject, valid
     * content and one valid address sets only the subject field error, and the method returns
     * false.
     */
    private boolean checkInputsNotNull() {
        boolean status = true;

        subject = txtSubject.getText().toString().trim();

        emailContent = txtContent.getText().toString().trim();

        emails = tagEmails.getTags();


        // The text was trimmed first, so a subject made only of spaces counts as blank.
        if (subject.equals("")) {
            status = false;
            tilSubject.setError(getString(R.string.error_blank_subject));
        }

        if (emailContent.equals("")) {
            setError(getString(R.string.error_email_content));
            return false;
        }

        // Addresses are checked in order, and the first invalid one ends validation. Only one
        // message ever shows in the error view, because each call overwrites the last.
        if (emails.length == 0) {
            setError(getString(R.string.error_email_at_least));
            return false;
        } else {
            for (String email : emails) {
                if (!Utils.isValidEmail(email)) {
                    setError(getString(R.string.error_email_wrong_format));
                    return false;
                }
            }
        }


        return status;
    }

    /**
     * There is one error TextView for all content and address problems. Showing it sets it to
     * visible, and onDelete hides it again.
     */
    private void setError(String msg) {
        error.setText(msg);
        error.setVisibility(View.VISIBLE);
    }

    private void setEventForInputs() {
        txtSubject.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean focus) {
                // The subject field's error is cleared when the field loses focus, not when its
                // text changes.
                if (!focus) {
                    tilSubject.setError(null);
                }
            }
        });

        tagEmails.setOnTagChangeListener(new TagGroup.OnTagChangeListener() {
            @Override
            public void onAppend(TagGroup tagGroup, String s) {
                // The new tag is taken to be the last child of the group, at index tags length
                // minus one. Setting a one-space error marks the tag with the error indicator but
                // no visible text.
                if (!Utils.isValidEmail(s)) {
                    // mark the tag just appended as invalid
                    TextView tagView = (TextView) tagEmails.getChildAt(tagEmails.getTags().length - 1);
                    tagView.setError(" ");
                }
            }

            @Override
            public void onDelete(TagGroup tagGroup, String s) {
                // Removing an address that fails the email check hides the shared error view.
                // Removing a valid address leaves the view as it is.
                if (!Utils.isValidEmail(s)) {
                    error.setVisibility(View.GONE);
                }
            }
        });
    }

    private void sendRequest() {

        // The server receives three form fields: subject, content, and recipients as one
        // comma-separated string.
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("subject", subject);
        hashMap.put("content", emailContent);
        hashMap.put("recipients", getEmailStr(emails));

        Requestor.post("https://panel-survey.example/public/api/recommend/sendmail", hashMap, getContext(), new JsonRequestCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                try {

                    String message;

                    // The error flag is checked first. If it is true, its message is shown and the
                    // success handling is skipped. A reply where neither flag is true changes
                    // nothing on screen.
                    if (Utils.contains(response, "error")) {
                        if (response.getBoolean("error")) {
                            message = response.getString("message");
                            setError(message.trim());
                            return;
                        }
                    }

                    if (Utils.contains(response, "success")) {
                        if (response.getBoolean("success")) {

                            message = response.getString("message");

                            // The snackbar and the pop back to the invite list happen only while
                            // the screen is still there.
                            if (getView() != null) {
                                Utils.createSnackBar(getActivity(), message).show();
                            }
                            if (getActivity() != null) {
                                getActivity().getSupportFragmentManager().popBackStack();
                            }


                            // Analytics are logged on every successful reply, even when the screen
                            // was already gone and nothing was shown.
                            Utils.GATracker(mFirebaseAnalytics, "invite", "email - success");

                            Bundle bundle = new Bundle();
                            bundle.putString("method", "Email");
                            mFirebaseAnalytics.logEvent("invite", bundle);

                        }
                    }


                } catch (JSONException e) {
                    // A malformed reply is recorded in Crashlytics, and the user sees no message.
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);

                }

            }

            @Override
            public void onError(VolleyError error) {
                // getString needs the fragment to be attached, so a failure that arrives after the
                // fragment is detached is ignored.
                if (isAdded()) {
                    setError(getString(R.string.error_unexpected));
                }
            }
        });
    }

    private String getEmailStr(String[] emails) {
        String result = "";
        for (String email : emails) {
            result = result + email + ",";
        }
        if (result.length() > 0) {
            result = result.substring(0, result.length() - 1);
        }
        return result;
    }

}
