package com.fenvotro.nusaresearchApp.fragments;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvotro.nusaresearchApp.JobTest;
import com.fenvotro.nusaresearchApp.R;
import com.fenvotro.nusaresearchApp.activities.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** What the profile and account-change tests share: the profile opened in the main screen, and ways to read and touch it. */
public abstract class ProfileScreenTest extends JobTest {
    protected MainActivity main;

    /** Opens the main screen on the profile page, as a redirect to page 2 does, and waits for the details. */
    protected ProfileFragment openProfile() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("isRedirect", true).putExtra("pageID", 2);
        main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        waitUntil(() -> screen() instanceof ProfileFragment && screen().getView() != null
                && ((TextView) screen().getView().findViewById(R.id.info_username)).length() > 0);
        return (ProfileFragment) screen();
    }

    /** The page shown: the one opened over the profile in fragment_outer, else the main content. */
    protected Fragment screen() {
        Fragment outer = main.getSupportFragmentManager().findFragmentById(R.id.fragment_outer);
        if (outer != null) return outer;
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            if (f instanceof ProfileFragment) return f;
        return null;
    }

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

    /** The text of the snackbar shown now, or "" when none is. */
    protected String snackbar() {
        TextView t = findById(main.getWindow().getDecorView(), com.google.android.material.R.id.snackbar_text);
        return t == null ? "" : t.getText().toString();
    }

    protected void waitForSnackbar(String text) {
        waitUntil(() -> snackbar().equals(text));
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T findById(View root, int id) {
        if (root.getId() == id) return (T) root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = findById(((ViewGroup) root).getChildAt(i), id);
                if (found != null) return found;
            }
        return null;
    }

    /** Taps a row of a list that reacts to touches (OnTouchRecyclerItem). */
    protected static void tap(RecyclerView list, int position) {
        list.scrollToPosition(position);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        View row = list.getLayoutManager().findViewByPosition(position);
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }
}
