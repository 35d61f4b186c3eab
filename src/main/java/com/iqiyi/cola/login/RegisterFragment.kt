/*
 * Shows the phone number form of the login flow. On the get-code tap it passes the trimmed number
 * and the type code from its arguments to the LoginActivity presenter. When onCodeRequested is
 * called, it asks the activity to open the code page.
 */
package com.iqiyi.cola.login

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import com.iqiyi.cola.R

/**
 * The phone number page: asks for an SMS code, then the code page opens.
 */
class RegisterFragment : Fragment() {

    /**
     * Read from the arguments on every access, and 1 when the arguments or the key are missing.
     */
    private val typeCode: Int
        get() = arguments?.getInt(KEY_TYPE_CODE, 1) ?: 1

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = inflater.inflate(R.layout.fragment_login_register, container, false)
        val phone = root.findViewById<EditText>(R.id.loginPhone)
        // Does nothing when the host is not a LoginActivity or has no presenter.
        root.findViewById<View>(R.id.loginGetCode).setOnClickListener {
            (activity as? LoginActivity)?.presenter?.requestCode(typeCode, phone.text.toString().trim())
        }
        return root
    }

    fun onCodeRequested(typeCode: Int, phoneNumber: String) {
        (activity as? LoginActivity)?.showVerifyCode(typeCode, phoneNumber)
    }

    companion object {
        private const val KEY_TYPE_CODE = "com.iqiyi.cola.login.RegisterFragment.typeCode"

        fun newInstance(typeCode: Int) = RegisterFragment().apply {
            arguments = Bundle().apply { putInt(KEY_TYPE_CODE, typeCode) }
        }
    }
}
