// Stand-in for the emoticon keyboard library XhsEmoticonsKeyboard (package sj.keyboard, the app used a customised fork; served only by JitPack).
// Built in code: the input row (voice/text toggle, input field or hold-to-talk button, emoticon,
// apps, flower and send buttons), the fork's smart bar above it and the function panel below it.
package sj.keyboard;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import sj.keyboard.adapter.PageSetAdapter;
import sj.keyboard.utils.EmoticonsKeyboardUtils;
import sj.keyboard.widget.EmoticonsEditText;
import sj.keyboard.widget.EmoticonsSmartBarView;
import sj.keyboard.widget.FuncLayout;

/**
 * This class is built as a plain LinearLayout in code, with no icons set on its image buttons. The
 * library's keyboard inflates its own layout and tracks the soft keyboard's height.
 */
public class XhsEmoticonsKeyBoard extends LinearLayout implements View.OnClickListener {

    public static final int FUNC_TYPE_EMOTION = -1;
    public static final int FUNC_TYPE_APPPS = -2;

    protected final EmoticonsSmartBarView mSmartBarView;
    protected final ImageView mBtnVoiceOrText;
    protected final EmoticonsEditText mEtChat;
    protected final Button mBtnVoice;
    protected final ImageView mBtnFace;
    protected final ImageView mBtnMultimedia;
    protected final ImageView mBtnFlower;
    protected final ProgressBar mFlowerLoading;
    protected final Button mBtnSend;
    protected final FuncLayout mLyKvml;
    protected final ViewPager mEmoticonsFuncView;

    protected boolean mKeyboardControl;

    public XhsEmoticonsKeyBoard(Context context) {
        this(context, null);
    }

    public XhsEmoticonsKeyBoard(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        int button = EmoticonsKeyboardUtils.dip2px(context, 40);

        mSmartBarView = new EmoticonsSmartBarView(context);
        mSmartBarView.setVisibility(GONE);
        addView(mSmartBarView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        LinearLayout row = new LinearLayout(context);
        row.setOrientation(HORIZONTAL);
        row.setGravity(Gravity.CENTER_VERTICAL);
        mBtnVoiceOrText = new ImageView(context);
        mEtChat = new EmoticonsEditText(context);
        mBtnVoice = new Button(context);
        mBtnVoice.setVisibility(GONE);
        mBtnFace = new ImageView(context);
        mBtnMultimedia = new ImageView(context);
        mBtnFlower = new ImageView(context);
        mFlowerLoading = new ProgressBar(context);
        mFlowerLoading.setVisibility(GONE);
        // The send button always stays shown here, next to the apps button. In the library, text
        // in the input field shows the send button and hides the apps button, and an empty field
        // does the reverse.
        mBtnSend = new Button(context);
        mBtnSend.setText("发送");
        row.addView(mBtnVoiceOrText, new LayoutParams(button, button));
        row.addView(mEtChat, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        row.addView(mBtnVoice, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        row.addView(mBtnFace, new LayoutParams(button, button));
        row.addView(mBtnMultimedia, new LayoutParams(button, button));
        row.addView(mBtnFlower, new LayoutParams(button, button));
        row.addView(mFlowerLoading, new LayoutParams(button, button));
        row.addView(mBtnSend, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        mLyKvml = new FuncLayout(context);
        mLyKvml.setVisibility(GONE);
        // The panel has a fixed 240dp height here, while the library sizes it to the last measured
        // soft-keyboard height.
        addView(mLyKvml, new LayoutParams(LayoutParams.MATCH_PARENT, EmoticonsKeyboardUtils.dip2px(context, 240)));
        mEmoticonsFuncView = new ViewPager(context);
        mLyKvml.addFuncView(FUNC_TYPE_EMOTION, mEmoticonsFuncView);

        mBtnVoiceOrText.setOnClickListener(this);
        mBtnFace.setOnClickListener(this);
        mBtnMultimedia.setOnClickListener(this);
        mEtChat.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Typing closes the function panel; the soft keyboard takes its place.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    mLyKvml.hideAllFuncView();
                }
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v == mBtnVoiceOrText) {
            boolean toVoice = mEtChat.getVisibility() == VISIBLE;
            reset();
            // Switching back to text does not open the soft keyboard here, unlike in the library,
            // and the toggle's icon is not swapped.
            mEtChat.setVisibility(toVoice ? GONE : VISIBLE);
            mBtnVoice.setVisibility(toVoice ? VISIBLE : GONE);
        } else if (v == mBtnFace) {
            toggleFuncView(FUNC_TYPE_EMOTION);
        } else if (v == mBtnMultimedia) {
            toggleFuncView(FUNC_TYPE_APPPS);
        }
    }

    public void setAdapter(PageSetAdapter pageSetAdapter) {
        mEmoticonsFuncView.setAdapter(pageSetAdapter);
    }

    /** Adds the view of the apps panel (opened by the apps button). */
    public void addFuncView(View view) {
        mLyKvml.addFuncView(FUNC_TYPE_APPPS, view);
    }

    public void addOnFuncKeyBoardListener(FuncLayout.OnFuncKeyBoardListener l) {
        mLyKvml.addOnKeyBoardListener(l);
    }

    /** Hides the soft keyboard and closes the function panel. */
    public void reset() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(mEtChat.getWindowToken(), 0);
        }
        mLyKvml.hideAllFuncView();
    }

    /** Opens the panel of key (FUNC_TYPE_EMOTION or FUNC_TYPE_APPPS), or closes it if it is open. */
    public void toggleFuncView(int key) {
        if (mEtChat.getVisibility() != VISIBLE) {
            mEtChat.setVisibility(VISIBLE);
            mBtnVoice.setVisibility(GONE);
        }
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(mEtChat.getWindowToken(), 0);
        }
        mLyKvml.toggleFuncView(key);
    }

    public void setFuncViewHeight(int height) {
        mLyKvml.updateHeight(height);
    }

    /** The fork's stranger layout (a one-to-one chat with someone who is not a friend): no flower button. */
    public void setStrangerMode() {
        mBtnFlower.setVisibility(GONE);
    }

    /** The fork's full layout (friends and groups): the flower button is offered. */
    public void setNormalMode() {
        mBtnFlower.setVisibility(VISIBLE);
    }

    public void setKeyboardControl(boolean keyboardControl) {
        this.mKeyboardControl = keyboardControl;
    }

    public boolean isKeyboardControl() {
        return mKeyboardControl;
    }

    public EmoticonsEditText getEtChat() {
        return mEtChat;
    }

    public Button getBtnVoice() {
        return mBtnVoice;
    }

    public Button getBtnSend() {
        return mBtnSend;
    }

    public ImageView getBtnFlower() {
        return mBtnFlower;
    }

    public ProgressBar getFlowerLoading() {
        return mFlowerLoading;
    }

    public EmoticonsSmartBarView getEmoticonsSmartBarView() {
        return mSmartBarView;
    }
}
