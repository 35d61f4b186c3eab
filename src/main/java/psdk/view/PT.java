/*
 * Recolors a text view when its callback fires, swapping palette default colors for
 * host-configured colors. onDone compares the current text color with fixed hex defaults in order,
 * and only the first match acts. Five of these go through a helper that uses the host color when
 * it is set and the theme color otherwise. White and light green are replaced only when the host
 * sets them, and a view with the phone-title id takes the host title color instead.
 */
package psdk.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.iqiyi.passport.api.PassportClient;
import com.iqiyi.passport.util.PBUtils;
import com.iqiyi.passport.res.PassportResources;
import com.iqiyi.passportsdk.config.ColorTheme;
import com.iqiyi.passportsdk.config.ThemeManager;
import com.iqiyi.pui.dialog2.Callback2;

@Deprecated
public class PT extends TextView implements Callback2
{
    public PT(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onDone() {
        int textColor = getCurrentTextColor();
        // The chain is exclusive: a view that matches one default is never checked against the
        // later ones. The id checks in the last branch apply only when none of the five defaults
        // matched.
        if(textColor == Color.parseColor("#333333")) {
            applyColorDark();
        }else if (textColor == Color.parseColor("#666666")) {
            applyColorMedium();
        }else if(textColor == Color.parseColor("#999999")){
            applyColorLight();
        }else if(textColor == Color.parseColor("#0bbe06")){
            applyColorGreen();
        }else if(textColor == Color.parseColor("#e32024")){
            applyColorRed();
        }else{
            String colorWhiteWord = PassportClient.getSdkNetwork().getColorWhiteWord();
            String colorLightGreen = PassportClient.getSdkNetwork().getColorLightGreen();

            // The phone-title view is excluded, so its white is handled only by the title check
            // below. If no title color is set, it keeps its current color.
            if(!PBUtils.isNullOrEmpty(colorWhiteWord) && textColor == Color.parseColor("#ffffff") && getId()!= PassportResources.Id.phoneTitle){
                setTextColor(Color.parseColor(colorWhiteWord));
            }else if(!PBUtils.isNullOrEmpty(colorLightGreen) && textColor == Color.parseColor("#23d41e")){
                setTextColor(Color.parseColor(colorLightGreen));
            }

            // Applies to the phone-title view whatever its current color, provided none of the
            // five defaults above matched.
            String trueWord = PassportClient.getSdkNetwork().getColorTitle();
            if(!PBUtils.isNullOrEmpty(trueWord) && getId() == PassportResources.Id.phoneTitle){
                setTextColor(Color.parseColor(trueWord));
            }
        }
    }

    /**
     * Example: with no host dark color, the theme's dark text color is used; when the host sets
     * one, the host value wins. The other four helpers follow the same pattern with their own pair
     * of colors.
     */
    private void applyColorDark() {
        ColorTheme theme = ThemeManager.getInstance().getTheme();
        String textColor = theme.colorTextDark;
        String colorTextDark = PassportClient.getSdkNetwork().getColorTextDark();
        if(TextUtils.isEmpty(colorTextDark)) {
            colorTextDark = textColor;
        }
        textColor = colorTextDark;

        setTextColor(PBUtils.parseColor(textColor));
    }
    private void applyColorMedium() {
        ColorTheme theme = ThemeManager.getInstance().getTheme();
        String textColor = theme.colorTextMid;
        String colorTextMid = PassportClient.getSdkNetwork().getColorTextMid();
        if(TextUtils.isEmpty(colorTextMid)) {
            colorTextMid = textColor;
        }
        textColor = colorTextMid;

        setTextColor(PBUtils.parseColor(textColor));
    }
    private void applyColorLight() {
        ColorTheme theme = ThemeManager.getInstance().getTheme();
        String textColor = theme.colorTextLight;
        String colorTextLight = PassportClient.getSdkNetwork().getColorTextLight();
        if(TextUtils.isEmpty(colorTextLight)) {
            colorTextLight = textColor;
        }
        textColor = colorTextLight;

        setTextColor(PBUtils.parseColor(textColor));
    }
    private void applyColorGreen() {
        ColorTheme theme = ThemeManager.getInstance().getTheme();
        String textColor = theme.colorGreen;
        String colorGreen = PassportClient.getSdkNetwork().getColorGreen();
        if(TextUtils.isEmpty(colorGreen)) {
            colorGreen = textColor;
        }
        textColor = colorGreen;

        setTextColor(PBUtils.parseColor(textColor));
    }
    private void applyColorRed() {
        ColorTheme theme = ThemeManager.getInstance().getTheme();
        String textColor = theme.colorRed;
        String colorRed = PassportClient.getSdkNetwork().getColorRed();
        if(TextUtils.isEmpty(colorRed)) {
            colorRed = textColor;
        }
        textColor = colorRed;

        setTextColor(PBUtils.parseColor(textColor));
    }
}
