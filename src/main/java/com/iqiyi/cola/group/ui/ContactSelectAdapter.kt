/*
 * Shows a list of contacts that can be checked and keeps its own list of the selected ones.
 * onBindViewHolder gives each row a callback. When a row's click toggles its item, the callback
 * adds the item to selectedContacts or removes it, redraws every row, and passes the list to
 * selectCallback. The holder picks the icon from the item's flags and loads the avatar through
 * Glide.
 */
package com.iqiyi.cola.group.ui

import android.content.Context
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.iqiyi.cola.GlideApp
import com.iqiyi.cola.R
import com.iqiyi.cola.group.item.MemberIndexItem
import kotlinx.android.synthetic.main.group_contact_item.view.*

class ContactSelectAdapter(context: Context, private val contacts: List<MemberIndexItem>, private val selectCallback: (ArrayList<MemberIndexItem>) -> Unit) : RecyclerView.Adapter<ContactSelectAdapter.ContactViewHolder>() {
    private val inflater = LayoutInflater.from(context)
    // Filled only by toggles in this adapter. Items whose isChecked is already true in contacts
    // are not in it until clicked twice.
    private val selectedContacts = ArrayList<MemberIndexItem>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ContactViewHolder {
        return ContactViewHolder(inflater.inflate(R.layout.group_contact_item, parent, false))
    }

    override fun getItemCount(): Int = contacts.size

    override fun onBindViewHolder(holder: ContactViewHolder, position: Int) {
        holder.bind(contacts[position]) {
            // The item's isChecked has already been flipped by the listener, so it tells which way
            // to go. remove drops the first element equal to the item, and does nothing if none is
            // found.
            if (it.isChecked) selectedContacts.add(it) else selectedContacts.remove(it)
            // Rebinds every row so the tapped row's icon shows its new isChecked.
            notifyDataSetChanged()
            // Hands over the adapter's own list, not a copy, so later toggles change what the
            // receiver holds.
            selectCallback(selectedContacts)
        }
    }

    class ContactViewHolder : RecyclerView.ViewHolder {

        constructor(itemView: View) : super(itemView)

        fun bind(contactBean: MemberIndexItem, callback: (MemberIndexItem) -> Unit) {
            itemView.name_tv.text = contactBean.user.nickName
            // An item with isMember true always shows the default icon, whatever isChecked
            // holds, and its clicks are ignored.
            if (contactBean.isMember) {
                itemView.select_iv.setImageResource(R.drawable.chat_select_default)
            } else if (contactBean.isChecked) {
                itemView.select_iv.setImageResource(R.drawable.chat_select_sel)
            } else {
                itemView.select_iv.setImageResource(R.drawable.chat_select_notsel)
            }

            // A new listener is set on each bind, so a recycled view acts only on the item it
            // currently shows.
            itemView.setOnClickListener(ContactClickListener(contactBean, callback))
            // default_icon shows while the avatar loads and also when loading fails.
            GlideApp.with(itemView.user_icon)
                    .load(contactBean.user.userIcon)
                    .placeholder(ContextCompat.getDrawable(itemView.context, R.drawable.default_icon))
                    .error(ContextCompat.getDrawable(itemView.context, R.drawable.default_icon))
                    .into(itemView.user_icon)
        }

        class ContactClickListener(private val contactBean: MemberIndexItem, private val callback: (MemberIndexItem) -> Unit) : View.OnClickListener {
            override fun onClick(v: View?) {
                // Only items with isMember false toggle. The flip is made on the item object
                // itself, so the state survives rebinding.
                if (!contactBean.isMember) {
                    contactBean.isChecked = !contactBean.isChecked
                    callback(contactBean)
                }
            }

        }
    }
}
