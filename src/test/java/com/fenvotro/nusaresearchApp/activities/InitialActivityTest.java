/*
 * Starts InitialActivity under Robolectric and checks the first screen it opens. A fresh install
 * goes to login. A saved login goes home, where the survey list fills. A banned member goes to
 * login with the saved login dropped.
 */
package com.fenvotro.nusaresearchApp.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvotro.nusaresearchApp.JobTest;
import com.fenvotro.nusaresearchApp.R;
import com.fenvotro.nusaresearchApp.extras.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;

public class InitialActivityTest extends JobTest {

    @Test
    public void newInstallEndsOnLogin() {
        Robolectric.buildActivity(InitialActivity.class).setup();
        // With nothing saved, login is the next screen.
        assertEquals(LoginActivity.class.getName(), nextScreen().getComponent().getClassName());
    }

    @Test
    public void savedTokenOpensHomeWithSurveyList() {
        logInNewMember();
        Robolectric.buildActivity(InitialActivity.class).setup();
        Intent home = nextScreen();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, home).setup().get();
        // Polls until the list exists, has an adapter and holds at least one survey.
        waitUntil(() -> {
            RecyclerView list = main.findViewById(R.id.recycler_survey_list);
            return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() > 0;
        });
    }

    @Test
    public void bannedMemberIsLoggedOut() {
        // ban takes the name logInNewMember returns, so the saved login belongs to a banned
        // member.
        server.ban(logInNewMember());
        Robolectric.buildActivity(InitialActivity.class).setup();
        assertEquals(LoginActivity.class.getName(), nextScreen().getComponent().getClassName());
        assertFalse(Utils.isAuthenticated());
    }
}
