/*
 * A full-width dialog anchored to the bottom of the screen, holding a text field and voice, more,
 * face and send buttons. Voice, more and face clicks notify the menu listener and then dismiss the
 * dialog. Send reads the field, clears it and passes the text to the send listener without
 * dismissing. Every dismissal reports the field's current contents to the menu listener's
 * onDismiss, so the caller can keep an unsent draft. The chainable setters must run before the
 * view is created for the initial text to appear, and the listeners are read at click time.
 */
package com.hyphenate.easeui.chat;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.hyphenate.easeui.EaseChatHelper;
import com.hyphenate.easeui.R;
import com.hyphenate.easeui.sound.SmileyParser;
import com.hyphenate.easeui.widget.InputMenu;
import com.iqiyi.cola.util.ScreenUtils;
import com.iqiyi.dialog.BaseDialogFragment;

public class ChatPrimaryMenuDialog extends BaseDialogFragment implements View.OnClickListener, EaseChatHelper.EaseChatCallback{

	// Devices on which the separator line is shown
	private static String[] deviceModels = new String[]{
			"EVA-DL00",
			"HUAWEI NXT-TL00"
	};

	private EditText inputEdit;

	private View lineView;

	/**
	 * When this is null, tapping send does nothing at all, and the typed text stays in the field.
	 */
	protected InputMenu.InputMenuListener sendListener;

	private ChatPrimaryMenuListener menuListener;

	private Button voiceButton;

	private Button moreButton;

	private Button faceButton;

	private Button sendButton;

	/**
	 * This is read only in onViewCreated, so setting it after the view exists has no effect.
	 */
	private String initialText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The style has to be set in onCreate because the dialog is built from it later in the
		// lifecycle.
		setStyle(STYLE_NO_TITLE, com.iqiyi.uikit.R.style.BackgroundDimDialog);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The window exists by onResume, so the dialog is sized here: screen width by content
		// height. This runs again on every resume.
		getDialog().getWindow().setLayout(ScreenUtils.getScreenWidth(getActivity()), ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	private boolean isSpecialDevice(){
		String model = Build.MODEL;
		for (String deviceModel : deviceModels){
			if (model.equals(deviceModel)){
				return true;
			}
		}
		return false;
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		// The layout is inflated with no parent, so its root layout params are ignored and the
		// window layout set in onResume decides the size.
		View view = inflater.inflate(R.layout.cola_dialog_chat_primary_menu, null);
		voiceButton = (Button) view.findViewById(R.id.btn_set_mode_voice);
		moreButton = (Button) view.findViewById(R.id.btn_more);
		faceButton = (Button) view.findViewById(R.id.iv_face_normal);
		inputEdit = (EditText) view.findViewById(R.id.et_sendmessage);
		sendButton = (Button) view.findViewById(R.id.btn_send);
		lineView = view.findViewById(R.id.line_view);

		// The separator line is visible only on the models listed in deviceModels and hidden on
		// every other device.
		if (isSpecialDevice()){
			lineView.setVisibility(View.VISIBLE);
		}else {
			lineView.setVisibility(View.GONE);
		}

		voiceButton.setOnClickListener(this);
		faceButton.setOnClickListener(this);
		moreButton.setOnClickListener(this);
		sendButton.setOnClickListener(this);

		// Giving the field focus puts keyboard input into it as soon as the window opens, together
		// with SOFT_INPUT_STATE_ALWAYS_VISIBLE.
		inputEdit.setFocusable(true);
		inputEdit.requestFocus();
		// The watcher is attached here, before onViewCreated appends the initial text, so a
		// preloaded draft also fires onTextChanged and enables send.
		inputEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Send is enabled only while the field holds text. For example, deleting the last
				// character, or the clearing done after a send, disables it.
				if (!TextUtils.isEmpty(s)){
					sendButton.setEnabled(true);
				}else {
					sendButton.setEnabled(false);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		//底部菜单
		voiceButton.setOnClickListener(this);
		moreButton.setOnClickListener(this);
		faceButton.setOnClickListener(this);
		// The draft is converted through SmileyParser before it is appended, and the cursor is
		// then placed at initialText.length(). For example, the draft "hi" leaves the cursor at 2.
		if(!TextUtils.isEmpty(initialText)){
			Spannable spannable = SmileyParser.toSpannable(getActivity(), initialText);
			inputEdit.append(spannable);
			inputEdit.setSelection(initialText.length());
		}
		// This is posted so it runs after the view is attached and the dialog window is ready.
		// FLAG_NOT_TOUCH_MODAL passes touches outside the dialog to the window behind it. Clearing
		// FLAG_DIM_BEHIND removes the dim that the BackgroundDimDialog style applies.
		getView().post(new Runnable() {
			@Override
			public void run() {
				Window window = getDialog().getWindow();
				window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
				window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
				getView().invalidate();
			}
		});
	}
	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Each of the three menu buttons notifies the listener first and then dismisses. The
		// dismiss leads to onDismiss, which reports whatever text is still in the field.
		if (id == R.id.btn_set_mode_voice) {
			if(menuListener != null){
				menuListener.onVoiceClick();
			}
			// dismissAllowingStateLoss still dismisses after the activity has saved its state,
			// where a plain dismiss would throw.
			dismissAllowingStateLoss();
		} else if (id == R.id.btn_more) {
			if(menuListener != null){
				menuListener.onMoreClick();
			}
			dismissAllowingStateLoss();
		} else if (id == R.id.iv_face_normal) {
			if(menuListener != null){
				menuListener.onFaceClick();
			}
			dismissAllowingStateLoss();
		} else if (id == R.id.btn_send) {
			if (sendListener != null){
				// The field is cleared before the listener is called, so a listener that reads the
				// field sees it empty. The dialog stays open for the next message.
				String input = inputEdit.getText().toString();
				inputEdit.setText("");
				sendListener.onSendMessage(input);
			}
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// ALWAYS_VISIBLE shows the keyboard when the window takes focus. ADJUST_RESIZE shrinks the
		// window so the bottom-anchored input stays above the keyboard.
		getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	}

	@Override
	protected void onConfigWindow(WindowManager.LayoutParams params) {
		// This is the base dialog's window hook, and it pins the dialog to the bottom edge.
		params.gravity = Gravity.BOTTOM;
	}

	@Override
	public void onShow(DialogInterface dialog) {
		super.onShow(dialog);
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// The text is read before super.onDismiss tears the dialog down. It is an empty string if
		// the last action was a send.
		if (menuListener != null){
			menuListener.onDismiss(inputEdit.getText().toString());
		}
		super.onDismiss(dialog);
	}

	/**
	 * Each setter returns this so calls can be chained before the dialog is shown.
	 */
	public ChatPrimaryMenuDialog setSendListener(InputMenu.InputMenuListener listener){
		sendListener = listener;
		return this;
	}

	public ChatPrimaryMenuDialog setMenuListener(ChatPrimaryMenuListener listener){
		menuListener = listener;
		return this;
	}

	public ChatPrimaryMenuDialog setInitialText(String text){
		initialText = text;
		return this;
	}

	/**
	 * Event handler
	 *
	 */
	public interface ChatPrimaryMenuListener {
		/**
		 * Voice button clicked
		 *
		 */
		void onVoiceClick();

		/**
		 * Receives the field's contents at the moment of dismissal, which may be empty.
		 */
		void onDismiss(String unsentText);

		/**
		 * More button clicked
		 */
		void onMoreClick();

		/**
		 * Face pressed
		 */
		void onFaceClick();
	}


	@Override
	public void onHideInput() {
		InputMethodManager imm = (InputMethodManager)
				getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		if(imm != null){
			imm.hideSoftInputFromWindow(inputEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
		dismissAllowingStateLoss();
	}

	@Override
	public void onShowInput() {

	}
}
