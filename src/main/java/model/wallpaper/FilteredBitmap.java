/*
 * Pairs a Bitmap with a FilterType, both fixed at construction. FilterType renders display labels
 * through a static map that is filled when the outer class initializes.
 */
package model.wallpaper;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.Map;

public class FilteredBitmap {

    public enum FilterType {
        noFilter,
        blueMessFilter,
        limeStutterFilter,
        nightWhisperFilter,
        starLitFilter,
        aweStruckVibeFilter,
        vignetteFilter,
        blackAndWhiteFilter,
        gaussianFilter;

        @Override
        public String toString() {
            // Looks up the label at call time. Every current constant has an entry, and a constant
            // added without one prints its enum name, e.g. a new fooFilter would print
            // "fooFilter".
            return filterNames.containsKey(this) ? filterNames.get(this) : super.toString();
        }
    }

    /**
     * HashMap keyed by the enum; the insertion order below has no effect on lookups.
     */
    private static final Map<FilterType, String> filterNames = new HashMap<>();

    static {
        filterNames.put(FilterType.noFilter, "Normal");
        filterNames.put(FilterType.blueMessFilter, "Blue mess");
        filterNames.put(FilterType.limeStutterFilter, "Lime Stutter");
        filterNames.put(FilterType.nightWhisperFilter, "Night Whisper");
        filterNames.put(FilterType.starLitFilter, "Start Lit");
        filterNames.put(FilterType.aweStruckVibeFilter, "Awe Struck");
        filterNames.put(FilterType.vignetteFilter, "Vignette");
        filterNames.put(FilterType.gaussianFilter, "Blur");
        filterNames.put(FilterType.blackAndWhiteFilter, "B&W");
    }

    private FilterType filter;
    private Bitmap bitmap;

    public FilteredBitmap(FilterType filter, Bitmap bitmap) {
        this.filter = filter;
        this.bitmap = bitmap;
    }

    public FilterType getFilter() {
        return filter;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
