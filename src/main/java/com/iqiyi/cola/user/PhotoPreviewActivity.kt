/*
 * Shows one image full screen in a zoomable PhotoView, entered through a shared-element
 * transition. launch packs the image URL and a save flag into the intent. onCreate reads them
 * back, loads the image through Glide into an ImageTarget whose callbacks switch the spinner,
 * error icon and text, and shows the save button only when the flag is set. Saving decodes the
 * same URL again as a bitmap and hands it to MediaSaver, whose success result briefly shows a
 * saved banner.
 */
package com.iqiyi.cola.user

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.support.v4.app.ActivityOptionsCompat
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.DrawableImageViewTarget
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.livinglifetechway.quickpermissions_kotlin.runWithPermissions
import com.livinglifetechway.quickpermissions_kotlin.util.QuickPermissionsOptions
import com.github.chrisbanes.photoview.PhotoView
import com.iqiyi.cola.GlideApp
import com.iqiyi.cola.R
import com.iqiyi.cola.base.BaseActivity
import com.iqiyi.cola.gamehall.widget.SpinLoadingView
import com.iqiyi.cola.util2.MediaSaver
import java.io.File

class PhotoPreviewActivity : BaseActivity() {
    companion object {
        /**
         * 预览图片
         *
         * @param context       启动图片预览的activity
         * @param sharedElement 需要share的View
         * @param imageUrl      图片的url
         * @param isImageSave   是否可以保存
         */
        fun launch(context: Activity?, sharedElement: View, imageUrl: String, isImageSave: Boolean = false) {
            // A null context starts nothing.
            context?.let {
                val intent = Intent(context, PhotoPreviewActivity::class.java)
                // The shared element and the destination view must carry this same transition name
                // for the animation to pair them.
                val options = ActivityOptionsCompat.makeSceneTransitionAnimation(
                        context,
                        sharedElement,
                        context.getString(R.string.share_element_name)
                )
                // These extra keys are repeated as literals in onCreate and in the save click
                // listener, so a key change must be made in all places.
                intent.putExtra("com.iqiyi.cola.user.PhotoPreviewActivity.IMAGE_URL", imageUrl)
                intent.putExtra("com.iqiyi.cola.user.PhotoPreviewActivity.IMAGE_SAVE", isImageSave)
                context.startActivity(intent, options.toBundle())
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        setConfigStatusBar(false)
        window?.statusBarColor = Color.BLACK
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_photo_preview)
        // Caps pinch zoom at twice the base scale.
        findViewById<PhotoView>(R.id.photoPreview).maximumScale = 2.0f
        val imageUrl: String? = intent.getStringExtra("com.iqiyi.cola.user.PhotoPreviewActivity.IMAGE_URL")
        // With no URL extra, no load starts and the loading views keep their layout defaults.
        imageUrl?.let {
            GlideApp.with(this)
                    .load(it)
                    .dontTransform()
                    .into(findViewById<PhotoView>(R.id.photoPreview).let {
                        ImageTarget(it).apply {
                            // While loading, the spinner, error icon and text are all shown, with
                            // the text cleared.
                            setLoadStartedAction {
                                findViewById<SpinLoadingView>(R.id.contentLoadingView).visibility = View.VISIBLE
                                findViewById<ImageView>(R.id.contentLoadingError).visibility = View.VISIBLE
                                findViewById<TextView>(R.id.contentLoadingViewText).visibility = View.VISIBLE
                                findViewById<TextView>(R.id.contentLoadingViewText).text = ""
                            }
                            // On failure only the spinner is hidden; the error icon and the empty
                            // text stay visible.
                            setFailedAction {
                                findViewById<SpinLoadingView>(R.id.contentLoadingView).visibility = View.GONE
                                findViewById<ImageView>(R.id.contentLoadingError).visibility = View.VISIBLE
                                findViewById<TextView>(R.id.contentLoadingViewText).visibility = View.VISIBLE
                                findViewById<TextView>(R.id.contentLoadingViewText).text = ""
                            }
                            // On success all three loading views are hidden, leaving only the
                            // image.
                            setReadyAction {
                                findViewById<ImageView>(R.id.contentLoadingError).visibility = View.GONE
                                findViewById<SpinLoadingView>(R.id.contentLoadingView).visibility = View.GONE
                                findViewById<TextView>(R.id.contentLoadingViewText).visibility = View.GONE
                            }
                        }
                    })
        }
        val isImageSave: Boolean = intent.getBooleanExtra("com.iqiyi.cola.user.PhotoPreviewActivity.IMAGE_SAVE", false)
        findViewById<Button>(R.id.photoSave).visibility = if (isImageSave) View.VISIBLE else View.GONE
        findViewById<Button>(R.id.photoSave).setOnClickListener {
            // The URL is read again on click; if the extra is absent, the !! throws a
            // NullPointerException.
            val imageUrl: String? = intent.getStringExtra("com.iqiyi.cola.user.PhotoPreviewActivity.IMAGE_URL")
            saveImage(imageUrl!!)
        }
        // Tapping the image closes the preview as a back press would.
        findViewById<PhotoView>(R.id.photoPreview).setOnClickListener {
            onBackPressed()
        }
    }

    /**
     * Glide target that lets the default ImageView handling run first, then calls an optional
     * callback for load start, failure and ready. Each callback stays null until set, so unset
     * ones are skipped.
     */
    class ImageTarget : DrawableImageViewTarget {
        private var loadStartedAction: (() -> Unit)? = null
        private var readyAction: (() -> Unit)? = null
        private var failedAction: (() -> Unit)? = null
        constructor(view: ImageView) : super(view) {}
        fun setLoadStartedAction(action: () -> Unit) {
            this.loadStartedAction = action
        }

        fun setReadyAction(action: () -> Unit) {
            this.readyAction = action
        }

        fun setFailedAction(action: () -> Unit) {
            this.failedAction = action
        }

        override fun onLoadStarted(placeholder: Drawable?) {
            super.onLoadStarted(placeholder)
            loadStartedAction?.invoke()
        }

        override fun onLoadFailed(errorDrawable: Drawable?) {
            super.onLoadFailed(errorDrawable)
            failedAction?.invoke()
        }

        override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
            super.onResourceReady(resource, transition)
            readyAction?.invoke()
        }
    }

    /**
     * Saves the image under the external storage root, named after the URL's last path segment.
     */
    fun saveImage(url: String) {
        runWithPermissions(options = QuickPermissionsOptions(false)) {
            val root = Environment.getExternalStorageDirectory()
            // The name is everything after the last slash, so a URL ending in "/a/b/pic.jpg" gives
            // "pic.jpg". A URL ending in a slash gives an empty name.
            val list = url.split("/")
            val file = File(root, list[list.size - 1])
            // This check runs after the split. An empty URL still yields a one-element list, so
            // list[0] does not fail before this return.
            if (TextUtils.isEmpty(url)) {
                return@runWithPermissions
            }
            try {
                // The bitmap is requested separately from the displayed drawable.
                Glide.with(this@PhotoPreviewActivity).asBitmap().load(url).into(object : SimpleTarget<Bitmap>() {
                    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                        MediaSaver.saveBitmap(this@PhotoPreviewActivity, file.absolutePath, resource) {
                            // The banner appears only when MediaSaver reports success, and in
                            // either case it is hidden again after 1500 ms.
                            findViewById<RelativeLayout>(R.id.layout_save).visibility = if (it) View.VISIBLE else View.GONE
                            Handler().postDelayed({
                                findViewById<RelativeLayout>(R.id.layout_save).visibility = View.GONE
                            }, 1500)

                        }
                    }
                })
            } catch (e: Exception) {
                // This catches only exceptions thrown while starting the request, not errors
                // raised later in the callback.
                e.printStackTrace()
            }
        }
    }
}
