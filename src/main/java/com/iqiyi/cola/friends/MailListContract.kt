package com.iqiyi.cola.friends

import com.iqiyi.cola.chatsdk.model.ContactFriendItem

/**
 * The phone-contacts friend finder: the view shows the cola users found for the numbers in the
 * phone book, the presenter looks them up and names each one as the phone book does.
 */
interface MailListContract {

    interface MailListView {
        fun showContacts(users: List<ContactFriendItem>)

        fun showError(message: String)
    }

    interface MailListPresenter {
        /**
         * Reads the phone book and asks the server which of its numbers belong to cola users.
         */
        fun loadContacts()

        /**
         * The phone book's name for a number, or the number itself when the book has none.
         */
        fun getDisplayName(userName: String): String?

        fun detach()
    }
}
