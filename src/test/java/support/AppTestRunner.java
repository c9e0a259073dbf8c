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
 * Robolectric's runner that first clears Picasso's singleton: the app sets it in
 * WallpapersApplication.onCreate, which runs again for each test, and work left over from the last
 * test may have created it again since.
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
            super.beforeTest(sandbox, method, bootstrappedMethod);
            return;
        }
        Field singleton = sandbox.bootstrappedClass(com.squareup.picasso.Picasso.class).getDeclaredField("singleton");
        singleton.setAccessible(true);
        singleton.set(null, null);
        super.beforeTest(sandbox, method, bootstrappedMethod);
    }
}
