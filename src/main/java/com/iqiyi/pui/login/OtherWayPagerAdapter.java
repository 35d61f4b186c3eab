/*
 * Pages a ViewPager through groups of login-way items. Each page is inflated when it is needed and
 * holds up to four slots. Each item's icon and title are placed in the slot matching its position
 * in the group, and its type is stored as the icon's tag. The OWV passed in becomes the click
 * listener for every icon and title. Items whose type matches the current platform id get a corner
 * badge, and type 15 gets a recommended badge. destroyItem removes the page from the container
 * again.
 */
package com.iqiyi.pui.login;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iqiyi.passportsdk.util.DeviceUtils;
import com.iqiyi.passportsdk.util.NetworkUtils;
import com.iqiyi.pui.dialog2.ThemeHelper;

import java.util.List;

import org.velreren.android.video.ui.account.AccountResources;

import psdk.v.OWV;
import psdk.view.PRL;

public class OtherWayPagerAdapter extends PagerAdapter {

    private Context context;
    private LayoutInflater inflater;
    private OWV otherWayView;
    /**
     * Keyed by page position: getCount uses size() while instantiateItem looks groups up by key,
     * so keys must run from 0 to size-1 with no gaps, or get returns null for a page.
     */
    private SparseArray<List<OWV.LoginWayItem>> groups;

    public OtherWayPagerAdapter(Context context,
                                SparseArray<List<OWV.LoginWayItem>> groups,
                                OWV otherWayLoginView) {
        super();
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.groups = groups;
        otherWayView = otherWayLoginView;
    }

    @Override
    public int getCount() {
        return groups.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // instantiateItem returns the page view itself, so each key object is the view it stands
        // for.
        return view.equals(o);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Inflated without attaching to the container; the view is added explicitly once all slots
        // are filled.
        View pageView = inflater.inflate(AccountResources.layout.psdk_other_login_way_item, container, false);
        List<OWV.LoginWayItem> groupList = groups.get(position);
        // index chooses the slot. Indexes 3 and above all fall into slot four, so a fifth item
        // would replace the fourth item's icon, title and tag there.
        int index = 0;
        for (OWV.LoginWayItem item : groupList) {
            ImageView itemIcon;
            TextView itemText;
            ImageView iconTop;
            RelativeLayout.LayoutParams lp;
            switch (index) {
                case 0:
                    itemIcon = pageView.findViewById(AccountResources.id.img_one);
                    itemText = pageView.findViewById(AccountResources.id.tv_one);

                    // The platform badge takes priority over the recommended one. Type 15 matches
                    // no case in isSupportedWay, so it always gets psdk_recom_login, and a type
                    // that matches the current platform gets psdk_other_way_corner.
                    if (isSupportedWay(item) || isRecommended(item)) {
                        PRL layout = pageView.findViewById(AccountResources.id.rl_one);
                        iconTop = new ImageView(context);
                        lp = new RelativeLayout.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        // Pins the badge to the left edge of this slot's icon and shifts it right
                        // by 60 pixels, since layout margins are in pixels.
                        lp.addRule(RelativeLayout.ALIGN_LEFT, AccountResources.id.img_one);
                        lp.leftMargin = 60;
                        iconTop.setLayoutParams(lp);
                        if (isSupportedWay(item)) {
                            iconTop.setImageResource(AccountResources.drawable.psdk_other_way_corner);
                        } else {
                            iconTop.setImageResource(AccountResources.drawable.psdk_recom_login);
                        }
                        // The badge is added to a freshly inflated page each time, so a page that
                        // is destroyed and created again does not stack badges.
                        layout.addView(iconTop);
                    }
                    break;
                case 1:
                    itemIcon = pageView.findViewById(AccountResources.id.img_two);
                    itemText = pageView.findViewById(AccountResources.id.tv_two);

                    if (isSupportedWay(item) || isRecommended(item)) {
                        PRL layout = pageView.findViewById(AccountResources.id.rl_two);
                        iconTop = new ImageView(context);
                        lp = new RelativeLayout.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        lp.addRule(RelativeLayout.ALIGN_LEFT, AccountResources.id.img_two);
                        lp.leftMargin = 60;
                        iconTop.setLayoutParams(lp);
                        if (isSupportedWay(item)) {
                            iconTop.setImageResource(AccountResources.drawable.psdk_other_way_corner);
                        } else {
                            iconTop.setImageResource(AccountResources.drawable.psdk_recom_login);
                        }
                        layout.addView(iconTop);
                    }
                    break;
                case 2:
                    itemIcon = pageView.findViewById(AccountResources.id.img_three);
                    itemText = pageView.findViewById(AccountResources.id.tv_three);

                    if (isSupportedWay(item) || isRecommended(item)) {
                        PRL layout = pageView.findViewById(AccountResources.id.rl_three);
                        iconTop = new ImageView(context);
                        lp = new RelativeLayout.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        lp.addRule(RelativeLayout.ALIGN_LEFT, AccountResources.id.img_three);
                        lp.leftMargin = 60;
                        iconTop.setLayoutParams(lp);
                        if (isSupportedWay(item)) {
                            iconTop.setImageResource(AccountResources.drawable.psdk_other_way_corner);
                        } else {
                            iconTop.setImageResource(AccountResources.drawable.psdk_recom_login);
                        }
                        layout.addView(iconTop);
                    }
                    break;
                case 3:
                default:
                    itemIcon = pageView.findViewById(AccountResources.id.img_four);
                    itemText = pageView.findViewById(AccountResources.id.tv_four);

                    if (isSupportedWay(item) || isRecommended(item)) {
                        PRL layout = pageView.findViewById(AccountResources.id.rl_four);
                        iconTop = new ImageView(context);
                        lp = new RelativeLayout.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        lp.addRule(RelativeLayout.ALIGN_LEFT, AccountResources.id.img_four);
                        lp.leftMargin = 60;
                        iconTop.setLayoutParams(lp);
                        if (isSupportedWay(item)) {
                            iconTop.setImageResource(AccountResources.drawable.psdk_other_way_corner);
                        } else {
                            iconTop.setImageResource(AccountResources.drawable.psdk_recom_login);
                        }
                        layout.addView(iconTop);
                    }
                    break;
            }

            // Only the icon carries item.type as its tag; the title view gets the same listener
            // but no tag.
            itemIcon.setImageResource(item.iconRes);
            itemText.setText(item.titleRes);
            itemIcon.setTag(item.type);
            itemText.setOnClickListener(otherWayView);
            itemIcon.setOnClickListener(otherWayView);
            index++;
        }

        // Applies the theme after every slot has been filled, including any badges added above.
        ThemeHelper.refreshView(pageView);
        container.addView(pageView);
        return pageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // object is the page view that instantiateItem returned for this position.
        container.removeView((View)object);
    }

    // 登录方式与当前平台 id 对应时显示角标
    private boolean isSupportedWay(OWV.LoginWayItem item) {
        // Parses the platform id with -1 as the default. For example, an id of "4" makes a type-1
        // item return true, and an id that is not a number gives -1, which matches no case. Types
        // other than 0, 1, 3, 4, 5, 7 and 8 always return false.
        switch (item.type) {
            case 0:
                return NetworkUtils.parseIntOrDefault(DeviceUtils.getPlatformId(), -1) == 29;
            case 1:
                return NetworkUtils.parseIntOrDefault(DeviceUtils.getPlatformId(), -1) == 4;
            case 3:
                return NetworkUtils.parseIntOrDefault(DeviceUtils.getPlatformId(), -1) == 2;
            case 4:
                return NetworkUtils.parseIntOrDefault(DeviceUtils.getPlatformId(), -1) == 30;
            case 5:
                return NetworkUtils.parseIntOrDefault(DeviceUtils.getPlatformId(), -1) == 1;
            case 7:
                return NetworkUtils.parseIntOrDefault(DeviceUtils.getPlatformId(), -1) == 28;
            case 8:
                return NetworkUtils.parseIntOrDefault(DeviceUtils.getPlatformId(), -1) == 32;
            default:
                return false;
        }
    }

    private boolean isRecommended(OWV.LoginWayItem item) {
        // Checked only after isSupportedWay in instantiateItem, so it decides the badge only when
        // no platform match applies.
        return item.type == 15;
    }
}
