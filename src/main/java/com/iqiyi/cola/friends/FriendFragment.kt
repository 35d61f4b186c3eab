/*
 * Shows the user's friends in a list and opens the friend-request and contact-finder screens. The
 * friend list is fetched again on every resume, kept in the friends field and handed to the
 * adapter, whose item clicks read the same field to open a profile. The contact finder opens at
 * once when the contacts permission is already held; otherwise the tip dialog's allow callback
 * requests it, and onRequestPermissionsResult opens the finder once it is granted. Loads started
 * for a view are disposed when that view is destroyed.
 */
package com.iqiyi.cola.friends

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.iqiyi.cola.GlideApp
import com.iqiyi.cola.R
import com.iqiyi.cola.chatsdk.api.model.ChatService
import com.iqiyi.cola.friends.widget.WrapContentLinearLayoutManager
import com.iqiyi.cola.models.User
import com.iqiyi.cola.user.UserProfileActivity
import com.iqiyi.net.Pageable
import com.iqiyi.view.ImageCircleView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable

/**
 * The "好友" page of the chat tab: the user's friends from /v1/friend/getUserFriends, plus entries
 * for friend requests and for finding friends in the phone book (asks for the contacts
 * permission first, explained by PermissionTipDialog).
 */
class FriendFragment : Fragment() {

    /**
     * Cleared, not disposed, in onDestroyView, so the same container still accepts the loads of a
     * view that is created again.
     */
    private val disposables = CompositeDisposable()
    /**
     * The list the adapter shows and the click handler indexes; its contents are replaced as a
     * whole on each successful load.
     */
    private val friends = ArrayList<User>()
    private var adapter: BaseListAdapter<User>? = null
    private var emptyView: View? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_friend_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        emptyView = view.findViewById(R.id.friend_empty)
        view.findViewById<View>(R.id.friend_notify_entry).setOnClickListener {
            startActivity(Intent(context, ColaMsgNotifyActivity::class.java))
        }
        view.findViewById<View>(R.id.mail_list_entry).setOnClickListener { openMailList() }

        val recyclerView = view.findViewById<RecyclerView>(R.id.friend_rv)
        recyclerView.layoutManager = WrapContentLinearLayoutManager(view.context)
        adapter = object : BaseListAdapter<User>() {
            override fun createItemViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<User> {
                return FriendViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.friend_list_item, parent, false))
            }
        }.apply {
            setOnItemClickListener(object : BaseListAdapter.OnItemClickListener {
                override fun onItemClick(position: Int) {
                    // A position outside the list, for example 5 with three friends, opens nothing
                    // instead of throwing.
                    friends.getOrNull(position)?.let {
                        UserProfileActivity.launch(context, it.colaId, true)
                    }
                }
            })
        }
        recyclerView.adapter = adapter
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so coming back from a profile or the request screen shows the
        // current friends; each call adds one more subscription.
        loadFriends()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        disposables.clear()
    }

    private fun loadFriends() {
        // Page 1 with a size of Int.MAX_VALUE asks for all friends in one page; the result moves
        // to the main thread because it updates views.
        disposables.add(ChatService.getInstance().fetchPagedUsers(Pageable.create(1, Int.MAX_VALUE))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ users ->
                    friends.clear()
                    friends.addAll(users)
                    adapter?.setItems(friends)
                    // The empty view changes only after a successful load; on an error the
                    // previous list and empty state stay as they were.
                    emptyView?.visibility = if (friends.isEmpty()) View.VISIBLE else View.GONE
                }, FriendListSilentErrorConsumer.INSTANCE))
    }

    private fun openMailList() {
        // Without a context the fragment is not attached, so the tap is ignored.
        val context = context ?: return
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
            startActivity(Intent(context, MailListFriendActivity::class.java))
        } else {
            // The system prompt is only requested from the dialog's allow callback, so the user
            // sees the explanation first.
            PermissionTipDialog.newInstance(PERMISSION_ADDRESS_BOOK, object : PermissionTipDialog.AllowCallback {
                override fun onAllow() {
                    requestPermissions(arrayOf(Manifest.permission.READ_CONTACTS), REQUEST_CONTACTS)
                }
            }).show(childFragmentManager, "PermissionTipDialog")
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // An empty grant array, as when the request is interrupted, and a denial both leave the
        // user on this page.
        if (requestCode == REQUEST_CONTACTS && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startActivity(Intent(context, MailListFriendActivity::class.java))
        }
    }

    private class FriendViewHolder(itemView: View) : BaseViewHolder<User>(itemView) {
        private val icon: ImageCircleView = itemView.findViewById(R.id.friend_icon)
        private val name: TextView = itemView.findViewById(R.id.friend_name)
        private val online: ImageView = itemView.findViewById(R.id.friend_online)

        override fun bind(item: User, position: Int) {
            name.text = item.nickName
            // Only the value 1 shows the online mark; any other value hides it.
            online.visibility = if (item.online == 1L) View.VISIBLE else View.GONE
            // The placeholder shows until the avatar has loaded.
            GlideApp.with(icon).load(item.userIcon).placeholder(R.drawable.default_icon).into(icon)
        }
    }

    companion object {
        /** PermissionTipDialog's code for the address book. */
        private const val PERMISSION_ADDRESS_BOOK = 4099
        /**
         * Checked in onRequestPermissionsResult to recognise this fragment's contacts request.
         */
        private const val REQUEST_CONTACTS = 4099
    }
}
