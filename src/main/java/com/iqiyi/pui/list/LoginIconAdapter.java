/*
 * Shows one fixed-size icon for each login type string in a RecyclerView and reports taps back by
 * type. onCreateViewHolder builds a bare ImageView holder. onBindViewHolder picks the drawable for
 * the string at that position and wires the tap. getItemCount reads the same list, so changes to
 * that list must be followed by adapter notifications.
 */
package com.iqiyi.pui.list;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.iqiyi.passport.util.PBUtils;

import java.util.List;

import org.velreren.android.video.ui.account.AccountResources;
import org.velreren.android.video.ui.account.lite.LiteAccountActivity;

public class LoginIconAdapter extends RecyclerView.Adapter {
    /**
     * Item order follows this list; null is allowed and yields zero items.
     */
    private List<String> loginTypes;
    /**
     * May be null, in which case taps are ignored.
     */
    private OnLoginTypeClickListener listener;
    private LiteAccountActivity activity;

    public interface OnLoginTypeClickListener {
        void onLoginTypeClick(String type);
    }

    public LoginIconAdapter(LiteAccountActivity activity, List<String> loginTypes, OnLoginTypeClickListener listener) {
        this.activity = activity;
        this.loginTypes = loginTypes;
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createIconHolder(parent, viewType);
    }

    public IconHolder createIconHolder(ViewGroup parent, int viewType) {
        // The holder view is the ImageView itself, sized 39dp square in pixels and centered
        // without upscaling, so every cell has the same size whatever the drawable.
        ImageView imageView = new ImageView(activity);
        int size = PBUtils.dipToPx(39.0F);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
        imageView.setLayoutParams(params);
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        return new IconHolder(imageView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindIcon((IconHolder) holder, position);
    }

    public void bindIcon(IconHolder holder, int position) {
        // Types are matched exactly; any unlisted string clears the drawable so a recycled holder
        // does not keep the icon of its previous item.
        String type = loginTypes.get(position);
        switch (type) {
            case "PSDK_IQIYI":
                holder.icon.setImageResource(AccountResources.drawable.psdk_lite_login_iqiyi);
                break;

            case "PSDK_WECHAT":
                holder.icon.setImageResource(AccountResources.drawable.psdk_lite_share_login_wx);
                break;

            case "PSDK_QQ":
                holder.icon.setImageResource(AccountResources.drawable.psdk_lite_share_login_qq);
                break;

            case "PSDK_SINA":
                holder.icon.setImageResource(AccountResources.drawable.psdk_lite_share_login_sina);
                break;

            case "PSDK_BAIDU":
                holder.icon.setImageResource(AccountResources.drawable.psdk_lite_share_login_baidu);
                break;

            case "PSDK_EMAIL":
                holder.icon.setImageResource(AccountResources.drawable.psdk_lite_share_login_email);
                break;

            case "PSDK_QR":
                holder.icon.setImageResource(AccountResources.drawable.psdk_lite_share_login_qr);
                break;

            default:
                holder.icon.setImageDrawable(null);
                break;
        }
        // A new listener is set on every bind and captures this item's type, replacing the one
        // left from the view's earlier position.
        holder.icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onLoginTypeClick(type);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty instead of throwing.
        return loginTypes == null ? 0 : loginTypes.size();
    }

    /**
     * Keeps a typed reference to the cell's ImageView so binding need not look the view up.
     */
    class IconHolder extends RecyclerView.ViewHolder {
        ImageView icon;

        IconHolder(ImageView view) {
            super(view);
            this.icon = view;
        }
    }
}
