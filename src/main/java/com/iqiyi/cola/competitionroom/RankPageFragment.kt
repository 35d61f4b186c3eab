/*
 * Shows a leaderboard with a weekly tab and a total tab, both fed by one board response. Each
 * onResume asks the presenter to refresh, and the presenter answers through onRoomInfo. onRoomInfo
 * caches the response and renders the entries for the selected board. Switching tabs only changes
 * selectedBoard and re-renders from the cached response, with no new request. onDestroyView
 * cancels pending requests before the view is torn down.
 */
package com.iqiyi.cola.competitionroom

import android.graphics.Typeface
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import com.iqiyi.cola.GlideApp
import com.iqiyi.cola.R
import com.iqiyi.cola.base.PageStateFragment
import com.iqiyi.cola.competitionroom.model.BoardRankItem
import com.iqiyi.cola.competitionroom.model.BoardResp
import com.iqiyi.cola.competitionroom.view.RankAdapter
import com.iqiyi.cola.user.UserProfileActivity
import kotlinx.android.synthetic.main.layout_rank_page.*
import me.drakeet.multitype.Items
import me.drakeet.multitype.MultiTypeAdapter

class RankPageFragment : PageStateFragment(), CompetitionRoomContract.CompetitionRoomView {

    override lateinit var presenter: CompetitionRoomContract.CompetitionRoomPresenter
    /**
     * Starts on the weekly board, so the first response renders the weekly entries unless the
     * right tab was checked first.
     */
    private var selectedBoard = week
    /**
     * Last response from onRoomInfo; while it is null, a tab switch only records the selection.
     */
    private var boardResp: BoardResp? = null

    companion object {
        /**
         * key is the lookup into compRoomRankInfoList; value is the tab's position.
         */
        val week = BoardType("WEEK", 0)
        val total = BoardType("TOTAL",1)
    }

    class BoardType(val key: String, val value: Int)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        /**
         * Created here because onResume and onDestroyView call the lateinit presenter, which would
         * throw if it were read before assignment.
         */
        presenter = RankPagePresenter(this)
    }

    override fun inflateContentView(inflater: LayoutInflater, parent: FrameLayout): View {
        return inflater.inflate(R.layout.layout_rank_page, parent, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        hideTitleBar()
        rankListRv.apply {
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)

            // renderRankList casts rankListRv.adapter back to MultiTypeAdapter, so the adapter
            // must stay of this type.
            adapter = MultiTypeAdapter().also {
                val decorator = RankAdapter()
                // Tapping a row opens that user's profile; a missing userInfo or colaId falls back
                // to an empty string.
                decorator.onItemClick = { rankItem ->
                    UserProfileActivity.launch(activity, rankItem.userInfo?.colaId ?: "", true)
                }
                it.register(BoardRankItem::class.java, decorator)
                // Gives the adapter an empty list so the RecyclerView can lay out before any
                // response arrives.
                it.items = Items()
            }
        }
        tabLeft.setText(R.string.board_weekly)
        tabRight.setText(R.string.board_total)
        // The checked tab picks the board and gets a bold label while the other goes normal; the
        // list is redrawn from the cached response.
        boardTab.setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.tabLeft -> {
                    selectBoard(week)
                    tabLeft.setTypeface(null, Typeface.BOLD)
                    tabRight.setTypeface(null, Typeface.NORMAL)
                }
                R.id.tabRight -> {
                    selectBoard(total)
                    tabLeft.setTypeface(null, Typeface.NORMAL)
                    tabRight.setTypeface(null, Typeface.BOLD)
                }
            }
        }
    }


    override fun onResume() {
        super.onResume()
        // Every resume reloads, so coming back to the page fetches fresh ranks.
        presenter.onRefresh()
    }

    private fun selectBoard(board: BoardType) {
        selectedBoard = board
        boardResp?.let { renderRankList(it) }
    }

    fun setValue(message: String) {
        
    }

    override fun onDestroyView() {
        // Cancelling before super means a late response no longer reaches onRoomInfo and its view
        // lookups once the view is gone.
        presenter.execute()
        super.onDestroyView()
    }

    override fun onRoomInfo(boardResp: BoardResp?) {
        this.boardResp = boardResp
        // A null response or null description sets the bottom text to null.
        bottomLayout.text = boardResp?.description
        // A null response leaves the current list as it was, but setState below still runs.
        boardResp?.let { renderRankList(it) }
        setState(1, false)
    }

    /**
     * Shared by the missing-map and missing-key cases; it also clears the personal rank row so the
     * previous board's row does not linger.
     */
    private fun showEmptyRank() {
        listEmptyContainer.visibility = View.VISIBLE
        GlideApp.with(this).load(R.drawable.emptystate_leaderboard_type_1).into(listEmptyIv)
        listEmptyTv.setText(R.string.rank_empty)
        mRankInfoView.clear()
    }

    /**
     * Builds a fresh Items list for selectedBoard, swaps it into the adapter and redraws
     * everything. Example: with selectedBoard total and a map holding only "WEEK", get("TOTAL") is
     * null, so showEmptyRank runs and the list ends empty.
     */
    private fun renderRankList(boardResp: BoardResp) {
        (rankListRv.adapter as MultiTypeAdapter).run {
            items.clear()
            // This local shadows the adapter's items inside run; the this.items below still means
            // the adapter property.
            val items = Items()
            // Each board is looked up by its key, whatever the number of entries.
            if (boardResp.compRoomRankInfoList != null) {

                val boardItem = boardResp.compRoomRankInfoList?.get(selectedBoard.key)
                // If the key is missing, the list empties, the empty state is shown and
                // mRankInfoView is cleared.
                if (boardItem != null) {
                    // A null rankInfoList counts as an empty board.
                    val rankItems = boardItem.rankInfoList.orEmpty()
                    if (rankItems.isNotEmpty()){
                        listEmptyContainer.visibility = View.GONE
                        items.addAll(rankItems)
                        // Without myRankInfo the row is cleared rather than left showing the
                        // previous board's rank.
                        boardItem.myRankInfo?.let { mRankInfoView.bindItem(it, true) } ?: mRankInfoView.clear()
                    }else{
                        // Same steps as showEmptyRank, applied when the key exists but holds no
                        // entries.
                        listEmptyContainer.visibility = View.VISIBLE
                        GlideApp.with(this@RankPageFragment).load(R.drawable.emptystate_leaderboard_type_1).into(listEmptyIv)
                        listEmptyTv.setText(R.string.rank_empty)
                        mRankInfoView.clear()
                    }
                } else {
                    showEmptyRank()
                }
            } else {
                showEmptyRank()
            }

            this.items = items
            // Full refresh, because the whole list was replaced.
            notifyDataSetChanged()
        }
    }
}
