/*
 * Lists one category's wallpapers with a WallpaperAdapter. A CategoryWallpapersPresenter drives
 * them, searching through a SearchLoader over the shared API client.
 */
package fragments;

import adapters.WallpaperAdapter;

import android.support.v7.widget.RecyclerView;

import api.WallpaperApiClient;

import presenters.BasePresenter;
import presenters.CategoryWallpapersPresenter;

import views.ListWallpapersView;

import wallpaper.data.SearchLoader;

/**
 * One category's wallpapers. The category key comes in the arguments under ARG_CATEGORY; without
 * arguments it is null.
 */
public class CategoryWallpapersFragment extends BaseListFragment {

    public static final String ARG_CATEGORY = "category";

    @Override
    protected RecyclerView.Adapter createAdapter() {
        return new WallpaperAdapter();
    }

    @Override
    protected BasePresenter createPresenter(ListWallpapersView view) {
        // Read each time the view is created. A fragment built without arguments hands null to the
        // presenter.
        String category = getArguments() != null ? getArguments().getString(ARG_CATEGORY) : null;
        return new CategoryWallpapersPresenter(view, new SearchLoader(WallpaperApiClient.getInstance()), category);
    }
}
