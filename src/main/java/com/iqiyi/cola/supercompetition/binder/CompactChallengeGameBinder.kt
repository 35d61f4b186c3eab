/*
 * Binds ChallengeGame items into a ChallengeGameView built in code with full-width, wrap-content
 * layout params. It works like the ChallengeGameView2 binder, but also passes a fixed mode value
 * to the view on every bind, along with the item and the current click listener.
 */
package com.iqiyi.cola.supercompetition.binder

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import com.iqiyi.cola.supercompetition.ChallengeGame
import com.iqiyi.cola.supercompetition.widget.ChallengeGameView
import me.drakeet.multitype.ItemViewBinder

/**
 * mode defaults to 3 and is passed unchanged to the view on every bind.
 */
class CompactChallengeGameBinder(private val mode: Int = 3) : ItemViewBinder<ChallengeGame, CompactChallengeGameBinder.CompactChallengeGameViewHolder>() {

    /**
     * Read at bind time and passed to the view, so a change only reaches views bound afterwards.
     */
    var itemClickListener: ((ChallengeGame) -> Unit)? = null

    override fun onBindViewHolder(holder: CompactChallengeGameViewHolder, item: ChallengeGame) {
        bindItem(holder, item)
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): CompactChallengeGameViewHolder {
        return inflateView(inflater, parent)
    }

    protected fun inflateView(inflater: LayoutInflater, parent: ViewGroup): CompactChallengeGameViewHolder {
        return CompactChallengeGameViewHolder(ChallengeGameView(parent.context).apply { layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT) })
    }

    protected fun bindItem(holder: CompactChallengeGameViewHolder, item: ChallengeGame) {
        // The tag is reassigned on every bind. The cast below holds because inflateView only
        // creates ChallengeGameView instances.
        holder.itemView.tag = 32
        (holder.itemView as ChallengeGameView).bind(item, itemClickListener,mode)
    }

    class CompactChallengeGameViewHolder(view: ChallengeGameView) : RecyclerView.ViewHolder(view)
}
