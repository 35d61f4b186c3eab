/*
 * Supplies the cells of an expression grid: each MessageInfo becomes an image, with an optional
 * name, in a layout chosen by the adapter's kind. A recycled view is reset before binding. The
 * item is then drawn as the delete cell, as a big expression loaded through Glide, or as a small
 * expression from a drawable resource or a Glide model.
 */
package com.hyphenate.easeui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.hyphenate.easeui.R;
import com.hyphenate.easeui.message.MessageInfo;
import com.iqiyi.cola.util.DensityUtil;

import java.util.List;

public class ExpressionAdapter extends ArrayAdapter<MessageInfo> {

    private MessageInfo.MessageType kind;

    public ExpressionAdapter(Context context, int textViewResourceId, List<MessageInfo> objects, MessageInfo.MessageType kind) {
        super(context, textViewResourceId, objects);
        this.kind = kind;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // kind is fixed for each adapter, so any recycled view already has the right layout.
            if (kind == MessageInfo.MessageType.BIG_EXPRESSION) {
                convertView = View.inflate(getContext(), R.layout.ease_row_big_expression, null);
            } else {
                convertView = View.inflate(getContext(), R.layout.ease_row_expression, null);
            }
        }
        ImageView iv = (ImageView) convertView.findViewById(R.id.iv_expression);
        TextView tv = (TextView) convertView.findViewById(R.id.tv_name);
        // Keep the inflated layout params so a view reused after the delete cell gets them back.
        Object defaultParams = iv.getTag(R.id.iv_expression);
        if (defaultParams == null) {
            iv.setTag(R.id.iv_expression, iv.getLayoutParams());
        } else {
            iv.setLayoutParams((ViewGroup.LayoutParams) defaultParams);
        }
        // A recycled view may still carry the delete cell's scale type or a pending Glide load.
        // Both are reset, and the image is cleared before binding.
        iv.setScaleType(ImageView.ScaleType.FIT_XY);
        Glide.with(getContext()).clear(iv);
        iv.setImageDrawable(null);
        MessageInfo emojicon = getItem(position);


        // tv is null when the inflated layout has no tv_name view, and then the label is skipped.
        if (tv != null && emojicon.getLabel() != null) {
            tv.setText(emojicon.getLabel());
        }

        if ("em_delete_delete_expression".equals(emojicon.getText())) {

            // The delete cell gets a fixed 58 by 41 dp image with a 6 dp top margin and centered
            // scaling.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(DensityUtil.dpToPx(getContext(), 58.0F), DensityUtil.dpToPx(getContext(), 41.0F));

            layoutParams.topMargin = DensityUtil.dpToPx(getContext(), 6.0F);

            iv.setLayoutParams(layoutParams);

            iv.setScaleType(ImageView.ScaleType.FIT_CENTER);

            iv.setImageResource(R.drawable.lt_sc);

        } else {
            if (kind == MessageInfo.MessageType.BIG_EXPRESSION) {
                // An index of 0 leaves the cell empty. Any other index goes to Glide as an
                // Integer, which Glide loads as a resource id.
                if (emojicon.getIndex() != 0) {
                    Glide.with(getContext())
                            .load(Integer.valueOf(emojicon.getIndex()))
                            .apply(RequestOptions.placeholderOf(R.drawable.ease_default_expression))
                            .into(iv);
                }
            } else {
                // A non-zero code is set directly as a drawable resource. Otherwise the title, if
                // set, is the Glide model.
                if (emojicon.getCode() != 0) {
                    iv.setImageResource(emojicon.getCode());
                } else if (emojicon.getTitle() != null) {
                    Glide.with(getContext()).load(emojicon.getTitle()).apply(RequestOptions.placeholderOf(R.drawable.ease_default_expression)).into(iv);
                }
            }
        }
        return convertView;
    }


}
