package com.iqiyi.cola.supercompetition.widget

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.support.design.widget.TabLayout
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import com.iqiyi.cola.R
import com.iqiyi.cola.ViewIds.Id
import com.iqiyi.cola.supercompetition.binder.LovePetRankTabBinder.TabItem
import com.iqiyi.cola.supercompetition.binder.LovePetRankTabBinder.Tabs

class LovePetRankTabLayout : ConstraintLayout {
    constructor(context: Context?) : this(context, null)
    constructor(context: Context?, attributeSet: AttributeSet?) : this(context, attributeSet, 0)
    constructor(
        context: Context?,
        attributeSet: AttributeSet?,
        defStyleAttr: Int
    ) : super(context, attributeSet, defStyleAttr) {

        LayoutInflater.from(context).inflate(R.layout.layout_love_pet_list_tablelayout, this)
    }

    private var selectionEnabled = true

    fun bindTabItems(item: Tabs, tabSelectHandler: ((Int, TabLayout.Tab) -> Unit)?) {
        // An equal tab count is taken to mean the tabs were already built. Only titles and
        // selection are refreshed, and selectTab keeps tabSelectHandler from firing.
        if (findViewById<TabLayout>(Id.tabLayout).tabCount == item.listTabName.size) {
            // 加过的，描述一遍
            item.listTabName.forEachIndexed { idx, tabItem ->
                findViewById<TabLayout>(Id.tabLayout).getTabAt(idx)?.text = tabItem.title
                if (tabItem.isSelected) selectTab(idx)
            }
        } else {
            findViewById<TabLayout>(Id.tabLayout).clearOnTabSelectedListeners()
            findViewById<TabLayout>(Id.tabLayout).removeAllTabs()
            item.listTabName.forEach { tabItem ->
                findViewById<TabLayout>(Id.tabLayout).addTab(
                    findViewById<TabLayout>(Id.tabLayout).newTab()
                        .setCustomView(R.layout.layout_love_pet_list_tab_item)
                        .setText(tabItem.title)
                        .also {
                            // Only the indicator is shown here. The TabLayout's own selected tab
                            // is set from this flag once the listener is attached.
                            if (tabItem.isSelected) {
                                it.customView?.findViewById<View>(R.id.tabItemIndicator)?.visibility =
                                    View.VISIBLE
                            }
                            // The tag carries the TabItem so the listener can write selection
                            // changes back into the model.
                            it.tag = tabItem
                        })
            }


            // The listener is attached after the tabs are added, so TabLayout's automatic
            // selection of the first added tab never invokes tabSelectHandler.
            findViewById<TabLayout>(Id.tabLayout).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener{
                override fun onTabReselected(tab: TabLayout.Tab) {
                    tab.customView?.findViewById<View>(R.id.tabItemIndicator)?.visibility = View.VISIBLE
                }

                override fun onTabUnselected(tab: TabLayout.Tab) {
                    (tab.tag as? TabItem)?.isSelected = false
                    tab.customView?.findViewById<View>(R.id.tabItemIndicator)?.visibility = View.INVISIBLE
                }

                override fun onTabSelected(tab: TabLayout.Tab) {
                    (tab.tag as? TabItem)?.isSelected = true
                    tab.customView?.findViewById<View>(R.id.tabItemIndicator)?.visibility = View.VISIBLE
                    // This is false only inside selectTab. Programmatic selection still updates
                    // the indicator and model but skips tabSelectHandler.
                    if (selectionEnabled)
                        tabSelectHandler?.invoke(tab.position, tab)
                }
            })
            item.listTabName.indexOfFirst { it.isSelected }.takeIf { it > 0 }?.let { selectTab(it) }

        }
    }

    // selects a tab without notifying the callback
    fun selectTab(idx: Int) {
        // select() dispatches listeners synchronously, so the flag only needs to cover that one
        // call.
        selectionEnabled = false
        findViewById<TabLayout>(Id.tabLayout).getTabAt(idx)?.select()
        selectionEnabled = true
    }

}
