package psdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.iqiyi.pui.dialog2.Callback2;
import com.iqiyi.pui.dialog2.ThemeHelper;

public class PRL extends RelativeLayout implements Callback2
{
    /**
     * This constructor serves creation from code. Theming still happens only in onDone.
     */
    public PRL(Context context) {
        super(context);
    }

    public PRL(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onDone() {
        // Themes this layout's own background whenever the callback fires (ThemeHelper already walked its children).
        ThemeHelper.applyBackgroundColor(this);
    }
}
