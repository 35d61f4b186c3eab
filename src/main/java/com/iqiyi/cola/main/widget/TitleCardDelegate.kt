/*
 * Binds TitleCardData into card_title rows of a multitype list. The holder shows the title and,
 * when newModule is present, a guide label; tapping that label launches GuideActivity.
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
import com.iqiyi.cola.main.data.TitleCardData
import me.drakeet.multitype.ItemViewBinder

class TitleCardDelegate : ItemViewBinder<TitleCardData, TitleCardDelegate.TitleCardHolder>() {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): TitleCardHolder {
        val root = inflater.inflate(R.layout.card_title, parent, false)
        return TitleCardHolder(root)
    }

    override fun onBindViewHolder(holder: TitleCardHolder, item: TitleCardData) {
        holder.bind(item)
    }

    class TitleCardHolder(itemView: View) : BaseViewHolder<TitleCardData>(itemView) {

        override fun bind(data: TitleCardData) {
            itemView.findViewById<TextView>(R.id.titleTv)!!.text = data.title
            // Both branches set visibility because holders are recycled: a row bound without
            // newModule must hide a label that an earlier binding left visible.
            if (data.newModule != null) {
                itemView.findViewById<TextView>(R.id.guideRL)!!.visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.guideRL)!!.text = data.newModule.title
            } else {
                itemView.findViewById<TextView>(R.id.guideRL)!!.visibility = View.GONE
            }
            // A single stateless listener object is shared by all holders. It takes the context
            // from the tapped view and holds no row data, so assigning it again on every bind
            // creates nothing new.
            itemView.findViewById<TextView>(R.id.guideRL)!!.setOnClickListener(TitleGuideClickListener)
        }


        private object TitleGuideClickListener : View.OnClickListener {
            override fun onClick(v: View) {
                v.context.startActivity(Intent(v.context, GuideActivity::class.java))
            }
        }
    }
}
