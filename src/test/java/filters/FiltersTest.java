/*
 * Opens the first wallpaper of page 0 and exercises the filter row beneath it. The row must start
 * empty, then fill with nine distinct named previews, apply a tapped filter to the main image, and
 * restore the image exactly with the first entry. It must also stay usable after a filter fails
 * offline. The static helpers read ImageView bitmaps, flatten pixels for array comparison and test
 * for greyness.
 */
package filters;

import activities.StartActivity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import java.util.Arrays;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import ro.zonep.wallpapers.R;
import support.AppTest;
import static org.junit.Assert.*;

/**
 * Fixes screen size and density, so bitmap sizes that depend on the layout are the same on every
 * run.
 */
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FiltersTest extends AppTest {

    static Bitmap bmp(View v) {
        return ((BitmapDrawable) ((ImageView) v).getDrawable()).getBitmap();
    }

    static int[] px(Bitmap b) {
        int[] p = new int[b.getWidth() * b.getHeight()];
        b.getPixels(p, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        return p;
    }

    static boolean grey(Bitmap b) {
        // Samples every seventh pixel of the middle column; a pixel counts as grey when its red
        // and green both equal its blue.
        for (int y = 0; y < b.getHeight(); y += 7) {
            int c = b.getPixel(b.getWidth() / 2, y);
            if ((c >> 16 & 255) != (c & 255) || (c >> 8 & 255) != (c & 255)) return false;
        }
        return true;
    }

    @Test
    public void filterRowShowsPreviewsAndTapAppliesFilter() throws Exception {
        StartActivity a = Robolectric.buildActivity(StartActivity.class).setup().get();
        ViewPager pager = (ViewPager) a.findViewById(R.id.container);
        View page = ((FragmentPagerAdapter) pager.getAdapter()).getItem(0).getView();
        RecyclerView list = page.findViewById(R.id.recyclerView);
        waitUntil(() -> list.getChildCount() > 0);
        list.getChildAt(0).findViewById(R.id.imageView).performClick();
        View row = a.findViewById(R.id.thumbnailsView);
        LinearLayout content = row.findViewById(R.id.thumbnailsContent);
        View image = a.findViewById(R.id.wallpaperImage);
        // The row must still be empty shortly after opening, so the previews arrive after the view
        // is shown.
        idle(300);
        assertEquals(0, content.getChildCount());
        waitUntil(() -> content.getChildCount() == 9 && row.isClickable());
        String[] names = new String[9];
        Bitmap[] previews = new Bitmap[9];
        for (int i = 0; i < 9; i++) {
            names[i] = ((TextView) content.getChildAt(i).findViewById(R.id.thumbnailFilterTitle)).getText().toString();
            previews[i] = bmp(content.getChildAt(i).findViewById(R.id.thumbnailImage));
            // Compares each preview with every earlier one, so no two of the nine can share the
            // same pixels.
            for (int j = 0; j < i; j++) assertFalse(i + "=" + j, Arrays.equals(px(previews[i]), px(previews[j])));
        }
        assertEquals(Arrays.asList("Normal", "Blue mess", "Lime Stutter", "Night Whisper", "Start Lit",
                "Awe Struck", "Vignette", "B&W", "Blur"), Arrays.asList(names));
        Bitmap original = bmp(image);
        assertFalse(grey(original));
        content.getChildAt(7).performClick();
        // Index 7 is B&W; also waiting on isClickable means the row accepts taps again before the
        // next step.
        waitUntil(() -> grey(bmp(image)) && row.isClickable());
        assertFalse(Arrays.equals(px(bmp(image)), px(original)));
        content.getChildAt(0).performClick();
        // Normal must give back the original pixel for pixel.
        waitUntil(() -> Arrays.equals(px(bmp(image)), px(original)));
        // A filter that fails to load shows an error and leaves the row working.
        clearImageCaches();
        int port = backend.getPort();
        backend.stop();
        try {
            content.getChildAt(8).performClick();
            waitUntil(() -> ShadowToast.getLatestToast() != null && row.isClickable());
        } finally {
            // Restarts on the same port, so later loads reach the backend again.
            backend.start(port);
        }
        assertTrue(((TextView) ShadowToast.getLatestToast().getView()).getText().toString().startsWith("Error"));
        content.getChildAt(7).performClick();
        // The row still applies filters after the failure.
        waitUntil(() -> grey(bmp(image)) && row.isClickable());
    }
}
