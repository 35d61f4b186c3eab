/*
 * Shows a list item that holds a banner carousel. The carousel pages by itself, loops without end
 * and has indicator dots. The binder keeps fields that its view holder shares: the pager, its
 * adapter, the page views, the dots and the current page index, and each bind replaces them all.
 * bind builds banners.size + 2 image pages, with a wrap-around copy at each end. Once scrolling
 * settles, a page listener jumps without animation from a copy to the real page it mirrors. The
 * listener also reschedules a 5-second auto-advance on the main handler, and recycling the view
 * cancels that pending advance.
 */
package com.iqiyi.cola.main.widget

import android.app.Application
import android.content.Context
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.load.resource.bitmap.GranularRoundedCorners
import com.iqiyi.cola.GlideApp
import com.iqiyi.cola.R
import com.iqiyi.cola.base.BaseRecyclerAdapter
import com.iqiyi.cola.game.api.model.ActivityDetail
import com.iqiyi.cola.game.api.model.ActivityDetailList
import com.iqiyi.cola.passport.PassportFacade
import com.iqiyi.cola.pingback.PingbackManager2
import com.iqiyi.cola.supercompetition.jumpFromType
import com.iqiyi.cola.util.DensityUtil
import me.drakeet.multitype.ItemViewBinder

class BannerCardAdapter : ItemViewBinder<ActivityDetailList, BannerCardAdapter.BannerViewHolder>() {
    private var pagerAdapter: BannerPagerAdapter? = null
    private var pager: ViewPager? = null
    /**
     * Index into the pager's pages, counting the two copy pages. Both autoScrollTask and the idle
     * handler read it to decide where to move.
     */
    @Volatile
    private var currentPosition = 0
    private var dots: ArrayList<View>? = null
    private var imageViews: ArrayList<ImageView>? = null
    /**
     * Scrolls one page past currentPosition with animation. There is a single instance, so
     * removeCallbacks can cancel whichever post is pending. onPageSelected reposts it after each
     * real page, which keeps the carousel moving.
     */
    private val autoScrollTask = Runnable { pager?.apply { setCurrentItem(currentPosition + 1) } }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): BannerViewHolder {
        val itemView = inflater.inflate(R.layout.cola_banner_card_layout, parent, false)
        return BannerViewHolder(itemView)
    }

    override fun onViewRecycled(holder: BannerViewHolder) {
        // Stops a pending advance from scrolling a pager whose view has been recycled. Because the
        // task is one shared field, this cancels it whichever holder posted it.
        DensityUtil.mainHandler().removeCallbacks(autoScrollTask)
        super.onViewRecycled(holder)
    }

    override fun onBindViewHolder(holder: BannerViewHolder, item: ActivityDetailList) {
        holder.bind(item)
    }

    /**
     * Clears the row first so that rebinding does not stack dots. With zero or one banner no dots
     * are built and null is returned, which makes updateDots do nothing. The first dot starts
     * selected.
     */
    private fun createDots(layout: LinearLayout, count: Int, context: Context): ArrayList<View>? {
        layout.removeAllViews()
        if (count <= 1) {
            return null
        }
        return arrayListOf<View>().apply {
            for (i in 1..count) {
                add(createDot(layout, context, i == 1))
            }
        }
    }

    /**
     * The selected dot is 10dp wide and the others 5dp, with 2.5dp side margins. updateDots
     * repeats these sizes, so change both places together.
     */
    private fun createDot(layout: LinearLayout, context: Context, select: Boolean): View {
        val dot = View(context).apply {
            layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT).apply {
                width = DensityUtil.dpToPx(context, if (select) 10f else 5f)
                height = DensityUtil.dpToPx(context, 5f)
                setMargins(DensityUtil.dpToPx(context, 2.5f), 0, DensityUtil.dpToPx(context, 2.5f), 0)
            }
            setBackgroundResource(if (select) R.drawable.dot_choice_back else R.drawable.dot_unchoice_back)
            id = View.generateViewId()
        }
        layout.addView(dot)
        return dot
    }

    inner class BannerViewHolder(itemView: View) : BaseRecyclerAdapter.BaseViewHolder<ActivityDetailList>(itemView) {

        override fun bind(data: ActivityDetailList) {
            // Stored in the outer field, so autoScrollTask always drives the most recently bound
            // pager.
            pager = itemView.findViewById<ViewPager>(R.id.viewpager)
            val lineLayout = itemView.findViewById<LinearLayout>(R.id.lineLayout_dot)
            val banners = data.bannerList
            imageViews = ArrayList()

            // The first and last pages are copies of the last and first banners, for endless scrolling.
            for (i in 0..banners.size + 1) {
                // With banners A, B, C this yields pages [C, A, B, C, A]. The second argument is
                // the banner's real index, for example 2 for page 0, and it is reported as rseat
                // when the banner is clicked.
                when (i) {
                    0 -> imageViews?.add(createBannerView(banners[banners.size - 1], banners.size - 1))
                    banners.size + 1 -> imageViews?.add(createBannerView(banners[0], 0))
                    else -> imageViews?.add(createBannerView(banners[i - 1], i - 1))
                }
            }

            dots = createDots(lineLayout, banners.size, itemView.context)
            pagerAdapter = BannerPagerAdapter(imageViews!!)
            pager?.adapter = pagerAdapter
            // Without this, each rebind would add another listener to the same pager.
            pager?.clearOnPageChangeListeners()
            pager?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrollStateChanged(state: Int) {
                    // The jump waits for the idle state so it does not cut into a running scroll.
                    // With 5 pages, resting on page 4 (a copy of A) jumps to 1, and resting on
                    // page 0 (a copy of C) jumps to 3. Passing false makes the jump invisible.
                    if (state == ViewPager.SCROLL_STATE_IDLE) {
                        val count = pager?.adapter?.count ?: 0
                        when (currentPosition) {
                            count - 1 -> pager?.setCurrentItem(1, false)
                            0 -> pager?.setCurrentItem(count - 2, false)
                        }
                    }
                }

                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                }

                // On a copy page the advance is not reposted. The later idle jump to the real page
                // selects that page, and selecting it reposts the advance.
                override fun onPageSelected(position: Int) {
                    when (position) {
                        0, (imageViews?.size ?: 0) - 1 -> {
                            currentPosition = position
                            when (position) {
                                // imageViews.size - 3 equals the last banner's index, so with 5
                                // pages page 0 lights dot 2.
                                0 -> updateDots((imageViews?.size ?: 0) - 3)
                                else -> updateDots(0)
                            }
                        }
                        else -> {
                            updateDots(position - 1)
                            currentPosition = position
                            // Removing before posting keeps at most one advance pending, so a
                            // manual swipe restarts the 5-second countdown.
                            DensityUtil.mainHandler().removeCallbacks(autoScrollTask)
                            DensityUtil.mainHandler().postDelayed(autoScrollTask, 5000L)
                        }
                    }
                }
            })
            // Starts on page 1, the first real banner. The repost below leaves exactly one advance
            // pending even if setCurrentItem has already posted one through onPageSelected.
            currentPosition = 1
            pager?.setCurrentItem(currentPosition)
            DensityUtil.mainHandler().removeCallbacks(autoScrollTask)
            DensityUtil.mainHandler().postDelayed(autoScrollTask, 5000L)
        }

        /**
         * The banner is kept as a view tag so the click handler can read it back. The image gets
         * 15dp side padding and 12dp rounded corners, and a placeholder shows while it loads.
         */
        private fun createBannerView(banner: ActivityDetail, position: Int): ImageView {
            return ImageView(itemView.context).apply {
                setTag(R.id.tag_banner, banner)
                scaleType = ImageView.ScaleType.FIT_XY
                setPadding(DensityUtil.dpToPx(itemView.context, 15f), 0, DensityUtil.dpToPx(itemView.context, 15f), 0)
                GlideApp.with(this).load(banner.picUrl).apply(RequestOptions.bitmapTransform(GranularRoundedCorners(
                    DensityUtil.dpToPxFloat(itemView.context, 12f), DensityUtil.dpToPxFloat(itemView.context, 12f),
                    DensityUtil.dpToPxFloat(itemView.context, 12f), DensityUtil.dpToPxFloat(itemView.context, 12f)))).placeholder(R.drawable.banner_back).into(this)
                setOnClickListener {
                    val clicked = it.getTag(R.id.tag_banner) as ActivityDetail
                    // Reports the click with the banner's actionType as r and its real index as
                    // rseat. A copy page therefore reports the same index as the page it mirrors.
                    PingbackManager2.send(PingbackManager2.buildPingback(type = "20", map = mapOf(
                        "rpage" to "colaindex",
                        "block" to "colaindex_banner",
                        "position" to "0",
                        "r" to clicked.actionType.toString(),
                        "rseat" to position.toString(),
                        "t" to "20")))
                    // A logged-in user is sent on through the banner's actionType and param.
                    // Otherwise only PassportFacade.initWithContext is called with the application
                    // context.
                    if (PassportFacade.isLoggedIn()) {
                        it.jumpFromType(clicked.actionType, clicked.param)
                    } else {
                        PassportFacade.initWithContext(it.context.applicationContext as Application)
                    }
                }
            }
        }

        /**
         * Gives the wide selected style to the dot at position and the narrow style to every other
         * dot. If position matches no index, all dots are narrow.
         */
        private fun updateDots(position: Int) {
            dots?.forEachIndexed { index, view ->
                when (index) {
                    position -> {
                        view.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT).apply {
                            width = DensityUtil.dpToPx(itemView.context, 10f)
                            height = DensityUtil.dpToPx(itemView.context, 5f)
                            setMargins(DensityUtil.dpToPx(itemView.context, 2.5f),
                                       0,
                                       DensityUtil.dpToPx(itemView.context, 2.5f),
                                       0)
                        }
                        view.setBackgroundResource(R.drawable.dot_choice_back)
                    }
                    else -> {
                        view.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT).apply {
                            width = DensityUtil.dpToPx(itemView.context, 5f)
                            height = DensityUtil.dpToPx(itemView.context, 5f)
                            setMargins(DensityUtil.dpToPx(itemView.context, 2.5f),
                                       0,
                                       DensityUtil.dpToPx(itemView.context, 2.5f),
                                       0)
                        }
                        view.setBackgroundResource(R.drawable.dot_unchoice_back)
                    }
                }
            }
        }
    }

    /**
     * Each page is one of the prebuilt ImageViews, so the page object returned by instantiateItem
     * is the view itself.
     */
    private class BannerPagerAdapter(
        private val imageViews: ArrayList<ImageView>
    ) : PagerAdapter() {

        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            return view == `object`
        }

        override fun getCount(): Int {
            return imageViews.size
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            // The pager passes positions below getCount(), so the remainder leaves them unchanged.
            val view = imageViews[position.rem(imageViews.size)]
            container.addView(view)
            return view
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            // Removes the same instance that instantiateItem added for this position.
            container.removeView(imageViews[position.rem(imageViews.size)])
        }
    }
}
