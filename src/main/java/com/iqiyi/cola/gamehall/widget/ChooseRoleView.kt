/*
 * A horizontal role picker that inflates its layout, sizes its child views as fractions of a
 * 750-unit screen width, and after bindRoles fills a RecyclerView with the roles plus three blank
 * trailing items. Selections come from three places: the arrow buttons, which step from the first
 * visible item; the scroll listener, which snaps when scrolling stops; and taps relayed by
 * roleAdapter. All three go through onRoleSelected, which notifies the caller, stores the index on
 * roleAdapter and scrolls to it. lockSelection depends on a stored index, then shrinks the list to
 * the chosen role and turns off arrows, scrolling and touches.
 */
package com.iqiyi.cola.gamehall.widget

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import com.iqiyi.cola.R
import com.iqiyi.cola.util.ScreenUtils
import com.iqiyi.cola.game.asset.RoleInfo
import com.iqiyi.cola.gamehall.GameHallTracker
import com.iqiyi.cola.log.Logger
import kotlinx.android.synthetic.main.choose_role_recyclerview.view.*
import me.drakeet.multitype.Items
import me.drakeet.multitype.MultiTypeAdapter

class ChooseRoleView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * Only the real roles, without the placeholders, so indexes below roles.size match adapter
     * positions.
     */
    private var roles: List<RoleInfo> = ArrayList()
    /**
     * Null until bindRoles sets it; onRoleSelected invokes it with the role and its position.
     */
    private var chooseListener: ((role: RoleInfo, position: Int) -> Unit)? = null
    /**
     * Lets the scroll listener select the last real role only once in a row; it is set back to
     * true as soon as an earlier item is focused.
     */
    private var autoScroll = true

    /**
     * Binds the role items and holds the selected index that lockSelection reads.
     */
    private val roleAdapter = RoleAdapter()

    private val scrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)
            // Acts only when scrolling stops. With 5 roles, a first visible position of 2 selects
            // role 2, and a position of 4 selects role 4 once. A position of 5 or more, which is a
            // placeholder, selects nothing.
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                Logger.log("!!!", "newState:$newState")

                val layoutManager = charactersList.layoutManager as SmoothScrollLinearLayoutManager
                val positionToFocus = layoutManager.findFirstVisibleItemPosition()
                if (positionToFocus < roles.size - 1) {
                    autoScroll = true

                    charactersList.smoothScrollToPosition(positionToFocus)
                    val adapter = recyclerView.adapter as MultiTypeAdapter
                    onRoleSelected(adapter.items[positionToFocus] as RoleInfo, positionToFocus)
                }
                // The snap scroll below ends in another idle state, and the cleared flag keeps
                // that state from selecting the last role again.
                if (positionToFocus == roles.size - 1 && autoScroll) {
                    autoScroll = false

                    charactersList.smoothScrollToPosition(positionToFocus)
                    val adapter = recyclerView.adapter as MultiTypeAdapter
                    onRoleSelected(adapter.items[positionToFocus] as RoleInfo, positionToFocus)
                }

                // When the last visible item is the last real role, the list is asked to scroll to
                // it again.
                val layoutManager1 = charactersList.layoutManager as SmoothScrollLinearLayoutManager
                val smoothPosition = layoutManager1.findLastVisibleItemPosition()
                if (smoothPosition == roles.size - 1) {
                    charactersList.smoothScrollToPosition(smoothPosition)
                }
            }
        }
    }

    init {
        LayoutInflater.from(context).inflate(R.layout.choose_role_recyclerview, this, true)

        // Each size is design units times screen width / 750; on a 1080 px screen the header width
        // is 1080 * 124 / 750 = 178.56, truncated to 178.
        choose_role_header.layoutParams.width = (ScreenUtils.getScreenWidth(context) * 124F / 750).toInt()
        choose_role_header.layoutParams.height = (ScreenUtils.getScreenWidth(context) * 122F / 750).toInt()

        bt_choose_role_left.layoutParams.width = (ScreenUtils.getScreenWidth(context) * 40F / 750).toInt()
        bt_choose_role_left.layoutParams.height = (ScreenUtils.getScreenWidth(context) * 52F / 750).toInt()
        (bt_choose_role_left.layoutParams as LayoutParams).leftMargin = (ScreenUtils.getScreenWidth(context) * 16F / 750).toInt()

        charactersList.layoutParams.width = (ScreenUtils.getScreenWidth(context) * 572F / 750).toInt()
        charactersList.layoutParams.height = (ScreenUtils.getScreenWidth(context) * 150F / 750).toInt()
        (charactersList.layoutParams as LayoutParams).leftMargin = (ScreenUtils.getScreenWidth(context) * 16F / 750).toInt()
        (charactersList.layoutParams as LayoutParams).topMargin = (ScreenUtils.getScreenWidth(context) * 8F / 750).toInt()

        bt_choose_role_right.layoutParams.width = (ScreenUtils.getScreenWidth(context) * 40F / 750).toInt()
        bt_choose_role_right.layoutParams.height = (ScreenUtils.getScreenWidth(context) * 52F / 750).toInt()
        (bt_choose_role_right.layoutParams as LayoutParams).leftMargin = (ScreenUtils.getScreenWidth(context) * 4F / 750).toInt()

        choose_role_footer.layoutParams.width = (ScreenUtils.getScreenWidth(context) * 690F / 750).toInt()
        choose_role_footer.layoutParams.height = (ScreenUtils.getScreenWidth(context) * 104F / 750).toInt()
    }

    /**
     * The parent's measure specs are overridden: on a 1080 px screen this gives 1212 x 207 px,
     * which is wider than the screen.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        setMeasuredDimension((ScreenUtils.getScreenWidth(context) * 842F / 750).toInt(), (ScreenUtils.getScreenWidth(context) * 144F / 750).toInt())
    }

    /**
     * The buttons, scroll listener, adapter and layout manager exist only after this runs, and the
     * casts in the other methods rely on them.
     */
    fun bindRoles(gameRoleList: List<RoleInfo>, onChooseListener: (RoleInfo, Int) -> Unit) {
        roles = gameRoleList
        chooseListener = onChooseListener
        setupViews()
    }

    private fun setupViews() {
        bt_choose_role_right.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                val layoutManager = charactersList.layoutManager as SmoothScrollLinearLayoutManager
                // Steps one item right of the first visible item. With 5 roles and 2 first
                // visible, role 3 is selected and the right arrow stays active because 3 < 4;
                // reaching 4 shows its unselected image.
                val positionToFocus = layoutManager.findFirstVisibleItemPosition() + 1
                if (positionToFocus <= roles.size - 1) {
                    charactersList.smoothScrollToPosition(positionToFocus)


                    onRoleSelected(roles[positionToFocus], positionToFocus)
                }

                bt_choose_role_left.setBackgroundResource(R.drawable.bt_choose_role_left)
                if (positionToFocus < roles.size - 1) {
                    bt_choose_role_right.setBackgroundResource(R.drawable.bt_choose_role_right)
                } else {
                    bt_choose_role_right.setBackgroundResource(R.drawable.bt_choose_role_unselected_right)
                }
            }
        })

        bt_choose_role_left.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                val layoutManager = charactersList.layoutManager as SmoothScrollLinearLayoutManager
                // Steps one item left. From first visible 0 the target is -1, so nothing is
                // selected and the left arrow shows its unselected image.
                val positionToFocus = layoutManager.findFirstVisibleItemPosition() - 1
                if (positionToFocus >= 0) {
                    charactersList.smoothScrollToPosition(positionToFocus)


                    onRoleSelected(roles[positionToFocus], positionToFocus)

                }

                bt_choose_role_right.setBackgroundResource(R.drawable.bt_choose_role_right)
                if (positionToFocus > 0) {
                    bt_choose_role_left.setBackgroundResource(R.drawable.bt_choose_role_left)
                } else {
                    bt_choose_role_left.setBackgroundResource(R.drawable.bt_choose_role_unselected_left)
                }
            }
        })

        charactersList.addOnScrollListener(scrollListener)

        charactersList.run {
            val adapter = MultiTypeAdapter()

            // The field instance is registered, so the selectedPosition written in onRoleSelected
            // is the one this binder holds. A tap is tracked and mapped back to its index with
            // indexOf on roles.
            adapter.register(RoleInfo::class.java, roleAdapter.apply {
                onRoleSelected = { role ->
                    GameHallTracker.trackRoleSelect()
                    this@ChooseRoleView.onRoleSelected(role, roles.indexOf(role))
                }
            })

            Items().also { items ->
                items.addAll(roles)
                // Empty placeholder roles after the real ones
                items.add(RoleInfo(-1, "", "", "", "", ""))
                // The blanks let the list scroll far enough for the last real roles to become the
                // first visible item, which the arrows and scroll listener treat as the focus.
                items.add(RoleInfo(-1, "", "", "", "", ""))
                items.add(RoleInfo(-1, "", "", "", "", ""))
                adapter.setItems(items)
            }

            setAdapter(adapter)

            // The other methods cast to this manager type, so it must stay
            // SmoothScrollLinearLayoutManager.
            setLayoutManager(SmoothScrollLinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false))
        }
    }

    /**
     * The caller is notified first, then the index is stored and every item is redrawn so the
     * highlight follows, then the list scrolls to the position.
     */
    private fun onRoleSelected(role: RoleInfo, position: Int) {
        chooseListener?.invoke(role, position)
        // The selection is kept on the role binder, not on this adapter instance. lockSelection
        // reads it from there.
        roleAdapter.selectedPosition = position
        charactersList.adapter!!.notifyDataSetChanged()
        charactersList.smoothScrollToPosition(position)

    }

    /**
     * Throws if roleAdapter.selectedPosition is not a valid index into roles.
     */
    fun lockSelection() {
        // Blocks both arrows and shows both in their unselected state.
        tv_role_tip.text = "锁定人物"
        bt_choose_role_right.isClickable = false
        bt_choose_role_left.isClickable = false
        bt_choose_role_left.setBackgroundResource(R.drawable.bt_choose_role_unselected_left)
        bt_choose_role_right.setBackgroundResource(R.drawable.bt_choose_role_unselected_right)
        val adapter = charactersList.adapter as MultiTypeAdapter
        Items().also { items ->
            items.add(roles[roleAdapter.selectedPosition])
            adapter.setItems(items)
        }
        adapter.notifyDataSetChanged()
        (charactersList.layoutManager as SmoothScrollLinearLayoutManager).setScrollEnabled(false)

        // Stops snapping and reselection, because the scroll listener would otherwise index past
        // the new one-item list.
        charactersList.removeOnScrollListener(scrollListener)

        // The added listener intercepts every touch, so taps on the remaining item no longer reach
        // roleAdapter.
        charactersList.addOnItemTouchListener(EmptyTouchListener())
    }

}
