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
     * Passes this layout itself to ThemeHelper.refreshView whenever the callback fires.
     */
    @Override
    public void onDone() {
        ThemeHelper.refreshView(this);
    }
}
