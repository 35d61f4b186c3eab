/*
 * Shows an image chat message in a list row: the JSON content is parsed into a PicMessageWrapper,
 * the scaled image is loaded with Glide, and the image view is resized to fit the image's aspect
 * ratio. All sizes are written in units of a 750-wide design and multiplied by screen width over
 * 750. findViews must run before bindContent, because it creates the Gson instance that
 * bindContent parses with. updateStatus only switches the progress bar and status view for the
 * message status.
 */
package com.hyphenate.easeui.widget.chatrow

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.view.View
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.google.gson.Gson
import com.hyphenate.easeui.R
import com.iqiyi.cola.chatsdk.api.model.PicMessageWrapper
import com.iqiyi.cola.chatsdk.db.model.ChatMessageInfo
import com.iqiyi.cola.util.ScreenUtils

class ChatPictureRow(context: Context, message: ChatMessageInfo, position: Int, adapter: BaseAdapter) : ChatRow(context, message, position, adapter) {

    private var imageView: ImageView? = null
    private var contentText: TextView? = null
    private var gson: Gson? = null

    /**
     * These bounds for the displayed image are in 750-wide design units. bindContent multiplies
     * them by screenWidth/750, so 364 becomes about 524 px on a 1080 px wide screen.
     */
    private val minWidth = 130f;
    private val maxWidth = 364f;

    override fun inflateLayout() {
        // direct 0 selects the received-message layout; every other value selects the sent layout.
        val layoutId = if (message.direct == 0) R.layout.ease_row_received_picture else R.layout.ease_row_sent_picture
        inflater.inflate(layoutId, this)
    }

    override fun findViews() {
        imageView = findViewById(R.id.iv_emoticon)
        contentText = findViewById(R.id.tv_chatcontent)
        gson = Gson()
    }

    override fun bindContent() {
        if (!TextUtils.isEmpty(message.content)) {
            // gson stays null until findViews runs, and then wrapper is null too. A null wrapper
            // leaves scaleUrl empty, so no image loads, but the click listeners below are still
            // set.
            var wrapper = gson?.fromJson<PicMessageWrapper>(message.content, PicMessageWrapper::class.java)
            // This is the design-to-pixel factor; on a 1080 px wide screen it is 1.44.
            var scale = ScreenUtils.getScreenWidth(context) / 750f
            if (!TextUtils.isEmpty(wrapper?.scaleUrl)) {
                contentText?.setVisibility(View.GONE);
                // The bubble background is removed and the text hidden so that only the image
                // shows.
                bubbleView.setBackgroundResource(0);
                var options = RequestOptions();
                options.transform(CenterCrop())
                // The corner radius is 10 design units, for example 14 px at scale 1.44.
                options.transform(RoundedCorners(
                        (10 * scale).toInt())
                )
                Glide.with(context)
                        .load(wrapper?.scaleUrl)
                        .apply(options)
                        .into(object: SimpleTarget<Drawable>() {
                            override fun onLoadStarted(placeholder: Drawable?) {
                                super.onLoadStarted(placeholder)
                                progressBar.visibility = View.VISIBLE;
                            }

                            override fun onLoadFailed(placeholder: Drawable?) {
                                super.onLoadFailed(placeholder)
                                progressBar.visibility = View.GONE;
                                // On failure the view shows a fixed placeholder of 120 by 106
                                // design units, for example 172 by 152 px at scale 1.44.
                                imageView?.setBackgroundResource(R.drawable.chat_pic_failed);
                                var layoutParams = imageView?.getLayoutParams();
                                layoutParams?.width = (120 * scale).toInt();
                                layoutParams?.height = (106 * scale).toInt();
                                imageView?.setLayoutParams(layoutParams);
                            }

                            override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                                progressBar.visibility = View.GONE;
                                imageView?.setBackgroundDrawable(resource);
                                var layoutParams = imageView?.getLayoutParams();
                                // This is the width over height of the loaded drawable; an
                                // intrinsic size of -1 on only one side makes it negative.
                                var ratio = resource.intrinsicWidth.toFloat() / resource.intrinsicHeight.toFloat();
                                var width = 0f;
                                var height = 0f;
                                // With a negative ratio, ratio * height is always below minWidth,
                                // so the view gets 130 by 364 units.
                                if (ratio < 0) {
                                    height = maxWidth;
                                    width = if (ratio * height < minWidth) minWidth else ratio * height;

                                } else if (ratio > 2) {
                                    width = maxWidth;
                                    height = width / ratio;
                                    if (height < minWidth) {
                                        height = minWidth;
                                    }
                                } else {
                                    width = maxWidth * ratio;
                                    height = maxWidth;
                                }
                                // This converts design units to pixels, truncating; 364 at scale
                                // 1.44 becomes 524.
                                layoutParams?.width = (width * scale).toInt();
                                layoutParams?.height = (height * scale).toInt();
                                imageView?.setLayoutParams(layoutParams);
                            }
                        })
            }
            // A click passes the original URL rather than the scaled one, and passes null when the
            // content did not parse.
            imageView?.setOnClickListener { messageListener.onImageClicked(it, wrapper?.originalUrl) }
            imageView?.setOnLongClickListener {
                messageListener.onMessageLongPressed(message, it)
                // Returning true consumes the long press, so no click follows it.
                true
            }
        }
    }

    override fun updateStatus(msg: ChatMessageInfo) {
        // Status 0 and 1 show the progress bar, 2 hides both indicators, and 3 shows the status
        // view; any other value changes nothing.
        when (msg.status) {
            0 -> initViews()
            1 -> showSendingProgress()
            2 -> setupTimeAndAvatar()
            3 -> setClickListeners()
        }}

    private fun initViews() {
        progressBar.visibility = View.VISIBLE
        statusView.visibility = View.GONE
    }

    private fun setupTimeAndAvatar() {
        progressBar.visibility = View.GONE
        statusView.visibility = View.GONE
    }

    private fun setClickListeners() {
        progressBar.visibility = View.GONE
        statusView.visibility = View.VISIBLE
    }

    private fun showSendingProgress() {
        progressBar.visibility = View.VISIBLE
        statusView.visibility = View.GONE
    }

    /**
     * Picture rows start no timers or Rx subscriptions, so the extra-data and recycle hooks have
     * nothing to do.
     */
    override fun onBindExtra() {

    }

    override fun onExtraData(time: String) {

    }

    override fun onRecycled() {

    }
}
