package com.iqiyi.cola.adventure

import android.content.Context
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.Toast
import com.google.gson.GsonBuilder
import com.iqiyi.cola.R
import com.iqiyi.cola.profile.Counter
import com.iqiyi.converter.gson.GsonConverterFactory
import com.iqiyi.error.rx.call.adapter.RxCallAdapterFactory
import com.iqiyi.net.ApiClient
import com.iqiyi.net.ApiConfig
import com.iqiyi.net.BooleanAdapter
import com.iqiyi.net.toResult
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import org.greenrobot.eventbus.EventBus
import retrofit2.Retrofit

/**
 * Page 0 of the adventure wizard: the reward the loser has to send. The text is made into an
 * adventure by /v1/adventure/generate; the text and the new adventure id go into the wizard's
 * drafts, and Counter(1) moves the wizard on to the game page.
 */
class AdventureRewardFragment : Fragment() {

    companion object {
        fun newInstance(): AdventureRewardFragment = AdventureRewardFragment()
    }

    private val disposables = CompositeDisposable()

    // One client and Retrofit pair is cached per base url, as the other adventure pages do.
    private val adventureApi: AdventureApi = run {
        val baseUrl = ApiConfig.baseUrl
        var clientPair = ApiClient.clients[baseUrl]
        if (clientPair == null) {
            val client = ApiClient.createClient()
            val retrofit = Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create(GsonBuilder()
                            .registerTypeAdapter(Boolean::class.java, BooleanAdapter()).create()))
                    .addCallAdapterFactory(RxCallAdapterFactory.create())
                    .build()
            clientPair = Pair(client, retrofit)
            ApiClient.clients[baseUrl] = clientPair
        }
        clientPair.second.create(AdventureApi::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.adventure_reward_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val preferences = activity?.getSharedPreferences("com.iqiyi.cola.main.ChatFragment", Context.MODE_PRIVATE)
        val input = view.findViewById<EditText>(R.id.rewardInput)
        input.setText(preferences?.getString("AdventureOneStepFragmentContent", null))
        val next = view.findViewById<Button>(R.id.bt_next)
        next.setOnClickListener {
            val content = input.text.toString().trim()
            if (content.isEmpty()) {
                Toast.makeText(context, R.string.adventure_reward_empty, Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            // Disabled while the request runs, so one tap makes one adventure.
            next.isEnabled = false
            adventureApi.generateText(content).toResult()
                    .subscribeBy(onError = {
                        next.isEnabled = true
                        Toast.makeText(context, it.message, Toast.LENGTH_LONG).show()
                    }, onSuccess = {
                        next.isEnabled = true
                        preferences?.edit()
                                ?.putString("AdventureOneStepFragmentContent", content)
                                ?.putString("AdventureSecondStepFragmentAdventureId", it.adventureId.toString())
                                ?.apply()
                        EventBus.getDefault().post(Counter(1))
                    })
                    .addTo(disposables)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        disposables.dispose()
    }
}
