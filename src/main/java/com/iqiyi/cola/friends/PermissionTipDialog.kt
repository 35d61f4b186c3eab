/*
 * A dialog fragment that shows an icon and text for a permission code and reports when the user
 * taps allow. newInstance stores the code in the arguments and sets the callback on the instance.
 * onCreate reads the code back, and onCreateView picks the drawable and string for it. The allow
 * button calls onAllow and then dismisses the dialog. onConfigWindow centers the window at 260 by
 * 257 dp.
 */
package com.iqiyi.cola.friends

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.iqiyi.cola.GlideApp
import com.iqiyi.cola.R
import com.iqiyi.cola.util.DensityUtil
import com.iqiyi.dialog.BaseDialogFragment

class PermissionTipDialog : BaseDialogFragment(), View.OnClickListener {

    private var listener: PermissionTipDialog.AllowCallback? = null

    interface AllowCallback {
        fun onAllow()
    }

    /**
     * Stays 0 until onCreate reads the arguments. A code that matches no branch in onCreateView
     * leaves the layout's own icon and text.
     */
    private var permission: Int = 0

    private var iconView: ImageView? = null

    private var textView: TextView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no arguments, the code stays 0.
        arguments?.let {
            permission = it.getInt(PERMISSION_EXTRA)
        }
    }

    fun setAllowListener(listener: AllowCallback) {
        this.listener = listener
    }

    override fun onClick(v: View) {
        if (v.id == R.id.allow) {
            listener?.onAllow()
            // dismissAllowingStateLoss lets the dismiss go through even after the host has saved
            // its state.
            dismissAllowingStateLoss()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.dialog_get_permission_tip, container)
        iconView = view.findViewById(R.id.permission_icon)
        textView = view.findViewById(R.id.permission_text)
        view.findViewById<Button>(R.id.allow).setOnClickListener(this)
        // permission codes as passed to newInstance
        when (permission) {
            // Each branch loads the same drawable as both the image and the placeholder, so the
            // icon shows while Glide is still loading.
            4098 -> {
                iconView?.let {
                    GlideApp.with(it).load(R.drawable.alerts_permission_album)
                        .placeholder(R.drawable.alerts_permission_album)
                        .into(it)
                }
                // context is null when the fragment is detached, and then the text is left unset.
                textView?.text = context?.getString(R.string.album_premission_text)
            }
            4100 -> {
                iconView?.let {
                    GlideApp.with(it).load(R.drawable.alerts_permission_camera)
                        .placeholder(R.drawable.alerts_permission_camera).into(it)
                }
                textView?.text = context?.getString(R.string.camera_premission_text)
            }
            4097 -> {
                iconView?.let {
                    GlideApp.with(it).load(R.drawable.alerts_permission_microphone)
                        .placeholder(R.drawable.alerts_permission_microphone).into(it)
                }
                textView?.text = context?.getString(R.string.mic_premission_text)
            }
            4101 -> {
                iconView?.let {
                    GlideApp.with(it).load(R.drawable.alerts_permission_camera)
                        .placeholder(R.drawable.alerts_permission_camera).into(it)
                }
                textView?.text = context?.getString(R.string.address_premission_text)
            }
            4099 -> {
                iconView?.let {
                    GlideApp.with(it).load(R.drawable.alerts_permission_adressbook)
                        .placeholder(R.drawable.alerts_permission_adressbook).into(it)
                }
                textView?.text = context?.getString(R.string.adressbook_premission_text)
            }
        }
        return view
    }

    override fun onConfigWindow(lp: WindowManager.LayoutParams) {
        lp.gravity = Gravity.CENTER
        // context!! requires the fragment to be attached when the window is configured, or it
        // throws.
        lp.width = DensityUtil.dpToPx(context!!, 260f)
        lp.height = DensityUtil.dpToPx(context!!, 257f)
    }

    /**
     * Only calls through to the superclass.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        private const val PERMISSION_EXTRA = "permission"

        /**
         * The code goes into the arguments, which survive fragment recreation. The callback is
         * only set on this instance.
         */
        fun newInstance(permission: Int, callback: PermissionTipDialog.AllowCallback): PermissionTipDialog {
            val fragment = PermissionTipDialog()
            val args = Bundle()
            args.putInt(PERMISSION_EXTRA, permission)
            fragment.arguments = args
            fragment.setAllowListener(callback)
            return fragment
        }
    }
}
