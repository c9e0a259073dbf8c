package wallpaper.data;

import api.WallpaperApi;

import java.util.ArrayList;
import java.util.List;

import model.wallpaper.Wallpaper;
import model.wallpaper.WallpaperList;

import rx.Observable;
import rx.exceptions.CompositeException;
import rx.exceptions.OnErrorNotImplementedException;
import rx.functions.Action1;
import rx.subjects.PublishSubject;

/**
 * Pages the newest wallpapers backwards by id. Each emission holds only the new page, newest
 * first, in a fresh list; results arrive on the main thread.
 */
public class ObjectIdPagedLoader {

    private final WallpaperApi api;
    private PublishSubject<WallpaperList> pages = PublishSubject.create();
    /**
     * Id of the oldest wallpaper emitted so far; null until the first page arrives.
     */
    private String oldestId;
    private boolean loading;

    public ObjectIdPagedLoader(WallpaperApi api) {
        this.api = api;
    }

    public synchronized Observable<WallpaperList> observeNextPage() {
        return pages.asObservable();
    }

    /**
     * Requests the page ending at the oldest id shown. Ignored while a request is in flight, so
     * repeated end-reached events do not load the same page twice.
     */
    public synchronized void loadNextPage() {
        if (loading) {
            return;
        }
        loading = true;
        final String endAt = oldestId;
        api.loadNewest(endAt).subscribe(new Action1<WallpaperList>() {
            @Override
            public void call(WallpaperList wallpapers) {
                onPage(endAt, wallpapers);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                onFailure(throwable);
            }
        });
    }

    private void onPage(String endAt, WallpaperList wallpapers) {
        PublishSubject<WallpaperList> target;
        WallpaperList page;
        synchronized (this) {
            // endAt is inclusive, so the record at the boundary (already shown) comes back.
            List<Wallpaper> fresh = new ArrayList<>();
            for (Wallpaper wallpaper : wallpapers.getWallpapers()) {
                if (endAt == null || wallpaper.getId().compareTo(endAt) < 0) {
                    fresh.add(wallpaper);
                }
            }
            page = new WallpaperList().setWallpapers(fresh).sortByIdDescending();
            if (page.getSize() > 0) {
                oldestId = page.getWallpaper(page.getSize() - 1).getId();
            }
            loading = false;
            target = pages;
        }
        target.onNext(page);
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
