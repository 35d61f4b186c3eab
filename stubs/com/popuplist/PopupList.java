// Stand-in for the popup-menu library the chat used for a message's long-press menu (its real name is lost
// to obfuscation as c.a.a; not identified and not served). A row of choices shown above a point on screen;
// a tap reports the choice and closes the popup.
package com.popuplist;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

public class PopupList {

    public interface OnItemClickListener {
        /** row: the position the popup was opened for; which: the index of the choice tapped. */
        void onItemClick(View view, int row, int which);
    }

    private final Context context;
    private View anchor;
    private int row;
    private String[] items = new String[0];
    private int x;
    private int y;
    private OnItemClickListener listener;

    private PopupList(Context context) {
        this.context = context;
    }

    public static PopupList with(Context context) {
        return new PopupList(context);
    }

    public PopupList anchor(View anchor, int row) {
        this.anchor = anchor;
        this.row = row;
        return this;
    }

    public PopupList items(String[] items) {
        this.items = items;
        return this;
    }

    /** The popup's bottom centre, in screen coordinates. */
    public PopupList at(int x, int y) {
        this.x = x;
        this.y = y;
        return this;
    }

    public PopupList listener(OnItemClickListener listener) {
        this.listener = listener;
        return this;
    }

    public PopupWindow show() {
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.HORIZONTAL);
        content.setBackgroundColor(Color.parseColor("#CC000000"));
        final PopupWindow window = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        int pad = (int) (10 * context.getResources().getDisplayMetrics().density);
        for (int i = 0; i < items.length; i++) {
            final int which = i;
            TextView item = new TextView(context);
            item.setText(items[i]);
            item.setTextColor(Color.WHITE);
            item.setPadding(pad, pad / 2, pad, pad / 2);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    window.dismiss();
                    if (listener != null) {
                        listener.onItemClick(anchor, row, which);
                    }
                }
            });
            content.addView(item);
        }
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setOutsideTouchable(true);
        content.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        window.showAtLocation(anchor, Gravity.NO_GRAVITY,
                x - content.getMeasuredWidth() / 2, y - content.getMeasuredHeight());
        return window;
    }
}
