/*
 * Builds toasts from the SDK's own tip layout, using SafeToast on API 25 and a plain Toast
 * otherwise. The show helpers ignore a null context and show short toasts at bottom center, 75dp
 * above the edge. makeToastAt instead places the view's measured middle at a given offset.
 */
package com.iqiyi.passportsdk.util;

import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.iqiyi.passport.util.PBUtils;
import com.iqiyi.passport.res.PassportResources;

/**
 * 提供toast支持的工具类
 */

public class ToastUtils {
    /**
     * Computed once when the class loads.
     */
    private static final int TOAST_OFFSET_Y = PBUtils.dipToPx( 75.0F);

    /**
     * 显示toast
     */
    public static void showToast(Context context, String info) {
        if (context != null) {
            // Shows the toast straight away.
            makeToast(context, info, Toast.LENGTH_SHORT).show();
        }
    }

    public static Toast makeToast(Context context, CharSequence text, int duration) {
        Toast toast = createToast(context);
        // Inflated with no parent, because the view becomes the toast's own content.
        View v = LayoutInflater.from( context ).inflate(
                PassportResources.Layout2.toast_tips_default, null );
        ( (TextView) v.findViewById( PassportResources.Id.message ) ).setText( text );
        toast.setView( v );
        toast.setDuration( duration );
        // Bottom center, raised by TOAST_OFFSET_Y pixels.
        toast.setGravity( Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, TOAST_OFFSET_Y);
        return toast;
    }

    public static Toast createToast(Context context) {
        // Uses the same version test as SafeToast, so the wrapper is only built where it changes
        // anything.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1) {
            return new SafeToast(context);
        } else {
            return new Toast(context);
        }
    }

    /**
     * 显示toast
     */
    public static void showToastRes(Context context, int resId) {
        if (context != null) {
            // Resolves the resource to text through the context before building the toast.
            makeToast(context, context.getText(resId), Toast.LENGTH_SHORT).show();
        }
    }

    public static Toast makeToastAt(Context context, CharSequence text, int duration, int gravity, int yOffset) {
        Toast toast = createToast(context);
        View v = LayoutInflater.from( context ).inflate(
                PassportResources.Layout2.toast_tips_default, null );
        ( (TextView) v.findViewById( PassportResources.Id.message ) ).setText( text );

        toast.setView( v );
        toast.setDuration( duration );
        // 使视图垂直居中于yOffset处
        int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        // Measures the view unconstrained to learn its natural height before it is shown.
        v.measure(unspecified, unspecified);
        // Subtracts half the height. For example, with top gravity, yOffset 500 and a measured
        // height of 80, the offset becomes 460, so the view's middle sits at 500.
        toast.setGravity(gravity,0,yOffset - v.getMeasuredHeight()/2);
        return toast;
    }

}
