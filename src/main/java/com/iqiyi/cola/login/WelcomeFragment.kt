/*
 * Inflates the welcome page, and on a phone button tap asks a host that implements
 * LoginContract.View2 to show page 1; any other host ignores the tap.
 */
package com.iqiyi.cola.login

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.iqiyi.cola.R

/**
 * The login's first page: one button leads to the phone number page.
 */
class WelcomeFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = inflater.inflate(R.layout.fragment_login_welcome, container, false)
        root.findViewById<View>(R.id.loginPhoneButton).setOnClickListener {
            (activity as? LoginContract.View2)?.showPage(1)
        }
        return root
    }
}
