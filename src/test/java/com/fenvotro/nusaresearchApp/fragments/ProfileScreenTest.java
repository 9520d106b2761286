/*
 * Shared base for the profile-screen tests: it logs members in, opens MainActivity on the profile
 * page and finds the page currently shown. openProfile must run before the view helpers, because
 * it sets main, which stays null until then. screen() prefers the page in fragment_outer over the
 * profile, so find, save, error and chooseChangeInfo all act on the latest page pushed there.
 * Answer captures a single success or error from an app callback so a test can wait for it.
 */
package com.fenvotro.nusaresearchApp.fragments;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.textfield.TextInputLayout;

import com.android.volley.VolleyError;
import com.fenvotro.nusaresearchApp.JobTest;
import com.fenvotro.nusaresearchApp.MyApplication;
import com.fenvotro.nusaresearchApp.R;
import com.fenvotro.nusaresearchApp.activities.MainActivity;
import com.fenvotro.nusaresearchApp.requestors.JsonRequestCallback;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Shared by the first-survey, profile and account-change tests. */
public abstract class ProfileScreenTest extends JobTest {
    /**
     * Set by openProfile; null until it runs.
     */
    protected MainActivity main;

    /**
     * Holds whichever of response or error the callback delivered; await returns once either is
     * set.
     */
    protected static final class Answer implements JsonRequestCallback {
        public JSONObject response;
        public VolleyError error;

        @Override
        public void onSuccess(JSONObject response) {
            this.response = response;
        }

        @Override
        public void onError(VolleyError error) {
            this.error = error;
        }

        /**
         * Returns this so a call can be chained onto the wait.
         */
        public Answer await() {
            waitUntil(() -> response != null || error != null);
            return this;
        }
    }

    /**
     * Static, so each registration in the same run gets a new number and with it a unique e-mail
     * and phone.
     */
    private static int registered;

    /** Registers a new (initial) member, logs in and reads the flags as the login does. */
    public static void logInInitialMember() throws Exception {
        String email = "initial" + ++registered + "@mail.example";
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "/public/api/register").openConnection();
        // setDoOutput turns the connection into a POST carrying the form body written next.
        c.setDoOutput(true);
        c.getOutputStream().write(("rg_Email=" + email + "&rg_PhoneNumber=" + String.format("08129%06d", registered)
                + "&rg_Password=secret1").getBytes(StandardCharsets.UTF_8));
        // getResponseCode sends the request and waits for the reply; registration must succeed
        // before the login.
        assertEquals(200, c.getResponseCode());
        logIn(email, "secret1");
        Answer flags = new Answer();
        // The flags are read as the login does, and await keeps the test waiting until that call
        // has answered.
        MyApplication.finishRegisterStatic(MyApplication.getAppContext(), flags);
        flags.await();
    }

    /** Opens the main screen on the profile page (a redirect to page 2). */
    protected ProfileFragment openProfile() {
        // The isRedirect and pageID extras make MainActivity open on page 2, the profile.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("isRedirect", true).putExtra("pageID", 2);
        main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // A non-empty username field means the profile details have loaded, not just that the
        // fragment exists.
        waitUntil(() -> screen() instanceof ProfileFragment && screen().getView() != null
                && ((TextView) screen().getView().findViewById(R.id.info_username)).length() > 0);
        return (ProfileFragment) screen();
    }

    /** The page in fragment_outer, else the profile. */
    protected Fragment screen() {
        // A page in fragment_outer wins, so once a page such as ReviewChangeInformation is pushed
        // there, screen() returns it instead of the profile.
        Fragment outer = main.getSupportFragmentManager().findFragmentById(R.id.fragment_outer);
        if (outer != null) return outer;
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            if (f instanceof ProfileFragment) return f;
        return null;
    }

    /**
     * Waits until the page is of the given type and has a view, then returns it already cast.
     */
    protected <T extends Fragment> T waitForScreen(Class<T> type) {
        waitUntil(() -> type.isInstance(screen()) && screen().getView() != null);
        return type.cast(screen());
    }

    protected View find(int id) {
        return screen().getView().findViewById(id);
    }

    protected void save() {
        find(R.id.appbar_save).performClick();
    }

    protected String snackbar() {
        // Returns an empty string when no snackbar is shown, so waitForSnackbar keeps polling
        // instead of failing on null.
        TextView t = main.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_text);
        return t == null ? "" : t.getText().toString();
    }

    protected void waitForSnackbar(String text) {
        waitUntil(() -> snackbar().equals(text));
    }

    /** The error a form field's TextInputLayout shows. */
    protected CharSequence error(int til) {
        // til is the id of the TextInputLayout, not of the EditText inside it.
        return ((TextInputLayout) find(til)).getError();
    }

    /** On the change-information menu, the choice: 0 the basic information, 1 the name and phone. */
    protected void chooseChangeInfo(int choice) {
        waitForScreen(ChangeInfoFragment.class);
        RecyclerView choices = (RecyclerView) find(R.id.recycler_select_change_profile);
        // Tapping only after both choices are bound; tapping earlier could miss a row that is not
        // there yet.
        waitUntil(() -> choices.getAdapter() != null && choices.getAdapter().getItemCount() == 2);
        tap(choices, choice);
    }

    /** The children dialog's first child: gender (0, 1; -1 leaves it) and birthday. */
    protected static void firstChild(MaterialDialog dialog, int gender, String birthday) {
        // In each child row, child 0 is the birthday's TextInputLayout and child 1 the gender
        // RadioGroup, whose button index is the gender value.
        ViewGroup rows = dialog.getCustomView().findViewById(R.id.layout_children_birthday);
        if (gender >= 0) ((RadioButton) ((RadioGroup) rows.getChildAt(1)).getChildAt(gender)).setChecked(true);
        ((TextInputLayout) rows.getChildAt(0)).getEditText().setText(birthday);
    }
}
