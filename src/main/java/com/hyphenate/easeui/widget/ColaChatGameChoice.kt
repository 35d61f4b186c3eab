/*
 * Chat panel that pages through selectable games in grids. The constructor inflates the layout and
 * hooks the page indicator to the pager. It then filters the game list and builds one grid per
 * chunk on an io thread, and installs the grids in a ViewPager on the main thread. Each grid's
 * selection is forwarded to choiceGameItem, which is read at the moment of selection, so the
 * listener can be set after construction.
 */
package com.hyphenate.easeui.widget

import android.content.Context
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout

import com.hyphenate.easeui.R
import com.hyphenate.easeui.gameitem.ColaGameItem
import com.hyphenate.easeui.sound.CommonUtils
import com.hyphenate.easeui.widget.emojicon.EaseEmojiconIndicatorView
import com.iqiyi.cola.game.asset.GameAssetManager

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class ColaChatGameChoice : RelativeLayout {

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initViewPager()
        loadGameChoices()
    }

    /**
     * Stays null until loadGameChoices succeeds on the main thread.
     */
    var myPagerAdapter: GameGridPagerAdapter? = null
    /**
     * Filled in the io-thread map step and read on the main thread after observeOn. Each entry is
     * one pager page.
     */
    var colaChatGameGridViews: ArrayList<ColaChatGameGridView> = arrayListOf()
    var choiceGameItem: GameItemListener? = null

    interface GameItemListener {
        fun onGameItemSelected(colaGameItem: ColaGameItem)
    }

    /**
     * The value 8 in Single.just only starts the chain; map ignores it.
     */
    private fun loadGameChoices() {
        Single.just(8)
                .subscribeOn(Schedulers.io())
                .map { _ ->
                    val mGameList = ArrayList<ColaGameItem>()
                    val mGameDetailList = GameAssetManager.getInstance(context!!).gameDetails
                    for (gameDetail in mGameDetailList) {
                        // A game is dropped if either condition matches. For example, a 4-player
                        // game is excluded whatever its gameType.
                        if (gameDetail.playerNum != 4
                                && gameDetail.gameType != 2) {
                            //去掉 playerNum 为4 或 gameType 为2 的游戏
                            val colaGameItem = ColaGameItem(gameDetail)
                            mGameList.add(colaGameItem)
                        }
                    }

                    // Each chunk returned by splitList becomes one grid page, so the page count
                    // equals the number of chunks.
                    val colaGameItemsSection = CommonUtils.splitList(mGameList, 8)
                    for (items in colaGameItemsSection) {
                        val colaChatGameGridView = ColaChatGameGridView(context)
                        // The wrapper looks up choiceGameItem when a game is clicked, not when the
                        // grid is built, so a listener assigned later still receives selections.
                        colaChatGameGridView.setData(ArrayList(items), object : GameItemListener {
                            override fun onGameItemSelected(colaGameItem: ColaGameItem) {
                                choiceGameItem?.onGameItemSelected(colaGameItem)
                            }
                        })
                        colaChatGameGridViews.add(colaChatGameGridView)
                    }

                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // The indicator is sized to the page count before the adapter is attached. If
                    // loading fails, the error is only printed and the pager never gets an
                    // adapter.
                    this.findViewById<EaseEmojiconIndicatorView>(R.id.indicator_view).init(colaChatGameGridViews.size)
                    myPagerAdapter = GameGridPagerAdapter(colaChatGameGridViews)
                    findViewById<ViewPager>(R.id.viewpage).adapter = myPagerAdapter
                    myPagerAdapter!!.notifyDataSetChanged()

                }, { it.printStackTrace() })
    }

    private fun initViewPager() {
        LayoutInflater.from(context).inflate(R.layout.cola_chat_game_choice, this)
        this.findViewById<ViewPager>(R.id.viewpage).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            // Keeps the selected indicator dot in step with the visible page.
            override fun onPageSelected(position: Int) {
                this@ColaChatGameChoice.findViewById<EaseEmojiconIndicatorView>(R.id.indicator_view).selectTo(position)
            }

        })

    }

    /**
     * Holds the same list instance as the outer class. Each page is a prebuilt grid view that is
     * added on instantiateItem and removed on destroyItem. isViewFromObject matches because
     * instantiateItem returns the view itself as the key.
     */
    class GameGridPagerAdapter(colaChatGameGridViews: ArrayList<ColaChatGameGridView>) : PagerAdapter() {

        private val gridViews = colaChatGameGridViews

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val view = gridViews[position]
            container.addView(view)
            return view
        }

        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            return if(`object` is View) {
                `object` == view
            } else {
                false
            }
        }

        override fun getCount(): Int {
            return gridViews.size;
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            container.removeView(`object` as View)
        }
    }
}
