/*
 * Before each call it asks the ConnectivityManager, reached through the application context, for
 * the active network. When none is connected, the request is rebuilt with FORCE_CACHE; otherwise
 * it goes on unchanged.
 */
package network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import global.WallpapersApplication;

import java.io.IOException;

import okhttp3.CacheControl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Application interceptor that answers from the cache only while the device is offline.
 */
public class OfflineCacheInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        if (!isOnline()) {
            // With FORCE_CACHE, OkHttp answers only from the cache. When nothing usable is cached,
            // it returns a 504 response instead of using the network.
            request = request.newBuilder()
                    .cacheControl(CacheControl.FORCE_CACHE)
                    .build();
        }
        return chain.proceed(request);
    }

    private static boolean isOnline() {
        ConnectivityManager connectivityManager = (ConnectivityManager) WallpapersApplication
                .getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }
}
