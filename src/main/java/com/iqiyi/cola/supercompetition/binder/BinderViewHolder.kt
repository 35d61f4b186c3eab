/*
 * Gives binder classes a ViewHolder base that carries its DATA type parameter.
 */
package com.iqiyi.cola.supercompetition.binder

import android.view.View
import com.iqiyi.cola.base.BaseRecyclerAdapter

abstract class BinderViewHolder<DATA>(itemView: View) : BaseRecyclerAdapter.BaseViewHolder<DATA>(itemView)
