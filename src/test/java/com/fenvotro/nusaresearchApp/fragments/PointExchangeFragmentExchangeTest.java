/*
 * Walks the points exchange under Robolectric against the test server. It starts at the drawer's
 * exchange screen, meets the dialogs that stop members who cannot exchange yet, passes the confirm
 * step that checks password and birthday, and ends in each method's form. confirm opens the screen
 * only while main is null and otherwise reuses the current one, which waitForSuccess brings back
 * to the confirm step, so several exchanges can run on one activity. send picks the value's radio
 * button and fills fields given as id/text pairs. points reads the balance back from the server to
 * check what each exchange cost. The answer counters let tests wait for requests that finish after
 * their screen was left.
 */
package com.fenvotro.nusaresearchApp.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.VolleyError;
import com.fenvotro.nusaresearchApp.JobTest;
import com.fenvotro.nusaresearchApp.MyApplication;
import com.fenvotro.nusaresearchApp.R;
import com.fenvotro.nusaresearchApp.activities.FirstSurveyActivity;
import com.fenvotro.nusaresearchApp.activities.MainActivity;
import com.fenvotro.nusaresearchApp.requestors.JsonRequestCallback;
import com.fenvotro.nusaresearchApp.requestors.Requestor;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputLayout;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.function.Consumer;

/** Points exchange: the gates, the confirm-account step and each method's form, from the Exchange point screen. */
public class PointExchangeFragmentExchangeTest extends JobTest {
    /**
     * Kept so that the activity can be paused, stopped and destroyed while a request is still on
     * the way.
     */
    private ActivityController<MainActivity> screen;
    /**
     * Stays null until the first openExchange; confirm uses this to decide whether the screen must
     * be opened.
     */
    private MainActivity main;

    private Fragment outer() {
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment_outer);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static CharSequence error(View parent, int id) {
        return ((TextInputLayout) parent.findViewById(id)).getError();
    }

    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** Home, then drawer → Exchange point → pending tab → exchange button. */
    private void openExchange() {
        screen = Robolectric.buildActivity(MainActivity.class).setup();
        main = screen.get();
        choose(main, R.id.drawer_exchange_point);
        waitUntil(() -> main.findViewById(R.id.point_exchange) != null);
        TabLayout tabs = main.findViewById(R.id.tabs);
        // The exchange button is on the second tab, index 1.
        tabs.getTabAt(1).select();
        main.findViewById(R.id.point_exchange).performClick();
        waitUntil(() -> outer() instanceof PointExchangeFragment);
    }

    /** Opens the exchange for a complete member (the birthday comes from the profile) and confirms the method. */
    private View confirm(int method, String password) {
        if (main == null) {
            openExchange();
        }
        View v = outer().getView();
        // The profile fills the birthday asynchronously; waiting for it keeps the confirm from
        // being sent with an empty birthday.
        waitUntil(() -> !text(v, R.id.point_birthday).isEmpty());
        ((EditText) v.findViewById(R.id.point_password)).setText(password);
        v.findViewById(method).performClick();
        v.findViewById(R.id.appbar_save).performClick();
        // A successful save replaces the confirm step with the method's form; the form's price
        // buttons arrive later, so the group is polled as well.
        waitUntil(() -> !(outer() instanceof PointExchangeFragment));
        View form = outer().getView();
        RadioGroup prices = form.findViewById(R.id.grp_price);
        waitUntil(() -> prices.getChildCount() > 0);
        return form;
    }

    /** Chooses the value (0: none), fills the fields (id, text, ...) and sends the form. */
    private static void send(View form, int value, Object... fields) {
        // Zero skips the choice and leaves any value chosen earlier selected, which the resend in
        // the failure test relies on.
        if (value > 0) {
            form.findViewById(R.id.grp_price).findViewById(value).performClick();
        }
        // Fields are read in pairs, so an odd count fails on the missing text; for example,
        // line_id then "line.user" fills one field.
        for (int i = 0; i < fields.length; i += 2) {
            ((EditText) form.findViewById((Integer) fields[i])).setText((String) fields[i + 1]);
        }
        form.findViewById(R.id.appbar_save).performClick();
    }

    private static String label(View form, int value) {
        // Each radio button's id equals its value, so 300 finds the button whose label gives that
        // value's price and point cost.
        return ((RadioButton) form.findViewById(R.id.grp_price).findViewById(value)).getText().toString();
    }

    /** Waits for the success snackbar and the return to the confirm step. */
    private void waitForSuccess() {
        waitUntil(() -> {
            TextView snack = main.findViewById(com.google.android.material.R.id.snackbar_text);
            return snack != null && snack.getText().toString().equals(string(R.string.message_exchange_success));
        });
        waitUntil(() -> outer() instanceof PointExchangeFragment);
        // Lets the snackbar time out: its manager outlives the test and would hold back the next one.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(4));
    }

    /** The member's points as the app reads them from the server. */
    private static int points() {
        String[] point = {null};
        // The callback writes into a one-element array that the lambda can poll; an error fails
        // the test instead of leaving it waiting.
        MyApplication.checkGetUserPointWithTTL(RuntimeEnvironment.getApplication(), -1, new JsonRequestCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                point[0] = response.optString("Point");
            }

            @Override
            public void onError(VolleyError error) {
                throw new AssertionError(error);
            }
        });
        waitUntil(() -> point[0] != null);
        // Point arrives as text, so it is parsed; "2100" becomes 2100.
        return Integer.parseInt(point[0]);
    }

    private MaterialDialog gate(int message) {
        openExchange();
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The dialog's text tells which gate stopped the member.
        assertEquals(string(message), dialog.getContentView().getText().toString());
        return dialog;
    }

    @Test
    public void memberExchangesPointsForEWalletWithDiscount() {
        String user = logInNewMember();
        server.givePoints(user, 3000, "Survey", false);
        server.setMembership(user, true);
        openExchange();
        View exchange = outer().getView();
        waitUntil(() -> !text(exchange, R.id.point_birthday).isEmpty());
        assertEquals("01/01/1990", text(exchange, R.id.point_birthday));

        View form = confirm(R.id.e_wallet, "secret1");
        assertTrue(outer() instanceof PointEWallFragment);
        // The 10% member discount turns the 1000 value into 900 points, and that is what the
        // balance loses below: 3000 - 900 = 2100.
        assertEquals("Member discount: 10%", text(form, R.id.discount_lbl));
        assertTrue(label(form, 1000), label(form, 1000).endsWith(" - 900 Poin"));

        send(form, 1000);
        // The first send has no account name, so it is refused in the form before any request.
        assertEquals(string(R.string.error_enter_username), error(form, R.id.til_method_username));
        send(form, 1000, R.id.method_username, "mp-user");
        waitForSuccess();
        assertEquals(3000 - 900, points());
    }

    @Test
    public void firstSurveyMemberIsSentToTheFirstSurvey() {
        // A new account from the app's sign-up request has not done the first survey yet.
        HashMap<String, String> params = new HashMap<>();
        params.put("rg_Email", "newcomer@mail.example");
        params.put("rg_PhoneNumber", "08129990001");
        params.put("rg_Password", "secret1");
        boolean[] saved = {false};
        // An account registered straight through Requestor has not done the first survey yet;
        // saveToken flags when its token is stored.
        Requestor.post("https://survey-app.example/public/api/register", params, RuntimeEnvironment.getApplication(), saveToken(saved));
        waitUntil(() -> saved[0]);

        MaterialDialog dialog = gate(R.string.message_exchange_initial_alert);
        forgetStarted(); // screens the home page opened before
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        // The gate's positive button starts the first survey screen.
        assertEquals(FirstSurveyActivity.class.getName(), nextScreen().getComponent().getClassName());
    }

    @Test
    public void memberWithoutPhoneIsSentToAddIt() {
        // An account with no phone number meets the phone gate, and its positive button opens the
        // profile review screen.
        server.addUser("nophone@mail.example", null, "secret1", "No Phone", 0, "1990-01-01");
        logIn("nophone@mail.example", "secret1");

        gate(R.string.message_exchange_no_phone_alert).getActionButton(DialogAction.POSITIVE).performClick();
        waitUntil(() -> outer() instanceof ReviewChangeInformation);
    }

    @Test
    public void memberWithoutPasswordIsOfferedOneAndCancelLeaves() {
        logInFacebookMember("social@mail.example", "08129990002", "Social", "fb-token");

        MaterialDialog dialog = gate(R.string.message_exchange_no_pass_alert);
        // Cancel removes the outer screen altogether. A second tap raises a new dialog, told apart
        // from the first by identity, whose positive button opens the change-password screen.
        dialog.getActionButton(DialogAction.NEGATIVE).performClick();
        waitUntil(() -> outer() == null);

        main.findViewById(R.id.point_exchange).performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() != dialog && ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        waitUntil(() -> outer() instanceof ChangePasswordFragment);
    }

    @Test
    public void confirmNeedsPasswordAndBirthdayThatMatchTheAccount() {
        logInNewMember();
        openExchange();
        View v = outer().getView();
        waitUntil(() -> !text(v, R.id.point_birthday).isEmpty());
        EditText password = v.findViewById(R.id.point_password), birthday = v.findViewById(R.id.point_birthday);
        View next = v.findViewById(R.id.appbar_save);

        // Both fields are checked together: an empty password and an empty birthday each get their
        // own error without a request.
        birthday.setText("");
        next.performClick();
        assertEquals(string(R.string.message_enter_password), error(v, R.id.til_point_password));
        assertEquals(string(R.string.message_error_birthday), error(v, R.id.til_point_birthday));

        birthday.setText("01/01/1990");
        password.setText("wrong-pass");
        next.performClick();
        // A wrong password is known only from the server's answer, so its error is polled.
        waitUntil(() -> string(R.string.message_wrong_password).equals(String.valueOf(error(v, R.id.til_point_password))));

        password.setText("secret1");
        birthday.setText("02/01/1990");
        next.performClick();
        waitUntil(() -> string(R.string.message_wrong_birthday).equals(String.valueOf(error(v, R.id.til_point_birthday))));
        // After both refusals the member is still on the confirm step.
        assertTrue(outer() instanceof PointExchangeFragment);
    }

    @Test
    public void lineStickerNeedsIdAndStickerName() {
        server.givePoints(logInNewMember(), 1000, "Survey", false);
        View form = confirm(R.id.line, "secret1");
        // Without membership the full 300 is charged: 1000 - 300 leaves 700.
        assertEquals("Rp. 12000 - 300 Poin", label(form, 300));

        send(form, 300);
        assertEquals(string(R.string.error_line_id), error(form, R.id.til_line_id));
        assertEquals(string(R.string.error_sticker_name), error(form, R.id.til_sticker_name));
        send(form, 300, R.id.line_id, "line.user", R.id.sticker_name, "Brown & Cony");
        waitForSuccess();
        assertEquals(700, points());
    }

    @Test
    public void eCouponChecksTheEmailAndHasNoMemberDiscount() {
        String user = logInNewMember();
        server.givePoints(user, 2000, "Survey", false);
        server.setMembership(user, true);
        View form = confirm(R.id.e_coupon, "secret1");
        // Even for a member the e-coupon's 1000 value costs 1000 points, so 2000 - 1000 leaves
        // 1000.
        assertTrue(label(form, 1000), label(form, 1000).endsWith(" - 1000 Poin"));

        // A name that is not an email address is refused in the form.
        send(form, 1000, R.id.mog_username, "not-an-email");
        assertEquals(string(R.string.error_mog_email), error(form, R.id.til_mog_username));
        send(form, 1000, R.id.mog_username, "coupon@mail.example");
        waitForSuccess();
        assertEquals(1000, points());
    }

    @Test
    public void pulsaNeedsAValueAndShowsTheServerError() {
        logInNewMember();
        View form = confirm(R.id.pulsa, "secret1");
        send(form, 0);
        // When no value is chosen, the form uses its general error line rather than a field error.
        assertEquals(string(R.string.error_select_value), text(form, R.id.error));

        send(form, 500);
        // A member with no points is refused by the server, whose message is shown as it came; the
        // form stays open and the balance stays 0.
        waitUntil(() -> text(form, R.id.error).equals("You do not have enough points"));
        assertTrue(outer() instanceof PointPulsaFragment);
        assertEquals(0, points());
    }

    @Test
    public void payPalTakesAnyAccountName() {
        server.givePoints(logInNewMember(), 700, "Survey", false);
        View form = confirm(R.id.paypal, "secret1");
        // Only an empty name is refused; the second send's plain name passes.
        assertTrue(label(form, 700), label(form, 700).startsWith("2$ - 700 Poin"));

        send(form, 700);
        assertEquals(string(R.string.error_email_paypal), error(form, R.id.til_email));
        send(form, 700, R.id.email, "paypal-user");
        waitForSuccess();
        assertEquals(0, points());
    }

    @Test
    public void goPayAndDanaNeedPhoneAndFullName() {
        server.givePoints(logInNewMember(), 3000, "Survey", false);
        // Shared by both phone wallets: the form is taken from the outer container at call time,
        // both fields are refused while empty, and then a filled send must succeed.
        Consumer<Integer> phoneWallet = value -> {
            View form = outer().getView();
            send(form, value);
            assertEquals(string(R.string.error_go_pay_dana_handphone), error(form, R.id.til_handphone));
            assertEquals(string(R.string.error_go_pay_dana_fullname), error(form, R.id.til_fullname));
            send(form, value, R.id.handphone, "08125550000", R.id.fullname, "Member One");
            waitForSuccess();
        };
        confirm(R.id.go_pay, "secret1");
        assertTrue(outer() instanceof PointGoPayFragment);
        phoneWallet.accept(1000);
        // confirm reuses the activity that waitForSuccess left on the confirm step; with no
        // membership, 3000 - 1000 - 550 leaves 1450.
        View dana = confirm(R.id.dana, "secret1");
        assertTrue(outer() instanceof PointDanaFragment);
        assertEquals("Rp. 25000 - 550 Poin", label(dana, 550));
        phoneWallet.accept(550);
        assertEquals(3000 - 1000 - 550, points());
    }

    /** Puts the screen up and takes it down at once: what it asks the server is answered after it has gone. */
    private void showAndLeave(Fragment screen) {
        MyApplication.saveToPreferences("check-me-info", new JSONObject()); // no /me answer kept to give at once
        FragmentManager fragments = main.getSupportFragmentManager();
        // Both transactions commit synchronously, so the screen is removed before its request can
        // be answered.
        fragments.beginTransaction().replace(R.id.fragment_outer, screen).commitNow();
        fragments.beginTransaction().remove(screen).commitNow();
    }

    @Test
    public void answersThatComeAfterTheScreenIsLeftAreDropped() {
        String user = logInNewMember();
        server.givePoints(user, 10000, "Survey", false);
        server.setMembership(user, true);

        // Each method's form is left (back) while its exchange is on the way; the exchange is still made.
        Object[][] forms = {{R.id.e_wallet, 500, R.id.method_username, "mp-user"},
                {R.id.line, 300, R.id.line_id, "line.user", R.id.sticker_name, "Brown & Cony"},
                {R.id.e_coupon, 400, R.id.mog_username, "coupon@mail.example"}, {R.id.pulsa, 500},
                {R.id.paypal, 700, R.id.email, "paypal-user"},
                {R.id.go_pay, 500, R.id.handphone, "08125550000", R.id.fullname, "Member One"},
                {R.id.dana, 550, R.id.handphone, "08125550000", R.id.fullname, "Member One"}};
        int[] exchanged = answers("api/point/exchange");
        for (Object[] method : forms) {
            int sent = exchanged[0];
            // The elements after the method id and the value are the id/text pairs for send.
            send(confirm((Integer) method[0], "secret1"), (Integer) method[1], Arrays.copyOfRange(method, 2, method.length));
            // Popping the back stack leaves the form while its exchange is on the way; the loop
            // then waits until the answer count passes the count taken before sending.
            main.getSupportFragmentManager().popBackStack();
            main.getSupportFragmentManager().executePendingTransactions();
            waitUntil(() -> exchanged[0] > sent);
        }
        // With the 10% member discount on every method but the e-coupon, the costs are 500→450,
        // 300→270, 400→400, 500→450, 700→630, 500→450 and 550→495, so 3145 points leave the 10000.
        assertEquals(10000 - (450 + 270 + 400 + 450 + 630 + 450 + 495), points());

        // The app is closed on the confirm step while the account check is on the way.
        View v = outer().getView();
        waitUntil(() -> !text(v, R.id.point_birthday).isEmpty());
        ((EditText) v.findViewById(R.id.point_password)).setText("wrong-pass");
        int[] confirmed = answers("api/point/confirm-account");
        v.findViewById(R.id.appbar_save).performClick();
        // The activity is destroyed before the answer to the wrong password arrives; after that
        // answer, a new MainActivity becomes main for the showAndLeave calls below.
        screen.pause().stop().destroy();
        waitUntil(() -> confirmed[0] > 0);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();

        // Each form that looks up the membership is left before the answer.
        int[] me = answers("api/user/me");
        // Each of these forms asks the membership lookup; the count must still advance after the
        // form is gone.
        for (Fragment form : new Fragment[]{PointEWallFragment.newInstance(1), PointLineFragment.newInstance(2),
                PointPulsaFragment.newInstance(4), PoinPaypalFragment.newInstance(6), PointGoPayFragment.newInstance(7),
                PointDanaFragment.newInstance(8)}) {
            int asked = me[0];
            showAndLeave(form);
            waitUntil(() -> me[0] > asked);
        }

        // The confirm step is left before the account answer that would ask a member without a phone to add one.
        server.addUser("late@mail.example", null, "secret1", "Late", 0, "1990-01-01");
        logIn("late@mail.example", "secret1");
        int asked = me[0];
        showAndLeave(PointExchangeFragment.newInstance());
        waitUntil(() -> me[0] > asked);
    }

    @Test
    public void lineExchangeThatFailsSaysSo() throws IOException {
        server.givePoints(logInNewMember(), 1000, "Survey", false);
        View form = confirm(R.id.line, "secret1");
        TextView error = form.findViewById(R.id.error);
        // A server that refuses the exchange without a message, then none at all.
        HttpServer refusing = answeringServer(200, "{\"error\":true}", null);
        try {
            int[] exchanged = answers("api/point/exchange");
            send(form, 300, R.id.line_id, "line.user", R.id.sticker_name, "Brown & Cony");
            waitUntil(() -> exchanged[0] == 1);
            assertTrue(outer() instanceof PointLineFragment);
            assertEquals(View.VISIBLE, error.getVisibility());
            // A refusal without a message shows the general unexpected-error text, and the form
            // stays open.
            assertEquals(string(R.string.error_unexpected), error.getText().toString());

            // With the refusing server stopped, the resend of the value already chosen gets no
            // answer; it still counts as one, and it ends with the same text.
            refusing.stop(0);
            send(form, 0);
            waitUntil(() -> exchanged[0] == 2);
            assertEquals(View.VISIBLE, error.getVisibility());
            assertEquals(string(R.string.error_unexpected), error.getText().toString());
        } finally {
            System.setProperty("nusaresearch.server", server.baseUrl());
            refusing.stop(0);
        }
        // Neither attempt takes any points.
        assertEquals(1000, points());
    }
}
