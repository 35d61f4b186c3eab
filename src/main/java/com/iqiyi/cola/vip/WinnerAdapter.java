/*
 * Shows winners, each row an avatar and a name, as an endless RecyclerView list. The adapter
 * reports a huge count and maps each row back onto the given list, so scrolling keeps cycling
 * through the same winners. The list is kept by reference, so later changes to it show up on the
 * next bind.
 */
package com.iqiyi.cola.vip;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.iqiyi.cola.GlideApp;
import com.iqiyi.cola.R;
import com.iqiyi.cola.vip.model.UserWinner;
import com.iqiyi.view.ImageCircleView;

import java.util.List;

public class WinnerAdapter extends RecyclerView.Adapter {

    private final List<UserWinner> items;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return createWinnerViewHolder(viewGroup, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createWinnerViewHolder creates every holder.
        bindItem((WinnerViewHolder) holder, position);
    }

    public WinnerAdapter(List<UserWinner> items) {
        this.items = items;
    }

    /**
     * Every row uses the same layout, whatever the view type.
     */
    public WinnerViewHolder createWinnerViewHolder(ViewGroup viewGroup, int viewType) {
        // The parent is passed only so the row gets matching layout params; false keeps the
        // inflater from adding the row itself.
        final View layout = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.winner_item_view_binder, viewGroup, false);
        return new WinnerViewHolder(layout);
    }

    public void bindItem(WinnerViewHolder holder, int position) {
        try {
            // The modulo wraps positions, so position 7 with 3 items shows item 1. An empty list
            // has no rows.
            holder.bind(items.get(position % items.size()));
        } catch (Exception e) {
            // A failed bind is only printed, leaving the row with whatever it showed before.
            e.printStackTrace();
        }
    }

    // effectively endless list; items repeat by position modulo size
    @Override
    public int getItemCount() {
        return items.isEmpty() ? 0 : Integer.MAX_VALUE;
    }

    class WinnerViewHolder extends RecyclerView.ViewHolder {
        WinnerViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * Looks up both views on every bind. The avatar loads through Glide, with the default icon
         * shown while loading and if the load fails.
         */
        public void bind(UserWinner item) {
            final ImageCircleView icon = itemView.findViewById(R.id.iconIV);
            GlideApp.with(icon).load(item.getUserIcon()).placeholder(R.drawable.default_icon).error(R.drawable.default_icon).into(icon);
            final TextView name = itemView.findViewById(R.id.nameTV);
            name.setText(item.getUserName());
        }
    }
}
