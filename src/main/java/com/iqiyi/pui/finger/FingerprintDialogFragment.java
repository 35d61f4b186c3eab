/*
 * Shows the in-app fingerprint dialog used where BiometricPrompt is not chosen. It is a
 * full-screen, undimmed window with a rounded white card, a tip with the masked phone number, a
 * status line and a cancel button. It performs no authentication itself. It forwards resume, pause
 * and dismiss events and cancel presses to one Listener, and the owner pushes results back through
 * showState. The cancel button and the back key both report onCancelClicked before dismissing.
 */
package com.iqiyi.pui.finger;

import android.app.Activity;
import com.iqiyi.passport.util.PBUtils;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iqiyi.passport.ui.LoginUiHelper;
import com.iqiyi.passportsdk.config.ColorTheme;
import com.iqiyi.passportsdk.config.ThemeManager;
import com.iqiyi.passportsdk.util.NetworkUtils;
import com.iqiyi.passportsdk.util.PassportPrefs;

import org.velreren.android.video.ui.account.AccountResources;

public class FingerprintDialogFragment extends DialogFragment {

	/**
	 * State codes for showState: 1 neutral text, 2 short-lived error text, 3 error then close, 4
	 * success then close.
	 */
	public static final int STATIC = 1;
	public static final int STATE_ERROR = 2;
	public static final int STATE_ERROR_FINISH = 3;
	public static final int STATE_SUCCESS = 4;

	/**
	 * Both onAttach overloads store the host, so either attach path leaves it set.
	 */
	private Activity activity;
	private TextView stateView;
	private ColorTheme colors;
	private Listener listener;

	public static FingerprintDialogFragment create() {
		return new FingerprintDialogFragment();
	}

	public void setListener(Listener l) {
		listener = l;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The dialog's window is styled here, after onCreateDialog has produced it.
		applyWindowStyle(getDialog().getWindow());
	}

	@Override
	public void onResume() {
		super.onResume();
		if (listener != null) {
			// FingerprintManagerAuth starts scanning on onResumed and cancels on onPaused, so the
			// sensor runs only while this dialog is in the foreground.
			listener.onResumed();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (listener != null) {
			listener.onPaused();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View view = inflater.inflate(AccountResources.layout.layout_biometric_prompt_dialog, container);
		((RelativeLayout)view.findViewById(AccountResources.id.root_view)).setClickable(false);
		applyRoundedBackground(view.findViewById(AccountResources.id.ll_finger_content));

		// The masked number is inserted into the success-tip string below.
		String phone = LoginUiHelper.maskPhone("", PassportPrefs.getPhoneNumber());
		((TextView)view.findViewById(AccountResources.id.psdk_tips_tv)).setText(getString(AccountResources.string.psdk_set_finger_success, phone));

		// showState needs this view. It stays null until onCreateView runs, so showState cannot be
		// called earlier.
		stateView = (TextView) view.findViewById(AccountResources.id.state_tv);

		view.findViewById(AccountResources.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (listener != null) {
					listener.onCancelClicked();
				}
				// The listener hears the cancel before dismiss, so onCancelClicked arrives ahead
				// of onDismissed.
				dismiss();
			}
		});

		// showState also needs these theme colors, and like stateView they are unset until the
		// view is created.
		colors = ThemeManager.getInstance().getTheme();

		return view;
	}

	private void applyRoundedBackground(View view) {
		GradientDrawable background = new GradientDrawable();
		background.setColor(Color.WHITE);
		background.setCornerRadius(PBUtils.dipToPx(10.0F));
		// setBackground exists from API 16; older levels use setBackgroundDrawable instead.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			view.setBackground(background);
		} else {
			view.setBackgroundDrawable(background);
		}
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The cast requires an Activity context; any other context throws ClassCastException.
		activity = (Activity) context;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		if (dialog.getWindow() != null) {
			dialog.getWindow().setBackgroundDrawableResource(AccountResources.drawable.bg_biometric_prompt_dialog);
		}

		// Tapping outside does nothing; the dialog closes only through the cancel button, the back
		// key or showState.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
				// Only the back key is consumed; returning true stops the default back handling.
				// Other keys return false and keep their default behaviour.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					if (listener != null) {
						listener.onCancelClicked();
					}
					dismiss();
					return true;
				}
				return false;
			}
		});

		return dialog;
	}

	@Override
	public void onDismiss(DialogInterface dialogInterface) {
		super.onDismiss(dialogInterface);
		if (listener != null) {
			listener.onDismissed();
		}
	}

	private void applyWindowStyle(Window window) {
		if (window == null) return;
		WindowManager.LayoutParams params = window.getAttributes();
		params.gravity = Gravity.CENTER;
		// Nothing behind the window is dimmed. The window fills the screen, and the background set
		// here replaces the one from onCreateDialog.
		params.dimAmount = 0.0F;
		window.setAttributes(params);
		window.setBackgroundDrawableResource(AccountResources.drawable.bg_biometric_prompt_dialog);
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	}

	public void showState(int state, CharSequence text) {
		// An unknown state code matches no case and changes nothing.
		switch (state) {
			case STATIC:
				stateView.setTextColor(PBUtils.parseColor(colors.colorTextMid));
				stateView.setText(text);
				break;
			case STATE_ERROR:
				stateView.setTextColor(PBUtils.parseColor(colors.colorRed));
				stateView.setText(text);
				// The error text is cleared after 300 ms. The isAdded check skips the reset if the
				// fragment was removed in the meantime.
				stateView.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (!isAdded()) return;
						stateView.setTextColor(PBUtils.parseColor(colors.colorTextMid));
						stateView.setText("");
					}
				}, 300L);
				break;
			case STATE_ERROR_FINISH:
				stateView.setTextColor(PBUtils.parseColor(colors.colorRed));
				stateView.setText(text);
				// Dismissing here triggers onDismiss, which in turn calls the listener's
				// onDismissed.
				dismiss();
				break;
			case STATE_SUCCESS:
				stateView.setTextColor(PBUtils.parseColor(colors.colorGreen));
				stateView.setText(text);
				dismiss();
				break;
		}
	}

	public interface Listener {
		void onDismissed();
		void onCancelClicked();
		void onResumed();
		void onPaused();
	}
}
