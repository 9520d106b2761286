/*
 * Covers the ways a session ends: the drawer's logout, and the forced logout that follows a server
 * answer marking the token expired or invalid, or an HTTP 403. Each test logs a new member in,
 * triggers the end, then checks that LoginActivity is started and that Utils.isAuthenticated is
 * false. IGNORE serves the requests whose own result doesn't matter, since the asserts look at
 * what the app does afterwards.
 */
package com.fenvotro.nusaresearchApp.activities;

import static com.fenvotro.nusaresearchApp.activities.LoginActivitySocialSignInTest.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.android.volley.VolleyError;
import com.fenvotro.nusaresearchApp.JobTest;
import com.fenvotro.nusaresearchApp.MyApplication;
import com.fenvotro.nusaresearchApp.R;
import com.fenvotro.nusaresearchApp.extras.Utils;
import com.fenvotro.nusaresearchApp.requestors.JsonRequestCallback;
import com.fenvotro.nusaresearchApp.requestors.Requestor;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Log out from the drawer, and the logout forced by an expired or invalid token. */
public class MainActivityLogoutTest extends JobTest {

    private static final JsonRequestCallback IGNORE = new JsonRequestCallback() {
        @Override
        public void onSuccess(JSONObject response) {
        }

        @Override
        public void onError(VolleyError error) {
        }
    };

    @Test
    public void drawerLogoutDeletesDeviceClearsDataAndShowsLogin() throws Exception {
        logInNewMember();
        // Registers a push device, so the logout has a stored device id to delete. The wait covers
        // the later save of that id.
        MyApplication.sendRegistrationToServer(RuntimeEnvironment.getApplication(), "i9-device-1", IGNORE);
        waitUntil(() -> !MyApplication.readFromPreferences("id", "").isEmpty());
        String device = MyApplication.readFromPreferences("id", "");

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        choose(main, R.id.drawer_logout);

        Intent login = nextScreen(LoginActivity.class);
        // FLAG_ACTIVITY_CLEAR_TASK makes the login screen replace the whole back stack.
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertFalse(Utils.isAuthenticated());
        // The stored device id must be wiped along with the session.
        assertEquals("", MyApplication.readFromPreferences("id", ""));
        // The app's delete has reached the server: the device registers anew under another id.
        waitUntil(() -> {
            try {
                // Retried until the server hands out a different id, because the delete may land
                // after the screen change. A failed request becomes an AssertionError, since the
                // lambda can't throw a checked exception.
                return !post("/public/api/gcm", "device_id", "i9-device-1", "channel", "1").getString("id").equals(device);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void expiredOrInvalidTokenLogsOut() {
        String userName = logInNewMember();
        server.ban(userName); // every member call now answers expired
        // The reply itself is ignored; the asserts look for the forced logout that follows it.
        Requestor.get("https://panel.example/public/api/user/me", null, RuntimeEnvironment.getApplication(), IGNORE);
        assertEquals(LoginActivity.class.getName(), nextScreen().getComponent().getClassName());
        assertFalse(Utils.isAuthenticated());

        // A token the server doesn't know must force a logout too, not only a known token that has
        // expired.
        MyApplication.saveToPreferences("Token", "no-such-token");
        Requestor.get("https://panel.example/public/api/user/me", null, RuntimeEnvironment.getApplication(), IGNORE);
        assertEquals(LoginActivity.class.getName(), nextScreen().getComponent().getClassName());
        assertFalse(Utils.isAuthenticated());
    }

    @Test
    public void forbiddenAnswerLogsOut() throws Exception {
        logInNewMember();
        // A server (or gateway) that refuses the session with HTTP 403, which the stand-in never does.
        HttpServer refusing = answeringServer(403, "{\"error\":true,\"message\":\"Forbidden\"}", null);
        try {
            // Holds the error so the test can wait for it and then read its status code.
            final VolleyError[] refused = new VolleyError[1];
            Requestor.get("https://panel.example/public/api/user/me", null, RuntimeEnvironment.getApplication(), new JsonRequestCallback() {
                @Override
                public void onSuccess(JSONObject response) {
                    // A 403 answer must never reach onSuccess.
                    throw new AssertionError(response);
                }

                @Override
                public void onError(VolleyError error) {
                    refused[0] = error;
                }
            });
            waitUntil(() -> refused[0] != null);
            assertEquals(403, refused[0].networkResponse.statusCode);
            assertEquals(LoginActivity.class.getName(), nextScreen().getComponent().getClassName());
            assertFalse(Utils.isAuthenticated());
        } finally {
            // Resets the nusaresearch.server property to the usual server's address and stops the
            // refusing server even when an assert failed, so later tests don't talk to it.
            System.setProperty("nusaresearch.server", server.baseUrl());
            refusing.stop(0);
        }
    }
}
