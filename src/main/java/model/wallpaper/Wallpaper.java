/*
 * Gson-mapped wallpaper record holding an id, image URLs, original size, a color string and a view
 * count. Only the id is settable after parsing, and WallpaperList.fromMap uses this to overwrite
 * it with the map key.
 */
package model.wallpaper;

import android.graphics.Color;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Wallpaper {

    @SerializedName("id")
    @Expose
    private String    id;
    @SerializedName("dominantColor")
    @Expose
    private String    dominantColor;
    @SerializedName("originalWallpaperUrl")
    @Expose
    private String    originalWallpaperUrl;
    @SerializedName("thumbnailWallpaperUrl")
    @Expose
    private String    thumbnailWallpaperUrl;
    /**
     * Boxed Integers stay null when the JSON omits them. The view-count comparator in
     * WallpaperList unboxes this one and would throw on null.
     */
    @SerializedName("viewedCount")
    @Expose
    private Integer   viewedCount;
    @SerializedName("originalWallpaperWidth")
    @Expose
    private Integer   originalWallpaperWidth;
    @SerializedName("originalWallpaperHeight")
    @Expose
    private Integer   originalWallpaperHeight;

    public Wallpaper setId(String id) {
        this.id = id;

        return this;
    }

    public String getId() {
        return id;
    }

    public String getThumbnailWallpaperUrl() {
        return thumbnailWallpaperUrl;
    }

    public Integer getViewedCount() {
        return viewedCount;
    }

    /**
     * Same parsing as Category: any exception yields Color.BLACK, so a missing or malformed color
     * still gives a usable value.
     */
    public int getDominantColorInt() {
        int dominantColorInt = Color.BLACK;

        try {
            dominantColorInt = Color.parseColor(dominantColor);
        } catch (Exception ignored) {
            // silence
        }

        return dominantColorInt;
    }

    public String getOriginalWallpaperUrl() {
        return originalWallpaperUrl;
    }

    public Integer getOriginalWallpaperHeight() {
        return originalWallpaperHeight;
    }

    public Integer getOriginalWallpaperWidth() {
        return originalWallpaperWidth;
    }
}
