/*
 * Builds a title bar in code from six child views: a back button, a centered title, a right text
 * button, a left text button, a right image and a bottom divider. The constructor creates and adds
 * every child first, then reads the XML attributes to fill in texts, custom drawables, colors and
 * visibility. The show type picks a dark or a light scheme for the background and title, and a
 * host-supplied title bar color overrides the background in either scheme. Getters hand out the
 * children so callers can set text or listeners after inflation.
 */
package psdk.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iqiyi.passport.api.PassportClient;
import com.iqiyi.passport.util.PBUtils;
import com.iqiyi.passport.res.PassportResources;
import com.iqiyi.passportsdk.config.ColorTheme;
import com.iqiyi.passportsdk.config.ThemeManager;

public class PTB extends RelativeLayout {

    /**
     * The back button is a text view that shows only a background drawable; it is not an image
     * view.
     */
    private TextView leftBackImgView;
    private TextView leftTextTv;
    private TextView centerTv;
    private TextView rightTv;
    private ImageView rightImageView;
    private View bottomLine;

    public PTB(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PTB(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context, attrs, defStyleAttr, 0);
    }

    public TextView getLeftTextTv() {
        return leftTextTv;
    }

    public TextView getLeftBackImgView() {
        return leftBackImgView;
    }

    public TextView getCenterTv() {
        return centerTv;
    }

    public TextView getRightTv() {
        return rightTv;
    }

    public ImageView getRightImageView() {
        return rightImageView;
    }

    /**
     * Children are added in a fixed order, and later ones draw above earlier ones wherever their
     * areas overlap.
     */
    private void initViews(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        leftBackImgView = new TextView(context);
        LayoutParams leftImgLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        leftImgLp.addRule(CENTER_VERTICAL);
        leftImgLp.setMargins(PBUtils.dipToPx(3), 0, 0, 0);

        Bitmap leftPressedBitmap = BitmapFactory.decodeResource(getResources(), PassportResources.Drawable.psdk_phone_title_bar_back_pressed);
        Bitmap leftNormalBitmap = BitmapFactory.decodeResource(getResources(), PassportResources.Drawable.psdk_phone_title_bar_back_normal);
        StateListDrawable leftDrawable = new StateListDrawable();
        // The state list picks the first entry that matches, so pressed wins over enabled. A
        // disabled button matches neither entry and shows no back image.
        leftDrawable.addState(new int[] { android.R.attr.state_pressed }, new BitmapDrawable(getResources(), leftPressedBitmap));
        leftDrawable.addState(new int[] { android.R.attr.state_enabled }, new BitmapDrawable(getResources(), leftNormalBitmap));
        // setBackground exists only from API 16; older devices use the deprecated call, which has
        // the same effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            leftBackImgView.setBackground(leftDrawable);
        } else {
            leftBackImgView.setBackgroundDrawable(leftDrawable);
        }
        addView(leftBackImgView, leftImgLp);

        //title text
        centerTv = new TextView(context);
        centerTv.setGravity(Gravity.CENTER);
        centerTv.setSingleLine();
        // Text size is given in dp, not sp, so it does not follow the user's font scale.
        centerTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        ColorTheme theme = ThemeManager.getInstance().getTheme();
        // This is the dark-scheme title color; it is replaced below when the show type is not 0.
        int textColor = PBUtils.parseColor(theme.colorWhiteAlt);
        centerTv.setTextColor(textColor);

        LayoutParams divLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        divLp.addRule(CENTER_VERTICAL);
        // The title is centered against the whole bar, not against the space left between the side
        // children.
        divLp.addRule(CENTER_HORIZONTAL);
        addView(centerTv, divLp);

        //right text button
        rightTv = new TextView(context);
        rightTv.setGravity(Gravity.CENTER);
        rightTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        LayoutParams rightTvLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        rightTvLp.addRule(ALIGN_PARENT_RIGHT);
        rightTvLp.addRule(CENTER_VERTICAL);
        rightTvLp.setMargins(0, 0, PBUtils.dipToPx(16), 0);
        int textColorPress = PBUtils.parseColor(theme.colorPureWhite);
        int textColorDefault = PBUtils.parseColor(theme.colorPureWhite);
        int textColorDisabled = PBUtils.parseColor(theme.colorPureWhite);
        // States are matched in order: pressed, enabled, disabled, then any state. All three
        // values come from the same theme color, so the text looks the same in every state.
        int[] rightTvColors = new int[] {textColorPress, textColorPress, textColorDisabled, textColorDefault};
        int[][] rightTvStates = new int[][] {
                new int[]{android.R.attr.state_pressed},
                new int[]{android.R.attr.state_enabled},
                new int[]{-android.R.attr.state_enabled},
                new int[]{}
        };
        ColorStateList rightColorList = new ColorStateList(rightTvStates, rightTvColors);
        rightTv.setTextColor(rightColorList);
        addView(rightTv, rightTvLp);
        //left text button
        leftTextTv = new TextView(context);
        LayoutParams leftTvLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        leftTvLp.addRule(CENTER_VERTICAL);
        leftTvLp.setMargins(PBUtils.dipToPx(16), 0, 0, 0);
        // The left text shares the right text's color list.
        leftTextTv.setTextColor(rightColorList);
        leftTextTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        addView(leftTextTv, leftTvLp);

        //right image view
        rightImageView = new ImageView(context);
        rightImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        rightImageView.setImageResource(PassportResources.Drawable.psdk_account_question);
        LayoutParams rightImgLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        rightImgLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rightImgLp.addRule(RelativeLayout.CENTER_VERTICAL);
        // Sits at the right edge like the right text; the visibility attributes decide which of
        // the two shows.
        rightImgLp.setMargins(0, 0, PBUtils.dipToPx(3), 0);

        addView(rightImageView, rightImgLp);
        //bottom line
        bottomLine = new View(context);
        // The line is half a dp tall, converted to pixels by PBUtils.
        LayoutParams lineLp = new LayoutParams(LayoutParams.MATCH_PARENT, PBUtils.dipToPx(0.5f));
        lineLp.addRule(ALIGN_PARENT_BOTTOM);
        addView(bottomLine, lineLp);
        TypedArray a = context.obtainStyledAttributes(attrs, PassportResources.Styleable.PTB, defStyleAttr, defStyleRes);
        // 0 is the default and selects the dark scheme; any other value selects the light one.
        final int showType = a.getInt(PassportResources.Styleable.PTB_show_type, 0);
        boolean leftTextVisible = a.getBoolean(PassportResources.Styleable.PTB_left_text_visibile, false);
        // Defaults: the back button and title are visible; the left text, right text, right image
        // and bottom line are hidden.
        boolean leftImgVisible = a.getBoolean(PassportResources.Styleable.PTB_left_back_img_visibile, true);
        boolean centerVisible = a.getBoolean(PassportResources.Styleable.PTB_center_tv_visible, true);
        boolean rightTvVisible = a.getBoolean(PassportResources.Styleable.PTB_right_tv_visible, false);
        boolean rightImgVisible = a.getBoolean(PassportResources.Styleable.PTB_right_iv_visible, false);
        boolean bottomLineVisible = a.getBoolean(PassportResources.Styleable.PTB_has_bottom_line, false);

        String leftText = a.getString(PassportResources.Styleable.PTB_left_text);
        String centerText = a.getString(PassportResources.Styleable.PTB_center_text);
        String rightText = a.getString(PassportResources.Styleable.PTB_right_text);

        Drawable customLeftDrawable = a.getDrawable(PassportResources.Styleable.PTB_left_drawable);
        Drawable rightDrawable = a.getDrawable(PassportResources.Styleable.PTB_right_drawable);

        // Falls back to the theme divider color when the attribute is absent.
        int lineColor = a.getColor(PassportResources.Styleable.PTB_bottom_line_color, PBUtils.parseColor(theme.colorDivider));
        // Recycled after the last read; the array must not be touched afterwards.
        a.recycle();
        String backgroundColor = showType == 0 ? theme.colorBlackText : theme.colorWhiteBg;

        String sdkNetworkBackgroundColor = PassportClient.getSdkNetwork().getColorTitleBarBg();
        // A non-empty host color replaces the scheme background for both show types.
        if(!PBUtils.isNullOrEmpty(sdkNetworkBackgroundColor)) {
            backgroundColor = sdkNetworkBackgroundColor;
        }
        setBackgroundColor(PBUtils.parseColor(backgroundColor));
        if(showType != 0) {
            centerTv.setTextColor(PBUtils.parseColor(theme.colorTextDefault));
        }
        // A missing attribute gives null, which shows as empty text.
        centerTv.setText(centerText);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // A custom drawable replaces the whole pressed/normal list. After that, the back
            // button changes with state only if the custom drawable itself has states.
            if(customLeftDrawable != null) {
                leftBackImgView.setBackground(customLeftDrawable);
            }

            if(rightDrawable != null) {
                // Set as the background, so it shows behind the image resource set above rather
                // than replacing it.
                rightImageView.setBackground(rightDrawable);
            }
        } else {
            if(customLeftDrawable != null) {
                leftBackImgView.setBackgroundDrawable(customLeftDrawable);
            }

            if(rightDrawable != null) {
                rightImageView.setBackgroundDrawable(rightDrawable);
            }
        }
        bottomLine.setBackgroundColor(lineColor);
        leftTextTv.setText(leftText);
        rightTv.setText(rightText);
        leftBackImgView.setVisibility(leftImgVisible ? VISIBLE : GONE);
        leftTextTv.setVisibility(leftTextVisible ? VISIBLE : GONE);
        centerTv.setVisibility(centerVisible ? VISIBLE : GONE);
        rightTv.setVisibility(rightTvVisible ? VISIBLE : GONE);
        rightImageView.setVisibility(rightImgVisible ? VISIBLE : GONE);
        bottomLine.setVisibility(bottomLineVisible ? VISIBLE : GONE);
        // Left text wins over the back button: when the left text is visible, the back button is
        // hidden even if its own attribute asked to show it.
        if(leftTextVisible) {
            leftTextTv.setVisibility(VISIBLE);
            leftTextTv.setEnabled(true);
            leftBackImgView.setVisibility(GONE);
        }
    }

}
