/*
 * Asks the API for one category's wallpapers and passes each emitted WallpaperList through
 * sortByIdDescending before subscribers receive it.
 */
package wallpaper.data;

import api.WallpaperApi;

import model.wallpaper.WallpaperList;

import rx.Observable;
import rx.functions.Func1;

/**
 * Loads the wallpapers of one category, newest first.
 */
public class SearchLoader {

    private final WallpaperApi api;

    public SearchLoader(WallpaperApi api) {
        this.api = api;
    }

    /**
     * Only successful emissions are mapped; an error from loadWallpapersByCategory skips the map
     * and reaches the subscriber's onError unchanged.
     */
    public Observable<WallpaperList> search(String category) {
        return api.loadWallpapersByCategory(category)
                .map(new Func1<WallpaperList, WallpaperList>() {
                    @Override
                    public WallpaperList call(WallpaperList wallpapers) {
                        return wallpapers.sortByIdDescending();
                    }
                });
    }
}
