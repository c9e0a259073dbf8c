/*
 * Three constants naming the wallpaper targets: main screen, lock screen, or both.
 */
package model.wallpaper;

public enum WallpaperTarget {

    MAIN_WALLPAPER,
    SCREEN_LOCK_WALLPAPER,
    BOTH

}
