/*
 * Tests the finish-registration form opened over a freshly built main screen. fillAll gives every
 * field a valid value in a fixed order, each spinner selection being followed by running the main
 * looper. The tests then submit it whole, submit it empty or with bad values, and submit a user
 * name that is already taken so the server's refusal appears at the top.
 */
package com.fenvotro.nusaresearchApp.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.fenvotro.nusaresearchApp.R;
import com.fenvotro.nusaresearchApp.activities.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import fr.ganfra.materialspinner.MaterialSpinner;

/** J20: the finish-registration form. Nothing in the app opens it, so it is opened over the main screen directly. */
public class FinishRegisterFragmentFormTest extends ProfileScreenTest {

    private void openForm() {
        // A new MainActivity is built each time and stored in the shared main field, which the
        // find and error helpers read.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_outer, FinishRegisterFragment.newInstance())
                .addToBackStack(null).commit();
        waitForScreen(FinishRegisterFragment.class);
    }

    private void type(int id, String text) {
        ((EditText) find(id)).setText(text);
    }

    private void select(int spinner, int position) {
        ((MaterialSpinner) find(spinner)).setSelection(position);
        // Runs what the selection posted to the main looper, so any listener reacting to it has
        // finished before the next field is set.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void fillAll(String userName) {
        type(R.id.info_username, userName);
        type(R.id.info_fullname, "Siti Aminah");
        type(R.id.info_password, "secret2");
        type(R.id.info_passwordConfirm, "secret2");
        ((RadioGroup) find(R.id.info_gender)).check(R.id.gender_female);
        type(R.id.info_birthday, "17/08/1992");
        type(R.id.info_id_number, "3174015708920002");
        type(R.id.info_address, "Jalan Sudirman 1, Jakarta");
        RadioGroup married = (RadioGroup) find(R.id.info_married_status);
        // Marital status and home type are chosen by position among the group's buttons, not by
        // resource id.
        married.check(married.getChildAt(1).getId());
        RadioGroup home = (RadioGroup) find(R.id.home_model);
        home.check(home.getChildAt(0).getId());
        // Each spinner in this list gets position 1, set in the order listed.
        for (int spinner : new int[]{R.id.position, R.id.study_level, R.id.career, R.id.occupation, R.id.province,
                R.id.livingCity, R.id.e_wallet, R.id.info_family_members, R.id.info_individualIncome, R.id.info_family_income})
            select(spinner, 1);
        // Position 6 in the child count spinner.
        select(R.id.info_child, 6);
    }

    @Test
    public void memberFinishesTheRegistration() {
        logInNewMember();
        openForm();
        // The user name is made unique with nanoTime % 100000, giving up to five digits after
        // "siti_".
        fillAll("siti_" + System.nanoTime() % 100000);
        find(R.id.btn_submit).performClick();
        waitForSnackbar(main.getString(R.string.success_finish_register));
        waitUntil(() -> !(screen() instanceof FinishRegisterFragment));
    }

    @Test
    public void missingOrShortAnswersAreMarked() {
        logInNewMember();
        openForm();
        // Choosing position 1 in the child count adds one birthday field, which is checked below
        // when left empty.
        select(R.id.info_child, 1);
        find(R.id.btn_submit).performClick();
        assertEquals(main.getString(R.string.error_username_4_characters), error(R.id.til_info_username));
        assertEquals(main.getString(R.string.error_fullname), error(R.id.til_info_fullname));
        assertEquals(main.getString(R.string.error_birthday), error(R.id.til_info_birthday));
        assertEquals(View.VISIBLE, find(R.id.error_gender).getVisibility());
        assertEquals(main.getString(R.string.error_info_position), String.valueOf(((MaterialSpinner) find(R.id.position)).getError()));
        // the one child's birthday is marked too
        TextInputLayout child = (TextInputLayout) ((View) ((android.view.ViewGroup) find(R.id.layout_children_birthday_signup)).getChildAt(0));
        assertEquals(main.getString(R.string.error_enter_child_birthday), child.getError());

        // "abcd" still gets the length error. "31/02/1992" is not a real date and gets the
        // birthday error, while the full name, now filled, has none.
        fillAll("abcd");
        type(R.id.info_birthday, "31/02/1992");
        find(R.id.btn_submit).performClick();
        assertEquals(main.getString(R.string.error_username_4_characters), error(R.id.til_info_username));
        assertEquals(main.getString(R.string.error_birthday), error(R.id.til_info_birthday));
        assertNull(error(R.id.til_info_fullname));
        assertTrue(screen() instanceof FinishRegisterFragment);
    }

    @Test
    public void theServersRefusalIsShownAtTheTop() {
        // The first member's user name is kept. A second member then logs in and offers that name,
        // which the server refuses.
        String taken = logInNewMember();
        logInNewMember();
        openForm();
        fillAll(taken);
        find(R.id.btn_submit).performClick();
        TextView error = (TextView) find(R.id.error);
        waitUntil(() -> error.getVisibility() == View.VISIBLE);
        // The server's message is shown in the top error view, which becomes visible only once the
        // reply arrives.
        assertTrue(error.getText().toString().contains("This user name is already used"));
    }
}
