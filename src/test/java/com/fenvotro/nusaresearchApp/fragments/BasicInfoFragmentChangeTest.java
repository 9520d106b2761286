package com.fenvotro.nusaresearchApp.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.fenvotro.nusaresearchApp.R;
import com.fenvotro.nusaresearchApp.database.Career;
import com.fenvotro.nusaresearchApp.database.Occupation;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** J22: change the basic information from the profile's change-information menu. */
public class BasicInfoFragmentChangeTest extends ProfileScreenTest {
    private RecyclerView rows;

    private void openBasicInfo() {
        if (main == null) {
            openProfile();
            shadowOf(main).clickMenuItem(R.id.mn_change_information);
        }
        chooseChangeInfo(0);
        waitForScreen(BasicInfoFragment.class);
        rows = (RecyclerView) find(R.id.recycler_change_basic_info);
        waitUntil(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() > 19 && answer(0).length() > 0);
    }

    private String answer(int row) {
        return ((TextView) row(rows, row).findViewById(R.id.answer)).getText().toString();
    }

    private MaterialDialog dialogOf(int row) {
        tap(rows, row);
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    private void choose(int row, int index) {
        MaterialDialog dialog = dialogOf(row);
        dialog.setSelectedIndex(index);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
    }

    @Test
    public void memberChangesCareerOccupationAndAddressAndSaves() {
        logInNewMember();
        openBasicInfo();
        Career careers = new Career(main);
        String career = careers.getData().get(2).getValue();
        choose(3, 2);
        assertEquals(career, answer(3));
        waitForSnackbar(main.getString(R.string.notice_info_update_occupation));
        assertEquals("", answer(4));
        String occupation = new Occupation(main).getByParentId(careers.getData().get(2).getId()).get(0).getValue();
        choose(4, 0);
        assertEquals(occupation, answer(4));

        MaterialDialog address = dialogOf(7);
        address.getInputEditText().setText("Jalan Baru 5, Bandung");
        address.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals("Jalan Baru 5, Bandung", answer(7));

        save();
        waitForSnackbar(main.getString(R.string.message_updated));
        openBasicInfo();
        assertEquals(career, answer(3));
        assertEquals(occupation, answer(4));
        assertEquals("Jalan Baru 5, Bandung", answer(7));
    }

    @Test
    public void familyIncomeMayNotStayBelowOwnIncome() {
        logInNewMember();
        openBasicInfo();
        choose(14, 1);
        choose(13, 3);
        waitForSnackbar(main.getString(R.string.notice_info_family_income));
        assertEquals("", answer(14));
        save();
        waitForSnackbar(main.getString(R.string.notice_info_stranged_family_income));
        assertTrue(screen() instanceof BasicInfoFragment);
        choose(14, 4);
        save();
        waitForSnackbar(main.getString(R.string.message_updated));
    }

    @Test
    public void everyChildNeedsAGenderAndABirthdayAfterTheParents() {
        logInNewMember();
        openBasicInfo();
        choose(10, 0);
        MaterialDialog children = (MaterialDialog) ShadowDialog.getLatestDialog();
        children.getActionButton(DialogAction.POSITIVE).performClick();
        waitForSnackbar(main.getString(R.string.notice_info_update_children_gender));

        children = dialogOf(11);
        firstChild(children, 0, "01/01/2000");
        children.getActionButton(DialogAction.POSITIVE).performClick();
        waitForSnackbar(main.getString(R.string.error_not_reasonable));
        // saved without a valid child: the server refuses and its message is shown
        save();
        waitForSnackbar("Please enter the birthday of child 1");
        assertTrue(screen() instanceof BasicInfoFragment);

        children = dialogOf(11);
        firstChild(children, -1, "01/01/2015");
        children.getActionButton(DialogAction.POSITIVE).performClick();
        save();
        waitForSnackbar(main.getString(R.string.message_updated));
    }
}
