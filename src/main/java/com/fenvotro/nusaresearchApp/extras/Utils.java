package com.fenvotro.nusaresearchApp.extras;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.util.Patterns;
import android.view.View;
import android.view.ViewParent;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import com.android.volley.VolleyError;
import com.google.android.gms.common.util.ArrayUtils;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.fenvotro.nusaresearchApp.MyApplication;
import com.fenvotro.nusaresearchApp.R;
import com.fenvotro.nusaresearchApp.activities.MainActivity;
import com.fenvotro.nusaresearchApp.activities.PubPriSurveyActivity;
import com.fenvotro.nusaresearchApp.adapters.SurveyListAdapter;
import com.fenvotro.nusaresearchApp.events.OnUpdateDialogChoose;
import com.fenvotro.nusaresearchApp.fragments.BasicInfoFragment;
import com.fenvotro.nusaresearchApp.requestors.JsonRequestCallback;
import com.fenvotro.nusaresearchApp.requestors.Requestor;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Static helpers shared by the whole app: session and preferences, dates, phone numbers, small UI
 * pieces, navigation and deep-link redirects, and the version and policy checks. It holds no
 * static state that needs a context.
 */
public class Utils {

    /**
     * The app version sent to the version checks; the same text is shown on the splash and in the
     * drawer.
     */
    private static final String VERSION_APP = "2.23.8";
    /**
     * Cash value of one point in Rupiah: 500 points give Rp. 25000.
     */
    private static final int RUPIAH_PER_POINT = 50;

    /**
     * The pending VIEW intent of a deep link, flagged with "alreadyOpenDeepLink" once it has been
     * opened.
     */
    public static Intent deepLinkIntent;
    /**
     * True while the required update-info screen is shown, so a second check does not open it
     * again.
     */
    public static boolean isRequirePopupShowing = false;
    /**
     * Handed to the update-info screen opened by checkRequireUpdateInfo as its back action.
     */
    public static CustomActionBar.BackCallback backCallback;

    /* ------------------------------------ JSON / arrays ------------------------------------ */

    /**
     * Whether the object holds a non-null value under key.
     */
    public static boolean contains(JSONObject object, String key) {
        // has() is also true for a JSON null, so isNull keeps an explicit null from counting as a
        // value. A null object gives false.
        return object != null && object.has(key) && !object.isNull(key);
    }

    public static boolean contains(int[] array, int value) {
        return ArrayUtils.contains(array, value);
    }

    /**
     * A missing preference is read back as an empty object, so emptiness means "nothing cached".
     */
    public static boolean isJsonNotEmpty(JSONObject object) {
        return object != null && object.length() > 0;
    }

    /**
     * Joins the server's error list into one text, one message per line. An entry is either the
     * message itself or an object with a "message".
     */
    public static String getErrorMessageFromServer(JSONArray errors) {
        StringBuilder message = new StringBuilder();
        // A missing list gives an empty text.
        if (errors == null) {
            return "";
        }
        for (int i = 0; i < errors.length(); i++) {
            JSONObject error = errors.optJSONObject(i);
            // optJSONObject gives null for a plain string entry, which is then read as the message
            // itself. An object without a message reads as "".
            String text = error != null ? error.optString(Keys.KEY_ERROR_MESSAGE) : errors.optString(i);
            // Empty entries add no blank lines, e.g. ["a", {"message":"b"}, ""] gives "a\nb".
            if (text.isEmpty()) {
                continue;
            }
            if (message.length() > 0) {
                message.append("\n");
            }
            message.append(text);
        }
        return message.toString();
    }

    /* ------------------------------------ Analytics ------------------------------------ */

    /**
     * A "screen_name" category logs a screen view named by action; any other category is logged
     * as an event of that name with the action as its parameter.
     */
    public static void GATracker(FirebaseAnalytics firebaseAnalytics, String category, String action) {
        // Without an analytics instance nothing is logged.
        if (firebaseAnalytics == null) {
            return;
        }
        Bundle bundle = new Bundle();
        if (FirebaseAnalytics.Param.SCREEN_NAME.equals(category)) {
            bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, action);
            firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);
        } else {
            bundle.putString("action", action);
            firebaseAnalytics.logEvent(category, bundle);
        }
    }

    /**
     * Marks the initial registration as done; MyApplication.trackingAppsFlyer picks the flag up.
     */
    public static void logRegistrationEvent() {
        MyApplication.saveToPreferences(Keys.KEY_AF_INIT_REGISTER_EVENT, true);
    }

    /**
     * Marks the profile registration as done; MyApplication.trackingAppsFlyer picks the flag up.
     */
    public static void logCompletedRegistrationEvent() {
        MyApplication.saveToPreferences(Keys.KEY_AF_DONE_PROFILE_EVENT, true);
    }

    /* ------------------------------------ UI helpers ------------------------------------ */

    public static int getColor(Context context, int colorRes) {
        return ContextCompat.getColor(context, colorRes);
    }

    public static Snackbar createSnackBar(Activity activity, int stringRes) {
        // android.R.id.content is the activity's content root. Every snackbar here is LENGTH_LONG.
        return Snackbar.make(activity.findViewById(android.R.id.content), stringRes, Snackbar.LENGTH_LONG);
    }

    public static Snackbar createSnackBar(Activity activity, String message) {
        return Snackbar.make(activity.findViewById(android.R.id.content), message, Snackbar.LENGTH_LONG);
    }

    public static Snackbar createSnackBar(View view, int stringRes) {
        return Snackbar.make(view, stringRes, Snackbar.LENGTH_LONG);
    }

    public static Snackbar createSnackBar(View view, String message) {
        return Snackbar.make(view, message, Snackbar.LENGTH_LONG);
    }

    public static void hideKeyBoard(Activity activity) {
        if (activity == null) {
            return;
        }
        View focus = activity.getCurrentFocus();
        // With no focused view, the decor view's token still belongs to the window, so the
        // keyboard can still be hidden.
        if (focus == null) {
            focus = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    public static int DpToPx(int dp) {
        // Uses the device's display density rather than a context's configuration, e.g. 16 dp at
        // density 2.75 gives 44 px.
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * Hides the typed password and, inside a TextInputLayout, adds the show/hide toggle. Returns
     * the same field.
     */
    public static EditText setEventForPassword(EditText editText) {
        // The text is hidden before the toggle is added, so the field starts masked.
        editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        ViewParent parent = editText.getParent();
        // The field's direct parent is usually not the TextInputLayout itself, so every ancestor
        // is checked. Without one, only the masking applies.
        while (parent != null && !(parent instanceof TextInputLayout)) {
            parent = parent.getParent();
        }
        if (parent != null) {
            ((TextInputLayout) parent).setEndIconMode(TextInputLayout.END_ICON_PASSWORD_TOGGLE);
        }
        return editText;
    }

    public static void setError(TextView textView, String message) {
        // This only shows the error; the caller hides the view again.
        textView.setText(message);
        textView.setVisibility(View.VISIBLE);
    }

    /**
     * A date picker that writes the chosen date into editText as dd/MM/yyyy. It opens on the date
     * already in the field, otherwise on year, month (0-based) and day.
     */
    public static Dialog birthdayBuilder(Context context, final EditText editText, int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        // The given date is set first. setTime replaces it only when the field's text parses, and
        // empty text throws, which keeps the given date.
        calendar.set(year, month, day);
        try {
            calendar.setTime(stringToDate(editText.getText().toString(), Keys.DATE_FORMAT_CLIENT));
        } catch (ParseException e) {
            // Keeps the given date
        }

        return new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int pickedYear, int pickedMonth, int pickedDay) {
                Calendar picked = Calendar.getInstance();
                // The time of day from getInstance does not matter, since only the date is
                // formatted.
                picked.set(pickedYear, pickedMonth, pickedDay);
                // pickedMonth is 0-based as Calendar expects; the output writes it 1-based, so
                // month 0 becomes "01".
                editText.setText(new SimpleDateFormat(Keys.DATE_FORMAT_CLIENT).format(picked.getTime()));
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * Same picker, opening on the date in the field or on today.
     */
    public static Dialog birthdayBuilder(Context context, EditText editText) {
        Calendar today = Calendar.getInstance();
        // Calendar.MONTH is 0-based, which is what the picker expects.
        return birthdayBuilder(context, editText, today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * Opens the default email app.
     */
    public static void getEmailApp(Activity activity) {
        // Opens the email app's own main screen; no message is composed.
        Intent intent = Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_EMAIL);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Falls back to a chooser of the apps that handle mailto.
            activity.startActivity(Intent.createChooser(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")), null));
        }
    }

    /**
     * Sends the launcher badge count, as launchers that show badges listen for.
     */
    public static void setBadge(Context context, int count) {
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Without a launcher activity no badge is sent.
        if (launchIntent == null || launchIntent.getComponent() == null) {
            return;
        }
        ComponentName launcher = launchIntent.getComponent();
        Intent badgeIntent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        // Negative counts are sent as 0.
        badgeIntent.putExtra("badge_count", Math.max(count, 0));
        badgeIntent.putExtra("badge_count_package_name", launcher.getPackageName());
        badgeIntent.putExtra("badge_count_class_name", launcher.getClassName());
        context.sendBroadcast(badgeIntent);
    }

    /**
     * Shows a policy page full screen inside the app.
     */
    public static void openShowingPolicy(Activity activity, String url) {
        Dialog dialog = new Dialog(activity);
        dialog.setCancelable(true);
        dialog.setContentView(createPolicyView(activity, url));
        dialog.show();
        // The window is stretched to full screen once the dialog is shown.
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
    }

    /**
     * On the first start the privacy policy is shown until the user agrees; the answer is kept in
     * its own preference file, so clearing the session does not ask again.
     */
    public static void checkShowingPolicy(Activity activity) {
        final FirstTime agreePolicy = new FirstTime(activity, Keys.AGREE_POLICY_AT, Context.MODE_PRIVATE);
        // A finishing activity gets no dialog, as its window may already be going away.
        if (agreePolicy.readFromPreference(Keys.AGREE_POLICY_AT) || activity.isFinishing()) {
            return;
        }

        // Not cancelable, so only Agree closes the dialog, and only Agree writes the flag. If the
        // app is closed before agreeing, the policy is asked again on the next start.
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setView(createPolicyView(activity, Url.URL_DETAILS_POLICY))
                .setCancelable(false)
                .setPositiveButton("Agree", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        agreePolicy.saveToPreference(true);
                        dialogInterface.dismiss();
                    }
                })
                .show();
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
    }

    private static WebView createPolicyView(Activity activity, String url) {
        WebView webView = new WebView(activity);
        webView.getSettings().setJavaScriptEnabled(true);
        // With a WebViewClient set, links open inside this view rather than in a browser.
        webView.setWebViewClient(new WebViewClient());
        HashMap<String, String> extraHeaders = new HashMap<>();
        extraHeaders.put("fromMobileApp", "Android");
        // The fromMobileApp header goes with this first request only, not with links followed
        // inside the page.
        webView.loadUrl(url, extraHeaders);
        return webView;
    }

    /* ------------------------------------ Navigation / deep links ------------------------------------ */

    /**
     * Opens the home page as a new task, closing every screen behind it.
     */
    public static void startHomePage(Context context) {
        context.startActivity(homePageIntent(context));
    }

    /**
     * Opens the home page to handle a deep link there. The history-bonus link is only handled as a
     * redirect by MainActivity, so it goes through startHistoryBonus.
     */
    public static void startHomePage(Context context, String deepLinksData, String handlerType) {
        // Checked before anything else, so the history-bonus link never reaches MainActivity as an
        // ordinary deep link.
        if (Keys.HISTORY_BONUS.equals(handlerType)) {
            startHistoryBonus(context, deepLinksData);
            return;
        }
        Intent intent = homePageIntent(context);
        intent.putExtra("isHandlerDeepLinks", true);
        intent.putExtra("handlerType", handlerType);
        intent.putExtra("deepLinksData", deepLinksData);
        context.startActivity(intent);
    }

    /**
     * Opens the home page instead of a deep-link screen (the user must update their information
     * first). The pending link is marked as not opened yet, so MainActivity forwards it again once
     * no update is required.
     */
    public static void startHomePage(Context context, Intent source) {
        // Only a screen that was opened for a deep link resets the flag. Without a pending intent
        // there is nothing to reset.
        if (source != null && source.getBooleanExtra("isHandlerDeepLinks", false) && deepLinkIntent != null) {
            deepLinkIntent.putExtra("alreadyOpenDeepLink", false);
        }
        startHomePage(context);
    }

    public static void startHistoryBonus(Context context, String url) {
        Intent intent = homePageIntent(context);
        intent.putExtra("isRedirect", true);
        intent.putExtra("pageID", Keys.KEY_PAGE_ID_POINT);
        intent.putExtra("handlerType", Keys.HISTORY_BONUS);
        intent.putExtra("deepLinksData", url);
        context.startActivity(intent);
    }

    private static Intent homePageIntent(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        // NEW_TASK allows starting from a non-activity context, and CLEAR_TASK removes every
        // screen behind the home page.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        return intent;
    }

    /**
     * Opens the survey list of a type: public, private, quick or info.
     */
    public static void startSurveyListRedirect(Context context, String type) {
        SurveyListAdapter.startSurveyList(context, type, "");
    }

    public static void startDoSurveyRedirect(Context context, String url) {
        startSurveyDeepLink(context, url, Keys.DO_SURVEY);
    }

    public static void startDoRentalSurveyRedirect(Context context, String url) {
        startSurveyDeepLink(context, url, Keys.DO_RENTAL_SURVEY);
    }

    public static void startDoPartnerSurveyRedirect(Context context, String url) {
        startSurveyDeepLink(context, url, Keys.DO_PARTNER_SURVEY);
    }

    public static void startDoInfoSurveyRedirect(Context context, String url) {
        startSurveyDeepLink(context, url, Keys.DO_INFO_SURVEY);
    }

    /**
     * PubPriSurveyActivity handles the link by the pattern text in handlerType and flags the
     * pending deep-link intent, so one is kept even when the link did not come through
     * SaveDeepLinks.
     */
    private static void startSurveyDeepLink(Context context, String url, String handlerType) {
        // A pending intent that already exists is kept, not replaced by this url.
        if (deepLinkIntent == null) {
            deepLinkIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        }
        Intent intent = new Intent(context, PubPriSurveyActivity.class);
        intent.putExtra("isHandlerDeepLinks", true);
        intent.putExtra("handlerType", handlerType);
        intent.putExtra("deepLinksData", url);
        context.startActivity(intent);
    }

    /**
     * Keeps a VIEW intent with data as the pending deep link; any other intent is kept only when
     * none is held yet.
     */
    public static void SaveDeepLinks(Intent intent) {
        // A VIEW intent with data always replaces the held one. Any other intent, including a VIEW
        // without data, never replaces one.
        if ((Intent.ACTION_VIEW.equals(intent.getAction()) && intent.getData() != null) || deepLinkIntent == null) {
            deepLinkIntent = intent;
        }
    }

    /**
     * Whether the pattern occurs anywhere in text.
     */
    public static boolean isMatch(String text, String regex) {
        // find() accepts a match anywhere, not only the whole text, e.g. ("a/survey/1", "survey")
        // is true. The pattern is compiled on every call.
        return text != null && Pattern.compile(regex).matcher(text).find();
    }

    /* ------------------------------------ Session / profile ------------------------------------ */

    /**
     * Stores the session token of a login reply; false when the reply carries none.
     */
    public static boolean saveToken(JSONObject response) {
        // A missing or JSON-null token counts as none, and nothing is stored.
        String token = contains(response, Keys.KEY_TOKEN) ? response.optString(Keys.KEY_TOKEN) : "";
        if (token.isEmpty()) {
            return false;
        }
        MyApplication.saveToPreferences(Keys.KEY_TOKEN, token);
        return true;
    }

    public static boolean isAuthenticated() {
        // Logged in means only that a non-empty token is stored.
        return !MyApplication.readFromPreferences(Keys.KEY_TOKEN, "").isEmpty();
    }

    public static void setUserName(String userName) {
        MyApplication.saveToPreferences(Keys.KEY_USERNAME, userName);
    }

    public static String getUserName() {
        return MyApplication.readFromPreferences(Keys.KEY_USERNAME, "");
    }

    /**
     * The avatar address for the server's file name (an address is kept as it is), cached as the
     * local avatar; null when there is no avatar.
     */
    public static String getAvatarFromFileName(String fileName) {
        if (fileName == null || fileName.isEmpty()) {
            return null;
        }
        String avatar;
        // A full address is kept as it is, a path starting with "/" is joined to the domain, and a
        // bare name goes under the avatar folder, e.g. "a.png" becomes DOMAIN_NAME_HTTPS +
        // "/public/upload/avatar/a.png".
        if (fileName.startsWith("http://") || fileName.startsWith("https://")) {
            avatar = fileName;
        } else if (fileName.startsWith("/")) {
            avatar = MyApplication.DOMAIN_NAME_HTTPS + fileName;
        } else {
            avatar = MyApplication.DOMAIN_NAME_HTTPS + "/public/upload/avatar/" + fileName;
        }
        // Every call overwrites the cached avatar.
        MyApplication.saveToPreferences(Keys.KEY_AVATAR, avatar);
        return avatar;
    }

    public static String getAvatarFromLocal() {
        // Null when no avatar has ever been cached.
        return MyApplication.readFromPreferences(Keys.KEY_AVATAR, (String) null);
    }

    public static String getRealPathFromURI(Uri uri, Context context) {
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
        // Without a cursor from the resolver, the uri's own path is returned.
        if (cursor == null) {
            return uri.getPath();
        }
        try {
            int column = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            // A missing column, no row or a null value all fall back to the uri's path.
            if (column >= 0 && cursor.moveToFirst() && cursor.getString(column) != null) {
                return cursor.getString(column);
            }
            return uri.getPath();
        } finally {
            // Runs on every return path, so the cursor is always closed.
            cursor.close();
        }
    }

    /**
     * Sends this device's push token to the app server, which stores the registration id.
     */
    public static void startRegistrationService(Context context) {
        // The application context is used so that the async callback holds no activity. A null
        // context falls back to MyApplication's.
        final Context appContext = context != null ? context.getApplicationContext() : MyApplication.getAppContext();
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(@NonNull Task<String> task) {
                        String token = task.isSuccessful() ? task.getResult() : null;
                        // The flag records that a token was obtained, not that the server stored
                        // it; it is false on failure or an empty token.
                        MyApplication.saveToPreferences(Keys.REGISTRATION_COMPLETE, token != null && !token.isEmpty());
                        if (token == null || token.isEmpty()) {
                            return;
                        }
                        // Both the reply and the error are ignored.
                        MyApplication.sendRegistrationToServer(appContext, token, new JsonRequestCallback() {
                            @Override
                            public void onSuccess(JSONObject response) {
                            }

                            @Override
                            public void onError(VolleyError error) {
                            }
                        });
                    }
                });
    }

    /**
     * Stores the date (yyyy-MM-dd) from which the user must update their information.
     */
    public static void setDateUpdateInfo(String date) {
        MyApplication.saveToPreferences(Keys.KEY_DATE_REQ_UPDATE_INFO, date);
    }

    /**
     * True from the stored update-info date on; false without a valid date.
     */
    public static boolean isRequireUpdateInfo() {
        String date = MyApplication.readFromPreferences(Keys.KEY_DATE_REQ_UPDATE_INFO, "");
        if (date == null || date.isEmpty()) {
            return false;
        }
        // Strict parsing: a stored day that does not exist in its month throws and gives false.
        DateFormat format = new SimpleDateFormat(Keys.DATE_FORMAT_SERVER);
        format.setLenient(false);
        try {
            // Formatting today and parsing it back drops the time of day, so only days are
            // compared, and the stored day itself already counts as required.
            Date today = format.parse(format.format(new Date()));
            return !today.before(format.parse(date));
        } catch (ParseException e) {
            return false;
        }
    }

    /**
     * Asks whether the user must update their information; if so, and the screen is not shown yet,
     * opens the update-info screen with done as its done action and backCallback as its back
     * action. The callback gets the check's answer either way.
     */
    public static void checkRequireUpdateInfo(final Activity activity, final FragmentManager fragmentManager,
                                              final CustomActionBar.DoneCallback done, final JsonRequestCallback callback) {
        MyApplication.checkDateRequireUpdateInfoStatic(activity, new JsonRequestCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                // The flag keeps a second answer from stacking another update screen, and a
                // finishing activity gets none.
                if (isRequireUpdateInfo() && !isRequirePopupShowing && !activity.isFinishing()) {
                    isRequirePopupShowing = true;
                    BasicInfoFragment basicInfoFragment = new BasicInfoFragment();
                    basicInfoFragment.doneCallback = new CustomActionBar.DoneCallback() {
                        @Override
                        public void click() {
                            // The flag is cleared before the action is passed on, so a later check
                            // can show the screen again.
                            isRequirePopupShowing = false;
                            if (done != null) {
                                done.click();
                            }
                        }
                    };
                    basicInfoFragment.backCallback = new CustomActionBar.BackCallback() {
                        @Override
                        public void click() {
                            // Same as above. backCallback is read when the user goes back, not
                            // when the screen is opened.
                            isRequirePopupShowing = false;
                            if (backCallback != null) {
                                backCallback.click();
                            }
                        }
                    };
                    fragmentManager.beginTransaction()
                            .setCustomAnimations(R.anim.slide_fade_in_right, 0, 0, R.anim.slide_fade_out_right)
                            .replace(R.id.fragment_outer, basicInfoFragment)
                            .addToBackStack(null)
                            .commitAllowingStateLoss();
                }
                // Called whether or not the screen was shown, so callback must not be null. done
                // and backCallback may be null.
                callback.onSuccess(response);
            }

            @Override
            public void onError(VolleyError error) {
                callback.onError(error);
            }
        });
    }

    /**
     * Asks the server whether this version must be updated, then whether it is the latest. A
     * required update offers only updating or leaving (onUpdate / onCancelRequireUpdate); a newer
     * optional version offers updating or going on (onUpdate / onCancel). An up-to-date version or
     * a failed check goes on (onCancel).
     */
    public static void checkApplicationUpdate(final Activity activity, final OnUpdateDialogChoose listener) {
        // Both requests send the same version and channel query.
        final String query = "?version=" + VERSION_APP + "&" + Keys.CHANNEL + "=" + Keys.CHANNEL_ANDROID;

        Requestor.get(Url.URL_REQUIRE_UPDATE + query, null, activity, new JsonRequestCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                // A reply arriving while the activity is finishing shows nothing, and the listener
                // gets no call.
                if (activity.isFinishing()) {
                    return;
                }
                // A missing isRequire reads as false and goes on to the latest-version check.
                if (response.optBoolean("isRequire")) {
                    showUpdateDialog(activity, listener, true);
                    return;
                }

                Requestor.get(Url.URL_CHECK_LASEST_VERSION + query, null, activity, new JsonRequestCallback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        if (activity.isFinishing()) {
                            return;
                        }
                        // Only an explicit false offers the update; a missing isLatest counts as
                        // up to date.
                        if (contains(response, "isLatest") && !response.optBoolean("isLatest")) {
                            showUpdateDialog(activity, listener, false);
                        } else {
                            listener.onCancel();
                        }
                    }

                    @Override
                    public void onError(VolleyError error) {
                        listener.onCancel();
                    }
                });
            }

            @Override
            public void onError(VolleyError error) {
                listener.onCancel();
            }
        });
    }

    /**
     * Not cancelable, so the user must press a button, and the listener gets exactly one call.
     */
    private static void showUpdateDialog(Activity activity, final OnUpdateDialogChoose listener, final boolean isRequire) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(R.string.message_notices_title)
                .setIcon(R.mipmap.ic_launcher)
                .setCancelable(false)
                .setPositiveButton(R.string.title_update, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        listener.onUpdate();
                    }
                });
        if (isRequire) {
            builder.setMessage("This version of the app can no longer be used. Update the app to go on.")
                    .setNegativeButton("Quit", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            listener.onCancelRequireUpdate();
                        }
                    });
        } else {
            builder.setMessage("A new version of the app is available. Update now?")
                    .setNegativeButton(R.string.title_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            listener.onCancel();
                        }
                    });
        }
        builder.show();
    }

    /**
     * True only once, on the first start after the app is installed.
     */
    public static boolean isTheInitialLaunch(Context context) {
        // Kept in its own preference file, so clearing the session does not reset it.
        FirstTime firstLaunch = new FirstTime(context, Keys.IS_FIRST_LAUNCH_AFTER_INITAL, Context.MODE_PRIVATE);
        if (firstLaunch.readFromPreference(Keys.IS_FIRST_LAUNCH_AFTER_INITAL)) {
            return false;
        }
        // Saved on the first call, so every later call, even in the same run, gives false.
        firstLaunch.saveToPreference(true);
        return true;
    }

    /* ------------------------------------ Dates ------------------------------------ */

    /**
     * Parses s with pattern, dd/MM/yyyy when pattern is null.
     */
    public static Date stringToDate(String s, String pattern) throws ParseException {
        if (s == null) {
            // Null text is thrown as a ParseException at offset 0, so callers handle it like text
            // that does not parse.
            throw new ParseException("No date", 0);
        }
        // A new formatter on each call, lenient by default, with the default locale and time zone.
        return new SimpleDateFormat(pattern != null ? pattern : Keys.DATE_FORMAT_CLIENT).parse(s);
    }

    public static Date StringToDate(String s, String pattern) throws ParseException {
        return stringToDate(s, pattern);
    }

    public static Calendar stringToCalendar(String s, String pattern) throws ParseException {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(stringToDate(s, pattern));
        return calendar;
    }

    /**
     * Whole years from earlier to later, negative when later is before earlier.
     */
    public static int getYearBetweenDate(Date later, Date earlier) {
        Calendar to = Calendar.getInstance();
        to.setTime(later);
        Calendar from = Calendar.getInstance();
        from.setTime(earlier);
        // One year is taken off when the later date's month and day have not yet reached the
        // earlier one's, e.g. one day short of twenty years gives 19.
        int years = to.get(Calendar.YEAR) - from.get(Calendar.YEAR);
        if (to.get(Calendar.MONTH) < from.get(Calendar.MONTH)
                || (to.get(Calendar.MONTH) == from.get(Calendar.MONTH)
                && to.get(Calendar.DAY_OF_MONTH) < from.get(Calendar.DAY_OF_MONTH))) {
            years--;
        }
        return years;
    }

    /**
     * Whether date is a real calendar date written as dd/MM/yyyy.
     */
    public static boolean isValidDateLocalDate(String date) {
        if (date == null) {
            return false;
        }
        SimpleDateFormat format = new SimpleDateFormat(Keys.DATE_FORMAT_CLIENT);
        // Non-lenient, so a day that does not exist in its month fails instead of rolling over.
        format.setLenient(false);
        ParsePosition position = new ParsePosition(0);
        // The position check rejects text left over after the year.
        return format.parse(date, position) != null && position.getIndex() == date.length();
    }

    /* ------------------------------------ Phone / email / points ------------------------------------ */

    /**
     * The number in international form, e.g. "0812345" with "62" gives "+62812345".
     */
    public static String addDialCodePhoneNumber(String phoneNumber, String countryCode) {
        // phoneNumber must not be null. A number that already has "+" is returned trimmed and
        // otherwise unchanged.
        String number = phoneNumber.trim();
        if (number.startsWith("+")) {
            return number;
        }
        // Every leading zero is dropped, e.g. "00812" becomes "812".
        while (number.startsWith("0")) {
            number = number.substring(1);
        }
        // A null or empty code falls back to Keys.COUNTRY_CODE.
        String code = (countryCode == null || countryCode.isEmpty()) ? String.valueOf(Keys.COUNTRY_CODE) : countryCode;
        return "+" + code + number;
    }

    /**
     * The number in local form, e.g. "+62812345" gives "0812345"; a number without the dial code
     * is kept as it is.
     */
    public static String removeDialCodePhoneNumber(String phoneNumber) {
        if (phoneNumber == null) {
            return "";
        }
        String number = phoneNumber.trim();
        String code = String.valueOf(Keys.COUNTRY_CODE);
        // The dial code is matched with the "+" first, then without it.
        if (number.startsWith("+" + code)) {
            return "0" + number.substring(code.length() + 1);
        }
        if (number.startsWith(code)) {
            return "0" + number.substring(code.length());
        }
        return number;
    }

    public static boolean isValidEmail(String email) {
        // Null or empty text is invalid.
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Cash value in Rupiah of a number of points, as shown in the exchange labels.
     */
    public static String pointToCash(int point) {
        // Plain digits, with no grouping or currency sign.
        return String.valueOf(point * RUPIAH_PER_POINT);
    }
}
