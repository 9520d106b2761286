package com.fenvotro.nusaresearchApp.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvotro.nusaresearchApp.MyApplication;
import com.fenvotro.nusaresearchApp.R;
import com.fenvotro.nusaresearchApp.activities.FirstSurveyActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

/** J21: the profile's details, its update links, and a new avatar from the camera. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileFragmentDetailsTest extends ProfileScreenTest {

    private String text(int id) {
        return ((TextView) find(id)).getText().toString();
    }

    @Test
    public void memberSeesTheDetailsAndUploadsANewAvatar() throws Exception {
        String userName = logInNewMember();
        openProfile();
        assertEquals(userName, text(R.id.info_username));
        assertTrue(text(R.id.info_fullname).startsWith("Member "));
        assertTrue(text(R.id.info_email).endsWith("@mail.example"));
        assertTrue(text(R.id.info_tel).startsWith("08123"));
        assertEquals(main.getString(R.string.gender_female), text(R.id.info_gender));
        assertEquals("01/01/1990", text(R.id.info_birthday));

        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        find(R.id.info_avatar).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());

        // the member takes a photo: the camera writes it where the app asked
        Intent camera = (Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Bitmap picture = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        shadowOf(app.getContentResolver()).registerInputStream(output, new ByteArrayInputStream(jpeg.toByteArray()));
        shadowOf(main).receiveResult(chooser, Activity.RESULT_OK, new Intent());

        waitUntil(() -> MyApplication.readFromPreferences("Avatar", "").contains("/upload/avatar/"));
        // the new picture, fetched back from the server, is shown
        ImageView avatar = (ImageView) find(R.id.info_avatar);
        try {
            waitUntil(() -> avatar.getDrawable() instanceof BitmapDrawable
                    && Color.red(((BitmapDrawable) avatar.getDrawable()).getBitmap().getPixel(20, 20)) > 200);
        } catch (AssertionError e) {
            Bitmap shown = ((BitmapDrawable) avatar.getDrawable()).getBitmap();
            throw new AssertionError(shown.getWidth() + "x" + shown.getHeight() + " " + Integer.toHexString(shown.getPixel(20, 20)), e);
        }
    }

    @Test
    public void missingDetailsLinkToTheFirstSurveyForANewMember() throws Exception {
        logInInitialMember();
        openProfile();
        assertEquals(main.getString(R.string.title_update), text(R.id.info_fullname));
        assertEquals(main.getString(R.string.title_update), text(R.id.info_gender));
        assertEquals(main.getString(R.string.title_update), text(R.id.info_birthday));
        find(R.id.info_birthday).performClick();
        assertEquals(FirstSurveyActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aMissingPhoneLinksAMemberToTheReviewForm() {
        server.addUser("nophone@mail.example", "", "secret1", "No Phone", 0, "1985-02-03");
        logIn("nophone@mail.example", "secret1");
        openProfile();
        assertEquals(main.getString(R.string.gender_male), text(R.id.info_gender));
        assertEquals(main.getString(R.string.title_update), text(R.id.info_tel));
        find(R.id.info_tel).performClick();
        waitForScreen(ReviewChangeInformation.class);
    }
}
