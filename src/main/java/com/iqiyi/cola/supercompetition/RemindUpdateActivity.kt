/*
 * Shows an update prompt for an activity type this app has no page for. The back icon closes the
 * screen, and the update button starts an installer download through the system download manager.
 * A toast then confirms the download began.
 */
package com.iqiyi.cola.supercompetition

import android.os.Bundle
import com.iqiyi.cola.R
import com.iqiyi.cola.base.BaseActivity
import com.iqiyi.cola.game.api.model.ActivityConfig
import com.iqiyi.cola.update.UpdateDownloader
import com.iqiyi.cola.util.show
import kotlinx.android.synthetic.main.activity_remind_update.*

class RemindUpdateActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_remind_update)
        backIV.setOnClickListener { onBackPressed() }
        // The config PreCompetitionActivity passes. The URL and version are both required. If
        // either is null, the update button gets no listener and tapping it does nothing.
        val config = intent.getParcelableExtra<ActivityConfig>("ActivityConfig")
        val downloadUrl = config?.upgradeUrl
        val versionName = config?.upgradeVersion
        if (downloadUrl != null && versionName != null) {
            updateTV.setOnClickListener {
                // Only the first callback does anything; the other three are empty.
                UpdateDownloader.getInstance(it.context).download(versionName, downloadUrl,
                        UpdateDownloader.DownloadType.DOWNLOAD_MANAGER,
                        {
                            // Posted to the main thread so the toast shows whichever thread runs
                            // the callback.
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
