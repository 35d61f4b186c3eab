package psdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.DatePicker;

/** Passport date picker: the platform date picker used by the birthday pages. */
public class PDatePicker extends DatePicker {
    public PDatePicker(Context context) {
        super(context);
    }

    public PDatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PDatePicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
