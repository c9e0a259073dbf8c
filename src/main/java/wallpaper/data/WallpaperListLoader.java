/*
 * Returns the API's category observable unchanged, adding no mapping, caching or error handling of
 * its own.
 */
package wallpaper.data;

import api.WallpaperApi;

import model.wallpaper.CategoryList;

import rx.Observable;

/**
 * Loads the category list for the Categories tab.
 */
public class WallpaperListLoader {

    private final WallpaperApi api;

    public WallpaperListLoader(WallpaperApi api) {
        this.api = api;
    }

    public Observable<CategoryList> load() {
        return api.loadCategories();
    }
}
