/*
 * Draws a 1 dp horizontal line whose color follows the view state: the theme error color when
 * selected, an indicator color when disabled, and a mid background color otherwise. The drawables
 * are built once in the constructor from the current theme.
 */
package psdk.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.iqiyi.passport.util.PBUtils;
import com.iqiyi.passportsdk.config.ColorTheme;
import com.iqiyi.passportsdk.config.ThemeManager;

public class PVLV extends View
{
    public PVLV(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PVLV(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initBackground();
    }

    private void initBackground() {
        ColorTheme theme = ThemeManager.getInstance().getTheme();

        GradientDrawable normalDrawable = new GradientDrawable();
        // A line shape draws only its stroke, across the middle of the view's bounds.
        normalDrawable.setShape(GradientDrawable.LINE);
        normalDrawable.setStroke(PBUtils.dipToPx(1), PBUtils.parseColor(theme.colorBgMid));

        GradientDrawable disableDrawable = new GradientDrawable();
        disableDrawable.setShape(GradientDrawable.LINE);
        disableDrawable.setStroke(PBUtils.dipToPx(1), PBUtils.parseColor(theme.colorIndicator));

        GradientDrawable errorDrawable = new GradientDrawable();
        errorDrawable.setShape(GradientDrawable.LINE);
        errorDrawable.setStroke(PBUtils.dipToPx(1), PBUtils.parseColor(theme.colorError));

        StateListDrawable stateListDrawable = new StateListDrawable();
        // Entries are matched in the order added, so selected comes first and wins even on a
        // disabled view.
        stateListDrawable.addState(new int[]{android.R.attr.state_selected}, errorDrawable);
        stateListDrawable.addState(new int[]{android.R.attr.state_enabled}, normalDrawable);
        stateListDrawable.addState(new int[]{-android.R.attr.state_enabled}, disableDrawable);
        // The empty state matches anything, so it catches a view that fits no entry above.
        stateListDrawable.addState(new int[]{}, normalDrawable);
        // setBackground exists only from API 16; older devices use the deprecated call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            setBackground(stateListDrawable);
        } else {
            setBackgroundDrawable(stateListDrawable);
        }
    }
}
