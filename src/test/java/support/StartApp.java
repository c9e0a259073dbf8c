/*
 * Runs the app once as a viewer rather than a check. It builds StartActivity on a 360 x 640 dp
 * xhdpi screen, visits every tab and waits until its list has items or its no-data or error view
 * shows. It prints one line per tab, then returns to the first tab and saves a PNG of the whole
 * window.
 */
package support;

import activities.StartActivity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import ro.zonep.wallpapers.R;

/**
 * The app's start command (see README): StartActivity in Robolectric against the backend
 * stand-in. Prints what each tab shows and writes target/screenshot.png.
 */
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp extends AppTest {

    @Test
    public void start() throws Exception {
        final StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        final ViewPager pager = (ViewPager) activity.findViewById(R.id.container);
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.tabs);
        System.out.println("StartActivity: " + tabs.getTabCount() + " tabs");
        for (int i = 0; i < tabs.getTabCount(); i++) {
            pager.setCurrentItem(i);
            final Fragment page = ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(i);
            // A fragment's view may not exist until the pager selects it, hence the null check
            // before looking inside; waitUntil fails the run after 10 s.
            waitUntil(() -> page.getView() != null && (count(page) > 0 || shown(page, R.id.noDataView) || shown(page, R.id.errorDataView)));
            System.out.println("Tab " + i + " (" + page.getClass().getSimpleName() + ", icon "
                    + (tabs.getTabAt(i).getIcon() != null ? "set" : "missing") + "): " + count(page) + " items"
                    + (shown(page, R.id.noDataView) ? ", no data" : "") + (shown(page, R.id.errorDataView) ? ", error" : ""));
        }
        pager.setCurrentItem(0);
        // Gives the first tab's images 1.5 s to arrive before the capture.
        idle(1500);
        View root = activity.getWindow().getDecorView();
        // At xhdpi, 2 px per dp, the configured screen is 720 x 1280 px.
        Bitmap screenshot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screenshot));
        // The path is relative to the working directory, and FileOutputStream throws if the target
        // folder does not exist.
        File file = new File("target/screenshot.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument has no effect.
            screenshot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }

    private static int count(Fragment page) {
        RecyclerView list = (RecyclerView) page.getView().findViewById(R.id.recyclerView);
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    private static boolean shown(Fragment page, int id) {
        // Checks only the view's own visibility, not its parents'.
        return page.getView().findViewById(id).getVisibility() == View.VISIBLE;
    }
}
