/*
 * Spins a progress image in 30-degree steps. A posted task advances the angle, redraws, and
 * reposts itself while the view is attached. At speed 1 the delay is 83 ms, so twelve steps make a
 * turn in about one second.
 */
package com.iqiyi.cola.user.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v7.widget.AppCompatImageView;
import android.view.ViewGroup;

import com.iqiyi.cola.R;

public class SpinnerImageView extends AppCompatImageView implements com.kaopiz.kprogresshud.Indeterminate {
    private float rotation;
    private int frameDelay;
    private boolean spinning;
    private Runnable spinTask;

    public SpinnerImageView(final Context context) {
        super(context);

        init();
    }

    private void init() {
        setImageResource(R.drawable.common_grey_progressbar);
        frameDelay = 1000 / 12; // 12 Frames per second
        spinTask = new Runnable() {
            @Override
            public void run() {
                rotation += 30f;
                // Wraps the angle back into the range 0 to 360: 330 + 30 = 360 becomes 0.
                rotation = rotation < 360f ? rotation : rotation - 360f;
                invalidate();

                if (spinning) {
                    postDelayed(this, frameDelay);
                }
            }
        };
    }

    @Override
    public void setAnimationSpeed(float scale) {
        // Integer division gives 83 before the float divide, so scale 2 gives 41 ms.
        frameDelay = (int) (1000 / 12 / scale); // 12 Frames per second
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        ViewGroup.LayoutParams params = getLayoutParams();
        params.width = 100;
        params.height = 100;
        setLayoutParams(params);
        // Rotating the canvas about the centre before the image draws turns the image itself.
        canvas.rotate(rotation, this.getWidth() / 2, this.getHeight() / 2);

        super.onDraw(canvas);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        spinning = true;
        this.post(spinTask);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Clearing the flag lets the task's current run finish without reposting, which stops the
        // loop.
        spinning = false;

        super.onDetachedFromWindow();
    }
}
