/*
 * Supplies the category grid's pieces to BaseListFragment: a CategoryAdapter, and a
 * CategoriesPresenter fed by a WallpaperListLoader over the shared API client.
 */
package fragments;

import adapters.CategoryAdapter;

import android.support.v7.widget.RecyclerView;

import api.WallpaperApiClient;

import presenters.BasePresenter;
import presenters.CategoriesPresenter;

import views.ListWallpapersView;

import wallpaper.data.WallpaperListLoader;

/**
 * The Categories tab: the category grid.
 */
public class CategoriesFragment extends BaseListFragment {

    @Override
    protected RecyclerView.Adapter createAdapter() {
        return new CategoryAdapter();
    }

    @Override
    protected BasePresenter createPresenter(ListWallpapersView view) {
        // Each new view gets a new loader; only the API client instance is shared.
        return new CategoriesPresenter(view, new WallpaperListLoader(WallpaperApiClient.getInstance()));
    }
}
