/*
 * A borderless loading dialog that shows a circular progress animation with a message, then can
 * play a success or failure animation and close itself. onCreate builds the view and drawable when
 * the dialog is first shown, and show and dismiss start and stop that drawable. Text set before
 * creation is held in message and applied in onCreate; later text goes straight to messageView.
 * updateState switches the drawable's state and, through its state listener, swaps the text and
 * dismisses 800 ms after the animation finishes.
 */
package com.iqiyi.h.dialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.iqiyi.passportsdk.config.ThemeManager;
import com.iqiyi.passport.api.PassportClient;
import com.iqiyi.passport.util.Logger;
import com.iqiyi.passport.util.PBUtils;
import com.iqiyi.psdkbase.res.R;

import org.velreren.basecore.widget.loading.CircleLoadingDrawable;

public class LoadingProgressDialog extends ProgressDialog {
    View loadingView;
    TextView messageView;
    String message;
    CircleLoadingDrawable progressDrawable;
    /**
     * Bound to the main looper, so the delayed dismiss runs on the UI thread whichever thread the
     * drawable reports from.
     */
    Handler handler = new Handler(Looper.getMainLooper());
    Context context;

    public LoadingProgressDialog(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Removes the default dimming so the screen behind stays undimmed.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        loadingView = View.inflate(context, R.layout.psdk_layout_login_loading_dialog, null);
        messageView = (TextView) loadingView.findViewById(R.id.phone_custom_toast_text);
        ImageView progressView = (ImageView) loadingView.findViewById(R.id.phone_custom_toast_img);
        // Below API 21 the image view is drawn in software, set before the drawable is attached.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            progressView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        progressDrawable = new CircleLoadingDrawable();
        ThemeManager.getInstance().getTheme();
        int defaultParentThemeColor = ContextCompat.getColor(getContext(), R.color.default_grean);
        // A parent theme colour of 0 counts as unset and falls back to the default colour
        // resource.
        int parentThemeColor = PassportClient.getSdkNetwork().getParentThemeColor()==0?defaultParentThemeColor:PassportClient.getSdkNetwork().getParentThemeColor();
        progressDrawable.setColors(0, parentThemeColor);
        progressDrawable.setStrokeWidth(PBUtils.dipToPx(2.0F));
        progressView.setImageDrawable(progressDrawable);
        loadingView.setVisibility(View.VISIBLE);
        // Applies any text given to setMessage before the view existed.
        messageView.setText(message);
        setContentView(loadingView);
    }

    @Override
    public void dismiss() {
        // Exceptions while closing are logged, not thrown; the drawable is stopped only if
        // super.dismiss() returned normally.
        try {
            super.dismiss();
            if (progressDrawable != null) {
                progressDrawable.stop();
            }
        } catch (Exception e) {
            Logger.log("LoadingProgressDialog--> ", e.getMessage());
        }
        loadingView = null;
        message = null;
    }



    public void updateState(final boolean success, final String text, final CircleLoadingDrawable.StateListener callback) {
        // Before the first show no drawable exists, so there is no animation to play and the
        // dialog just closes.
        if (progressDrawable == null) {
            dismiss();
            return;
        }
        if (success) {
            progressDrawable.setLoadingState(1);
        } else {
            progressDrawable.setLoadingState(2);
        }

        progressDrawable.setStateListener(new CircleLoadingDrawable.StateListener() {
            @Override
            public void onStateChanged(int state, int focusIndex, boolean isFinish) {
                // Text is swapped at focus index 1; when the animation reports finished at index
                // 2, dismissal is scheduled 800 ms later.
                if (state == 1 || state == 2) {
                    if (focusIndex == 1 && !PBUtils.isNullOrEmpty(text)) {
                        setMessage(text);
                    }
                    if (isFinish && focusIndex == 2) {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                dismiss();
                                if (callback != null) {
                                    // The caller's listener is told state 1, index 2, finished,
                                    // whether success or failure was requested.
                                    callback.onStateChanged(1, 2, true);
                                    progressDrawable.setStateListener(null);
                                }
                            }
                        }, 800);
                    }
                }
            }
        });
    }

    public void setMessage(String message) {
        this.message = message;
        if (messageView != null) {
            messageView.setText(message);
        }
    }

    @Override
    public void show() {
        try {
            // The first super.show() runs onCreate, so progressDrawable exists by the time start()
            // is called.
            super.show();
            if (progressDrawable != null) {
                progressDrawable.start();
            }
        } catch (Exception e) {
            Logger.log("LoadingProgressDialog--> ", e.getMessage());
        }
    }
}
