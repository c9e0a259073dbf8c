/*
 * Pairs a WallpaperAdapter with a WallpapersPresenter over a new FavoritesStore. Every store
 * shares the stored list and its change stream, so this list sees favourites changed elsewhere.
 */
package fragments;

import adapters.WallpaperAdapter;

import android.support.v7.widget.RecyclerView;

import presenters.BasePresenter;
import presenters.WallpapersPresenter;

import views.ListWallpapersView;

import wallpaper.data.FavoritesStore;

/**
 * The Favourites tab: the stored favourites, kept up to date as they change.
 */
public class FavoritesFragment extends BaseListFragment {

    @Override
    protected RecyclerView.Adapter createAdapter() {
        return new WallpaperAdapter();
    }

    @Override
    protected BasePresenter createPresenter(ListWallpapersView view) {
        return new WallpapersPresenter(view, new FavoritesStore());
    }
}
