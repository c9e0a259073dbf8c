/*
 * Request body carrying only a view count; Gson serializes new ViewedCountRequest(5) as
 * {"viewedCount":5}.
 */
package model.wallpaper;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ViewedCountRequest {

    @SerializedName("viewedCount")
    @Expose
    private final Integer viewedCount;

    public ViewedCountRequest(int viewedCount) {
        this.viewedCount = viewedCount;
    }

}
