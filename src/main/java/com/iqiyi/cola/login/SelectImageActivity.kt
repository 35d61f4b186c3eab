/*
 * Lets the user pick a portrait from a predefined carousel, or take or choose a photo that is
 * cropped square, and returns the choice as a Portrait under KEY_RESULT in the activity result.
 * onCreate wires the buttons and permission-gated pickers, then loads the app config, maps it to
 * its default portraits and hands them to PortraitsLoadedHandler, which builds the carousel. A
 * picked image comes back through onActivityResult, starts the cropper, and the crop result
 * returns there again and finishes the activity. selectedPortrait and selectedIndex are shared by
 * the commit button, the carousel listener and the crop result; disposables holds every
 * subscription until onDestroy.
 */
package com.iqiyi.cola.login

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import com.iqiyi.cola.QYGameApp
import com.iqiyi.cola.R
import com.iqiyi.cola.base.PushDispatchActivity
import com.iqiyi.cola.log.Logger
import com.iqiyi.cola.login.model.AppConfig
import com.iqiyi.cola.login.model.Portrait
import com.iqiyi.cola.util2.PermissionRequester
import com.iqiyi.uikit.widget.CoverFlowLayoutManger
import com.iqiyi.uikit.widget.RecyclerCoverFlow
import com.jakewharton.rxbinding2.view.RxView
import com.theartofdev.edmodo.cropper.CropImage
import com.theartofdev.edmodo.cropper.CropImageView
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Function
import io.reactivex.rxkotlin.subscribeBy
import kotlinx.android.synthetic.main.activity_select_image.*
import me.drakeet.multitype.Items
import me.drakeet.multitype.MultiTypeAdapter
import pl.aprilapps.easyphotopicker.EasyImage
import java.io.File

/**
 * 选择要使用的图像, 可从相机拍照, 相册选择和预定义列表中选择一个作为应用上的用户头像.
 */
class SelectImageActivity : PushDispatchActivity() {
    /**
     * Created only once the portraits load, so it stays null until then.
     */
    private var adapter: MultiTypeAdapter? = null
    private val items = Items()
    private val disposables = CompositeDisposable()
    private var permissionHelper: PermissionRequester? = null
    /**
     * Carousel position of selectedPortrait within items, not within the loaded list.
     */
    private var selectedIndex: Int = 0
    /**
     * Stays null if commit is pressed before loading, or when the list is empty and no portrait
     * was passed in; the result extra is then null.
     */
    private var selectedPortrait: Portrait? = null

    companion object {
        /**
         * Intent extra read in onPortraitsLoaded holding the caller's current portrait.
         */
        private const val KEY_CURRENT_PORTRAIT = "com.iqiyi.cola.login.SelectImageActivity.CURRENT_PORTRAIT"
        private const val KEY_RESULT = "com.iqiyi.cola.login.SelectImageActivity.RESULT"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_image)

        // 处理返回按钮
        disposables.add(RxView.clicks(btnBack).subscribeBy(onNext = { finish() }))

        // 处理提交按钮, 单击后把当前头像信息作为处理结果传回给前一个 Activity.
        disposables.add(RxView.clicks(btnCommit).subscribeBy(onNext = {
            // Return the selected portrait.
            setResult(Activity.RESULT_OK, Intent().apply {
                // Sends whatever the carousel or the passed-in portrait last selected.
                putExtra(KEY_RESULT, selectedPortrait)
            })
            finish()
        }))

        permissionHelper = PermissionRequester(supportFragmentManager)
        openCamera.setOnClickListener {
            // The permission callback opens the picker only on success; a denial does nothing.
            permissionHelper?.requestPermission(this, 0x1004, object : PermissionRequester.PermissionCallback {
                override fun onResult(success: Boolean) {
                    if (success) {
                        EasyImage.openCamera(this@SelectImageActivity, 0)
                    }
                }
            })
        }
        openCameraRoll.setOnClickListener {
            permissionHelper?.requestPermission(this, 0x1002, object : PermissionRequester.PermissionCallback {
                override fun onResult(success: Boolean) {
                    if (success) {
                        EasyImage.openChooserWithGallery(this@SelectImageActivity, "", 0)
                    }
                }
            })
        }

        // Failures, including the null check in PortraitMapper, go to ErrorLogger and the carousel
        // is never built.
        disposables.add((application as QYGameApp).loginSource.getAppConfig().map(PortraitMapper)
                .subscribeBy(ErrorLogger::logError, PortraitsLoadedHandler()::onPortraitsLoaded))
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the click streams and the config request from calling into a destroyed activity.
        if (!disposables.isDisposed) {
            disposables.dispose()
        }
    }

    /**
     * Handles two rounds: first the EasyImage pick, which starts the cropper, then the cropper's
     * own result.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            val result = CropImage.getActivityResult(data)
            if (resultCode == Activity.RESULT_OK) {
                val uri = result.uri
                Logger.instance.debug("SelectImageActivity", "onActivityResult: $uri")

                // A cropped image ends the screen at once without going through the commit button.
                selectedPortrait = Portrait(1, uri)
                selectedIndex = 0

                // Return the selected portrait.
                setResult(Activity.RESULT_OK, Intent().apply {
                    putExtra(KEY_RESULT, selectedPortrait)
                })
                finish()
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                result.error
            }
        }

        // Every result is also passed to EasyImage, including the crop result handled above.
        EasyImage.handleActivityResult(requestCode, resultCode, data, this, object : EasyImage.Callbacks {
            override fun onImagePicked(imageFile: File, source: EasyImage.ImageSource, type: Int) {
                // The 1:1 ratio makes any picked photo a square portrait before it is returned.
                CropImage.activity(Uri.fromFile(imageFile))
                        .setCropShape(CropImageView.CropShape.RECTANGLE)
                        .setAspectRatio(1, 1)
                        .start(this@SelectImageActivity)
            }

            override fun onImagePickerError(e: Exception, source: EasyImage.ImageSource, type: Int) {

            }

            override fun onCanceled(source: EasyImage.ImageSource, type: Int) {

            }
        })
    }

    private object ErrorLogger {

        fun logError(it: Throwable) = it.printStackTrace()
    }

    private object PortraitMapper : Function<AppConfig, List<Portrait>> {
        /**
         * Throws when the config has no default portraits, which turns the stream into an error.
         */
        override fun apply(it: AppConfig) = it.defaultPortrait!!
    }

    /**
     * Inner class so the callback can fill items and set the selection fields of the activity.
     */
    private inner class PortraitsLoadedHandler {

        fun onPortraitsLoaded(list: List<Portrait>) {
            // items starts empty, so before any insertion a list index equals its carousel
            // position.
            items.addAll(list)

            // Select the portrait passed in by the caller, putting it first when it is not in the list.
            val userPortrait = intent.getParcelableExtra<Portrait>(KEY_CURRENT_PORTRAIT)
            if (userPortrait != null) {
                // Matches by uri only; other fields of the passed portrait are not compared.
                val found = list.indexOfFirst { it.uri == userPortrait.uri }
                if (found == -1) {
                    selectedIndex = 0
                    selectedPortrait = userPortrait
                    // For example, with three defaults and an unknown passed portrait, items
                    // becomes four long and position 0 is the passed one.
                    items.add(0, userPortrait)
                } else {
                    // The passed object is kept rather than the list's matching entry, so its own
                    // fields are returned on commit.
                    selectedIndex = found
                    selectedPortrait = userPortrait
                }
            } else if (list.isNotEmpty()) {
                selectedIndex = 0
                // With no passed portrait the first default is preselected.
                selectedPortrait = list[selectedIndex]
            }

            val flow = portraitList
            // Animator removed, presumably to avoid item animations conflicting with the carousel
            // layout.
            flow.itemAnimator = null
            val manager = CoverFlowLayoutManger(true, false, false, 1.0f)
            flow.layoutManager = manager

            val multiTypeAdapter = MultiTypeAdapter()
            val portraitAdapter = PortraitAdapter()
            // A click only scrolls the carousel; this handler itself leaves the selection
            // unchanged.
            portraitAdapter.onItemClick = FlowScroller(flow, this)::scrollTo

            multiTypeAdapter.register(Portrait::class.java, portraitAdapter)
            multiTypeAdapter.items = items
            adapter = multiTypeAdapter

            flow.adapter = adapter
            // Shows the preselected portrait once the adapter is attached.
            portraitList.scrollToPosition(selectedIndex)
            manager.setOnItemSelectedListener(OnPortraitSelectedListener())
        }

        private inner class OnPortraitSelectedListener : CoverFlowLayoutManger.OnItemSelectedListener {
            override fun onItemSelected(position: Int) {
                // Safe cast only because every entry added to items is a Portrait.
                selectedPortrait = items[position] as Portrait
                // Mark selected portrait as 'selected'.
                selectedPortrait?.isChecked = true
                selectedIndex = position
            }
        }

        /**
         * handler is stored but not used by scrollTo.
         */
        private inner class FlowScroller(private val flow: RecyclerCoverFlow, private val handler: PortraitsLoadedHandler) {

            fun scrollTo(position: Int) {
                // Scroll to position
                flow.smoothScrollToPosition(position)
            }
        }
    }

}
