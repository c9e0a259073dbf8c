/*
 * loadNextPage subscribes to the subclass's request and runs each answer through onPage under the
 * object lock. It then publishes the result, or the error, as a Notification on pages, and
 * observeNextPage dematerializes that back into onNext or onError. The loading flag lets only one
 * request run at a time.
 */
package wallpaper.data;

import model.wallpaper.WallpaperList;

import rx.Notification;
import rx.Observable;
import rx.functions.Action1;
import rx.subjects.PublishSubject;

/**
 * Requests pages one at a time and emits each, on the main thread, to observeNextPage; an API
 * error reaches its subscribers as onError. The pages themselves stay open, so a subscriber that
 * subscribes again after an error gets the pages that later loadNextPage calls bring.
 */
abstract class PagedLoader {

    private final PublishSubject<Notification<WallpaperList>> pages = PublishSubject.create();
    private boolean loading;

    /** The request for the page after those emitted so far. */
    protected abstract Observable<WallpaperList> requestNextPage();

    /** Turns the answer into the emission, and keeps what the next request needs. */
    protected abstract WallpaperList onPage(WallpaperList wallpapers);

    public Observable<WallpaperList> observeNextPage() {
        // An error Notification ends this subscriber's stream, while the subject itself keeps
        // emitting to later subscribers.
        return pages.dematerialize();
    }

    /**
     * Ignored while a request is in flight, so repeated end-reached events do not load the same
     * page twice. May be called from any thread.
     */
    public synchronized void loadNextPage() {
        if (loading) {
            return;
        }
        loading = true;
        requestNextPage().subscribe(new Action1<WallpaperList>() {
            @Override
            public void call(WallpaperList wallpapers) {
                WallpaperList page;
                synchronized (PagedLoader.this) {
                    page = onPage(wallpapers);
                    // Cleared together with onPage under the lock, so a loadNextPage arriving
                    // meanwhile sees the updated paging state.
                    loading = false;
                }
                // Published outside the lock, so subscriber code never runs while holding this
                // object's monitor.
                pages.onNext(Notification.createOnNext(page));
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                synchronized (PagedLoader.this) {
                    loading = false;
                }
                pages.onNext(Notification.<WallpaperList>createOnError(throwable));
            }
        });
    }
}
