package com.iqiyi.cola.supercompetition

import android.os.Bundle
import com.iqiyi.cola.QYGameApp
import com.iqiyi.cola.R
import com.iqiyi.cola.base.BaseActivity
import com.iqiyi.cola.update.UpdateDownloader
import com.iqiyi.cola.util.show
import kotlinx.android.synthetic.main.activity_remind_update.*

class RemindUpdateActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_remind_update)
        backIV.setOnClickListener { onBackPressed() }
        // The URL and version are both required. If either is null, the update button gets no
        // listener and tapping it does nothing.
        val downloadUrl = ((application as QYGameApp).loginSource.getActivityConfig()?.upgradeUrl)
        val versionName = (((application as QYGameApp).loginSource.getActivityConfig()?.upgradeVersion))
        if (downloadUrl != null && versionName != null) {
            updateTV.setOnClickListener {
                UpdateDownloader.getInstance(it.context).download(versionName, downloadUrl,
                        UpdateDownloader.DownloadType.DOWNLOAD_MANAGER,
                        {
                            // The toast is posted with runOnUiThread, so it runs on the main
                            // thread whichever thread invokes the callback.
                            runOnUiThread {
                                show(this@RemindUpdateActivity, "开始下载安装包")
                            }
                        },
                        {}, {}, {}
                )
            }
        }
    }
}
