/*
 * Shows a title-less dialog that asks the user to finish registration, with two actions. One
 * continues to FirstSurveyActivity and closes the host activity; the other records an analytics
 * event and then logs out. A helper builds coloured and bold spans over parts of two title
 * strings.
 */
package com.fenvotro.nusaresearchApp.fragments;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.fenvotro.nusaresearchApp.MyApplication;
import com.fenvotro.nusaresearchApp.R;
import com.fenvotro.nusaresearchApp.activities.FirstSurveyActivity;
import com.fenvotro.nusaresearchApp.activities.MainActivity;
import com.fenvotro.nusaresearchApp.extras.Utils;

public class SignUpPopupFragment extends DialogFragment {

    public static SignUpPopupFragment newInstance() {
        SignUpPopupFragment fragment = new SignUpPopupFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_sign_up_popup, container, false);
        setEvents(rootView);
        return rootView;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The no-title feature must be requested before the dialog's content is set, so it is done
        // here on the newly created dialog rather than in onCreateView.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    private void setEvents(View view) {

        TextView finishRegisterBtn = view.findViewById(R.id.btn_finish_register);
        TextView logoutButton = view.findViewById(R.id.btn_logout);

        finishRegisterBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the host activity finishes. Finishing removes the
                // host from the back stack, so pressing back from the survey does not return to
                // it.
                getDialog().dismiss();
                Intent intent = new Intent(getContext(), FirstSurveyActivity.class);

                getActivity().startActivity(intent);
                getActivity().finish();
            }
        });

        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.GATracker(MyApplication.getDefaultFirebaseAnalytics(), "Drawer", "Logout");
                MainActivity.logout(requireContext());
            }
        });
    }

    private void styleForMessages(View v) {

        String title_1 = getString(R.string.title_signup_dialog);
        String title_2 = getString(R.string.title_signup_dialog_2);

        // Colouring starts at the first occurrence of the app name. indexOf returns -1 if the
        // title lacks the name, and setSpan rejects a negative start.
        int start = title_1.indexOf(getString(R.string.app_name));

        // The end index is exclusive, so length - 1 leaves the last character uncoloured; for a
        // 20-character title the span covers indices up to 18.
        int end = title_1.length() - 1;

        SpannableString spannableTitle1 = new SpannableString(title_1);
        SpannableString spannableTitle2 = new SpannableString(title_2);

        int mainColor = Utils.getColor(getContext(), R.color.colorPrimaryLight);
        int greenColor = Utils.getColor(getContext(), R.color.color_green);

        spannableTitle1.setSpan(
                new ForegroundColorSpan(mainColor), start, end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


        String pointsString =  getResources().getString(R.string.title_30_points);
        // The points text is coloured green and made bold over the same range. For example, if it
        // starts at index 10 and is 9 characters long, endIndex is 19; if it is absent, startIndex
        // is -1.
        int startIndex = title_2.indexOf(pointsString);

        int endIndex = startIndex + pointsString.length();
        int middleSize = getResources().getString(R.string.title_join_survey).length();

        spannableTitle2.setSpan(
                new ForegroundColorSpan(greenColor), startIndex, endIndex,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        spannableTitle2.setSpan(
                new StyleSpan(android.graphics.Typeface.BOLD), startIndex, endIndex,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

    }
}
