/*
 * Builds one group avatar from up to four member icons, shows it on an optional ImageCircleView
 * and saves it as a PNG in the app's external files directory. loadChatRoomIcons reads member icon
 * URLs from ChatDatabase on an io thread, and GroupIconConsumer then starts a new generator
 * through generateFromUrls. That generator loads each URL through Glide into an array of
 * Drawables, and composeAndSave places them in a layout for one to four people, renders it to a
 * bitmap and writes the file on an io thread before calling OnIconSavedListener. The companion
 * methods look up or delete a saved file by name. Each chain is held in a CompositeDisposable,
 * which is cleared on error or after a save.
 */
package com.iqiyi.cola.friends.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.support.v4.content.ContextCompat
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.iqiyi.cola.GlideApp
import com.iqiyi.cola.R
import com.iqiyi.cola.chatsdk.db.ChatDatabase
import com.iqiyi.view.ImageCircleView
import com.iqiyi.view.RoundImageView
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.util.concurrent.CountDownLatch

class GroupIconGenerator {
    /**
     * Set through setCallback, and called only after BitmapSaver finishes without throwing.
     */
    private var callback: OnIconSavedListener? = null
    /**
     * Holds the running chains. Clearing it from an error handler or after a save also disposes
     * any other chain still running on this instance.
     */
    private val disposables: CompositeDisposable = CompositeDisposable()
    /**
     * Set by generateFromUrls and read in composeAndSave once the bitmap exists. A later call
     * replaces it.
     */
    private var imageView: ImageCircleView? = null

    interface OnIconSavedListener {
        fun onIconSaved()
    }

    companion object {
        /**
         * Returns the full path of <name>.png in the external files directory, or null when that
         * directory is unavailable or the file does not exist. For example, name "42" gives
         * <dir>/42.png.
         */
        fun getIconPath(context: Context, name: String): String? {
            val path = context.getExternalFilesDir(null)
            path?.absolutePath?.let {
                val iconFile = File("${it}${File.separator}$name.png")
                if (iconFile.exists()) return "${it}${File.separator}$name.png"
            }
            return null
        }

        fun deleteIcon(context: Context, name: String) {
            // Returns without doing anything when external storage is unavailable.
            val path = context.getExternalFilesDir(null) ?: return
            val iconFile = File("${path.absolutePath}${File.separator}$name.png")
            if (iconFile.exists()) iconFile.delete()
        }
    }

    fun loadChatRoomIcons(context: Context, chatRoomId: Long, layoutInflater: LayoutInflater, colaId: String, imageView: ImageCircleView?) {
        // The database work runs on an io thread, and GroupIconConsumer runs on the main thread.
        // The saved file is named after chatRoomId.toString(), so getIconPath(context,
        // chatRoomId.toString()) finds it afterwards.
        disposables.add(
                Single.just(chatRoomId)
                        .subscribeOn(Schedulers.io())
                        .map(ChatMemberIconsMapper(context, colaId, chatRoomId))
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(GroupIconConsumer(context, layoutInflater, chatRoomId, imageView),
                                Consumer { disposables.clear() }))
    }

    fun generateFromUrls(context: Context, iconList: ArrayList<String>, layoutInflater: LayoutInflater, name: String, imageView: ImageCircleView? = null) {
        // Stored so that composeAndSave can show the bitmap once it is built.
        this.imageView = imageView
        // IconDownloader blocks its io thread until every URL has reported. An empty result skips
        // composing and saving.
        disposables.add(
                Single.just(iconList)
                        .subscribeOn(Schedulers.io())
                        .map(IconDownloader(context))
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(Consumer { urls ->
                            if (urls.isNotEmpty()) composeAndSave(context, layoutInflater, urls, name)
                        },
                                Consumer { disposables.clear() }))

    }

    /**
     * Returns this, so the listener can be set in a chained call.
     */
    fun setCallback(listener: OnIconSavedListener): GroupIconGenerator {
        this.callback = listener
        return this
    }

    private fun composeAndSave(context: Context, inflater: LayoutInflater, drawables: Array<Drawable?>, groupId: String) {
        // Runs on the main thread, because it inflates views and lays them out.
        val bitmap = composeBitmap(inflater, drawables)
        imageView?.setImageBitmap(bitmap)
        // The bitmap is still shown when no external directory exists; only the save is skipped.
        val path = context.getExternalFilesDir(null) ?: return
        val filePath = "${path.absolutePath}${File.separator}$groupId.png"
        // Writes the PNG on an io thread. With no observeOn here, the listener and the clear also
        // run on that io thread.
        disposables.add(
                Single.just(File(filePath))
                        .subscribeOn(Schedulers.io())
                        .map(BitmapSaver(bitmap))
                        .subscribe(Consumer {
                            callback?.onIconSaved()
                            disposables.clear()
                        },
                                Consumer { disposables.clear() }))
    }

    private fun composeBitmap(inflater: LayoutInflater, drawables: Array<Drawable?>): Bitmap? {
        // Picks a layout by the number of icons. One to four icons each have their own layout,
        // while 0 or more than 4 give no view and so a null bitmap. With three icons, the slots
        // icon_one, icon_three and icon_four are filled.
        val iconView: View? = when (drawables.size) {
            0 -> null
            1 -> inflater.inflate(R.layout.group_icon_one_person_layout, null).apply {
                findViewById<RoundImageView>(R.id.icon_one).setImageDrawable(drawables[0])
            }
            2 -> inflater.inflate(R.layout.group_icon_two_person_layout, null).apply {
                val one = findViewById<RoundImageView>(R.id.icon_one)
                val two = findViewById<RoundImageView>(R.id.icon_two)
                one.setImageDrawable(drawables[0])
                two.setImageDrawable(drawables[1])
            }
            3 -> inflater.inflate(R.layout.group_icon_three_person_layout, null).apply {
                val one = findViewById<RoundImageView>(R.id.icon_one)
                val three = findViewById<RoundImageView>(R.id.icon_three)
                val four = findViewById<RoundImageView>(R.id.icon_four)
                one.setImageDrawable(drawables[0])
                three.setImageDrawable(drawables[1])
                four.setImageDrawable(drawables[2])
            }
            4 -> inflater.inflate(R.layout.group_icon_four_person_layout, null).apply {
                val one = findViewById<RoundImageView>(R.id.icon_one)
                val two = findViewById<RoundImageView>(R.id.icon_two)
                val three = findViewById<RoundImageView>(R.id.icon_three)
                val four = findViewById<RoundImageView>(R.id.icon_four)
                one.setImageDrawable(drawables[0])
                two.setImageDrawable(drawables[1])
                three.setImageDrawable(drawables[2])
                four.setImageDrawable(drawables[3])
            }
            else -> null
        }
        // The drawing cache is enabled before layout so that drawingCache below returns the
        // rendered view as a bitmap.
        iconView?.isDrawingCacheEnabled = true
        // UNSPECIFIED specs let the layout take its natural size, and that size becomes the bitmap
        // size.
        iconView?.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
        iconView?.layout(0, 0, iconView.measuredWidth, iconView.measuredHeight)
        return iconView?.drawingCache
    }

    private class ChatMemberIconsMapper internal constructor(private val context: Context,
                                                             private val colaId: String,
                                                             private val chatRoomId: Long) : Function<Long, ArrayList<String>> {
        /**
         * The incoming value is the room id used for the member query, while the membership check
         * uses the constructor's chatRoomId. loadChatRoomIcons passes the same id for both.
         */
        override fun apply(t: Long): ArrayList<String> {
            return loadMemberIcons(t)
        }

        private fun loadMemberIcons(chatGroupId: Long): ArrayList<String> {
            val iconUrls: ArrayList<String> = arrayListOf()
            // Member icons are collected only when colaId has a relation row in this room;
            // otherwise the list stays empty. colaId must parse as a Long, or toLong throws and
            // the chain's error handler runs.
            if (ChatDatabase.getInstance(context.applicationContext to colaId).chatGroupUserRelationDao
                            .findRelation(chatRoomId, colaId.toLong()) != null) {
                val chatGroupUsers = ChatDatabase.getInstance(context.applicationContext to colaId).chatGroupUserRelationDao
                        .findRoomUsers(chatGroupId.toString()).orEmpty()

                // Only indices 0 to 3 are considered, so a member with no icon among the first
                // four is not replaced by a later member. For example, icons at indices 0, 2 and 5
                // give two URLs.
                for (index in chatGroupUsers.indices) {
                    val icon = chatGroupUsers[index]?.userIcon
                    if (index < 4 && icon != null) {
                        iconUrls.add(icon)
                    }
                }
            }
            return iconUrls
        }
    }

    private class IconDownloader internal constructor(private val context: Context)
        : Function<ArrayList<String>, Array<Drawable?>> {

        @Throws(InterruptedException::class)
        override fun apply(t: ArrayList<String>): Array<Drawable?> {
            return downloadIcons(t)
        }

        private object EmptyConsumer : Consumer<Any> {
            override fun accept(v: Any) {
            }
        }

        private object IgnoreErrorConsumer : Consumer<Throwable> {

            override fun accept(v: Throwable) {
            }
        }

        private fun downloadIcons(iconUrls: ArrayList<String>): Array<Drawable?> {
            // Starts with one count per URL. Each load counts down once, whether it succeeds,
            // fails or errors in the chain.
            val countDownLatch = CountDownLatch(iconUrls.size)
            // The index keeps each drawable in the same position as its URL. A slot stays null if
            // its load fails without an error drawable.
            val drawables: Array<Drawable?> = arrayOfNulls(iconUrls.size)
            for (index in iconUrls.indices) {
                // Each Glide request is started on the main thread while this io thread waits on
                // the latch.
                Single.just(index to iconUrls[index])
                        .observeOn(AndroidSchedulers.mainThread())
                        .map { it ->
                            GlideApp.with(context)
                                    .load(it.second)
                                    .error(ContextCompat.getDrawable(context, R.drawable.default_icon))
                                    .into(object : SimpleTarget<Drawable>() {
                                        override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                                            if (drawables.size > it.first)
                                                drawables[it.first] = resource
                                            countDownLatch.countDown()
                                        }

                                        override fun onLoadFailed(errorDrawable: Drawable?) {
                                            super.onLoadFailed(errorDrawable)
                                            // A failed load with no error drawable leaves its slot
                                            // null, but it still counts down so that await can
                                            // return.
                                            if (errorDrawable != null && drawables.size > it.first)
                                                drawables[it.first] = errorDrawable
                                            countDownLatch.countDown()
                                        }
                                    })
                        }
                        .subscribe(EmptyConsumer, Consumer { countDownLatch.countDown() })
            }
            // Blocks the calling io thread until every load has counted down.
            countDownLatch.await()
            return drawables
        }


    }

    /**
     * Returns Unit once the stream has been flushed and closed, and returns null if closing throws
     * IOException.
     */
    private class BitmapSaver internal constructor(private val bitmap: Bitmap?) : Function<File, Unit?> {

        override fun apply(t: File): Unit? {
            return saveBitmap(t)
        }

        // Yields null when the file could not be opened or written
        private fun saveBitmap(file: File): Unit? {
            // If the file cannot be opened, the exception is swallowed and the stream stays null.
            var stream: FileOutputStream? = null
            try {
                stream = FileOutputStream(file)
            } catch (e: FileNotFoundException) {
            }

            // PNG is lossless, so the quality value 0 has no effect on the output.
            bitmap?.compress(Bitmap.CompressFormat.PNG, 0, stream)
            // The try expression yields the Unit returned by close(), or null on IOException.
            return try {
                stream?.flush()
                stream?.close()
            } catch (e: IOException) {
                null
            }
        }
    }

    private class GroupIconConsumer internal constructor(private val context: Context,
                                                         private val inflater: LayoutInflater,
                                                         private val chatRoomId: Long,
                                                         private val imageView: ImageCircleView?) : Consumer<ArrayList<String>> {

        /**
         * Each non-empty result starts a new generator for the room. The new generator uses the
         * room id as a string for the file name.
         */
        override fun accept(iconUrls: ArrayList<String>) {
            if (iconUrls != null && iconUrls.size > 0) {
                val generator = GroupIconGenerator()
                generator.generateFromUrls(context, iconUrls, inflater, chatRoomId.toString(), imageView)
            }
        }
    }
}
