/*
 * Holds the text, launch target and look of a popup, and can start that target. Most setters
 * ignore empty input, so a stored value is replaced only by a non-empty one. Apart from writing
 * the field directly, setContent is the only way to turn shouldShow on. isDisplayable and
 * isActionable decide whether the popup can be shown and launched. launch turns action into an
 * Intent and starts it only if some activity resolves it. As a Parcelable, it carries only its six
 * strings and three flags.
 */
package org.velreren.context.back;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.iqiyi.cola.util.DensityUtils;
import com.iqiyi.cola.util.ScreenUtils;
import com.velreren.utils.common.StringUtils;

import org.velreren.context.QyContext;

import java.net.URISyntaxException;

public class BackPopupInfo implements Parcelable {

    public boolean shouldShow = false;
    public String content = "";
    public String action = "";
    public String sourceId = "";
    public String label = "";
    public String packageName = "";
    public int type;
    public Drawable icon = null;
    public Drawable backgroundIcon = null;
    public String extra = "";
    public boolean showClose = true;
    public boolean showSlideClose = true;
    public boolean displayAll = false;
    /**
     * -9999 marks "not computed yet", so storing -9999 through setOffset makes the next getOffset
     * compute the value again.
     */
    private int offset = -9999;

    /**
     * The first call adds 73dp to the status bar height, both measured against the app context,
     * and caches the sum. For example, 219 px for 73dp plus a 72 px status bar gives 291.
     */
    public int getOffset() {
        if (offset == -9999) {
            offset = DensityUtils.dp2px(QyContext.getAppContext(), 73f) + ScreenUtils.getStatusBarHeight(QyContext.getAppContext());
        }
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public BackPopupInfo() {

    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, so a new field must go at the
     * same position in both methods. shouldShow, type, both icons and offset are not in the
     * parcel, so a recreated instance keeps their defaults and isDisplayable stays false until
     * setContent runs.
     */
    BackPopupInfo(Parcel parcel) {
        sourceId = parcel.readString();
        label = parcel.readString();
        packageName = parcel.readString();
        action = parcel.readString();
        content = parcel.readString();
        extra = parcel.readString();
        // Each flag travels as one byte, and any non-zero value reads back as true.
        showClose = parcel.readByte() > 0 ? true : false;
        showSlideClose = parcel.readByte() > 0 ? true : false;
        displayAll = parcel.readByte() > 0 ? true : false;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(sourceId);
        dest.writeString(label);
        dest.writeString(packageName);
        dest.writeString(action);
        dest.writeString(content);
        dest.writeString(extra);
        dest.writeByte((byte) (showClose ? 1 : 0));
        dest.writeByte((byte) (showSlideClose ? 1 : 0));
        dest.writeByte((byte) (displayAll ? 1 : 0));
    }

    public static final Creator<BackPopupInfo> CREATOR = new Creator<BackPopupInfo>() {
        @Override
        public BackPopupInfo createFromParcel(Parcel source) {
            return new BackPopupInfo(source);
        }

        @Override
        public BackPopupInfo[] newArray(int size) {
            return new BackPopupInfo[size];
        }
    };

    public boolean isDisplayable() {
        return shouldShow && !(StringUtils.isEmpty(content));
    }

    /**
     * True when action is non-empty and at least one of sourceId and packageName is non-empty. For
     * example, action "x" with sourceId "" and packageName "p" gives true, while an empty action
     * gives false whatever the ids hold.
     */
    public boolean isActionable() {
        return !((StringUtils.isEmpty(sourceId) && StringUtils.isEmpty(packageName))
                || (StringUtils.isEmpty(action)));
    }

    /**
     * Empty text is ignored, so earlier content and shouldShow stay as they were.
     */
    public void setContent(String text) {
        if (!StringUtils.isEmpty(text)) {
            content = text;
            shouldShow = true;
        }
    }

    public void setAction(String action) {
        if (!(StringUtils.isEmpty(action))) {
            this.action = action;
        }
    }

    public void setSourceId(String sourceId) {
        if (!TextUtils.isEmpty(sourceId)) {
            this.sourceId = sourceId;
        }
    }

    /**
     * Also fills an empty sourceId. If this runs before setSourceId, a later setSourceId still
     * overrides it; if it runs after, the explicit sourceId is kept.
     */
    public void setPackageName(String packageName) {
        if (!TextUtils.isEmpty(packageName)) {
            this.packageName = packageName;
            if (TextUtils.isEmpty(sourceId)) {
                sourceId =  packageName;
            }
        }
    }

    /**
     * Unlike the setters above, label, extra and the icon setters store their argument as given,
     * including null or empty.
     */
    public void setLabel(String label) {
        this.label = label;
    }

    public void setBackgroundIcon(Drawable backgroundIcon) {
        this.backgroundIcon = backgroundIcon;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    /**
     * Returns true only when startActivity was actually called.
     */
    public boolean launch(Context context) {
        boolean launched = false;
        if (!StringUtils.isEmpty(action)) {
            Intent intent;
            try {
                int flag;
                // URI_ANDROID_APP_SCHEME exists only from API 22, so older devices parse only
                // intent: URIs here.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                    flag = Intent.URI_INTENT_SCHEME | Intent.URI_ANDROID_APP_SCHEME;
                } else {
                    flag = Intent.URI_INTENT_SCHEME;
                }
                intent = Intent.parseUri(action, flag);
                // With component and selector cleared, the target is resolved from the parsed
                // action, data and categories, plus the package set below.
                intent.setComponent(null);
                intent.setSelector(null);
            } catch (URISyntaxException urisyntaxexception) {
                intent = new Intent("android.intent.action.VIEW");
                intent.setData(Uri.parse(action));
            }
            if (!TextUtils.isEmpty(packageName)) {
                intent.setPackage(packageName);
            }
            // setFlags replaces any flags parsed from the URI with NEW_TASK alone, which lets a
            // non-Activity context start the activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // When no activity matches, nothing is started and launch returns false, rather than
            // letting startActivity throw ActivityNotFoundException.
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(intent);
                launched = true;
            }
        }
        return launched;
    }


    /**
     * Clears the display and target fields but keeps sourceId, label, extra, type, offset and the
     * three flags.
     */
    public void reset() {
        shouldShow = false;
        packageName = "";
        action = "";
        content = "";
        icon = null;
        backgroundIcon = null;
    }

    @Override
    public String toString() {
        return "BackPopupInfo = mShouldShow:" + shouldShow
                + "; mAction:" + action
                + "; mContent:" + content
                + "; mSourceId: " + sourceId
                + "; mPackageName: " + packageName
                + "; mShowClose: " + showClose
                + ": mShowSlideClose: " + showSlideClose
                + "; mDisplayAll: " + displayAll ;
    }

}
