/*
 * Builds a settings screen as an Epoxy list whose rows depend on an integer type read from the
 * launching intent: 0 shows the main account settings, 1 shows the privacy documents plus an entry
 * to the permission screen, and 2 shows one switch per runtime permission plus notifications. The
 * activity relaunches itself with a different type to move down a level. For the permission level
 * it uses request code 1010, and because onBackPressed always sets RESULT_OK, the parent rebuilds
 * its list on return. Rows are rebuilt on every resume and after each permission result, so switch
 * states are re-read from the system each time. Permission toggles either ask for the permission
 * or open system settings, and denials are written as false flags into a private preferences file.
 */
package com.iqiyi.cola.user

import android.Manifest
import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import com.airbnb.epoxy.EpoxyRecyclerView
import com.airbnb.epoxy.EpoxyVisibilityTracker
import com.iqiyi.cola.QYGameApp
import com.iqiyi.cola.R
import com.iqiyi.cola.base.PushDispatchActivity
import com.iqiyi.cola.chatsdk.db.ChatDatabase
import com.iqiyi.cola.game.GameController
import com.iqiyi.cola.h5.H5GeneralActivity
import com.iqiyi.cola.h5.H5NoTittleGeneralActivity
import com.iqiyi.cola.login.EditUseInfoActivity
import com.iqiyi.cola.main.MainActivity
import com.iqiyi.cola.user.model.SettingAboutModel
import com.iqiyi.cola.user.model.SettingExitModel
import com.iqiyi.cola.user.model.SettingItemModel
import com.iqiyi.cola.user.model.SettingNewItemModel
import com.iqiyi.cola.user.model.SettingToolBarModel
import com.iqiyi.cola.user.model.SwitchSettingModel
import com.iqiyi.cola.user.utils.NotificationUtils
import com.iqiyi.cola.user.utils.PermissionSettingsOpener
import com.iqiyi.cola.user.utils.withModels
import com.iqiyi.cola.util.DensityUtils
import com.iqiyi.cola.util.getIntOrDefault
import com.iqiyi.cola.util.getStringOrNull
import com.iqiyi.cola.util.toast
import com.iqiyi.cola.util2.PermissionRequester
import com.iqiyi.cola.util2.ShareUtils
import com.iqiyi.cola.user.widget.SpinnerImageView
import com.kaopiz.kprogresshud.KProgressHUD
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.concurrent.TimeUnit

class UserSettingActivity : PushDispatchActivity() {
    companion object {
        /**
         * The extra keys carry the fully qualified class name as a prefix, and this class is both
         * the reader of them in onCreate and the writer of them when it opens a nested level of
         * itself.
         */
        private const val KEY_TITLE = "com.iqiyi.cola.user.UserSettingActivity.Title"
        private const val KEY_TYPE = "com.iqiyi.cola.user.UserSettingActivity.Type"
        private const val KEY_COLA_ID = "com.iqiyi.cola.user.UserSettingActivity.ColaId"

        /**
         * Each permission switch asks with its own code, and that is how
         * onRequestPermissionsResult knows which preference flag to clear. The five codes only
         * need to differ from each other.
         */
        private const val REQUEST_CODE_PERMISSION_ALBUM = 4098
        private const val REQUEST_CODE_PERMISSION_RECODE = 4097
        private const val REQUEST_CODE_PERMISSION_CONTACT = 4099
        private const val REQUEST_CODE_PERMISSION_CAMERA = 4100
        private const val REQUEST_CODE_PERMISSION_ADDRESS = 4101
    }

    /**
     * Read from the launching intent and may stay null when the extra is absent, in which case the
     * toolbar shows an empty string.
     */
    private var title: String? = null
    /**
     * Selects which branch buildSettingItems declares; 0 is passed as the default for a missing
     * extra, and a value other than 0, 1 or 2 leaves only the toolbar in the list.
     */
    private var type: Int? = null
    private var colaId: String? = null
    private lateinit var recyclerView: EpoxyRecyclerView
    /**
     * Private preferences where a denied or given-up permission is recorded as a false flag; it is
     * nullable and always written through safe calls, so a write is skipped if the instance is
     * missing.
     */
    private var preferences: SharedPreferences? = null
    /**
     * Spinner shown only while logout runs; every logout outcome, whether success, false result or
     * error, dismisses it.
     */
    private var progressHud: KProgressHUD? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.base_epoxy_recyclerview)
        // loginSource comes from the application object and is used later by the About, policy,
        // protocol and logout rows.
        loginSource = (application as QYGameApp).loginSource
        title = intent.getStringOrNull(KEY_TITLE)
        type = intent.getIntOrDefault(KEY_TYPE, 0)
        colaId = intent.getStringOrNull(KEY_COLA_ID)
        recyclerView = findViewById(R.id.recyclerView)
        setupRecycler(recyclerView)
        // The block given to withModels declares the rows; this activity refreshes them by calling
        // requestModelBuild in onResume, onActivityResult, the permission callback and after the
        // cache is cleared.
        buildSettingItems(recyclerView)
        // Created once per activity instance, after the model block is registered; the toggle
        // lambdas only read it when the user acts, and they tolerate null.
        if (preferences == null) {
            preferences = getSharedPreferences("com.iqiyi.cola.agreement", Context.MODE_PRIVATE)
        }
        // The spinner dialog is 60dp square on a white panel, has an empty label and dims the
        // screen behind it by half.
        progressHud = KProgressHUD.create(this)
                .setSize(DensityUtils.dp2px(this, 60f), DensityUtils.dp2px(this, 60f))
                .setCustomView(SpinnerImageView(this))
                .setAnimationSpeed(3)
                .setBackgroundColor(resources.getColor(R.color.color_white))
                .setLabel("", resources.getColor(R.color.color_19))
                .setDimAmount(0.5f)
    }

    /**
     * Attaches an EpoxyVisibilityTracker so models in this list can receive visibility events as
     * they scroll on and off screen.
     */
    private fun setupRecycler(recyclerView: EpoxyRecyclerView) {
        val visibilityTracker = EpoxyVisibilityTracker()
        visibilityTracker.attach(recyclerView)
    }

    /**
     * Declares the toolbar first and then one branch chosen by type. Every row takes its id from a
     * distinct string resource, which keeps ids unique within a type so Epoxy can match rows
     * across rebuilds.
     */
    private fun buildSettingItems(recyclerView: EpoxyRecyclerView) {
        recyclerView.withModels {
            // The toolbar id is the title, which may be null, and its back arrow goes through
            // onBackPressed so that RESULT_OK is still set.
            SettingToolBarModel()
                    .id(title)
                    .title(title ?: "")
                    .onBack { onBackPressed() }
                    .addTo(this)
            // 0: main settings, 1: privacy entries, 2: permission switches
            when (type) {
                // Level 0: account rows, cache, feedback, the privacy submenu, about, exit and
                // version.
                0 -> {
                    // Profile editing is started with request code 1010, and a RESULT_OK on return
                    // makes onActivityResult rebuild the list.
                    SettingItemModel()
                            .id(getString(R.string.setting_user_info))
                            .title(getString(R.string.setting_user_info))
                            .setAvatarEnabled(true)
                            .onClick { this@UserSettingActivity.startActivityForResult(Intent(this@UserSettingActivity, EditUseInfoActivity::class.java), 1010) }
                            .addTo(this)
                    SettingItemModel()
                            .id(getString(R.string.setting_user_cache))
                            .title(getString(R.string.setting_user_cache))
                            .switchEnabled(true)
                            .content("")
                            .onClick {
                                // Only onConfirm is handled: it clears the cache through
                                // ShareUtils and then asks the controller the build block runs on
                                // to rebuild, so cancelling changes nothing.
                                CacheSettingDialog()
                                        .setTitle(getString(R.string.setting_cache_clear_title))
                                        .setConfirmText(getString(R.string.setting_clear))
                                        .setCancelText(getString(R.string.setting_cancel))
                                        .setListener(object : CacheSettingDialog.CacheSettingDialogListener {
                                            override fun onConfirm() {
                                                ShareUtils.clearCache(applicationContext)
                                                this@withModels.requestModelBuild()
                                            }
                                        })
                                        .show(supportFragmentManager, "CacheDialog")
                            }
                            .addTo(this)
                    SettingItemModel()
                            .id(getString(R.string.setting_user_feedback))
                            .title(getString(R.string.setting_user_feedback))
                            .onClick { startActivity(Intent(this@UserSettingActivity, UserFeedBackActivity::class.java)) }
                            .addTo(this)
                    SettingItemModel()
                            .id(getString(R.string.setting_user_private))
                            .title(getString(R.string.setting_user_private))
                            .onClick {
                                // Relaunches this same activity at level 1 with its own title. It
                                // is started without a result, so returning relies on onResume for
                                // the rebuild.
                                Intent(this@UserSettingActivity, UserSettingActivity::class.java).let {
                                    it.putExtra(KEY_TITLE, getString(R.string.setting_user_private))
                                    it.putExtra(KEY_TYPE, 1)
                                    startActivity(it)
                                }
                            }
                            .addTo(this)
                    SettingItemModel()
                            .id(getString(R.string.setting_user_about))
                            .title(getString(R.string.setting_user_about))
                            .onClick {
                                // The about page URL comes from the app config, fetched again on
                                // each click. The result is moved to the main thread before the
                                // web activity starts, and a failure is only printed.
                                loginSource.getAppConfig()
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe({ config ->
                                            Intent(this@UserSettingActivity, H5NoTittleGeneralActivity::class.java).let {
                                                it.putExtra("bundle_url", config.appInfoUrl)
                                                startActivity(it)
                                            }
                                        }, { it.printStackTrace() })
                            }
                            .addTo(this)
                    // The exit row is disabled while ActivityManager reports a monkey test run, so
                    // random automated taps can't trigger logout.
                    SettingExitModel()
                            .id(getString(R.string.setting_user_exit))
                            .title(getString(R.string.setting_user_exit))
                            .enable(!ActivityManager.isUserAMonkey())
                            .onLogout {
                                progressHud?.show()
                                // Logout runs in stages. The spinner appears, then
                                // loginSource.logout reports success as a Boolean. On true, the
                                // game connection is dropped and, after a 100 ms delay, the chat
                                // database instance is cleared, MainActivity is started and this
                                // screen finishes. A false result or an error dismisses the
                                // spinner and keeps this screen open.
                                loginSource.logout().subscribe({ success: Boolean ->
                                    if (success) {
                                        GameController.disconnect()
                                        // Single.just(1) serves only as a 100 ms timer; the
                                        // emitted value is ignored.
                                        Single.just(1)
                                                .delay(100, TimeUnit.MILLISECONDS)
                                                .subscribe({
                                                    ChatDatabase.getInstance(Pair(application, "")).clearInstance()
                                                    Intent(this@UserSettingActivity, MainActivity::class.java).let {
                                                        // The action string is set on the intent so that
                                                        // MainActivity can tell this launch apart from a
                                                        // normal start.
                                                        it.action = "com.iqiyi.cola.main.MainActivity.ACTION_LOGOUT"
                                                        this@UserSettingActivity.startActivity(it)
                                                    }
                                                    progressHud?.dismiss()
                                                    this@UserSettingActivity.finish()
                                                }, { t: Throwable ->
                                                    progressHud?.dismiss()
                                                    t.printStackTrace()
                                                })
                                    } else {
                                        progressHud?.dismiss()
                                        this@UserSettingActivity.toast("")
                                    }
                                }, { t: Throwable ->
                                    progressHud?.dismiss()
                                    t.printStackTrace()
                                })
                            }
                            .addTo(this)
                    // The version row shows the fixed string given here, not a value read from the
                    // package.
                    SettingAboutModel()
                            .setIdString(getString(R.string.setting_user_version))
                            .version("1.3.1")
                            .addTo(this)
                }
                // Level 1: both document rows fetch the app config on each click and open the web
                // page with a title; a null URL in the config becomes an empty string.
                1 -> {
                    SettingItemModel()
                            .id(getString(R.string.setting_user_private_policy))
                            .title(getString(R.string.setting_user_private_policy))
                            .onClick {
                                loginSource.getAppConfig().observeOn(AndroidSchedulers.mainThread())
                                        .subscribe({ config ->
                                            Intent(this@UserSettingActivity, H5GeneralActivity::class.java).let {
                                                it.putExtra("bundle_url", config.userPrivateUrl ?: "")
                                                it.putExtra("bundle_title", getString(R.string.setting_user_private_policy))
                                                this@UserSettingActivity.startActivity(it)
                                            }
                                        }, { it.printStackTrace() })
                            }
                            .addTo(this)
                    SettingItemModel()
                            .id(getString(R.string.setting_user_protocol))
                            .title(getString(R.string.setting_user_protocol))
                            .onClick {
                                loginSource.getAppConfig().observeOn(AndroidSchedulers.mainThread())
                                        .subscribe({ config ->
                                            Intent(this@UserSettingActivity, H5GeneralActivity::class.java).let {
                                                it.putExtra("bundle_url", config.userProtocolUrl ?: "")
                                                it.putExtra("bundle_title", getString(R.string.setting_user_protocol))
                                                this@UserSettingActivity.startActivity(it)
                                            }
                                        }, { it.printStackTrace() })
                            }
                            .addTo(this)
                    SettingItemModel()
                            .id(getString(R.string.setting_user_private_setting))
                            .title(getString(R.string.setting_user_private_setting))
                            .onClick {
                                // Opens level 2 with request code 1010. Because onBackPressed
                                // there sets RESULT_OK, coming back from the permission screen
                                // always rebuilds this list.
                                Intent(this@UserSettingActivity, UserSettingActivity::class.java).let {
                                    it.putExtra(KEY_TITLE, getString(R.string.setting_user_private_setting))
                                    it.putExtra(KEY_TYPE, 2)
                                    startActivityForResult(it, 1010)
                                }
                            }
                            .addTo(this)
                }
                // Level 2: every permission row follows one pattern. The switch shows the current
                // checkSelfPermission result on API 23 and above, and OPEN's value below that,
                // where permissions are granted at install. Tapping the row opens an explanatory
                // web page. Switching on asks the system for the permission with that row's
                // request code, and switching off opens the app's system permission settings.
                2 -> {
                    SettingNewItemModel()
                            .id(getString(R.string.setting_user_permission_address))
                            .title("")
                            .subTitle("用于展示您的个人信息等。")
                            .settingAbout("")
                            .switchButton(if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
                            } else {
                                SwitchSettingModel.SwitchState.OPEN.value
                            })
                            .onClick {
                                val intent = Intent(this@UserSettingActivity, H5GeneralActivity::class.java)
                                intent.putExtra("bundle_url", "http://settings.example/privacy-entitlement/index.html?option=location")
                                intent.putExtra("bundle_title", getString(R.string.setting_user_permission_address))
                                this@UserSettingActivity.startActivity(intent)
                            }
                            .onToggle { isChecked ->
                                if (isChecked) {
                                    // The answer arrives in onRequestPermissionsResult under
                                    // REQUEST_CODE_PERMISSION_ADDRESS, which rebuilds the list so
                                    // the switch follows the real grant state.
                                    ActivityCompat.requestPermissions(this@UserSettingActivity, arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION),
                                            REQUEST_CODE_PERMISSION_ADDRESS)
                                } else {
                                    // Switching off: on API 23 and above, a permission that is not
                                    // denied first gets IS_ADDRESS written as false. Every path
                                    // then opens the system permission settings, and the onResume
                                    // rebuild redraws the switch from the real state when the user
                                    // comes back.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                        val permission = this@UserSettingActivity.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
                                        if (permission != PackageManager.PERMISSION_DENIED) {
                                            preferences?.edit()?.putBoolean("IS_ADDRESS", false)?.apply()
                                            PermissionSettingsOpener(this@UserSettingActivity).open()
                                        } else {
                                            PermissionSettingsOpener(this@UserSettingActivity).open()
                                        }
                                    } else {
                                        PermissionSettingsOpener(this@UserSettingActivity).open()
                                    }
                                }
                            }
                            .addTo(this)
                    // Same flow as the location row, keyed to READ_CONTACTS,
                    // REQUEST_CODE_PERMISSION_CONTACT and the IS_CONTACT flag.
                    SettingNewItemModel()
                            .id(getString(R.string.setting_user_permission_contact))
                            .title("")
                            .subTitle("用于好友推荐等。")
                            .settingAbout("")
                            .switchButton(if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                checkSelfPermission(Manifest.permission.READ_CONTACTS)
                            } else {
                                SwitchSettingModel.SwitchState.OPEN.value
                            })
                            .onClick {
                                Intent(this@UserSettingActivity, H5GeneralActivity::class.java).let {
                                    it.putExtra("bundle_url", "http://settings.example/privacy-entitlement/index.html?option=address")
                                    it.putExtra("bundle_title", getString(R.string.setting_user_permission_contact))
                                    this@UserSettingActivity.startActivity(it)
                                }
                            }
                            .onToggle { isChecked ->
                                if (isChecked) {
                                    ActivityCompat.requestPermissions(this@UserSettingActivity, arrayOf(Manifest.permission.READ_CONTACTS),
                                            REQUEST_CODE_PERMISSION_CONTACT)
                                } else {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                        val permission = this@UserSettingActivity.checkSelfPermission(Manifest.permission.READ_CONTACTS)
                                        if (permission != PackageManager.PERMISSION_DENIED) {
                                            preferences?.edit()?.putBoolean("IS_CONTACT", false)?.apply()
                                            PermissionSettingsOpener(this@UserSettingActivity).open()
                                        } else {
                                            PermissionSettingsOpener(this@UserSettingActivity).open()
                                        }
                                    } else {
                                        PermissionSettingsOpener(this@UserSettingActivity).open()
                                    }
                                }
                            }
                            .addTo(this)
                    // Same flow as the location row, keyed to RECORD_AUDIO and
                    // REQUEST_CODE_PERMISSION_RECODE.
                    SettingNewItemModel()
                            .id(getString(R.string.setting_user_permission_record))
                            .title("")
                            .subTitle("用于游戏连麦、语音聊天等。")
                            .settingAbout("")
                            .switchButton(if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                checkSelfPermission(Manifest.permission.RECORD_AUDIO)
                            } else {
                                SwitchSettingModel.SwitchState.OPEN.value
                            })
                            .onClick {
                                Intent(this@UserSettingActivity, H5GeneralActivity::class.java).let {
                                    it.putExtra("bundle_url", "http://settings.example/privacy-entitlement/index.html?option=microphone")
                                    it.putExtra("bundle_title", getString(R.string.setting_user_permission_record))
                                    this@UserSettingActivity.startActivity(it)
                                }
                            }
                            .onToggle { isChecked ->
                                if (isChecked) {
                                    ActivityCompat.requestPermissions(this@UserSettingActivity, arrayOf(Manifest.permission.RECORD_AUDIO),
                                            REQUEST_CODE_PERMISSION_RECODE)
                                } else {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                        val permission = this@UserSettingActivity.checkSelfPermission(Manifest.permission.RECORD_AUDIO)
                                        if (permission != PackageManager.PERMISSION_DENIED) {
                                            preferences?.edit()?.putBoolean("", false)?.apply()
                                            PermissionSettingsOpener(this@UserSettingActivity).open()
                                        } else {
                                            PermissionSettingsOpener(this@UserSettingActivity).open()
                                        }
                                    } else {
                                        PermissionSettingsOpener(this@UserSettingActivity).open()
                                    }
                                }
                            }
                            .addTo(this)
                    // Same flow as the location row, keyed to WRITE_EXTERNAL_STORAGE,
                    // REQUEST_CODE_PERMISSION_ALBUM and the IS_ALBUM flag.
                    SettingNewItemModel()
                            .id(getString(R.string.setting_user_permission_gallery))
                            .title("")
                            .subTitle("用于上传头像等。")
                            .settingAbout("")
                            .switchButton(if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            } else {
                                SwitchSettingModel.SwitchState.OPEN.value
                            })
                            .onClick {
                                Intent(this@UserSettingActivity, H5GeneralActivity::class.java).let {
                                    it.putExtra("bundle_url", "http://settings.example/privacy-entitlement/index.html?option=album")
                                    it.putExtra("bundle_title", getString(R.string.setting_user_permission_gallery))
                                    this@UserSettingActivity.startActivity(it)
                                }
                            }
                            .onToggle { isChecked ->
                                if (isChecked) {
                                    ActivityCompat.requestPermissions(this@UserSettingActivity, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                                            REQUEST_CODE_PERMISSION_ALBUM)
                                } else {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                        val permission = this@UserSettingActivity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                        if (permission != PackageManager.PERMISSION_DENIED) {
                                            preferences?.edit()?.putBoolean("IS_ALBUM", false)?.apply()
                                            PermissionSettingsOpener(this@UserSettingActivity).open()
                                        } else {
                                            PermissionSettingsOpener(this@UserSettingActivity).open()
                                        }
                                    } else {
                                        PermissionSettingsOpener(this@UserSettingActivity).open()
                                    }
                                }
                            }
                            .addTo(this)
                    // Same flow as the location row, keyed to CAMERA,
                    // REQUEST_CODE_PERMISSION_CAMERA and the IS_CAMERA flag.
                    SettingNewItemModel()
                            .id(getString(R.string.setting_user_permission_camera))
                            .title("")
                            .subTitle("用于拍摄图片等。")
                            .settingAbout("")
                            .switchButton(if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                checkSelfPermission(Manifest.permission.CAMERA)
                            } else {
                                SwitchSettingModel.SwitchState.OPEN.value
                            })
                            .onClick {
                                Intent(this@UserSettingActivity, H5GeneralActivity::class.java).let {
                                    it.putExtra("bundle_url", "http://settings.example/privacy-entitlement/index.html?option=camera")
                                    it.putExtra("bundle_title", getString(R.string.setting_user_permission_camera))
                                    this@UserSettingActivity.startActivity(it)
                                }
                            }
                            .onToggle { isChecked ->
                                if (isChecked) {
                                    ActivityCompat.requestPermissions(this@UserSettingActivity, arrayOf(Manifest.permission.CAMERA),
                                            REQUEST_CODE_PERMISSION_CAMERA)
                                } else {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                        val permission = this@UserSettingActivity.checkSelfPermission(Manifest.permission.CAMERA)
                                        if (permission != PackageManager.PERMISSION_DENIED) {
                                            preferences?.edit()?.putBoolean("IS_CAMERA", false)?.apply()
                                            PermissionSettingsOpener(this@UserSettingActivity).open()
                                        } else {
                                            PermissionSettingsOpener(this@UserSettingActivity).open()
                                        }
                                    } else {
                                        PermissionSettingsOpener(this@UserSettingActivity).open()
                                    }
                                }
                            }
                            .addTo(this)
                    // Notifications have no runtime permission and this row has no click handler.
                    // Its switch reflects NotificationUtils.isNotificationEnabled on API 23 and
                    // above, and shows OPEN below that.
                    SettingNewItemModel()
                            .id(getString(R.string.setting_user_permission_noticefication))
                            .title("")
                            .subTitle("用于向您推送与本应用相关的消息等。")
                            .settingAbout("")
                            .switchButton(if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                if (NotificationUtils.isNotificationEnabled(this@UserSettingActivity)) {
                                    SwitchSettingModel.SwitchState.OPEN
                                } else {
                                    SwitchSettingModel.SwitchState.CLOSE
                                }.value
                            } else {
                                SwitchSettingModel.SwitchState.OPEN.value
                            })
                            .onToggle { isChecked ->
                                if (NotificationUtils.isNotificationEnabled(this@UserSettingActivity) != isChecked) {
                                    NotificationUtils.openNotificationSetting(this@UserSettingActivity)
                                }
                            }
                            .addTo(this)
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Permission and notification states can change in system settings while this screen is in
        // the background, so every resume rebuilds the rows and re-reads them.
        recyclerView.requestModelBuild()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request code 1010 is shared by the profile editor and the nested level-2 screen. A
        // RESULT_OK from either rebuilds the list, and any other result is ignored.
        if (requestCode == 1010 && resultCode == Activity.RESULT_OK) {
            recyclerView.requestModelBuild()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The result is first forwarded to PermissionRequester, then the switches are rebuilt.
        // After that, each of this screen's codes writes a false flag when the first result is not
        // a grant.
        PermissionRequester.onRequestPermissionsResult(requestCode, permissions, grantResults)
        recyclerView.requestModelBuild()
        when (requestCode) {
            REQUEST_CODE_PERMISSION_ADDRESS -> {
                // An empty grantResults also counts as not granted. For example, with grantResults
                // [] the isNotEmpty check fails, the negation is true, and IS_ADDRESS is written
                // false. A grant writes nothing, so an earlier false flag stays in place.
                if (!(grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    preferences?.edit()?.putBoolean("IS_ADDRESS", false)?.apply()
                }
            }
            REQUEST_CODE_PERMISSION_CAMERA -> {
                if (!(grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    preferences?.edit()?.putBoolean("IS_CAMERA", false)?.apply()
                }
            }
            REQUEST_CODE_PERMISSION_CONTACT -> {
                if (!(grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    preferences?.edit()?.putBoolean("IS_CONTACT", false)?.apply()
                }
            }
            REQUEST_CODE_PERMISSION_RECODE -> {
                if (!(grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    preferences?.edit()?.putBoolean("", false)?.apply()
                }
            }
            REQUEST_CODE_PERMISSION_ALBUM -> {
                if (!(grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    preferences?.edit()?.putBoolean("IS_ALBUM", false)?.apply()
                }
            }
        }
    }

    override fun onBackPressed() {
        // RESULT_OK is always reported before closing, including through the toolbar back arrow. A
        // parent UserSettingActivity that started this one with 1010 therefore rebuilds its list
        // on return.
        setResult(Activity.RESULT_OK)
        super.onBackPressed()
    }
}
