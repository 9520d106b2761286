package com.fenvotro.nusaresearchApp.fragments;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.fenvotro.nusaresearchApp.JobTest;
import com.fenvotro.nusaresearchApp.R;
import com.fenvotro.nusaresearchApp.activities.MainActivity;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Point history and pending points on the Exchange point screen: paging on scroll, pull to refresh. */
public class PointIndexTabFragmentHistoryTest extends JobTest {

    /**
     * The screen counts as open once the pending list's view exists, even though that list sits on
     * the second tab.
     */
    private static MainActivity openPointsScreen() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        choose(main, R.id.drawer_exchange_point);
        waitUntil(() -> main.findViewById(R.id.recycler_point_index) != null);
        return main;
    }

    /**
     * Gives null while the row is not bound or has no such text view, so a waitUntil can keep
     * polling it without failing.
     */
    private static String shown(RecyclerView list, int position, int textId) {
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        TextView text = holder == null ? null : holder.itemView.findViewById(textId);
        return text == null ? null : text.getText().toString();
    }

    /** Pulls to refresh: the first page again, with what the server added first. */
    private static void refresh(RecyclerView list, SwipeRefreshLayout refresh, int textId, String newest) throws Exception {
        pull(refresh);
        // Row 0 is the header, so the newest entry is row 1. The refresh is over only when that
        // row changes and the spinner has stopped.
        waitUntil(() -> newest.equals(shown(list, 1, textId)) && !refresh.isRefreshing());
        // 22 rows are the header, one page of 20 entries and the last row. For example, a single
        // survey gives 3 rows.
        assertEquals(22, list.getAdapter().getItemCount());
    }

    /** Scrolls down as a finger would, a little at a time, until the next page has grown the list to count rows. */
    private static void scrollUntil(RecyclerView list, int count) {
        waitUntil(() -> {
            // Each poll scrolls another 60 pixels and then checks whether the next page has been
            // added.
            list.scrollBy(0, 60);
            return list.getAdapter().getItemCount() == count;
        });
    }

    @Test
    public void historyPagesOnScrollAndRefreshesFromTheFirstPage() throws Exception {
        String user = logInNewMember();
        // 25 entries are more than one page of 20, so only the newest 20 show at first.
        for (int i = 1; i <= 25; i++) {
            server.givePoints(user, 10, "Survey " + i, false);
        }
        MainActivity main = openPointsScreen();
        RecyclerView list = main.findViewById(R.id.point_history_list);
        // Entries are listed newest first, so the last one given is on row 1.
        waitUntil(() -> "Survey 25".equals(shown(list, 1, R.id.history_title)));

        // 22 rows: the header, Survey 25 down to Survey 6, and the last row. Surveys 5 to 1 wait
        // for page 1.
        assertEquals(22, list.getAdapter().getItemCount());

        // With 26 entries, page 0 becomes Survey 26 to Survey 7 and page 1 holds Survey 6 to
        // Survey 1.
        server.givePoints(user, 10, "Survey 26", false);
        refresh(list, main.findViewById(R.id.point_history_refresh), R.id.history_title, "Survey 26");

        // Reaching the end asks for page 1: its six entries join the 20, each in its own row.
        scrollUntil(list, 28);
        // Row 21 is the first row after the 20 of page 0, so it shows the newest entry of page 1.
        waitUntil(() -> "Survey 6".equals(shown(list, 21, R.id.history_title)));
    }

    @Test
    public void gamePointsAreNotListedAmongTheSurveyPoints() throws Exception {
        String user = logInNewMember();
        server.givePoints(user, 5, "Lucky wheel", true);
        // history[0] counts how many answers the server has sent for the first page of point
        // history.
        int[] history = answers("point?page=0");
        MainActivity main = openPointsScreen();
        RecyclerView list = main.findViewById(R.id.point_history_list);
        // Only a game so far: the header and the no-data row.
        waitUntil(() -> history[0] == 1 && list.findViewHolderForAdapterPosition(1) != null);
        // A game entry gives no row of its own, so only the header and the no-data row remain.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(main.getString(R.string.message_no_data), shown(list, 1, R.id.txt_nodata));

        server.givePoints(user, 10, "Survey 1", false);
        SwipeRefreshLayout refresh = main.findViewById(R.id.point_history_refresh);
        pull(refresh);
        waitUntil(() -> "Survey 1".equals(shown(list, 1, R.id.history_title)) && !refresh.isRefreshing());
        // The header, the survey and the last row: the game is not a survey row.
        assertEquals(3, list.getAdapter().getItemCount());
    }

    @Test
    public void rowsReachedByAJumpShowTheirOwnEntries() throws Exception {
        String user = logInNewMember();
        for (int i = 1; i <= 25; i++) {
            server.givePoints(user, 10, "Survey " + i, false);
            // Every pending entry is given the same far-off expiry date.
            server.addPendingPoints(user, 5, "Pending " + i, "2099-12-31");
        }
        MainActivity main = openPointsScreen();
        RecyclerView history = main.findViewById(R.id.point_history_list);
        waitUntil(() -> "Survey 25".equals(shown(history, 1, R.id.history_title)));
        // Jumping to the end (as a restored scroll position does) binds the bottom rows first.
        history.scrollToPosition(21);
        waitUntil(() -> "Survey 6".equals(shown(history, 20, R.id.history_title)));

        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(1).select();
        RecyclerView pending = main.findViewById(R.id.recycler_point_index);
        waitUntil(() -> "Pending 25".equals(shown(pending, 1, R.id.pending_title)));
        pending.scrollToPosition(21);
        waitUntil(() -> "Pending 6".equals(shown(pending, 20, R.id.pending_title)));
    }

    @Test
    public void pendingPointsPageOnScrollAndRefreshFromTheFirstPage() throws Exception {
        String user = logInNewMember();
        // pending[0] counts the answers to the first page of pending points.
        int[] pending = answers("pending?page=0");
        MainActivity main = openPointsScreen();
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(1).select();
        RecyclerView list = main.findViewById(R.id.recycler_point_index);
        // The home screen has a swipeRefreshLayout too: take the one around this list.
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) list.getParent();
        // No pending points yet: the header and the no-data row, once the first answer is in.
        waitUntil(() -> pending[0] == 1 && list.getAdapter().getItemCount() == 2);

        for (int i = 1; i <= 25; i++) {
            // The titles carry markup. The row's text matches "Pending 25" without the tags, which
            // shows the markup is rendered, not printed as text.
            server.addPendingPoints(user, 5, "<b>Pending " + i + "</b>", "2099-12-31");
        }
        refresh(list, refresh, R.id.pending_title, "Pending 25");
        // The expiry date 2099-12-31 is shown as day/month/year.
        assertEquals("31/12/2099", shown(list, 1, R.id.pending_time_over));

        // one without an expiry day: shown without it, and the older ones after it still listed
        server.addPendingPoints(user, 5, "Pending 26", "");
        refresh(list, refresh, R.id.pending_title, "Pending 26");
        // Without an expiry date, the whole expiry block is hidden, not just left empty.
        assertEquals(View.GONE, list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.pending_time_over_wrapper).getVisibility());

        // 28 rows: the header, 26 pending entries and the last row.
        scrollUntil(list, 28);
        waitUntil(() -> "Pending 6".equals(shown(list, 21, R.id.pending_title)));
    }
}
