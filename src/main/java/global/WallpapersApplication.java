/*
 * Application subclass that, at startup, initializes Prefs and publishes itself as a static
 * context. It then installs a Picasso singleton that downloads through a cached OkHttp client, and
 * sets remote-config defaults and the rating prompt configuration.
 */
package global;

import android.app.Application;
import android.content.Context;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.jakewharton.picasso.OkHttp3Downloader;
import com.kobakei.ratethisapp.RateThisApp;
import com.squareup.picasso.Picasso;

import java.io.File;

import okhttp3.Cache;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import ro.zonep.wallpapers.R;

public class WallpapersApplication extends Application {

    private static Context appContext;

    public static Context getAppContext() {
        return appContext;
    }

    private static final Interceptor networkInterceptor
            = new network.LoggingInterceptor(32400);

    private OkHttpClient createHttpClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.addInterceptor(new network.OfflineCacheInterceptor());

        // The flag is read only when the client is built, so changing it afterwards has no effect
        // on this client.
        if (FeatureFlags.networkInterceptorEnabled) {
            builder.addNetworkInterceptor(networkInterceptor);
        }

        // Reads the static context, so appContext must already be assigned. Responses are cached
        // in a 50 MB (52,428,800-byte) directory under the app cache dir.
        File cacheDir = new File(getAppContext().getCacheDir(), "image_responses");
        Cache cache = new Cache(cacheDir, 50L * 1024L * 1024L); // 50 MB
        builder.cache(cache);

        return builder.build();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Prefs.init(this);

        appContext = this;

        // Must follow the appContext assignment, because createHttpClient depends on it. Picasso
        // accepts a singleton only before one exists, so this runs at application start.
        Picasso.Builder builder = new Picasso.Builder(this);
        builder.downloader(new OkHttp3Downloader(createHttpClient()));
        Picasso.setSingletonInstance(builder.build());

        j.a.a.c_2.a(4L * 1024L * 1024L).a(this).a(); //4MB

        FirebaseRemoteConfig.getInstance().setDefaults(R.xml.remote_config_defaults);

        RateThisApp.init(new RateThisApp.Config(3, 5));
    }
}
