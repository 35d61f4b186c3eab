/*
 * Binds the champion-and-find-man card of a multitype list: an optional activity banner and an
 * animated competition-room entry. The binder inflates the card layout and delegates to
 * ChampionCardHolder.bind. The banner is shown only when the data carries an activity config with
 * a non-zero competitionActivityId, and tapping it sends a pingback and opens
 * PreCompetitionActivity. The entry plays a Lottie animation until one playback has finished.
 * Because animationEnded lives on the binder, once it is set every later bind of any holder shows
 * a static drawable instead.
 */
package com.iqiyi.cola.main.widget

import android.animation.Animator
import android.annotation.SuppressLint
import android.content.Intent
import android.support.v7.app.AppCompatActivity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.airbnb.lottie.LottieAnimationView
import com.iqiyi.cola.GlideApp
import com.iqiyi.cola.R
import com.iqiyi.cola.base.BaseRecyclerAdapter.BaseViewHolder
import com.iqiyi.cola.competitionroom.CompetitionHomeActivity
import com.iqiyi.cola.main.data.ChampionAndFindManData
import com.iqiyi.cola.passport.PassportFacade
import com.iqiyi.cola.pingback.PingbackManager2
import com.iqiyi.cola.supercompetition.PreCompetitionActivity
import me.drakeet.multitype.ItemViewBinder

class ChampionCardAdapter : ItemViewBinder<ChampionAndFindManData, ChampionCardAdapter.ChampionCardHolder>() {
    /**
     * Shared by all holders of this binder; only onAnimationEnd sets it to true, and nothing
     * resets it.
     */
    private var animationEnded: Boolean = false
    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ChampionCardHolder {
        val view = inflater.inflate(R.layout.card_champion_and_find_man, parent, false)
        return ChampionCardHolder(view)
    }

    override fun onBindViewHolder(holder: ChampionCardHolder, item: ChampionAndFindManData) {
        holder.bind(item)
    }

    inner class ChampionCardHolder(itemView: View): BaseViewHolder<ChampionAndFindManData>(itemView) {

        /**
         * Created once per holder and reused on every bind, so the entry's click behaviour does
         * not depend on the bound data.
         */
        private val competitionClickListener = View.OnClickListener {
            if (PassportFacade.isLoggedIn()) {
                CompetitionHomeActivity.start(it.context, "竞赛房")
            } else {
                PassportFacade.initWithContext(it.context)
            }
        }

        @SuppressLint("CheckResult")
        override fun bind(data: ChampionAndFindManData) {
            val activityConfig = data.activityConfig
            // Both checks gate the banner: a null config or an id of 0 hides it.
            if (activityConfig != null && activityConfig.competitionActivityId != 0) {

                itemView.findViewById<ImageView>(R.id.champion_iv)!!.visibility = View.VISIBLE
                GlideApp.with(itemView.findViewById<ImageView>(R.id.champion_iv))
                    .load(activityConfig.icon)
                    .placeholder(R.drawable.home_jinbiaosai_bitmap)
                    .error(R.drawable.home_jinbiaosai_bitmap)
                    .into(itemView.findViewById<ImageView>(R.id.champion_iv))
                itemView.findViewById<ImageView>(R.id.champion_iv)!!.setOnClickListener{
                    if (PassportFacade.isLoggedIn()) {
                        PingbackManager2.send(
                            PingbackManager2.buildPingback(
                                type = "20",
                                map = mapOf(
                                    "rpage" to "colaindex",
                                    "block" to "Colaindex_function",
                                    "t" to "20",
                                    "position" to "0",
                                    "rseat" to "supergame"
                                )
                            )
                        )
                        // The whole config is passed as an extra, so putExtra only accepts it if
                        // its type is Parcelable or Serializable.
                        itemView.context.startActivity(
                            Intent(
                                itemView.context,
                                PreCompetitionActivity::class.java
                            ).putExtra("EXTRA_ACTIVITY_CONFIG", activityConfig)
                        )
                    } else {
                        // This fallback casts the item's context to AppCompatActivity, so the card
                        // must be hosted by one or the cast throws ClassCastException.
                        PassportFacade.initWithContext(itemView.context as AppCompatActivity)
                    }
                }
            } else {
                itemView.findViewById<ImageView>(R.id.champion_iv)!!.visibility = View.GONE
                // Holders are recycled, so the listener is cleared here; otherwise a holder that
                // earlier showed a banner would keep launching with its old config.
                itemView.findViewById<ImageView>(R.id.champion_iv)!!.setOnClickListener(null)
            }
            // Until some playback has ended, every bind restarts the single-shot animation; after
            // that, Glide fills the same view with the static icon.
            if (!animationEnded) {
                itemView.findViewById<LottieAnimationView>(R.id.jingsaifang_iv)!!.apply {
                    setAnimation("competitionHome.zip")
                    loop(false)
                    playAnimation()
                    addAnimatorListener(object :Animator.AnimatorListener{
                        override fun onAnimationRepeat(animation: Animator?) {

                        }

                        override fun onAnimationEnd(animation: Animator?) {
                            animationEnded = true
                        }

                        override fun onAnimationCancel(animation: Animator?) {

                        }

                        override fun onAnimationStart(animation: Animator?) {

                        }
                    })
                }
            } else {
                GlideApp.with(itemView.context)
                    .load(R.drawable.home_icon_jingsaifang)
                    .into(itemView.findViewById<LottieAnimationView>(R.id.jingsaifang_iv))
            }
            itemView.findViewById<LottieAnimationView>(R.id.jingsaifang_iv)!!.setOnClickListener(competitionClickListener)
        }
    }
}
