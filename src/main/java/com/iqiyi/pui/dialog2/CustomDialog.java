/*
 * Builds and shows a styled Android dialog through a fluent Builder. The setters only record
 * values; create() inflates a horizontal or vertical layout, picks a window style from the margins
 * and applies colours and bold flags. It then shows or hides the neutral, positive and negative
 * buttons by which texts are set, and places a message, a custom view or neither in the content
 * area. A button click calls the matching listener, then dismisses when dismissOnClick is true.
 * show() is create() followed by Dialog.show(), and a posted MessageAutoSizer later shrinks a
 * wrapped message.
 */
package com.iqiyi.pui.dialog2;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iqiyi.passport.util.PBUtils;
import com.iqiyi.passport.res.PassportResources;

/* A custom-styled dialog.
 */
public class CustomDialog extends Dialog {
    public CustomDialog(Activity context, int style) {
        super(context, style);
    }

    /**
     * Sets the gravity after construction, when the dialog's window already exists for setGavity
     * to read.
     */
    public CustomDialog(Activity context, int style, int gravity) {
        this(context, style);
        setGavity(gravity);
    }

    /**
     * The builder's default of -1 falls through here and keeps the window's own gravity.
     */
    private void setGavity(int gravity) {
        if(gravity > 0)
            this.getWindow().setGravity(gravity);
    }

    /**
     * Collects dialog settings; each setter returns the builder for chaining, and nothing is
     * inflated until create().
     */
    public static class Builder {

        /**
         * Serves as both default and sentinel: create() applies a title or button colour only when
         * it differs from this value. A colour equal to the parsed #222222 is therefore never
         * applied, and the layout's own colour stays.
         */
        private static final int DEFAULT_TEXT_COLOR = PBUtils.parseColor("#222222");
        private Activity activity;
        private String title;
        private String message;
        private String positiveText;
        private String negativeText;
        private String neutralText;
        private OnClickListener positiveListener;
        private OnClickListener negativeListener;
        private OnClickListener neutralListener;
        private View customView;
        private OnCancelListener cancelListener;
        private OnDismissListener dismissListener;
        private View contentView;
        /**
         * Used only when there is no negative text: it then gives the positive button the green
         * middle background with white text.
         */
        private boolean greenStyle = false;
        /**
         * When positive, becomes the right margin of the confirm button and the divider, and
         * forces the age-select style.
         */
        private int buttonMargin;
        /**
         * Set as the image view's background only in the vertical layout and only when positive;
         * otherwise that view is hidden.
         */
        private int iconRes;
        /**
         * Zeroes the content area's top and bottom margins, but only when a custom view fills it.
         */
        private boolean hideMargins = false;
        // window gravity, applied only when positive
        private int gravity = -1;
        /**
         * When positive, selects the age-select style, becomes the content view's top margin and
         * switches the confirm button to a rectangular background.
         */
        private int topMargin = -1;
        // set it true to dismiss the dialog when any button is clicked (default).
        // If you set false, you have to call the dialog's dismiss() method explicitly if you want to close the dialog.
        private boolean dismissOnClick = true;
        private boolean cancelOnTouchOutside = false;
        /**
         * -1 keeps the layout's own message gravity.
         */
        private int messageGravity = -1;
        /**
         * When contentWidth is positive, it fixes both the dialog and content widths and sets the
         * content height to contentHeight. A positive contentHeight also stops the content area
         * from taking weight 1 when there is no title.
         */
        private int contentWidth;
        private int contentHeight;
        private boolean verticalLayout = false;

        private int positiveTextColor = DEFAULT_TEXT_COLOR;
        private int titleTextColor = DEFAULT_TEXT_COLOR;
        private int negativeTextColor = DEFAULT_TEXT_COLOR;
        private int neutralTextColor = DEFAULT_TEXT_COLOR;
        private boolean positiveBold = false;
        private boolean negativeBold = false;
        private boolean neutralBold = false;
        private boolean notCancelable = false;
        /**
         * Applied to the window in create(); 0 means no dimming behind the dialog and 1 full
         * dimming.
         */
        private float dimAmount = 0.5f;

        public Builder(Activity context) {
            this.activity = context;
        }

        public Builder setDismissOnClick(boolean dismissOnClick) {
            this.dismissOnClick = dismissOnClick;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * The Boolean is unboxed on assignment, so null throws NullPointerException.
         */
        public Builder setCancelOnTouchOutside(Boolean flag) {
            this.cancelOnTouchOutside = flag;
            return this;
        }

        public Builder setPositiveBold(boolean bold) {
            this.positiveBold = bold;
            return this;
        }

        /**
         * Resolves the resource at call time through the activity. A styled resource comes back as
         * a non-String CharSequence and makes the cast throw ClassCastException.
         */
        public Builder setTitle(int titleId) {
            this.title = (String) activity.getText(titleId);
            return this;
        }

        /** Colour of the title text; the layout's own colour stays when it is not set. */
        public Builder setTitleColor(int color) {
            this.titleTextColor = color;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setCustomView(View customView) {
            this.customView = customView;
            return this;
        }

        /**
         * Set the positive button resource and it's listener
         */
        public Builder setPositiveButton(int positiveTextId, OnClickListener listener) {
            this.positiveText = (String) activity.getText(positiveTextId);
            this.positiveListener = listener;
            return this;
        }

        public Builder setPositiveButton(String positiveText, OnClickListener listener) {
            this.positiveText = positiveText;
            this.positiveListener = listener;
            return this;
        }
        public Builder setPositiveTextColor(int color) {
            this.positiveTextColor = color;
            return this;
        }

        /**
         * Set the negative button resource and it's listener
         */
        public Builder setNegativeButton(int negativeTextId, OnClickListener listener) {
            this.negativeText = (String) activity.getText(negativeTextId);
            this.negativeListener = listener;
            return this;
        }

        public Builder setNegativeButton(String negativeText, OnClickListener listener) {
            this.negativeText = negativeText;
            this.negativeListener = listener;
            return this;
        }

        public Builder setNegativeTextColor(int color) {
            this.negativeTextColor = color;
            return this;
        }

        public Builder setNeutralTextColor(int color) {
            this.neutralTextColor = color;
            return this;
        }

        public CustomDialog create() {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final CustomDialog dialog;
            // For example, topMargin -1 with buttonMargin 0 gives custom_dialog_style, and
            // topMargin 40 gives age_select_dialog_style. Any positive buttonMargin gives
            // age_select_dialog_style whatever topMargin is.
            int position = topMargin <= 0 ? PassportResources.Style.custom_dialog_style : PassportResources.Style.age_select_dialog_style;
            int style = buttonMargin > 0 ? PassportResources.Style.age_select_dialog_style : position;
            dialog = new CustomDialog(activity, style, gravity);
            if(!verticalLayout) {
                contentView = inflater.inflate(PassportResources.Layout.customdialog, null);
            } else {
                contentView = inflater.inflate(PassportResources.Layout.customdialog_vertical_layout, null);
                // The icon is set as the view's background, not its image source.
                ImageView imageView = (ImageView) contentView.findViewById(PassportResources.Id.img);
                if(iconRes > 0) {
                    imageView.setVisibility(View.VISIBLE);
                    imageView.setBackgroundResource(iconRes);
                } else {
                    imageView.setVisibility(View.GONE);
                }
            }
            dialog.getWindow().setDimAmount(dimAmount);

            TextView titleTxt = (TextView) contentView.findViewById(PassportResources.Id.title);

            Button positiveButton = (Button) contentView.findViewById(PassportResources.Id.confirm_btn);
            if (buttonMargin > 0) {
                // The confirm button and the divider must both sit in LinearLayouts for these
                // casts to hold; their margins are changed in place.
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) positiveButton.getLayoutParams();
                layoutParams.rightMargin = buttonMargin;
                View view_line1 = contentView.findViewById(PassportResources.Id.divider);
                LinearLayout.LayoutParams layoutParams1 = (LinearLayout.LayoutParams) view_line1.getLayoutParams();
                layoutParams1.rightMargin = buttonMargin;
            }
            Button negtiveButton = (Button) contentView.findViewById(PassportResources.Id.cancel_btn);
            Button neutralButton = (Button) contentView.findViewById(PassportResources.Id.neutral_btn);
            LinearLayout layout_msg_btn = (LinearLayout) contentView.findViewById(PassportResources.Id.ll_content);
            LinearLayout customDialogLayout = (LinearLayout) contentView.findViewById(PassportResources.Id.layout);

            LinearLayout.LayoutParams titleLayoutParams = (LinearLayout.LayoutParams) titleTxt.getLayoutParams();
            LinearLayout.LayoutParams layout_msg_btnParams = (LinearLayout.LayoutParams) layout_msg_btn.getLayoutParams();

            // An empty title hides the title view; the message area then takes weight 1 to fill
            // the space, unless a fixed contentHeight is set.
            if (!TextUtils.isEmpty(title)) {
                titleTxt.setText(title);
                titleTxt.getPaint().setFakeBoldText(true);
                if (titleTextColor != DEFAULT_TEXT_COLOR) {
                    titleTxt.setTextColor(titleTextColor);
                }
            } else {
                titleTxt.setVisibility(View.GONE);
                if(contentHeight <= 0)
                    layout_msg_btnParams.weight = 1;
            }

            if(contentWidth > 0) {
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) customDialogLayout.getLayoutParams();
                params.width = contentWidth;
                LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) layout_msg_btn.getLayoutParams();
                params2.width = contentWidth;
                params2.height = contentHeight;
                params2.bottomMargin = 0;
                params2.topMargin = 0;
            }
            if(positiveBold) {
                positiveButton.getPaint().setFakeBoldText(true);
            }
            if(negativeBold) {
                negtiveButton.getPaint().setFakeBoldText(true);
            }
            if(neutralBold) {
                neutralButton.getPaint().setFakeBoldText(true);
            }
            if(positiveTextColor != DEFAULT_TEXT_COLOR) {
                positiveButton.setTextColor(positiveTextColor);
            }
            if(negativeTextColor != DEFAULT_TEXT_COLOR) {
                negtiveButton.setTextColor(negativeTextColor);
            }
            if(neutralTextColor != DEFAULT_TEXT_COLOR) {
                neutralButton.setTextColor(neutralTextColor);
            }
            dialog.setCanceledOnTouchOutside(cancelOnTouchOutside);

            // The neutral button appears only when the neutral, positive and negative texts are
            // all set; otherwise it and its separator line are hidden.
            if (neutralText != null && positiveText != null && negativeText != null) {
                neutralButton.setText(neutralText);
                if (neutralListener != null) {
                    neutralButton.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            neutralListener.onClick(dialog, DialogInterface.BUTTON_NEUTRAL);
                            if(dismissOnClick)
                                dialog.dismiss();
                        }
                    });
                } else {
                    neutralButton.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            if(dismissOnClick)
                                dialog.dismiss();
                        }
                    });
                }
            } else {
                neutralButton.setVisibility(View.GONE);
                contentView.findViewById(PassportResources.Id.single_line).setVisibility(View.GONE);
            }

            if (positiveText != null) {
                positiveButton.setText(positiveText);
                if (positiveListener != null) {
                    // The listener runs first and the dismissal after it, so the dialog is still
                    // showing while the listener runs.
                    positiveButton.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                            if(dismissOnClick)
                                dialog.dismiss();
                        }
                    });
                } else {
                    positiveButton.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            if(dismissOnClick)
                                dialog.dismiss();
                        }
                    });
                }
            } else {
                // With no positive text, the positive button and the second line hide and the
                // negative button takes the single-button background. If the negative text is also
                // missing, the block below hides that button too, leaving no buttons.
                positiveButton.setVisibility(View.GONE);
                contentView.findViewById(PassportResources.Id.second_line).setVisibility(View.GONE);
                negtiveButton.setBackgroundResource(PassportResources.Drawable.single_btn_select);
            }

            if (negativeText != null) {
                negtiveButton.setText(negativeText);
                if (negativeListener != null) {
                    negtiveButton.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                            if(dismissOnClick)
                                dialog.dismiss();
                        }
                    });
                } else {
                    negtiveButton.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            if(dismissOnClick)
                                dialog.dismiss();
                        }
                    });
                }
            } else {
                // With no negative text, the positive button becomes the single button, green with
                // white text when greenStyle is set.
                negtiveButton.setVisibility(View.GONE);
                contentView.findViewById(PassportResources.Id.second_line).setVisibility(View.GONE);

                if (greenStyle) {
                    positiveButton.setBackgroundResource(PassportResources.Drawable.custom_dialog_middle_btn_green_select);
                    positiveButton.setTextColor(Color.WHITE);
                } else {
                    positiveButton.setBackgroundResource(PassportResources.Drawable.single_btn_select);
                }
            }

            //set the message content or a custom view as the dialog content view
            TextView messageTxt = (TextView) contentView.findViewById(PassportResources.Id.message);
            // A message takes priority over a custom view. The auto-sizer is posted, so it runs
            // later from the message queue, after create() returns. It can then read a laid-out
            // line count and sees any text size set by adjustMessageMargins below.
            if (!TextUtils.isEmpty(message)) {
                messageTxt.setText(message);
                if (messageGravity != -1) {
                    messageTxt.setGravity(messageGravity);
                }
                MessageAutoSizer sizer = new MessageAutoSizer(messageTxt);
                sizer.step = 1;
                messageTxt.post(sizer);
            } else if (customView != null) {
                if(hideMargins) {
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layout_msg_btn.getLayoutParams();
                    params.bottomMargin = 0;
                    params.topMargin = 0;
                }
                // The custom view replaces every child of the content area and fills it in both
                // directions.
                layout_msg_btn.removeAllViews();
                layout_msg_btn.addView(customView, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
            } else {
                // no message or custom view: hide the content layout and let the title fill the space
                layout_msg_btn.setVisibility(View.GONE);
                titleLayoutParams.weight = 1;
                // Copying the top margin to the bottom keeps the lone title evenly spaced.
                titleLayoutParams.bottomMargin = titleLayoutParams.topMargin;
            }

            // Only turns cancelability off; when the flag is false the Dialog default stays.
            if (notCancelable) {
                dialog.setCancelable(false);
            }

            if (cancelListener != null) {
                dialog.setOnCancelListener(cancelListener);
            }

            if (dismissListener != null) {
                dialog.setOnDismissListener(dismissListener);
            }
            // Message margins and text size are adjusted only in the horizontal layout.
            if(!verticalLayout) {
                adjustMessageMargins(title, messageTxt, message, layout_msg_btn);
            }

            // set content view
            dialog.setContentView(contentView);
            // 调整弹窗的偏移
            if(topMargin > 0) {
                // Layout params are read only after setContentView, because a view inflated with a
                // null root has none until the dialog attaches it; the FrameLayout cast relies on
                // that parent.
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)contentView.getLayoutParams();
                params.topMargin = topMargin;
                Button btn = (Button) contentView.findViewById(PassportResources.Id.confirm_btn);
                btn.setBackgroundResource(PassportResources.Drawable.custom_dialog_right_btn_select_rect);
            }

            return dialog;
        }

        /**
         * Returns the shown dialog so the caller can dismiss it, which is needed when
         * dismissOnClick is false.
         */
        public CustomDialog show() {
            CustomDialog dialog = create();
            dialog.show();
            return dialog;
        }
        /**
         * Returns at once for an empty message. With a title, the content area gets a 12.4dp top
         * margin; without one, it gets a 23dp top and a 20dp bottom margin and the message text is
         * set to 18 in the TextView's default scaled-pixel unit.
         */
        private void adjustMessageMargins(String title, TextView messageTxt, String message, LinearLayout layout_msg_btn) {
            if (TextUtils.isEmpty(message)) return;

            if (!(TextUtils.isEmpty(title))) {
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) layout_msg_btn.getLayoutParams();
                activity.getResources().getDisplayMetrics();
                layoutParams.topMargin = dpToPx(activity, 12.4f);
                layout_msg_btn.setLayoutParams(layoutParams);
            } else {
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) layout_msg_btn.getLayoutParams();
                activity.getResources().getDisplayMetrics();
                layoutParams.topMargin = dpToPx(activity, 23.0f);
                layoutParams.bottomMargin = dpToPx(activity, 20.0f);
                layout_msg_btn.setLayoutParams(layoutParams);

                messageTxt.setTextSize(18.0F);
            }
        }
        /**
         * Rounds to the nearest pixel by adding 0.5 before truncating: 12.4dp at density 2.0 gives
         * 24.8 + 0.5 = 25.3, so 25 pixels.
         */
        private int dpToPx(Context context, float dpValue) {
            final float scale = context.getResources().getDisplayMetrics().density;
            return (int) (dpValue * scale + 0.5);
        }
        // Shrinks the message text and widens its line spacing when it wraps to more than one line.
        private static class MessageAutoSizer implements Runnable {

            TextView textView;
            /**
             * 0 does nothing, 1 shrinks the text and 2 widens the line spacing; create() sets 1
             * before the first post.
             */
            int step = 0;

            MessageAutoSizer(TextView txt) {
                textView = txt;
            }

            /**
             * Works as a two-pass state machine and reposts itself between passes, so the shrink
             * takes effect before the line count is read again. For example, a message on three
             * lines becomes 15dip, moves to step 2 and reposts. If it still spans two lines, the
             * spacing becomes 1.2 times and step 0 ends it; if it now fits on one line, the early
             * return stops it.
             */
            public void run() {
                if (textView.getLineCount() <= 1) {
                    return;
                }
                if (step == 1) {
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f);
                    step = 2;
                    textView.post(this);
                } else if (step == 2) {
                    textView.setLineSpacing(0f, 1.2f);
                    step = 0;
                }
            }
        }
    }
}
