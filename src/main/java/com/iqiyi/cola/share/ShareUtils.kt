package com.iqiyi.cola.share

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.pm.PackageManager
import android.support.v4.app.FragmentActivity
import android.util.Base64
import com.iqiyi.cola.QYGameApp
import com.iqiyi.cola.R

/**
 * Share texts carry a token between two ￥ marks: Base64 of "<kind>,<sharer colaId>,<target>".
 * Kind 03 is a group (target = chat room id), 04 a user (target = colaId), 05 an invite
 * (target = invite code, written by rn/ShareDialog). A token found on the clipboard when the app
 * comes to the foreground is the pending share.
 */
object ShareUtils {

    const val KIND_GROUP = "03"
    const val KIND_USER = "04"
    const val KIND_INVITE = "05"

    private val TOKEN = Regex("￥([A-Za-z0-9+/=]+)￥")
    private const val PREFS = "cola_share"

    /** A share found on the clipboard: [kind], the sharer's colaId and the target. */
    data class PendingShare(val kind: String, val sharerId: String, val target: String)

    fun isWeixinInstalled(context: Context): Boolean = isInstalled(context, "com.tencent.mm")

    fun isQQInstalled(context: Context): Boolean = isInstalled(context, "com.tencent.mobileqq")

    private fun isInstalled(context: Context, pkg: String): Boolean = try {
        context.packageManager.getPackageInfo(pkg, 0)
        true
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }

    fun copyText(context: Context, text: String) = copyToClipboard(context, text)

    fun copyToClipboard(context: Context, text: String) {
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.primaryClip = ClipData.newPlainText("cola_share", text)
    }

    fun encodeToken(kind: String, sharerId: Long, target: String): String =
            Base64.encodeToString("$kind,$sharerId,$target".toByteArray(), Base64.NO_WRAP)

    /**
     * The text pasted into WeChat or QQ: flag picks the group wording (id is the chat room) or the
     * personal one (id is the user); a non-empty downloadUrl is appended.
     */
    fun buildShareContent(context: Context, flag: Boolean, myId: Long, id: Long, downloadUrl: String?): String {
        val token = encodeToken(if (flag) KIND_GROUP else KIND_USER, myId, id.toString())
        val text = context.getString(if (flag) R.string.group_share_content else R.string.person_share_content, token)
        return if (downloadUrl.isNullOrEmpty()) text else text + downloadUrl
    }

    /** True only on the first call for this installation. */
    fun isSharedEnabled(context: Context): Boolean {
        val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        val first = prefs.getBoolean("first_load", true)
        if (first) {
            prefs.edit().putBoolean("first_load", false).apply()
        }
        return first
    }

    /** Decodes a share token out of any text; null when there is none. */
    fun parseShare(text: CharSequence?): PendingShare? {
        if (text == null) return null
        val match = TOKEN.find(text) ?: return null
        val decoded = try {
            String(Base64.decode(match.groupValues[1], Base64.NO_WRAP))
        } catch (e: IllegalArgumentException) {
            return null
        }
        val parts = decoded.split(",")
        if (parts.size != 3 || parts[0] !in setOf(KIND_GROUP, KIND_USER, KIND_INVITE)) return null
        return PendingShare(parts[0], parts[1], parts[2])
    }

    fun getPendingShare(context: Context): PendingShare? {
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager ?: return null
        val clip = clipboard.primaryClip ?: return null
        if (clip.itemCount == 0) return null
        return parseShare(clip.getItemAt(0).text)
    }

    private fun clearPendingShare(context: Context) {
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.primaryClip = ClipData.newPlainText("", "")
    }

    /**
     * Opens the dialog for a pending share and clears the clipboard so it is handled once. An
     * invite opens ShareInviteDialog; a group or user share opens ShareResultDialog. The sharer is
     * kept in ShareHelper.markUid for the mark request after login. The user's own share is left
     * on the clipboard untouched.
     */
    fun sharePending(pending: PendingShare?, activity: Activity) {
        if (pending == null) return
        val fragmentActivity = activity as? FragmentActivity ?: return
        val loginSource = (activity.applicationContext as QYGameApp).loginSource
        loginSource.queryUserInfo().subscribe({ me ->
            if (me.colaId == pending.sharerId || fragmentActivity.isFinishing) return@subscribe
            clearPendingShare(activity)
            ShareHelper.markUid = pending.sharerId
            when (pending.kind) {
                KIND_INVITE -> ShareInviteDialog.newInstance(pending.target)
                        .show(fragmentActivity.supportFragmentManager, "ShareInviteDialog")
                KIND_GROUP -> ShareResultDialog.newInstance(true, pending.target.toLongOrNull() ?: 0L,
                        filePath = "", currentUser = me)
                        .show(fragmentActivity.supportFragmentManager, "ShareResultDialog")
                else -> loginSource.queryUserInfo(pending.target).subscribe({ user ->
                    if (!fragmentActivity.isFinishing) {
                        ShareResultDialog.newInstance(false, user = user, currentUser = me)
                                .show(fragmentActivity.supportFragmentManager, "ShareResultDialog")
                    }
                }, { it.printStackTrace() })
            }
        }, { it.printStackTrace() })
    }
}
