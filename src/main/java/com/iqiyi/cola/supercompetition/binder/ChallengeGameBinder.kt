/*
 * Binds ChallengeGame items into a ChallengeGameView2 that is built in code rather than inflated
 * from a layout. Each new view gets full-width, wrap-content RecyclerView layout params. Every
 * bind hands the item and the current click listener to the view.
 */
package com.iqiyi.cola.supercompetition.binder

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import com.iqiyi.cola.supercompetition.ChallengeGame
import com.iqiyi.cola.supercompetition.widget.ChallengeGameView2
import me.drakeet.multitype.ItemViewBinder

class ChallengeGameBinder : ItemViewBinder<ChallengeGame, ChallengeGameBinder.ChallengeGameViewHolder>() {

    /**
     * Read at bind time and passed to the view, so a change only reaches views bound afterwards.
     */
    var itemClickListener: ((ChallengeGame) -> Unit)? = null

    override fun onBindViewHolder(holder: ChallengeGameViewHolder, item: ChallengeGame) {
        bindItem(holder, item)
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ChallengeGameViewHolder {
        return inflateView(inflater, parent)
    }

    protected fun inflateView(inflater: LayoutInflater, parent: ViewGroup): ChallengeGameViewHolder {
        return ChallengeGameViewHolder(ChallengeGameView2(parent.context).apply { layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT) })
    }

    protected fun bindItem(holder: ChallengeGameViewHolder, item: ChallengeGame) {
        // The tag is reassigned on every bind. The cast below holds because inflateView only
        // creates ChallengeGameView2 instances.
        holder.itemView.tag = 39
        (holder.itemView as ChallengeGameView2).bind(item, itemClickListener)
    }

    class ChallengeGameViewHolder(view: ChallengeGameView2) : RecyclerView.ViewHolder(view)
}
