/*
 * Declares the wallpaper backend operations the app uses. Each returns an RxJava Observable
 * emitting a wallpaper list, the category list, or completion of a view-count increment.
 */
package api;

import model.wallpaper.CategoryList;
import model.wallpaper.Wallpaper;
import model.wallpaper.WallpaperList;

import rx.Observable;

public interface WallpaperApi {

    Observable<WallpaperList> loadNewest(String endAt);

    Observable<WallpaperList> loadMostViewed(int endAt);

    Observable<WallpaperList> loadWallpapersByCategory(String category);

    Observable<CategoryList> loadCategories();

    Observable<Void> incrementViewCount(Wallpaper wallpaper);
}
