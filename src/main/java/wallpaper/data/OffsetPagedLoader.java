/*
 * Collects every distinct wallpaper in loaded, with loadedIds rejecting repeats, and re-sorts
 * after each page. The next request is bounded by the viewedCount of the last, least viewed,
 * entry.
 */
package wallpaper.data;

import api.WallpaperApi;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import model.wallpaper.Wallpaper;
import model.wallpaper.WallpaperList;

import rx.Observable;

/**
 * Pages the most viewed wallpapers downwards by viewedCount. Each emission is a fresh copy of
 * the whole list loaded so far, most viewed first.
 */
public class OffsetPagedLoader extends PagedLoader {

    private final WallpaperApi api;
    private final WallpaperList loaded = new WallpaperList();
    private final Set<String> loadedIds = new HashSet<>();

    public OffsetPagedLoader(WallpaperApi api) {
        this.api = api;
    }

    /**
     * Ends at the lowest viewedCount shown; the first page has no bound.
     */
    @Override
    protected Observable<WallpaperList> requestNextPage() {
        // The first page passes 0. Otherwise, if the last shown has 42 views, the next page ends
        // at 42, which repeats ties.
        return api.loadMostViewed(loaded.getSize() == 0 ? 0 : loaded.getWallpaper(loaded.getSize() - 1).getViewedCount());
    }

    @Override
    protected WallpaperList onPage(WallpaperList wallpapers) {
        // endAt is inclusive, so records tied at the boundary come back: skip those shown.
        for (Wallpaper wallpaper : wallpapers.getWallpapers()) {
            if (loadedIds.add(wallpaper.getId())) {
                loaded.addWallpaper(wallpaper);
            }
        }
        loaded.sortByViewedCount();
        // A copy, so a list already emitted does not change as later pages are merged into loaded.
        return new WallpaperList().setWallpapers(new ArrayList<>(loaded.getWallpapers()));
    }
}
