package psdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.iqiyi.pui.dialog2.Callback2;
import com.iqiyi.pui.dialog2.ThemeHelper;

public class PFL extends FrameLayout implements Callback2
{
    public PFL(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Themes this layout's own background each time the callback fires (ThemeHelper already walked its children).
     */
    @Override
    public void onDone() {
        ThemeHelper.applyBackgroundColor(this);
    }
}
