/*
 * Robolectric tests for the SDK's opt-in and setting screens, opened through MMSDKManager the way
 * the SDK opens them. The SDK reads its server address from the mmsdk.server system property;
 * tests point it at a closed port or at local HttpServer instances to produce network errors,
 * empty lists or late answers. An @After method always points it back at the shared test server.
 * The tests check how the list is grouped, how choices are submitted and how the screen is closed,
 * along with the alert dialogs shown for discarding, network errors and empty terms.
 */
package com.renneria.mm_sdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvotro.nusaresearchApp.JobTest;
import com.renneria.mm_sdk.R;
import com.renneria.mm_sdk.common.MMSDKManager;
import com.renneria.mm_sdk.network.model.optin.OptInItem;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class MMOptInActivityScreensTest extends JobTest {

    /**
     * Robolectric's application, passed to MMSDKManager.init and used for strings and system
     * services.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void pointBackAtTheServer() {
        System.setProperty("mmsdk.server", server.baseUrl());
    }

    /** Opens the opt-in screen as the SDK does, through MMSDKManager. */
    private MMOptInActivity openOptIn() {
        // init must come before startMMOptInActivity; the started intent is read from the shadow
        // application and then built into a real activity.
        MMSDKManager.init(app);
        MMSDKManager.startMMOptInActivity();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(MMOptInActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(MMOptInActivity.class, intent).setup().get();
    }

    private static ListAdapter list(MMOptInActivity activity) {
        return ((ListView) activity.findViewById(R.id.opt_in_list_view)).getAdapter();
    }

    private static AlertDialog waitForDialog() {
        // Both a latest dialog and its showing state are required, since a dialog can exist
        // without being on screen yet.
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idling the main looper runs the work that the click posted, such as dismissing the
        // dialog or finishing the activity.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String message(AlertDialog dialog) {
        // android.R.id.message is the platform's id for an AlertDialog's message view.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void optInListIsGroupedAndItsChoicesSubmitted() {
        MMSDKManager.init(app);
        // Fetching the SDK setting enables location info; start() is called only after the fetch
        // ends with location enabled.
        MMSDKManager.fetchSdkSetting(app.getString(com.fenvotro.nusaresearchApp.R.string.mmsdk_application_id));
        waitUntil(() -> !MMSDKManager.isFetchingSdkSetting() && MMSDKManager.isLocationInfoEnable());
        MMSDKManager.start();
        MMOptInActivity activity = openOptIn();
        waitUntil(() -> list(activity).getCount() > 0);

        // six items in three groups: a separator before each group
        ListAdapter adapter = list(activity);
        // Six items in three groups plus one separator row per group gives 9.
        assertEquals(9, adapter.getCount());
        for (int i = 0; i < 9; i++) {
            // Separators sit at rows 0, 3 and 6, have a null group index and are disabled; row 4,
            // for example, has 4 % 3 = 1 and is an enabled item.
            assertEquals(String.valueOf(i), i % 3 == 0, ((OptInItem) adapter.getItem(i)).getGroupIndex() == null);
            assertEquals(i % 3 != 0, adapter.isEnabled(i));
        }
        ListView listView = activity.findViewById(R.id.opt_in_list_view);
        // Row 4 is the first item of the second group.
        View location = adapter.getView(4, null, listView);
        assertEquals("Location", ((TextView) location.findViewById(R.id.opt_in_item_title)).getText().toString());
        CompoundButton allow = location.findViewById(R.id.opt_in_item_allowed);
        // Unchecking before the click makes the click leave the switch checked, whatever state it
        // started in.
        allow.setChecked(false);
        allow.performClick();

        // The complete button submits the choices and finishes the screen.
        activity.findViewById(R.id.opt_in_setting_complete_button).performClick();
        waitUntil(activity::isFinishing);
        assertTrue(MMSDKManager.isLocationInfoOptInAllowed());
        // the finished screen has the SDK look at its jobs again: location is now collected
        boolean locationAlarm = false;
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            // |= keeps the flag true once any scheduled alarm's saved intent has the location
            // job's type.
            locationAlarm |= "application/vnd.renneria.mmsdk.4".equals(shadowOf(alarm.operation).getSavedIntent().getType());
        }
        assertTrue(locationAlarm);
    }

    @Test
    public void backAsksBeforeDiscardingTheChoices() {
        MMOptInActivity activity = openOptIn();
        waitUntil(() -> list(activity).getCount() > 0);
        // A back key press shows the discard dialog rather than closing the screen.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog discard = waitForDialog();
        assertEquals(app.getString(R.string.mm_dialog_terms_discarding_message), message(discard));
        // The negative button keeps the screen open; the back button followed by the positive
        // button closes it.
        click(discard, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(activity.isFinishing());

        activity.findViewById(R.id.opt_in_back_button).performClick();
        click(waitForDialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void networkErrorOffersRetry() throws Exception {
        int closedPort;
        // Port 0 binds a free port; closing the socket leaves that port with no listener, so
        // connections to it fail.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closedPort = socket.getLocalPort();
        }
        System.setProperty("mmsdk.server", "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + closedPort);
        MMOptInActivity activity = openOptIn();
        AlertDialog error = waitForDialog();
        assertEquals(app.getString(R.string.mm_dialog_network_error_message), message(error));

        // The server is restored before the retry button is pressed, so the retry loads the full
        // 9-row list.
        pointBackAtTheServer();
        click(error, DialogInterface.BUTTON_POSITIVE);
        waitUntil(() -> list(activity).getCount() == 9);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void emptyListEndsTheScreenWithTheTermsError() throws Exception {
        // a server whose opt-in list is empty
        HttpServer empty = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Every path gets the same JSON body with an empty items array.
        empty.createContext("/", exchange -> {
            byte[] body = "{\"items\":[]}".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            // The second argument is the body length, so the response is sent with a fixed
            // Content-Length.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        empty.start();
        try {
            System.setProperty("mmsdk.server", "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + empty.getAddress().getPort());
            MMOptInActivity activity = openOptIn();
            AlertDialog terms = waitForDialog();
            assertEquals(app.getString(R.string.mm_dialog_terms_error_message), message(terms));
            // The positive button of the terms error dialog finishes the screen, and the list
            // stays empty.
            click(terms, DialogInterface.BUTTON_POSITIVE);
            assertTrue(activity.isFinishing());
            assertEquals(0, list(activity).getCount());
        } finally {
            // stop(0) closes the server without waiting for open exchanges.
            empty.stop(0);
        }
    }

    @Test
    public void aScreenClosedWhileItsListLoadsLeavesNothingShowing() throws Exception {
        // a server that answers (with an empty list) only when told
        CountDownLatch release = new CountDownLatch(1);
        boolean[] answered = {false};
        HttpServer held = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        held.createContext("/", exchange -> {
            try {
                // The handler runs on the server's own thread and holds the response until the
                // latch is released, for 30 seconds at most.
                release.await(30, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            byte[] body = "{\"items\":[]}".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
            answered[0] = true;
        });
        held.start();
        try {
            System.setProperty("mmsdk.server", "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + held.getAddress().getPort());
            MMSDKManager.init(app);
            MMSDKManager.startMMOptInActivity();
            ActivityController<MMOptInActivity> screen = Robolectric.buildActivity(MMOptInActivity.class, shadowOf(app).getNextStartedActivity()).setup();
            // While the request is held, the latest dialog is the progress dialog shown during
            // loading.
            Dialog progress = ShadowDialog.getLatestDialog();
            assertTrue(progress.isShowing());

            // Destroying the screen must dismiss its progress dialog.
            screen.pause().stop().destroy();
            assertFalse(progress.isShowing());

            // the late answer reaches the closed screen and opens no dialog on it
            release.countDown();
            waitUntil(() -> answered[0]);
            // Alternating main-looper idling with real sleeps, 25 rounds of 20 ms each (about 500
            // ms), gives the answer from the network thread time to be posted and run.
            for (int i = 0; i < 25; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                Thread.sleep(20);
            }
            assertNull(ShadowAlertDialog.getLatestAlertDialog());
        } finally {
            // Counting down again in finally releases the handler if the test failed before the
            // earlier countDown; a latch already at zero is left unchanged.
            release.countDown();
            held.stop(0);
        }
    }

    @Test
    public void settingScreenListsTheDeviceSettings() {
        MMSDKManager.init(app);
        MMSDKManager.startMMSettingActivity();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(MMSettingActivity.class.getName(), intent.getComponent().getClassName());
        MMSettingActivity activity = Robolectric.buildActivity(MMSettingActivity.class, intent).setup().get();
        ListView listView = activity.findViewById(R.id.settingListView);
        // The setting screen lists 5 rows, and row 2 is the location setting.
        assertEquals(5, listView.getAdapter().getCount());
        assertEquals(app.getString(R.string.drawer_adapter_location_text),
                ((TextView) listView.getAdapter().getView(2, null, listView).findViewById(R.id.settingTitle)).getText().toString());
        // The back button finishes the setting screen directly, with no dialog.
        activity.findViewById(R.id.backButton).performClick();
        assertTrue(activity.isFinishing());
    }
}
