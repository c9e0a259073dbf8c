/*
 * Computes an image view's on-screen rectangle from getLocationOnScreen and its size, so an
 * animation can start where the view sits.
 */
package images;

import android.graphics.Rect;
import android.widget.ImageView;

/**
 * Geometry helpers for the opening animation of the wallpaper view.
 */
public class ViewTransitions {

    private ViewTransitions() {
    }

    /**
     * The view's bounds in screen coordinates: its location on screen plus its width and height.
     */
    public static Rect fromView(ImageView view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        // Before layout the size is zero, which gives an empty rectangle at the view's position.
        return new Rect(location[0], location[1],
                location[0] + view.getWidth(), location[1] + view.getHeight());
    }
}
