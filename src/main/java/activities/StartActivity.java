/*
 * Hosts the main screen: a four-page ViewPager with icon-only tabs, a wallpaper detail view that
 * overlays the pages, an offline snackbar and one interstitial ad. onCreate wires everything once:
 * it records the screen size, grades the device with YearClass to decide whether layout changes
 * and the detail opening are animated, builds the pager and tabs, starts the detail presenter,
 * starts loading the first ad and fetches remote config that sets the ad delays in TimeSettings.
 * Ads are shown only on a result for request 352 or when the detail view is closed, and each path
 * keeps its own timestamp while both share the one loaded interstitial. The connectivity
 * presenters run only between onResume and onPause.
 */
package activities;

import android.animation.LayoutTransition;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.facebook.device.yearclass.YearClass;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.kobakei.ratethisapp.RateThisApp;

import global.AnalyticsEvents;
import global.FeatureFlags;
import global.PerformanceMode;
import global.TimeSettings;

import images.ViewTransitions;

import java.util.HashMap;
import java.util.Map;

import model.wallpaper.Wallpaper;

import presenters.ConnectionQualityPresenter;
import presenters.ConnectivityPresenter;
import presenters.WallpaperDetailPresenter;

import ro.zonep.wallpapers.R;

import views.WallpaperView;

import wallpaper.data.PhotoFilterLoader;

public class StartActivity extends BaseActivity implements ConnectivityListener{

    /**
     * Clears the field once the snackbar it holds is dismissed, so a later hide does not act on an
     * old instance. An older snackbar, dismissed when a newer one shows, leaves the newer in place.
     */
    private Snackbar.Callback snackbarCallback = new Snackbar.Callback() {
        @Override
        public void onDismissed(Snackbar transientBottomBar, int event) {
            super.onDismissed(transientBottomBar, event);
            if(snackbar==transientBottomBar) snackbar=null;
        }
    };
    /**
     * One interstitial serves both the category and the wallpaper ad paths; onAdClosed reloads it
     * after each showing.
     */
    private InterstitialAd interstitialAd;
    /**
     * The offline snackbar now on screen, or null; showSnackbar replaces or clears it and
     * snackbarCallback nulls it on dismissal.
     */
    private Snackbar snackbar;
    /**
     * Set once in onCreate from the YearClass score; it decides whether layout transitions run and
     * whether openWallpaper animates.
     */
    private PerformanceMode performanceLevel;
    private ViewGroup contentLayout;
    private WallpaperDetailPresenter wallpaperController;
    private ConnectionQualityPresenter connectionQualityPresenter = new ConnectionQualityPresenter();
    private FirebaseAnalytics analytics;
    private ViewPager viewPager;
    private MainPagerAdapter pagerAdapter;
    /**
     * Wall-clock millis of the last ad shown, or of the first attempt, on each path. A value of 0
     * means no attempt yet, and the show methods then stamp the current time, so the first ad
     * waits a full delay.
     */
    private long categoryAdShownAt,wallpaperAdShownAt;
    private WallpaperView wallpaperView;
    private ConnectivityPresenter connectivityPresenter;
    private AppBarLayout appBar;
    private PhotoFilterLoader photoFilterLoader;

    /**
     * Static so other code can read the display size in pixels; rewritten on every onCreate from
     * the default display metrics.
     */
    public static int screenHeight,screenWidth;

    /**
     * Sets the ad delays twice: first at once from the currently active values, so they are usable
     * right away, then again when the fetch completes. The second read runs on failure too, so
     * TimeSettings ends with whatever values are active; on success activateFetched runs first, so
     * the new values are the ones read.
     */
    private void fetchRemoteConfig()
    {
        TimeSettings.categoryAdDelaySeconds = FirebaseRemoteConfig.getInstance().getLong("interstitial_ad_categories_delay_timeout_seconds");
        TimeSettings.wallpaperAdDelaySeconds = FirebaseRemoteConfig.getInstance().getLong("interstitial_ad_view_wallpaper_delay_timeout_seconds");

        long cacheExpiration = 3600; // 1 hour in seconds.
        // If developer mode is enabled reduce cacheExpiration to 0 so that each fetch goes to the
        // server.
        if (FirebaseRemoteConfig.getInstance().getInfo().getConfigSettings().isDeveloperModeEnabled()) {
            cacheExpiration = 0;
        }
        // Passing the activity scopes the listener to it, so the listener is removed when the
        // activity stops and a late completion does not run against a stopped screen.
        FirebaseRemoteConfig.getInstance().fetch(cacheExpiration)
                .addOnCompleteListener(this, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        if (task.isSuccessful()) {
                            Log.i(StartActivity.class.getSimpleName(), "Fetching remote configs succeeded");
                            // After config data is successfully fetched, it must be activated before newly fetched
                            // values are returned.
                            FirebaseRemoteConfig.getInstance().activateFetched();
                        } else {
                            Log.i(StartActivity.class.getSimpleName(), "Fetching remote configs failed");
                        }
                        TimeSettings.categoryAdDelaySeconds = FirebaseRemoteConfig.getInstance().getLong("interstitial_ad_categories_delay_timeout_seconds");
                        TimeSettings.wallpaperAdDelaySeconds = FirebaseRemoteConfig.getInstance().getLong("interstitial_ad_view_wallpaper_delay_timeout_seconds");

                    }
                });
    }

    /**
     * Supplies the four pages in tab order: 0 new, 1 top, 2 favorites, 3 categories. The new and
     * top fragments are built with the adapter; favorites and categories are built on first
     * request and then reused, so repeated getItem calls for one position return the same
     * instance.
     */
    public class MainPagerAdapter extends FragmentPagerAdapter{
        public MainPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        private fragments.NewWallpapersFragment newFragment = new fragments.NewWallpapersFragment();
        private fragments.TopWallpapersFragment topFragment = new fragments.TopWallpapersFragment();
        private fragments.FavoritesFragment favoritesFragment;
        private fragments.CategoriesFragment categoriesFragment;

        @Override
        public Fragment getItem(int position) {
            if(position==3){
                if(categoriesFragment==null){
                    categoriesFragment = new fragments.CategoriesFragment();
                }
                return categoriesFragment;
            }else if(position==2){
                if(favoritesFragment==null){
                    favoritesFragment = new fragments.FavoritesFragment();
                }
                return favoritesFragment;
            }
            // Any position other than 0, 2 or 3 gets the top fragment; with getCount at 4 that can
            // only be position 1.
            return position==0?newFragment:topFragment;
        }

        @Override
        public int getCount() {
            return 4;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // With no titles, the tabs that setupWithViewPager creates carry no text and show only
            // the icons set in onCreate.
            return null;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        photoFilterLoader = new PhotoFilterLoader(this);
        connectivityPresenter = new ConnectivityPresenter(this,this);
        contentLayout = (ViewGroup)findViewById(R.id.main_content_layout);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenHeight = displayMetrics.heightPixels;
        screenWidth = displayMetrics.widthPixels;
        analytics = FirebaseAnalytics.getInstance(this);
        MobileAds.initialize(getApplicationContext(), "ca-app-pub-0000000000000000~0000000000");

        // A score of 2013 or later counts as best, 2011 or 2012 as normal, and 2010 or lower as
        // slow. For example, 2012 gives normal: layout transitions stay on, but openWallpaper
        // skips the animated opening.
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
            // Appearing views animate at once instead of waiting for disappearing ones; every
            // transition type runs for 120 ms.
            lt.setStartDelay(LayoutTransition.APPEARING, 0);
            lt.setDuration(120);
            contentLayout.setLayoutTransition(lt);
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        //setup viewpager with all elements
        pagerAdapter = new MainPagerAdapter(getSupportFragmentManager());

        viewPager = (ViewPager)findViewById(R.id.container);
        viewPager.setAdapter(pagerAdapter);
        // A limit of 4 covers every other page, so none of the four fragments is torn down while
        // the user swipes between tabs.
        viewPager.setOffscreenPageLimit(4);

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        // The tabs are created here from the adapter, so this must follow setAdapter, and icons
        // can be set only after it.
        tabLayout.setupWithViewPager(viewPager);

        final Map<Integer, Integer> tabIcons = new HashMap<>();
        tabIcons.put(0, R.drawable.ic_whatshot_white_24dp);
        tabIcons.put(1, R.drawable.ic_trending_up_white_24dp);
        tabIcons.put(2, R.drawable.ic_favorite_border_white_24dp);
        tabIcons.put(3, R.drawable.ic_view_module_white_24dp);

        // Tab indices and map keys share the range 0 to 3, matching the adapter's page order.
        for (int i = 0; i < tabLayout.getTabCount(); i++)
            tabLayout.getTabAt(i).setIcon(tabIcons.get(i));

        // The pager starts on page 0, so its icon is tinted accent up front; onPageSelected
        // handles all later tinting.
        tabLayout.getTabAt(0).getIcon().setColorFilter(ContextCompat.getColor(this, R.color.colorAccent), PorterDuff.Mode.MULTIPLY);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            // Starts at 0 to match the accent tint already given to tab 0.
            private int previousPage = 0;

            @Override
            public void onPageSelected(int position) {
                if(position == 0){
                    AnalyticsEvents.logViewItemList(analytics, "NewWallpapers");
                }
                if(position == 1){
                    AnalyticsEvents.logViewItemList(analytics, "TopWallpapers");
                }
                if(position == 2){
                    AnalyticsEvents.logViewItemList(analytics, "FavoritesWallpapers");
                }
                if(position == 3){
                    AnalyticsEvents.logViewItemList(analytics, "CategoriesWallpapers");
                }
                // Tints the new tab accent and resets the previous one to white, then remembers
                // the new one for the next switch.
                tabLayout.getTabAt(position).getIcon().setColorFilter(ContextCompat.getColor(StartActivity.this, R.color.colorAccent), PorterDuff.Mode.MULTIPLY);
                tabLayout.getTabAt(previousPage).getIcon().setColorFilter(ContextCompat.getColor(StartActivity.this, android.R.color.white), PorterDuff.Mode.MULTIPLY);
                previousPage = position;
            }
        });

        appBar = (AppBarLayout)findViewById(R.id.appbar);
        wallpaperView = (WallpaperView)findViewById(R.id.mainWallpaperView);

        appBar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // fade the toolbar out as the app bar scrolls away
                float maxScroll = appBarLayout.getTotalScrollRange();
                // verticalOffset runs from 0 when the bar is fully expanded to minus the total
                // scroll range when collapsed, so percentage goes from 0 to -1 and alpha from 1 to
                // 0. With a range of 200 and an offset of -50, percentage is -0.25 and alpha is
                // 0.75.
                float percentage = verticalOffset / maxScroll;

                toolbar.setAlpha((percentage+1));

            }
        });

        // The presenter drives the detail overlay; it is unsubscribed on the back-exit path and
        // again in onDestroy.
        wallpaperController = new WallpaperDetailPresenter(wallpaperView, photoFilterLoader);
        wallpaperController.start();

        // The ad starts loading before the remote delays arrive; the delays decide only when an ad
        // is shown, not when it loads.
        initAds();

        fetchRemoteConfig();
    }

    @Override
    public void onConnectivityChanged(boolean offline) {
        // When offline is true this shows the indefinite network message; when false it hides any
        // snackbar on screen.
        showSnackbar(offline,getString(R.string.general_network_unavailable));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // RateThisApp counts this start, then shows its dialog only if its own launch criteria are
        // met.
        RateThisApp.onStart(this);
        RateThisApp.showRateDialogIfNeeded(this);
    }

    /**
     * With show true, a new indefinite snackbar with a Dismiss action replaces the field. With
     * show false, the current one, if any, is dismissed, its callback removed and the field set to
     * null directly, so hiding does not wait on the callback.
     */
    public void showSnackbar(boolean show,String message){
        if(show){
            // LENGTH_INDEFINITE keeps the message on screen until connectivity returns or the user
            // taps Dismiss.
            snackbar = Snackbar.make(findViewById(R.id.main_content), message,
                    Snackbar.LENGTH_INDEFINITE);
            snackbar.setActionTextColor(ContextCompat.getColor(this,android.R.color.white));
            snackbar.setAction(R.string.general_dismiss, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    snackbar.dismiss();
                }

            });
            snackbar.show();
            snackbar.addCallback(snackbarCallback);
        }else{
            if(snackbar!=null) {
                snackbar.dismiss();
                snackbar.removeCallback(snackbarCallback);
            }
            snackbar = null;
        }
    }

    /**
     * Builds the single interstitial. Its listener calls requestNewInterstitial from the onAdClosed
     * callback.
     */
    private InterstitialAd createInterstitialAd()
    {
        InterstitialAd interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        interstitialAd.setAdListener(new AdListener(){
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        return interstitialAd;
    }

    /**
     * Creates the interstitial and starts its first load; it must run before either show path,
     * since both call interstitialAd.isLoaded().
     */
    private void initAds()
    {
        interstitialAd = createInterstitialAd();
        requestNewInterstitial();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 352 leads to the category ad, whatever the resultCode; a delay of 0 or
        // less turns this path off.
        if(requestCode==352 && TimeSettings.categoryAdDelaySeconds > 0) {
            showCategoryAdIfDue();
        }
    }

    /**
     * Shows the shared interstitial if it is loaded and more than the category delay has passed
     * since categoryAdShownAt. The first call only stamps the time: with a 60000 ms delay, a
     * return at t=0 shows nothing, one at 70 s shows the ad and restamps 70 s, and the next can
     * show after 130 s. If the ad is not loaded the stamp is kept, so the next due return can show
     * it.
     */
    private void showCategoryAdIfDue()
    {
        if(categoryAdShownAt == 0)
            categoryAdShownAt = System.currentTimeMillis();
        if(interstitialAd.isLoaded()){
            if((categoryAdShownAt + TimeSettings.getCategoryAdDelayMillis()) < System.currentTimeMillis()) {
                categoryAdShownAt = System.currentTimeMillis();
                interstitialAd.show();
            }
        }
    }

    /**
     * Uses the same timing as showCategoryAdIfDue but its own stamp and the wallpaper delay, so an
     * ad shown on one path does not restart the other path's timer.
     */
    private void showWallpaperAdIfDue()
    {
        if(wallpaperAdShownAt == 0)
            wallpaperAdShownAt = System.currentTimeMillis();
        if(interstitialAd.isLoaded()){
            if((wallpaperAdShownAt + TimeSettings.getWallpaperAdDelayMillis()) < System.currentTimeMillis()) {
                wallpaperAdShownAt = System.currentTimeMillis();
                interstitialAd.show();
            }
        }
    }


    private void requestNewInterstitial() {
        // With ads disabled nothing loads, isLoaded stays false and neither show path ever
        // displays an ad.
        if (FeatureFlags.adsEnabled) {
            AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
            interstitialAd.loadAd(adRequestBuilder.build());
        }
    }


    /**
     * Puts the wallpaper into the detail overlay. Only best-performance devices animate it from
     * the tapped thumbnail's position; other devices show it at once and load the image directly.
     * The analytics event is logged either way.
     */
    public void openWallpaper(ImageView sourceImage, Wallpaper wallpaper) {
        wallpaperView.setWallpaper(wallpaper);
        if(performanceLevel == PerformanceMode.BEST_PERFORMANCE) {
            wallpaperView.setSourceAnimationStartAndAnimate(ViewTransitions.fromView(sourceImage));
        } else {
            wallpaperView.setVisibility(View.VISIBLE);
            wallpaperView.loadWallpaperImage();
        }

        AnalyticsEvents.logSelectContent(analytics, "OpenWallpaper");
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open detail view and may show the wallpaper ad; only once it is
        // closed does back leave the activity.
        if(wallpaperView.isShown()) {
            wallpaperView.setVisibility(View.GONE);
            if(TimeSettings.wallpaperAdDelaySeconds > 0) {
                showWallpaperAdIfDue();
            }
        }
        else{
            wallpaperController.unsubscribe();
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Also covers finishes that do not go through onBackPressed.
        wallpaperController.unsubscribe();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Connectivity tracking runs only while the activity is in the foreground; onResume
        // restarts both presenters.
        connectivityPresenter.unsubscribe();
        connectionQualityPresenter.unsubscribe();
    }

    @Override
    protected void onResume() {
        super.onResume();
        connectivityPresenter.start();
        connectionQualityPresenter.start();
    }
}
