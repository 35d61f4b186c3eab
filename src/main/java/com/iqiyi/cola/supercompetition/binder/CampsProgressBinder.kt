/*
 * Binds a CampsProgress item into a LovePetProgressView row that compares two camps' win counts.
 * Each camp fills the left or right slot, chosen by index parity, with its circular image, win
 * count and name. For the camp whose campId matches the item's, it shows the user's avatar on a
 * rounded background, and it shakes that avatar the first time this binder instance does so. The
 * summed win counts then set the progress bar and pick which of three images the treasure view
 * shows. Tapping the treasure view shows the item's toast when one is given.
 */
package com.iqiyi.cola.supercompetition.binder

import android.animation.ObjectAnimator
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import com.iqiyi.cola.GlideApp
import com.iqiyi.cola.R
import com.iqiyi.cola.supercompetition.model.CampInfo
import com.iqiyi.cola.supercompetition.model.RankInfo
import com.iqiyi.cola.supercompetition.widget.LovePetProgressView
import com.iqiyi.cola.util.dpToPx
import jp.wasabeef.glide.transformations.RoundedCornersTransformation
import me.drakeet.multitype.ItemViewBinder
import top.defaults.drawabletoolbox.DrawableBuilder

/**
 * animated starts as the constructor argument and only ever becomes true, so at most one shake
 * runs per binder instance across all binds; constructing it with true means no shake runs.
 */
class CampsProgressBinder(private var animated: Boolean = false) : ItemViewBinder<CampsProgressBinder.CampsProgress,
        CampsProgressBinder.CampsProgressHolder>() {

    data class CampsProgress(val campList: List<CampInfo>, val mRankInfo: RankInfo, val campId: Int, val
    toast: CharSequence?)

    class CampsProgressHolder(view: View) : RecyclerView.ViewHolder(view)

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): CampsProgressHolder {
        val itemView = LovePetProgressView(parent.context)
        itemView.layoutParams = RecyclerView.LayoutParams(
                RecyclerView.LayoutParams.MATCH_PARENT,
                RecyclerView.LayoutParams.WRAP_CONTENT
        )
        return CampsProgressHolder(itemView)
    }

    override fun onBindViewHolder(holder: CampsProgressHolder, item: CampsProgress) {
        holder.itemView.tag = 38
        // Each entry holds the camp image, the win-count text, and a pair of name text and user
        // avatar; entry 0 is the left side and entry 1 the right.
        val list = listOf<Triple<ImageView, TextView, Pair<TextView, ImageView>>>(
                Triple(
                        holder.itemView.findViewById(R.id.teamLeftIv),
                        holder.itemView.findViewById(R.id.teamLeftScore),
                        Pair(
                                holder.itemView.findViewById(R.id.teamLeftName),
                                holder.itemView.findViewById(R.id.teamLeftUserIv)
                        )

                ),
                Triple(
                        holder.itemView.findViewById(R.id.teamRightIv),
                        holder.itemView.findViewById(R.id.teamRightScore),
                        Pair(
                                holder.itemView.findViewById(R.id.teamRightName),
                                holder.itemView.findViewById(R.id.teamRightUserIv)
                        )
                )
        )

        // selfCount ends as the win count of the last camp bound to the left slot, while
        // otherCount sums the wins of every camp, so it holds the total rather than the right side
        // alone.
        var selfCount = 0
        var otherCount = 0
        item.campList.forEachIndexed { i, it ->
            val index = i % 2
            val p = list[index]
            GlideApp.with(p.first).load(it.circularUrl).into(p.first)
            p.second.text = it.winNum.toString()
            p.third.first.text = it.name
            otherCount += it.winNum

            if (index == 0) {
                selfCount = it.winNum
            }

            if (it.campId == item.campId) {
                p.third.second.background = DrawableBuilder()
                        .rectangle()
                        .solidColor(ContextCompat.getColor(holder.itemView.context, R.color.color_4))
                        .cornerRadius(holder.itemView.context.dpToPx(10f))
                        .build()

                item.mRankInfo.userInfo.let { userInfo ->
                    GlideApp.with(p.third.second).load(userInfo.userIcon)
                            .transform(RoundedCornersTransformation(holder.itemView.context.dpToPx(8f), 0,
                                    RoundedCornersTransformation.CornerType.ALL))
                            .into(p.third.second)

                }

                p.third.second.visibility = View.VISIBLE

                // Shake the user's avatar once, after its first layout
                if (!animated) {
                    // Set before the listener fires, so a rebind that happens before the next
                    // layout does not register a second listener.
                    animated = true
                    p.third.second.viewTreeObserver.addOnGlobalLayoutListener(object :
                            ViewTreeObserver.OnGlobalLayoutListener {
                        override fun onGlobalLayout() {
                            // Removed first so the shake starts once; otherwise every later layout
                            // pass would start another animator.
                            p.third.second.viewTreeObserver.removeOnGlobalLayoutListener(this)
                            // Offsets in pixels swing left and right with shrinking amplitude and
                            // end at 0, so the avatar comes to rest where it began.
                            val translateAnim = ObjectAnimator.ofFloat(
                                    p.third.second,
                                    "translationX",
                                    0f,
                                    15f,
                                    -15f,
                                    15f,
                                    -15f,
                                    10f,
                                    -10f,
                                    6f,
                                    -6f,
                                    2f,
                                    -2f,
                                    0f
                            )
                            translateAnim.duration = 1200
                            translateAnim.repeatMode = ObjectAnimator.RESTART
                            translateAnim.start()
                        }
                    })
                }

            } else {
                // Clearing the image and hiding the avatar keeps a recycled holder from showing an
                // avatar bound for another camp, while INVISIBLE still keeps its space.
                p.third.second.setImageResource(0)
                p.third.second.visibility = View.INVISIBLE
            }
        }

        holder.itemView.findViewById<ProgressBar>(R.id.progressBar1).apply {
            // With no wins on either side, max 2 and progress 1 show a half-filled bar instead of
            // a bar with max 0.
            if (otherCount == 0 && selfCount == 0) {
                max = 2
                progress = 1

            } else {
                // Example: a left camp with 3 wins and a right camp with 5 gives max 8 and
                // progress 3.
                max = otherCount
                progress = selfCount
            }
        }

        holder.itemView.findViewById<ImageView>(R.id.treasureBotIv).let { img ->

            img.setOnClickListener {
                item.toast?.let {
                    Toast.makeText(holder.itemView.context, it, Toast.LENGTH_LONG).show()
                }
            }

            // The right side's wins are the total minus the left. With a left count of 3 and a
            // total of 8 this is 5, so the left is behind and R.drawable.baoxiang_lan is loaded.
            val rightCount = otherCount - selfCount

            when {
                selfCount == rightCount -> GlideApp.with(img).load(R.drawable.baoxiang_ping).into(img)
                selfCount < rightCount -> GlideApp.with(img).load(R.drawable.baoxiang_lan).into(img)
                else -> GlideApp.with(img).load(R.drawable.baoxiang_hong).into(img)
            }
        }


    }
}
