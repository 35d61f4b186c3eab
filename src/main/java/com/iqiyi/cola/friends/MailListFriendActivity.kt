/*
 * Shows a list of contact entries and lets the user send or accept friend requests from each row.
 * onCreate builds the RecyclerView and adapter first, then creates a presenter that loads contacts
 * and calls back showContacts or showError, which switch between the list and the empty view. Each
 * row's button is styled from friendStatus. Tapping it calls ChatService, restyles that row on
 * success and asks the presenter to reload. onResume refreshes the current user, and onDestroy
 * disposes that query and detaches the presenter.
 */
package com.iqiyi.cola.friends

import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.iqiyi.cola.GlideApp
import com.iqiyi.cola.QYGameApp
import com.iqiyi.cola.R
import com.iqiyi.cola.base.BaseActivity
import com.iqiyi.cola.chatsdk.api.model.ChatService
import com.iqiyi.cola.chatsdk.model.ContactFriendItem
import com.iqiyi.cola.friends.MailListContract.MailListPresenter
import com.iqiyi.cola.friends.MailListContract.MailListView
import com.iqiyi.cola.friends.widget.ColaFriendEmptyView
import com.iqiyi.cola.models.User
import com.iqiyi.cola.user.UserProfileActivity
import com.iqiyi.cola.util2.LoginManager
import com.iqiyi.net.ApiException
import com.iqiyi.net.ErrorCode
import com.iqiyi.view.ImageCircleView
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.activity_mail_list_friend.close

class MailListFriendActivity : BaseActivity(), MailListView, View.OnClickListener {


    /**
     * Set to null in onDestroy, so any later presenter call through the safe call, such as
     * displayName, yields null.
     */
    private var presenter: MailListPresenter? = null

    private var adapter: BaseListAdapter<ContactFriendItem>? = null


    private var user: User? = null

    /**
     * Kept so the next onResume and onDestroy can dispose the previous user query before it is
     * replaced or abandoned.
     */
    private var userInfoDisposable: Disposable? = null

    /**
     * Backing list shared by the adapter and the row click handler, which indexes it by adapter
     * position, so both must hold the same order.
     */
    val users = ArrayList<ContactFriendItem>()

    /**
     * The getter runs findViewById on every access, so it is only valid after setContentView in
     * onCreate.
     */
    private val recyclerView: RecyclerView
        get() = findViewById(R.id.recyclerView)

    private val emptyView: ColaFriendEmptyView
        get() = findViewById(R.id.all_empty)


    /**
     * Used by the row buttons, while the presenter receives its own ChatService.getInstance()
     * result.
     */
    private val chatService = ChatService.getInstance()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mail_list_friend)
        close.setOnClickListener(this)
        setupRecyclerView()

        // Created after setupRecyclerView so the adapter already exists when showContacts delivers
        // results.
        presenter = MailListPresenterImpl(this, this, ChatService.getInstance())
        presenter?.loadContacts()


    }

    /**
     * Called after a successful add or accept so rows are rebuilt from freshly loaded statuses.
     */
    private fun loadData() {
        presenter?.loadContacts()
    }

    override fun onResume() {
        super.onResume()
        // Disposing first stops a new subscription from stacking on the old one at every resume.
        userInfoDisposable?.dispose()
        userInfoDisposable = (applicationContext as QYGameApp).loginSource.queryUserInfo()
                .subscribe({
                    user = it
                }, { it.printStackTrace() })
    }

    override fun onDestroy() {
        super.onDestroy()
        userInfoDisposable?.dispose()
        userInfoDisposable = null
        presenter?.detach()
        presenter = null
    }

    /**
     * An empty result only swaps visibility and leaves this.users and the adapter as they were. If
     * 3 contacts were shown and [] arrives, the empty view appears while the list still holds 3.
     */
    override fun showContacts(users: List<ContactFriendItem>) {
        if (users.isEmpty()) {
            recyclerView.visibility = View.GONE
            emptyView.visibility = View.VISIBLE
        } else {
            recyclerView.visibility = View.VISIBLE
            emptyView.visibility = View.GONE
            // Items are copied into this.users rather than kept as the given list, so item clicks
            // and the adapter read the same data.
            this.users.clear()
            this.users.addAll(users)
            adapter?.setItems(this.users)
        }
    }


    /**
     * The message is not shown. The error path looks the same as an empty result.
     */
    override fun showError(message: String) {
        recyclerView.visibility = View.GONE
        emptyView.visibility = View.VISIBLE
    }


    private fun setupRecyclerView() {
        recyclerView.layoutManager = LinearLayoutManager(this).apply {
            orientation = LinearLayoutManager.VERTICAL
        }
        adapter = object : BaseListAdapter<ContactFriendItem>() {
            override fun createItemViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<ContactFriendItem> {
                return ContactViewHolder(LayoutInflater.from(this@MailListFriendActivity).inflate(R.layout.mail_contact_list_item, parent, false))
            }

        }.apply {
            setOnItemClickListener(object : BaseListAdapter.OnItemClickListener {
                override fun onItemClick(position: Int) {
                    // The position is valid for users because the adapter was given this.users in
                    // showContacts. The colaId is passed as a string.
                    UserProfileActivity.launch(this@MailListFriendActivity, users[position].colaId.toString(), true)

                }

            })
        }

        recyclerView.adapter = adapter

    }

    /**
     * Looks the name up by phone number through the presenter, and returns null once the presenter
     * has been detached.
     */
    private fun displayName(userName: String): String? {
        return presenter?.getDisplayName(userName)
    }

    private inner class ContactViewHolder(itemView: View) : BaseViewHolder<ContactFriendItem>(itemView) {
        private val icon: ImageCircleView = itemView.findViewById(R.id.uesr_icon)
        private val name: TextView = itemView.findViewById(R.id.name)
        private val colaName: TextView = itemView.findViewById(R.id.cola_name)
        private val friendRelation: TextView = itemView.findViewById(R.id.friend_relation)
        private val onlineStatus: ImageView = itemView.findViewById(R.id.online_status)

        override fun bind(itemData: ContactFriendItem, position: Int) {
            // A missing phone becomes "" before the lookup.
            name.text = displayName(itemData.phone ?: "")
            colaName.text = getString(R.string.cola_name_contact) + itemData.nickName
            onlineStatus.visibility = if (itemData.isOnline) View.VISIBLE else View.GONE
            // Caches only the loaded resource on disk and shows the default icon until the image
            // arrives.
            GlideApp.with(this@MailListFriendActivity).load(itemData.userIcon).apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.RESOURCE).placeholder(R.drawable.default_icon)).into(icon)

            // The relation state decides how the action button looks and whether it can be tapped
            when (itemData.friendStatus) {
                // Status 0 gives an enabled add button, 1 a disabled waiting label, 2 an enabled
                // agree button and 3 a disabled added label. Any other value matches no branch, so
                // a recycled row keeps its previous style.
                0 -> {
                    friendRelation.apply {
                        isEnabled = true
                        visibility = View.VISIBLE
                        setBackgroundResource(R.drawable.cola_agree)
                        setText(R.string.cola_add_friend)
                        setTextColor(ContextCompat.getColor(this@MailListFriendActivity, R.color.color_4))
                    }
                }

                1 -> {
                    friendRelation.apply {
                        isEnabled = false
                        visibility = View.VISIBLE
                        setBackgroundResource(R.drawable.cola_add_friend_also_back)
                        setText(R.string.cola_wait_response)
                        setTextColor(ContextCompat.getColor(this@MailListFriendActivity, R.color.color_6))
                    }
                }

                2 -> {
                    friendRelation.apply {
                        isEnabled = true
                        visibility = View.VISIBLE
                        setBackgroundResource(R.drawable.cola_agree)
                        setText(R.string.cola_agree)
                        setTextColor(ContextCompat.getColor(this@MailListFriendActivity, R.color.color_4))
                    }
                }

                3 -> {
                    friendRelation.apply {
                        isEnabled = false
                        visibility = View.VISIBLE
                        setBackgroundResource(R.drawable.notify_read_back)
                        setText(R.string.cola_add_response)
                        setTextColor(ContextCompat.getColor(this@MailListFriendActivity, R.color.color_6))
                    }
                }

            }

            // The item is stored on the view so the click handler reads the item last bound to
            // this row, not the one bound when the listener was first set.
            friendRelation.tag = itemData

            friendRelation.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // Only statuses 0 and 2 trigger a request. Rows in 1 and 3 are disabled, and
                    // any other status does nothing.
                    val item = (v?.tag as ContactFriendItem)
                    when (item.friendStatus) {
                        0 -> {
                            // Offline taps show a toast and send no request.
                            if (LoginManager.isNetworkAvailable(this@MailListFriendActivity)) {

                                // On success the row is restyled at once, then reloaded so its
                                // status matches the server. On failure, only an ApiException with
                                // the timeout code shows a toast, and every other error is dropped
                                // silently.
                                chatService.addFriend(item.colaId.toString()).subscribe({
                                    showWaitResponse()
                                    loadData()

                                }, {

                                    if (it is ApiException) {
                                        if (it.code == ErrorCode.timeout.code)
                                            Toast.makeText(this@MailListFriendActivity, getString(R.string.net_time_out), Toast.LENGTH_LONG).show()
                                    }

                                })

                            } else {
                                Toast.makeText(this@MailListFriendActivity, getString(R.string.no_net), Toast.LENGTH_LONG).show()
                            }
                        }


                        2 -> {

                            if (LoginManager.isNetworkAvailable(this@MailListFriendActivity)) {

                                // Same flow as adding a friend, but it accepts the request and
                                // moves the row to the added style.
                                chatService.acceptFriend(item.colaId.toString()).subscribe({
                                    showAddResponse()
                                    loadData()

                                }, {
                                    if (it is ApiException) {
                                        if (it.code == ErrorCode.timeout.code)
                                            Toast.makeText(this@MailListFriendActivity, getString(R.string.net_time_out), Toast.LENGTH_LONG).show()
                                    }
                                })
                            } else {
                                Toast.makeText(this@MailListFriendActivity, getString(R.string.no_net), Toast.LENGTH_LONG).show()
                            }
                        }
                    }
                }
            }

            )
        }


        /**
         * Uses the same style as status 1, so the row looks unchanged when the reload brings back
         * that status.
         */
        private fun showWaitResponse() {
            friendRelation.apply {
                isEnabled = false
                visibility = View.VISIBLE
                setBackgroundResource(R.drawable.cola_add_friend_also_back)
                setText(R.string.cola_wait_response)
                setTextColor(ContextCompat.getColor(this@MailListFriendActivity, R.color.color_6))
            }
        }

        /**
         * Uses the same style as status 3, for the same reason after accepting.
         */
        private fun showAddResponse() {
            friendRelation.apply {
                isEnabled = false
                visibility = View.VISIBLE
                setBackgroundResource(R.drawable.notify_read_back)
                setText(R.string.cola_add_response)
                setTextColor(ContextCompat.getColor(this@MailListFriendActivity, R.color.color_6))
            }
        }

    }

    /**
     * Only the close view registers this listener, so any other id is ignored.
     */
    override fun onClick(v: View) {
        if (v.id == R.id.close) {
            this.finish()
        }
    }

}
