/*
 * Gson-mapped category record. The two name getters pass the raw values through
 * CategoryNames.format, and the color getter parses the stored string on every call.
 */
package model.wallpaper;

import android.graphics.Color;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import images.CategoryNames;

/**
 * categories aren't sorted like wallpapers by Id
 */
public class Category {

    @SerializedName("category")
    @Expose
    private String category;
    @SerializedName("categoryName")
    @Expose
    private String categoryName;
    @SerializedName("categoryImageUrl")
    @Expose
    private String categoryImageUrl;
    @SerializedName("dominantColor")
    @Expose
    private String dominantColor;

    public String getCategory() {
        return CategoryNames.format(category);
    }

    public String getCategoryName() {
        return CategoryNames.format(categoryName);
    }

    public String getCategoryImageUrl() {
        return categoryImageUrl;
    }

    /**
     * Any exception from Color.parseColor falls back to black. For example, "#FF0000" gives
     * 0xFFFF0000, while an unparseable string gives Color.BLACK.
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
}
