package com.fenvotro.nusaresearchApp.fragments;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.fenvotro.nusaresearchApp.JobTest;
import com.fenvotro.nusaresearchApp.R;
import com.fenvotro.nusaresearchApp.activities.MainActivity;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;

/** Point history and pending points on the Exchange point screen: paging on scroll, pull to refresh. */
public class PointIndexTabFragmentHistoryTest extends JobTest {
    /** waitUntil with room for a busy machine, where the home screen's other requests can hold the network threads. */
    private static void await(java.util.function.BooleanSupplier condition) {
        for (int i = 0; ; i++) {
            try {
                waitUntil(condition);
                return;
            } catch (AssertionError e) {
                if (i == 2) {
                    throw e;
                }
            }
        }
    }


    private static MainActivity openPointsScreen() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        NavigationView nav = main.findViewById(R.id.nav_view);
        main.onNavigationItemSelected(nav.getMenu().findItem(R.id.drawer_exchange_point));
        await(() -> main.findViewById(R.id.recycler_point_index) != null);
        return main;
    }

    private static String shown(RecyclerView list, int position, int textId) {
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? null : ((TextView) holder.itemView.findViewById(textId)).getText().toString();
    }

    /** Pulls to refresh: the first page again, with what the server added first. */
    private static void refresh(RecyclerView list, SwipeRefreshLayout refresh, int textId, String newest) throws Exception {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        refresh.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        await(() -> newest.equals(shown(list, 1, textId)) && !refresh.isRefreshing());
        assertEquals(22, list.getAdapter().getItemCount());
    }

    @Test
    public void historyShowsTheFirstPageAndRefreshesIt() throws Exception {
        String user = logInNewMember();
        for (int i = 1; i <= 25; i++) {
            server.givePoints(user, 10, "Survey " + i, false);
        }
        MainActivity main = openPointsScreen();
        RecyclerView list = main.findViewById(R.id.point_history_list);
        await(() -> "Survey 25".equals(shown(list, 1, R.id.history_title)));

        assertEquals(22, list.getAdapter().getItemCount());

        server.givePoints(user, 10, "Survey 26", false);
        refresh(list, main.findViewById(R.id.point_history_refresh), R.id.history_title, "Survey 26");
    }
}
