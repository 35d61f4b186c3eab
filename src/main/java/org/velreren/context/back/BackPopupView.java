/*
 * Wraps a PopupWindow whose content is inflated from back_popupwindow_content and shown over the
 * anchor view's window. The constructor inflates the layout and builds the window, so every setter
 * can run before show. show acts only while the window is hidden, and update and dismiss only
 * while it is showing. showGuide slides a guide strip in, waits, then slides it out through
 * hideGuide, with the container background darkened in the meantime. Click and touch listeners are
 * handed directly to views in the layout or to the window.
 */
package org.velreren.context.back;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.iqiyi.cola.util.DensityUtils;

import org.velreren.android.debug.log.Debugger;
import org.velreren.context.QyContext;
import org.velreren.context.res.ResourceIds;
import org.velreren.context.wrapper.ContextOperationsHolder;

public class BackPopupView {

    private View anchor;
    private Context context;
    private PopupWindow popupWindow;
    private View popupView;
    private TextView contentView;
    private ImageView logoView;
    private LinearLayout guideView;
    private LinearLayout container;
    /**
     * The anchor must be non-null because its context is read first. The window's height is fixed
     * at 28dp, and its width wraps the content.
     */
    public BackPopupView(View anchor) {
        context = anchor.getContext();
        this.anchor = anchor;
        inflatePopup();
        popupWindow = new PopupWindow(popupView, WindowManager.LayoutParams.WRAP_CONTENT, DensityUtils.dp2px(QyContext.getAppContext(), 28f));
        popupWindow.setFocusable(false);//配置popupwindow不获取焦点
        popupWindow.setTouchable(true);//配置popupwindow可以点击
        // 设置popupwindow外部的view是否可以点击
        popupWindow.setOutsideTouchable(false);
    }

    private void inflatePopup() {
        // Inflates through the context returned by ContextOperationsHolder.wrapContext; the
        // default provider returns the context unchanged.
        LayoutInflater inflater = LayoutInflater.from(ContextOperationsHolder.wrapContext(context));
        popupView = inflater.inflate(ResourceIds.LayoutIds.back_popupwindow_content, null);
        container = popupView.findViewById(ResourceIds.ViewIds.popup_container);
        contentView = popupView.findViewById(ResourceIds.ViewIds.popup_content);
        logoView = popupView.findViewById(ResourceIds.ViewIds.popup_logo);
        guideView = popupView.findViewById(ResourceIds.ViewIds.popup_guide);
        // The guide starts hidden, and only showGuide reveals it.
        guideView.setVisibility(View.GONE);
    }

    /**
     * Empty text hides the text view instead of leaving a blank gap.
     */
    public void setContent(String content) {
        if (TextUtils.isEmpty(content)) {
            contentView.setVisibility(View.GONE);
        } else  {
            contentView.setVisibility(View.VISIBLE);
            contentView.setText(content);
        }
    }

    /**
     * The URL is only kept as the view's tag. Drawing the image is left to the installed
     * ContextOperations, and the default clearImage leaves the view untouched.
     */
    public void setLogoUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            logoView.setVisibility(View.GONE);
        } else  {
            logoView.setVisibility(View.VISIBLE);
            logoView.setTag(url);
            ContextOperationsHolder.clearImage(logoView);
        }
    }

    public void setLogo(Drawable drawable) {
        if (drawable == null) {
            logoView.setVisibility(View.GONE);
        } else {
            logoView.setVisibility(View.VISIBLE);
            logoView.setImageDrawable(drawable);
        }
    }

    /**
     * A null drawable keeps the current background.
     */
    public void setBackground(Drawable drawable) {
        if (drawable != null) {
            popupView.setBackgroundDrawable(drawable);
        }
    }

    public void setCloseVisible(boolean visible) {
        // The close view is looked up on every call, so the layout must contain popup_close, or
        // findViewById returns null and the next line throws.
        View closeView = this.popupView.findViewById(ResourceIds.ViewIds.popup_close);
        closeView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setCloseListener(View.OnClickListener listener) {
        View closeView = this.popupView.findViewById(ResourceIds.ViewIds.popup_close);
        closeView.setOnClickListener(listener);
    }

    public void setBackListener(View.OnClickListener listener) {
        View backView = this.popupView.findViewById(ResourceIds.ViewIds.popup_back);
        backView.setOnClickListener(listener);
    }

    public boolean isShowing() {
        return popupWindow != null && popupWindow.isShowing();
    }

    public void show(int xOffset, int yOffset) {
        if (popupWindow != null && !popupWindow.isShowing()) {
            try {
                // With LEFT|BOTTOM gravity, xOffset is measured from the left edge and yOffset
                // upward from the bottom of the anchor's window. Any exception, such as when the
                // anchor's window has no valid token yet, is dropped and the popup stays hidden.
                popupWindow.showAtLocation(anchor, Gravity.LEFT| Gravity.BOTTOM, xOffset, yOffset);
            } catch (Exception e) {
            }
        }
    }

    public void showGuide() {
        // The guide slides in from -500 px over 400ms, pauses 2000ms after the slide ends, then
        // slides out over 400ms, so it is visible for about 2.8s in all.
        ObjectAnimator translateAnimator = ObjectAnimator.ofFloat(guideView, "translationX", -500, 0f);
        translateAnimator.setDuration(400);
        translateAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                guideView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        hideGuide();
                    }
                }, 2000);
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
        translateAnimator.start();
        guideView.setVisibility(View.VISIBLE);
        // While the guide is out, the container becomes opaque 0xff333333; hideGuide restores
        // translucent 0xcc000000 when the slide-out ends.
        setBackgroundColor(0xff333333);
    }

    /**
     * Only GradientDrawable and ColorDrawable backgrounds are recoloured; any other background
     * type is left as it is.
     */
    private void setBackgroundColor(int color) {
        Drawable drawable = container.getBackground();
        if (drawable instanceof GradientDrawable) {
            ((GradientDrawable) drawable).setColor(color);
        } else if (drawable instanceof ColorDrawable) {
            ((ColorDrawable) drawable).setColor(color);
        }
    }

    private void hideGuide() {
        ObjectAnimator translateAnimator = ObjectAnimator.ofFloat(guideView, "translationX", 0f, -500);
        translateAnimator.setDuration(400);
        translateAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                guideView.setVisibility(View.GONE);
                setBackgroundColor(0xcc000000);
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
        translateAnimator.start();
    }

    public void update(int xOffset, int yOffset) {
        if (isShowing()) {
            // Width and height of -1 keep the current size, and true forces the window to move
            // even if the new position looks unchanged. The content's translationX is also set to
            // xOffset.
            popupWindow.update(xOffset, yOffset, -1, -1, true);
            popupWindow.getContentView().setTranslationX(xOffset);
        }
    }

    public void setTouchListener (View.OnTouchListener touchListener) {
        if (popupWindow != null) {
            // The interceptor sees touches on the popup window before its views do, and returning
            // true consumes them.
            popupWindow.setTouchInterceptor(touchListener);
        }
    }

    public View getAnchor() {
        return anchor;
    }

    public Context getContext() {
        return context;
    }

    /**
     * A failure from dismiss is rethrown only when Debugger.isDebug is true; otherwise it is
     * ignored.
     */
    public void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            try {
                popupWindow.dismiss();
            } catch (Throwable e) {
                if (Debugger.isDebug()) {
                    throw e;
                }
            }
        }
    }

}
