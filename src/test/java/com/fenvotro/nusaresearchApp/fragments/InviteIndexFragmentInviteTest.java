/*
 * Tests the invite-friends page from the main screen's drawer. Each row of its list opens
 * something: row 0 opens the friend list, row 1 the mail form, row 2 copies the invite link and
 * row 3 shares it. The mail tests fill InviteSendMailFragment the way a user would, entering each
 * recipient as a tag, and check the form's own errors, the mails the test server received, and
 * what happens on a network failure or when the form is left early. Every test first logs a member
 * in and then opens the page, which sets the shared main field.
 */
package com.fenvotro.nusaresearchApp.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvotro.nusaresearchApp.JobTest;
import com.fenvotro.nusaresearchApp.R;
import com.fenvotro.nusaresearchApp.activities.MainActivity;
import com.fenvotro.nusaresearchApp.extras.Utils;
import com.fenvotro.nusaresearchApp.adapters.FriendListAdapter;
import com.fenvotro.nusaresearchApp.pojo.FriendList;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

import me.gujun.android.taggroup.TagGroup;

public class InviteIndexFragmentInviteTest extends JobTest {
    /**
     * The invite link is this prefix followed by the member's user name.
     */
    private static final String LINK = "https://survey-panel.example/public/register/register/refUserName/";

    private MainActivity main;

    /**
     * Builds a fresh main screen, picks the invite item from the drawer, and returns the list once
     * the page's view exists.
     */
    private RecyclerView openInvite() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        choose(main, R.id.drawer_intro_friend);
        InviteIndexFragment page = shown(R.id.container, InviteIndexFragment.class);
        waitUntil(() -> page.getView() != null);
        return page.requireView().findViewById(R.id.recycler_invite);
    }

    private <T extends Fragment> T shown(int container, Class<T> type) {
        // The fragment must be in the container and have a view; checking only its type could
        // return it before findViewById works.
        waitUntil(() -> type.isInstance(main.getSupportFragmentManager().findFragmentById(container))
                && main.getSupportFragmentManager().findFragmentById(container).getView() != null);
        return type.cast(main.getSupportFragmentManager().findFragmentById(container));
    }

    /** Fills the mail form as typed (each recipient entered as a tag) and presses Send. */
    private static void send(InviteSendMailFragment form, String subject, String content, String... recipients) {
        View v = form.requireView();
        ((EditText) v.findViewById(R.id.txt_subject)).setText(subject);
        ((EditText) v.findViewById(R.id.txt_content)).setText(content);
        TagGroup tags = v.findViewById(R.id.tag_emails);
        for (String address : recipients) {
            ((TextView) tags.getChildAt(tags.getChildCount() - 1)).setText(address);
            tags.submitTag();
        }
        v.findViewById(R.id.appbar_save).performClick();
    }

    private static String error(InviteSendMailFragment form) {
        TextView error = form.requireView().findViewById(R.id.error);
        // Returns null when the error view is hidden, so assertNull means no error is showing, not
        // an empty message.
        return error.getVisibility() == View.VISIBLE ? error.getText().toString() : null;
    }

    @Test
    public void invitedFriendWhoJoinsIsListed() {
        logInNewMember();
        RecyclerView rows = openInvite();
        tap(rows, 1);
        InviteSendMailFragment form = shown(R.id.fragment_outer, InviteSendMailFragment.class);
        send(form, "Join me", "Surveys pay points", "newfriend@mail.example");
        // After a successful send the form closes, leaving fragment_outer empty.
        waitUntil(() -> main.getSupportFragmentManager().findFragmentById(R.id.fragment_outer) == null);
        assertTrue(server.lastMail("newfriend@mail.example").contains("Surveys pay points"));

        // Registering the friend's address on the test server is what makes them show up in the
        // list.
        server.addUser("newfriend@mail.example", null, "secret1", "New Friend", 0, "1995-05-05");
        tap(rows, 0);
        FriendListFragment friends = shown(R.id.fragment_outer, FriendListFragment.class);
        RecyclerView list = friends.requireView().findViewById(R.id.recycler_friendlist);
        // Waits both for the single row and for it to be laid out, because findViewByPosition
        // returns null before layout.
        waitUntil(() -> list.getAdapter().getItemCount() == 1 && list.getLayoutManager().findViewByPosition(0) != null);
        View row = list.getLayoutManager().findViewByPosition(0);
        assertTrue(textsOf(row).contains("New Friend"));
        assertTrue(textsOf(row).contains("newfriend@mail.example"));

        // covered and shown again, the list fetched anew still has the friend once
        int[] fetched = answers("api/user/friends");
        // Covering the list with an empty fragment on the back stack and then popping it makes the
        // list load again.
        main.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_outer, new Fragment()).addToBackStack(null).commit();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        main.getSupportFragmentManager().popBackStack();
        // Exactly one new fetch is expected; the count of one afterwards shows the reload replaced
        // the rows instead of adding to them.
        waitUntil(() -> fetched[0] == 1);
        assertEquals(1, ((RecyclerView) friends.requireView().findViewById(R.id.recycler_friendlist)).getAdapter().getItemCount());
    }

    private static FriendList friend(String name, String avatar) {
        FriendList f = new FriendList();
        f.setFullname(name);
        f.setEmail(name.toLowerCase() + "@mail.example");
        f.setUrlAvatar(avatar);
        return f;
    }

    @Test
    public void aFriendWithoutAPictureShowsThePlaceholderInAReusedRow() {
        logInNewMember();
        openInvite();
        FriendListAdapter adapter = new FriendListAdapter(main);
        adapter.setData(new ArrayList<>(Arrays.asList(
                friend("Sari", server.baseUrl() + "/public/upload/avatar/gone.png"), friend("Budi", ""))));
        // The holder is built with a throwaway FrameLayout parent, so no list is needed.
        RecyclerView.ViewHolder row = adapter.createViewHolder(new FrameLayout(main), adapter.getItemViewType(0));
        ImageView avatar = row.itemView.findViewById(R.id.friend_avatar);
        // The row showed Sari's picture, then scrolled off and came back for Budi, who has none.
        avatar.setImageResource(R.drawable.ic_vinaresearch);
        adapter.bindViewHolder(row, 1);
        // Binding Budi must replace the picture left from the earlier use with the no_image
        // drawable.
        assertEquals(R.drawable.no_image, shadowOf(avatar.getDrawable()).getCreatedFromResId());
    }

    private static String textsOf(View row) {
        // Joins every TextView text in the row, one per line, so checks can look for a text
        // without knowing the layout.
        StringBuilder out = new StringBuilder();
        collect(row, out);
        return out.toString();
    }

    private static void collect(View v, StringBuilder out) {
        // Visits the view itself and then its children, depth first.
        if (v instanceof TextView) out.append(((TextView) v).getText()).append('\n');
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) collect(((android.view.ViewGroup) v).getChildAt(i), out);
    }

    @Test
    public void mailFormChecksContentRecipientsAndAddresses() {
        logInNewMember();
        tap(openInvite(), 1);
        InviteSendMailFragment form = shown(R.id.fragment_outer, InviteSendMailFragment.class);

        // An empty subject and body: the body error shows at the top, and the subject error shows
        // on its field.
        send(form, "", "", "a@mail.example");
        assertEquals(main.getString(R.string.error_email_content), error(form));
        assertEquals(main.getString(R.string.error_blank_subject),
                String.valueOf(((TextInputLayout) form.requireView().findViewById(R.id.til_subject)).getError()));

        TagGroup tags = form.requireView().findViewById(R.id.tag_emails);
        // setTags with no arguments clears the tags, so the next send has no recipients.
        tags.setTags();
        send(form, "Hi", "Come", new String[0]);
        assertEquals(main.getString(R.string.error_email_at_least), error(form));

        // The second tag is not an address. The form shows the format error, and the bad tag,
        // child 1, is marked as well.
        send(form, "Hi", "Come", "b@mail.example", "not-an-address");
        assertEquals(main.getString(R.string.error_email_wrong_format), error(form));
        assertNotNull(((TextView) tags.getChildAt(1)).getError());

        // A blank subject alone still stops the form, though all else is right.
        tags.setTags("c@mail.example");
        send(form, " ", "Come");
        // Runs posted work so any send that slipped through would have reached the server before
        // the checks.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(server.lastMail("a@mail.example"));
        assertNull(server.lastMail("b@mail.example"));
        assertNull(server.lastMail("c@mail.example"));
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragment_outer) instanceof InviteSendMailFragment);

        // A send that fails on the network shows an error and keeps the form.
        int[] sent = answers("api/recommend/sendmail");
        // Port 1 on the local host is meant to refuse the connection, so the send fails on the
        // network.
        System.setProperty("nusaresearch.server", "http://127.0.0.1:1");
        try {
            send(form, "Hi", "Come");
            waitUntil(() -> sent[0] == 1);
        } finally {
            // Restored in finally, so the later sends still reach the test server even if the wait
            // above fails.
            System.setProperty("nusaresearch.server", server.baseUrl());
        }
        assertEquals(main.getString(R.string.error_unexpected), error(form));

        // A form left before the server answers is sent all the same.
        send(form, "Hi", "Come");
        // The form is left right after sending. Waiting for the second answer and then the mail
        // shows the request still finished.
        main.onBackPressed();
        waitUntil(() -> sent[0] == 2);
        assertTrue(server.lastMail("c@mail.example").contains("Come"));
    }

    @Test
    public void inviteLinkIsCopiedAndShared() {
        String first = logInNewMember();
        // the login screen keeps the member's name with the token
        Utils.setUserName(first);
        RecyclerView rows = openInvite();
        tap(rows, 2);
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        // Row 2 puts LINK plus the member's user name on the clipboard and confirms it with a
        // toast.
        assertEquals(LINK + first, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(main.getString(R.string.message_link_copied), ShadowToast.getTextOfLatestToast());

        // Another member signed in on the same device shares a link with their own name.
        String second = logInNewMember();
        Utils.setUserName(second);
        rows = openInvite();
        org.robolectric.shadows.ShadowApplication app = shadowOf((Application) RuntimeEnvironment.getApplication());
        while (app.getNextStartedActivity() != null) ;
        tap(rows, 3);
        Intent chooser = app.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared link carries the second member's name, not the first one's.
        assertEquals(LINK + second, share.getStringExtra(Intent.EXTRA_TEXT));
    }
}
