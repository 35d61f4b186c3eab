/*
 * Bare RecyclerView holder that only keeps the item view passed in.
 */
package com.iqiyi.cola.user.widget

import android.support.v7.widget.RecyclerView
import android.view.View

class UserViewHolder(view: View) : RecyclerView.ViewHolder(view)
