/*
 * A divider-like view whose plain color background is swapped for host-configured colors when its
 * callback fires. Only a ColorDrawable background is touched, and it is recolored in place; any
 * other background is left as it is.
 */
package psdk.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.iqiyi.passport.api.PassportClient;
import com.iqiyi.passport.util.PBUtils;
import com.iqiyi.pui.dialog2.Callback2;

@Deprecated
public class PV extends View implements Callback2
{
    public PV(Context context) {
        super(context);
    }

    public PV(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onDone() {
        Drawable background = getBackground();
        // A null background fails this test too, so views without one are skipped.
        if(background instanceof ColorDrawable) {
            ColorDrawable colorDrawable = (ColorDrawable) background;
            int currentColor = colorDrawable.getColor();

            String colorDividerLine = PassportClient.getSdkNetwork().getColorDividerLine();
            String colorDividerDotBg = PassportClient.getSdkNetwork().getColorDividerDotBg();
            String colorThirdPageBg = PassportClient.getSdkNetwork().getColorThirdPageBg();

            // The chain is exclusive: the current color is matched against three fixed defaults,
            // and only the first match whose host color is non-empty is replaced. A color that
            // equals none of them stays as it is.
            if(!PBUtils.isNullOrEmpty(colorDividerLine) && currentColor == PBUtils.parseColor("#f1f1f1")) {
                colorDrawable.setColor(PBUtils.parseColor(colorDividerLine));
            }else if(!PBUtils.isNullOrEmpty(colorDividerDotBg) && currentColor == PBUtils.parseColor("#e3e3e3")) {
                colorDrawable.setColor(PBUtils.parseColor(colorDividerDotBg));
            }else if(!PBUtils.isNullOrEmpty(colorThirdPageBg) && currentColor == PBUtils.parseColor("#f0f0f0")) {
                colorDrawable.setColor(PBUtils.parseColor(colorThirdPageBg));
            }
        }
    }
}
