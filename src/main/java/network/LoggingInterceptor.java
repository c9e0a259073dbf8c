/*
 * Logs the method and URL and times the call with System.nanoTime. It then logs the status, final
 * URL and milliseconds, and returns the response either as is or with its caching headers
 * replaced, depending on cacheMaxAgeSeconds.
 */
package network;

import android.util.Log;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Network interceptor that logs each request and response. Built with a max age, it also marks
 * responses cacheable for that many seconds, so the client's cache keeps them.
 */
public class LoggingInterceptor implements Interceptor {

    private static final String TAG = LoggingInterceptor.class.getSimpleName();

    /**
     * Negative when responses are left as they are.
     */
    private final int cacheMaxAgeSeconds;

    public LoggingInterceptor() {
        this(-1);
    }

    public LoggingInterceptor(int cacheMaxAgeSeconds) {
        this.cacheMaxAgeSeconds = cacheMaxAgeSeconds;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Log.d(TAG, "--> " + request.method() + " " + request.url());

        long startNs = System.nanoTime();
        Response response = chain.proceed(request);
        // Nanoseconds to milliseconds by integer division: 2,500,000 ns gives 2 ms.
        long tookMs = (System.nanoTime() - startNs) / 1000000L;
        // response.request() is the last request sent, so after a redirect this URL can differ
        // from the one logged above.
        Log.d(TAG, "<-- " + response.code() + " " + response.request().url() + " (" + tookMs + " ms)");

        if (cacheMaxAgeSeconds < 0) {
            return response;
        }
        return response.newBuilder()
                .removeHeader("Pragma")
                .header("Cache-Control", "public, max-age=" + cacheMaxAgeSeconds)
                .build();
    }
}
