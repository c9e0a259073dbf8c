/*
 * Full-screen wallpaper viewer that grows in from a source rectangle, shows a thumbnail first and
 * then the full image, and lets the user favorite the wallpaper, pick filters and write the shown
 * image as the device wallpaper. Calling setWallpaper first gives the full-image load a target,
 * because the grow animation's end listener runs loadWallpaperImage. Loading progress and closing
 * go out through loadingStateSubject, while filter taps and wallpaper changes go out through their
 * own subjects. The set-wallpaper path reads whatever drawable is shown, so a bitmap passed to
 * setProcessedImage is the one applied. Closing with setVisibility(GONE) clears the image and
 * thumbnails and cancels pending UI feedback.
 */
package views;

import activities.StartActivity;

import android.animation.Animator;
import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.daasuu.ei.Ease;
import com.daasuu.ei.EasingInterpolator;
import com.google.firebase.analytics.FirebaseAnalytics;

import dialogs.SetWallpaperDialog;

import es.dmoral.toasty.Toasty;

import model.wallpaper.FilteredBitmap;
import model.wallpaper.Wallpaper;
import model.wallpaper.WallpaperTarget;

import global.AnalyticsEvents;
import global.Prefs;

import images.ImageLoader;

import wallpaper.data.FavoritesStore;

import java.io.IOException;
import java.util.List;

import ro.zonep.wallpapers.R;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.subjects.PublishSubject;
import rx.subjects.Subject;

public class WallpaperView extends FrameLayout {
    /**
     * LOADING is sent when setWallpaper starts, LOADED or LOADING_ERROR comes from the full-image
     * callback, and CLOSED is sent when the view is hidden with GONE.
     */
    public enum WallpaperEvent {WALLPAPER_LOADING, WALLPAPER_LOADED, WALLPAPER_LOADING_ERROR, WALLPAPER_CLOSED}

    /**
     * Duration in milliseconds of the opening transition, shared by the image, back button and
     * info panel animations.
     */
    private static int animationDuration = 350;

    /**
     * Pulses the set-wallpaper button while a write runs. stopApplyAnimation cancels and resets
     * it, so a later run starts from its first frame.
     */
    private final Animation pulsatingAnimation;

    private ProgressBar horizontalProgressBar;
    private View favoriteSetLayout;
    private View navigationLayout;
    private View controlAndInfoMainLayout;
    private ImageView wallpaperImage;
    private RelativeLayout controlAndInfoLayout;
    private View backLayout;
    private ImageView favoriteSetIcon;
    private ProgressBar loadingProgressBar;
    private ThumbnailsView thumbnailsView;
    private FloatingActionButton setWallpaperFab;
    private Wallpaper currentWallpaper;

    /**
     * Each wallpaper passed to setWallpaper is published here. As a PublishSubject it does not
     * replay, so subscribers see only wallpapers set after they subscribe.
     */
    private Subject<Wallpaper, Wallpaper> wallpaperSubject = PublishSubject.create();
    private EasingInterpolator interpolator = new EasingInterpolator(Ease.QUAD_IN_OUT);
    /**
     * Gates the set-wallpaper button: it stays false until setCouldSetWallpaper(true), and taps do
     * nothing before that.
     */
    private boolean couldSetWallpaper = false;

    /**
     * When the opening grow animation ends, the full-size image load starts, so the thumbnail is
     * what shows while the view expands.
     */
    private Animator.AnimatorListener transitionListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(final Animator animation) {
        }

        @Override
        public void onAnimationEnd(final Animator animation) {
            loadWallpaperImage();
        }

        @Override
        public void onAnimationCancel(final Animator animation) {
        }

        @Override
        public void onAnimationRepeat(final Animator animation) {
        }
    };
    /**
     * Relays thumbnail taps to subscribers of getOnFilterClickedObservable.
     */
    private Subject<FilteredBitmap.FilterType, FilteredBitmap.FilterType> filterClickedSubject = PublishSubject.create();
    private FavoritesStore favorites = new FavoritesStore();
    /**
     * Created on the constructing thread, normally the main thread, so the background write posts
     * its UI feedback through it. Closing with GONE removes everything posted here.
     */
    private Handler uiHandler = new Handler();

    /**
     * Tints for the set-wallpaper button: black by default, accent while a write runs, and applied
     * once this wallpaper was written or its id matches the stored one.
     */
    int blackColor = 0xff000000;
    int accentColor = 0xff0091ea;
    int appliedColor = 0xff009688;


    public WallpaperView(final Context context) {
        this(context, null);
    }

    public WallpaperView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.view_wallpaper, this);

        pulsatingAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.pulsating_anim);

        horizontalProgressBar = (ProgressBar) findViewById(R.id.wallpaperHorizontalLoading);
        favoriteSetLayout = findViewById(R.id.wallpaperFavoriteSetLayout);
        favoriteSetIcon = (ImageView) findViewById(R.id.wallpaperFavoriteSetIcon);
        navigationLayout = findViewById(R.id.wallpaperNavigationLayout);
        controlAndInfoMainLayout = findViewById(R.id.wallpaperControlAndInfoCoordinatorMainLayout);
        wallpaperImage = (ImageView) findViewById(R.id.wallpaperImage);
        controlAndInfoLayout = (RelativeLayout) findViewById(R.id.wallpaperControlAndInfoLayout);
        backLayout = findViewById(R.id.wallpaperBackLayout);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Goes through the overridden setVisibility, so going back emits WALLPAPER_CLOSED
                // and clears the image, thumbnails and pending posts.
                setVisibility(GONE);
            }
        });
        thumbnailsView = (ThumbnailsView) findViewById(R.id.thumbnailsView);
        loadingProgressBar = (ProgressBar) findViewById(R.id.loadingWallpaperProgressBar);
        setWallpaperFab = (FloatingActionButton) findViewById(R.id.wallpaperViewSetFab);
        setWallpaperFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                    com.c.b.a_2.a(v, 200, 0.9f, 0.9f);
                }
                // Taps are ignored while filters load or before setCouldSetWallpaper(true). On N
                // and later a dialog lets the user pick a target, and earlier versions write the
                // main wallpaper directly.
                if (!filtersLoading && couldSetWallpaper) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        // The cast requires the view to be hosted in an AppCompatActivity.
                        setWallpaperDialog.show(((AppCompatActivity) getContext()).getSupportFragmentManager(),
                                SetWallpaperDialog.class.getSimpleName());
                    } else {
                        setCurrentWallpaperAsDeviceWallpaper(WallpaperTarget.MAIN_WALLPAPER);
                    }

                }
            }
        });
        // setWallpaperDialog has no initializer, so it is still null here. It is built only on N
        // and later, the only versions that show it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && setWallpaperDialog == null) {
            setWallpaperDialog = new SetWallpaperDialog();
            setWallpaperDialog.setOnTargetSelectedListener(new SetWallpaperDialog.OnTargetSelectedListener() {
                @Override
                public void onTargetSelected(final WallpaperTarget target) {
                    setCurrentWallpaperAsDeviceWallpaper(target);
                }
            });
        }
        favoriteSetLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                    com.c.b.a_2.a(favoriteSetIcon, 200, 0.9f, 0.9f);
                }
                toggleFavorite();
            }


        });
        thumbnailsView.setOnFilterClicked(new ThumbnailsView.OnFilterClickListener() {
            @Override
            public void onFilterClicked(FilteredBitmap.FilterType filterType) {
                // Filter taps go out only through the subject. Applying a filter is left to
                // subscribers, which can pass the result to setProcessedImage.
                filterClickedSubject.onNext(filterType);
            }
        });
        wallpaperImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hidden controls slide back and fade in over 200 ms. Visible ones fade out while
                // sliding 200 px away, the navigation bar up and the info panel down.
                if (controlsHidden) {
                    navigationLayout.animate().translationY(0).alpha(1).setDuration(200).start();
                    controlAndInfoMainLayout.animate().translationY(0).alpha(1).setDuration(200).start();
                } else {
                    navigationLayout.animate().translationY(-200).alpha(0).setDuration(200).start();
                    controlAndInfoMainLayout.animate().translationY(200).alpha(0).setDuration(200).start();
                }
                controlsHidden = !controlsHidden;
            }
        });
    }

    // Inverse of the dominant color, partly transparent.
    private int getTintColor(Wallpaper wallpaper) {
        // Example: for RGB 0x336699 the low 24 bits become 0xffffff - 0x336699 = 0xcc9966, and the
        // OR then sets the alpha bits from 0xaa.
        return 0xaa000000 | (0x00ffffff - wallpaper.getDominantColorInt());
    }

    /**
     * Writes the bitmap for one target. On N and later the main target uses FLAG_SYSTEM, and the
     * lock screen uses FLAG_LOCK with a crop hint taken from the zoom, retrying without a crop if
     * building or using the hint throws. BOTH, and every target before N, use the one-argument
     * call. A null target writes nothing, and an IOException from the manager reaches the caller.
     */
    private void applyWallpaper(WallpaperManager manager, Bitmap bitmap, WallpaperTarget target) throws IOException {
        if (target == WallpaperTarget.MAIN_WALLPAPER) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                manager.setBitmap(bitmap, null, true, WallpaperManager.FLAG_SYSTEM);
            } else {
                manager.setBitmap(bitmap);
            }
        } else if (target == WallpaperTarget.SCREEN_LOCK_WALLPAPER) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                try {
                    manager.setBitmap(bitmap, getHintCropRectFromMainImageView(), true, WallpaperManager.FLAG_LOCK);
                } catch (Exception e) {
                    manager.setBitmap(bitmap, null, true, WallpaperManager.FLAG_LOCK);
                }
            } else {
                manager.setBitmap(bitmap);
            }
        } else if (target == WallpaperTarget.BOTH) {
            manager.setBitmap(bitmap);
        }
    }

    /**
     * Does nothing when no wallpaper is current. The icon changes only after the store call
     * returns, so a failed add keeps the outline icon. The analytics event is logged for removals,
     * adds and failed adds alike.
     */
    private void toggleFavorite() {
        if (currentWallpaper != null) {
            if (favorites.isFavorite(currentWallpaper)) {
                favorites.removeFavorite(currentWallpaper);
                favoriteSetIcon.setImageResource(R.drawable.ic_favorite_border_white_24dp);
                Toasty.info(getContext(), getContext().getString(R.string.wallpaper_removed_from_favorites), Toast.LENGTH_SHORT).show();
            } else {
                try {
                    favorites.addFavorite(currentWallpaper);
                    favoriteSetIcon.setImageResource(R.drawable.ic_favorite_white_24dp);
                    Toasty.success(getContext(), getContext().getString(R.string.wallpaper_added_to_favorites), Toast.LENGTH_SHORT).show();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                    Toasty.error(getContext(), "Unable to add to favorites. Maximum limit reached", Toast.LENGTH_SHORT).show();
                }
            }
            AnalyticsEvents.logSelectContent(FirebaseAnalytics.getInstance(getContext()), "FavoritedToggleWallpaper");
        }
    }

    private void stopApplyAnimation() {
        pulsatingAnimation.cancel();
        pulsatingAnimation.reset();
        setWallpaperFab.clearAnimation();
    }

    /**
     * The stored id lets setWallpaper tint the icon as applied. This runs once the bitmap is
     * written, so a failed attempt keeps the id stored before it.
     */
    private void rememberAppliedWallpaper() {
        if (currentWallpaper != null && currentWallpaper.getId() != null) {
            Prefs.putString("setCurrentWallpaperApplied", currentWallpaper.getId());
        }
    }

    /**
     * Builds a crop hint that spans the full height and runs to the right edge, starting from a
     * left edge set by the zoom. Example: intrinsic width 1000 and zoomed left 0.25 give 1000 *
     * 0.75 = 750, then 1000 - 750 = 250, so the rect is (250, 0, 1000, height). The image view
     * must be a TouchImageView with a drawable, or this throws and the lock-screen branch retries
     * without a crop.
     */
    private Rect getHintCropRectFromMainImageView() {
        Rect hintCropRect = new Rect();
        hintCropRect.left = (int) (wallpaperImage.getDrawable().getIntrinsicWidth() *
                (1 - ((TouchImageView) wallpaperImage).getZoomedRect().left));
        hintCropRect.left = wallpaperImage.getDrawable().getIntrinsicWidth() - hintCropRect.left;
        hintCropRect.bottom = wallpaperImage.getDrawable().getIntrinsicHeight();
        hintCropRect.top = 0;
        hintCropRect.right = wallpaperImage.getDrawable().getIntrinsicWidth();
        return hintCropRect;
    }

    /**
     * Originals shorter than the screen load at full size. Others scale to the screen height and
     * keep their aspect ratio: a 1920 screen and a 4000x3000 original give ratio 0.64 and a
     * request of 2560x1920. Equal heights take the scaled branch with ratio 1. The shown thumbnail
     * serves as the placeholder, and the outcome goes to imageLoadCallback.
     */
    public void loadWallpaperImage() {
        if (currentWallpaper != null) {
            if (StartActivity.screenHeight > currentWallpaper.getOriginalWallpaperHeight()) {
                ImageLoader.loadIntoWithCallback(wallpaperImage, wallpaperImage.getDrawable(),
                        currentWallpaper.getOriginalWallpaperUrl(),
                        imageLoadCallback);
            } else {
                // Scale the original down to the screen height.
                float ratio = StartActivity.screenHeight * 1f / currentWallpaper.getOriginalWallpaperHeight();
                ImageLoader.loadIntoWithSize(wallpaperImage, wallpaperImage.getDrawable(),
                        currentWallpaper.getOriginalWallpaperUrl(),
                        (int) (currentWallpaper.getOriginalWallpaperWidth() * ratio),
                        (int) (ratio * currentWallpaper.getOriginalWallpaperHeight()),
                        imageLoadCallback);
            }
        }
    }

    public void setLoadingVisible(final boolean visible) {
        horizontalProgressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public Wallpaper getCurrentWallpaper() {
        return currentWallpaper;
    }

    public Observable<WallpaperEvent> getCurrentWallpaperLoadingStateObservable() {
        // Events are delivered on the main thread whatever thread emitted them. The subject does
        // not replay, so a subscriber must subscribe before setWallpaper to see LOADING.
        return loadingStateSubject.observeOn(AndroidSchedulers.mainThread()).asObservable();
    }

    public Observable<FilteredBitmap.FilterType> getOnFilterClickedObservable() {
        return filterClickedSubject.asObservable();
    }

    public Observable<Wallpaper> getWallpaperObservable() {
        return wallpaperSubject.asObservable();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops a pending restoreControlsRunnable from touching views after detach.
        controlsHandler.removeCallbacksAndMessages(null);
        super.onDetachedFromWindow();
    }

    public void setCouldSetWallpaper(boolean couldSetWallpaper) {
        this.couldSetWallpaper = couldSetWallpaper;
    }

    /**
     * Starts pulsing and tints the button with the accent color, captures the shown drawable, then
     * writes on a new thread. On success it stores the id and, 100 ms later on the main thread,
     * stops pulsing, shows a toast and tints the button as applied. A drawable that is not a
     * BitmapDrawable, such as the dominant-color placeholder or a cleared image, or an
     * IOException, gives an error toast and stops pulsing.
     */
    public void setCurrentWallpaperAsDeviceWallpaper(final WallpaperTarget target) {
        final WallpaperManager manager = WallpaperManager.getInstance(getContext().getApplicationContext());
        AnalyticsEvents.logSelectContent(FirebaseAnalytics.getInstance(getContext()), "SetWallpaper");
        try {
            // A NullPointerException from starting the animation is printed, and the write goes
            // on.
            setWallpaperFab.startAnimation(pulsatingAnimation);
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }

        Drawable fabIcon = ContextCompat.getDrawable(getContext(), R.drawable.ic_wallpaper_black_36dp);
        fabIcon.setColorFilter(new PorterDuffColorFilter(accentColor, PorterDuff.Mode.SRC_IN));
        setWallpaperFab.setImageDrawable(fabIcon);

        // Read here, as closing the view clears the image while the thread runs.
        final Drawable shownDrawable = wallpaperImage.getDrawable();

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (shownDrawable instanceof BitmapDrawable) {
                        // applyWallpaper runs on this worker thread, which keeps the bitmap write
                        // off the main thread.
                        applyWallpaper(manager, ((BitmapDrawable) shownDrawable).getBitmap(), target);
                        rememberAppliedWallpaper();

                        // Feedback goes through uiHandler, so closing the view with GONE before it
                        // runs drops it.
                        uiHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                stopApplyAnimation();
                                Toasty.success(getContext(), getContext().getString(R.string.wallpaper_applied), Toast.LENGTH_SHORT).show();

                                Drawable fabIcon = ContextCompat.getDrawable(getContext(), R.drawable.ic_wallpaper_black_36dp);
                                fabIcon.setColorFilter(new PorterDuffColorFilter(appliedColor, PorterDuff.Mode.SRC_IN));
                                setWallpaperFab.setImageDrawable(fabIcon);
                            }
                        }, 100);
                    } else {
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                Toasty.error(getContext(), "Unable to set wallpaper!", Toast.LENGTH_SHORT).show();
                                stopApplyAnimation();
                            }
                        });
                    }
                } catch (IOException e) {
                    // The icon keeps the accent tint.
                    e.printStackTrace();
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toasty.error(getContext(), "Unable to set wallpaper!", Toast.LENGTH_SHORT).show();
                            stopApplyAnimation();
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * While filters load, the thumbnails stop taking clicks and the set-wallpaper button ignores
     * taps.
     */
    public void setFiltersLoading(final boolean loading) {
        thumbnailsView.setClickable(!loading);
        this.filtersLoading = loading;
    }

    /**
     * setCurrentWallpaperAsDeviceWallpaper writes whatever drawable is shown, so a processed
     * bitmap set here is the one applied.
     */
    public void setProcessedImage(final Bitmap bitmap) {
        wallpaperImage.setImageDrawable(null);
        wallpaperImage.setImageDrawable(new BitmapDrawable(getResources(), bitmap));
    }

    /**
     * Example: rect (100, 300, 400, 700) on a 1080x1920 screen gives width 300 and height 400, a
     * start scale of about 0.28 x 0.21 and a translation of (-200, -100). The image then animates
     * to scale 1 at offset zero. The back button starts a tenth of the screen width to the left
     * and the info panel a quarter of the height down, both at 0.4 alpha.
     */
    public void setSourceAnimationStartAndAnimate(Rect sourceRect) {
        final int y = sourceRect.top;
        final int x = sourceRect.left;
        int width = sourceRect.width();
        int height = sourceRect.height();

        setVisibility(VISIBLE);

        float scaleXStart = width * 1f / StartActivity.screenWidth;
        float scaleYStart = height * 1f / StartActivity.screenHeight;

        wallpaperImage.setScaleY(scaleYStart);
        wallpaperImage.setScaleX(scaleXStart);

        wallpaperImage.setTranslationX(x - width);
        wallpaperImage.setTranslationY(y - height);
        backLayout.setTranslationX(-StartActivity.screenWidth / 10f);
        backLayout.setAlpha(0.4f);
        controlAndInfoLayout.setTranslationY(StartActivity.screenHeight / 4f);
        controlAndInfoLayout.setAlpha(0.4f);


        // ViewPropertyAnimator starts these on the next frame without an explicit start call.
        controlAndInfoLayout.animate().setInterpolator(interpolator).alpha(1)
                .translationY(0).setDuration(animationDuration);
        backLayout.animate().setInterpolator(interpolator).alpha(1)
                .translationX(0).setDuration(animationDuration);
        // Clears any listener left on the image's animator before the transition listener is
        // attached. That listener's end callback loads the full image.
        wallpaperImage.animate().setListener(null);
        wallpaperImage.animate().setInterpolator(interpolator)
                .setListener(transitionListener)
                .setDuration(animationDuration)
                .scaleX(1)
                .scaleY(1)
                .translationX(0)
                .translationY(0);
    }

    public void setThumbnails(List<FilteredBitmap> thumbnails) {
        thumbnailsView.setThumbnails(thumbnails);
    }

    @Override
    public void setVisibility(final int visibility) {
        // Closing with GONE emits CLOSED, clears the image and thumbnails, drops posts pending on
        // uiHandler and stops pulsing.
        if (visibility == GONE) {
            loadingStateSubject.onNext(WallpaperEvent.WALLPAPER_CLOSED);
            wallpaperImage.setImageDrawable(null);
            thumbnailsView.clear();
            uiHandler.removeCallbacksAndMessages(null);
            stopApplyAnimation();
        }
        super.setVisibility(visibility);
        // Every call, whatever the visibility, resets controlsHidden. If the controls were hidden,
        // they are restored 200 ms later, so the next opening shows them.
        if (controlsHidden) {
            // Posted on controlsHandler, which the uiHandler clear above does not touch.
            controlsHandler.postDelayed(restoreControlsRunnable, 200);
        }
        controlsHidden = false;
    }

    public void setWallpaper(final Wallpaper wallpaper) {
        // The wallpaper must not be null, since its getters are called below. It becomes current
        // before it is published, so a subscriber reading getCurrentWallpaper during onNext sees
        // it.
        currentWallpaper = wallpaper;
        wallpaperSubject.onNext(wallpaper);
        favoriteSetIcon.setImageResource(favorites.isFavorite(wallpaper) ? R.drawable.ic_favorite_white_24dp : R.drawable.ic_favorite_border_white_24dp);
        wallpaperImage.setImageDrawable(null);
        loadingStateSubject.onNext(WallpaperEvent.WALLPAPER_LOADING);
        // Only the thumbnail loads here, over a dominant-color placeholder. The full image comes
        // later from loadWallpaperImage.
        ImageLoader.loadInto(wallpaperImage,
                new ColorDrawable(wallpaper.getDominantColorInt()),
                wallpaper.getThumbnailWallpaperUrl());

        loadingProgressBar.getIndeterminateDrawable()
                .setColorFilter(getTintColor(wallpaper),
                        PorterDuff.Mode.SRC_IN);

        Drawable fabIcon = ContextCompat.getDrawable(getContext(), R.drawable.ic_wallpaper_black_36dp);
        // The button gets the applied tint when the id stored by the last successful write matches
        // this wallpaper's id, ignoring case. Otherwise it is black.
        String wallpaperId = Prefs.getString("setCurrentWallpaperApplied");
        fabIcon.setColorFilter(new PorterDuffColorFilter((currentWallpaper.getId() != null) && (wallpaperId != null) && (wallpaperId.equalsIgnoreCase(currentWallpaper.getId()) ) ? appliedColor : blackColor,
                PorterDuff.Mode.SRC_IN));
        setWallpaperFab.setImageDrawable(fabIcon);
    }

    /**
     * Set by setFiltersLoading; while it is true, the set-wallpaper button ignores taps.
     */
    private boolean filtersLoading = false;
    /**
     * Used only by loadWallpaperImage, so LOADED and LOADING_ERROR refer to the full image, not
     * the thumbnail.
     */
    private ImageLoader.LoadCallback imageLoadCallback = new ImageLoader.LoadCallback() {
        @Override
        public void onSuccess() {
            loadingStateSubject.onNext(WallpaperEvent.WALLPAPER_LOADED);
        }

        @Override
        public void onError() {
            loadingStateSubject.onNext(WallpaperEvent.WALLPAPER_LOADING_ERROR);
        }
    };

    /**
     * Although it is declared after the constructor, this and every field below are initialized
     * before the constructor body runs, right after the super call.
     */
    private Subject<WallpaperEvent, WallpaperEvent> loadingStateSubject = PublishSubject.create();
    private SetWallpaperDialog setWallpaperDialog;
    /**
     * Kept apart from uiHandler, so clearing uiHandler on close never drops a pending control
     * restore. onDetachedFromWindow clears this one.
     */
    private Handler controlsHandler = new Handler();
    private Runnable restoreControlsRunnable = new Runnable() {
        @Override
        public void run() {
            if (navigationLayout != null) {
                // Zero duration restores the bars at once, with no visible slide.
                navigationLayout.animate().translationY(0).alpha(1).setDuration(0).start();
            }
            if (controlAndInfoMainLayout != null) {
                controlAndInfoMainLayout.animate().translationY(0).alpha(1).setDuration(0).start();
            }
        }
    };
    /**
     * True while image taps have slid the controls away. Image taps toggle it, and every
     * setVisibility call resets it.
     */
    private boolean controlsHidden = false;
}
