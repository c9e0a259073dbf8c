/*
 * Drives the wallpaper detail screen from several view event streams, all held in the container
 * that start supplies. The loading state of the current wallpaper sets the filter busy flag, the
 * set-wallpaper switch, the spinner and an error toast. A filter click loads a filtered full-size
 * bitmap of the current wallpaper. Each wallpaper shown, once it has stayed for 500 ms, loads a
 * list of filtered thumbnails. Every wallpaper shown is also passed to submitWallpaper. Each load
 * that fails shows or logs its error and ends only itself.
 */
package presenters;

import android.graphics.Bitmap;
import android.util.Log;
import android.widget.Toast;

import java.util.List;
import java.util.concurrent.TimeUnit;

import com.google.firebase.analytics.FirebaseAnalytics;
import es.dmoral.toasty.Toasty;
import global.AnalyticsEvents;
import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;
import model.wallpaper.FilteredBitmap;
import model.wallpaper.Wallpaper;
import ro.zonep.wallpapers.R;
import rx.subscriptions.CompositeSubscription;
import views.WallpaperView;
import wallpaper.data.PhotoFilterLoader;
import wallpaper.data.StatusHolder;

public class WallpaperDetailPresenter extends ViewPresenter<WallpaperView, PhotoFilterLoader> {
    /**
     * This holder is read only by bindLoadingState, where a BAD status makes the spinner show
     * while a wallpaper loads. Nothing in this presenter sets its status.
     */
    private StatusHolder connectionQuality = new StatusHolder();
    public WallpaperDetailPresenter(WallpaperView view, PhotoFilterLoader model) {
        super(view, model);
    }


    /**
     * Every event sets all three flags, so each event fully replaces the earlier state. For
     * example, WALLPAPER_LOADING with status GOOD marks filters busy, turns off set-wallpaper and
     * hides the spinner. WALLPAPER_LOADED clears the busy flag and turns on set-wallpaper.
     */
    private void bindLoadingState(CompositeSubscription subscriptions) {
        subscriptions.add(view.getCurrentWallpaperLoadingStateObservable().subscribe(
                new Action1<WallpaperView.WallpaperEvent>() {
                    @Override
                    public void call(WallpaperView.WallpaperEvent event) {
                        Log.i(WallpaperDetailPresenter.class.getSimpleName(), "Wallpaperstate is " + event);
                        view.setFiltersLoading(event == WallpaperView.WallpaperEvent.WALLPAPER_LOADING);
                        view.setCouldSetWallpaper(event == WallpaperView.WallpaperEvent.WALLPAPER_LOADED);
                        view.setLoadingVisible(event == WallpaperView.WallpaperEvent.WALLPAPER_LOADING
                                && connectionQuality.getStatus() == StatusHolder.Status.BAD);


                        // should display error
                        if (event == WallpaperView.WallpaperEvent.WALLPAPER_LOADING_ERROR) {

                            Toasty.error(view.getContext(),
                                    view.getContext().getString(R.string.error_loading_wallpaper),
                                    Toast.LENGTH_SHORT).show();
                        }

                    }
                }
        ));
    }

    private void bindFilters(CompositeSubscription subscriptions) {
        // The busy flag is set before switchMap runs, so the view shows a filter as busy even
        // while an earlier one is still loading.
        subscriptions.add(view.getOnFilterClickedObservable()
                .doOnNext(new Action1<FilteredBitmap.FilterType>() {
                    @Override
                    public void call(FilteredBitmap.FilterType filterType) {
                        view.setFiltersLoading(true);
                    }
                })
                .switchMap(new Func1<FilteredBitmap.FilterType, Observable<Bitmap>>() {
                    @Override
                    public Observable<Bitmap> call(FilteredBitmap.FilterType filterType) {
                        // track filtre selectate

                        AnalyticsEvents.logSelectContent(FirebaseAnalytics.getInstance(view.getContext()), "SelectFilter_" + filterType);


                        // With no current wallpaper the result is empty, so nothing clears the
                        // busy flag set above. Height is passed before width. A click drops the
                        // load of the click before, so the last filter clicked is the one shown.
                        return view.getCurrentWallpaper() != null ? model.loadFilteredBitmap(view.getCurrentWallpaper().getOriginalWallpaperUrl(), view.getCurrentWallpaper().getOriginalWallpaperHeight(), view.getCurrentWallpaper().getOriginalWallpaperWidth(), filterType)
                                .doOnError(new Action1<Throwable>() {
                                    @Override
                                    public void call(Throwable throwable) {
                                        // A failed load ends only itself, so later filter clicks
                                        // are still handled.
                                        view.setFiltersLoading(false);

                                        Toasty.error(view.getContext(),
                                                "Error " + throwable.getMessage(),
                                                Toast.LENGTH_SHORT).show();
                                    }
                                })
                                .onErrorResumeNext(Observable.<Bitmap>empty()) : Observable.<Bitmap>empty();
                    }
                })
                .share()
                .subscribe(new Action1<Bitmap>() {
                    // A delivered bitmap both replaces the shown image and clears the busy flag.
                    // Only the last filter clicked reaches here, because switchMap drops earlier
                    // loads.
                    @Override
                    public void call(Bitmap bitmap) {
                        view.setProcessedImage(bitmap);
                        view.setFiltersLoading(false);
                    }
                }));
    }

    private void bindThumbnails(CompositeSubscription subscriptions) {
        // Debounce passes a wallpaper on only after 500 ms with no newer one. For example, three
        // wallpapers swiped within 500 ms load thumbnails for the third alone. Loads that do start
        // run side by side through flatMap, so thumbnails can arrive out of order.
        subscriptions.add(view.getWallpaperObservable()
                .debounce(500, TimeUnit.MILLISECONDS)
                .flatMap(new Func1<Wallpaper, Observable<List<FilteredBitmap>>>() {
                    @Override
                    public Observable<List<FilteredBitmap>> call(Wallpaper wallpaper) {
                        // A failed load ends only itself, so the next wallpaper gets its thumbnails.
                        return model.loadFilteredPhotos(wallpaper.getThumbnailWallpaperUrl())
                                .doOnError(new Action1<Throwable>() {
                                    @Override
                                    public void call(Throwable throwable) {
                                        Toasty.error(view.getContext(),
                                                "Error " + throwable.getMessage(),
                                                Toast.LENGTH_SHORT).show();
                                    }
                                })
                                .onErrorResumeNext(Observable.<List<FilteredBitmap>>empty());
                    }
                })
                .share()
                .subscribe(new Action1<List<FilteredBitmap>>() {
                    @Override
                    public void call(List<FilteredBitmap> thumbnails) {
                        view.setThumbnails(thumbnails);
                    }
                }));

        // There is no debounce here, so every wallpaper emitted gets its own submitWallpaper call.
        // A failed call ends only itself, so later wallpapers are still counted.
        subscriptions.add(view.getWallpaperObservable()
                .flatMap(new Func1<Wallpaper, Observable<Void>>() {
                    @Override
                    public Observable<Void> call(Wallpaper wallpaper) {
                        return model.submitWallpaper(wallpaper)
                                .doOnError(new Action1<Throwable>() {
                                    @Override
                                    public void call(Throwable throwable) {
                                        Log.e(WallpaperDetailPresenter.class.getSimpleName(), "Error while retrieving wallpapers. " + throwable.getMessage());
                                    }
                                })
                                .onErrorResumeNext(Observable.<Void>empty());
                    }
                })
                .share()
                .subscribe(new Action1<Void>() {
                    @Override
                    public void call(Void aVoid) {
                        // Runs once for each item that submitWallpaper emits. Observables that
                        // complete without emitting log nothing here.
                        Log.i(WallpaperDetailPresenter.class.getSimpleName(), "Wallpaper viewedCountUpdated");
                    }
                }));
    }

    @Override
    protected void bind(CompositeSubscription subscriptions) {
        // Each helper adds its own subscriptions to the same container, so one unsubscribe ends
        // them all.
        bindThumbnails(subscriptions);
        bindFilters(subscriptions);
        bindLoadingState(subscriptions);
    }
}
