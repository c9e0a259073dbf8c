/*
 * Loads the category list once, one second after binding, and again on every retry, and shows each
 * list on the view. A category click opens the wallpaper screen for that category. Both load
 * triggers merge into one stream. The retry trigger sets LOADING before its load. Each load that
 * fails logs the error and maps IOException to ERROR_NETWORK and any other error to ERROR_SERVICE.
 * The click opens the screen only when the view's context is a StartActivity.
 */
package presenters;

import activities.StartActivity;
import activities.WallpapersForCategoryActivity;

import android.content.Intent;
import android.util.Log;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;
import model.wallpaper.CategoryList;
import rx.subscriptions.CompositeSubscription;
import views.DataState;
import views.ListWallpapersView;
import wallpaper.data.WallpaperListLoader;

public class CategoriesPresenter extends ViewPresenter<ListWallpapersView, WallpaperListLoader> {
    public CategoriesPresenter(ListWallpapersView listWallpapersView, WallpaperListLoader model) {
        super(listWallpapersView, model);
    }

    @Override
    protected void bind(CompositeSubscription subscriptions) {
        // The delayed single object starts the first load without any retry event, but unlike a
        // retry it sets no LOADING state before that load.
        subscriptions.add(Observable.merge(
                        view.getRetryObservable()
                                .doOnNext(new Action1<Object>() {
                                    @Override
                                    public void call(Object o) {
                                        view.setViewState(DataState.LOADING);
                                    }
                                }),
                        Observable.just(new Object()).delay(1, TimeUnit.SECONDS))
                        .flatMap(new Func1<Object, Observable<CategoryList>>() {
                            @Override
                            public Observable<CategoryList> call(Object o) {
                                // flatMap runs loads side by side, so several quick retries can
                                // deliver lists in a different order than they were requested.
                                // A failed load ends only itself, so retry keeps working.
                                return model.load()
                                        .doOnError(new Action1<Throwable>() {
                                            @Override
                                            public void call(Throwable throwable) {
                                                // The message is added to the log text, so a
                                                // throwable with no message logs the word null.
                                                Log.e(CategoriesPresenter.class.getSimpleName(), "Error while retrieving categories. " + throwable.getMessage());
                                                view.setViewState(throwable instanceof IOException ? DataState.ERROR_NETWORK : DataState.ERROR_SERVICE);
                                            }
                                        })
                                        .onErrorResumeNext(Observable.<CategoryList>empty());
                            }
                        })
                        .share()
                        .subscribe(new Action1<CategoryList>() {
                            @Override
                            public void call(CategoryList categories) {
                                view.setCategories(categories);
                            }
                        }));

        subscriptions.add(view.getCategoryClickedListenerObservable()
                .subscribe(new Action1<ListWallpapersView.CategoryClick>() {
                    @Override
                    public void call(ListWallpapersView.CategoryClick categoryClick) {
                        // With any other context type the click is ignored, because
                        // startActivityForResult is reached through the StartActivity cast.
                        if (view.getContext() instanceof StartActivity) {
                            ((StartActivity)view.getContext())
                                    .startActivityForResult(new Intent(view.getContext(), WallpapersForCategoryActivity.class)
                                                    .putExtra("CategoryName", categoryClick.getCategory().getCategoryName())
                                                    .putExtra("Category", categoryClick.getCategory().getCategory())
                                            , 352);
                        }
                    }
                }));
    }

}
