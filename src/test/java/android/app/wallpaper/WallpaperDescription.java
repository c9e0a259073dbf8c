package android.app.wallpaper;

/**
 * Test-only placeholder for the API 36 class that Robolectric 4.18.1's ShadowWallpaperManager
 * names in a method signature; the SDK 35 android-all jar lacks it, so without this class
 * WallpaperManager cannot be initialised under Robolectric.
 */
public final class WallpaperDescription {
}
