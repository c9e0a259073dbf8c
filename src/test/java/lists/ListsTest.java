/*
 * Checks the New, Top and Categories tabs of StartActivity and the per-category screen against the
 * test backend. It also checks the two paged loaders and category display names on their own.
 * Static helpers select a tab, reach its RecyclerView, read the adapter's private wallpapers list
 * by reflection, and scroll to the end to trigger the next page. Offline cases stop the backend
 * and restart it on the same port in finally, so later calls can still reach it.
 */
package lists;

import activities.StartActivity;
import activities.WallpapersForCategoryActivity;
import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;
import api.WallpaperApi;
import com.google.gson.Gson;
import images.CategoryNames;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.util.*;
import java.util.stream.Collectors;
import model.wallpaper.Category;
import model.wallpaper.Wallpaper;
import model.wallpaper.WallpaperList;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import ro.zonep.wallpapers.R;
import rx.Observable;
import support.AppTest;
import wallpaper.data.ObjectIdPagedLoader;
import wallpaper.data.OffsetPagedLoader;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class ListsTest extends AppTest {

    static View tab(StartActivity a, int i) {
        ((ViewPager) a.findViewById(R.id.container)).setCurrentItem(i);
        return page(a, i);
    }

    static RecyclerView rv(View v) {
        return (RecyclerView) v.findViewById(R.id.recyclerView);
    }

    @SuppressWarnings("unchecked")
    static List<Wallpaper> items(View v) throws Exception {
        // Reads the adapter's private wallpapers field by reflection, so tests can check ids and
        // not just a count.
        return (List<Wallpaper>) field(rv(v).getAdapter(), "wallpapers");
    }

    static List<String> ids(View v) throws Exception {
        return items(v).stream().map(Wallpaper::getId).collect(Collectors.toList());
    }

    static boolean shown(View v, int id) {
        return v.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Scrolls to the last item, as a fling to the end does, so the scroll listener fires. */
    static void scrollToEnd(View v) throws Exception {
        RecyclerView r = rv(v);
        r.scrollToPosition(r.getAdapter().getItemCount() - 1);
        idle(100);
    }

    static View openCategory(String key, String name) throws Exception {
        // Category carries the key the screen loads and CategoryName the title it shows, as the
        // tap test confirms.
        Intent i = new Intent().putExtra("Category", key).putExtra("CategoryName", name);
        FragmentActivity a = Robolectric.buildActivity(WallpapersForCategoryActivity.class, i).setup().get();
        // Gives the first load a moment to start before the fragment's view is returned.
        idle(50);
        return a.getSupportFragmentManager().findFragmentById(R.id.containerForFragment).getView();
    }

    @Test
    public void newTabPagesOlderWallpapersOnScroll() throws Exception {
        View v = tab(Robolectric.buildActivity(StartActivity.class).setup().get(), 0);
        waitUntil(() -> rv(v).getAdapter().getItemCount() == 80);
        assertEquals("w100", ids(v).get(0));
        assertEquals(3, ((android.support.v7.widget.GridLayoutManager) rv(v).getLayoutManager()).getSpanCount());
        scrollToEnd(v);
        waitUntil(() -> rv(v).getAdapter().getItemCount() >= 100);
        List<String> ids = ids(v);
        // There are 100 ids and 100 distinct ids, so the 20 added rows repeat none of the first
        // 80; w001 ends the list.
        assertEquals(100, new HashSet<>(ids).size());
        assertEquals(100, ids.size());
        assertEquals("w001", ids.get(99));
    }

    @Test
    public void topTabPagesMostViewedOnScroll() throws Exception {
        View v = tab(Robolectric.buildActivity(StartActivity.class).setup().get(), 1);
        waitUntil(() -> rv(v).getAdapter().getItemCount() == 80);
        // Top is ordered by view count, so its first id differs from New's.
        assertEquals("w076", ids(v).get(0));
        scrollToEnd(v);
        waitUntil(() -> rv(v).getAdapter().getItemCount() > 80);
        List<String> ids = ids(v);
        assertEquals(100, ids.size());
        assertEquals(100, new HashSet<>(ids).size());
        assertEquals("w073", ids.get(99));
        List<Integer> counts = items(v).stream().map(Wallpaper::getViewedCount).collect(Collectors.toList());
        List<Integer> sorted = new ArrayList<>(counts);
        sorted.sort(Collections.reverseOrder());
        // The list equals its own descending sort, so view counts never increase down the list,
        // across the page boundary too.
        assertEquals(sorted, counts);
    }

    @Test
    public void categoryTapOpensItsWallpapersAndReturnsOk() throws Exception {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        View v = tab(start, 3);
        // Waits for both the adapter count and the laid-out rows, because the loop below reads
        // views, not data.
        waitUntil(() -> rv(v).getAdapter().getItemCount() == 4 && rv(v).getChildCount() == 4);
        Map<String, View> byKey = new HashMap<>();
        Set<String> names = new HashSet<>();
        for (int i = 0; i < 4; i++) {
            View row = rv(v).getChildAt(i);
            View thumb = row.findViewById(R.id.imageView);
            // Keys come from the thumbnail tags and names from the row text, so keys and display
            // names are checked separately.
            byKey.put(((Category) thumb.getTag()).getCategory(), thumb);
            names.add(((TextView) row.findViewById(R.id.categoryName)).getText().toString());
        }
        assertEquals(new HashSet<>(Arrays.asList("Nature", "City Lights", "Abstract Art", "Deep Space")), names);
        byKey.get("nature").performClick();
        ShadowActivity.IntentForResult started = shadowOf(start).getNextStartedActivityForResult();
        // The screen is started for a result with this request code; the test then builds the
        // category screen itself from that intent.
        assertEquals(352, started.requestCode);
        assertEquals(WallpapersForCategoryActivity.class.getName(), started.intent.getComponent().getClassName());
        WallpapersForCategoryActivity a = Robolectric.buildActivity(WallpapersForCategoryActivity.class, started.intent).setup().get();
        assertEquals("Nature", ((Toolbar) a.findViewById(R.id.toolbar)).getTitle());
        View list = a.getSupportFragmentManager().findFragmentById(R.id.containerForFragment).getView();
        waitUntil(() -> rv(list).getAdapter().getItemCount() > 0);
        List<String> ids = ids(list);
        assertEquals(39, ids.size());
        List<String> sorted = new ArrayList<>(ids);
        sorted.sort(Collections.reverseOrder());
        // String order matches id order because the ids are zero-padded to three digits, from w001
        // to w100.
        assertEquals(sorted, ids);
        assertEquals("w100", ids.get(0));
        a.onBackPressed();
        assertTrue(a.isFinishing());
        // Back finishes the category screen and leaves RESULT_OK as its result.
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
    }

    @Test
    public void emptyCategoryShowsNoDataText() throws Exception {
        View v = openCategory("deep_space", "Deep Space");
        waitUntil(() -> shown(v, R.id.noDataView));
        assertEquals("No wallpapers here yet", ((TextView) v.findViewById(R.id.noDataView)).getText().toString());
        // An empty category shows only the no-data text; the list, spinner and error view all stay
        // hidden.
        assertFalse(shown(v, R.id.swipeRefreshLayout) || shown(v, R.id.loading) || shown(v, R.id.errorDataView));
    }

    @Test
    public void networkErrorThenRetryLoadsCategory() throws Exception {
        int port = backend.getPort();
        backend.stop();
        View v;
        try {
            v = openCategory("city_lights", "City Lights");
            waitUntil(() -> shown(v, R.id.errorDataView));
            assertEquals("No internet connection", ((TextView) v.findViewById(R.id.errorDataTextView)).getText().toString());
            assertFalse(shown(v, R.id.swipeRefreshLayout) || shown(v, R.id.loading));
            // A retry that fails too shows the error again, and the button keeps working.
            v.findViewById(R.id.errorDataRetryButton).performClick();
            waitUntil(() -> shown(v, R.id.errorDataView));
        } finally {
            backend.start(port);
        }
        v.findViewById(R.id.errorDataRetryButton).performClick();
        // The loading view appears at once on the click, before any response.
        assertTrue(shown(v, R.id.loading));
        // A successful retry swaps the error view for the list of 34.
        waitUntil(() -> rv(v).getAdapter().getItemCount() == 34 && shown(v, R.id.swipeRefreshLayout));
        assertFalse(shown(v, R.id.errorDataView));
    }

    /** New and Top page through their own presenters, so each is retried after the failed start. */
    @Test
    public void offlineStartShowsErrorsAndRetryLoadsEachTab() throws Exception {
        int port = backend.getPort();
        backend.stop();
        StartActivity a;
        try {
            a = Robolectric.buildActivity(StartActivity.class).setup().get();
            // Tabs 0, 1 and 3 must each show their own error view; tab 2 is not checked.
            for (int i : new int[]{0, 1, 3}) {
                waitUntil(() -> page(a, i) != null && shown(page(a, i), R.id.errorDataView));
            }
        } finally {
            backend.start(port);
        }
        assertEquals("No internet connection", ((TextView) page(a, 0).findViewById(R.id.errorDataTextView)).getText().toString());
        View c = page(a, 3);
        c.findViewById(R.id.errorDataRetryButton).performClick();
        waitUntil(() -> rv(c).getAdapter().getItemCount() == 4 && shown(c, R.id.swipeRefreshLayout));
        String[] firstIds = {"w100", "w076"};
        for (int i = 0; i < 2; i++) {
            View v = page(a, i);
            // Each tab's retry is clicked separately, and each must bring back its full first
            // page.
            v.findViewById(R.id.errorDataRetryButton).performClick();
            waitUntil(() -> rv(v).getAdapter().getItemCount() == 80 && shown(v, R.id.swipeRefreshLayout));
            assertFalse(shown(v, R.id.errorDataView) || shown(v, R.id.loading));
            assertEquals(firstIds[i], ids(v).get(0));
        }
    }

    @Test
    public void pageErrorKeepsListAndShowsSnackbar() throws Exception {
        StartActivity a = Robolectric.buildActivity(StartActivity.class).setup().get();
        View v = tab(a, 0);
        waitUntil(() -> rv(v).getAdapter().getItemCount() == 80);
        int port = backend.getPort();
        backend.stop();
        try {
            scrollToEnd(v);
            // The snackbar appearing is the sign that the page load failed.
            waitUntil(() -> a.findViewById(R.id.snackbar_text) != null);
        } finally {
            backend.start(port);
        }
        assertEquals("No internet connection", ((TextView) a.findViewById(R.id.snackbar_text)).getText().toString());
        // The 80 loaded rows stay, and the full-page error view does not replace the list.
        assertEquals(80, rv(v).getAdapter().getItemCount());
        assertTrue(shown(v, R.id.swipeRefreshLayout));
        assertFalse(shown(v, R.id.errorDataView));
    }

    static WallpaperList page(String... idCounts) {
        WallpaperList l = new WallpaperList();
        for (String s : idCounts) {
            String[] p = s.split(":");
            // Each argument is id:viewedCount, so "a:30" gives id a with count 30. The count is
            // set by Gson from a JSON fragment and the id through setId.
            l.addWallpaper(new Gson().fromJson("{viewedCount:" + p[1] + "}", Wallpaper.class).setId(p[0]));
        }
        return l;
    }

    /** Both loaders against an API whose endAt is inclusive: boundary records, ties, an error. */
    @Test
    public void pagedLoadersSkipBoundaryRecordsAndSurviveErrors() {
        List<Object> asked = new ArrayList<>();
        Deque<Observable<WallpaperList>> answers = new ArrayDeque<>(Arrays.asList(
                Observable.just(page("w2:1", "w3:1")), Observable.just(page("w1:1", "w2:1")),
                Observable.error(new IOException()),
                Observable.just(page("a:30", "b:50", "c:40")), Observable.just(page("e:20", "a:30", "d:30")),
                Observable.error(new IOException())));
        WallpaperApi api = (WallpaperApi) Proxy.newProxyInstance(WallpaperApi.class.getClassLoader(),
                new Class<?>[]{WallpaperApi.class}, (p, m, a) -> {
                    asked.add(a[0]);
                    return answers.poll();
                });
        List<String> got = new ArrayList<>();
        ObjectIdPagedLoader newest = new ObjectIdPagedLoader(api);
        // Subscribed before the first loadNextPage call; any error is recorded as the word error.
        newest.observeNextPage().subscribe(l -> got.add(ids(l)), e -> got.add("error"));
        for (int i = 0; i < 3; i++) newest.loadNextPage();
        OffsetPagedLoader top = new OffsetPagedLoader(api);
        top.observeNextPage().subscribe(l -> got.add(ids(l)), e -> got.add("error"));
        for (int i = 0; i < 3; i++) top.loadNextPage();
        // Newest sorts its first page by id, descending. Its second call asks from w2, gets w2 and
        // w1 back, and drops w2 as already shown. Top sorts by count, descending, and emits the
        // whole list so far. Its second call asks from 30, drops the repeated a, keeps the tied d,
        // and appends e.
        assertEquals(Arrays.asList("w3 w2", "w1", "error", "b c a", "b c a d e", "error"), got);
        // The cursors are none at first, then the last id emitted. For Top they are an offset of
        // 0, then the lowest count emitted so far: 30 after the first page and 20 after the
        // second.
        assertEquals(Arrays.asList(null, "w2", "w1", 0, 30, 20), asked);
    }

    static String ids(WallpaperList l) {
        return l.getWallpapers().stream().map(Wallpaper::getId).collect(Collectors.joining(" "));
    }

    @Test
    public void displayNamesFromCategoryKeys() {
        // Hyphens, underscores and spaces all split words, runs of them collapse, and each word is
        // capitalised.
        assertEquals("Deep Space Nebula", CategoryNames.toDisplayName("deep-space__ nebula"));
        // Separators at either end leave no extra spaces.
        assertEquals("X", CategoryNames.toDisplayName("_x_"));
        // A null key yields a result instead of an exception.
        assertEquals("", CategoryNames.toDisplayName(null));
    }
}
