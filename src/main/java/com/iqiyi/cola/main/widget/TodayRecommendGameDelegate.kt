/*
 * Binds a TodayItemList into a row of two RecommendGameItem slots and handles taps on each slot.
 * Binding stores both items in the holder and passes each one to its slot view. Each slot's click
 * listener first sends a click pingback. Then, only for a logged-in user, it opens the game by
 * deep link or hands the item's action to jumpFromType; otherwise the tap only calls
 * PassportFacade.initWithContext. The two slots share this logic and differ only in which item
 * they read and in their rseat value.
 */
package com.iqiyi.cola.main.widget

import android.app.Application
import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.iqiyi.cola.R
import com.iqiyi.cola.base.BaseRecyclerAdapter
import com.iqiyi.cola.main.data.TodayItem
import com.iqiyi.cola.main.data.TodayItemList
import com.iqiyi.cola.passport.PassportFacade
import com.iqiyi.cola.pingback.PingbackManager2
import com.iqiyi.cola.supercompetition.jumpFromType
import me.drakeet.multitype.ItemViewBinder

/**
 * Inflates one row layout per holder and hands all binding to the holder.
 */
class TodayRecommendGameDelegate : ItemViewBinder<TodayItemList, TodayRecommendGameDelegate.RecommendGameViewHolder>() {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): RecommendGameViewHolder {
        return RecommendGameViewHolder(inflater.inflate(R.layout.today_recommend_game, parent, false))
    }

    override fun onBindViewHolder(holder: RecommendGameViewHolder, item: TodayItemList) {
        holder.bind(item)
    }

    /**
     * Inner class, so each holder keeps a reference to its delegate. The listeners read itemOne
     * and itemTwo when clicked, while block and rseat come from the data captured at bind time;
     * both are replaced together on every bind.
     */
    inner class RecommendGameViewHolder(itemView: View) : BaseRecyclerAdapter.BaseViewHolder<TodayItemList>(itemView) {
        private var itemOne: TodayItem? = null
        private var itemTwo: TodayItem? = null

        override fun bind(data: TodayItemList) {
            itemOne = data.first
            itemTwo = data.second

            // Binding the slot and then replacing its listener means a rebind fully overwrites
            // whatever a recycled holder showed before.
            itemView.findViewById<RecommendGameItem>(R.id.item_one)!!.bind(data.first)
            itemView.findViewById<RecommendGameItem>(R.id.item_one)!!.setOnClickListener {
                //点心pingback
                if ((itemOne?.newModule?.gameId ?: 0) > 0) {
                    // The branch depends on whether gameId is positive. A null item, a null
                    // newModule or a gameId of 0 or less all count as 0, so actionType is sent as
                    // r instead; a null itemOne makes r the text null.
                    PingbackManager2.instance.send(PingbackManager2.instance.buildPingback(type = "20", map =
                            mapOf(
                                    Pair("rpage", "colaindex"),
                                    Pair("block", "colaindex_${data.moduleDeliver}"),
                                    Pair("position", "0"),
                                    Pair("r", "${itemOne?.newModule?.gameId}"),
                                    Pair("rseat", "${data.index}"),
                                    Pair("t", "20")
                            )))
                } else {
                    PingbackManager2.instance.send(PingbackManager2.instance.buildPingback(type = "20", map =
                            mapOf(
                                    Pair("rpage", "colaindex"),
                                    Pair("block", "colaindex_${data.moduleDeliver}"),
                                    Pair("position", "0"),
                                    Pair("r", "${itemOne?.newModule?.actionType}"),
                                    Pair("rseat", "${data.index}"),
                                    Pair("t", "20")
                            )))
                }


                // Navigation happens only for logged-in users, while the pingback above is sent
                // either way. For example, gameId 12 opens the deep link with gameId=12, while
                // gameId 0 falls back to jumpFromType with the item's actionType and param.
                if (PassportFacade.isLoggedIn()) {
                    if ((itemOne?.newModule?.gameId ?: 0) > 0) {
                        val uri = Uri.parse("cola://com.iqiyi.cola/game?gameId=${itemOne?.newModule?.gameId}")
                        val intent = Intent()
                        intent.action = Intent.ACTION_VIEW
                        intent.data = uri
                        itemView.context.startActivity(intent)

                    } else {
                        // If itemOne is null, nothing is launched.
                        itemOne?.let { itemView.context.jumpFromType(it.newModule.actionType, it.newModule.param) }
                    }
                } else {
                    // The cast requires the clicked view's application context to be an
                    // Application; this branch does no navigation.
                    PassportFacade.initWithContext(it.context.applicationContext as Application)

                }


            }

            itemView.findViewById<RecommendGameItem>(R.id.item_two)!!.bind(data.second)
            itemView.findViewById<RecommendGameItem>(R.id.item_two)!!.setOnClickListener {
                //点心pingback
                if ((itemTwo?.newModule?.gameId ?: 0) > 0) {
                    // Same as the first slot except that rseat is index plus one, so with index 4
                    // the two slots report 4 and 5.
                    PingbackManager2.instance.send(PingbackManager2.instance.buildPingback(type = "20", map =
                            mapOf(
                                    Pair("rpage", "colaindex"),
                                    Pair("block", "colaindex_${data.moduleDeliver}"),
                                    Pair("position", "0"),
                                    Pair("r", "${itemTwo?.newModule?.gameId}"),
                                    Pair("rseat", "${data.index + 1}"),
                                    Pair("t", "20")
                            )))
                } else {
                    PingbackManager2.instance.send(PingbackManager2.instance.buildPingback(type = "20", map =
                            mapOf(
                                    Pair("rpage", "colaindex"),
                                    Pair("block", "colaindex_${data.moduleDeliver}"),
                                    Pair("position", "0"),
                                    Pair("r", "${itemTwo?.newModule?.actionType}"),
                                    Pair("rseat", "${data.index + 1}"),
                                    Pair("t", "20")
                            )))
                }

                if (PassportFacade.isLoggedIn()) {
                    if ((itemTwo?.newModule?.gameId ?: 0) > 0) {
                        val uri = Uri.parse("cola://com.iqiyi.cola/game?gameId=${itemTwo?.newModule?.gameId}")
                        val intent = Intent()
                        intent.action = Intent.ACTION_VIEW
                        intent.data = uri
                        itemView.context.startActivity(intent)

                    } else {
                        itemTwo?.let { itemView.context.jumpFromType(it.newModule.actionType, it.newModule.param) }
                    }
                } else {
                    PassportFacade.initWithContext(it.context.applicationContext as Application)

                }


            }

        }
    }
}
