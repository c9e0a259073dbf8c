/*
 * Pairs a WallpaperAdapter with a ListWallpapersPresenter over an ObjectIdPagedLoader, which pages
 * back by id and emits only each new page.
 */
package fragments;

import adapters.WallpaperAdapter;

import android.support.v7.widget.RecyclerView;

import api.WallpaperApiClient;

import presenters.BasePresenter;
import presenters.ListWallpapersPresenter;

import views.ListWallpapersView;

import wallpaper.data.ObjectIdPagedLoader;

/**
 * The New tab: newest wallpapers first, older pages as the list scrolls.
 */
public class NewWallpapersFragment extends BaseListFragment {

    @Override
    protected RecyclerView.Adapter createAdapter() {
        return new WallpaperAdapter();
    }

    @Override
    protected BasePresenter createPresenter(ListWallpapersView view) {
        // A fresh loader per view, so paging restarts from the newest whenever the view is
        // recreated.
        return new ListWallpapersPresenter(view, new ObjectIdPagedLoader(WallpaperApiClient.getInstance()));
    }
}
