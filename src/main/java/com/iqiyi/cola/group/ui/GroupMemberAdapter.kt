/*
 * Lays out a group's members as icon tiles, followed by one tile for adding members. Positions
 * below members.size show a member. The one extra final position is bound with null, which the
 * holder treats as the add tile. Each tile sizes its icon from the screen width. A member tile
 * opens that user's profile. The add tile opens CreateGroupOrAddMemberActivity in add mode for
 * this chat room.
 */
package com.iqiyi.cola.group.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.iqiyi.cola.GlideApp
import com.iqiyi.cola.QYGameApp
import com.iqiyi.cola.R
import com.iqiyi.cola.chatsdk.source.RoomCategory
import com.iqiyi.cola.group.item.MemberIndexItem
import com.iqiyi.cola.models.User
import com.iqiyi.cola.user.UserProfileActivity
import com.iqiyi.cola.util.DensityUtil
import com.iqiyi.cola.util.ScreenUtils
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.group_info_contact_add.view.*
import kotlinx.android.synthetic.main.group_info_contact_item.view.*

class GroupMemberAdapter(context: Context,
                         private val chatRoomId: String,
                         private val members: List<MemberIndexItem>) : RecyclerView.Adapter<GroupMemberAdapter.MemberViewHolder>() {
    // View type 0 marks member rows and addItemType 1 marks the trailing add tile.
    private var itemType: Int = 0
    private val inflater = LayoutInflater.from(context)
    private val addItemType = 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MemberViewHolder {
        // getItemViewType only returns 0 or 1. Any other value falls back to the member layout.
        when (viewType) {
            itemType -> {
                return MemberViewHolder(inflater.inflate(R.layout.group_info_contact_item, parent, false))
            }
            addItemType -> {
                return MemberViewHolder(inflater.inflate(R.layout.group_info_contact_add, parent, false))
            }
            else -> {
                return MemberViewHolder(inflater.inflate(R.layout.group_info_contact_item, parent, false))
            }
        }
    }

    // One extra position at the end for the add-member entry
    override fun getItemCount(): Int = members.size + 1

    // With three members, positions 0–2 are members and position 3 is the add tile.
    override fun getItemViewType(position: Int): Int {
        return if (position < members.size) {
            itemType
        } else {
            addItemType
        }
    }

    override fun onBindViewHolder(holder: MemberViewHolder, position: Int) {
        // Mirrors getItemViewType, so the null item always lands in a holder inflated from the add
        // layout.
        if (position < members.size) {
            holder.bind(chatRoomId,members[position])
        } else {
            holder.bind(chatRoomId,null)
        }
    }

    class MemberViewHolder : RecyclerView.ViewHolder {
        constructor(itemView: View) : super(itemView)

        fun bind(chatRoomId: String, item: MemberIndexItem?) {
            val screenWidth = ScreenUtils.getScreenWidth(itemView.context)
            // A fifth of the screen width after 35 dp, less 20 dp of spacing. For example, on a
            // 1080 px screen at 3 px per dp: (1080 − 105) / 5 = 195, then 195 − 60 = 135 px.
            val iconWidth = (screenWidth - DensityUtil.dpToPx(itemView.context, 35f)) / 5
            val iconWidthFix = iconWidth - DensityUtil.dpToPx(itemView.context, 20f)
            if (item == null) {
                // The add icon gets the same square size as the member icons.
                itemView.add_contact_icv.layoutParams.width = iconWidthFix
                itemView.add_contact_icv.layoutParams.height = iconWidthFix
                // Passes the add type and chat room id so the next screen adds to this group.
                itemView.setOnClickListener {
                    val intent = Intent(itemView.context, CreateGroupOrAddMemberActivity::class.java)
                    intent.putExtra(CreateGroupOrAddMemberActivity.TYPE_TAG, CreateGroupOrAddMemberActivity.addType)
                    intent.putExtra(CreateGroupOrAddMemberActivity.CHAT_ROOM_ID_TAG, chatRoomId)
                    itemView.context.startActivity(intent)
                    (itemView.context as Activity).overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out)
                }
            } else {
                itemView.user_icon_icv.layoutParams.width = iconWidthFix
                itemView.user_icon_icv.layoutParams.height = iconWidthFix
                GlideApp.with(itemView.user_icon_icv)
                        .load(item.user.userIcon)
                        .placeholder(ContextCompat.getDrawable(itemView.context, R.drawable.default_icon))
                        .into(itemView.user_icon_icv)
                itemView.nick_name_tv.text = item.user.nickName
                itemView.setOnClickListener {
                    // The application must be a QYGameApp for this cast to succeed.
                    val colaApplication = itemView.context.applicationContext as QYGameApp
                    // Queries the logged-in user on every click to decide which profile mode to
                    // open.
                    colaApplication.loginSource.queryUserInfo2()
                            .subscribe(Consumer<User> {
                                // Compares as strings: a match opens the tapped user's profile
                                // with false, and any other user opens with true and the CHATGROUP
                                // category.
                                if (it.colaId == item.user.colaId.toString()) {
                                    UserProfileActivity.launch(itemView.context, item.user.colaId.toString(), false)
                                } else
                                    UserProfileActivity.launch(itemView.context, item.user.colaId.toString(), true, RoomCategory.CHATGROUP)
                            }, ErrorIgnorerC)

                }
            }

        }

        /**
         * Discards errors from the user query, so a failed query makes the click do nothing.
         */
        object ErrorIgnorerC : Consumer<Throwable> {
            override fun accept(t: Throwable) {
            }
        }
    }
}
