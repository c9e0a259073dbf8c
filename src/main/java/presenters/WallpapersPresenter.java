/*
 * Shows the favorite wallpapers from a store, replacing the shown list each time the store emits.
 * A wallpaper click opens it through StartActivity. A favorites error is only logged, and the
 * error ends that subscription. After an error, later changes are not shown until start binds
 * again.
 */
package presenters;

import activities.StartActivity;

import android.util.Log;

import model.wallpaper.WallpaperList;
import rx.subscriptions.CompositeSubscription;
import rx.functions.Action1;
import views.ListWallpapersView;
import wallpaper.data.FavoritesStore;

public class WallpapersPresenter extends ViewPresenter<ListWallpapersView, FavoritesStore> {
    public WallpapersPresenter(ListWallpapersView view, FavoritesStore model) {
        super(view, model);
    }

    @Override
    protected void bind(CompositeSubscription subscriptions) {
        subscriptions.add(model.observeFavorites()
                .subscribe(new Action1<WallpaperList>() {

                    @Override
                    public void call(WallpaperList wallpapers) {
                        view.setWallpapers(wallpapers);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // The throwable itself is not logged, so only the fixed message shows the
                        // failure.
                        Log.e(WallpapersPresenter.class.getSimpleName(), "Error while retrieving wallpapers.");
                    }
                }));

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
