package psdk.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.EditText;

import com.iqiyi.passport.api.PassportClient;
import com.iqiyi.passport.util.PBUtils;
import com.iqiyi.pui.dialog2.Callback2;

/**
 * Kept for layouts that still use it. The recoloring runs only when the Callback2 onDone hook
 * fires, not at construction.
 */
@Deprecated
public class PET extends EditText implements Callback2
{
    public PET(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Replaces each default palette color of the text and the hint with the matching color
     * configured by the host app.
     */
    @Override
    public void onDone() {
        // Both colors are read once, before any change, so a color set by one block below is not
        // matched again by a later one. After one recolor the text no longer equals the palette
        // default, so a later onDone leaves it alone unless the host color equals a default.
        int textColor = getCurrentTextColor();
        int hintTextColor = getCurrentHintTextColor();

        String colorTextDark = PassportClient.getSdkNetwork().getColorTextDark();
        String colorTextLight = PassportClient.getSdkNetwork().getColorTextLight();
        String colorTextMid = PassportClient.getSdkNetwork().getColorTextMid();
        String colorGreen = PassportClient.getSdkNetwork().getColorGreen();
        String colorRed = PassportClient.getSdkNetwork().getColorRed();
        String colorWhiteWord = PassportClient.getSdkNetwork().getColorWhiteWord();
        String colorLightGreen = PassportClient.getSdkNetwork().getColorLightGreen();

        // Each non-empty host color is compared on its own against its palette default. Example:
        // if dark and mid are both set and the text is #666666, it takes the mid color.
        if(!PBUtils.isNullOrEmpty(colorTextDark)) {
            int defaultTextColor = Color.parseColor("#333333");
            if(textColor == defaultTextColor) {
                // Color.parseColor throws IllegalArgumentException for a host string it cannot
                // read, and the exception propagates out of onDone.
                setTextColor(Color.parseColor(colorTextDark));
            }
            // The hint is checked on its own against the same default, so the text and the hint
            // can change independently.
            if(hintTextColor == defaultTextColor){
                setHintTextColor(Color.parseColor(colorTextDark));
            }
        }
        if(!PBUtils.isNullOrEmpty(colorTextMid)) {
            int defaultTextColor = Color.parseColor("#666666");
            if(textColor == defaultTextColor) {
                setTextColor(Color.parseColor(colorTextMid));
            }
            if(hintTextColor == defaultTextColor){
                setHintTextColor(Color.parseColor(colorTextMid));
            }
        }
        if(!PBUtils.isNullOrEmpty(colorTextLight)) {
            int defaultTextColor = Color.parseColor("#999999");
            if(textColor == defaultTextColor) {
                setTextColor(Color.parseColor(colorTextLight));
            }
            if(hintTextColor == defaultTextColor){
                setHintTextColor(Color.parseColor(colorTextLight));
            }
        }
        if(!PBUtils.isNullOrEmpty(colorGreen)) {
            int defaultTextColor = Color.parseColor("#0bbe06");
            if(textColor == defaultTextColor) {
                setTextColor(Color.parseColor(colorGreen));
            }
            if (hintTextColor == defaultTextColor) {
                setHintTextColor(Color.parseColor(colorGreen));
            }
        }
        if(!PBUtils.isNullOrEmpty(colorRed)){
            int defaultTextColor = Color.parseColor("#e32024");
            if(textColor == defaultTextColor) {
                setTextColor(Color.parseColor(colorRed));
            }
            if (hintTextColor == defaultTextColor) {
                setHintTextColor(Color.parseColor(colorRed));
            }
        }
        if(!PBUtils.isNullOrEmpty(colorWhiteWord)){
            int defaultTextColor = Color.parseColor("#ffffff");
            if(textColor == defaultTextColor) {
                setTextColor(Color.parseColor(colorWhiteWord));
            }
            if (hintTextColor == defaultTextColor) {
                setHintTextColor(Color.parseColor(colorWhiteWord));
            }
        }
        if(!PBUtils.isNullOrEmpty(colorLightGreen)){
            int defaultTextColor = Color.parseColor("#23d41e");
            if(textColor == defaultTextColor) {
                setTextColor(Color.parseColor(colorLightGreen));
            }
            if (hintTextColor == defaultTextColor) {
                setHintTextColor(Color.parseColor(colorLightGreen));
            }
        }
    }
}
