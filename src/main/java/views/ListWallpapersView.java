/*
 * Shows a grid of either wallpapers or categories in a RecyclerView and switches among a dot
 * loader, the list, an empty-state text and an error panel with a retry button. onFinishInflate
 * binds the child views, so setAdapter and the data setters only work after inflation.
 * setWallpapers, addWallpapers and setCategories push data into the adapter and then choose a
 * DataState, which setViewState turns into visibility changes. Item clicks, retry taps and
 * reaching the end of the list leave the view through PublishSubjects exposed as Observables, and
 * each subscriber sees only events emitted after it subscribes.
 */
package views;

import adapters.CategoryAdapter;
import adapters.SpacingItemDecoration;
import adapters.WallpaperAdapter;

import activities.StartActivity;

import android.content.Context;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bhargavms.dotloader.DotLoader;

import model.wallpaper.Category;
import model.wallpaper.CategoryList;
import model.wallpaper.Wallpaper;
import model.wallpaper.WallpaperList;

import ro.zonep.wallpapers.R;

import rx.Observable;
import rx.subjects.PublishSubject;
import rx.subjects.Subject;

public class ListWallpapersView extends RelativeLayout {

    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private DotLoader loader;
    private TextView noDataView;
    private View errorDataView;
    private TextView errorDataTextView;
    private RecyclerView.Adapter adapter;
    /**
     * The no-argument Handler binds to the Looper of the thread that builds the view, so
     * refreshRunnable runs on that thread.
     */
    private Handler handler = new Handler();
    private GridLayoutManager layoutManager;

    /**
     * Only stops the swipe spinner; a pull-to-refresh never asks for new data here.
     */
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            refreshLayout.setRefreshing(false);
        }
    };

    private Subject<WallpaperClick, WallpaperClick> wallpaperClickedRelay = PublishSubject.create();

    private Subject<CategoryClick, CategoryClick> categoryClickedRelay = PublishSubject.create();

    /**
     * Each tap emits a fresh Object; subscribers should rely only on the emission itself.
     */
    private Subject<Object, Object> retryRelay = PublishSubject.create();

    /**
     * Emits null as a bare "load the next page" signal.
     */
    private Subject<Void, Void> endReachedRelay = PublishSubject.create();

    private int previousTotal = 0; // The total number of items in the dataset after the last load
    private boolean loading = true; // True if we are still waiting for the last set of data to load.
    private int visibleThreshold = 5; // The minimum amount of items to have below your current scroll position before loading more.
    /**
     * Written and read only inside onScrolled; if layoutManager is null, totalItemCount and
     * firstVisiblePosition keep their last values.
     */
    private int firstVisiblePosition, visibleItemCount, totalItemCount;


    public ListWallpapersView(Context context) {
        this(context, null);
    }

    public ListWallpapersView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Toggles only the loader and the list container, leaving the empty-state and error views as
     * they are.
     */
    private void showLoading(boolean show) {
        loader.setVisibility(show ? VISIBLE : GONE);
        refreshLayout.setVisibility(!show ? VISIBLE : GONE);
    }

    public Observable<Void> getEndReachedObservable() {
        return endReachedRelay.asObservable();
    }

    /**
     * Wallpapers get three columns with nine items prefetched, which is three rows; categories get
     * two columns. For any other adapter type the current layoutManager and listeners stay in
     * place. Needs recyclerView from onFinishInflate.
     */
    public void setAdapter(RecyclerView.Adapter adapter) {
        this.adapter = adapter;
        if (adapter instanceof WallpaperAdapter) {
            layoutManager = new GridLayoutManager(getContext(), 3);
            layoutManager.setInitialPrefetchItemCount(9);
            recyclerView.setLayoutManager(layoutManager);
            ((WallpaperAdapter) adapter).setListener(new WallpaperAdapter.OnWallpaperClickListener() {
                @Override
                public void onItemClick(ImageView imageView, Wallpaper wallpaper) {
                    wallpaperClickedRelay.onNext(new WallpaperClick(imageView, wallpaper));
                }
            });
        } else if (adapter instanceof CategoryAdapter) {
            layoutManager = new GridLayoutManager(getContext(), 2);
            recyclerView.setLayoutManager(layoutManager);

            ((CategoryAdapter) adapter).setListener(new CategoryAdapter.OnCategoryClickListener() {
                @Override
                public void onItemClick(ImageView imageView, Category category) {
                    categoryClickedRelay.onNext(new CategoryClick(imageView, category));
                }
            });
        }
        recyclerView.setAdapter(adapter);
    }

    /**
     * Appends one page. The empty state appears only when the page is empty and the adapter holds
     * nothing; an empty page after 30 loaded items stays NORMAL.
     */
    public void addWallpapers(WallpaperList wallpaperList) {
        if (adapter instanceof WallpaperAdapter) {
            ((WallpaperAdapter) adapter).addWallpapers(wallpaperList);
        }

        if (wallpaperList.getSize() == 0 && adapter != null && adapter.getItemCount() == 0) {
            setViewState(DataState.NO_DATA_AVAILABLE);
        } else {
            setViewState(DataState.NORMAL);
        }
    }

    public Observable<CategoryClick> getCategoryClickedListenerObservable() {
        return categoryClickedRelay.asObservable();
    }

    public Observable<Object> getRetryObservable() {
        return retryRelay.asObservable();
    }

    public Observable<WallpaperClick> getWallpaperClickedListenerObservable() {
        return wallpaperClickedRelay.asObservable();
    }



    /**
     * Runs after the children are inflated, so each findViewById lookup here can find its view.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        noDataView = (TextView) findViewById(R.id.noDataView);
        // Below Lollipop the no-data text keeps whatever the layout sets.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            noDataView.setText(R.string.list_no_wallpapers);
        }

        errorDataView = findViewById(R.id.errorDataView);
        Button retryButton = (Button) findViewById(R.id.errorDataRetryButton);
        errorDataTextView = (TextView) findViewById(R.id.errorDataTextView);

        loader = (DotLoader) findViewById(R.id.loading);
        loader.a();


        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new SpacingItemDecoration(getResources().getDimensionPixelSize(R.dimen.grid_spacing)));

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // only hides the refresh indicator after a short delay
                handler.postDelayed(refreshRunnable, 200);
            }
        });

        retryButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                retryRelay.onNext(new Object());
            }
        });


        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Counts the laid-out children, partly visible rows included.
                visibleItemCount = recyclerView.getChildCount();

                if (layoutManager != null) {
                    totalItemCount = layoutManager.getItemCount();
                    firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
                }

                // While a page is pending, a larger item count means it has arrived, so its size
                // is recorded and paging is re-armed.
                if (loading && (totalItemCount > previousTotal)) {
                    loading = false;
                    previousTotal = totalItemCount;
                }
                // With 30 items, 12 children and first position 14, 30 - 12 = 18 <= 14 + 5 = 19,
                // so the signal fires once and loading then blocks repeats until the total passes
                // 30. With first position 10, 18 <= 15 fails and nothing fires.
                if (!loading && (totalItemCount - visibleItemCount)
                        <= (firstVisiblePosition + visibleThreshold)) {
                    // End has been reached
                    Log.i("Yaeye!", "end called");
                    endReachedRelay.onNext(null);
                    loading = true;
                }
            }
        });
    }


    /**
     * Unlike the wallpaper setters, this one also hides the loader itself before choosing NORMAL
     * or NO_DATA_AVAILABLE.
     */
    public void setCategories(CategoryList categories) {
        if (adapter instanceof CategoryAdapter) {
            ((CategoryAdapter) adapter).setCategories(categories);
        }

        showLoading(false);
        setViewState(categories.getCount() > 0 ? DataState.NORMAL : DataState.NO_DATA_AVAILABLE);
    }

    /**
     * Each branch sets all four panels, so the last state applied wins. In both error cases, a
     * list that already has items stays on screen and the error goes to the activity instead: a
     * snackbar for a service error, a connectivity callback for a network error. An empty list is
     * replaced by the error panel.
     */
    public void setViewState(DataState state) {
        switch (state) {
            case ERROR_SERVICE:
                if (adapter != null && adapter.getItemCount() != 0 && getContext() instanceof StartActivity) {
                    ((StartActivity) getContext()).showSnackbar(true, getContext().getString(R.string.general_service_error));
                } else {
                    refreshLayout.setVisibility(GONE);
                    loader.setVisibility(GONE);
                    errorDataTextView.setText(getContext().getString(R.string.general_service_error));
                    noDataView.setVisibility(GONE);
                    errorDataView.setVisibility(VISIBLE);
                }
                break;
            case ERROR_NETWORK:
                if (adapter != null && adapter.getItemCount() != 0) {
                    ((StartActivity) getContext()).onConnectivityChanged(true);
                } else {
                    refreshLayout.setVisibility(GONE);
                    loader.setVisibility(GONE);
                    noDataView.setVisibility(GONE);
                    errorDataTextView.setText(R.string.general_network_unavailable);
                    errorDataView.setVisibility(VISIBLE);
                }
                break;
            case LOADING:
                refreshLayout.setVisibility(GONE);
                loader.setVisibility(VISIBLE);
                noDataView.setVisibility(GONE);
                errorDataView.setVisibility(GONE);
                break;
            case NO_DATA_AVAILABLE:
                refreshLayout.setVisibility(GONE);
                loader.setVisibility(GONE);
                noDataView.setVisibility(VISIBLE);
                errorDataView.setVisibility(GONE);
                break;
            case NORMAL:
                refreshLayout.setVisibility(VISIBLE);
                loader.setVisibility(GONE);
                noDataView.setVisibility(GONE);
                errorDataView.setVisibility(GONE);
                break;
        }
    }


    /**
     * Replaces the list contents; an empty list shows the no-data view.
     */
    public void setWallpapers(WallpaperList wallpapers) {
        if (adapter instanceof WallpaperAdapter) {
            ((WallpaperAdapter) adapter).setWallpapers(wallpapers);
        }

        setViewState(wallpapers.getSize() > 0 ? DataState.NORMAL : DataState.NO_DATA_AVAILABLE);
    }

    /**
     * Only the category is readable; the tapped image view is stored but not exposed.
     */
    public static class CategoryClick {
        private Category category;
        private ImageView imageView;

        CategoryClick(ImageView imageView, Category category) {
            this.imageView = imageView;
            this.category = category;
        }

        public Category getCategory() {
            return category;
        }
    }

    /**
     * Carries both the tapped image view and the wallpaper to subscribers.
     */
    public static class WallpaperClick {
        private Wallpaper wallpaper;
        private ImageView imageView;

        WallpaperClick(ImageView imageView, Wallpaper wallpaper) {
            this.imageView = imageView;
            this.wallpaper = wallpaper;
        }

        public ImageView getImageView() {
            return imageView;
        }

        public Wallpaper getWallpaper() {
            return wallpaper;
        }
    }
}
