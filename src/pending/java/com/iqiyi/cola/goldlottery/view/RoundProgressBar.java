/*
 * Draws a single arc with a fixed 232-degree span that shrinks as progress grows. Stroke width,
 * max and other values are read from styled attributes once, at construction. setProgress clamps
 * its value into 0..max and schedules a redraw, and onDraw derives the arc from progress and max.
 */
package com.iqiyi.cola.goldlottery.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.iqiyi.cola.ViewIds;

public class RoundProgressBar extends View {
    private float strokeWidth;
    private int max;
    private int progress = 0;
    private int color;

    private Paint paint = new Paint();
    private int startAngle;
    private int sweepAngle;

    public RoundProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        //获取自定义属性和默认值
        TypedArray mTypedArray = context.obtainStyledAttributes(attrs,
                ViewIds.StyleableIds.RoundProgressBar);
        // Each attribute falls back to the default given beside it when the XML does not set it.
        color = mTypedArray.getColor(2,
                Color.RED);
        strokeWidth = mTypedArray.getDimension(3,
                5);
        max = mTypedArray.getInteger(1, 100);
        startAngle = mTypedArray.getInt(17, -90);
        sweepAngle = mTypedArray.getInt(0, 232);
        // recycle returns the TypedArray to the framework, so it must not be read after this line.
        mTypedArray.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Half the width serves as both the x and y centre, and subtracting half the stroke keeps
        // the stroke inside the view: width 200 and stroke 10 give center 100 and radius 95.
        int center = this.getWidth() / 2; //获取圆心的x坐标
        int radius = (int) (center - strokeWidth / 2); //圆环的半径
        paint.setAntiAlias(true);  //消除锯齿
        paint.setStrokeWidth(strokeWidth); //设置圆环的宽度
        paint.setColor(Color.parseColor("#FFF5D0"));  //设置圆弧的颜色
        RectF oval = new RectF(center - radius, center - radius, center
                + radius, center + radius);  //用于定义的圆弧的形状和大小的界限
        paint.setStyle(Paint.Style.STROKE);
        // The start angle is progress*232/max - 206 and the sweep is (max-progress)*232/max, so
        // the arc always ends at 26 degrees. With max 100 and progress 50 it starts at -90 and
        // sweeps 116; at progress 0 it sweeps the full 232, and at max it sweeps 0.
        canvas.drawArc(oval, progress * 232.0F / max - 206.0F, (max - progress) * 232.0F / max, false, paint);  //根据进度画圆弧
    }

    public synchronized int getMax() {
        return max;
    }

    /**
     * A negative max is rejected; a progress value set earlier is not re-clamped here.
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

    /**
     * Out-of-range values are clamped: -5 becomes 0, and 150 with max 100 becomes 100.
     * postInvalidate lets callers off the UI thread trigger onDraw.
     */
    public synchronized void setProgress(int progress) {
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
