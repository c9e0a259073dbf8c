/*
 * Each request asks loadNewest for records up to oldestId, which is null on the first request.
 * onPage keeps only records strictly older, sorts them by id descending, and moves oldestId to the
 * last one. Ids are compared as strings, so older means lexicographically smaller.
 */
package wallpaper.data;

import api.WallpaperApi;

import java.util.ArrayList;
import java.util.List;

import model.wallpaper.Wallpaper;
import model.wallpaper.WallpaperList;

import rx.Observable;

/**
 * Pages the newest wallpapers backwards by id. Each emission holds only the new page, newest
 * first, in a fresh list.
 */
public class ObjectIdPagedLoader extends PagedLoader {

    private final WallpaperApi api;
    /**
     * Id of the oldest wallpaper emitted so far; null until the first page arrives.
     */
    private String oldestId;

    public ObjectIdPagedLoader(WallpaperApi api) {
        this.api = api;
    }

    @Override
    protected Observable<WallpaperList> requestNextPage() {
        return api.loadNewest(oldestId);
    }

    @Override
    protected WallpaperList onPage(WallpaperList wallpapers) {
        // endAt is inclusive, so the record at the boundary (already shown) comes back.
        List<Wallpaper> fresh = new ArrayList<>();
        for (Wallpaper wallpaper : wallpapers.getWallpapers()) {
            if (oldestId == null || wallpaper.getId().compareTo(oldestId) < 0) {
                fresh.add(wallpaper);
            }
        }
        WallpaperList page = new WallpaperList().setWallpapers(fresh).sortByIdDescending();
        if (page.getSize() > 0) {
            // Left as is when every record was dropped, so the next request uses the same bound
            // again.
            oldestId = page.getWallpaper(page.getSize() - 1).getId();
        }
        return page;
    }
}
