package com.iqiyi.pui.list;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.iqiyi.passport.util.PBUtils;

public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                               RecyclerView.State state) {
        final int lastPosition = parent.getAdapter().getItemCount() - 1;
        // The last adapter item gets no right gap; every other view gets 27dp.
        if(parent.getChildAdapterPosition(view) == lastPosition) {
            return;
        }
        outRect.right = PBUtils.dipToPx(27.0F);
    }
}
