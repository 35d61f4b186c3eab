/*
 * Inflates a tab whose image button opens the find-people screen. The screen opens only when the
 * network is up and the user is logged in; a logged-out user is sent into login instead, and an
 * offline user sees a toast. Once the view exists, the fragment subscribes to the app config and
 * loads the new game index when keyboard control is 0. That subscription lives in a
 * CompositeDisposable that is created on attach and disposed on detach.
 */
package com.iqiyi.cola.main

import android.content.Context
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Toast
import com.iqiyi.cola.QYGameApp
import com.iqiyi.cola.R
import com.iqiyi.cola.game.asset.GameAssetManager
import com.iqiyi.cola.passport.PassportFacade
import com.iqiyi.cola.util2.LoginManager
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo

class FindPeopleFragment : Fragment() {

    /**
     * This is created in onAttach and disposed in onDetach, so subscriptions added in
     * onViewCreated are cancelled when the fragment detaches; anything added after disposal is
     * disposed at once.
     */
    private lateinit var compositeDisposable: CompositeDisposable

    private var rootView: View? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.find_people_tab_layout, container, false)

        rootView?.findViewById<ImageView>(R.id.find_people)?.setOnClickListener {
            // Relies on the fragment still being attached when the click arrives, since context!!
            // and activity!! throw otherwise.
            if (LoginManager.isNetworkAvailable(context!!)) {
                if (PassportFacade.isLoggedIn()) {
                    FindPeopleActivity.start(activity!!)
                } else {
                    // When not logged in, the screen is not opened; control passes to the passport
                    // flow instead.
                    PassportFacade.initWithContext(activity)
                }
            } else {
                Toast.makeText(context, getString(R.string.no_net), Toast.LENGTH_LONG).show()
            }
        }

        return rootView
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        compositeDisposable = CompositeDisposable()
    }

    override fun onDetach() {
        super.onDetach()
        compositeDisposable.dispose()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The cast assumes the application object is a QYGameApp; any other type throws
        // ClassCastException here.
        val loginSource = (activity?.applicationContext as QYGameApp).loginSource

        // Loads the new game index once the app config reports keyboard control as 0
        loginSource.getAppConfig()
                .filter { it.keyboardControl == 0 }
                .flatMapSingleElement {
                    // Runs only when the filter passes; a config that fails it completes without
                    // loading, and errors from either step reach the stack-trace handler below.
                    GameAssetManager.getInstance(context!!)
                            .loadNewGameIndex()
                }
                .subscribe({ }, { e ->
                    e.printStackTrace()
                })
                .addTo(compositeDisposable)
    }
}
