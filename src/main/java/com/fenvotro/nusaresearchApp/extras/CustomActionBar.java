/*
 * Wires an app bar layout found inside a given view (back icon, title, save button, wrapper) to
 * fragment navigation and click callbacks. Every constructor looks the views up by ID and attaches
 * the back handler. Only the two constructors taking a SaveCallback also attach the save handler.
 * The back button pops the activity's fragment back stack, or removes the fragment in
 * R.id.fragment_outer when the stack is empty, and then fires backCallback. backCallback and
 * doneCallback are static, so every instance shares them and they stay set until reassigned.
 */
package com.fenvotro.nusaresearchApp.extras;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.fenvotro.nusaresearchApp.R;

public class CustomActionBar {
    String title = "";
    SaveCallback callback;
    FragmentActivity activity;
    FragmentManager fragmentManager;
    ImageView back;
    View view;
    /**
     * Static, so whatever is assigned here fires on back clicks from every CustomActionBar, after
     * the navigation step.
     */
    public static BackCallback backCallback;
    /**
     * Static like backCallback. It fires after the per-instance SaveCallback on any instance whose
     * save listener is attached.
     */
    public static DoneCallback doneCallback;
    TextView btnSave;
    RelativeLayout appbar;
    /**
     * Leaves the title text untouched and gives the save button no listener from this class.
     */
    public CustomActionBar(View view, FragmentActivity activty)
    {
        this.view = view;
        this.activity = activty;
        this.fragmentManager = activity.getSupportFragmentManager();
        back = (ImageView) view.findViewById(R.id.appbar_back);
        btnSave = (TextView) view.findViewById(R.id.appbar_save);
        appbar = (RelativeLayout) view.findViewById(R.id.appbar_wrapper);
        addClickForBackButton();
    }

    public void setBackIcon(int resId) {
        back.setImageResource(resId);
    }
    public CustomActionBar(View view, FragmentActivity activty, String title) {
        this.title = title;
        this.view = view;
        this.activity = activty;
        this.fragmentManager = activity.getSupportFragmentManager();
        back = (ImageView) view.findViewById(R.id.appbar_back);
        btnSave = (TextView) view.findViewById(R.id.appbar_save);
        TextView titleTv = (TextView) view.findViewById(R.id.appbar_title);
        appbar = (RelativeLayout) view.findViewById(R.id.appbar_wrapper);
        titleTv.setText(title);
        addClickForBackButton();
    }
    public CustomActionBar(View view, FragmentActivity activty, String title, SaveCallback callback) {
        this.title = title;
        this.view = view;
        this.callback = callback;
        this.activity = activty;
        this.fragmentManager = activity.getSupportFragmentManager();
        back = (ImageView) view.findViewById(R.id.appbar_back);
        btnSave = (TextView) view.findViewById(R.id.appbar_save);
        TextView titleTv = (TextView) view.findViewById(R.id.appbar_title);
        appbar = (RelativeLayout) view.findViewById(R.id.appbar_wrapper);
        titleTv.setText(title);
        addClickForBackButton();
        addClickForSaveButton();
    }

    public CustomActionBar(View view, FragmentActivity activty, SaveCallback callback) {
        this.callback = callback;
        this.view = view;
        this.activity = activty;
        this.fragmentManager = activity.getSupportFragmentManager();
        back = (ImageView) view.findViewById(R.id.appbar_back);
        btnSave = (TextView) view.findViewById(R.id.appbar_save);
        TextView titleTv = (TextView) view.findViewById(R.id.appbar_title);
        appbar = (RelativeLayout) view.findViewById(R.id.appbar_wrapper);
        // The title field is not assigned in this constructor, so its initializer value is written
        // to the title view.
        titleTv.setText(title);
        addClickForBackButton();
        addClickForSaveButton();
    }
    private void addClickForSaveButton() {
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The instance callback runs first and may be null if null was passed or set. The
                // shared doneCallback runs after it.
                if (callback != null) {
                    callback.click();
                }
                if (doneCallback != null) {
                    doneCallback.click();
                }
            }
        });
    }
    public void addClickForBackButton() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With an empty back stack, the fragment in R.id.fragment_outer is removed
                // directly instead of popping; an empty container has nothing to remove.
                if (fragmentManager.getBackStackEntryCount() == 0) {
                    if (fragmentManager.findFragmentById(R.id.fragment_outer) != null) {
                        fragmentManager.beginTransaction().remove(
                                fragmentManager.findFragmentById(R.id.fragment_outer)
                        ).commit();
                    }
                } else {
                    fragmentManager.popBackStack();
                }
                // Runs right after the pop or removal is requested. popBackStack and commit are
                // asynchronous, so the old fragment may still be attached when this fires.
                if (backCallback != null) {
                    backCallback.click();
                }
            }
        });
    }
    /**
     * The title TextView is not kept as a field, so it is looked up again on each call.
     */
    public void setTitle(String title) {
        this.title = title;
        TextView titleTv = (TextView) view.findViewById(R.id.appbar_title);
        titleTv.setText(this.title);
    }

    public void hideSaveButton() {
        btnSave.setVisibility(View.GONE);
    }
    public void showSaveButton() {
        btnSave.setVisibility(View.VISIBLE);
    }
    public void setBtnSaveTitle(String title) {
        btnSave.setText(title);
    }

    /**
     * findViewById gives null when the view has no R.id.appbar_wrapper, and the call is then
     * ignored.
     */
    public void setBackgroundColor(int colorLight) {
        if (appbar != null) {
            appbar.setBackgroundColor(colorLight);
        }
    }
    /**
     * Only swaps the callback that the save listener reads and attaches no listener. It affects
     * clicks only on instances built by a constructor that takes a SaveCallback.
     */
    public void setOnClickSaveButton(SaveCallback callback) {
        this.callback = callback;
    }
    public interface SaveCallback {
        public void click();
    }
    public interface BackCallback {
        public void click();
    }
    public interface DoneCallback {
        public void click();
    }
}
