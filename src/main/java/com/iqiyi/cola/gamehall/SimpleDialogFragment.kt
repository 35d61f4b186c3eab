/*
 * Shows a centred dialog with no title, one message and one button. Callers set the message, the
 * button text and the click action on the instance. onViewCreated copies them into the layout, so
 * they must be set before the view is created.
 */
package com.iqiyi.cola.gamehall

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView
import com.iqiyi.cola.R
import com.iqiyi.dialog.BaseDialogFragment

class SimpleDialogFragment() : BaseDialogFragment() {

    companion object {
    }

    private var message: CharSequence? = null

    private var buttonText: CharSequence? = null

    private var onButtonClick: (() -> Unit)? = null

    fun setMessage(message: CharSequence?) {
        this.message = message
    }

    fun setButtonText(buttonText: CharSequence?) {
        this.buttonText = buttonText
    }

    fun getOnButtonClick(): (() -> Unit)? {
        return onButtonClick
    }

    fun setOnButtonClick(onButtonClick: (() -> Unit)?) {
        this.onButtonClick = onButtonClick
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Applies the GameHallDialog theme without a title bar, before the dialog and its view are
        // built.
        setStyle(STYLE_NO_TITLE, R.style.GameHallDialog)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.layout_simple_dialog, container)
    }

    /**
     * WRAP_CONTENT in both directions sizes the window to the inflated layout, centred on screen.
     */
    override fun onConfigWindow(lp: WindowManager.LayoutParams) {
        lp.gravity = Gravity.CENTER
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TextView>(R.id.message)!!.text = message
        view.findViewById<Button>(R.id.button3)!!.text = buttonText
        view.findViewById<Button>(R.id.button3)!!.setOnClickListener {
            // Dismisses first, allowing state loss so that a click after the state is saved
            // doesn't throw. It then runs the callback if one is set.
            dismissAllowingStateLoss()
            getOnButtonClick()?.invoke()
        }
    }
}
