/*
 * A text view whose color is chosen once, at construction, from a level attribute in XML. Each
 * level maps to one pair of colors: a host-configured color from the SDK network config and a
 * theme fallback. The host color is used when non-empty, otherwise the theme one. The colors are
 * read only here, so later host or theme changes do not reach an existing view.
 */
package psdk.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.iqiyi.passport.api.PassportClient;
import com.iqiyi.passport.util.PBUtils;
import com.iqiyi.passport.res.PassportResources;
import com.iqiyi.passportsdk.config.ColorTheme;
import com.iqiyi.passportsdk.config.ThemeManager;

public class PTV extends TextView
{
    public PTV(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PTV(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Called from the three-argument constructor, which the two-argument one forwards to with
        // 0, so every XML inflation path sets the color.
        initAttrs(context, attrs, defStyleAttr, 0);
    }

    private void initAttrs(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        TypedArray a = context.obtainStyledAttributes(attrs, PassportResources.Styleable.PTV, defStyleAttr, defStyleRes);
        // An absent attribute gives level 1, the dark text color.
        int color = a.getInt(PassportResources.Styleable.PTV_textcolor_level, 1);
        // Recycled right after the single read; the array must not be used afterwards.
        a.recycle();

        setColorLevel(color);
    }

    private void setColorLevel(int level) {
        // Levels map as follows: 1 dark, 2 mid, 3 light, 4 green, 5 red, 6 title. Any other value,
        // such as 0 or 9, falls back to level 1.
        switch (level) {
            case 1:
                applyDefaultColor();
                break;
            case 2:
                applyColorLevel2();
                break;
            case 3:
                applyColorLevel3();
                break;
            case 4:
                applyColorLevel4();
                break;
            case 5:
                applyColorLevel5();
                break;
            case 6:
                applyColorLevel6();
                break;
            default:
                applyDefaultColor();
        }
    }

    private void applyDefaultColor() {
        ColorTheme theme = ThemeManager.getInstance().getTheme();
        String textColor = theme.colorTextDark;
        String colorTextDark = PassportClient.getSdkNetwork().getColorTextDark();
        // Example: when the host dark color is empty or null, the theme's dark color is parsed;
        // when it is set, the host value is parsed instead. Levels 2 to 5 repeat this with their
        // own pairs.
        if(TextUtils.isEmpty(colorTextDark)) {
            colorTextDark = textColor;
        }
        textColor = colorTextDark;

        setTextColor(PBUtils.parseColor(textColor));
    }

    private void applyColorLevel2() {
        ColorTheme theme = ThemeManager.getInstance().getTheme();
        String textColor = theme.colorTextMid;
        String colorTextMid = PassportClient.getSdkNetwork().getColorTextMid();
        if(TextUtils.isEmpty(colorTextMid)) {
            colorTextMid = textColor;
        }
        textColor = colorTextMid;

        setTextColor(PBUtils.parseColor(textColor));
    }

    private void applyColorLevel3() {
        ColorTheme theme = ThemeManager.getInstance().getTheme();
        String textColor = theme.colorTextLight;
        String colorTextLight = PassportClient.getSdkNetwork().getColorTextLight();
        if(TextUtils.isEmpty(colorTextLight)) {
            colorTextLight = textColor;
        }
        textColor = colorTextLight;

        setTextColor(PBUtils.parseColor(textColor));
    }

    private void applyColorLevel4() {
        ColorTheme theme = ThemeManager.getInstance().getTheme();
        String textColor = theme.colorGreen;
        String colorGreen = PassportClient.getSdkNetwork().getColorGreen();
        if(TextUtils.isEmpty(colorGreen)) {
            colorGreen = textColor;
        }
        textColor = colorGreen;

        setTextColor(PBUtils.parseColor(textColor));
    }

    private void applyColorLevel5() {
        ColorTheme theme = ThemeManager.getInstance().getTheme();
        String textColor = theme.colorRed;
        String colorRed = PassportClient.getSdkNetwork().getColorRed();
        if(TextUtils.isEmpty(colorRed)) {
            colorRed = textColor;
        }
        textColor = colorRed;

        setTextColor(PBUtils.parseColor(textColor));
    }

    /**
     * Level 6 pairs the host title color with the theme's alternate white color.
     */
    private void applyColorLevel6() {
        ColorTheme theme = ThemeManager.getInstance().getTheme();
        String textColor = theme.colorWhiteAlt;
        String colorTitle = PassportClient.getSdkNetwork().getColorTitle();
        if(TextUtils.isEmpty(colorTitle)) {
            colorTitle = textColor;
        }
        textColor = colorTitle;

        setTextColor(PBUtils.parseColor(textColor));
    }
}
