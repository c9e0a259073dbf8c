package support;

import activities.StartActivity;
import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import backend.WallpaperBackend;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import ro.zonep.wallpapers.R;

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

    @Before
    public void startBackend() {
        if (backend == null) {
            backend = new WallpaperBackend(new File("stubs/backend/data"));
            backend.start(0);
            System.setProperty("wallpapers.api.url", backend.getUrl());
        }
    }

    /** Runs the main looper, in step with real time, until the condition holds (10 s at most). */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("condition not reached in 10 s");
            }
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    /** Runs the main looper for the given real time. */
    public static void idle(long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    /** The view of a StartActivity tab's fragment. */
    public static View page(StartActivity a, int i) {
        return ((FragmentPagerAdapter) ((ViewPager) a.findViewById(R.id.container)).getAdapter()).getItem(i).getView();
    }

    /** A private field of the object. */
    public static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }
}
