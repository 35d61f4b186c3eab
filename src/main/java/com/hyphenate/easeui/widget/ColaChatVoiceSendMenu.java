/*
 * Builds a hold-to-talk panel: a vertical, centered layout inflated from cola_chat_voice_send,
 * whose voice image passes touches to an InputMenu listener. Each touch first checks record-audio
 * and storage permissions; if either is missing it requests both and drops the event. With a
 * listener set, a press starts a 60-second countdown in the tip text, ticked through the Handler
 * from setmHandler, and release or cancel stops and resets it. Handler and listener are both set
 * after construction.
 */
package com.hyphenate.easeui.widget;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hyphenate.easeui.R;

public class ColaChatVoiceSendMenu extends LinearLayout {

    /**
     * Both are requested together, with request code 0, whenever either one is missing at touch
     * time.
     */
    private final static String[] permissions = new String[]{
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    private ImageView voiceImage;
    private TextView tipView;
    private final Context context;
    private Handler handler;
    protected InputMenu.InputMenuListener listener;
    /**
     * Shared by the touch listener and countdownRunnable, and reset to 60 on press, release and
     * cancel.
     */
    private int countdown = 60;
    // Counts the remaining recording seconds down once per second and shows them in the tip
    private Runnable countdownRunnable = new Runnable() {
        @Override
        public void run() {
            // Decrements before showing, so the first tick, one second after a press, shows the
            // cancel text followed by 59''.
            countdown--;
            // At zero the runnable stops posting itself and the tip returns to the press-to-speak
            // text.
            if (countdown <= 0) {
                if (handler != null) {
                    handler.removeCallbacks(this);
                }
                tipView.setText(R.string.press_speek);
            } else {
                tipView.setText(getContext().getString(R.string.up_cancel) + " " + countdown + "''");
                if (handler != null) {
                    handler.postDelayed(this, 1000);
                }
            }
        }
    };

    /**
     * Passes defStyleAttr 0 to the three-argument constructor.
     */
    public ColaChatVoiceSendMenu(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColaChatVoiceSendMenu(final Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER);
        // Inflation must come first: it adds the layout's children to this view, so the
        // findViewById calls below can find them.
        initView(context);

        voiceImage = (ImageView) findViewById(R.id.chat_voice_imageview);
        tipView = (TextView) findViewById(R.id.tip_speek);
        this.context = context;

        voiceImage.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Returning false on a press means the view gets no further events of that
                // gesture, so the listener sees none of it.
                if (ContextCompat.checkSelfPermission(context.getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                        || ContextCompat.checkSelfPermission(context.getApplicationContext(), Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                    // The cast requires the view's context to be a FragmentActivity. Any other context throws
                    // ClassCastException here.
                    ActivityCompat.requestPermissions((FragmentActivity) context, permissions, 0);
                    return false;
                }


                // With no listener, the tip and countdown are left alone and the event is not
                // consumed.
                if (listener != null) {
                    int action = motionEvent.getAction();
                    if (action == MotionEvent.ACTION_DOWN) {
                        countdown = 60;
                        if (handler != null) {
                            // Without a handler the tip still changes, but the count never
                            // advances.
                            handler.postDelayed(countdownRunnable, 1000);
                        }
                        tipView.setText(getContext().getString(R.string.up_cancel));
                    } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                        countdown = 60;
                        if (handler != null) {
                            // Removing pending ticks stops an old tick from lowering the next
                            // press's count.
                            handler.removeCallbacks(countdownRunnable);
                        }
                        tipView.setText(R.string.press_speek);
                    } else {
                        // Other actions, such as moves, rewrite the tip with the current count, or
                        // with only the cancel text once the count has reached zero.
                        if (countdown > 0) {
                            tipView.setText(getContext().getString(R.string.up_cancel) + " " + countdown + "''");
                        } else {
                            tipView.setText(getContext().getString(R.string.up_cancel));
                        }
                    }
                    // The listener's result decides whether the gesture is consumed.
                    return listener.onTouch(view, motionEvent);
                }
                return false;
            }
        });
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.cola_chat_voice_send, this);
    }


    /**
     * Must be set for the countdown to run.
     */
    public void setmHandler(Handler handler) {
        this.handler = handler;
    }

    public void setChatPrimaryMenuListener(InputMenu.InputMenuListener listener) {
        this.listener = listener;
    }
}
