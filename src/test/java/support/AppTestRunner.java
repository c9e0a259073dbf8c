/*
 * Lets Robolectric reuse one sandbox for several tests while each test still gets a fresh
 * Application. Before every test after a sandbox's first, it restarts rx's schedulers and nulls
 * Picasso's singleton and the preferences in Prefs inside that sandbox. It then runs the normal
 * setup.
 */
package support;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.Sandbox;

/**
 * Robolectric's runner that first clears what WallpapersApplication.onCreate sets once per process
 * (Picasso's singleton and Prefs' preferences), as each test starts a new Application.
 */
public class AppTestRunner extends RobolectricTestRunner {

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    /** Sandboxes that have run a test, so their Picasso class is initialized. */
    private static final Set<Sandbox> used = Collections.newSetFromMap(new WeakHashMap<Sandbox, Boolean>());

    @Override
    protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
        // Picasso's static init needs the main looper, so it must not run before the first test's.
        if (used.add(sandbox)) {
            // add returns true only the first time a sandbox is seen, so that test runs the plain
            // setup.
            super.beforeTest(sandbox, method, bootstrappedMethod);
            return;
        }
        // Work left over from the last test (rx timers and io tasks) could create Picasso's
        // singleton again: end it first.
        Class<?> schedulers = sandbox.bootstrappedClass(rx.schedulers.Schedulers.class);
        // shutdown stops the scheduler threads and their pending work, and start makes the
        // schedulers usable again for the next test.
        schedulers.getMethod("shutdown").invoke(null);
        schedulers.getMethod("start").invoke(null);
        clear(sandbox, com.squareup.picasso.Picasso.class, "singleton");
        clear(sandbox, global.Prefs.class, "preferences");
        super.beforeTest(sandbox, method, bootstrappedMethod);
    }

    private static void clear(Sandbox sandbox, Class<?> type, String staticField) throws Exception {
        Field field = sandbox.bootstrappedClass(type).getDeclaredField(staticField);
        field.setAccessible(true);
        field.set(null, null);
    }
}
