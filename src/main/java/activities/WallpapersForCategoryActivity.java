/*
 * Shows one category's wallpapers in a fragment, with the same detail overlay and performance
 * grading as the main screen but no ads. The category id and an optional display name arrive as
 * intent extras: the id goes to the fragment as an argument, and the name, or one derived from the
 * id, becomes the toolbar title. Leaving through back or any menu item sets RESULT_OK before
 * finishing.
 */
package activities;

import android.animation.LayoutTransition;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.facebook.device.yearclass.YearClass;
import com.google.firebase.analytics.FirebaseAnalytics;

import fragments.CategoryWallpapersFragment;

import global.AnalyticsEvents;
import global.PerformanceMode;

import images.CategoryNames;
import images.ViewTransitions;

import model.wallpaper.Wallpaper;

import presenters.WallpaperDetailPresenter;

import ro.zonep.wallpapers.R;

import views.WallpaperView;

import wallpaper.data.PhotoFilterLoader;

public class WallpapersForCategoryActivity extends BaseActivity {

    private ViewGroup contentLayout;
    private WallpaperDetailPresenter wallpaperController;
    private PerformanceMode performanceLevel;
    private WallpaperView wallpaperView;
    private PhotoFilterLoader photoFilterLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        photoFilterLoader = new PhotoFilterLoader(this);
        setContentView(R.layout.activity_wallpapers_for_category);

        contentLayout = (ViewGroup)findViewById(R.id.main_content_for_wallpapers_category);
        // Same grading as the main screen: a score of 2013 or later animates the detail opening,
        // and 2010 or earlier also turns off layout transitions.
        int score = YearClass.get(getApplicationContext());
        if (score >=2013) {
            performanceLevel = PerformanceMode.BEST_PERFORMANCE;
        } else if (score > 2010) {
            performanceLevel = PerformanceMode.NORMAL_PERFORMANCE;
        } else {
            performanceLevel = PerformanceMode.SLOW_PERFORMANCE;
        }
        if(performanceLevel != PerformanceMode.SLOW_PERFORMANCE) {
            //add animation transitions between layout changes
            LayoutTransition lt = new LayoutTransition();
            lt.setStartDelay(LayoutTransition.APPEARING, 0);
            lt.setDuration(120);
            contentLayout.setLayoutTransition(lt);
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        setSupportActionBar(toolbar);

        Intent intent = getIntent();
        String category = intent.getStringExtra("Category");
        String categoryName = intent.getStringExtra("CategoryName");
        // The analytics event is logged only when a display name came with the intent; without
        // one, the title falls back to CategoryNames and nothing is logged.
        if(!TextUtils.isEmpty(categoryName)){
            getSupportActionBar().setTitle(categoryName);
            AnalyticsEvents.logViewItemList(FirebaseAnalytics.getInstance(this), category+"WallpapersCategory");
        }else{
            getSupportActionBar().setTitle(CategoryNames.toDisplayName(category));
        }

        wallpaperView = (WallpaperView)findViewById(R.id.mainViewForCategoryWallpaperView);

        // On recreation the fragment manager restores the fragment by itself; adding another here
        // would stack a second copy.
        if(savedInstanceState == null){
            Fragment fragment = new CategoryWallpapersFragment();
            // Without a category extra, the fragment is given no arguments at all.
            if(category!=null){
                Bundle args = new Bundle();
                args.putString(CategoryWallpapersFragment.ARG_CATEGORY,category);
                fragment.setArguments(args);
            }
            getSupportFragmentManager().beginTransaction().add(R.id.containerForFragment,fragment).commit();
        }
        wallpaperController = new WallpaperDetailPresenter(wallpaperView, photoFilterLoader);
        wallpaperController.start();
    }

    public void openWallpaper(ImageView sourceImage, Wallpaper wallpaper) {
        wallpaperView.setWallpaper(wallpaper);
        if(performanceLevel == PerformanceMode.BEST_PERFORMANCE) {
            wallpaperView.setSourceAnimationStartAndAnimate(ViewTransitions.fromView(sourceImage));
        } else {
            wallpaperView.setVisibility(View.VISIBLE);
            wallpaperView.loadWallpaperImage();
        }
        AnalyticsEvents.logSelectContent(FirebaseAnalytics.getInstance(this), "OpenWallpaperFromCategory");
    }

    @Override
    public void onBackPressed() {
        // An open detail view is closed first; only once it is closed does back unsubscribe the
        // presenter, report RESULT_OK and finish.
        if(wallpaperView.isShown())
            wallpaperView.setVisibility(View.GONE);
        else {
            wallpaperController.unsubscribe();
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        wallpaperController.unsubscribe();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        setResult(Activity.RESULT_OK);
        finish();
        return super.onOptionsItemSelected(item);
    }

}
