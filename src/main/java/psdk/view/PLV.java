/*
 * Draws a plain divider line whose background color comes from a level set in XML. The constructor
 * reads the level once and maps it to one theme line color, or to a fixed color for level 5. The
 * color is not updated later if the theme changes.
 */
package psdk.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import com.iqiyi.passport.util.PBUtils;
import com.iqiyi.passport.res.PassportResources;
import com.iqiyi.passportsdk.config.ColorTheme;
import com.iqiyi.passportsdk.config.ThemeManager;

public class PLV extends View
{
    public PLV(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PLV(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttrs(context, attrs, defStyleAttr, 0);
    }

    private void initAttrs(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        TypedArray a = context.obtainStyledAttributes(attrs, PassportResources.Styleable.PLV, defStyleAttr, defStyleRes);
        // An absent attribute gives level 3, which is also the color the switch uses for unknown
        // levels.
        int lineLevel = a.getInt(PassportResources.Styleable.PLV_line_level, 3);
        // The value is copied out before recycling, because the array must not be read after
        // recycle.
        a.recycle();

        setLineBgOnLevel(lineLevel);
    }

    private void setLineBgOnLevel(int lineLevel) {
        switch (lineLevel) {
            case 1:
                setBgPrimary();
                break;
            case 2:
                setBgSecondary();
                break;
            case 3:
                setBgTertiary();
                break;
            case 4:
                setBgQuaternary();
                break;
            case 5:
                setBgGray();
                break;
            // Any level outside 1 to 5, for example 0 or 7, falls back to the level-3 color.
            default:
                setBgTertiary();
        }
    }

    private void setBgPrimary() {
        ColorTheme theme = ThemeManager.getInstance().getTheme();
        setBackgroundColor(PBUtils.parseColor(theme.colorLineLight));
    }
    private void setBgSecondary() {
        ColorTheme theme = ThemeManager.getInstance().getTheme();
        setBackgroundColor(PBUtils.parseColor(theme.colorLineTrans));
    }
    private void setBgTertiary() {
        ColorTheme theme = ThemeManager.getInstance().getTheme();
        setBackgroundColor(PBUtils.parseColor(theme.colorLineMid));
    }
    private void setBgQuaternary() {
        ColorTheme theme = ThemeManager.getInstance().getTheme();
        setBackgroundColor(PBUtils.parseColor(theme.colorLineDim));
    }
    private void setBgGray() {
        // Level 5 is the only level that ignores the theme; it uses this fixed opaque ARGB color.
        setBackgroundColor(0xFFEEEEEE);
    }
}
