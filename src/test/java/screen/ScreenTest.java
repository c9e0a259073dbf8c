/*
 * Drives StartActivity through Robolectric against the test backend and checks what a user would
 * see: the tabs and their tinted icons, the pager's accessibility events, the offline snackbar,
 * the loading bar on a slow connection, interstitial delays, analytics events and the rate prompt.
 * The static helpers build the activity, tap list rows, count log lines and fake connectivity and
 * bandwidth. App work runs on real background threads, so the tests pump the main looper through
 * AppTest's waitUntil and idle instead of asserting at once. Tests that change process-wide state
 * (TimeSettings delays, ConnectionClassManager, StatusHolder) restore it in finally blocks,
 * because later tests assert the defaults.
 */
package screen;

import activities.StartActivity;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.widget.TextView;
import com.facebook.network.connectionclass.ConnectionClassManager;
import com.jakewharton.picasso.OkHttp3Downloader;
import global.Prefs;
import global.TimeSettings;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import network.OfflineCacheInterceptor;
import okhttp3.OkHttpClient;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;
import ro.zonep.wallpapers.R;
import support.AppTest;
import wallpaper.data.StatusHolder;

import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class ScreenTest extends AppTest {

    /**
     * setup() takes the activity through create, start, resume and making it visible, so its views
     * are laid out and attached when tests look them up.
     */
    static StartActivity start() {
        return Robolectric.buildActivity(StartActivity.class).setup().get();
    }

    /** Taps the n-th thumbnail of a tab's list once it shows. */
    static void tap(StartActivity a, int tab, int n) throws Exception {
        RecyclerView list = (RecyclerView) page(a, tab).findViewById(R.id.recyclerView);
        // Waits for more than n child views so that row n is bound; getChildAt indexes laid-out
        // children, not adapter positions, so n must be a row that is on screen.
        waitUntil(() -> list.getChildCount() > n);
        list.getChildAt(n).findViewById(R.id.imageView).performClick();
        // Runs what the click posted, such as starting the next activity, so callers can assert
        // its effects at once.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Counts matching messages rather than just detecting them: logs add up over a test, so
     * callers compare totals, e.g. one interstitial after the first wait and two after the second.
     */
    static long logs(String tag, String text) {
        return ShadowLog.getLogsForTag(tag).stream().filter(l -> l.msg.contains(text)).count();
    }

    /**
     * The assertions compare filters with equals, which holds only when both the color and the
     * MULTIPLY mode match what the activity set.
     */
    static PorterDuffColorFilter tint(StartActivity a, int color) {
        return new PorterDuffColorFilter(ContextCompat.getColor(a, color), PorterDuff.Mode.MULTIPLY);
    }

    @Test
    public void startShowsTabsAndReadsDefaults() throws Exception {
        StartActivity a = start();
        // A key that was never stored reads as null.
        assertNull(Prefs.getString("none"));
        OkHttpClient client = imageClient();
        // The offline-cache interceptor must come first in the image client's chain, and the
        // client needs a disk cache for it to serve from.
        assertTrue(client.interceptors().get(0) instanceof OfflineCacheInterceptor);
        assertNotNull(client.cache());
        assertEquals(60, TimeSettings.categoryAdDelaySeconds);
        assertEquals(120, TimeSettings.wallpaperAdDelaySeconds);
        // The remote-config fetch must fail exactly once during start, while the delays above
        // still hold their defaults.
        assertEquals(1, logs("StartActivity", "Fetching remote configs failed"));
        assertTrue(a.findViewById(R.id.toolbar).isShown());
        assertTrue(a.findViewById(R.id.container).isShown());
        TabLayout tabs = (TabLayout) a.findViewById(R.id.tabs);
        assertEquals(4, tabs.getTabCount());
        int[] icons = {R.drawable.ic_whatshot_white_24dp, R.drawable.ic_trending_up_white_24dp,
                R.drawable.ic_favorite_border_white_24dp, R.drawable.ic_view_module_white_24dp};
        for (int i = 0; i < 4; i++) {
            // getCreatedFromResId checks which resource each drawable came from, so both the icons
            // and their order are verified.
            assertEquals(icons[i], shadowOf(tabs.getTabAt(i).getIcon()).getCreatedFromResId());
        }
        assertEquals(tint(a, R.color.colorAccent), tabs.getTabAt(0).getIcon().getColorFilter());
        ((ViewGroup) tabs.getChildAt(0)).getChildAt(2).performClick();
        // Clicking the third child of the tab strip must move the pager to page 2 and move the
        // accent tint with it, turning the first tab back to white.
        assertEquals(2, ((ViewPager) a.findViewById(R.id.container)).getCurrentItem());
        assertEquals(tint(a, R.color.colorAccent), tabs.getTabAt(2).getIcon().getColorFilter());
        assertEquals(tint(a, android.R.color.white), tabs.getTabAt(0).getIcon().getColorFilter());
    }

    /** The pager reports its scroll through the project's own AccessibilityRecordCompat. */
    @Test
    public void pagerTellsAccessibilityItsPage() throws Exception {
        StartActivity a = start();
        AccessibilityManager am = (AccessibilityManager) a.getSystemService(AccessibilityManager.class);
        // Without accessibility reported as enabled, views send no events to record.
        shadowOf(am).setEnabled(true);
        ((ViewPager) a.findViewById(R.id.container)).setCurrentItem(2, false);
        // A scroll event may be posted after a short delay, so half a second of real and looper
        // time runs before the sent events are read.
        idle(500);
        // get() throws if no ViewPager scroll event was sent, which fails the test.
        AccessibilityEvent scrolled = shadowOf(am).getSentAccessibilityEvents().stream()
                .filter(e -> e.getEventType() == AccessibilityEvent.TYPE_VIEW_SCROLLED
                        && ViewPager.class.getName().equals(e.getClassName())).findFirst().get();
        assertTrue(scrolled.isScrollable());
        // The item count of four is the four tabs; from and to are both 2 because the jump went
        // straight to page 2 without smooth scrolling.
        assertEquals(4, scrolled.getItemCount());
        assertEquals(2, scrolled.getFromIndex());
        assertEquals(2, scrolled.getToIndex());
    }

    static void network(ConnectivityManager cm, NetworkInfo.DetailedState state) throws Exception {
        // Every state other than CONNECTED is reported as DISCONNECTED, the only two cases the
        // tests use.
        NetworkInfo info = ShadowNetworkInfo.newInstance(state, ConnectivityManager.TYPE_WIFI, 0, true,
                state == NetworkInfo.DetailedState.CONNECTED ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        // reactivenetwork compares the events by type name, so it must have one.
        Field typeName = NetworkInfo.class.getDeclaredField("mTypeName");
        typeName.setAccessible(true);
        typeName.set(info, "WIFI");
        shadowOf(cm).setActiveNetworkInfo(info);
        // From M on, reactivenetwork listens through network callbacks, not the broadcast.
        for (ConnectivityManager.NetworkCallback cb : new ArrayList<>(shadowOf(cm).getNetworkCallbacks())) {
            if (info.isConnected()) cb.onAvailable(ShadowNetwork.newInstance(1));
            else cb.onLost(ShadowNetwork.newInstance(1));
        }
    }

    static TextView snackbar(StartActivity a) {
        // Null while no snackbar view is in the activity's hierarchy; the offline test's last step
        // relies on a dismissed snackbar's view being removed.
        return (TextView) a.findViewById(android.support.design.R.id.snackbar_text);
    }

    @Test
    public void offlineShowsSnackbarUntilBackOnline() throws Exception {
        // Paused and resumed first, as after a category: the watch must start again.
        ActivityController<StartActivity> c = Robolectric.buildActivity(StartActivity.class).setup().pause().resume();
        StartActivity a = c.get();
        ConnectivityManager cm = (ConnectivityManager) a.getSystemService(ConnectivityManager.class);
        assertNull(snackbar(a));
        // The app subscribes to the network events on an io thread: repeat them until they reach it.
        waitUntil(() -> {
            network(cm, NetworkInfo.DetailedState.DISCONNECTED);
            return snackbar(a) != null && snackbar(a).isShown();
        });
        // Ten seconds of looper time is well past a snackbar's long duration, so the message must
        // stay until the network returns rather than time out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertTrue(snackbar(a).isShown());
        assertEquals(a.getString(R.string.general_network_unavailable), snackbar(a).getText().toString());
        // Resumed while still offline, the message is shown anew: coming back must hide that one.
        Object first = field(a, "snackbar");
        c.pause().resume();
        waitUntil(() -> {
            network(cm, NetworkInfo.DetailedState.DISCONNECTED);
            return field(a, "snackbar") != first;
        });
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertTrue(snackbar(a).isShown());
        network(cm, NetworkInfo.DetailedState.CONNECTED);
        // Back online, the snackbar must be dismissed and its view removed, so the lookup returns
        // null.
        waitUntil(() -> snackbar(a) == null);
    }

    static void feed(long bytesPerSecond, StatusHolder.Status status) {
        // Adds one-second samples until StatusHolder reports the wanted status, for at most 100
        // rounds; if the status never changes, the caller's assertion fails instead. For example,
        // 10_000 bytes per 1000 ms is 80 kilobits per second, and 10_000_000 bytes is 80,000. Each
        // round reads a fresh StatusHolder, so the status must be shared state.
        for (int i = 0; i < 100 && new StatusHolder().getStatus() != status; i++) {
            ConnectionClassManager.getInstance().addBandwidth(bytesPerSecond, 1000);
        }
    }

    /** Opens the n-th New thumbnail: is the bar shown once its loading event is handled? The original may load at once after. */
    static boolean barShownWhileLoading(StartActivity a, int n, View bar) throws Exception {
        RecyclerView list = (RecyclerView) page(a, 0).findViewById(R.id.recyclerView);
        waitUntil(() -> list.getChildCount() > n);
        // The target is one more than the current count, because earlier openings have already
        // logged WALLPAPER_LOADING.
        long loading = logs("WallpaperDetailPresenter", "WALLPAPER_LOADING") + 1;
        list.getChildAt(n).findViewById(R.id.imageView).performClick();
        // Runs main-looper tasks one at a time, up to 1000, and stops as soon as the new loading
        // event is logged, so the bar is read before later tasks can hide it.
        for (int i = 0; i < 1000 && logs("WallpaperDetailPresenter", "WALLPAPER_LOADING") < loading; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        return bar.isShown();
    }

    @Test
    public void poorConnectionShowsLoadingBar() throws Exception {
        StartActivity a = start();
        View bar = a.findViewById(R.id.wallpaperHorizontalLoading);
        try {
            feed(10_000, StatusHolder.Status.BAD);
            assertTrue(barShownWhileLoading(a, 0, bar));
            feed(10_000_000, StatusHolder.Status.GOOD);
            assertFalse(barShownWhileLoading(a, 1, bar));
        } finally {
            // Restores the shared status and clears the bandwidth samples even when an assertion
            // fails, since both outlive this test.
            new StatusHolder().setStatus(StatusHolder.Status.GOOD);
            ConnectionClassManager.getInstance().reset();
        }
    }

    static void returnFromCategory(StartActivity a) throws Exception {
        tap(a, 3, 0);
        // The tap starts the category screen for a result, and this hands RESULT_OK back as if
        // that screen had finished; if nothing was started, getNextStartedActivityForResult gives
        // null and this line throws.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, RESULT_OK, null);
    }

    @Test
    public void interstitialsWaitForTheirDelays() throws Exception {
        StartActivity a = start();
        // Shortens both delays to 1 s so that idle(1100) can pass them.
        TimeSettings.categoryAdDelaySeconds = TimeSettings.wallpaperAdDelaySeconds = 1;
        try {
            returnFromCategory(a);
            // Returning before 1 s has passed since start shows no interstitial; after 1.1 s the
            // same return shows one.
            assertEquals(0, logs("InterstitialAd", "Interstitial shown"));
            idle(1100);
            returnFromCategory(a);
            assertEquals(1, logs("InterstitialAd", "Interstitial shown"));
            tap(a, 0, 0);
            a.onBackPressed();
            // Leaving a wallpaper right after the last interstitial adds none; only after another
            // 1.1 s does the next one appear.
            assertEquals(1, logs("InterstitialAd", "Interstitial shown"));
            idle(1100);
            tap(a, 0, 0);
            a.onBackPressed();
            assertEquals(2, logs("InterstitialAd", "Interstitial shown"));
        } finally {
            // Restores the defaults the first test asserts, as these static fields outlive the
            // test.
            TimeSettings.categoryAdDelaySeconds = 60;
            TimeSettings.wallpaperAdDelaySeconds = 120;
        }
    }

    static void rateState(long daysAgo) {
        // Sets the install date daysAgo days back (86,400,000 ms a day, so 4 days is 345,600,000
        // ms) with 4 launches; commit() writes synchronously, so the next start reads these
        // values.
        RuntimeEnvironment.getApplication().getSharedPreferences("RateThisApp", 0).edit()
                .putLong("install_date", System.currentTimeMillis() - daysAgo * 86_400_000L)
                .putInt("launch_times", 4).commit();
    }

    @Test
    public void analyticsAndRatePrompt() throws Exception {
        rateState(0);
        StartActivity a = start();
        // Installed today, so the start shows no rate dialog.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        ((ViewGroup) ((TabLayout) a.findViewById(R.id.tabs)).getChildAt(0)).getChildAt(3).performClick();
        // Opening the fourth tab must log one view_item_list event, matched on the whole Bundle
        // text.
        assertEquals(1, logs("FirebaseAnalytics", "event view_item_list Bundle[{item_name=CategoriesWallpapers}]"));
        tap(a, 0, 0);
        assertEquals(1, logs("FirebaseAnalytics", "event select_content Bundle[{item_name=OpenWallpaper}]"));
        rateState(4);
        start();
        // With the install date four days back, a fresh start must show the rate dialog.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }
}
