/*
 * Stand-in for the Android device that runs the app: starts the stand-in server, then, under
 * Robolectric, starts the app as Android does (the application first, then the manifest's launcher
 * activity through its lifecycle, the main looper run on), follows the screens it opens and prints
 * what a user would see on each: the activity and its fragments, its visible texts, dialogs and toasts.
 * Run: mvn -q test-compile exec:exec@start
 */
package apphost;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import panelserver.PanelServer;

public class AppHost {

    public static void main(String[] args) throws Exception {
        PanelServer server = PanelServer.start(0);
        System.setProperty("nusaresearch.server", server.baseUrl());
        System.setProperty("mmsdk.server", server.baseUrl());
        System.out.println("stand-in server at " + server.baseUrl());
        Result result = new JUnitCore().run(Device.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        server.stop();
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * The device's part that Robolectric leaves out: its key store, and the manifest's content
     * providers (Firebase's and Facebook's start-up), which Android creates before the app runs.
     */
    @SuppressWarnings("unchecked")
    public static void prepareDevice() throws Exception {
        DeviceKeyStore.install();
        Application app = RuntimeEnvironment.getApplication();
        // Play services' advertising-id service, which Facebook's SDK binds, is not there to bind (the
        // id comes through PlayServicesIds); a bind that never connects would hold its threads for good.
        shadowOf(app).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        // These providers start after the application's onCreate has run, unlike on Android, where
        // providers are created before it.
        for (ProviderInfo provider : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
            Robolectric.setupContentProvider((Class<? extends ContentProvider>) Class.forName(provider.name), provider.authority);
        }
    }

    /** The device: Robolectric's runner gives it the app's manifest, resources and application. */
    @RunWith(RobolectricTestRunner.class)
    public static class Device {
        @Test
        public void run() throws Exception {
            prepareDevice();
            Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
            Class<?> screen = Class.forName(launch.getComponent().getClassName());
            // A device follows any number of screens, but here the walk stops after six, so
            // screens that keep opening each other still end the run.
            for (int shown = 0; screen != null && shown < 6; shown++) {
                @SuppressWarnings("unchecked")
                Activity activity = Robolectric.buildActivity((Class<? extends Activity>) screen, launch).setup().get();
                runLooper(4000);
                print(activity);
                launch = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                screen = launch == null || launch.getComponent() == null ? null
                        : Class.forName(launch.getComponent().getClassName());
                if (launch != null && screen == null) {
                    System.out.println("-> leaves the app: " + launch);
                }
            }
        }

        /** Runs the main looper for the given time, as the device would while the network answers. */
        private static void runLooper(long millis) throws InterruptedException {
            long end = System.currentTimeMillis() + millis;
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
                Thread.sleep(50);
            }
        }

        private static void print(Activity activity) {
            System.out.println("== " + activity.getClass().getSimpleName() + (activity.isFinishing() ? " (finished)" : ""));
            if (activity instanceof FragmentActivity) {
                for (Fragment fragment : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
                    if (fragment.isVisible()) {
                        System.out.println("   fragment " + fragment.getClass().getSimpleName());
                    }
                }
            }
            System.out.println("   texts " + texts(activity.getWindow().getDecorView()));
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                System.out.println("   dialog " + texts(dialog.getWindow().getDecorView()));
            }
            if (ShadowToast.getTextOfLatestToast() != null) {
                System.out.println("   toast \"" + ShadowToast.getTextOfLatestToast() + "\"");
            }
        }

        private static List<String> texts(View view) {
            List<String> texts = new ArrayList<>();
            if (!view.isShown()) {
                return texts;
            }
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                texts.add(((TextView) view).getText().toString());
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
                }
            }
            return texts;
        }
    }
}
