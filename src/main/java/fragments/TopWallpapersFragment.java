/*
 * Pairs a WallpaperAdapter with a DelayedWallpapersPresenter over an OffsetPagedLoader, which
 * pages down by view count and emits the whole list loaded so far.
 */
package fragments;

import adapters.WallpaperAdapter;

import android.support.v7.widget.RecyclerView;

import api.WallpaperApiClient;

import presenters.BasePresenter;
import presenters.DelayedWallpapersPresenter;

import views.ListWallpapersView;

import wallpaper.data.OffsetPagedLoader;

/**
 * The Top tab: most viewed wallpapers first, further pages as the list scrolls.
 */
public class TopWallpapersFragment extends BaseListFragment {

    @Override
    protected RecyclerView.Adapter createAdapter() {
        return new WallpaperAdapter();
    }

    @Override
    protected BasePresenter createPresenter(ListWallpapersView view) {
        // A new loader per view, so its loaded list starts empty again after the view is
        // recreated.
        return new DelayedWallpapersPresenter(view, new OffsetPagedLoader(WallpaperApiClient.getInstance()));
    }
}
