// Stand-in for Android-PickerView's com.bigkoo.pickerview.listener.OnTimeSelectListener (com.contrarywind:Android-PickerView is not served by the registry).
package com.bigkoo.pickerview.listener;

import android.view.View;

import java.util.Date;

/** Receives the date the user confirmed in the picker. */
public interface OnTimeSelectListener {
    void onTimeSelect(Date date, View v);
}
