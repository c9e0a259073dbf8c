/*
 * Retrofit description of the wallpaper backend's JSON endpoints. It covers list queries against
 * wallpapers.json that return objects keyed by id, the category map, and reading and updating a
 * single wallpaper by id.
 */
package api;

import java.util.HashMap;
import java.util.Map;

import model.wallpaper.Category;
import model.wallpaper.ViewedCountRequest;
import model.wallpaper.Wallpaper;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.PATCH;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

import rx.Observable;

public interface WallpaperSearchApiService {

    /**
     * The leading slash makes each path resolve against the host root, dropping any path in the
     * base URL. Option values are sent as given, so callers add any JSON quotes themselves.
     */
    @GET("/wallpapers.json")
    Observable<HashMap<String, Wallpaper>> getWallpapers(
            @QueryMap Map<String, String> options);

    @GET("/wallpapers.json")
    Observable<HashMap<String, Wallpaper>> getWallpapers(
            @Query("orderBy") String orderBy,
            @Query("startAt") int startAt);

    @GET("/wallpapers.json")
    Observable<HashMap<String, Wallpaper>> getWallpapers();

    @GET("/wallpapers.json")
    Observable<HashMap<String, Wallpaper>> getWallpapersByEqualTo(
            @Query("orderBy") String orderBy,
            @Query("equalTo") String equalTo);

    @GET("/wallpapers-categories.json")
    Observable<HashMap<String, Category>> getCategories();

    /**
     * The response body is a single wallpaper object, deserialized by the Gson converter.
     */
    @GET("/wallpapers/{objectId}.json")
    Observable<Wallpaper> getWallpaperById(
            @Path("objectId") String objectId);

    /**
     * The body is serialized by the Gson converter set on the Retrofit builder, and the Void
     * result carries no content.
     */
    @PATCH("/wallpapers/{objectId}.json")
    Observable<Void> updateWallpaperViewCount(
            @Path("objectId") String objectId,
            @Body ViewedCountRequest viewedCountRequest);
}
