/*
 * Loads PhotoFilterLoader's outputs for one backend image and checks channel sums and edge
 * strength instead of exact pixels. Output 1 must raise blue and lower red, output 6 must darken
 * the corner but keep the centre pixel, and output 8 must soften edges while keeping total green.
 */
package filters;

import android.graphics.Bitmap;
import java.util.List;
import model.wallpaper.FilteredBitmap;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import support.AppTest;
import wallpaper.data.PhotoFilterLoader;
import static org.junit.Assert.*;

public class FilterRulesTest extends AppTest {

    /** Sum of one channel (shift 16 red, 8 green, 0 blue) over a w x h block. */
    static long sum(Bitmap b, int shift, int w, int h) {
        long s = 0;
        // Shift binds tighter than &, so each pixel yields one 0-255 channel value.
        for (int y = 0; y < h; y++) for (int x = 0; x < w; x++) s += b.getPixel(x, y) >> shift & 255;
        return s;
    }

    /** Steepest green step along the row through the circle in o03. */
    static int edge(Bitmap b) {
        int m = 0;
        for (int x = 1; x < b.getWidth(); x++) m = Math.max(m, Math.abs((b.getPixel(x, 480) >> 8 & 255) - (b.getPixel(x - 1, 480) >> 8 & 255)));
        return m;
    }

    @Test
    public void filtersChangeRealPixels() throws Exception {
        // A one-slot array, because the lambda can only capture effectively final variables.
        Object[] out = new Object[1];
        new PhotoFilterLoader(RuntimeEnvironment.getApplication())
                .loadFilteredPhotos(backend.getUrl() + "images/o03.png").subscribe(l -> out[0] = l);
        waitUntil(() -> out[0] != null);
        List<FilteredBitmap> f = (List<FilteredBitmap>) out[0];
        Bitmap src = f.get(0).getBitmap(), blue = f.get(1).getBitmap(), vig = f.get(6).getBitmap(), blur = f.get(8).getBitmap();
        int w = src.getWidth(), h = src.getHeight();
        assertTrue(sum(blue, 0, w, h) > sum(src, 0, w, h));
        assertTrue(sum(blue, 16, w, h) < sum(src, 16, w, h));
        assertTrue(sum(vig, 8, 20, 20) < sum(src, 8, 20, 20));
        assertEquals(src.getPixel(w / 2, h / 2), vig.getPixel(w / 2, h / 2));
        assertTrue(edge(blur) * 4 < edge(src));
        // A tolerance of w*h*4 lets the average green move by up to 4 per pixel, since blurring
        // spreads brightness but roughly keeps its total.
        assertEquals(sum(src, 8, w, h), sum(blur, 8, w, h), w * h * 4);
    }
}
