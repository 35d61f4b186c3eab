/*
 * Renders the title row of recommendation cards in a multitype list. The binder inflates
 * card_recommend_title. Each holder's bind fills in the title and an optional guide label, and
 * tapping that label opens GuideActivity.
 */
package com.iqiyi.cola.main.widget

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.iqiyi.cola.R
import com.iqiyi.cola.base.BaseRecyclerAdapter.BaseViewHolder
import com.iqiyi.cola.h5.guide.GuideActivity
import com.iqiyi.cola.main.data.TitleRecommendCardData
import me.drakeet.multitype.ItemViewBinder

class RecommendTitleDelegate
    : ItemViewBinder<TitleRecommendCardData, RecommendTitleDelegate.RecommendTitleHolder>() {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup)
            : RecommendTitleHolder {
        val root = inflater.inflate(R.layout.card_recommend_title, parent, false)
        return RecommendTitleHolder(root)
    }

    override fun onBindViewHolder(holder: RecommendTitleHolder, item: TitleRecommendCardData) {
        holder.bind(item)
    }

    class RecommendTitleHolder(itemView: View) : BaseViewHolder<TitleRecommendCardData>(itemView) {

        /**
         * A recycled holder may still show the guide label from an earlier item, so each bind sets
         * guideRL's visibility in both branches; otherwise a row without newModule could keep a
         * stale visible label.
         */
        override fun bind(data: TitleRecommendCardData) {
            itemView.findViewById<TextView>(R.id.titleTv)!!.text = data.title
            if (data.newModule != null) {
                itemView.findViewById<TextView>(R.id.guideRL)!!.visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.guideRL)!!.text = data.newModule.title
            } else {
                itemView.findViewById<TextView>(R.id.guideRL)!!.visibility = View.GONE
            }
            // The listener is attached even while guideRL is GONE. One stateless object serves
            // every holder, because it reads the context from the clicked view and captures no row
            // data.
            itemView.findViewById<TextView>(R.id.guideRL)!!.setOnClickListener(
                    RecommendGuideClickListener)
        }

        private object RecommendGuideClickListener : View.OnClickListener {
            override fun onClick(v: View) {
                v.context.startActivity(Intent(v.context, GuideActivity::class.java))
            }
        }
    }
}
