/*
 * A screen where the user edits their nickname, gender, birthday and portrait, driven by a
 * PortraitContract presenter. onViewCreated builds a LoginPresenter from the application's
 * loginSource. The presenter then calls onAppConfigLoaded, which keeps the loaded user, fills the
 * views from the audit state and calls bindListeners. The Rx streams bound there write into
 * editedUserInfo and re-evaluate the submit button. Submit hands editedUserInfo to the presenter,
 * and onUserLoaded, onLoadError and onUploadFailed handle the outcome. Portrait changes go out to
 * SelectImageActivity and then through presenter.savePortrait, answered by onPortraitSelected or
 * onSaveError; every subscription lives in disposables until onDestroy.
 */
package com.iqiyi.cola.login

import android.app.Activity
import android.content.Intent
import android.graphics.Rect
import android.net.Uri
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.TouchDelegate
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.Toast
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.iqiyi.cola.GlideApp
import com.iqiyi.cola.QYGameApp
import com.iqiyi.cola.R
import com.iqiyi.cola.login.model.AppConfig
import com.iqiyi.cola.login.model.LoginSource
import com.iqiyi.cola.login.model.Portrait
import com.iqiyi.cola.models.User
import com.iqiyi.cola.util.hideKeyboard
import com.iqiyi.cola.util.DensityUtil
import com.iqiyi.cola.util.DensityUtils
import com.iqiyi.cola.util2.toConstellation
import com.iqiyi.cola.util2.throttleLastMainThread
import com.iqiyi.cola.util2.toAge
import com.iqiyi.cola.util2.toDate
import com.iqiyi.net.ApiException
import com.iqiyi.net.ErrorCode
import com.jakewharton.rxbinding2.view.RxView
import com.jakewharton.rxbinding2.widget.RxRadioGroup
import com.jakewharton.rxbinding2.widget.RxTextView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.subscribeBy
import kotlinx.android.synthetic.main.activity_edit_user_info.*
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

class EditUserInfoFragment: Fragment(),PortraitContract.View{

	/**
	 * Kept as one field so onUserLoaded can post the same instance that onDestroy removes;
	 * RESULT_OK tells the caller the edit finished.
	 */
	private val finishRunnable: () -> Unit = {
		activity?.setResult(Activity.RESULT_OK)
		activity?.finish()
	}

	override lateinit var presenter: PortraitContract.Presenter
	/**
	 * Set only in onAppConfigLoaded, as is editedUserInfo, so reading either earlier throws; the
	 * nickname filter compares against this unedited value.
	 */
	private lateinit var originUserInfo: User
	/**
	 * Copy that every input mutates and that submit sends, so originUserInfo keeps the loaded
	 * values.
	 */
	private lateinit var editedUserInfo: User
	/**
	 * Passed to SelectImageActivity as the current choice and replaced in onPortraitSelected.
	 */
	private var portrait: Portrait? = null
	private lateinit var loginSource: LoginSource

	override fun showMessage(message: String) {
		DensityUtils.showToast(this, message)
	}

	private val disposables = CompositeDisposable()

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
		return inflater.inflate(R.layout.activity_edit_user_info, container, false)
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		// Throws if the fragment has no activity, or if its application is not a QYGameApp.
		val app = activity?.application as QYGameApp
		loginSource = app.loginSource
		// The presenter exists only from here on, so presenter callbacks must not arrive before
		// onViewCreated.
		presenter = LoginPresenter(this, loginSource)
		presenter.dismissProgress()
		previousBtn.apply {
			disposables.add(RxView.clicks(this).throttleLastMainThread(1).subscribeBy(onNext = {
				activity?.onBackPressed()
			}))
			GlideApp.with(this).load(R.drawable.message_button_back).into(this)
		}
		userPortrait.apply {
			GlideApp.with(this).load(R.drawable.default_icon).into(this)
		}
	}

	override fun onAppConfigLoaded(appConfig: AppConfig, user: User) {
		originUserInfo = user
		editedUserInfo = user.copy()

		userPortrait.let { portraitView ->
			appConfig.defaultPortrait?.forEach {
				// Only warms Glide's cache for each default portrait; nothing is displayed.
				GlideApp.with(portraitView).load(it.uri).preload()
			}
		}

		val auditStatus = user.auditStatus
		user.auditStatus?.let { status ->
			if (status.auditNew == 1) {
				auditTipsView.visibility = View.VISIBLE
				// A forced user-info refresh whose results are ignored; it is still tracked in
				// disposables.
				disposables.add(loginSource.queryUserInfo2(refresh = true).subscribe({}, {}))
			}
			// Nickname still under review: show the pending one
			when (status.nickNameAuditStatus) {
				// Status 0 for either the nickname or the icon writes the same auditText, so
				// either field can set the tip.
				0 -> auditTipsView.text = status.auditText
				2 -> {
					// The pending nickname replaces the edited one, or becomes empty when absent.
					editedUserInfo.nickName = status.nickNameAudit ?: ""
					auditNickNameErrorTv.text = "昵称审核中"
				}
			}
			when (status.userIconAuditStatus) {
				0 -> auditTipsView.text = status.auditText
				2 -> userPortraitAuditText.visibility = View.VISIBLE
			}
		}

		// An icon under review (status 2) shows its pending URL if there is one, otherwise the
		// current userIcon. If parsing throws, for example on a null icon, the first default
		// portrait is used. Every branch builds type 1.
		val portrait = try {
			val auditIconUrl = auditStatus?.userIconAudit
			when (auditStatus?.userIconAuditStatus) {
				2 -> {
					if (auditIconUrl != null) {
						Portrait(1, Uri.parse(auditIconUrl))
					} else {
						Portrait(1, Uri.parse(editedUserInfo.userIcon))
					}
				}
				else -> {
					Portrait(1, Uri.parse(editedUserInfo.userIcon))
				}
			}
		} catch (e: Exception) {
			Portrait(1, appConfig.defaultPortrait!![0].uri)
		}
		this.portrait = portrait
		// The first default portrait is loaded as the thumbnail while the real one loads; like the
		// catch above, this needs defaultPortrait to be non-null and non-empty.
		GlideApp.with(userPortrait).load(this.portrait?.uri).thumbnail(GlideApp.with(userPortrait).load(appConfig.defaultPortrait!![0].uri)).into(userPortrait)

		nickNameEt.let {
			when {
				// 16 is the nickname limit used everywhere in this class; a 20-character name
				// keeps its first 16.
				editedUserInfo.nickName.length > 16 -> {
					editedUserInfo.nickName = editedUserInfo.nickName.subSequence(0, 16).toString()
				}
			}
			it.setText(editedUserInfo.nickName)
			it.setSelection(editedUserInfo.nickName.length)
		}

		// -1 means no gender chosen; any other unlisted value leaves the group as it is.
		genderSelector.run {
			when (editedUserInfo.sex) {
				-1 -> clearCheck()
				0 -> check(R.id.genderFemale)
				1 -> check(R.id.genderMale)
			}
		}

		selectAgaBtn.run {
			val birthday = editedUserInfo.birthday ?: "2000-01-01"
			this.text = getString(R.string.str_age_template, birthday.toConstellation(), birthday.toAge())
		}
		bindListeners()
	}

	private fun bindListeners() {
		nickNameEt.let {
			// skipInitialValue stops the text set in onAppConfigLoaded from counting as an edit.
			// The map also clears the audit error only while the field has focus.
			// showNickNameError must run before canSubmit, because canSubmit reads the error text.
			RxTextView.afterTextChangeEvents(it)
					.skipInitialValue()
					.map { event ->
						submitBtn.visibility = View.VISIBLE
						event.editable().toString().apply {
							if (activity?.currentFocus == nickNameEt) {
								auditNickNameErrorTv.text = ""
							}
							presenter.showProgress()
							editedUserInfo.nickName = this
							showNickNameError(this)
							submitBtn.isEnabled = canSubmit()
						}
					}
					.filter {
						// Only non-empty, changed nicknames of at most 16 characters reach the
						// subscriber.
						!TextUtils.isEmpty(it) && it != originUserInfo.nickName && it.length <= 16
					}
					.let {
						disposables.add(it.subscribeBy(onNext = { newNickName: String ->
							presenter.showMessage(newNickName)
						}))
					}
		}

		// Enlarge the touch area of the age button once it has been laid out
		selectAgaBtn.viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
			// Runs once, after layout, because it removes itself. The rectangle grows 10 pixels on
			// every side in parent coordinates and replaces any touch delegate already set on the
			// parent.
			override fun onPreDraw(): Boolean {
				val bounds = selectAgaBtn.run {
					val delegateArea = 10
					val left = left - delegateArea
					val top = top - delegateArea
					val right = right + delegateArea
					val bottom = bottom + delegateArea
					Rect(left, top, right, bottom)
				}
				val touchDelegate = TouchDelegate(bounds, selectAgaBtn)
				(selectAgaBtn.parent as View?)?.let {
					it.touchDelegate = touchDelegate
				}
				selectAgaBtn.viewTreeObserver.removeOnPreDrawListener(this)
				return true
			}
		})

		genderSelector.let {
			// The skipped initial value is the check made in onAppConfigLoaded. An id other than
			// the two genders, such as a cleared group, keeps the previous sex.
			disposables.add(RxRadioGroup.checkedChanges(it)
					.skipInitialValue()
					.map { checkedId ->
						submitBtn.visibility = View.VISIBLE
						checkedId
					}
					.subscribe { checkedId ->
						nickNameEt.hideKeyboard()
						nickNameEt.clearFocus()
						when (checkedId) {
							R.id.genderFemale -> {
								editedUserInfo.sex = 0
							}
							R.id.genderMale -> {
								editedUserInfo.sex = 1
							}
						}
						submitBtn.isEnabled = canSubmit()
					})
		}

		// Clicks within one second of an accepted click are dropped.
		disposables.add(RxView.clicks(selectAgaBtn).throttleFirst(1, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe {
			nickNameEt.hideKeyboard()
			nickNameEt.clearFocus()
			val calendar = Calendar.getInstance(Locale.CHINA).apply {
				time = (editedUserInfo.birthday ?: "2000-01-01").toDate()
			}
			val now = Date()
			// The range is 1900-01-01 to now, and a date after now is clamped to now. The month is
			// zero-based, hence +1, and nothing is zero-padded, so 5 March 1998 becomes
			// "1998-3-5".
			TimePickerBuilder(activity) { date, v ->
				submitBtn.visibility = View.VISIBLE
				calendar.time = date
				if (date.after(now)) {
					calendar.time = now
					val birthday = "${calendar.get(Calendar.YEAR)}-${calendar.get(Calendar.MONTH) + 1}-${calendar.get(Calendar.DAY_OF_MONTH)}"
					editedUserInfo.birthday = birthday
					selectAgaBtn.text = getString(R.string.str_age_template, birthday.toConstellation(), birthday.toAge())
				} else {
					val birthday = "${calendar.get(Calendar.YEAR)}-${calendar.get(Calendar.MONTH) + 1}-${calendar.get(Calendar.DAY_OF_MONTH)}"
					editedUserInfo.birthday = birthday
					selectAgaBtn.text = getString(R.string.str_age_template, birthday.toConstellation(), birthday.toAge())
				}
			}.setRangDate(Calendar.getInstance(Locale.CHINA).apply { set(1900, 0, 1) }, Calendar.getInstance(Locale.CHINA).apply { time = now })
					.setDate(calendar)
					.build().show()
		})

		userPortrait.let {
			// throttleLast emits the last click at the end of each one-second window, so the
			// picker opens after that delay.
			RxView.clicks(it)
					.throttleLast(1, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
					.let {
						// Request code 2000 must match the check in onActivityResult.
						disposables.add(it.subscribeBy(onNext = {
							nickNameEt.hideKeyboard()
							nickNameEt.clearFocus()
							val intent = Intent(context, SelectImageActivity::class.java)
							intent.putExtra("com.iqiyi.cola.login.SelectImageActivity.CURRENT_PORTRAIT", portrait)
							startActivityForResult(intent, 2000)
						}))
					}
		}
		// Only a non-empty nickname with a chosen sex is sent; the icon goes only if it is all
		// digits, and a missing birthday falls back to the default.
		RxView.clicks(submitBtn)
				.map { editedUserInfo }
				.filter { TextUtils.isEmpty(it.nickName).not() && -1 != it.sex }
				.subscribeBy(onNext = {
					presenter.showUploadResult(it.nickName, it.sex, it.birthday ?: "2000-01-01", if (TextUtils.isDigitsOnly(it.userIcon)) it.userIcon else "")
				}).let { disposables.add(it) }
	}

	/**
	 * Empty gives the empty-name message. Over 16 reports the excess, so 19 characters gives 3.
	 * Anything else clears the text. The !! throws if the fragment is detached.
	 */
	private fun showNickNameError(nickName: String) {
		val errorView = nickNameErrorTv.apply { setTextColor(ContextCompat.getColor(this@EditUserInfoFragment.context!!, R.color.color_29)) }
		when {
			nickName.isEmpty() -> {
				presenter.showProgress()
				errorView.text = "昵称不能为空"
			}
			nickName.length > 16 -> {
				errorView.text = String.format(Locale.CHINA, getString(R.string.str_template_input_nickname_exceed), nickName.length - 16)
			}
			else -> errorView.text = ""
		}
	}

	/**
	 * The empty-error check makes a server-side rejection from onUploadFailed block submit until
	 * the text is edited.
	 */
	private fun canSubmit(): Boolean {
		return TextUtils.isEmpty(editedUserInfo.nickName).not() && -1 != editedUserInfo.sex && editedUserInfo.nickName.length <= 16 && nickNameErrorTv.text == ""
	}

	/**
	 * A returned nickname that differs from the edited one means it is still in review. Either way
	 * the screen finishes 3.5 s later.
	 */
	override fun onUserLoaded(newUserInfo: User) {
		if (editedUserInfo.nickName != newUserInfo.nickName) {
			DensityUtils.showToast(this, "新昵称将在审核通过后正式生效", Toast.LENGTH_LONG)
		}
		DensityUtil.postDelayed(this, 3500L, finishRunnable)
	}

	override fun onLoadError(throwable: Throwable) {
		if (throwable is ApiException) {
			when (throwable.code) {
				ErrorCode.noNetwork.code -> {
					DensityUtils.toastRes(context, R.string.no_net)
				}
				ErrorCode.timeout.code -> {
					DensityUtils.toastRes(context, R.string.net_time_out)
				}
				else -> {
					DensityUtils.showToast(this, throwable.errMessage)
				}
			}
		} else {
			Toast.makeText(activity, R.string.toast_update_user_info_failed, Toast.LENGTH_LONG).show()
		}
	}

	/**
	 * Kind -1 shows the server message and disables submit until the next edit. Kind 0 re-reads
	 * the field and re-evaluates. Other kinds are ignored.
	 */
	override fun onUploadFailed(failedKind: Int, nickName: String, errorMessage: String) {
		when (failedKind) {
			-1 -> {
				nickNameErrorTv.text = errorMessage
				submitBtn.isEnabled = false
			}
			0 -> {
				val nickName = nickNameEt.text.toString()
				editedUserInfo.nickName = nickName
				showNickNameError(nickName)
				submitBtn.isEnabled = canSubmit()
			}
		}
	}

	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		super.onActivityResult(requestCode, resultCode, data)
		// Errors while reading the result are only printed.
		if (requestCode == 2000 && resultCode == Activity.RESULT_OK) {
			try {
				userPortraitAuditText.visibility = View.GONE
				data?.getParcelableExtra<Portrait>("com.iqiyi.cola.login.SelectImageActivity.RESULT")?.let {
					uploadPortrait(it)
				}
			} catch (e: Exception) {
				e.printStackTrace()
			}
		}
	}


	private fun uploadPortrait(portrait: Portrait) {
		userPortraitLoadingMask.visibility = View.VISIBLE
		userPortrait.apply {
			GlideApp.with(this).load(portrait.uri).preload()
		}
		// The edited icon is cleared so submit does not send the old one. The result of the save
		// arrives in onPortraitSelected or onSaveError, both of which hide the mask.
		editedUserInfo.userIcon = ""
		activity?.let {
			presenter.savePortrait(it.contentResolver, portrait)
		}
	}

	override fun onSaveError(throwable: Throwable) {
		userPortraitLoadingMask.visibility = View.GONE
		if (throwable is ApiException) {
			when (throwable.code) {
				ErrorCode.noNetwork.code -> {
					DensityUtils.toastRes(context, R.string.no_net)
				}
				ErrorCode.timeout.code -> {
					// A timeout shows the upload-failed message, not the timeout one.
					DensityUtils.toastRes(context, R.string.toast_upload_image_failed)
				}
				else -> {
					DensityUtils.showToast(this, throwable.errMessage)
				}
			}
		} else {
			DensityUtils.toastRes(context, R.string.toast_upload_image_failed)
		}
	}

	override fun onPortraitSelected(portrait: Portrait) {
		userPortraitLoadingMask.visibility = View.GONE
		// Type 1 portraits go through review, so the notice and the audit label are shown; other
		// types are only displayed.
		if (portrait.type == 1) {
			DensityUtils.showToast(this, "新头像将在审核通过后正式生效", Toast.LENGTH_LONG)
			userPortraitAuditText.visibility = View.VISIBLE
		}
		this.portrait = portrait
		userPortrait.apply {
			GlideApp.with(this).load(portrait.uri).into(this)
		}
	}

	override fun onDestroy() {
		super.onDestroy()
		// Cancels every subscription and any pending finishRunnable, so the activity is not
		// finished after this fragment is destroyed.
		disposables.dispose()
		DensityUtil.removeCallbacks(this, finishRunnable)
	}

	companion object
}
