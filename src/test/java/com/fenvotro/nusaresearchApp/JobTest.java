package com.fenvotro.nusaresearchApp;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.VolleyError;
import com.fenvotro.nusaresearchApp.activities.MainActivity;
import com.fenvotro.nusaresearchApp.extras.Utils;
import com.fenvotro.nusaresearchApp.network.VolleySingleton;
import com.fenvotro.nusaresearchApp.requestors.JsonRequestCallback;
import com.fenvotro.nusaresearchApp.requestors.LoginRequest;
import com.google.android.material.navigation.NavigationView;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.HashMap;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import apphost.AppHost;
import panelserver.PanelServer;

/**
 * What the job tests share: the stand-in server, the app pointed at it through the server setting,
 * the device's part that Robolectric leaves out (the manifest's Firebase provider, the key store),
 * a wait that runs the main looper (where the network answers arrive), and a logged-in member.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTest {
    /**
     * Static, so all test classes share one server at a time; each class's startServer replaces
     * it.
     */
    protected static PanelServer server;
    /**
     * Counts members across the whole process, so every email and phone number stays unique.
     */
    private static int members;

    /** A fresh server for each test class, so that what one class leaves there can't upset another. */
    @BeforeClass
    public static void startServer() throws IOException {
        // Stops the previous class's server before another is started.
        if (server != null) {
            server.stop();
        }
        // Port 0 lets the system pick a free port.
        server = PanelServer.start(0);
        // The app and the mmsdk SDK each read one of these properties for their server address;
        // answeringServer changes only the first.
        System.setProperty("nusaresearch.server", server.baseUrl());
        System.setProperty("mmsdk.server", server.baseUrl());
    }

    @Before
    public void startDevice() throws Exception {
        AppHost.prepareDevice();
        // The request queue lives as long as the process: an answer still on its way to the test
        // before must not land in this one.
        VolleySingleton.getInstance().getRequestQueue().cancelAll(request -> true);
        // Utils keeps the pending link and the gate's popup flag for the whole process.
        Utils.deepLinkIntent = null;
        Utils.isRequirePopupShowing = false;
    }

    /** Registers a new member on the server and logs in as the app does; returns the user name. */
    protected static String logInNewMember() {
        members++;
        String email = "member" + members + "@mail.example";
        String userName = server.addUser(email, String.format("08123%06d", members), "secret1", "Member " + members, 1, "1990-01-01");
        logIn(email, "secret1");
        return userName;
    }

    /** Logs in through LoginRequest and waits until the token is kept, as the login screen keeps it. */
    protected static void logIn(String user, String password) {
        // A one-element array lets the callback set a flag that the lambda below reads.
        final boolean[] saved = {false};
        LoginRequest.normalLogin(user, password, saveToken(saved));
        waitUntil(() -> saved[0]);
    }

    /** Registers a member who signed up through Facebook (no password) and logs in with its token. */
    protected static void logInFacebookMember(String email, String phone, String name, String token) {
        String userName = server.addUser(email, phone, null, name, 1, "1990-01-01");
        server.linkSocial(userName, "fb", token);
        HashMap<String, String> params = new HashMap<>();
        params.put("accessToken", token);
        final boolean[] saved = {false};
        LoginRequest.loginSocial(params, LoginRequest.LOGIN_WITH_FB, saveToken(saved));
        waitUntil(() -> saved[0]);
    }

    /** Saves the token of a sign-in answer, as the login screen does. */
    protected static JsonRequestCallback saveToken(boolean[] saved) {
        return new JsonRequestCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                saved[0] = Utils.saveToken(response);
            }

            @Override
            public void onError(VolleyError error) {
                // The callback runs on the main looper, which waitUntil drives on the test thread,
                // so a failed sign-in ends the test at once instead of after the timeout.
                throw new AssertionError(error);
            }
        };
    }

    /**
     * Runs the main looper until the condition holds, failing after thirty seconds: room for a busy
     * machine, where the home screen's other requests can hold the network threads.
     */
    protected static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for the app");
            }
            // Idling the looper delivers answers already posted; the sleep gives Volley's network
            // threads time to produce the next ones.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** A finger on the drawer's item; false when the drawer refuses it. */
    protected static boolean choose(MainActivity main, int item) {
        NavigationView nav = main.findViewById(R.id.nav_view);
        return nav.getMenu().performIdentifierAction(item, 0);
    }

    /** The next screen the app starts; the notification permission's request, made at start, is none. */
    protected static Intent nextScreen() {
        ShadowApplication application = shadowOf(RuntimeEnvironment.getApplication());
        Intent[] next = new Intent[1];
        // Assigning inside the condition keeps the intent that ended the wait.
        waitUntil(() -> (next[0] = application.getNextStartedActivity()) != null
                && !PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next[0].getAction()));
        return next[0];
    }

    /** The next screen of this class, passing over the others started on the way (sign-in pages, links forwarded twice). */
    protected static Intent nextScreen(Class<?> screen) {
        Intent next;
        do {
            next = nextScreen();
        } while (next.getComponent() == null || !screen.getName().equals(next.getComponent().getClassName()));
        return next;
    }

    /** Forgets the screens started so far. */
    protected static void forgetStarted() {
        // The loop body is empty; each call removes one intent from the queue.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // drained
        }
    }

    /** Scrolls the list as a finger would, a little at a time, until the row is wholly on screen. */
    protected static View row(RecyclerView list, int position) {
        waitUntil(() -> {
            View v = list.getLayoutManager().findViewByPosition(position);
            if (v != null && v.getTop() >= 0 && v.getBottom() <= list.getHeight()) return true;
            int first = ((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition();
            // Scrolls up when the row lies above the first visible one or sticks out above the
            // top, otherwise down, 60 pixels per step.
            list.scrollBy(0, position < first || (v != null && v.getTop() < 0) ? -60 : 60);
            return false;
        });
        return list.getLayoutManager().findViewByPosition(position);
    }

    /** A finger's tap on a row, as the lists' touch listener reads it. */
    protected static void tap(RecyclerView list, int position) {
        View row = row(list, position);
        // getX and getY are relative to the list, the row's parent, which is the frame
        // dispatchTouchEvent expects.
        float x = row.getX() + row.getWidth() / 2f, y = row.getY() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // An up event 50 ms after the down, at the same spot, reads as a tap rather than a long
        // press or a drag.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger's pull on the refresh layout: its spinner shows and its listener runs. */
    protected static void pull(SwipeRefreshLayout refresh) throws ReflectiveOperationException {
        // The listener is a private field with no public way to fire it, so renaming the field in
        // the library breaks this lookup.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // setRefreshing(true) only shows the spinner and never calls the listener, hence the
        // direct call below.
        refresh.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
    }

    /**
     * Points the app at a local server that answers every request with this status and body, once
     * released opens (at once when null); the caller stops it and points the app back at the stand-in.
     */
    protected static HttpServer answeringServer(int status, String body, CountDownLatch released) throws IOException {
        // Listens on loopback only, on a free port.
        HttpServer answering = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        answering.createContext("/", exchange -> {
            try {
                // Each request's handler thread blocks until released counts down, holding the
                // answer in flight.
                if (released != null) released.await();
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            // The length sent must be the byte count. With a length of 0, as for an empty body,
            // the server sends the body chunked.
            byte[] bytes = body.getBytes();
            exchange.sendResponseHeaders(status, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        answering.start();
        // Only the app's address changes; the SDK keeps the earlier server.
        System.setProperty("nusaresearch.server", "http://127.0.0.1:" + answering.getAddress().getPort());
        return answering;
    }

    /** Counts the app's answered requests to addresses ending in path, from now on. */
    protected static int[] answers(String path) {
        int[] answers = {0};
        // The listener stays on the process-wide queue for the rest of the run; the array lets it
        // keep a count.
        VolleySingleton.getInstance().getRequestQueue().addRequestFinishedListener(request -> {
            if (request.getUrl().endsWith(path)) answers[0]++;
        });
        return answers;
    }
}
