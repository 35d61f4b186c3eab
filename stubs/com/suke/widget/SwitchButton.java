// Stand-in for com.suke.widget.SwitchButton (com.github.zcweng:switch-button, not served): a two-state switch drawn
// as a rounded track and a round knob; a tap flips it and tells the listener.
package com.suke.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;

public class SwitchButton extends View implements Checkable {
    public interface OnCheckedChangeListener {
        void onCheckedChanged(SwitchButton view, boolean isChecked);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean checked;
    private OnCheckedChangeListener listener;

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * This stub ignores attrs and defStyleAttr beyond passing them to View, so the library's own
     * XML styling attributes, such as its checked and unchecked colours, have no effect here.
     */
    public SwitchButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setClickable(true);
        setOnClickListener(v -> toggle());
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void setChecked(boolean checked) {
        if (this.checked == checked) return;
        this.checked = checked;
        invalidate();
        if (listener != null) {
            listener.onCheckedChanged(this, checked);
        }
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = getHeight();
        float w = getWidth();
        // The colours are fixed, and the knob jumps between ends with no animation, unlike the
        // library, which animates the change.
        paint.setColor(checked ? Color.parseColor("#FF51D367") : Color.parseColor("#FFDDDDDD"));
        canvas.drawRoundRect(new RectF(0, 0, w, h), h / 2, h / 2, paint);
        paint.setColor(Color.WHITE);
        float r = h / 2 - 2;
        canvas.drawCircle(checked ? w - h / 2 : h / 2, h / 2, r, paint);
    }
}
