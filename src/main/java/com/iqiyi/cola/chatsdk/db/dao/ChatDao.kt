/*
 * Declares an empty data-access interface, so Room generates an implementation with no queries.
 */
package com.iqiyi.cola.chatsdk.db.dao

import android.arch.persistence.room.Dao

@Dao
interface ChatDao
