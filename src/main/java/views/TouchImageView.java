/*
 * Keeps the user's zoom and pan in three fields and rebuilds the image matrix whenever they, the
 * drawable or the size change. imageBounds scales the image to cover the content area, multiplies
 * by userScale, clamps the pan and places the image; updateMatrix turns that rectangle into a
 * scale and translation. Every touch reaches both a pinch detector and a tap-and-drag detector.
 * getZoomedRect reads the same rectangle back as fractions of the image.
 */
package views;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Image view that fills itself with the image (like centre crop) and lets the user pinch it
 * between 1x and 4x of that fit and drag it while zoomed. A single tap still reaches
 * performClick, so OnClickListeners work.
 */
public class TouchImageView extends ImageView {
    private static final float MAX_ZOOM = 4f;

    /**
     * The user's zoom on top of the fitted scale, and the image centre's offset from the view
     * centre, in pixels.
     */
    private float userScale = 1f;
    private float panX;
    private float panY;

    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;

    public TouchImageView(final Context context) {
        this(context, null);
    }

    public TouchImageView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(final ScaleGestureDetector detector) {
                // Clamps the total zoom to 1..4. For example, userScale 3.5 with a gesture factor
                // of 1.5 gives 4, so the step factor applied to the pan is 4 / 3.5 ≈ 1.14.
                float newScale = Math.max(1f, Math.min(MAX_ZOOM, userScale * detector.getScaleFactor()));
                float factor = newScale / userScale;
                // Scale about the focus: the image centre moves away from the focus by the factor.
                float focusX = detector.getFocusX() - getPaddingLeft() - contentWidth() / 2f;
                float focusY = detector.getFocusY() - getPaddingTop() - contentHeight() / 2f;
                // Worked case: focus 100 px right of centre, panX 0, factor 2 gives panX = 100 +
                // (0 - 100) * 2 = -100, so the image point under the fingers stays put.
                panX = focusX + (panX - focusX) * factor;
                panY = focusY + (panY - focusY) * factor;
                userScale = newScale;
                updateMatrix();
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(final MotionEvent e) {
                // Routes a tap through performClick so that an OnClickListener and accessibility
                // click events fire.
                return performClick();
            }

            @Override
            public boolean onScroll(final MotionEvent e1, final MotionEvent e2, final float distanceX, final float distanceY) {
                // Drags are ignored at 1x, even along the axis where the cover-fitted image
                // overflows the view.
                if (userScale > 1f) {
                    // distanceX is the previous position minus the current one, so subtracting it
                    // makes the image follow the finger.
                    panX -= distanceX;
                    panY -= distanceY;
                    updateMatrix();
                }
                return true;
            }
        });
    }

    /**
     * Also resets the user's zoom and pan. ImageView's constructor may call this before the
     * fields are initialised, which is harmless here.
     */
    @Override
    public void setImageDrawable(final Drawable drawable) {
        userScale = 1f;
        panX = 0;
        panY = 0;
        super.setImageDrawable(drawable);
        updateMatrix();
    }

    @Override
    protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateMatrix();
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        // Both detectors see every event. Returning true keeps the rest of the gesture coming to
        // this view.
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        return true;
    }

    /**
     * The part of the image that is shown, as fractions of the image's width and height. It is
     * (0, 0, 1, 1) when the whole image shows, or when there is no sized image or view yet.
     */
    public RectF getZoomedRect() {
        RectF bounds = imageBounds();
        if (bounds == null) {
            return new RectF(0, 0, 1, 1);
        }
        // Example: a 200 px wide content area showing an image placed at left -100, 400 wide,
        // gives left 100 / 400 = 0.25 and right (200 + 100) / 400 = 0.75.
        return new RectF(fraction(-bounds.left / bounds.width()),
                fraction(-bounds.top / bounds.height()),
                fraction((contentWidth() - bounds.left) / bounds.width()),
                fraction((contentHeight() - bounds.top) / bounds.height()));
    }

    private void updateMatrix() {
        RectF bounds = imageBounds();
        if (bounds != null) {
            Matrix matrix = new Matrix();
            // Both factors equal the fitted scale, because imageBounds keeps the image's aspect
            // ratio.
            matrix.setScale(bounds.width() / getDrawable().getIntrinsicWidth(),
                    bounds.height() / getDrawable().getIntrinsicHeight());
            matrix.postTranslate(bounds.left, bounds.top);
            setImageMatrix(matrix);
        }
    }

    /**
     * Where the image lies in the content area at the current zoom, after clamping the pan so
     * that no gap shows beside an image larger than the view. Null without a drawable of known
     * size (e.g. a ColorDrawable, which ImageView stretches over the view) or before layout.
     */
    private RectF imageBounds() {
        Drawable drawable = getDrawable();
        float viewWidth = contentWidth();
        float viewHeight = contentHeight();
        if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0
                || viewWidth <= 0 || viewHeight <= 0) {
            return null;
        }
        // Cover fit takes the larger ratio. A 1000x500 image in a 400x400 area uses max(0.4, 0.8)
        // = 0.8, which gives 800x400 at 1x.
        float scale = Math.max(viewWidth / drawable.getIntrinsicWidth(),
                viewHeight / drawable.getIntrinsicHeight()) * userScale;
        float width = drawable.getIntrinsicWidth() * scale;
        float height = drawable.getIntrinsicHeight() * scale;
        float maxPanX = Math.max(0, (width - viewWidth) / 2);
        float maxPanY = Math.max(0, (height - viewHeight) / 2);
        // The clamped pan is written back into the fields, so every caller, getZoomedRect
        // included, keeps the pan in range.
        panX = Math.max(-maxPanX, Math.min(maxPanX, panX));
        panY = Math.max(-maxPanY, Math.min(maxPanY, panY));
        // Centred, then shifted by the pan. With 800 px in 400 and panX 200, left is -200 + 200 =
        // 0, so the image's left edge meets the view's left edge.
        float left = (viewWidth - width) / 2 + panX;
        float top = (viewHeight - height) / 2 + panY;
        return new RectF(left, top, left + width, top + height);
    }

    private int contentWidth() {
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    private int contentHeight() {
        return getHeight() - getPaddingTop() - getPaddingBottom();
    }

    private static float fraction(final float value) {
        return Math.max(0f, Math.min(1f, value));
    }
}
