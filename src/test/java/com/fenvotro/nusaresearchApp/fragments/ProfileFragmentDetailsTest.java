/*
 * Checks what the profile page shows and does: the stored details of a fully registered member,
 * the update links for details an initial member lacks or a member without a phone, and a new
 * avatar sent from the camera through the chooser. Each test logs a member in, calls openProfile,
 * which sets the inherited main field, and then reads and clicks views through find and text,
 * which look in whichever page screen() returns. Native graphics mode lets BitmapFactory decode
 * real pixels, so the avatar shown can be compared by size with the picture the server stored.
 */
package com.fenvotro.nusaresearchApp.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvotro.nusaresearchApp.MyApplication;
import com.fenvotro.nusaresearchApp.R;
import com.fenvotro.nusaresearchApp.activities.FirstSurveyActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.net.URL;

/** J21: the profile's details, its update links, and a new avatar from the camera. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileFragmentDetailsTest extends ProfileScreenTest {

    /**
     * Reads the text of a view on the current page; the view must be a TextView and the page must
     * already have a view, or the cast or lookup throws.
     */
    private String text(int id) {
        return ((TextView) find(id)).getText().toString();
    }

    @Test
    public void memberSeesTheDetailsAndUploadsANewAvatar() throws Exception {
        // The user name returned at login is what the username field must show.
        String userName = logInNewMember();
        openProfile();
        assertEquals(userName, text(R.id.info_username));
        assertTrue(text(R.id.info_fullname).startsWith("Member "));
        assertEquals(main.getString(R.string.gender_female), text(R.id.info_gender));
        // The birthday is expected in day/month/year form.
        assertEquals("01/01/1990", text(R.id.info_birthday));

        Application app = RuntimeEnvironment.getApplication();
        // With all three permissions already granted, the avatar click goes straight to the
        // chooser; the last test grants none and sees a CAMERA request instead.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        find(R.id.info_avatar).performClick();
        // The chooser is started for a result, so the shadow activity holds it and can answer it
        // below.
        Intent chooser = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());

        // the member takes a photo (Robolectric's media store hands the app a plain picture for it)
        shadowOf(main).receiveResult(chooser, Activity.RESULT_OK, new Intent());
        // The upload runs asynchronously; the stored "Avatar" preference turning into an address
        // under /upload/avatar/ is the sign it finished.
        waitUntil(() -> MyApplication.readFromPreferences("Avatar", "").contains("/upload/avatar/"));

        // the picture the server now holds is fetched back and shown
        String stored = new URL(MyApplication.readFromPreferences("Avatar", "")).getFile();
        // getFile keeps only the path and query of the stored address, so the same picture is
        // fetched from the test server's own base address.
        Bitmap picture = BitmapFactory.decodeStream(new URL(server.baseUrl() + stored).openStream());
        ImageView avatar = (ImageView) find(R.id.info_avatar);
        // The shown bitmap must match the stored picture in both width and height, not just be any
        // BitmapDrawable.
        waitUntil(() -> avatar.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth() == picture.getWidth()
                && ((BitmapDrawable) avatar.getDrawable()).getBitmap().getHeight() == picture.getHeight());
        assertTrue(picture.getWidth() != 48); // not the no_image placeholder
    }

    @Test
    public void missingDetailsLinkToTheFirstSurveyForANewMember() throws Exception {
        // An initial member is registered with only e-mail, phone and password, so name, gender
        // and birthday are missing.
        logInInitialMember();
        openProfile();
        // Each missing detail shows the title_update text in place of a value.
        assertEquals(main.getString(R.string.title_update), text(R.id.info_fullname));
        assertEquals(main.getString(R.string.title_update), text(R.id.info_gender));
        assertEquals(main.getString(R.string.title_update), text(R.id.info_birthday));
        // Clicking a missing detail starts FirstSurveyActivity rather than an edit form.
        find(R.id.info_birthday).performClick();
        assertEquals(FirstSurveyActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aMissingPhoneLinksAMemberToTheReviewForm() {
        // An empty phone string makes the phone the missing detail; gender 0 is the value expected
        // to show as male below.
        server.addUser("nophone@mail.example", "", "secret1", "No Phone", 0, "1985-02-03");
        logIn("nophone@mail.example", "secret1");
        openProfile();
        assertEquals(main.getString(R.string.gender_male), text(R.id.info_gender));
        assertEquals(main.getString(R.string.title_update), text(R.id.info_tel));
        // The phone link opens ReviewChangeInformation as a page inside the main screen, not as a
        // new activity.
        find(R.id.info_tel).performClick();
        waitForScreen(ReviewChangeInformation.class);
    }

    @Test
    public void leavingBeforeTheDetailsOrTheNewAvatarArrive() throws Exception {
        logInNewMember();
        ProfileFragment profile = openProfile();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        find(R.id.info_avatar).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivityForResult().intent;
        shadowOf(main).receiveResult(chooser, Activity.RESULT_OK, new Intent());
        // The profile is removed synchronously while the upload is still running; the wait below
        // shows the upload still completes and stores the avatar after the page is gone.
        main.getSupportFragmentManager().beginTransaction().remove(profile).commitNow();
        waitUntil(() -> MyApplication.readFromPreferences("Avatar", "").contains("/upload/avatar/"));

        // another profile page, left before the details come (once the 2-second cache has run out)
        Thread.sleep(3100);
        // The counter is taken before the new page is added, so it counts only the profile request
        // this page makes.
        int[] answered = answers("/user/me");
        ProfileFragment again = ProfileFragment.newInstance();
        main.getSupportFragmentManager().beginTransaction().add(R.id.fragment_outer, again).commitNow();
        // Removing the page right after adding it leaves its request in flight, so the answer
        // counted below arrives after the page is gone.
        main.getSupportFragmentManager().beginTransaction().remove(again).commitNow();
        waitUntil(() -> answered[0] > 0);
    }

    @Test
    public void anInterruptedPermissionRequestStillOpensTheChooser() {
        logInNewMember();
        openProfile();
        // the permission request is interrupted: no results at all
        find(R.id.info_avatar).performClick();
        // With no permissions granted, the click requests them, CAMERA first.
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, asked.requestedPermissions[0]);
        // Empty permission and result arrays stand for an interrupted request; the chooser must
        // still be started.
        main.onRequestPermissionsResult(asked.requestCode, new String[0], new int[0]);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(main).getNextStartedActivityForResult().intent.getAction());
    }
}
