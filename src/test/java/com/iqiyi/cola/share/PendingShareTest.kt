package com.iqiyi.cola.share

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.util.Base64
import com.iqiyi.cola.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * The pending share: a share text copied by ShareChoiceDialog or rn/ShareDialog and found on the
 * clipboard when the app comes back is read as the share it carries.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class PendingShareTest {

    private val context: Context = RuntimeEnvironment.application

    private fun paste(text: String) {
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.primaryClip = ClipData.newPlainText("", text)
    }

    @Test
    fun groupShareTextCopiedByTheChoiceDialogIsPending() {
        ShareUtils.copyToClipboard(context,
                ShareUtils.buildShareContent(context, true, 7L, 42L, "https://download.example/app"))

        assertEquals(ShareUtils.PendingShare(ShareUtils.KIND_GROUP, "7", "42"), ShareUtils.getPendingShare(context))
        assertEquals(true, ShareHelper.hasPendingShare(context))
    }

    @Test
    fun personalShareCarriesTheSharedUser() {
        paste(ShareUtils.buildShareContent(context, false, 7L, 9L, null))

        assertEquals(ShareUtils.PendingShare(ShareUtils.KIND_USER, "7", "9"), ShareHelper.getShareId(context))
    }

    @Test
    fun inviteCodeCopiedByTheRnShareDialogIsPending() {
        // rn/ShareDialog: Base64 of "05,<userId>,<inviteCode>" in the copy_info_share text.
        val code = Base64.encodeToString("05,1,AB".toByteArray(), Base64.NO_WRAP)
        paste(String.format(context.getString(R.string.copy_info_share), code))

        assertEquals(ShareUtils.PendingShare(ShareUtils.KIND_INVITE, "1", "AB"), ShareUtils.getPendingShare(context))
    }

    @Test
    fun otherTextsAreNoShare() {
        paste("hello")
        assertNull(ShareUtils.getPendingShare(context))

        // A well-formed token of an unknown kind.
        paste("￥" + Base64.encodeToString("09,1,2".toByteArray(), Base64.NO_WRAP) + "￥")
        assertNull(ShareUtils.getPendingShare(context))

        // Marks around text that is not Base64.
        paste("￥!!!￥")
        assertNull(ShareUtils.getPendingShare(context))
    }
}
