/*
 * A bottom dialog that shares to WeChat or QQ by copying a prepared text to the clipboard and
 * opening the chosen app. `newInstance` packs `flag`, `id` and `myId` into arguments, and
 * `onCreate` restores them. Each item tap checks that the target app is installed, then fetches
 * the app config for its download URL. It builds the share text from `flag`, `myId`, `id` and that
 * URL, copies it, starts the app and dismisses. The same text is also built into `content` once
 * the activity is created.
 */
package com.iqiyi.cola.share

import android.content.ComponentName
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import android.widget.Toast
import com.iqiyi.cola.QYGameApp
import com.iqiyi.cola.R
import com.iqiyi.cola.util.DensityUtils
import com.iqiyi.dialog.BaseDialogFragment

class ShareChoiceDialog : BaseDialogFragment() {

    private var cancelButton: TextView? = null
    private var weixinItem: ShareChoiceItemLayout? = null
    private var qqItem: ShareChoiceItemLayout? = null
    private var groupText: TextView? = null

    /**
     * `flag` picks the group or personal label and is passed to `ShareUtils.buildShareContent`.
     */
    private var flag = false
    /**
     * Bundle.getLong yields 0 when the key is absent, so `id` and `myId` default to 0.
     */
    private var id = 0L
    private var myId = 0L
    private var content: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //设置style，第二个参数需要传一个style的id
        setStyle(
                STYLE_NO_TITLE,
                R.style.dialog_fragment
        )
        arguments?.let {
            flag = it.getBoolean("flag")
            id = it.getLong("id")
            myId = it.getLong("myId")
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Needs the fragment attached and the application to be a `QYGameApp`; the config source
        // comes from it.
        val application = context!!.applicationContext as QYGameApp
        application.loginSource.getAppConfig()
                .subscribe({
                    // The config may arrive after the dialog has been removed, so results are
                    // dropped when it is no longer added and `context!!` would fail.
                    if (!isAdded) return@subscribe
                    // The error callback is empty, so on failure `content` stays null.
                    content = ShareUtils.buildShareContent(context!!, flag, myId, id, it.downloadUrl)
                }, {})
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.share_dialog_layout, container)
        cancelButton = view.findViewById(R.id.cancel)
        weixinItem = view.findViewById(R.id.weixin)
        qqItem = view.findViewById(R.id.qq)
        groupText = view.findViewById(R.id.group_text)
        cancelButton?.setOnClickListener {
            dismissAllowingStateLoss()
        }

        // True shows the group-share caption, false the personal one.
        if (flag) {
            groupText?.text = getString(R.string.group_share)
        } else {
            groupText?.text = getString(R.string.person_share)
        }

        weixinItem?.setOnClickListener {
            // Skips the tap entirely when the fragment is detached.
            context ?: return@setOnClickListener

            // Nothing is copied or launched unless WeChat is installed; otherwise a "not
            // installed" toast is shown.
            if (ShareUtils.isWeixinInstalled(context!!)) {
                val application = context!!.applicationContext as QYGameApp
                application.loginSource.getAppConfig()
                        .subscribe({
                            if (!isAdded) return@subscribe
                            // The text is copied first so the user can paste it once WeChat opens;
                            // the share itself is not sent programmatically.
                            ShareUtils.copyToClipboard(context!!, ShareUtils.buildShareContent(context!!, flag, myId, id, it.downloadUrl))
                            //通过包名 + 类名打开微信
                            val intent = Intent(Intent.ACTION_MAIN)
                            // WeChat is opened through an explicit package and launcher-activity
                            // component. NEW_TASK starts it in its own task.
                            val cmp = ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI")
                            intent.addCategory(Intent.CATEGORY_LAUNCHER)
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            intent.component = cmp
                            startActivity(intent)
                            // Dismisses only after a successful config fetch; on a config error
                            // the dialog stays open.
                            dismissAllowingStateLoss()
                        }, {

                        })
            } else {
                Toast.makeText(context, getString(R.string.cola_not_install), Toast.LENGTH_LONG).show()
            }
        }
        qqItem?.setOnClickListener {
            if (ShareUtils.isQQInstalled(context!!)) {
                context ?: return@setOnClickListener

                val application = context!!.applicationContext as QYGameApp
                application.loginSource.getAppConfig()
                        .subscribe({
                            if (!isAdded) return@subscribe
                            ShareUtils.copyToClipboard(context!!, ShareUtils.buildShareContent(context!!, flag, myId, id, it.downloadUrl))

                            // QQ is opened through the package manager's launch intent for its
                            // package rather than an explicit component.
                            val intent = activity?.packageManager?.getLaunchIntentForPackage("com.tencent.mobileqq");
                            startActivity(intent)
                            dismissAllowingStateLoss()
                        }, {})
            } else {
                Toast.makeText(context, getString(R.string.cola_not_install), Toast.LENGTH_LONG).show()
            }

        }
        return view
    }

    /**
     * Places the window at the bottom, raised 15dp, with a fixed 345×241dp size converted to
     * pixels.
     */
    override fun onConfigWindow(params: WindowManager.LayoutParams?) {
        //设置window的对齐方式，高宽
        params?.gravity = Gravity.BOTTOM
        params?.y = DensityUtils.dp2px(this, 15f)
        params?.width = DensityUtils.dp2px(this, 345f)
        params?.height = DensityUtils.dp2px(this, 241f)
    }


    companion object {

        /**
         * `myId` defaults to 0, which matches the value `onCreate` reads back when the key is
         * absent.
         */
        fun newInstance(flag: Boolean, id: Long, myId: Long = 0): ShareChoiceDialog {
            val fragment = ShareChoiceDialog()
            val args = Bundle()
            args.putBoolean("flag", flag)
            args.putLong("id", id)
            args.putLong("myId", myId)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
