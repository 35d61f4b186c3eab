/*
 * Draws a clockwise ring arc that starts at the top, with a sweep of progress out of max, a
 * default max of 1000 and a stroke 6 dp wide. setProgress clamps its value and redraws, while
 * setMax only changes the scale.
 */
package com.iqiyi.cola.competitionroom.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

public class CompetitionRoundProgressBar extends View {
    private float strokeWidth;
    private int max;
    private int progress = 0;
    private Paint paint = new Paint();

    public CompetitionRoundProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The 6 dp stroke is converted to pixels once, so on a density-3 screen it is 18 px.
        strokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6.0F,
                context.getResources().getDisplayMetrics());
        max = 1000;
    }

    public CompetitionRoundProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int cx = getWidth() / 2; // 获取圆心的x坐标
        int radius = (int) (cx - strokeWidth / 2.0F); // 圆环的半径
        paint.setAntiAlias(true); // 设置抗锯齿
        paint.setStrokeWidth(strokeWidth); // 设置圆环的宽度
        paint.setColor(Color.parseColor("#4976FE")); // 设置进度的颜色
        RectF oval = new RectF(cx - radius, cx - radius, cx + radius, cx + radius); // 用于定义的圆弧的形状和大小的界限
        paint.setStyle(Paint.Style.STROKE);

        // With max 1000 and progress 250 the sweep is 90 degrees. For a 200 px wide view with an
        // 18 px stroke, the radius is 91 and the centre is (100, 100), because the width is used
        // for both axes.
        canvas.drawArc(oval, -90.0F, progress * 360.0F / max, false, paint); // 根据进度画圆弧
    }

    public synchronized int getMax() {
        return max;
    }

    /**
     * Does not re-clamp the current progress or redraw; the new scale appears on the next draw.
     */
    public synchronized void setMax(int max) {
        if (max < 0) {
            throw new IllegalArgumentException("max not less than 0");
        }
        this.max = max;
    }

    public synchronized int getProgress() {
        return progress;
    }

    public synchronized void setProgress(int progress) {
        // Out-of-range values are pulled to 0 or max, so -5 stores 0, and 1200 with max 1000
        // stores 1000. postInvalidate allows calls from outside the UI thread.
        if (progress < 0) {
            progress = 0;
        }
        if (progress > max) {
            progress = max;
        }
        if (progress <= max) {
            this.progress = progress;
            postInvalidate();
        }
    }
}
