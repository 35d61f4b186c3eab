package psdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.iqiyi.pui.dialog2.Callback2;
import com.iqiyi.pui.dialog2.ThemeHelper;

public class PLL extends LinearLayout implements Callback2
{
    /**
     * This constructor serves creation from code. Theming still happens only in onDone.
     */
    public PLL(Context context) {
        super(context);
    }

    public PLL(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Themes this layout's own background whenever the callback fires (ThemeHelper already walked its children).
     */
    @Override
    public void onDone() {
        ThemeHelper.applyBackgroundColor(this);
    }
}
