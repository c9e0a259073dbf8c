/*
 * Process-wide client that builds an OkHttp and Retrofit stack once and turns the backend's keyed
 * JSON maps into wallpaper and category lists. Each load method assembles query options for the
 * generic wallpapers endpoint, and fetchWallpapers maps the response to a WallpaperList. Requests
 * subscribe on the IO scheduler and deliver on the Android main thread. incrementViewCount reads a
 * wallpaper's current count, writes it back plus one, and then records in Prefs that this device
 * has counted it, so later calls for that id emit null without any request.
 */
package api;

import network.HeaderInterceptor;
import network.LoggingInterceptor;

import global.FeatureFlags;
import global.Prefs;
import global.WallpapersApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import model.wallpaper.Category;
import model.wallpaper.CategoryList;
import model.wallpaper.ViewedCountRequest;
import model.wallpaper.Wallpaper;
import model.wallpaper.WallpaperList;

import okhttp3.Cache;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class WallpaperApiClient implements WallpaperApi {

    /**
     * Created lazily on the first getInstance call and reused afterwards.
     */
    private static WallpaperApi sInstance;
    /**
     * Static, so one logging interceptor is shared; it is added only when the feature flag is on.
     */
    private static final Interceptor sLoggingInterceptor = new LoggingInterceptor();
    private WallpaperSearchApiService mService;

    public static WallpaperApi getInstance() {
        if (sInstance == null) {
            sInstance = new WallpaperApiClient();
        }
        return sInstance;
    }

    private WallpaperApiClient() {

        OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient.Builder();
        // Added as an application interceptor, so it runs once per call. The logging interceptor
        // sits at network level, where it sees only requests that actually reach the network, not
        // responses served from cache.
        okHttpClientBuilder.addInterceptor(new HeaderInterceptor());

        if (FeatureFlags.networkInterceptorEnabled) {
            okHttpClientBuilder.addNetworkInterceptor(sLoggingInterceptor);
        }
        // Responses are cached on disk in a responses folder under the app cache directory, capped
        // at 10 MB.
        File cacheDir = new File(WallpapersApplication.getAppContext().getCacheDir(), "responses");
        Cache cache = new Cache(cacheDir, 10 * 1024 * 1024); // 10 MB
        okHttpClientBuilder.cache(cache);

        Retrofit retrofit = new Retrofit.Builder()
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .client(okHttpClientBuilder.build())
                .addConverterFactory(GsonConverterFactory.create()) // GSON
                // The system property wallpapers.api.url points the app at another backend.
                .baseUrl(System.getProperty("wallpapers.api.url", "https://wallpaper-backend.example/"))
                .build();

        // Retrofit generates the service implementation from the annotated interface.
        mService = retrofit.create(WallpaperSearchApiService.class);
    }

    /**
     * The server returns wallpapers as a map; WallpaperList.fromMap builds the list from that map.
     */
    private Observable<WallpaperList> fetchWallpapers(Map<String, String> options) {
        return mService.getWallpapers(options)
                .map(new Func1<HashMap<String, Wallpaper>, WallpaperList>() {
                    @Override
                    public WallpaperList call(HashMap<String, Wallpaper> wallpapersMap) {
                        return WallpaperList.fromMap(wallpapersMap);
                    }
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    private Observable<WallpaperList> fetchWallpapersEndingAt(String endingAt) {
        // LinkedHashMap keeps insertion order, so query parameters are sent in this order.
        Map<String, String> options = new LinkedHashMap<>();
        // The key name and the endAt value are wrapped in literal double quotes, and limitToLast
        // is 80. For example, endingAt abc sends endAt with the value "abc", quotes included.
        options.put("orderBy","\"$key\"");
        options.put("limitToLast", Integer.toString(80));
        // A null endingAt omits endAt, so no upper bound is sent.
        if (endingAt != null) {
            options.put("endAt", "\"" + endingAt + "\"");
        }
        return fetchWallpapers(options);
    }

    private Observable<CategoryList> fetchCategories() {
        return mService.getCategories()
                .map(new Func1<HashMap<String, Category>, CategoryList>() {
                    @Override
                    public CategoryList call(HashMap<String, Category> categoriesMap) {
                        CategoryList categoryList = new CategoryList();
                        // The map keys are dropped, and categories arrive in HashMap iteration
                        // order, which is unspecified.
                        categoryList.setCategories(new ArrayList<>(categoriesMap.values()));
                        return categoryList;
                    }
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    // helper method to check if image view count has already been incremented on this device
    private boolean isViewCounted(Wallpaper wallpaper) {
        // A wallpaper without an id counts as already counted, so incrementViewCount sends nothing
        // for it.
        if (wallpaper.getId() != null) {
            return Prefs.getBoolean(wallpaper.getId());
        }
        return true;
    }

    // helper method to remember an already counted wallpaper
    private void rememberViewCounted(Wallpaper wallpaper) {
        if (wallpaper.getId() != null && !wallpaper.getId().isEmpty()) {
            Prefs.putBoolean(wallpaper.getId(), true);
        }
    }

    @Override
    public Observable<WallpaperList> loadNewest(String endingAt) {
        return fetchWallpapersEndingAt(endingAt);
    }

    @Override
    public Observable<WallpaperList> loadMostViewed(int endingAt) {
        Map<String, String> options = new LinkedHashMap<>();
        options.put("orderBy", "\"viewedCount\"");
        options.put("limitToLast", Integer.toString(80));
        // An endingAt of 0 or less omits endAt. Otherwise the value is sent unquoted as a number,
        // for example endAt=500.
        if (endingAt > 0) {
            options.put("endAt", String.valueOf(endingAt));
        }
        return fetchWallpapers(options);
    }

    @Override
    public Observable<WallpaperList> loadWallpapersByCategory(String category) {
        // A plain HashMap, so parameter order is not fixed. A null category sends only orderBy and
        // a limitToLast of 300.
        Map<String, String> options = new HashMap<>();
        options.put("orderBy", "\"category\"");
        if (category != null) {
            options.put("equalTo", "\"" + category + "\"");
        }
        options.put("limitToLast", String.valueOf(300));
        return fetchWallpapers(options);
    }

    @Override
    public Observable<CategoryList> loadCategories() {
        return fetchCategories();
    }

    @Override
    public Observable<Void> incrementViewCount(final Wallpaper wallpaper) {
        // A wallpaper already counted emits a single null immediately. Otherwise the client runs a
        // GET for the current record, followed by a PATCH.
        return !isViewCounted(wallpaper) ?
                mService.getWallpaperById(wallpaper.getId())
                .flatMap(new Func1<Wallpaper, Observable<Void>>() {
                    @Override
                    public Observable<Void> call(Wallpaper fetched) {
                        // The fetched record carries no id (the id is its key), so the argument's
                        // id is used. The new count is the fetched value plus one, e.g. 41
                        // becomes 42.
                        return mService.updateWallpaperViewCount(wallpaper.getId(),
                                new ViewedCountRequest(fetched.getViewedCount() + 1));
                    }
                }).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnNext(new Action1<Void>() {
                            @Override
                            public void call(Void aVoid) {
                                // Runs only after the PATCH emits, so a failed request leaves the
                                // wallpaper unmarked and a later call tries again.
                                rememberViewCounted(wallpaper);
                            }
                        })
                : Observable.just((Void) null);
    }
}
