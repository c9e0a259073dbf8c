/*
 * Drives the full-screen wallpaper view of StartActivity under Robolectric against the test
 * backend. Each test builds the activity with start(), opens a thumbnail from one of the pager's
 * lists with open(), then acts on the view's controls and checks bitmaps, icons, toasts and the
 * view counts the backend stores. The helpers return null while a list, row or bitmap is not there
 * yet, so waitUntil can poll them instead of failing. start() must run first, because every helper
 * reads the activity it sets.
 */
package detail;

import activities.StartActivity;

import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonParser;

import global.Prefs;

import java.io.InputStreamReader;
import java.net.URL;

import model.wallpaper.Wallpaper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWallpaperManager;

import ro.zonep.wallpapers.R;

import support.AppTest;

import wallpaper.data.FavoritesStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The wallpaper view opened from the lists: loading, view count, favourites, set as wallpaper, closing. */
public class WallpaperViewTest extends AppTest {

    /**
     * Reassigned by every start(), so after a second start() the helpers read the new activity.
     */
    private StartActivity a;

    /** Prefs keeps the first test's preferences in a static field: start from this app's own. */
    @Test
    public void opensThumbnailThenScaledOriginalAndCountsOneViewPerDevice() throws Exception {
        start();
        // The count is read from the backend before opening, so the later checks measure only what
        // this open adds.
        String id = ((Wallpaper) thumb(0, 0).getTag()).getId();
        int before = views(id);
        open(0, 0);
        assertEquals(View.VISIBLE, view(R.id.mainWallpaperView).getVisibility());
        assertEquals(180, shown().getWidth());
        assertEquals(320, shown().getHeight());
        waitOriginal();
        assertEquals(StartActivity.screenHeight, shown().getHeight());
        // The original is scaled to the screen height with its 360:640 ratio kept, and integer
        // division floors the width: a height of 1000 expects 562.
        assertEquals(360 * StartActivity.screenHeight / 640, shown().getWidth());
        // Polled rather than asserted at once, because the increment may arrive after the original
        // is shown.
        waitUntil(() -> views(id) == before + 1);
        a.onBackPressed();
        open(0, 0);
        waitOriginal();
        // Gives a second, unwanted increment time to reach the backend before asserting that it
        // never came.
        idle(500);
        assertEquals(before + 1, views(id));
    }

    /** Opened offline, with its thumbnail out of the cache: filter row and view count fail, and come on the next open. */
    @Test
    public void failedFilterRowAndViewCountComeOnNextOpen() throws Exception {
        start();
        Wallpaper w = (Wallpaper) thumb(0, 5).getTag();
        int before = views(w.getId());
        // With no cached images and the backend down, both the filter row and the view count need
        // the network, so both fail.
        clearImageCaches();
        int port = backend.getPort();
        backend.stop();
        try {
            open(0, 5);
            idle(1000);
        } finally {
            // Restarted on the same port inside finally, so the URLs used by the app and by
            // views() stay valid even if the open throws.
            backend.start(port);
        }
        // The same container is reused on the next open, so this reference is the one polled at
        // the end.
        ViewGroup filters = (ViewGroup) view(R.id.thumbnailsContent);
        assertEquals(0, filters.getChildCount());
        a.onBackPressed();
        open(0, 5);
        waitUntil(() -> filters.getChildCount() == 9 && views(w.getId()) == before + 1);
    }

    @Test
    public void togglesFavouriteAndKeepsItAfterRestart() throws Exception {
        start();
        Wallpaper w = open(0, 1);
        assertTrue(heart(R.drawable.ic_favorite_border_white_24dp));
        view(R.id.wallpaperFavoriteSetLayout).performClick();
        assertTrue(heart(R.drawable.ic_favorite_white_24dp));
        assertEquals("Added to favorites", toast());
        // Page 2 lists favourites, and its first row must become the wallpaper that was just
        // added.
        waitUntil(() -> thumb(2, 0) != null);
        assertEquals(w.getId(), ((Wallpaper) thumb(2, 0).getTag()).getId());
        // A fresh activity shows that the favourite was stored, not only held by the first
        // activity.
        start();
        waitUntil(() -> thumb(2, 0) != null);
        assertEquals(w.getId(), ((Wallpaper) open(2, 0)).getId());
        assertTrue(heart(R.drawable.ic_favorite_white_24dp));
        view(R.id.wallpaperFavoriteSetLayout).performClick();
        assertTrue(heart(R.drawable.ic_favorite_border_white_24dp));
        assertEquals("Removed from favorites", toast());
        idle(200);
        assertEquals(0, list(2).getAdapter().getItemCount());
    }

    @Test
    public void refusesFavouriteBeyondHundred() throws Exception {
        // Fills the store to 100 before the activity starts, so the tapped wallpaper would be the
        // 101st.
        FavoritesStore store = new FavoritesStore();
        for (int i = 0; i < 100; i++) {
            store.addFavorite(new Wallpaper().setId("f" + i));
        }
        start();
        open(0, 2);
        view(R.id.wallpaperFavoriteSetLayout).performClick();
        assertEquals("Unable to add to favorites. Maximum limit reached", toast());
        assertTrue(heart(R.drawable.ic_favorite_border_white_24dp));
    }

    @Test
    public void setsHomeLockOrBothAndTintsTheFab() throws Exception {
        start();
        Wallpaper w = open(0, 3);
        // This is the unapplied tint; the other value asserted below is the applied one.
        assertEquals(0xff000000, tint());
        ShadowWallpaperManager manager = shadowOf(WallpaperManager.getInstance(a));
        Bitmap marker = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        // The setter is checked against shown(), so the original must be loaded before any option
        // is picked.
        waitOriginal();
        idle(100);
        for (int target = 0; target < 3; target++) {
            // Resets both the system and lock slots to a marker, so a slot the chosen option
            // leaves alone still holds the marker and differs from shown().
            WallpaperManager.getInstance(a).setBitmap(marker, null, true);
            view(R.id.wallpaperViewSetFab).performClick();
            idle(100);
            DialogFragment dialog = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("SetWallpaperDialog");
            ((AlertDialog) dialog.getDialog()).getListView().performItemClick(null, target, target);
            int flag = target == 1 ? WallpaperManager.FLAG_LOCK : WallpaperManager.FLAG_SYSTEM;
            // Waits on a slot that each option must change: lock for option 1, system for 0 and 2.
            // The idle that follows gives option 2 time to fill its lock slot.
            waitUntil(() -> manager.getBitmap(flag) != marker);
            idle(300);
            assertEquals(target != 1, manager.getBitmap(WallpaperManager.FLAG_SYSTEM) == shown());
            assertEquals(target != 0, manager.getBitmap(WallpaperManager.FLAG_LOCK) == shown());
            assertEquals(0xff009688, tint());
        }
        // The applied id is saved in Prefs; after reopening, only row 3 shows the applied tint and
        // row 4 does not.
        assertEquals(w.getId(), Prefs.getString("setCurrentWallpaperApplied"));
        a.onBackPressed();
        open(0, 4);
        assertEquals(0xff000000, tint());
        a.onBackPressed();
        open(0, 3);
        assertEquals(0xff009688, tint());
    }

    @Test
    public void closesWithBackOrBackButtonAndTapSlidesControls() throws Exception {
        start();
        View wallpaperView = view(R.id.mainWallpaperView);
        open(0, 5);
        a.onBackPressed();
        // Both the system back and the on-screen back button hide the view, checked through the
        // same reference.
        assertEquals(View.GONE, wallpaperView.getVisibility());
        open(0, 5);
        view(R.id.wallpaperBackLayout).performClick();
        assertEquals(View.GONE, wallpaperView.getVisibility());
        open(0, 5);
        View navigation = view(R.id.wallpaperNavigationLayout);
        view(R.id.wallpaperImage).performClick();
        // Lets the slide animation finish before its translation is read.
        idle(400);
        assertTrue(navigation.getTranslationY() < 0);
        view(R.id.wallpaperImage).performClick();
        idle(400);
        assertEquals(0f, navigation.getTranslationY(), 0f);
    }

    private void start() throws Exception {
        a = Robolectric.buildActivity(StartActivity.class).setup().get();
        // Row 5 of page 0 is the deepest row the tests open, so waiting for it makes every opened
        // thumbnail exist.
        waitUntil(() -> thumb(0, 5) != null);
    }

    private RecyclerView list(int page) {
        // The fragment's view is null until the fragment is created, and list() reports that as
        // null.
        View v = ((FragmentPagerAdapter) ((ViewPager) a.findViewById(R.id.container)).getAdapter()).getItem(page).getView();
        return v == null ? null : (RecyclerView) v.findViewById(R.id.recyclerView);
    }

    private View thumb(int page, int row) {
        RecyclerView list = list(page);
        return list == null || list.getChildCount() <= row ? null : list.getChildAt(row).findViewById(R.id.imageView);
    }

    private Wallpaper open(int page, int row) throws Exception {
        ImageView thumb = (ImageView) thumb(page, row);
        waitUntil(() -> thumb.getDrawable() instanceof BitmapDrawable);
        thumb.performClick();
        return (Wallpaper) thumb.getTag();
    }

    private View view(int id) {
        return a.findViewById(id);
    }

    private Bitmap shown() {
        Drawable d = ((ImageView) view(R.id.wallpaperImage)).getDrawable();
        // Null while the image view shows no bitmap, which lets waitUntil poll it.
        return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
    }

    private void waitOriginal() throws Exception {
        // The original is told apart from the 320-high thumbnail by matching the screen height.
        waitUntil(() -> shown() != null && shown().getHeight() == StartActivity.screenHeight);
    }

    private boolean heart(int res) {
        Bitmap icon = ((BitmapDrawable) ((ImageView) view(R.id.wallpaperFavoriteSetIcon)).getDrawable()).getBitmap();
        return icon.sameAs(((BitmapDrawable) a.getResources().getDrawable(res)).getBitmap());
    }

    private int tint() {
        PorterDuffColorFilter filter = (PorterDuffColorFilter) ((ImageView) view(R.id.wallpaperViewSetFab)).getDrawable().getColorFilter();
        return filter.getColor();
    }

    private static String toast() {
        return ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
    }

    private static int views(String id) throws Exception {
        // Reads the count straight from the backend's JSON, independent of what the app displays.
        try (InputStreamReader in = new InputStreamReader(new URL(backend.getUrl() + "wallpapers/" + id + ".json").openStream())) {
            return new JsonParser().parse(in).getAsJsonObject().get("viewedCount").getAsInt();
        }
    }
}
