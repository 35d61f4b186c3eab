// Stand-in for KProgressHUD's com.kaopiz.kprogresshud.KProgressHUD (com.kaopiz:kprogresshud is not served by the registry).
package com.kaopiz.kprogresshud;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A progress dialog: a rounded box in the middle of a dimmed window holding a spinner (or a
 * custom view) and an optional label. Determinate custom views get setProgress, indeterminate ones
 * the animation speed.
 */
public class KProgressHUD {

    public enum Style {
        SPIN_INDETERMINATE, PIE_DETERMINATE, ANNULAR_DETERMINATE, BAR_DETERMINATE
    }

    private final Context context;
    private final Dialog dialog;
    private Style style = Style.SPIN_INDETERMINATE;
    private View customView;
    private ProgressBar progressBar;
    private int width = ViewGroup.LayoutParams.WRAP_CONTENT;
    private int height = ViewGroup.LayoutParams.WRAP_CONTENT;
    private int backgroundColor = Color.parseColor("#b1000000");
    private float dimAmount = 0f;
    private int animationSpeed = 1;
    private String label;
    private int labelColor = Color.WHITE;
    /**
     * The maximum is fixed at 100 in this stub, while the library's KProgressHUD lets
     * setMaxProgress change it.
     */
    private int maxProgress = 100;
    private int graceTime;
    private boolean autoDismiss = true;
    private boolean finished;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable graceShow = new Runnable() {
        @Override
        public void run() {
            if (!finished) {
                showNow();
            }
        }
    };

    public KProgressHUD(Context context) {
        this.context = context;
        this.dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
    }

    public static KProgressHUD create(Context context) {
        return new KProgressHUD(context);
    }

    public KProgressHUD setStyle(Style style) {
        this.style = style;
        return this;
    }

    public KProgressHUD setSize(int width, int height) {
        this.width = width;
        this.height = height;
        return this;
    }

    public KProgressHUD setCustomView(View view) {
        this.customView = view;
        return this;
    }

    /** 1 is the normal speed; 2 spins twice as fast. */
    public KProgressHUD setAnimationSpeed(int scale) {
        this.animationSpeed = scale;
        return this;
    }

    public KProgressHUD setBackgroundColor(int color) {
        this.backgroundColor = color;
        return this;
    }

    public KProgressHUD setLabel(String label, int color) {
        this.label = label;
        this.labelColor = color;
        return this;
    }

    public KProgressHUD setDimAmount(float dimAmount) {
        if (dimAmount >= 0 && dimAmount <= 1) {
            this.dimAmount = dimAmount;
        }
        return this;
    }

    public KProgressHUD setCancellable(boolean isCancellable) {
        dialog.setCancelable(isCancellable);
        dialog.setOnCancelListener(null);
        return this;
    }

    public KProgressHUD setCancellable(DialogInterface.OnCancelListener listener) {
        dialog.setCancelable(listener != null);
        dialog.setOnCancelListener(listener);
        return this;
    }

    /** When true, a determinate HUD dismisses itself once the progress reaches the maximum. */
    public KProgressHUD setAutoDismiss(boolean isAutoDismiss) {
        this.autoDismiss = isAutoDismiss;
        return this;
    }

    /** Milliseconds to wait before the HUD shows; a task that ends sooner never shows it. */
    public KProgressHUD setGraceTime(int graceTimeMs) {
        this.graceTime = graceTimeMs;
        return this;
    }

    public void setProgress(int progress) {
        if (customView instanceof Determinate) {
            ((Determinate) customView).setProgress(progress);
        } else if (progressBar != null && style != Style.SPIN_INDETERMINATE) {
            progressBar.setProgress(progress);
        }
        if (autoDismiss && progress >= maxProgress) {
            dismiss();
        }
    }

    public KProgressHUD show() {
        if (!isShowing()) {
            finished = false;
            if (graceTime <= 0) {
                showNow();
            } else {
                handler.removeCallbacks(graceShow);
                handler.postDelayed(graceShow, graceTime);
            }
        }
        return this;
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public void dismiss() {
        finished = true;
        handler.removeCallbacks(graceShow);
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private void showNow() {
        if (dialog.getWindow() != null && !dialog.isShowing()) {
            dialog.setContentView(buildContent());
            Window window = dialog.getWindow();
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams params = window.getAttributes();
            params.dimAmount = dimAmount;
            params.gravity = Gravity.CENTER;
            window.setAttributes(params);
            if (dimAmount > 0) {
                window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            } else {
                window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            }
            dialog.show();
        }
    }

    private View buildContent() {
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER);
        GradientDrawable background = new GradientDrawable();
        background.setColor(backgroundColor);
        background.setCornerRadius(10 * context.getResources().getDisplayMetrics().density);
        box.setBackground(background);
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        box.setPadding(padding, padding, padding, padding);

        View content = customView;
        if (content == null) {
            if (style == Style.SPIN_INDETERMINATE) {
                // The spinner is the platform ProgressBar here, so setAnimationSpeed has no effect
                // on it; the library draws its own spin view, which takes that speed.
                progressBar = new ProgressBar(context);
                progressBar.setIndeterminate(true);
            } else {
                // In this stub, every determinate style gets the same horizontal ProgressBar; the
                // library draws a pie, an annular ring or a bar for PIE, ANNULAR and BAR.
                progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
                progressBar.setMax(maxProgress);
            }
            content = progressBar;
        } else {
            if (content instanceof Determinate) {
                ((Determinate) content).setMax(maxProgress);
            }
            if (content instanceof Indeterminate) {
                ((Indeterminate) content).setAnimationSpeed(animationSpeed);
            }
        }
        if (content.getParent() instanceof ViewGroup) {
            ((ViewGroup) content.getParent()).removeView(content);
        }
        // This stub applies setSize's width and height to the content view as raw pixels; the
        // library reads them as dp and sizes the rounded box.
        box.addView(content, new LinearLayout.LayoutParams(width, height));

        if (!TextUtils.isEmpty(label)) {
            TextView labelView = new TextView(context);
            labelView.setText(label);
            labelView.setTextColor(labelColor);
            box.addView(labelView);
        }

        FrameLayout root = new FrameLayout(context);
        root.addView(box, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        return root;
    }
}
