/*
 * Base for the app's Robolectric tests: runs them with AppTestRunner and native graphics, starts
 * the HTTP backend once and points the app at it, and fails any test in which a thread died with
 * an uncaught exception. The app's work runs on real threads while the main looper runs only when
 * told, so waitUntil and idle alternate sleeping with advancing the looper in small steps. The
 * reflection helpers reach private fields of Picasso and of the app.
 */
package support;

import activities.StartActivity;
import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import backend.WallpaperBackend;
import com.squareup.picasso.Cache;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.OkHttpClient;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import ro.zonep.wallpapers.R;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app in Robolectric against the backend stand-in, with real pixels.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTest {

    /** One backend stand-in for all tests; the setting wallpapers.api.url points the app at it. */
    protected static WallpaperBackend backend;

    /** What reached a thread's uncaught-exception handler: on a device, each ends the app. */
    private static final List<Throwable> crashes = new CopyOnWriteArrayList<>();

    @Before
    public void watchCrashes() {
        // Cleared before each test so that a crash is charged to the test in which it happened.
        crashes.clear();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
    }

    @After
    public void failOnCrash() {
        // Crashes on background threads cannot fail the test from where they happen, so they are
        // gathered and reported here, after the test.
        assertTrue("the app crashed: " + crashes, crashes.isEmpty());
    }

    @Before
    public void startBackend() {
        // Only the first test starts a server; later tests reuse it and the records it holds,
        // including any that a PATCH changed.
        if (backend == null) {
            backend = new WallpaperBackend(new File("stubs/backend/data"));
            backend.start(0);
            System.setProperty("wallpapers.api.url", backend.getUrl());
        }
    }

    /** Runs the main looper, in step with real time, until the condition holds (10 s at most). */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        // The condition is checked before any pumping, so a condition that already holds returns
        // at once.
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("condition not reached in 10 s");
            }
            Thread.sleep(10);
            // Each round sleeps 10 ms so background threads can progress, then advances the looper
            // clock by 10 ms; when a sleep overruns, looper time falls behind real time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    /** Runs the main looper for the given real time. */
    public static void idle(long millis) throws Exception {
        // The end is measured in real time, so idle(1100) runs at most about 110 rounds and
        // advances the looper by at most about 1.1 s.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    /** The view of a StartActivity tab's fragment. */
    public static View page(StartActivity a, int i) {
        // Gives null until the fragment has created its view.
        return ((FragmentPagerAdapter) ((ViewPager) a.findViewById(R.id.container)).getAdapter()).getItem(i).getView();
    }

    /** The OkHttp client that Picasso's downloader fetches images with. */
    public static OkHttpClient imageClient() throws Exception {
        // Walks the dispatcher, downloader and client fields in turn, so the downloader must be
        // one with a field named client.
        return (OkHttpClient) field(field(field(Picasso.with(RuntimeEnvironment.getApplication()), "dispatcher"), "downloader"), "client");
    }

    /**
     * Empties Picasso's memory cache and the HTTP cache under it, so images are fetched again.
     * Loads still in flight would fill them after: it waits for those first.
     */
    public static void clearImageCaches() throws Exception {
        Picasso picasso = Picasso.with(RuntimeEnvironment.getApplication());
        Map<?, ?> hunts = (Map<?, ?>) field(field(picasso, "dispatcher"), "hunterMap");
        waitUntil(hunts::isEmpty);
        ((Cache) field(picasso, "cache")).clear();
        imageClient().cache().evictAll();
    }

    /** A private field of the object. */
    public static Object field(Object o, String name) throws Exception {
        // getDeclaredField looks only at the object's own class, so a field inherited from a
        // superclass throws NoSuchFieldException.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }
}
