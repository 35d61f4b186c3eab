/*
 * Full-screen chat input dialog for the competition room that sends typed text, or a quick-text
 * request, as QuickChatContent events on the default EventBus. An unsent draft survives dismissal
 * through the companion's pendingText: dismissAllowingStateLoss stores it, newInstance puts it in
 * the arguments bundle, onCreate reads it into content, and onViewCreated puts it back in the
 * field. The send button posts type 1, the keyboard send action posts type 2, and the quick-text
 * button posts type 0 with no text.
 */
package com.iqiyi.cola.competitionroom

import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView
import com.iqiyi.cola.GlideApp
import com.iqiyi.cola.R
import com.iqiyi.cola.competitionroom.model.QuickChatContent
import com.iqiyi.cola.util.hideKeyboard
import com.iqiyi.cola.util.showKeyboardDelay
import com.iqiyi.cola.view.LengthInputFilter
import com.iqiyi.dialog.BaseDialogFragment
import kotlinx.android.synthetic.main.competition_chat_dialog.*
import org.greenrobot.eventbus.EventBus

class QuickChatDialog : BaseDialogFragment() {

    companion object {
        /**
         * Shared by every instance in the process; cleared after each send, so reopening restores
         * only text that was never sent.
         */
        var pendingText = ""
        fun newInstance(content: String): QuickChatDialog {
            val dialog = QuickChatDialog()
            val bundle = Bundle()
            // The bundle carries pendingText under the content key; onCreate reads that key back.
            bundle.putString("content", pendingText)
            dialog.arguments = bundle
            return dialog
        }
    }

    /**
     * Starting text for the field, read from the arguments in onCreate; empty when the key is
     * absent.
     */
    private var content = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        content = arguments?.getString("content") ?: ""
        setStyle(STYLE_NORMAL, R.style.BottomSheetEdit)
    }

    override fun onConfigWindow(lp: WindowManager.LayoutParams) {
        lp.apply {
            width = ViewGroup.LayoutParams.MATCH_PARENT
            height = ViewGroup.LayoutParams.MATCH_PARENT
            // FLAG_NOT_TOUCH_MODAL lets touches outside the window pass to windows behind it
            // instead of being consumed by the dialog.
            flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
        }
    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // ADJUST_RESIZE shrinks the window while the soft keyboard is open so the input row stays
        // above it.
        dialog?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        // The limit handed to LengthInputFilter is 14 * 3 = 42; how characters are counted against
        // it is up to that filter.
        edit_text.filters = arrayOf<InputFilter>(LengthInputFilter(14 * 3))
        edit_text.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Any text shows the send button and hides quick-text; an empty field does the
                // reverse, e.g. deleting the last character brings quick-text back.
                if (edit_text.text.toString().isNotEmpty()) {
                    quickly_send.visibility = View.GONE
                    send.visibility = View.VISIBLE
                } else {
                    quickly_send.visibility = View.VISIBLE
                    send.visibility = View.GONE
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })
        edit_text.setOnEditorActionListener { v, actionId, event ->
            var handled = false
            // Only the keyboard send action is consumed; other actions return false and keep
            // default handling. The current text is posted even when empty.
            if (actionId == EditorInfo.IME_ACTION_SEND) {
                val eventBus = EventBus.getDefault()
                eventBus.post(QuickChatContent(2, edit_text.text.toString()))
                // Clearing the field fires the watcher, which shows the quick-text button again;
                // pendingText is reset so sent text is not restored later.
                edit_text.setText("", TextView.BufferType.EDITABLE)
                pendingText = ""
                handled = true
            }
            handled
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.competition_chat_dialog, container)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The TextWatcher is only added in onActivityCreated, which runs after this, so the button
        // visibility for the initial text must be set by hand here.
        edit_text.setText(content)
        if (content.isNotEmpty()) {
            quickly_send.visibility = View.GONE
            send.visibility = View.VISIBLE
        } else {
            quickly_send.visibility = View.VISIBLE
            send.visibility = View.GONE
        }
        // Tapping the container view closes the dialog through the override below, which saves the
        // draft first.
        view.findViewById<RelativeLayout>(R.id.container).setOnClickListener { dismissAllowingStateLoss() }
        quickly_send.setOnClickListener(QuickTextClickListener)
        send.setOnClickListener {
            val eventBus = EventBus.getDefault()
            eventBus.post(QuickChatContent(1, edit_text.text.toString()))
            edit_text.setText("", TextView.BufferType.EDITABLE)
            pendingText = ""
        }

        GlideApp.with(quick_btn).load(R.drawable.jingsaifang_waitingpage_icon_quicktext).into(quick_btn)
        edit_text.showKeyboardDelay()
    }

    override fun onStart() {
        super.onStart()
        // statusBarColor needs API 21 and light status bar icons need API 23, hence the nested
        // checks; the color has alpha 0x80, about half opaque.
        if (context != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            dialog?.window?.statusBarColor = (Color.parseColor("#80FFD85A"))
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                //设置亮色调状态栏文字颜色
                dialog?.window?.decorView?.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            }
        }
    }

    override fun dismissAllowingStateLoss() {
        // The synthetic edit_text lookup goes through the fragment view and can be null once it is
        // gone, so the draft is saved only while the view exists.
        if (edit_text != null) {
            pendingText = edit_text.text.toString()
            edit_text.setText("", TextView.BufferType.EDITABLE)
        }
        // Hides the keyboard before dismissing so it does not stay open over the screen behind the
        // dialog.
        view?.findViewById<EditText>(R.id.edit_text)?.hideKeyboard()
        super.dismissAllowingStateLoss()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
