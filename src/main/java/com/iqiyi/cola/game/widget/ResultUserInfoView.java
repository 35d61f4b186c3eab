/*
 * Inflates a layout into this RelativeLayout and shows the sex and badge icons on only one side,
 * picked by a boolean styled attribute read at construction. The constructor reads the attribute,
 * inflates, looks up the child views and then applies visibility, and each step depends on the one
 * before it.
 */
package com.iqiyi.cola.game.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iqiyi.cola.R;
import com.iqiyi.cola.ViewIds;
import com.iqiyi.view.ImageCircleView;

public class ResultUserInfoView extends RelativeLayout {

    private ImageView badgeLevelLeft;
    private ImageCircleView userIcon;
    private ImageView sexLeft;
    private ImageView sexRight;
    private TextView userName;
    private ImageView badgeLevelRight;

    /**
     * Defaults to true, which shows the left-hand icons; the styled attribute at index 0 overrides
     * it.
     */
    private boolean sexVisible = true;


    public ResultUserInfoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ResultUserInfoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, ViewIds.StyleableIds.ResultUserInfoView, defStyleAttr, 0);
        sexVisible = typedArray.getBoolean(0, true);
        typedArray.recycle();
        // Children must exist before bindViews looks them up, and bindViews must run before the
        // visibility update dereferences the fields it fills.
        inflateContent(context);
        bindViews();
        updateSexAndBadgeVisibility();
    }

    /**
     * true shows sexLeft and badgeLevelLeft and hides the right pair; false does the opposite, so
     * exactly one icon of each kind stays visible.
     */
    private void updateSexAndBadgeVisibility() {
        sexLeft.setVisibility(sexVisible ? VISIBLE : GONE);
        sexRight.setVisibility(sexVisible ? GONE : VISIBLE);
        badgeLevelLeft.setVisibility(sexVisible ? VISIBLE : GONE);
        badgeLevelRight.setVisibility(sexVisible ? GONE : VISIBLE);
    }

    private void bindViews() {
        badgeLevelLeft = (ImageView) findViewById(R.id.badge_level_left);
        badgeLevelRight = (ImageView) findViewById(R.id.badge_level_right);
        userIcon = (ImageCircleView) findViewById(R.id.user_icon);
        sexLeft = (ImageView) findViewById(R.id.sex_left);
        sexRight = (ImageView) findViewById(R.id.sex_right);
        userName = (TextView) findViewById(R.id.use_name);
    }

    private void inflateContent(Context context) {
        // Passing this as root attaches the inflated children directly to this view.
        LayoutInflater.from(context).inflate(R.layout.user_info_item, this);
    }
}
