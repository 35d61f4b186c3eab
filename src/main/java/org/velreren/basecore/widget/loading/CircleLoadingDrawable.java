package org.velreren.basecore.widget.loading;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.view.animation.LinearInterpolator;

/**
 * A spinning arc for loading; on setLoadingState(1) it closes into a circle with a tick (success),
 * on setLoadingState(2) into a circle with a cross (failure). The listener hears the state with
 * focusIndex 1 when the circle has closed and focusIndex 2 (isFinish true) when the mark is drawn.
 */
public class CircleLoadingDrawable extends Drawable implements Animatable {

    public static final int STATE_LOADING = 0;
    public static final int STATE_SUCCESS = 1;
    public static final int STATE_FAILURE = 2;

    public interface StateListener {
        void onStateChanged(int state, int focusIndex, boolean isFinish);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private int backgroundColor;
    private int foregroundColor;
    private int state = STATE_LOADING;
    private float rotation;
    private float markProgress;
    private StateListener stateListener;
    private ValueAnimator spinAnimator;
    private ValueAnimator markAnimator;

    public CircleLoadingDrawable() {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(4f);
    }

    public void setColors(int background, int foreground) {
        backgroundColor = background;
        foregroundColor = foreground;
        invalidateSelf();
    }

    public void setStrokeWidth(float width) {
        paint.setStrokeWidth(width);
        invalidateSelf();
    }

    public void setStateListener(StateListener listener) {
        stateListener = listener;
    }

    /** 1 success, 2 failure; any other value goes back to spinning. */
    public void setLoadingState(int newState) {
        state = newState;
        if (markAnimator != null) {
            markAnimator.cancel();
            markAnimator = null;
        }
        if (newState != STATE_SUCCESS && newState != STATE_FAILURE) {
            markProgress = 0f;
            invalidateSelf();
            return;
        }
        if (spinAnimator != null) {
            spinAnimator.cancel();
        }
        markProgress = 0f;
        markAnimator = ValueAnimator.ofFloat(0f, 2f);
        markAnimator.setDuration(600);
        markAnimator.setInterpolator(new LinearInterpolator());
        markAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            private boolean circleReported;

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                markProgress = (Float) animation.getAnimatedValue();
                invalidateSelf();
                if (!circleReported && markProgress >= 1f) {
                    circleReported = true;
                    notifyState(1, false);
                }
                if (markProgress >= 2f) {
                    notifyState(2, true);
                }
            }
        });
        markAnimator.start();
    }

    private void notifyState(int focusIndex, boolean isFinish) {
        StateListener listener = stateListener;
        if (listener != null) {
            listener.onStateChanged(state, focusIndex, isFinish);
        }
    }

    @Override
    public void start() {
        if (isRunning() || state != STATE_LOADING) {
            return;
        }
        spinAnimator = ValueAnimator.ofFloat(0f, 360f);
        spinAnimator.setDuration(1000);
        spinAnimator.setRepeatCount(ValueAnimator.INFINITE);
        spinAnimator.setInterpolator(new LinearInterpolator());
        spinAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                rotation = (Float) animation.getAnimatedValue();
                invalidateSelf();
            }
        });
        spinAnimator.start();
    }

    @Override
    public void stop() {
        if (spinAnimator != null) {
            spinAnimator.cancel();
            spinAnimator = null;
        }
    }

    @Override
    public boolean isRunning() {
        return spinAnimator != null && spinAnimator.isRunning();
    }

    @Override
    protected void onBoundsChange(Rect rect) {
        super.onBoundsChange(rect);
        float inset = paint.getStrokeWidth() / 2f;
        bounds.set(rect.left + inset, rect.top + inset, rect.right - inset, rect.bottom - inset);
    }

    @Override
    public void draw(Canvas canvas) {
        if (backgroundColor != 0) {
            paint.setColor(backgroundColor);
            canvas.drawOval(bounds, paint);
        }
        paint.setColor(foregroundColor);
        if (state != STATE_SUCCESS && state != STATE_FAILURE) {
            canvas.drawArc(bounds, rotation - 90f, 270f, false, paint);
            return;
        }
        float circle = Math.min(markProgress, 1f);
        canvas.drawArc(bounds, -90f, 360f * circle, false, paint);
        float mark = Math.max(0f, markProgress - 1f);
        if (mark <= 0f) {
            return;
        }
        float w = bounds.width();
        float h = bounds.height();
        float left = bounds.left;
        float top = bounds.top;
        if (state == STATE_SUCCESS) {
            float x0 = left + w * 0.28f, y0 = top + h * 0.52f;
            float x1 = left + w * 0.45f, y1 = top + h * 0.68f;
            float x2 = left + w * 0.72f, y2 = top + h * 0.36f;
            float first = Math.min(mark * 2f, 1f);
            canvas.drawLine(x0, y0, x0 + (x1 - x0) * first, y0 + (y1 - y0) * first, paint);
            if (mark > 0.5f) {
                float second = (mark - 0.5f) * 2f;
                canvas.drawLine(x1, y1, x1 + (x2 - x1) * second, y1 + (y2 - y1) * second, paint);
            }
        } else {
            float near = 0.32f, far = 0.68f;
            float len = (far - near) * mark;
            canvas.drawLine(left + w * near, top + h * near, left + w * (near + len), top + h * (near + len), paint);
            canvas.drawLine(left + w * far, top + h * near, left + w * (far - len), top + h * (near + len), paint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
