/*
 * Robolectric tests for the basic-information screen, which is reached from the profile's
 * change-information list. They pick answers through each row's dialog, save, and check both what
 * the rows show and what the server later returns. openBasicInfo needs a logged-in member and sets
 * the shared rows field, so each test opens the screen before it calls answer, dialogOf or choose.
 * The children tests also seed and read the server's stored data directly through Requestor on the
 * change-information endpoint.
 */
package com.fenvotro.nusaresearchApp.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.fenvotro.nusaresearchApp.R;
import com.fenvotro.nusaresearchApp.adapters.ChangeBasicInfoAdapter;
import com.fenvotro.nusaresearchApp.database.Career;
import com.fenvotro.nusaresearchApp.database.JsonKeyValue;
import com.fenvotro.nusaresearchApp.database.Occupation;
import com.fenvotro.nusaresearchApp.requestors.Requestor;
import com.google.android.material.textfield.TextInputLayout;

import org.json.JSONArray;
import org.json.JSONException;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;

/** J22: change the basic information from the profile's change-information menu. */
public class BasicInfoFragmentChangeTest extends ProfileScreenTest {
    /**
     * The list of the open basic-info screen. It is replaced on every openBasicInfo, so a view
     * held from an earlier opening must not be reused.
     */
    private RecyclerView rows;

    /**
     * On the first call, main is still null and the change-information list is reached through the
     * profile menu. Later calls assume that list is already showing, as it is after savedAndClosed
     * or a successful save, and go straight to its first entry.
     */
    private void openBasicInfo() {
        if (main == null) {
            openProfile();
            shadowOf(main).clickMenuItem(R.id.mn_change_information);
        }
        chooseChangeInfo(0);
        waitForScreen(BasicInfoFragment.class);
        rows = (RecyclerView) find(R.id.recycler_change_basic_info);
        // The wait ends only once more than 19 rows exist and row 0 shows an answer, meaning the
        // member's stored information has arrived; reading rows earlier would see empty answers.
        waitUntil(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() > 19 && answer(0).length() > 0);
    }

    private String answer(int row) {
        // Reads the answer text of one row; row() returns the laid-out view at that position.
        return ((TextView) row(rows, row).findViewById(R.id.answer)).getText().toString();
    }

    private MaterialDialog dialogOf(int row) {
        // Expects the tap to open a MaterialDialog; the latest shown dialog is taken to be that
        // one.
        tap(rows, row);
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    private void choose(int row, int index) {
        MaterialDialog dialog = dialogOf(row);
        // Selecting the index and pressing the positive button applies the choice the same way a
        // user's pick would.
        dialog.setSelectedIndex(index);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
    }

    @Test
    public void everyQuestionHasARowHoweverManyAnswersAreGiven() {
        // Builds the adapter without a screen and gives it a single answer, to show that the row
        // count comes from the question array and not from how many answers exist.
        ChangeBasicInfoAdapter adapter = new ChangeBasicInfoAdapter(RuntimeEnvironment.getApplication());
        HashMap<String, JsonKeyValue> answered = new HashMap<>();
        answered.put("married", new JsonKeyValue());
        adapter.setData(answered, new HashMap<>());
        assertEquals(RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.changeinfo_question).length,
                adapter.getItemCount());
    }

    @Test
    public void memberChangesCareerOccupationAndAddressAndSaves() {
        logInNewMember();
        openBasicInfo();
        // Career options come from the app's own data, so the expected text is read from it rather
        // than written out.
        Career careers = new Career(main);
        String career = careers.getData().get(2).getValue();
        choose(3, 2);
        assertEquals(career, answer(3));
        // Changing the career clears the occupation, and a notice says so; the next assertion
        // checks that row 4 is blank.
        waitForSnackbar(main.getString(R.string.notice_info_update_occupation));
        assertEquals("", answer(4));
        // Occupation options are those whose parent is the chosen career's id, so index 0 of that
        // filtered list is what choose(4, 0) should show.
        String occupation = new Occupation(main).getByParentId(careers.getData().get(2).getId()).get(0).getValue();
        choose(4, 0);
        assertEquals(occupation, answer(4));

        // The address row opens a dialog with a text input rather than a list.
        MaterialDialog address = dialogOf(7);
        address.getInputEditText().setText("Jalan Baru 5, Bandung");
        address.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals("Jalan Baru 5, Bandung", answer(7));

        save();
        waitForSnackbar(main.getString(R.string.message_updated));
        // Reopening loads the information from the server again, so these checks prove the values
        // were stored and not only shown.
        openBasicInfo();
        assertEquals(career, answer(3));
        assertEquals(occupation, answer(4));
        assertEquals("Jalan Baru 5, Bandung", answer(7));
    }

    @Test
    public void familyIncomeMayNotStayBelowOwnIncome() {
        logInNewMember();
        openBasicInfo();
        // Family income is chosen first at index 1. Setting own income to index 3 afterwards makes
        // that family income too low, so the row is cleared and a notice is shown.
        choose(14, 1);
        choose(13, 3);
        waitForSnackbar(main.getString(R.string.notice_info_family_income));
        assertEquals("", answer(14));
        // Saving with the family income left blank is refused on the device, and the screen stays
        // open.
        save();
        waitForSnackbar(main.getString(R.string.notice_info_stranged_family_income));
        assertTrue(screen() instanceof BasicInfoFragment);
        // Index 4 is high enough for the save to go through.
        choose(14, 4);
        save();
        waitForSnackbar(main.getString(R.string.message_updated));
    }

    @Test
    public void everyChildNeedsAGenderAndABirthdayAfterTheParents() {
        logInNewMember();
        openBasicInfo();
        // Choosing index 0 in the count row opens a second dialog for the children; confirming it
        // with no gender set brings up the gender notice.
        choose(10, 0);
        MaterialDialog children = (MaterialDialog) ShadowDialog.getLatestDialog();
        children.getActionButton(DialogAction.POSITIVE).performClick();
        waitForSnackbar(main.getString(R.string.notice_info_update_children_gender));

        children = dialogOf(11);
        // The first child gets gender 0 and a 2000 birthday, which the dialog rejects as not
        // reasonable.
        firstChild(children, 0, "01/01/2000");
        children.getActionButton(DialogAction.POSITIVE).performClick();
        waitForSnackbar(main.getString(R.string.error_not_reasonable));
        // saved without a valid child: the server refuses and its message is shown
        save();
        waitForSnackbar("Please enter the birthday of child 1");
        assertTrue(screen() instanceof BasicInfoFragment);

        children = dialogOf(11);
        // Gender -1 is passed through as given, and the 2015 birthday is accepted this time, so
        // the save succeeds.
        firstChild(children, -1, "01/01/2015");
        children.getActionButton(DialogAction.POSITIVE).performClick();
        save();
        waitForSnackbar(main.getString(R.string.message_updated));
    }

    /**
     * The same address is used to read the stored information (GET) and to seed it (POST).
     */
    private static final String CHANGE_INFORMATION = "https://survey-panel.example/public/api/user/change-information";

    /** The children the server holds for the member, as the screen loads them. */
    private JSONArray storedChildren() {
        Answer stored = new Answer();
        Requestor.get(CHANGE_INFORMATION, null, main, stored);
        // optJSONArray returns null when the response has no childrenData array, so a caller
        // calling length() on it would fail.
        return stored.await().response.optJSONArray("childrenData");
    }

    /** Saves, and waits until the screen closes (the previous save's note may still show). */
    private void savedAndClosed() {
        save();
        // This also leaves the change-information list showing, which the next openBasicInfo
        // relies on.
        waitUntil(() -> screen() instanceof ChangeInfoFragment);
    }

    /** In the children dialog, child i's gender (0, 1) and birthday. */
    private static void child(MaterialDialog dialog, int i, int gender, String birthday) {
        // The layout holds two views per child: at 2*i the birthday's TextInputLayout and at 2*i+1
        // the gender RadioGroup. For example, i = 1 uses children 2 and 3.
        ViewGroup rows = dialog.getCustomView().findViewById(R.id.layout_children_birthday);
        ((RadioButton) ((RadioGroup) rows.getChildAt(2 * i + 1)).getChildAt(gender)).setChecked(true);
        ((TextInputLayout) rows.getChildAt(2 * i)).getEditText().setText(birthday);
    }

    @Test
    public void fewerNoneOrNewChildrenAreStoredAsChosen() throws JSONException {
        // Three children are seeded. The loop yields birthdays 2012-10-15, 2014-10-15 and
        // 2016-10-15, and genders 1, 0, 1 from i % 2; the assertions below depend on these values.
        logInNewMember();
        HashMap<String, String> three = new HashMap<>();
        three.put("isChild", "3");
        for (int i = 1; i <= 3; i++) {
            three.put("childBirthday_" + i, "201" + (2 * i) + "-10-15");
            three.put("childGender_" + i, String.valueOf(i % 2));
        }
        Answer seeded = new Answer();
        Requestor.post(CHANGE_INFORMATION, three, RuntimeEnvironment.getApplication(), seeded);
        // The seed must succeed, or every later count would be checked against the wrong starting
        // data.
        assertTrue(seeded.await().response.optBoolean("success"));

        // three children down to two: the first two stay as they were
        openBasicInfo();
        // Index 1 is the choice that leaves two children, as the assertions check. The children
        // dialog that follows is confirmed unchanged.
        choose(10, 1);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        savedAndClosed();
        JSONArray children = storedChildren();
        assertEquals(2, children.length());
        // The first kept child is the seeded i = 1 one with the 2012 birthday, and the second has
        // gender 0 from i = 2.
        assertEquals("2012-10-15", children.getJSONObject(0).getString("DateOfBirth"));
        assertEquals(0, children.getJSONObject(1).getInt("Gender"));

        // then none
        openBasicInfo();
        // Index 5 leaves no children, and the stored list comes back empty.
        choose(10, 5);
        savedAndClosed();
        assertEquals(0, storedChildren().length());

        // then two new ones, the second one's gender chosen first
        openBasicInfo();
        choose(10, 1);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The second child is filled before the first. The stored order still follows position in
        // the dialog, so index 0 has gender 0 and index 1 has gender 1.
        child(dialog, 1, 1, "01/02/2016");
        child(dialog, 0, 0, "01/02/2014");
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        savedAndClosed();
        children = storedChildren();
        assertEquals(0, children.getJSONObject(0).getInt("Gender"));
        assertEquals(1, children.getJSONObject(1).getInt("Gender"));
    }

    @Test
    public void leavingBeforeTheInformationArrives() {
        logInNewMember();
        openProfile();
        // the screen is gone before its information arrives
        int[] answered = answers("/user/change-information");
        BasicInfoFragment basicInfo = new BasicInfoFragment();
        // commitNow adds and then removes the fragment at once, so its request is still pending
        // when it is detached. The test passes if that late reply is handled without throwing.
        main.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_outer, basicInfo).commitNow();
        main.getSupportFragmentManager().beginTransaction().remove(basicInfo).commitNow();
        waitUntil(() -> answered[0] > 0);
    }
}
