/*
 * Shows wallpapers from an offset-paged loader. Each page delivered replaces the shown list
 * through setWallpapers. Pages are asked for through loadNextPage when the list's end is reached,
 * on each retry, and once 400 ms after binding. Results come back separately through
 * observeNextPage, so requesting and receiving are two decoupled streams. A wallpaper click opens
 * it through StartActivity.
 */
package presenters;

import activities.StartActivity;

import android.util.Log;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import model.wallpaper.WallpaperList;
import rx.subscriptions.CompositeSubscription;
import rx.Observable;
import rx.functions.Action1;
import rx.functions.Actions;
import views.DataState;
import views.ListWallpapersView;
import wallpaper.data.OffsetPagedLoader;

public class DelayedWallpapersPresenter extends ViewPresenter<ListWallpapersView, OffsetPagedLoader> {
    public DelayedWallpapersPresenter(ListWallpapersView view, OffsetPagedLoader model) {
        super(view, model);
    }

    @Override
    protected void bind(CompositeSubscription subscriptions) {
        // IOException maps to ERROR_NETWORK and any other error to ERROR_SERVICE, in doOnError, so
        // the subscriber's own error handler has nothing left to do. retry subscribes again after an
        // error, so later pages still arrive.
        subscriptions.add(model.observeNextPage()
                .doOnError(new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Log.e(DelayedWallpapersPresenter.class.getSimpleName(), "Error while retrieving wallpapers.");
                        view.setViewState(throwable instanceof IOException ? DataState.ERROR_NETWORK : DataState.ERROR_SERVICE);
                    }
                })
                .retry()
                .share()
                .subscribe(new Action1<WallpaperList>() {
                    @Override
                    public void call(WallpaperList wallpapers) {
                        view.setWallpapers(wallpapers);
                    }
                }, Actions.empty()));

        // End-reached and retry events both ask for the next page, but only a retry shows LOADING
        // first.
        subscriptions.add(Observable.merge(view.getEndReachedObservable(), view.getRetryObservable().doOnNext(new Action1<Object>() {
            @Override
            public void call(Object o) {
                view.setViewState(DataState.LOADING);
            }
        }))
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object event) {
                        model.loadNextPage();
                    }
                }));

        // The first page is asked for 400 ms after binding, on the computation scheduler that
        // delay uses by default, so loadNextPage runs off the main thread here. The subscription
        // is not added to subscriptions, so unsubscribe does not cancel it.
        Observable.just(new Object()).delay(400, TimeUnit.MILLISECONDS).subscribe(new Action1<Object>() {
            @Override
            public void call(Object object) {
                model.loadNextPage();
            }
        });
        

        subscriptions.add(view.getWallpaperClickedListenerObservable()
                .subscribe(new Action1<ListWallpapersView.WallpaperClick>() {
                    @Override
                    public void call(ListWallpapersView.WallpaperClick wallpaperClick) {
                        // Any other context type makes the click do nothing, because openWallpaper
                        // is reached through the StartActivity cast.
                        if(view.getContext() instanceof StartActivity){
                            ((StartActivity)view.getContext()).openWallpaper(wallpaperClick.getImageView(), wallpaperClick.getWallpaper());
                        }
                    }
                }));
    }

}
