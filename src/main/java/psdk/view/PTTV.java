/*
 * A text button styled from the theme at construction: it uses a highlight color while enabled, a
 * second theme color otherwise, and a fixed 15 dp size.
 */
package psdk.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.iqiyi.passport.util.PBUtils;
import com.iqiyi.passportsdk.config.ColorTheme;
import com.iqiyi.passportsdk.config.ThemeManager;

public class PTTV extends TextView
{
    public PTTV(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PTTV(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initTextColors();
    }

    private void initTextColors() {
        ColorTheme theme = ThemeManager.getInstance().getTheme();
        int normal = PBUtils.parseColor(theme.colorHighlight);
        int press = PBUtils.parseColor(theme.colorSuccessBg);
        int disabled = PBUtils.parseColor(theme.colorSuccessBg);
        // States are matched in order: enabled takes the highlight color, while a disabled view
        // and the catch-all empty state both take the success background color.
        int[] colors = new int[] {normal, press, disabled};
        int[][] states = new int[][] {
                new int[]{android.R.attr.state_enabled},
                new int[]{-android.R.attr.state_enabled},
                new int[]{}
        };
        setTextColor(new ColorStateList(states, colors));
        // The size is in dp, so it ignores the user's font scale.
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
    }
}
