/*
 * Shows one medal in a dialog whose layout and behaviour depend on the badge status. newInstance
 * puts the badge into the arguments, onCreate reads it back, onCreateView picks the layout, and
 * onViewCreated fills in the name, description and icon before styling the view by status. Status
 * -1 shows a dimmed medal with a close button, and status 1 shows the medal with a close button.
 * Status 0 adds a spinning background, a star animation and an OK button.
 */
package com.iqiyi.cola.user

import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v4.content.ContextCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieDrawable
import com.iqiyi.cola.GlideApp
import com.iqiyi.cola.R
import com.iqiyi.cola.user.model.Badge
import com.iqiyi.dialog.BaseDialogFragment
import com.iqiyi.uikit.widget.UIKitSpinView

class BadgeDialogFragment : BaseDialogFragment() {

    companion object {

        fun newInstance(badge: Badge): BadgeDialogFragment {
            val fragment = BadgeDialogFragment()
            val args = Bundle()
            args.putParcelable(ARG_BADGE, badge.copy())
            fragment.arguments = args
            return fragment
        }

        private const val ARG_BADGE = "com.iqiyi.cola.user.BadgeDialogFragment.Type"
    }

    private lateinit var mBadge: Badge

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.BadgeDialog)
        // The !! throws if the fragment was created without a badge argument, so instances have to
        // come from newInstance.
        mBadge = arguments?.getParcelable<Badge>(ARG_BADGE)!!
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val state = mBadge.status
        // Only status 0 gets layout_badge_state_0; null, -1, 1 and every other value use
        // layout_badge_state_1.
        val layoutRes = if (state == null || state != 0)
            R.layout.layout_badge_state_1
        else
            R.layout.layout_badge_state_0
        return inflater.inflate(layoutRes, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view!!.findViewById<TextView>(R.id.textLine2).text = mBadge.medalName
        view!!.findViewById<TextView>(R.id.textLine3).text = mBadge.medalDescription
        GlideApp.with(this)
            .load(mBadge.medalIcon)
            .into(view!!.findViewById(R.id.badgeIv))
        // A status outside -1, 0 and 1, or a null status, gets only the texts and the icon, with
        // no button set up to dismiss.
        val state = mBadge.status
        // && binds tighter than ||, so this branch covers exactly status -1 and status 1.
        if (state != null && state == -1 || state != null && state == 1) {
            // INVISIBLE, unlike GONE, keeps the space of the first line, so the layout does not
            // shift when the status is -1.
            view!!.findViewById<TextView>(R.id.textLine1).visibility = if (state == -1) {
                View.INVISIBLE
            } else View.VISIBLE
            GlideApp.with(this)
                .load(R.drawable.medal_popups_close)
                .into(view!!.findViewById<ImageView>(R.id.closeBtn))
            view!!.findViewById<ImageView>(R.id.closeBtn).setOnClickListener { v ->
                dismissAllowingStateLoss()
            }
            if (state == -1) {
                // Status -1 is drawn as not yet earned: a dimmed icon at alpha 0.4, different text
                // colors, and an extra line appended to the description saying the medal can then
                // be earned.
                view!!.findViewById<ImageView>(R.id.badgeIv).alpha = 0.4f
                view!!.findViewById<TextView>(R.id.textLine2).setTextColor(ContextCompat.getColor(context!!, R.color.color_6))
                view!!.findViewById<TextView>(R.id.textLine3).let {
                    it.setTextColor(ContextCompat.getColor(context!!, R.color.color_10))
                    it.append("\n")
                    it.append("即可获得勋章")
                }
            }
        } else if (state != null && state == 0) {
            view!!.findViewById<TextView>(R.id.textLine1).visibility = View.VISIBLE
            // The spinner gets a duration of 5000; with repeatCount 0 below, the star animation
            // from badge.zip plays once.
            view!!.findViewById<UIKitSpinView>(R.id.bgSpinnerView).duration = 5000
            view!!.findViewById<LottieAnimationView>(R.id.starsView).let {
                it.setAnimation("badge.zip")
                it.repeatMode = LottieDrawable.RESTART
                it.repeatCount = 0
                it.playAnimation()
            }
            view!!.findViewById<Button>(R.id.okBtn).setOnClickListener { v ->
                dismissAllowingStateLoss()
            }

        }
    }

}
