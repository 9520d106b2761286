/*
 * Shows the signed-in user's profile and lets the user replace the avatar with a camera shot or a
 * gallery image. It also opens screens for changing details, email or password. getUserDetails
 * asks MyApplication.getMeApiInfo for the profile, and its callback fills the views; blank fields
 * become "update" links that lead to FirstSurveyActivity or ReviewChangeInformation, depending on
 * isInitialUser. An avatar change runs from showOptionUploadImage through a permission request to
 * openGallery, which stores the camera target in mImageCaptureUri; onActivityResult then reads
 * that image or the picked one, compresses it and uploads it. One LoadingDialog, made in onCreate
 * and cleared in onDetach, is shown while these requests run and hidden by their callbacks.
 */
package com.fenvotro.nusaresearchApp.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.VolleyError;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.pkmmte.view.CircularImageView;
import com.fenvotro.nusaresearchApp.MyApplication;
import com.fenvotro.nusaresearchApp.R;
import com.fenvotro.nusaresearchApp.activities.FirstSurveyActivity;
import com.fenvotro.nusaresearchApp.extras.ExifUtil;
import com.fenvotro.nusaresearchApp.extras.LoadingDialog;
import com.fenvotro.nusaresearchApp.extras.Utils;
import com.fenvotro.nusaresearchApp.network.DataPart;
import com.fenvotro.nusaresearchApp.requestors.JsonRequestCallback;
import com.fenvotro.nusaresearchApp.requestors.LoadImage;
import com.fenvotro.nusaresearchApp.requestors.MultipartRequest;

import java.io.ByteArrayOutputStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileFragment extends Fragment {

    /**
     * Root view inflated in onCreateView; getUserDetails finds every profile field through it, so
     * data can only be shown once the view exists.
     */
    View view;

    CircularImageView avatar;

    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Taken from the host activity on the first openFragment call and reused after that.
     */
    FragmentManager fragmentManager;
    /**
     * Content URI that openGallery inserts into the media store as the camera's output target;
     * onActivityResult tries to read the photo from it first.
     */
    private Uri mImageCaptureUri;
    /**
     * Set once the permission dialog has been requested, so later avatar taps go straight to
     * openGallery even if some permissions are still denied.
     */
    private boolean isRequestInputImagePermission = false;

    /**
     * Shared progress dialog, shown in onCreate and again during an upload and hidden by the
     * request callbacks; onDetach sets it to null, which is why the callbacks check it before
     * hiding it.
     */
    private LoadingDialog dialog;

    /**
     * The arguments bundle stays empty; nothing in this fragment reads it.
     */
    public static ProfileFragment newInstance() {
        ProfileFragment fragment = new ProfileFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is not called and the change-information and
        // reset-password items never appear.
        setHasOptionsMenu(true);

        dialog = new LoadingDialog(getActivity());
        // Shown before any view exists; the success or error callback in getUserDetails hides it
        // once the profile request ends.
        dialog.showDialog();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_profile, container, false);

        avatar = (CircularImageView) view.findViewById(R.id.info_avatar);
        avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showOptionUploadImage();
            }
        });

        return view;
    }

    @Override
    public void onStart(){
        super.onStart();
        // Requests the profile on every start, so coming back from a change screen shows the new
        // values. onActivityCreated and onViewCreated each send the same request as well.
        getUserDetails();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (mFirebaseAnalytics == null) {
            mFirebaseAnalytics = MyApplication.getDefaultFirebaseAnalytics();
        }
        Utils.GATracker(mFirebaseAnalytics, FirebaseAnalytics.Param.SCREEN_NAME, "Profile - Index screen");
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // isAdded keeps the request from being sent once the fragment is no longer attached to its
        // activity.
        if(isAdded())
            getUserDetails();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if(isAdded())
            getUserDetails();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1:
                // Request code 1 comes from showOptionUploadImage. The chooser opens whether or
                // not anything was granted; openGallery checks the camera permission again and
                // leaves the camera option out if it was denied. An interrupted request gives no
                // results at all.
                openGallery(1);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick or a result with another code returns here without touching the dialog.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1) {
                dialog.setTitle(getString(R.string.title_uploading));
                dialog.setWaitingMessage(getString(R.string.uploading_image));
                dialog.showDialog();

                Bitmap photo = null;
                try {
                    // A camera capture writes its image to mImageCaptureUri, so that URI is tried
                    // first; any exception leaves photo null and falls through to the intent's
                    // data.
                    photo = MediaStore.Images.Media.getBitmap(getContext().getContentResolver(), mImageCaptureUri);
                    if(photo != null)
                        photo = ExifUtil.rotateBitmap(Utils.getRealPathFromURI(mImageCaptureUri, getActivity()), photo);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                Uri imageUri;
                if(photo == null){
                    try {
                        // data is only read when the camera URI gave no bitmap. This is the path
                        // taken for a gallery pick; a camera capture may return no data at all.
                        imageUri = data.getData();
                        photo = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), imageUri);
                        if(photo != null)
                            photo = ExifUtil.rotateBitmap(Utils.getRealPathFromURI(imageUri, getActivity()), photo);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Neither source gave an image, so the upload dialog is hidden and nothing is
                // sent.
                if(photo == null){
                    if(dialog!= null)
                        dialog.hideDialog();
                    return;
                }

                //push image to server
                //we are using volley library to upload...
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // The image is encoded as JPEG at quality 70, and these bytes become the single
                // multipart part, named avatar.
                photo.compress(Bitmap.CompressFormat.JPEG, 70, stream);

                HashMap<String, DataPart> params = new HashMap<>();
                params.put("avatar", new DataPart("file_avatar.jpg", stream.toByteArray(), "image/jpeg"));

                // Sent with a null map in the second argument; on success the reply carries a
                // success flag and the new image URL under the key large.
                MultipartRequest.uploadImage("https://survey-portal.example/public/user/ajax-media", null, params, new JsonRequestCallback() {
                    @Override
                    public void onSuccess(JSONObject data) {
                        if(dialog != null)
                            dialog.hideDialog();

                        if(data.optBoolean("success")){
                            //get avatar and show
                            String src = (data.optString("large") + "?" + new Random().nextInt());
                            LoadImage.load(src, avatar, R.drawable.no_image);

                            //save to cache avatar
                            MyApplication.saveToPreferences("Avatar", src);

                            //refresh avatar of main screen, unless this screen has been left
                            if (getActivity() == null) return;
                            // The main screen's avatar is in the host activity's layout, not this
                            // fragment's, and may be absent there; hence the null check.
                            CircularImageView cmg_avatar = (CircularImageView) getActivity().findViewById(R.id.avatar);
                            if(cmg_avatar != null)
                                LoadImage.load(src, cmg_avatar, R.drawable.no_image);
                        }
                    }

                    @Override
                    public void onError(@Nullable VolleyError error) {
                        error.printStackTrace();
                        if(dialog != null)
                            dialog.hideDialog();
                    }
                });
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_profile, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Fragment fragment;
        switch (item.getItemId()){
            case R.id.mn_change_information:
                fragment = new ChangeInfoFragment();
                //survey
                Boolean isPopupShown = determineShowingAlertPopupWhenOpenSurvey();
                if(isPopupShown)
                    return false;
                break;
            case R.id.mn_reset_pass:
                fragment = new ChangePasswordFragment();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }

        // Reached only for the two handled items; everything else went to the superclass above.
        openFragment(fragment);
        return true;
    }

    /**
     * Replaces the content of fragment_outer with the given screen and puts the change on the back
     * stack, so Back returns to the profile. It always returns true.
     */
    private boolean openFragment(Fragment fragment) {
        if( fragmentManager == null )
            fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        // The arguments are enter, exit, pop-enter and pop-exit; a zero in the exit and pop-enter
        // slots means the profile underneath does not animate.
        transaction.setCustomAnimations(
                R.anim.slide_fade_in_right,
                0,
                0,
                R.anim.slide_fade_out_right).addToBackStack(null);
        transaction.replace(R.id.fragment_outer, fragment);
        transaction.commit();
        return true;
    }

    /**
     * Only the class of the passed object is used: a fresh instance of it is started and the host
     * activity is finished. Returns false if starting fails.
     */
    private boolean openActivity(AppCompatActivity activity) {
        try{
            Intent it = new Intent(getContext(), activity.getClass());
            getActivity().startActivity(it);
            getActivity().finish();
        } catch(Exception e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * Because several lifecycle callbacks call this, each response sets the click listeners again;
     * each setter replaces the listener set before.
     */
    private void getUserDetails(){
        //show user details
        MyApplication.getMeApiInfo(getContext(), new JsonRequestCallback(){
            @Override
            public void onSuccess(JSONObject data) {
                // The response can arrive after the fragment is detached, and getResources and
                // getString below throw in that state.
                if (!isAdded()) return;
                // Birthday arrives as year-month-day and is shown day first, e.g. 1990-04-23
                // becomes 23/04/1990.
                DateFormat inputFmt = new SimpleDateFormat("yyyy-MM-dd");
                DateFormat outputFmt = new SimpleDateFormat("dd/MM/yyyy");
                try {
                    String fullname = data.optString("FullName");
                    // FullName falls back to an empty string, but these getX calls throw
                    // JSONException when their key is absent, which skips every view update below.
                    String username = data.getString("UserName");
                    String email = data.getString("Email");
                    boolean isHavePhoneCellNumber = data.getBoolean("isHavePhoneNumber");
                    data.getBoolean("isLightUser");
                    data.getBoolean("isOKUser");
                    boolean isInitialUser = data.getBoolean("isInitialUser");
                    data.getBoolean("isValidatedEmail");
                    data.getBoolean("isMembership");

                    String cell_phone = "";
                    // CellPhoneNumber is read only when the flag says a number exists, so an empty
                    // string stands for no phone below.
                    if(isHavePhoneCellNumber == true)
                        cell_phone = data.getString("CellPhoneNumber");

                    // Gender codes: 0 is male, 1 is female and any other value is unknown; -1 also
                    // turns the field into an update link further down.
                    int gender = data.getInt("Gender");
                    String avatarUrl = Utils.getAvatarFromFileName(data.getString("Avatar"));

                    String gender_txt = "";
                    if(gender == 0)
                        gender_txt = (getResources().getString(R.string.gender_male));
                    else if (gender == 1)
                        gender_txt = (getResources().getString(R.string.gender_female));
                    else
                        gender_txt = (getResources().getString(R.string.gender_unknown));

                    // A date that cannot be parsed throws ParseException and, like a JSON error,
                    // leaves the rest of the screen unfilled.
                    Date date = inputFmt.parse(data.getString("Birthday"));
                    String birthday = outputFmt.format(date);


                    //show info
                    TextView fullname_view = view.findViewById(R.id.info_fullname);
                    TextView username_view = view.findViewById(R.id.info_username);
                    TextView email_view = view.findViewById(R.id.info_email);
                    ImageView email_notverify_icon = view.findViewById(R.id.ic_notverify_email);
                    TextView email_notverify_view = view.findViewById(R.id.message_notverify_email);
                    TextView cell_phone_view = view.findViewById(R.id.info_tel);
                    TextView gender_view = view.findViewById(R.id.info_gender);
                    TextView birthday_view = view.findViewById(R.id.info_birthday);

                    LoadImage.load(avatarUrl, avatar, R.drawable.no_image);
                    fullname_view.setText(fullname);

                    // email change
                    LinearLayout profile_email_layout = view.findViewById(R.id.profile_email_layout);
                    profile_email_layout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Fragment f = new ChangeEmailFragment();
                            openFragment(f);
                        }
                    });

                    // An empty name becomes an update link: initial users go to the first survey,
                    // other users to the information review screen.
                    if(fullname.isEmpty()){
                        fullname_view.setText(getString(R.string.title_update));
                        fullname_view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if(isInitialUser)
                                    openActivity(new FirstSurveyActivity());
                                else
                                    openFragment(new ReviewChangeInformation());
                            }
                        });
                    }

                    username_view.setText(username);
                    // The username, gender and birthday links act only for initial users; for
                    // other users a tap does nothing.
                    if(username.isEmpty()){
                        username_view.setText(getString(R.string.title_update));
                        username_view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if(isInitialUser)
                                    openActivity(new FirstSurveyActivity());
                            }
                        });
                    }

                    email_view.setText(email);

                    cell_phone_view.setText(cell_phone);
                    if(cell_phone.isEmpty()){
                        cell_phone_view.setText(getString(R.string.title_update));
                        cell_phone_view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if(isInitialUser)
                                    openActivity(new FirstSurveyActivity());
                                else
                                    openFragment(new ReviewChangeInformation());
                            }
                        });
                    }

                    gender_view.setText(gender_txt);
                    if(gender == -1){
                        gender_view.setText(getString(R.string.title_update));
                        gender_view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if(isInitialUser)
                                    openActivity(new FirstSurveyActivity());
                            }
                        });
                    }

                    birthday_view.setText(birthday);
                    String origin = data.getString("Birthday");
                    // The raw string is checked here, not the parsed date, so the placeholder
                    // 0000-00-00 shows an update link instead of whatever date the parser made of
                    // it.
                    if(origin.equals("0000-00-00")){
                        birthday_view.setText(getString(R.string.title_update));
                        birthday_view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if(isInitialUser)
                                    openActivity(new FirstSurveyActivity());
                            }
                        });
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);
                } catch (ParseException e) {
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);
                }

                // Also runs after a JSON or parse error, so a bad response does not leave the
                // dialog on screen.
                if(dialog != null)
                    dialog.hideDialog();
            }

            @Override
            public void onError(@Nullable VolleyError error) {
                if(dialog != null)
                    dialog.hideDialog();
            }
        });
    }

    /**
     * Refreshes the shared permission flags in MyApplication. Missing camera or storage
     * permissions are requested once per fragment instance; otherwise the chooser opens at once.
     * Example: if only CAMERA is denied, a one-item request with code 1 is made, and
     * onRequestPermissionsResult then opens the chooser.
     */
    private void showOptionUploadImage(){
        //check permission write storage and camera
        MyApplication.grantedCameraPermission = ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
        MyApplication.grantedReadStoragePermission = ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        MyApplication.grantedWriteStoragePermission = ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;

        List<String> requiredPermissions = new ArrayList<>();
        if (!MyApplication.grantedCameraPermission) {
            requiredPermissions.add(Manifest.permission.CAMERA);
        }
        if (!MyApplication.grantedReadStoragePermission) {
            requiredPermissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        if (!MyApplication.grantedWriteStoragePermission) {
            requiredPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        if (requiredPermissions.size() != 0 && !isRequestInputImagePermission) {
            String[] listPermission = new String[requiredPermissions.size()];
            requiredPermissions.toArray(listPermission);
            requestPermissions(listPermission, 1);
            isRequestInputImagePermission = true;
        } else {
            openGallery(1);
        }
    }

    /**
     * Builds a chooser whose main target is a gallery pick of any image type. When the camera
     * permission is held it adds a capture intent that writes to a new media-store entry. That
     * entry is inserted before the chooser opens, whichever option the user then takes.
     */
    private void openGallery(int request_code){
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, "New Picture");
        values.put(MediaStore.Images.Media.DESCRIPTION, "From your Camera");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // insert returns the content URI of the new, still empty image row; it is kept in
        // mImageCaptureUri for onActivityResult.
        mImageCaptureUri = getActivity().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);

        /**
         * Extra gallery app, Suggest to add the pictures app to the chooser ...
         */
        final Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        galleryIntent.setType("image/*");

        // the camera option is only offered when the camera permission is granted
        MyApplication.grantedCameraPermission = ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
        // An empty array still sets EXTRA_INITIAL_INTENTS but offers no camera entry.
        Intent[] extraIntents = {};
        if (MyApplication.grantedCameraPermission) {
            extraIntents = new Intent[]{intent};
        }

        Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
        chooserIntent.putExtra(Intent.EXTRA_INTENT, galleryIntent);
        chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntents);
        startActivityForResult(chooserIntent, request_code);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the dialog lets late network callbacks see null and skip hiding a dialog that
        // belongs to an activity that is gone.
        dialog = null;
    }

    /**
     * Shows a popup asking the user to complete the initial survey while still an initial user.
     *
     * @return whether the popup was shown
     */
    public boolean determineShowingAlertPopupWhenOpenSurvey() {
        // Defaults to true, so a user whose flag was never saved counts as initial and sees the
        // popup.
        boolean isInitialUser = MyApplication.readFromPreferences("isInitialUser", true);
        if (!isInitialUser) {
            return false;
        }
        String message=getString(R.string.message_request_initial_alert);
        new MaterialDialog.Builder(getActivity())
                .title(R.string.message_notices_title)
                .iconRes(R.mipmap.ic_launcher)
                .maxIconSizeRes(R.dimen.md_icon_popup_max_size)
                .content(message)
                .positiveText(R.string.title_update)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // Choosing update replaces the host activity with FirstSurveyActivity,
                        // which closes the profile screen too.
                        Intent intent = new Intent(getContext(), FirstSurveyActivity.class);
                        getActivity().startActivity(intent);
                        getActivity().finish();
                        dialog.dismiss();
                    }
                })
                .negativeText(R.string.title_cancel)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .show();
        return true;
    }

}
