/*
 * Builds a growing wallpaper list from a loader paged by object id. Each page delivered is
 * appended through addWallpapers instead of replacing the list. Pages are requested at bind time,
 * when the list's end is reached, and on each retry. Results arrive on a separate stream from
 * observeNextPage. A wallpaper click opens it through StartActivity.
 */
package presenters;

import activities.StartActivity;

import android.util.Log;

import java.io.IOException;

import model.wallpaper.WallpaperList;
import rx.subscriptions.CompositeSubscription;
import rx.Observable;
import rx.functions.Action1;
import rx.functions.Actions;
import views.DataState;
import views.ListWallpapersView;
import wallpaper.data.ObjectIdPagedLoader;

public class ListWallpapersPresenter extends ViewPresenter<ListWallpapersView, ObjectIdPagedLoader> {
    public ListWallpapersPresenter(ListWallpapersView view, ObjectIdPagedLoader model) {
        super(view, model);
    }

    @Override
    protected void bind(CompositeSubscription subscriptions) {
        // Errors set the error state from the exception type in doOnError, so the subscriber's own
        // error handler has nothing left to do. retry subscribes again after an error, so the next
        // loadNextPage still brings its page.
        subscriptions.add(model.observeNextPage()
                .doOnError(new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Log.e(ListWallpapersPresenter.class.getSimpleName(), "Error while retrieving wallpapers.");
                        view.setViewState(throwable instanceof IOException ? DataState.ERROR_NETWORK : DataState.ERROR_SERVICE);
                    }
                })
                .retry()
                .share()
                .subscribe(new Action1<WallpaperList>() {
                    @Override
                    public void call(WallpaperList wallpapers) {
                        view.addWallpapers(wallpapers);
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

        // The first page is asked for right after the page subscription is in place, so whatever
        // this request delivers already has an observer.
        model.loadNextPage();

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
