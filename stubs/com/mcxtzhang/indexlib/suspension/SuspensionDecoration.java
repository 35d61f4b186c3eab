// Stand-in for com.mcxtzhang.indexlib.suspension.SuspensionDecoration (com.mcxtzhang:SuspensionIndexBar on JitPack,
// not served): an ItemDecoration that puts a title bar with the item's index tag above the first item of each tag
// group. The field names match the library's, since callers set them by reflection.
package com.mcxtzhang.indexlib.suspension;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;

import com.mcxtzhang.indexlib.IndexBar.bean.BaseIndexPinyinBean;

import java.util.List;

public class SuspensionDecoration extends RecyclerView.ItemDecoration {
    private int COLOR_TITLE_BG = Color.parseColor("#FFDFDFDF");
    private int COLOR_TITLE_FONT = Color.parseColor("#FF999999");
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mTitleHeight;
    private List<? extends BaseIndexPinyinBean> mDatas;

    public SuspensionDecoration(Context context, List<? extends BaseIndexPinyinBean> datas) {
        mDatas = datas;
        mTitleHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, context.getResources().getDisplayMetrics());
        mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, context.getResources().getDisplayMetrics()));
    }

    public SuspensionDecoration setmDatas(List<? extends BaseIndexPinyinBean> datas) {
        mDatas = datas;
        return this;
    }

    private boolean startsGroup(int position) {
        if (mDatas == null || position < 0 || position >= mDatas.size()) return false;
        String tag = mDatas.get(position).getSuspensionTag();
        if (tag == null || !mDatas.get(position).isShowSuspension()) return false;
        return position == 0 || !tag.equals(mDatas.get(position - 1).getSuspensionTag());
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = ((RecyclerView.LayoutParams) view.getLayoutParams()).getViewLayoutPosition();
        outRect.set(0, startsGroup(position) ? mTitleHeight : 0, 0, 0);
    }

    /**
     * Titles are drawn only in onDraw, above rows that start a group. This stub has no onDrawOver,
     * so unlike the library no title stays pinned at the top of the list while it scrolls.
     */
    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            int position = params.getViewLayoutPosition();
            if (!startsGroup(position)) continue;
            int bottom = child.getTop() - params.topMargin;
            int top = bottom - mTitleHeight;
            mPaint.setColor(COLOR_TITLE_BG);
            c.drawRect(left, top, right, bottom, mPaint);
            mPaint.setColor(COLOR_TITLE_FONT);
            Paint.FontMetrics fm = mPaint.getFontMetrics();
            float baseline = top + mTitleHeight / 2f - (fm.ascent + fm.descent) / 2;
            c.drawText(mDatas.get(position).getSuspensionTag(), left + child.getPaddingLeft() + 30, baseline, mPaint);
        }
    }
}
