/*
 * Shows the SMS code form for the phone number and type code given to newInstance, and sends
 * submit and resend taps to the LoginActivity presenter. It is then driven from outside:
 * onCountdown updates the resend button, and onUserLoaded sends the activity to profile editing or
 * to a finished login.
 */
package com.iqiyi.cola.login

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.iqiyi.cola.R
import com.iqiyi.cola.models.User

/**
 * The SMS code page: logs in with the code sent to the phone number; the resend button counts down.
 */
class VerifyFragment : Fragment() {

    private val phoneNumber: String
        get() = arguments?.getString(KEY_PHONE) ?: ""
    private val typeCode: Int
        get() = arguments?.getInt(KEY_TYPE_CODE, 1) ?: 1

    /**
     * Kept so that onCountdown can reach the button later; it stays null until onCreateView runs,
     * and until then onCountdown does nothing.
     */
    private var resend: TextView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = inflater.inflate(R.layout.fragment_login_verify, container, false)
        root.findViewById<TextView>(R.id.loginCodePhone).text = phoneNumber
        val code = root.findViewById<EditText>(R.id.loginCode)
        root.findViewById<View>(R.id.loginSubmit).setOnClickListener {
            (activity as? LoginActivity)?.presenter?.login(typeCode, phoneNumber, code.text.toString().trim())
        }
        resend = root.findViewById<TextView>(R.id.loginResend).apply {
            setOnClickListener { (activity as? LoginActivity)?.presenter?.requestCode(typeCode, phoneNumber) }
        }
        return root
    }

    fun onCountdown(left: Long) {
        resend?.apply {
            // Example: left = 30 disables the button and shows the countdown text with 30, while
            // left = 0 or less enables it with the plain resend text.
            isEnabled = left <= 0
            text = if (left > 0) getString(R.string.login_resend_countdown, left) else getString(R.string.login_resend)
        }
    }

    fun onUserLoaded(user: User?, accessToken: String?, needEdit: Boolean, type: Int) {
        val screen = activity as? LoginActivity ?: return
        // A missing user or token ends here without any navigation, as does a host that is not a
        // LoginActivity.
        if (user == null || accessToken == null) return
        if (needEdit) screen.openEditUserInfo() else screen.onLoginSuccess(user, accessToken)
    }

    companion object {
        private const val KEY_PHONE = "com.iqiyi.cola.login.VerifyFragment.phone"
        private const val KEY_TYPE_CODE = "com.iqiyi.cola.login.VerifyFragment.typeCode"

        fun newInstance(phoneNumber: String, typeCode: Int) = VerifyFragment().apply {
            arguments = Bundle().apply {
                putString(KEY_PHONE, phoneNumber)
                putInt(KEY_TYPE_CODE, typeCode)
            }
        }
    }
}
