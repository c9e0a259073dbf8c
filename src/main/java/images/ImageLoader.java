/*
 * Static entry points. Each call builds one Picasso request from the view's context, adds the
 * placeholder when one is given, optionally resizes, and loads into the view. The app's
 * LoadCallback is adapted to Picasso's Callback.
 */
package images;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

/**
 * Loads images into views with Picasso, showing a placeholder drawable until the image arrives.
 */
public class ImageLoader {

    /**
     * Told on the main thread whether a load finished or failed.
     */
    public interface LoadCallback {
        void onSuccess();

        void onError();
    }

    private ImageLoader() {
    }

    public static void loadInto(ImageView imageView, Drawable placeholder, String url) {
        request(imageView, placeholder, url).into(imageView);
    }

    public static void loadIntoWithCallback(ImageView imageView, Drawable placeholder, String url,
                                            LoadCallback callback) {
        request(imageView, placeholder, url).into(imageView, bridge(callback));
    }

    /**
     * Like loadIntoWithCallback, with the image resized to width x height pixels.
     */
    public static void loadIntoWithSize(ImageView imageView, Drawable placeholder, String url,
                                        int width, int height, LoadCallback callback) {
        // resize alone sets an exact target size, so an image of a different aspect ratio is
        // stretched to width by height.
        request(imageView, placeholder, url).resize(width, height).into(imageView, bridge(callback));
    }

    /**
     * A null placeholder loads without one.
     */
    private static RequestCreator request(ImageView imageView, Drawable placeholder, String url) {
        // Picasso.with returns the app-wide instance, so every call shares its memory cache and
        // threads.
        RequestCreator request = Picasso.with(imageView.getContext()).load(url);
        if (placeholder != null) {
            request.placeholder(placeholder);
        }
        return request;
    }

    private static Callback bridge(final LoadCallback callback) {
        // A new adapter for each load, so each request reports to its own callback.
        return new Callback() {
            @Override
            public void onSuccess() {
                callback.onSuccess();
            }

            @Override
            public void onError() {
                callback.onError();
            }
        };
    }
}
