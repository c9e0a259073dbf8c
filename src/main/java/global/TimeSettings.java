/*
 * Holds ad delays in seconds, defaulting to -1. The getters multiply by 1000, so -1 becomes -1000
 * ms and 30 becomes 30000 ms.
 */
package global;

public class TimeSettings {

    public static long categoryAdDelaySeconds = -1L;
    public static long wallpaperAdDelaySeconds = -1L;

    public static long getCategoryAdDelayMillis() {
        return categoryAdDelaySeconds * 1000L;
    }

    public static long getWallpaperAdDelayMillis() {
        return wallpaperAdDelaySeconds * 1000L;
    }
}
