package com.iqiyi.cola.share

import android.app.Activity
import android.content.Context
import com.iqiyi.cola.share2.ShareManager

/**
 * The names MainActivity and the team hall use for sharing: pending shares go through
 * [ShareUtils], web page shares through share2's [ShareManager].
 */
object ShareHelper {

    /** colaId of the user whose share brought this one in; MainActivity marks it once after login. */
    var markUid: String? = null

    fun hasPendingShare(context: Context): Boolean = ShareUtils.getPendingShare(context) != null

    fun getShareId(context: Context): ShareUtils.PendingShare? = ShareUtils.getPendingShare(context)

    fun handleShare(shareId: ShareUtils.PendingShare?, activity: Activity) = ShareUtils.sharePending(shareId, activity)

    fun init(context: Context, debugmode: Boolean = false) = ShareManager.init(context, debugmode)

    fun shareWebPage(platformIndex: Int, activity: Activity, url: String,
                     title: String, iconUrl: String, description: String) =
            ShareManager.shareWebPage(platformIndex, activity, url, title, iconUrl, description)
}
