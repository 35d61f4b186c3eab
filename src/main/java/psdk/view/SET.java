package psdk.view;

import android.content.Context;
import android.util.AttributeSet;

import com.iqiyi.accountflow.AccountFlowProxy;

/**
 * Edit text whose context menu actions, such as paste, are handled by the account flow.
 */
public class SET extends PET
{

    public SET(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        // super is never called, so EditText's own cut, copy and paste handling does not run. Only
        // the returned flag reaches the caller.
        return AccountFlowProxy.getInstance().isFeatureEnabled(id, getContext());
    }
}
