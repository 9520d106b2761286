/*
 * Opens the news page of MainActivity under Robolectric against the test server and checks its
 * list, its banner slider and its caching. openNews builds a new MainActivity on every call and
 * waits until the drawer choice has put a NewsFragment in the container. The static helpers then
 * read rows of a fragment's RecyclerView and the URL a WebViewFragment last loaded. With the
 * server's data the list has six rows: the slider, then each category header followed by its news.
 * Several tests count the server's answers to the home data path and age the stored sync time, to
 * decide whether a reopening serves the cache or asks again.
 */
package com.fenvotro.nusaresearchApp.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.fenvotro.nusaresearchApp.JobTest;
import com.fenvotro.nusaresearchApp.MyApplication;
import com.fenvotro.nusaresearchApp.R;
import com.fenvotro.nusaresearchApp.activities.MainActivity;
import com.fenvotro.nusaresearchApp.database.DBBanner;
import com.fenvotro.nusaresearchApp.database.DBHomeData;
import com.fenvotro.nusaresearchApp.pojo.Banner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.time.Duration;

public class NewsFragmentNewsAndBannersTest extends JobTest {

    private MainActivity openNews() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        choose(main, R.id.drawer_news_list);
        // The drawer change is asynchronous, so the container is polled instead of being read
        // right after choose.
        waitUntil(() -> main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof NewsFragment);
        return main;
    }

    private static RecyclerView list(Fragment fragment) {
        return fragment.requireView().findViewById(R.id.recycler_news);
    }

    private static String text(RecyclerView list, int position, int id) {
        return ((TextView) row(list, position).findViewById(id)).getText().toString();
    }

    private static <T extends Fragment> T shown(MainActivity main, int container, Class<T> type) {
        // Polling until the container holds the given type lets callers use the returned fragment
        // straight after a tap.
        waitUntil(() -> type.isInstance(main.getSupportFragmentManager().findFragmentById(container)));
        return type.cast(main.getSupportFragmentManager().findFragmentById(container));
    }

    private static String webUrl(WebViewFragment web) {
        // The web view exists only once the fragment's view is created; the URL comes from
        // Robolectric's shadow, since nothing is really loaded.
        waitUntil(() -> web.getView() != null);
        return shadowOf((android.webkit.WebView) web.requireView().findViewById(R.id.web_view)).getLastLoadedUrl();
    }

    @Test
    public void newsPageGroupsNewsByCategoryAndOpensAnArticle() throws Exception {
        logInNewMember();
        MainActivity main = openNews();
        RecyclerView news = list(main.getSupportFragmentManager().findFragmentById(R.id.container));
        // slider, "Announcements" and its two news (newest first), "Survey results" and its one
        waitUntil(() -> news.getAdapter().getItemCount() == 6);
        assertEquals("Announcements", text(news, 1, R.id.text_group_survey_header));
        assertEquals("New reward: DANA", text(news, 2, R.id.news_title));
        assertEquals("01/03/2024", text(news, 2, R.id.news_date));
        assertEquals("Maintenance on Sunday", text(news, 3, R.id.news_title));
        assertEquals("Survey results", text(news, 4, R.id.text_group_survey_header));
        assertEquals("What members eat for breakfast", text(news, 5, R.id.news_title));
        // Besides the screen, all three news were stored in the home data cache under key 2.
        assertEquals(3, new DBHomeData().getData(2).size());

        // Row 3 is the second announcement; its article opens in the outer container, with the
        // news title as the app bar title.
        tap(news, 3);
        WebViewFragment article = shown(main, R.id.fragment_outer, WebViewFragment.class);
        assertTrue(webUrl(article).endsWith("/public/news/index/detail/id/12"));
        assertEquals("Maintenance on Sunday", ((TextView) article.requireView().findViewById(R.id.appbar_title)).getText().toString());
    }

    @Test
    public void moreOfACategoryListsAllItsNewsAndOpensOne() {
        logInNewMember();
        MainActivity main = openNews();
        RecyclerView news = list(main.getSupportFragmentManager().findFragmentById(R.id.container));
        waitUntil(() -> news.getAdapter().getItemCount() == 6);
        // Tapping row 4, the header of the second category, opens that category's page titled with
        // its name.
        tap(news, 4);
        NewsMoreFragment more = shown(main, R.id.fragment_outer, NewsMoreFragment.class);
        assertEquals("Survey results", ((TextView) more.requireView().findViewById(R.id.appbar_title)).getText().toString());
        RecyclerView items = list(more);
        waitUntil(() -> items.getAdapter().getItemCount() == 1);
        tap(items, 0);
        // The article from that page opens inside the page's own container, not the outer one.
        WebViewFragment article = shown(main, R.id.fragment_new_more, WebViewFragment.class);
        assertTrue(webUrl(article).endsWith("/public/news/index/detail/id/21"));
    }

    @Test
    public void bannerOpensItsLink() {
        logInNewMember();
        MainActivity main = openNews();
        RecyclerView news = list(main.getSupportFragmentManager().findFragmentById(R.id.container));
        // Row 0 holds the slider, and its view must be laid out before the ViewPager inside it can
        // be found.
        waitUntil(() -> news.getAdapter().getItemCount() == 6 && news.getLayoutManager().findViewByPosition(0) != null);
        ViewPager slider = news.getLayoutManager().findViewByPosition(0).findViewById(R.id.home_image_slider);
        waitUntil(() -> slider.getAdapter().getCount() == 2 && slider.getChildCount() > 0);
        // instantiateItem hands back the page fragment for position 0, and its root view takes the
        // click.
        ImageSliderFragment first = (ImageSliderFragment) slider.getAdapter().instantiateItem(slider, 0);
        first.requireView().performClick();
        WebViewFragment page = shown(main, R.id.fragment_outer, WebViewFragment.class);
        assertEquals("https://survey-panel.example/public/news/index/detail/id/11?fromApp", webUrl(page));
    }

    @Test
    public void newsRefreshedWhileScrolledDownStayInTheirRows() throws Exception {
        // A short screen, where the bottom of the list hides its top.
        RuntimeEnvironment.setQualifiers("+h320dp");
        logInNewMember();
        MainActivity main = openNews();
        NewsFragment page = (NewsFragment) main.getSupportFragmentManager().findFragmentById(R.id.container);
        RecyclerView news = list(page);
        waitUntil(() -> news.getAdapter().getItemCount() == 6);
        // Reaching the last row, 5, leaves the list scrolled down, so the refresh happens while
        // the top rows are off screen.
        row(news, 5);
        SwipeRefreshLayout refresh = page.requireView().findViewById(R.id.swipeRefreshLayout);
        pull(refresh);
        waitUntil(() -> !refresh.isRefreshing());
        // After the refresh each row still shows its own news, in the same order as before.
        assertEquals("What members eat for breakfast", text(news, 5, R.id.news_title));
        assertEquals("Maintenance on Sunday", text(news, 3, R.id.news_title));
        assertEquals("New reward: DANA", text(news, 2, R.id.news_title));
    }

    @Test
    public void sliderTurnsToBannersThatCameLaterAndStopsWithItsScreen() {
        logInNewMember();
        // The test reads the first element of this array as the number of answers to that path so
        // far.
        int[] answers = answers("api/extra/home");
        openNews();
        // The first opening, with nothing cached, gets two answers, and these fill the banner
        // cache that is trimmed below.
        waitUntil(() -> answers[0] == 2);
        // The cache keeps one of the two banners, and the next opening asks the server again.
        new DBBanner().insert(new ArrayList<>(new DBBanner().getData(-1, 0).subList(0, 1)));
        MyApplication.saveToPreferences("sync_time", "2000-01-01 00:00:00");
        MainActivity main = openNews();
        RecyclerView news = list(main.getSupportFragmentManager().findFragmentById(R.id.container));
        waitUntil(() -> news.getLayoutManager().findViewByPosition(0) != null);
        ViewPager slider = news.getLayoutManager().findViewByPosition(0).findViewById(R.id.home_image_slider);
        // The third answer brings the second banner, so the slider built from the single cached
        // one grows to two pages.
        waitUntil(() -> answers[0] == 3 && slider.getAdapter().getCount() == 2);
        // Built over the cached banner, the slider still turns to the second one.
        waitUntil(() -> slider.getCurrentItem() == 1);

        choose(main, R.id.drawer_home);
        waitUntil(() -> !(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof NewsFragment));
        // Once the news screen is replaced, six seconds on the main looper must leave the slider
        // on the same page, showing that its turning stopped with the screen.
        int shown = slider.getCurrentItem();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(shown, slider.getCurrentItem());
    }

    @Test
    public void cachedNewsAreShownUntilTheirSyncTimeThenRefetched() throws Exception {
        logInNewMember();
        // With nothing cached, the first open asks twice (for the empty cache and for the missing
        // sync time): both answers fill the database before it is edited.
        int[] answers = answers("api/extra/home");
        openNews();
        waitUntil(() -> answers[0] == 2);
        DBHomeData db = new DBHomeData();
        java.util.ArrayList<com.fenvotro.nusaresearchApp.pojo.News> cached = db.getData(2);
        // Only the stored copy changes, so seeing this title later proves that the opening read
        // the cache.
        cached.get(0).setTitle("Cached title");
        db.insert(cached, 2);

        // While the sync time is not yet due, the new MainActivity shows the cached title in row
        // 2.
        RecyclerView fresh = list(openNews().getSupportFragmentManager().findFragmentById(R.id.container));
        waitUntil(() -> fresh.getLayoutManager().findViewByPosition(2) != null);
        assertEquals("Cached title", text(fresh, 2, R.id.news_title));

        // An old sync time sends the reopening to the server, and the server's title replaces the
        // edited one.
        MyApplication.saveToPreferences("sync_time", "2000-01-01 00:00:00");
        RecyclerView old = list(openNews().getSupportFragmentManager().findFragmentById(R.id.container));
        waitUntil(() -> old.getLayoutManager().findViewByPosition(2) != null
                && text(old, 2, R.id.news_title).equals("New reward: DANA"));

        // with nothing cached and the server out of reach, the spinner stops on the empty list
        new DBHomeData().removeData();
        int[] failed = answers("api/extra/home");
        // The request is sent to a local port where nothing answers, so it fails; the finally
        // block points the app back at the test server for the tests that follow.
        System.setProperty("nusaresearch.server", "http://127.0.0.1:1");
        try {
            RecyclerView none = list(openNews().getSupportFragmentManager().findFragmentById(R.id.container));
            // The failed request still counts as one answer, and the list stays visible even
            // though it is empty.
            waitUntil(() -> failed[0] == 1);
            assertEquals(View.VISIBLE, none.getVisibility());
        } finally {
            System.setProperty("nusaresearch.server", server.baseUrl());
        }
    }

    @Test
    public void pullToRefreshRefetchesOrSaysThereIsNoConnection() throws Exception {
        logInNewMember();
        int[] answers = answers("api/extra/home");
        MainActivity main = openNews();
        NewsFragment page = (NewsFragment) main.getSupportFragmentManager().findFragmentById(R.id.container);
        SwipeRefreshLayout refresh = page.requireView().findViewById(R.id.swipeRefreshLayout);
        waitUntil(() -> answers[0] == 2);
        // The home data is cleared before the pull, so the three news counted afterwards can only
        // come from the refresh.
        new DBHomeData().removeData();
        // a banner the server no longer has, cached since
        Banner old = new Banner();
        old.setName("Old banner");
        new DBBanner().insert(new ArrayList<>(Collections.singletonList(old)));

        // The refresh stores the server's news again and replaces the banner cache with the
        // server's two banners, so the old banner is gone.
        pull(refresh);
        waitUntil(() -> !refresh.isRefreshing());
        assertEquals(3, new DBHomeData().getData(2).size());
        ArrayList<String> banners = new ArrayList<>();
        for (Banner banner : new DBBanner().getData(-1, 0)) banners.add(banner.getName());
        assertEquals(Arrays.asList("Invite friends", "Quick surveys"), banners);

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the pull is refused at once: the spinner is not left running, and
        // a toast says there is no connection.
        shadowOf(cm).setActiveNetworkInfo(null);
        pull(refresh);
        assertFalse(refresh.isRefreshing());
        assertEquals(main.getString(R.string.error_no_connection), ShadowToast.getTextOfLatestToast());
    }
}
