// Stand-in for the emoticon keyboard library XhsEmoticonsKeyboard (package sj.keyboard, the app used a customised fork; served only by JitPack).
// The smart bar is the fork's own: a row of suggested items above the input; a tap hands the item on.
package sj.keyboard.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;

public class EmoticonsSmartBarView extends HorizontalScrollView {

    private final LinearLayout mItems;
    private OnToolBarItemClickListener mItemClickListener;

    public EmoticonsSmartBarView(Context context) {
        this(context, null);
    }

    public EmoticonsSmartBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        mItems = new LinearLayout(context);
        mItems.setOrientation(LinearLayout.HORIZONTAL);
        addView(mItems, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void clearItems() {
        mItems.removeAllViews();
    }

    /** Adds an item showing the image at url; a tap reports the url. */
    public void addItem(final String url) {
        ImageView item = new ImageView(getContext());
        int size = (int) (48 * getResources().getDisplayMetrics().density);
        int pad = size / 8;
        item.setPadding(pad, pad, pad, pad);
        item.setScaleType(ImageView.ScaleType.FIT_CENTER);
        item.setContentDescription(url);
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mItemClickListener != null) {
                    mItemClickListener.onToolBarItemClick(url);
                }
            }
        });
        mItems.addView(item, new LinearLayout.LayoutParams(size, size));
        Glide.with(getContext()).load(url).into(item);
    }

    public void setOnToolBarItemClickListener(OnToolBarItemClickListener listener) {
        this.mItemClickListener = listener;
    }

    public interface OnToolBarItemClickListener {
        void onToolBarItemClick(String item);
    }
}
