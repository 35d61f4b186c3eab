/*
 * Binds search-result rows in a multitype list. onCreateViewHolder inflates card_search_result,
 * and onBindViewHolder passes each SearchResultItem to ResultViewHolder.bind. bind fills the
 * avatar, sex icon, nickname and id, and picks the friend-action views from friendStatus. Tapping
 * the row asks the app's loginSource for a User and opens the tapped user's profile in one of two
 * modes, depending on whether the ids match. Tapping the add-friend view sends a request through
 * ChatService; a flag set on each bind blocks further taps until that request ends, and callbacks
 * use boundItem to update only a row still showing the same item.
 */
package com.iqiyi.cola.search

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.hyphenate.easeui.EaseUI
import com.iqiyi.cola.GlideApp
import com.iqiyi.cola.QYGameApp
import com.iqiyi.cola.R
import com.iqiyi.cola.base.BaseRecyclerAdapter.BaseViewHolder
import com.iqiyi.cola.chatsdk.api.model.ChatService
import com.iqiyi.cola.chatsdk.source.RoomCategory
import com.iqiyi.cola.models.User
import com.iqiyi.cola.user.UserProfileActivity
import com.iqiyi.cola.util.DensityUtil
import com.iqiyi.cola.util.ScreenUtils
import com.iqiyi.net.ApiException
import com.iqiyi.view.ImageCircleView
import io.reactivex.functions.Consumer
import kotlin.jvm.internal.Ref
import me.drakeet.multitype.ItemViewBinder
import java.util.Locale

class SearchResultAdapter: ItemViewBinder<SearchResultItem, SearchResultAdapter.ResultViewHolder>() {

    /**
     * One holder is bound many times as the list recycles it, which is why the asynchronous
     * callbacks below check boundItem before touching views.
     */
    class ResultViewHolder(itemView: View) : BaseViewHolder<SearchResultItem>(itemView) {

        /**
         * The shared ChatService instance, taken once per holder; its addFriend call sends the
         * friend requests below.
         */
        private val currentUser = ChatService.getInstance()

        /**
         * The item most recently passed to bind. addFriend callbacks compare it by identity, so a
         * reply for an earlier item does not change a recycled row.
         */
        private var boundItem: SearchResultItem? = null

        /**
         * The row click handler keeps its own item, so the profile id stays fixed at bind time;
         * each bind installs a new listener.
         */
        class LoginClickListener(private val item: SearchResultItem) : View.OnClickListener {
            override fun onClick(v: View) {
                // The Context comes from the clicked view and goes to the consumer, which needs it
                // to launch the profile. The cast requires the application object to be QYGameApp.
                val context = v.context
                (context.applicationContext as QYGameApp).loginSource.queryUserInfo2()
                        .subscribe(ProfileOpenConsumer(context, this), ErrorIgnoringConsumer)
            }

            class ProfileOpenConsumer(private val context: Context,
                                      private val listener: LoginClickListener) : Consumer<User> {
                // Opens the profile; the own profile is opened without the "other user" mode
                override fun accept(user: User) {
                    // Ids are compared as strings after toString on the item's colaId, so a colaId
                    // of 123 matches a user colaId of "123". A null user colaId throws here.
                    if(user.colaId!! == listener.item.colaId.toString()) {
                        UserProfileActivity.launch(context, listener.item.colaId.toString(),false)
                    }else{
                        UserProfileActivity.launch(context, listener.item.colaId.toString(),true, RoomCategory.OTHER)
                    }
                }
            }

            /**
             * An empty error handler: a failed query neither opens a profile nor shows a message.
             */
            object ErrorIgnoringConsumer : Consumer<Throwable> {
                override fun accept(t: Throwable?) {

                }
            }
        }

        /**
         * Records the item as boundItem before any request can start, so callbacks from earlier
         * binds on this holder see a mismatch.
         */
        override fun bind(item: SearchResultItem) {
            boundItem = item
            itemView.setOnClickListener(LoginClickListener(item))
            GlideApp.with(itemView.findViewById<ImageCircleView>(R.id.avatar_icv))
                    .load(item.userIcon)
                    .into(itemView.findViewById<ImageCircleView>(R.id.avatar_icv))
            // 0 loads the female icon and 1 the male icon; any other value skips the load.
            when(item.sex){
                0->{
                    GlideApp.with(itemView.findViewById<ImageView>(R.id.sex_iv))
                            .load(R.drawable.ic_user_gender_female)
                            .into(itemView.findViewById<ImageView>(R.id.sex_iv))
                }
                1->{
                    GlideApp.with(itemView.findViewById<ImageView>(R.id.sex_iv))
                            .load(R.drawable.ic_user_gender_male)
                            .into(itemView.findViewById<ImageView>(R.id.sex_iv))
                }
            }

            itemView.findViewById<TextView>(R.id.nickname_tv)!!.text = item.nickName

            // Caps the nickname width at screen width minus 190 dp; with a 1080 px screen and
            // dpToPx returning 570, maxWidth is 510 px.
            itemView.findViewById<TextView>(R.id.nickname_tv)!!.maxWidth = ScreenUtils.getScreenWidth(itemView.context) - DensityUtil.dpToPx(itemView.context, 190F)

            // Formats the id into the str_sd_id_template resource under Locale.CHINA, so the
            // result does not follow the device locale's number formatting.
            itemView.findViewById<TextView>(R.id.cola_id_tv)!!.text = String.format(Locale.CHINA, itemView.context.getString(R.string.str_sd_id_template), item.colaId)

            // Statuses 0 and 2 show the add-friend view with the same click handler, 1 shows the
            // waiting label and 3 shows the arrow. Any other value leaves the three views as an
            // earlier bind set them.
            when(item.friendStatus){
                0->{
                    itemView.findViewById<TextView>(R.id.add_friend_tv)!!.visibility = View.VISIBLE
                    itemView.findViewById<TextView>(R.id.wait_reply_tv)!!.visibility = View.GONE
                    itemView.findViewById<ImageView>(R.id.right_in_iv)!!.visibility = View.GONE
                    // Blocks repeated requests while one is still pending
                    val clickable = Ref.BooleanRef()
                    // A new flag is made on every bind, so rebinding resets the guard even while
                    // an earlier request is pending; the lambda captures this one instance.
                    clickable.element = true
                    itemView.findViewById<TextView>(R.id.add_friend_tv)!!.setOnClickListener { view ->
                        if(clickable.element) {
                            clickable.element = false
                            // On success the row switches to the waiting state in place if it
                            // still shows this item; item.friendStatus itself is not changed.
                            currentUser.addFriend(item.colaId.toString(), EaseUI.getInstance().roomCategory)
                                    .subscribe({
                                        // === compares object identity, so an equal item from a
                                        // new result list does not pass. A failed check still
                                        // resets the flag below.
                                        if (boundItem === item) {
                                            itemView.findViewById<TextView>(R.id.add_friend_tv)!!.visibility = View.GONE
                                            itemView.findViewById<TextView>(R.id.wait_reply_tv)!!.visibility = View.VISIBLE
                                            itemView.findViewById<ImageView>(R.id.right_in_iv)!!.visibility = View.GONE
                                        }
                                        // Reset after success so the button works again if it is
                                        // shown again; it is hidden only when the identity check
                                        // passed.
                                        clickable.element = true
                                    },{
                                        // Only an ApiException shows a toast, with its errMessage;
                                        // any other failure is silent. Either way the flag is
                                        // reset, allowing a retry.
                                        if(it is ApiException){
                                            Toast.makeText(view.context, it.errMessage, Toast.LENGTH_LONG).show()
                                        }
                                        clickable.element = true
                                    })
                        }
                    }
                }
                // Status 1 shows only the waiting label, the same state a successful request
                // switches to.
                1->{
                    itemView.findViewById<TextView>(R.id.add_friend_tv)!!.visibility = View.GONE
                    itemView.findViewById<TextView>(R.id.wait_reply_tv)!!.visibility = View.VISIBLE
                    itemView.findViewById<ImageView>(R.id.right_in_iv)!!.visibility = View.GONE
                }
                // Same views and handler as status 0.
                2->{
                    itemView.findViewById<TextView>(R.id.add_friend_tv)!!.visibility = View.VISIBLE
                    itemView.findViewById<TextView>(R.id.wait_reply_tv)!!.visibility = View.GONE
                    itemView.findViewById<ImageView>(R.id.right_in_iv)!!.visibility = View.GONE
                    // Blocks repeated requests while one is still pending
                    val clickable = Ref.BooleanRef()
                    clickable.element = true
                    itemView.findViewById<TextView>(R.id.add_friend_tv)!!.setOnClickListener { view ->
                        if(clickable.element) {
                            clickable.element = false
                            currentUser.addFriend(item.colaId.toString(), EaseUI.getInstance().roomCategory)
                                    .subscribe({
                                        if (boundItem === item) {
                                            itemView.findViewById<TextView>(R.id.add_friend_tv)!!.visibility = View.GONE
                                            itemView.findViewById<TextView>(R.id.wait_reply_tv)!!.visibility = View.VISIBLE
                                            itemView.findViewById<ImageView>(R.id.right_in_iv)!!.visibility = View.GONE
                                        }
                                        clickable.element = true
                                    },{
                                        if(it is ApiException){
                                            Toast.makeText(view.context, it.errMessage, Toast.LENGTH_LONG).show()
                                        }
                                        clickable.element = true
                                    })
                        }
                    }
                }
                // Status 3 shows no action button, only the arrow view.
                3->{
                    itemView.findViewById<TextView>(R.id.add_friend_tv)!!.visibility = View.GONE
                    itemView.findViewById<TextView>(R.id.wait_reply_tv)!!.visibility = View.GONE
                    itemView.findViewById<ImageView>(R.id.right_in_iv)!!.visibility = View.VISIBLE
                }
            }
        }
    }

    /**
     * attachToRoot is false because the RecyclerView attaches the card itself.
     */
    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ResultViewHolder {
        val view = inflater.inflate(R.layout.card_search_result, parent, false)
        return ResultViewHolder(view)
    }

    /**
     * All view work happens in ResultViewHolder.bind.
     */
    override fun onBindViewHolder(holder: ResultViewHolder, item: SearchResultItem) {
        holder.bind(item)
    }
}
