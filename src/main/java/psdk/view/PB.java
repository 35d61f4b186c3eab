package psdk.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.iqiyi.passport.util.PBUtils;
import com.iqiyi.passportsdk.config.ColorTheme;
import com.iqiyi.passportsdk.config.ThemeManager;

/**
 * Passport button: a rounded text button in the theme's colours. Style 0 is the main action
 * (filled with the button colour, white text); style 11 is a secondary action such as unbind
 * (outlined in grey, grey text).
 */
public class PB extends TextView {
    public static final int STYLE_MAIN = 0;
    public static final int STYLE_SECONDARY = 11;

    public PB(Context context) {
        super(context);
        setStyle(STYLE_MAIN);
    }

    public PB(Context context, AttributeSet attrs) {
        super(context, attrs);
        setStyle(STYLE_MAIN);
    }

    public PB(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setStyle(STYLE_MAIN);
    }

    public void setStyle(int style) {
        ColorTheme theme = ThemeManager.getInstance().getTheme();
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(getResources().getDisplayMetrics().density * 4);
        if (style == STYLE_SECONDARY) {
            background.setColor(0);
            background.setStroke(Math.max(1, (int) getResources().getDisplayMetrics().density),
                    PBUtils.parseColor(theme.colorGrayLight));
            setTextColor(PBUtils.parseColor(theme.colorTextMid));
        } else {
            background.setColor(PBUtils.parseColor(theme.colorButton));
            setTextColor(PBUtils.parseColor(theme.colorPureWhite));
        }
        setBackground(background);
    }
}
