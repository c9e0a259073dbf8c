/*
 * Searches wallpapers for one fixed category and shows the results on the view, first once at bind
 * time and then again on every retry. A click on a wallpaper opens it through
 * WallpapersForCategoryActivity. Two separate subscriptions carry the searches. The retry one
 * swallows its errors so it keeps listening. The one-off one handles its error in the subscriber,
 * which ends it. That costs nothing, since it has only one item. Both map IOException to
 * ERROR_NETWORK and any other error to ERROR_SERVICE.
 */
package presenters;

import activities.WallpapersForCategoryActivity;

import android.util.Log;

import java.io.IOException;

import model.wallpaper.WallpaperList;
import rx.subscriptions.CompositeSubscription;
import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;
import views.DataState;
import views.ListWallpapersView;
import wallpaper.data.SearchLoader;

public class CategoryWallpapersPresenter extends ViewPresenter<ListWallpapersView, SearchLoader> {

    /**
     * Fixed at construction and passed unchanged to every search, so one presenter always serves
     * one category.
     */
    private final String category;

    public CategoryWallpapersPresenter(ListWallpapersView view, SearchLoader model, String category) {
        super(view, model);
        this.category = category;
    }

    @Override
    protected void bind(CompositeSubscription subscriptions) {
        // Each retry sets LOADING and searches the same category again. Retries run side by side
        // and may finish out of order. A failed search ends only itself, so retry keeps working.
        subscriptions.add(view.getRetryObservable()
                .doOnNext(new Action1<Object>() {
                    @Override
                    public void call(Object o) {
                        view.setViewState(DataState.LOADING);
                    }
                })
                .flatMap(new Func1<Object, Observable<WallpaperList>>() {
                    @Override
                    public Observable<WallpaperList> call(Object o) {
                        return model.search(category)
                                .doOnError(new Action1<Throwable>() {
                                    @Override
                                    public void call(Throwable throwable) {
                                        Log.e(CategoryWallpapersPresenter.class.getSimpleName(), "Error while retrieving wallpapers.");
                                        view.setViewState(throwable instanceof IOException ? DataState.ERROR_NETWORK : DataState.ERROR_SERVICE);
                                    }
                                })
                                .onErrorResumeNext(Observable.<WallpaperList>empty());
                    }
                })
                .share()
                .subscribe(new Action1<WallpaperList>() {
                    @Override
                    public void call(WallpaperList wallpapers) {
                        view.setWallpapers(wallpapers);
                    }
                }));

        // Observable.just emits at once, so LOADING is set while bind is still running, before
        // start returns. The search result or error then arrives whenever the model delivers it.
        subscriptions.add(Observable.just(new Object())
                .doOnNext(new Action1<Object>() {
                    @Override
                    public void call(Object o) {
                        view.setViewState(DataState.LOADING);
                    }
                })
                .flatMap(new Func1<Object, Observable<WallpaperList>>() {
                    @Override
                    public Observable<WallpaperList> call(Object o) {
                        return model.search(category);
                    }
                })
                .subscribe(new Action1<WallpaperList>() {
                    @Override
                    public void call(WallpaperList wallpapers) {
                        view.setWallpapers(wallpapers);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Log.e(CategoryWallpapersPresenter.class.getSimpleName(), "Error while retrieving wallpapers.");
                        view.setViewState(throwable instanceof IOException ? DataState.ERROR_NETWORK : DataState.ERROR_SERVICE);
                    }
                }));


        subscriptions.add(view.getWallpaperClickedListenerObservable()
                .subscribe(new Action1<ListWallpapersView.WallpaperClick>() {
                    @Override
                    public void call(ListWallpapersView.WallpaperClick wallpaperClick) {
                        // Any other context type makes the click do nothing, because openWallpaper
                        // is reached through the WallpapersForCategoryActivity cast.
                        if(view.getContext() instanceof WallpapersForCategoryActivity){
                            ((WallpapersForCategoryActivity)view.getContext()).openWallpaper(wallpaperClick.getImageView(), wallpaperClick.getWallpaper());
                        }
                    }
                }));
    }
}
