/*
 * Fragment base that fills a template with title bar, loading, content and error containers and
 * shows one of the last three according to an integer state. onCreateView inflates the template
 * once and fills each container through overridable inflate hooks, where content is abstract. It
 * then seeds the error and empty messages and calls setState(STATE_LOADING). setState switches
 * visibility, optionally with fades, and uses the error container for both the empty and error
 * states, choosing which message it shows. Clicking the error container calls onRetry, which by
 * default goes back to loading.
 */
package com.iqiyi.cola.base

import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.iqiyi.cola.util2.NotchUtil
import com.iqiyi.uikit.R

/**
 * Base fragment with state of loading/content/empty/error and three template layouts.
 */
abstract class PageStateFragment : BaseFragment() {

    /**
     * setState compares against this value and returns early when it is unchanged.
     */
    open var currentState: Int = STATE_LOADING
    /**
     * Both messages are stored so setState can show the right one each time it enters EMPTY or
     * ERROR.
     */
    private var errorMessage: String = ""
    private var emptyMessage: String = ""

    //default error icon
    private var errorIconRes = R.drawable.ic_state_empty

    /**
     * Writes straight to errorText whatever the current state, so the shown text is whichever
     * message setter ran last until setState next enters EMPTY or ERROR.
     */
    fun setErrorMessage(errorMessage: String) {
        this.errorMessage = errorMessage
        errorText?.setText(errorMessage)
    }

    fun setEmptyMessage(emptyMessage: String) {
        this.emptyMessage = emptyMessage
        errorText?.setText(emptyMessage)
    }

    /**
     * Shows nothing until inflateErrorView has set errorIcon; after that Glide loads the resource
     * into it at once.
     */
    fun setErrorIconRes(iconRes: Int) {
        this.errorIconRes = iconRes
        errorIcon?.let {
            Glide.with(this).load(iconRes).into(it)
        }
    }

    /**
     * Assigned only in onCreateView; calling setState, setFullScreen or hideTitleBar before the
     * view exists throws UninitializedPropertyAccessException.
     */
    private lateinit var layoutTitleBar: FrameLayout
    private lateinit var layoutLoading: FrameLayout
    private lateinit var layoutContent: FrameLayout
    private lateinit var layoutError: FrameLayout

    /**
     * The setter is private, so an overriding inflateErrorView cannot assign it; errorText then
     * stays null and message updates are skipped.
     */
    var errorText: TextView? = null
        private set
    var errorIcon: ImageView? = null
        private set
    private var loadingText: TextView? = null
    private var loadingIcon: ImageView? = null

    /**
     * Set by the default inflateTitleBar; they stay null when a subclass supplies its own title
     * bar.
     */
    var leftButton: ImageView? = null
    var rightTextButton: TextView? = null
    var titleText: TextView? = null
    var titleBarView: View? = null
        private set

    /**
     * Kept after onDestroyView, so a later onCreateView returns the same tree and the inflate
     * hooks run once per fragment instance.
     */
    private var rootLayout: ConstraintLayout? = null


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootLayout?.let {
            return it
        }
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        val root = inflater.inflate(
                R.layout.fragment_base_container_template,
                container,
                false) as ConstraintLayout
        rootLayout = root

        layoutTitleBar = root.findViewById(R.id.titleBarContainer)!!
        // A null title bar hides its container, so the content below it starts at the title bar's
        // top edge.
        titleBarView = inflateTitleBar(inflater, layoutTitleBar)
        if (titleBarView == null) {
            layoutTitleBar.visibility = View.GONE
        }


        // On a notched device, the title bar grows by the top safe inset and is padded down by the
        // same amount. For example, a 48 px bar with an 80 px inset becomes 128 px, and its
        // children start 80 px down.
        if (useStatusBarPadding()) {
            activity?.let {
                if (NotchUtil.hasNotch(it)) {
                    val height = NotchUtil.getSafeInsetTop(it)
                    titleBarView?.layoutParams?.let { params ->
                        params.height = params.height + height
                        titleBarView?.setPadding(0, height, 0, 0)
                        titleBarView?.layoutParams = params
                    }
                }
            }
        }

        titleBarView?.let {
            attachToLayout(it, layoutTitleBar)
        }

        layoutLoading = root.findViewById(R.id.loadingContainer)!!
        val loading = inflateLoadingView(inflater, layoutLoading)
        // The default hooks inflate directly into the container, and attachToLayout then sees a
        // parent and adds nothing.
        attachToLayout(loading, layoutLoading)

        layoutContent = root.findViewById(R.id.contentContainer)!!
        val content = inflateContentView(inflater, layoutContent)
        attachToLayout(content, layoutContent)

        layoutError = root.findViewById(R.id.errorContainer)!!
        val error = inflateErrorView(inflater, layoutError)
        attachToLayout(error, layoutError)

        // The whole error container is the retry target, in both the error and empty states.
        layoutError.setOnClickListener { onRetry() }

        // Because both setters write to errorText, the text after these two calls is the empty
        // message until setState picks one.
        setErrorMessage(getString(R.string.str_page_loading_error_template))
        setEmptyMessage(getString(R.string.str_page_loading_empty_template))

        // Returns early while currentState still holds its initial STATE_LOADING, so the
        // containers keep the visibility set in the template.
        setState(STATE_LOADING)

        return rootLayout
    }

    /**
     * Adds only views with no parent. For example, a hook that inflates with attachToRoot false
     * gets its view added at MATCH_PARENT, while an already attached view is left where it is.
     */
    private fun attachToLayout(view: View?, layout: FrameLayout) {
        if (view?.parent == null) {
            layout.addView(view, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
        }
    }

    /**
     * Moves the top constraint of all three state containers between the parent's top, which
     * overlaps the title bar, and the title bar's bottom. The layout params are changed in place.
     */
    fun setFullScreen(fullScreen: Boolean) {
        if (fullScreen) {
            constrainToFullScreen(layoutContent)
            constrainToFullScreen(layoutLoading)
            constrainToFullScreen(layoutError)
        } else {
            constrainBelowTitleBar(layoutContent)
            constrainBelowTitleBar(layoutLoading)
            constrainBelowTitleBar(layoutError)
        }
        rootLayout?.requestFocus()
    }

    fun hideTitleBar() {
        layoutTitleBar.visibility = View.GONE
    }

    /**
     * Clears topToBottom so the view keeps only one top constraint; constrainBelowTitleBar does
     * the reverse.
     */
    private fun constrainToFullScreen(view: View) {
        val params = view.layoutParams as ConstraintLayout.LayoutParams
        params.topToTop = ConstraintLayout.LayoutParams.PARENT_ID
        params.topToBottom = ConstraintLayout.LayoutParams.UNSET
    }

    private fun constrainBelowTitleBar(view: View) {
        val params = view.layoutParams as ConstraintLayout.LayoutParams
        params.topToBottom = R.id.titleBarContainer
        params.topToTop = ConstraintLayout.LayoutParams.UNSET
    }

    open fun inflateTitleBar(inflater: LayoutInflater, parent: FrameLayout): View? {
        // inflate with a parent and attachToRoot left at its default returns the parent itself, so
        // the lookups below search the title bar container.
        val layout = inflater.inflate(R.layout.fragment_base_container_title_bar, parent)
        leftButton = layout.findViewById<ImageView>(R.id.leftBtn)
        rightTextButton = layout.findViewById<TextView>(R.id.rightTextBtn)
        titleText = layout.findViewById<TextView>(R.id.tv_title)
        // The back button forwards to the hosting activity's onBackPressed and does nothing when
        // the fragment is detached.
        layout.findViewById<ImageView>(R.id.leftBtn)!!.setOnClickListener {
            activity?.onBackPressed()
        }
        return layout
    }

    open fun inflateLoadingView(inflater: LayoutInflater, parent: FrameLayout): View {
        val layout = inflater.inflate(R.layout.fragment_base_container_loading, parent)
        val loadingIv = layout.findViewById<ImageView>(R.id.loadingIv)!!
        // Glide plays the GIF loading animation in the loading icon.
        Glide.with(loadingIv).asGif().load(R.drawable.anim_loading).into(loadingIv)
        loadingText = layout.findViewById(R.id.loadingTv)
        loadingIcon = layout.findViewById(R.id.loadingIv)
        return layout
    }

    open fun inflateErrorView(inflater: LayoutInflater, parent: FrameLayout): View {
        val layout = inflater.inflate(R.layout.fragment_base_container_error, parent)
        errorText = layout.findViewById(R.id.errorTv)
        errorIcon = layout.findViewById(R.id.errorIv)
        return layout
    }

    /**
     * The only hook subclasses must implement; a detached result is added to the content container
     * at MATCH_PARENT.
     */
    abstract fun inflateContentView(inflater: LayoutInflater, parent: FrameLayout): View

    /**
     * Called when page state is error and user clicked.
     */
    open fun onRetry() {
        // Only switches the page back to loading; a subclass that needs a reload overrides this
        // and starts the reload itself.
        setState(STATE_LOADING)
    }

    private fun useStatusBarPadding(): Boolean {
        return false
    }

    /**
     * For example, CONTENT to ERROR with animation fades content out and the error container in.
     * It then hides loading and content, shows the error container and sets errorText to
     * errorMessage.
     */
    fun setState(state: Int, withAnimation: Boolean = true) {
        val preState = currentState
        // Repeating the current state does nothing, so it neither restarts a fade nor refreshes
        // the message text.
        if (preState == state) {
            return
        }
        currentState = state

        when (currentState) {
            STATE_LOADING -> {
                // Only the outgoing container named in preState fades out; the incoming container
                // always fades in.
                if (withAnimation) {
                    when (preState) {
                        PageStateFragment.STATE_ERROR -> layoutError.startAnimation(AnimationUtils.loadAnimation(context, android.R.anim.fade_out))
                        PageStateFragment.STATE_CONTENT -> layoutContent.startAnimation(AnimationUtils.loadAnimation(context, android.R.anim.fade_out))
                    }
                    layoutLoading.startAnimation(AnimationUtils.loadAnimation(context, android.R.anim.fade_in))
                } else {
                    when (preState) {
                        PageStateFragment.STATE_ERROR -> layoutError.clearAnimation()
                        PageStateFragment.STATE_CONTENT -> layoutContent.clearAnimation()
                    }
                    layoutLoading.clearAnimation()
                }
                layoutLoading.visibility = View.VISIBLE
                layoutContent.visibility = View.GONE
                layoutError.visibility = View.GONE
            }
            STATE_CONTENT -> {
                if (withAnimation) {
                    when (preState) {
                        PageStateFragment.STATE_LOADING -> layoutLoading.startAnimation(AnimationUtils.loadAnimation(context, android.R.anim.fade_out))
                        PageStateFragment.STATE_ERROR -> layoutError.startAnimation(AnimationUtils.loadAnimation(context, android.R.anim.fade_out))
                    }
                    layoutContent.startAnimation(AnimationUtils.loadAnimation(context, android.R.anim.fade_in))
                } else {
                    when (preState) {
                        PageStateFragment.STATE_LOADING -> layoutLoading.clearAnimation()
                        PageStateFragment.STATE_ERROR -> layoutError.clearAnimation()
                    }
                    layoutContent.clearAnimation()
                }
                layoutLoading.visibility = View.GONE
                layoutContent.visibility = View.VISIBLE
                layoutError.visibility = View.GONE
            }
            // EMPTY and ERROR share one container. Going from EMPTY to ERROR matches no outgoing
            // case, so that container just fades in again with the new text.
            STATE_EMPTY, STATE_ERROR -> {
                if (withAnimation) {
                    when (preState) {
                        PageStateFragment.STATE_LOADING -> layoutLoading.startAnimation(AnimationUtils.loadAnimation(context, android.R.anim.fade_out))
                        PageStateFragment.STATE_CONTENT -> layoutContent.startAnimation(AnimationUtils.loadAnimation(context, android.R.anim.fade_out))
                    }
                    layoutError.startAnimation(AnimationUtils.loadAnimation(context, android.R.anim.fade_in))
                } else {
                    when(preState) {
                        PageStateFragment.STATE_LOADING -> layoutLoading.clearAnimation()
                        PageStateFragment.STATE_CONTENT -> layoutContent.clearAnimation()
                    }
                    layoutError.clearAnimation()
                }
                layoutLoading.visibility = View.GONE
                layoutContent.visibility = View.GONE
                layoutError.visibility = View.VISIBLE
                // This is the one place that chooses between the two stored messages by state.
                errorText?.setText(if (currentState == STATE_EMPTY) emptyMessage else errorMessage)
            }
            else -> throw IllegalArgumentException("only one of {LOADING, CONTENT, EMPTY, ERROR} can be set")
        }
    }

    /**
     * setState accepts only these four values, and any other integer reaches its else branch.
     */
    companion object {
        const val STATE_LOADING = 0
        const val STATE_CONTENT = 1
        const val STATE_EMPTY = 2
        const val STATE_ERROR = -1
    }

    /**
     * A separate map from BaseFragment's; because both cache methods are overridden here, the base
     * class map is never filled for this class.
     */
    private var pageViewCache: HashMap<Int, View?>? = null
    override fun findViewCached(id: Int): View? {
        val viewCache =
                pageViewCache ?: HashMap<Int, View?>().also {
                    pageViewCache = it
                }
        // As in the base class, a null lookup is not kept and is looked up again next time.
        return viewCache.getOrPut(id) {
            view?.findViewById(id)
        }
    }

    /**
     * Clears only this class's map and does not call super.
     */
    override fun clearCache() {
        pageViewCache?.clear()
    }

    /**
     * super.onDestroyView already calls clearCache, which dispatches to the override above, so
     * this second call finds the map empty; rootLayout is kept for reuse.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        clearCache()
    }
}
