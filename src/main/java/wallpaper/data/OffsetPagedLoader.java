package wallpaper.data;

import api.WallpaperApi;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import model.wallpaper.Wallpaper;
import model.wallpaper.WallpaperList;

import rx.Observable;
import rx.exceptions.CompositeException;
import rx.exceptions.OnErrorNotImplementedException;
import rx.functions.Action1;
import rx.subjects.PublishSubject;

/**
 * Pages the most viewed wallpapers downwards by viewedCount. Each emission is a fresh copy of
 * the whole list loaded so far, most viewed first; results arrive on the main thread.
 */
public class OffsetPagedLoader {

    private final WallpaperApi api;
    private PublishSubject<WallpaperList> pages = PublishSubject.create();
    private final WallpaperList loaded = new WallpaperList();
    private final Set<String> loadedIds = new HashSet<>();
    private boolean loading;

    public OffsetPagedLoader(WallpaperApi api) {
        this.api = api;
    }

    public synchronized Observable<WallpaperList> observeNextPage() {
        return pages.asObservable();
    }

    /**
     * Requests the page ending at the lowest viewedCount shown (no bound for the first page).
     * Ignored while a request is in flight. May be called from any thread.
     */
    public synchronized void loadNextPage() {
        if (loading) {
            return;
        }
        loading = true;
        int endAt = loaded.getSize() == 0 ? 0 : loaded.getWallpaper(loaded.getSize() - 1).getViewedCount();
        api.loadMostViewed(endAt).subscribe(new Action1<WallpaperList>() {
            @Override
            public void call(WallpaperList wallpapers) {
                onPage(wallpapers);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                onFailure(throwable);
            }
        });
    }

    private void onPage(WallpaperList wallpapers) {
        PublishSubject<WallpaperList> target;
        WallpaperList all;
        synchronized (this) {
            // endAt is inclusive, so records tied at the boundary come back: skip those shown.
            for (Wallpaper wallpaper : wallpapers.sortByViewedCount().getWallpapers()) {
                if (loadedIds.add(wallpaper.getId())) {
                    loaded.addWallpaper(wallpaper);
                }
            }
            loaded.sortByViewedCount();
            all = new WallpaperList().setWallpapers(new ArrayList<>(loaded.getWallpapers()));
            loading = false;
            target = pages;
        }
        target.onNext(all);
    }

    private void onFailure(Throwable throwable) {
        PublishSubject<WallpaperList> failed;
        synchronized (this) {
            // The failed subject is terminated; later observers get a fresh one.
            failed = pages;
            pages = PublishSubject.create();
            loading = false;
        }
        try {
            failed.onError(throwable);
        } catch (OnErrorNotImplementedException | CompositeException ignored) {
            // Observers subscribed without an onError (the presenters, after their doOnError)
            // rethrow the error here; it has been delivered, so it must not crash the main thread.
        }
    }
}
