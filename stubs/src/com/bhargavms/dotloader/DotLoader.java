/*
 * Stand-in for the DotLoader library (com.bhargavms.dotloader), which no registry serves here:
 * a loading indicator of three dots, one at a time enlarged, cycling. Only the members the app
 * calls (and the layout inflater needs); written from how the app uses it. a() is the name the
 * app calls to start the dots.
 */
package com.bhargavms.dotloader;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

public class DotLoader extends View {

    private static final int DOT_COUNT = 3;
    private static final int DOT_COLOR = 0xFF0091EA;
    private static final long CYCLE_MILLIS = 900;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float dotRadius;
    private final float dotGap;
    private ValueAnimator animator;
    private boolean started;
    /** Which dot is enlarged, 0 to DOT_COUNT (exclusive), as a fraction through the cycle. */
    private float phase;

    public DotLoader(Context context) {
        this(context, null);
    }

    public DotLoader(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        dotRadius = 5 * density;
        dotGap = 6 * density;
        paint.setColor(DOT_COLOR);
    }

    /** Starts the dots: they animate while the view is attached and shown. */
    public void a() {
        started = true;
        updateAnimation();
    }

    private void updateAnimation() {
        boolean run = started && isAttachedToWindow() && isShown();
        if (run && animator == null) {
            animator = ValueAnimator.ofFloat(0f, DOT_COUNT);
            animator.setDuration(CYCLE_MILLIS);
            animator.setInterpolator(new LinearInterpolator());
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    phase = (Float) animation.getAnimatedValue();
                    invalidate();
                }
            });
            animator.start();
        } else if (!run) {
            stopAnimation();
        }
    }

    private void stopAnimation() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        updateAnimation();
    }

    @Override
    protected void onDetachedFromWindow() {
        stopAnimation();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        updateAnimation();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Room for every dot at its enlarged size.
        float big = dotRadius * 1.5f;
        int width = (int) (DOT_COUNT * 2 * big + (DOT_COUNT - 1) * dotGap) + getPaddingLeft() + getPaddingRight();
        int height = (int) (2 * big) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float big = dotRadius * 1.5f;
        float rowWidth = DOT_COUNT * 2 * big + (DOT_COUNT - 1) * dotGap;
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - rowWidth) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        int active = started ? (int) phase % DOT_COUNT : -1;
        for (int i = 0; i < DOT_COUNT; i++) {
            float cx = left + big + i * (2 * big + dotGap);
            boolean highlighted = i == active;
            paint.setAlpha(highlighted ? 255 : 110);
            canvas.drawCircle(cx, cy, highlighted ? big : dotRadius, paint);
        }
    }
}
