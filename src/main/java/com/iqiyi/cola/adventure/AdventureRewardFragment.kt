package com.iqiyi.cola.adventure

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.media.MediaPlayer
import android.media.MediaRecorder
import android.net.Uri
import android.os.Bundle
import android.os.SystemClock
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.Toast
import com.airbnb.epoxy.EpoxyRecyclerView
import com.google.gson.GsonBuilder
import com.iqiyi.cola.R
import com.iqiyi.cola.adventure.model.Adventure
import com.iqiyi.cola.adventure.view.AdventureBlankItemViewModel
import com.iqiyi.cola.adventure.view.AdventureStepAudioViewModel
import com.iqiyi.cola.adventure.view.AdventureStepPhotoViewModel
import com.iqiyi.cola.adventure.view.AdventureStepTextViewModel
import com.iqiyi.cola.profile.Counter
import com.iqiyi.cola.user.utils.withModels
import com.iqiyi.converter.gson.GsonConverterFactory
import com.iqiyi.error.rx.call.adapter.RxCallAdapterFactory
import com.iqiyi.net.ApiClient
import com.iqiyi.net.ApiConfig
import com.iqiyi.net.BooleanAdapter
import com.iqiyi.net.toResult
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import org.greenrobot.eventbus.EventBus
import retrofit2.Retrofit
import java.io.File

/**
 * Page 0 of the adventure wizard: the reward the loser has to send, one of a text, a photo or a
 * voice recording. The chosen one is made into an adventure by /v1/adventure/generate; the reward
 * (the text, or the local file of the photo or voice) and the new adventure id go into the
 * wizard's drafts, and Counter(1) moves the wizard on to the game page.
 */
class AdventureRewardFragment : Fragment() {

    companion object {
        fun newInstance(): AdventureRewardFragment = AdventureRewardFragment()

        private const val TYPE_TEXT = 0
        private const val TYPE_PHOTO = 1
        private const val TYPE_AUDIO = 2
        private const val REQUEST_PICK_PHOTO = 1001
        private const val REQUEST_RECORD_AUDIO = 1002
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

    private var recyclerView: EpoxyRecyclerView? = null
    private var selectedType = TYPE_TEXT
    private var text = ""
    private var photoFile: File? = null
    private var audioFile: File? = null
    private var audioSeconds = 0L
    private var recorder: MediaRecorder? = null
    private var recordStart = 0L
    private var recording = false
    private var player: MediaPlayer? = null
    private var playing = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.adventure_reward_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val list = view.findViewById<EpoxyRecyclerView>(R.id.recyclerView)
        recyclerView = list
        list.withModels {
            AdventureStepTextViewModel()
                    .id("text")
                    .setOpen(selectedType == TYPE_TEXT)
                    .onAction { select(TYPE_TEXT) }
                    .onToggle { focused -> if (focused && selectedType != TYPE_TEXT) select(TYPE_TEXT) }
                    .onTextChanged2 { text = it }
                    .addTo(this)
            AdventureStepPhotoViewModel().apply {
                id("photo")
                setIsOpen(selectedType == TYPE_PHOTO)
                setIcon(photoFile?.let { Uri.fromFile(it) })
                setOnClickListener { select(TYPE_PHOTO) }
                setOnPlayListener { pickPhoto() }
                setOnRecordListener {
                    photoFile = null
                    list.requestModelBuild()
                }
            }.addTo(this)
            AdventureStepAudioViewModel().apply {
                id("audio")
                setIsOpen(selectedType == TYPE_AUDIO)
                // With no recording yet the row offers the record button, otherwise play and retry.
                setIsRecord(audioFile == null)
                setRecording2(recording)
                setPlaying2(playing)
                setDuration2(if (audioFile != null || recording) audioSeconds.toString() else "")
                setVoiceRes(if (recording) R.drawable.adventure_voice_1 else 0)
                setPlayVoiceRes(R.drawable.adventure_voice_2)
                setOnClickListener { select(TYPE_AUDIO) }
                setOnPlayListener { discardRecording() }
                setOnRecordListener { playRecording() }
                setOnTouchListener2 { _, event -> onRecordTouch(event) }
            }.addTo(this)
            AdventureBlankItemViewModel().id("blank").addTo(this)
        }

        val next = view.findViewById<Button>(R.id.bt_next)
        next.setOnClickListener { generate(next) }
    }

    private fun select(type: Int) {
        selectedType = type
        recyclerView?.requestModelBuild()
    }

    private fun pickPhoto() {
        select(TYPE_PHOTO)
        val intent = Intent(Intent.ACTION_PICK).setType("image/*")
        startActivityForResult(intent, REQUEST_PICK_PHOTO)
    }

    /**
     * The picked image is copied into the cache, so the upload and the draft use a plain file.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val uri = data?.data
        if (requestCode != REQUEST_PICK_PHOTO || resultCode != Activity.RESULT_OK || uri == null) {
            return
        }
        val ctx = context ?: return
        val target = File(ctx.cacheDir, "adventure_photo_${System.currentTimeMillis()}.jpg")
        try {
            ctx.contentResolver.openInputStream(uri)?.use { input ->
                target.outputStream().use { input.copyTo(it) }
            }
            photoFile = target
        } catch (e: Exception) {
            Toast.makeText(ctx, e.message, Toast.LENGTH_LONG).show()
        }
        recyclerView?.requestModelBuild()
    }

    /**
     * Press to record, release to stop. A recording shorter than one second is dropped.
     */
    private fun onRecordTouch(event: MotionEvent): Boolean {
        val ctx = context ?: return true
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                select(TYPE_AUDIO)
                if (ContextCompat.checkSelfPermission(ctx, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(arrayOf(Manifest.permission.RECORD_AUDIO), REQUEST_RECORD_AUDIO)
                    return true
                }
                startRecording(ctx)
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> if (recording) stopRecording()
        }
        return true
    }

    private fun startRecording(ctx: Context) {
        stopPlaying()
        val file = File(ctx.cacheDir, "adventure_voice_${System.currentTimeMillis()}.aac")
        try {
            recorder = MediaRecorder().apply {
                setAudioSource(MediaRecorder.AudioSource.MIC)
                setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS)
                setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
                setOutputFile(file.absolutePath)
                prepare()
                start()
            }
        } catch (e: Exception) {
            recorder?.release()
            recorder = null
            Toast.makeText(ctx, e.message, Toast.LENGTH_LONG).show()
            return
        }
        audioFile?.delete()
        audioFile = file
        audioSeconds = 0
        recordStart = SystemClock.elapsedRealtime()
        recording = true
        recyclerView?.requestModelBuild()
    }

    private fun stopRecording() {
        recording = false
        val elapsed = SystemClock.elapsedRealtime() - recordStart
        try {
            recorder?.stop()
        } catch (e: RuntimeException) {
            // stop throws when nothing was recorded; the file is dropped below
        }
        recorder?.release()
        recorder = null
        audioSeconds = elapsed / 1000
        if (audioSeconds < 1) {
            discardRecording()
        } else {
            recyclerView?.requestModelBuild()
        }
    }

    private fun discardRecording() {
        stopPlaying()
        audioFile?.delete()
        audioFile = null
        audioSeconds = 0
        recyclerView?.requestModelBuild()
    }

    private fun playRecording() {
        val file = audioFile ?: return
        if (playing) {
            stopPlaying()
            return
        }
        player = MediaPlayer().apply {
            setDataSource(file.absolutePath)
            setOnCompletionListener { stopPlaying() }
            prepare()
            start()
        }
        playing = true
        recyclerView?.requestModelBuild()
    }

    private fun stopPlaying() {
        player?.let {
            try {
                it.stop()
            } catch (e: IllegalStateException) {
            }
            it.release()
        }
        player = null
        if (playing) {
            playing = false
            recyclerView?.requestModelBuild()
        }
    }

    private fun generate(next: Button) {
        val request: Single<Adventure>
        val content: String
        when (selectedType) {
            TYPE_PHOTO -> {
                val file = photoFile
                if (file == null) {
                    Toast.makeText(context, R.string.adventure_reward_empty, Toast.LENGTH_SHORT).show()
                    return
                }
                val body = RequestBody.create(MediaType.parse("image/*"), file)
                request = adventureApi.generatePhoto(MultipartBody.Part.createFormData("file", file.name, body)).toResult()
                content = file.absolutePath
            }
            TYPE_AUDIO -> {
                val file = audioFile
                if (file == null || recording) {
                    Toast.makeText(context, R.string.adventure_reward_empty, Toast.LENGTH_SHORT).show()
                    return
                }
                val body = RequestBody.create(MediaType.parse("audio/*"), file)
                request = adventureApi.generateAudio(MultipartBody.Part.createFormData("file", file.name, body), audioSeconds).toResult()
                content = file.absolutePath
            }
            else -> {
                val reward = text.trim()
                if (reward.isEmpty()) {
                    Toast.makeText(context, R.string.adventure_reward_empty, Toast.LENGTH_SHORT).show()
                    return
                }
                request = adventureApi.generateText(reward).toResult()
                content = reward
            }
        }
        // Disabled while the request runs, so one tap makes one adventure.
        next.isEnabled = false
        val preferences = activity?.getSharedPreferences("com.iqiyi.cola.main.ChatFragment", Context.MODE_PRIVATE)
        request.subscribeBy(onError = {
            next.isEnabled = true
            Toast.makeText(context, it.message, Toast.LENGTH_LONG).show()
        }, onSuccess = {
            next.isEnabled = true
            preferences?.edit()
                    ?.putString("AdventureOneStepFragmentContent", content)
                    ?.putString("AdventureSecondStepFragmentAdventureId", it.adventureId.toString())
                    ?.apply()
            EventBus.getDefault().post(Counter(1))
        }).addTo(disposables)
    }

    override fun onPause() {
        super.onPause()
        if (recording) stopRecording()
        stopPlaying()
    }

    override fun onDestroy() {
        super.onDestroy()
        recorder?.release()
        recorder = null
        disposables.dispose()
    }
}
