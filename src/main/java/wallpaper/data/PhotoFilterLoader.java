/*
 * Both loaders fetch a bitmap synchronously with Picasso's get inside fromCallable on the io
 * scheduler. They copy its pixels into an int array, transform them and build a new bitmap;
 * failures, including a null bitmap, reach subscribers as onError. gaussianFilter is a separable
 * three-pass box blur, the other filters use per-pixel colour formulas, and noFilter is a plain
 * copy. submitWallpaper only forwards to the API client.
 */
package wallpaper.data;

import android.content.Context;
import android.graphics.Bitmap;

import api.WallpaperApiClient;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import model.wallpaper.FilteredBitmap;
import model.wallpaper.Wallpaper;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Loads images with Picasso and applies the photo filters on the io scheduler; results arrive
 * on the main thread. Also counts a wallpaper view.
 */
public class PhotoFilterLoader {

    private final Context context;

    public PhotoFilterLoader(Context context) {
        this.context = context;
    }

    /**
     * Fetches the thumbnail once and returns it under every FilterType, in declaration order.
     */
    public Observable<List<FilteredBitmap>> loadFilteredPhotos(final String thumbnailUrl) {
        return Observable.fromCallable(new Callable<List<FilteredBitmap>>() {
            @Override
            public List<FilteredBitmap> call() throws Exception {
                // get blocks until the image is ready, which Picasso allows only off the main
                // thread; fromCallable runs it on io.
                Bitmap source = fetch(Picasso.with(context).load(thumbnailUrl), thumbnailUrl);
                List<FilteredBitmap> filtered = new ArrayList<>();
                for (FilteredBitmap.FilterType filterType : FilteredBitmap.FilterType.values()) {
                    filtered.add(new FilteredBitmap(filterType, applyFilter(source, filterType)));
                }
                return filtered;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Fetches the image resized to width x height (note: height comes first) with the filter
     * applied.
     */
    public Observable<Bitmap> loadFilteredBitmap(final String url, final int height, final int width,
                                                 final FilteredBitmap.FilterType filterType) {
        return Observable.fromCallable(new Callable<Bitmap>() {
            @Override
            public Bitmap call() throws Exception {
                // resize takes width then height, which undoes the swapped parameter order.
                return applyFilter(fetch(Picasso.with(context).load(url).resize(width, height), url), filterType);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<Void> submitWallpaper(Wallpaper wallpaper) {
        return WallpaperApiClient.getInstance().incrementViewCount(wallpaper);
    }

    private static Bitmap fetch(RequestCreator request, String url) throws IOException {
        // A null result becomes an IOException, so the Observable errors instead of emitting null.
        Bitmap bitmap = request.get();
        if (bitmap == null) {
            throw new IOException("Unable to load " + url);
        }
        return bitmap;
    }

    /**
     * Returns a new ARGB_8888 bitmap; the source is left untouched.
     */
    private static Bitmap applyFilter(Bitmap source, FilteredBitmap.FilterType filterType) {
        int width = source.getWidth();
        int height = source.getHeight();
        // One int per pixel: a 1000x1000 image needs 4 MB, and the blur adds a buffer of the same
        // size.
        int[] pixels = new int[width * height];
        source.getPixels(pixels, 0, width, 0, 0, width, height);
        if (filterType == FilteredBitmap.FilterType.gaussianFilter) {
            // The radius scales with the shorter side: 600 px gives 10, and anything up to 179 px
            // gives the minimum 2.
            int radius = Math.max(2, Math.min(width, height) / 60);
            int[] buffer = new int[pixels.length];
            // Three box blurs in a row approximate a Gaussian. Each pass blurs rows from pixels
            // into buffer, then columns from buffer back into pixels, so the result ends in
            // pixels.
            for (int pass = 0; pass < 3; pass++) {
                // Rows: height lines of width pixels, with line step width and pixel step 1. The
                // column call below swaps these.
                boxBlur(pixels, buffer, height, width, width, 1, radius);
                boxBlur(buffer, pixels, width, height, 1, width, radius);
            }
        } else if (filterType != FilteredBitmap.FilterType.noFilter) {
            float centerX = width / 2f;
            float centerY = height / 2f;
            // Squared distance to the corner, so distanceSq is 0 at the centre and up to 1 at the
            // corners.
            float maxDistanceSq = centerX * centerX + centerY * centerY;
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    float dx = x - centerX;
                    float dy = y - centerY;
                    int i = y * width + x;
                    pixels[i] = filterPixel(filterType, pixels[i], (dx * dx + dy * dy) / maxDistanceSq);
                }
            }
        }
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }

    /**
     * Filters one ARGB pixel; distanceSq is its squared distance from the centre, 0 to 1.
     */
    private static int filterPixel(FilteredBitmap.FilterType filterType, int color, float distanceSq) {
        float r = (color >> 16) & 0xff;
        float g = (color >> 8) & 0xff;
        float b = color & 0xff;
        // BT.601 luma weights, which sum to 1, so a grey pixel keeps its value.
        float luminance = 0.299f * r + 0.587f * g + 0.114f * b;
        switch (filterType) {
            case blueMessFilter:
                return argb(color, r * 0.55f, g * 0.8f, b * 0.9f + 80);
            case limeStutterFilter:
                return argb(color, r * 0.85f + 25, g + 60, b * 0.55f);
            case nightWhisperFilter:
                return argb(color, r * 0.5f + 15, g * 0.5f + 5, b * 0.7f + 45);
            case starLitFilter:
                // Raises contrast around 128 by 1.25 and shifts the midpoint warm: mid-grey 128
                // becomes (155, 143, 118).
                return argb(color, (r - 128) * 1.25f + 155, (g - 128) * 1.25f + 143, (b - 128) * 1.25f + 118);
            case aweStruckVibeFilter:
                // Pushes each channel 1.8 times further from the pixel's luminance, which boosts
                // saturation; a grey pixel is unchanged.
                return argb(color, luminance + (r - luminance) * 1.8f, luminance + (g - luminance) * 1.8f,
                        luminance + (b - luminance) * 1.8f);
            case vignetteFilter:
                // Darkens by up to 80% toward the corners: factor 1 at the centre, 0.2 at a
                // corner, and 0.6 at squared distance 0.5.
                float factor = 1f - 0.8f * distanceSq;
                return argb(color, r * factor, g * factor, b * factor);
            case blackAndWhiteFilter:
                return argb(color, luminance, luminance, luminance);
            default:
                return color;
        }
    }

    /**
     * Keeps the alpha of the original pixel and clamps each channel to 0..255.
     */
    private static int argb(int original, float r, float g, float b) {
        // Results of the formulas may fall outside 0..255, so each channel is clamped into its own
        // byte.
        return (original & 0xff000000) | (clamp(r) << 16) | (clamp(g) << 8) | clamp(b);
    }

    private static int clamp(float value) {
        // Truncates rather than rounds: 254.9 gives 254.
        return value < 0 ? 0 : value > 255 ? 255 : (int) value;
    }

    /**
     * One box-blur pass along lines of the image (rows: step 1, columns: step width), with
     * edge pixels repeated beyond the border.
     */
    private static void boxBlur(int[] in, int[] out, int lines, int length, int lineStep, int step, int radius) {
        // Window width: radius 2 averages 5 pixels.
        int size = 2 * radius + 1;
        for (int line = 0; line < lines; line++) {
            int base = line * lineStep;
            int a = 0, r = 0, g = 0, b = 0;
            // Seeds the sum for the first output pixel. Positions before the line's start reuse
            // its first pixel, as if that pixel repeated outward.
            for (int k = -radius; k <= radius; k++) {
                int c = in[base + Math.min(Math.max(k, 0), length - 1) * step];
                // Unsigned shift, because a pixel with alpha above 127 is a negative int.
                a += c >>> 24;
                r += (c >> 16) & 0xff;
                g += (c >> 8) & 0xff;
                b += c & 0xff;
            }
            for (int i = 0; i < length; i++) {
                // Writes the window's average, truncated, then slides the window by one: the pixel
                // at i + radius + 1 enters and the one at i - radius leaves, both clamped to the
                // line.
                out[base + i * step] = (a / size) << 24 | (r / size) << 16 | (g / size) << 8 | b / size;
                int add = in[base + Math.min(i + radius + 1, length - 1) * step];
                int remove = in[base + Math.max(i - radius, 0) * step];
                a += (add >>> 24) - (remove >>> 24);
                r += ((add >> 16) & 0xff) - ((remove >> 16) & 0xff);
                g += ((add >> 8) & 0xff) - ((remove >> 8) & 0xff);
                b += (add & 0xff) - (remove & 0xff);
            }
        }
    }
}
