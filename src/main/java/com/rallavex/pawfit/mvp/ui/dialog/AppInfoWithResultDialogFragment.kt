/*
 * Shows an information dialog with a title, content and one or two buttons, and reports each
 * button click to the fragment manager as a fragment result. The companion `create` or the nested
 * Builder packs every option into the arguments Bundle. The lazy properties read those arguments
 * back, and `createDialog` applies them to the inflated binding before wrapping the view in a
 * MaterialDialog. Callers listen under the request key and decode the result with `getResult`.
 * Content can be replaced after creation through `updateContent`, which re-runs the same
 * content-applying closure.
 */
package com.rallavex.pawfit.mvp.ui.dialog

import android.app.Dialog
import android.os.Bundle
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.view.View
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.setFragmentResult
import com.afollestad.materialdialogs.MaterialDialog
import com.rallavex.base.ext.onClick
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.base.BaseSimpleDialogFragment
import com.rallavex.pawfit.databinding.DialogAppInfoBinding
import com.rallavex.pawfit.ext.getColorForView
import com.rallavex.pawfit.ext.getDarkUtils
import com.rallavex.pawfit.ext.getDrawableRes
import com.rallavex.pawfit.ext.getString2

/**
 * Open so subclasses can reuse the dialog; `binding` is protected for the same reason.
 */
open class AppInfoWithResultDialogFragment : BaseSimpleDialogFragment() {
    companion object {
        private const val ARG_TITLE = "Title"
        private const val ARG_CONTENT = "Content"
        private const val ARG_POSITIVE = "Positive"
        private const val ARG_NEGATIVE = "Negative"
        private const val ARG_SIGNAL_MODE = "SignalMode"
        private const val ARG_ACTIVE_NEGATIVE = "ActiveNegative"
        private const val ARG_ICON = "Icon"
        private const val ARG_POSITIVE_DISMISS_ON_CLICK = "positiveDismissOnClick"
        private const val ARG_NEGATIVE_DISMISS_ON_CLICK = "negativeDismissOnClick"
        private const val ARG_TOUCH_OUT_SIZE = "touchOutSize"
        private const val ARG_LINK = "Link"
        private const val ARG_REQUEST_KEY = "RequestKey"

        const val TAG = "AppInfoDialogFragment"
        const val DEFAULT_REQUEST_KEY = "app_info_dialog_request"
        const val RESULT_KEY = "app_info_dialog_result"
        const val RESULT_POSITIVE = "positive"
        const val RESULT_NEGATIVE = "negative"

        /**
         * Writes no dismiss-on-click or touch-outside flags, so such dialogs dismiss on every
         * click and are not cancelable; use Builder to change those.
         */
        @JvmStatic
        fun create(
            title: String,
            content: CharSequence,
            signalMode: Boolean = false,
            positive: String? = null,
            negative: String? = null,
            @DrawableRes
            icon: Int = -1,
            activeNegative: Boolean = false,
            link: Boolean = false,
            requestKey: String = DEFAULT_REQUEST_KEY
        ): AppInfoWithResultDialogFragment {

            return AppInfoWithResultDialogFragment().apply {
                arguments = Bundle().apply {
                    putInt(ARG_ICON, icon)
                    putString(ARG_TITLE, title)
                    putCharSequence(ARG_CONTENT, content)
                    putBoolean(ARG_SIGNAL_MODE, signalMode)
                    putString(ARG_POSITIVE, positive)
                    putString(ARG_NEGATIVE, negative)
                    putBoolean(ARG_ACTIVE_NEGATIVE, activeNegative)
                    putBoolean(ARG_LINK, link)
                    putString(ARG_REQUEST_KEY, requestKey)
                }
            }
        }

        /**
         * Returns RESULT_POSITIVE or RESULT_NEGATIVE from a result bundle, or an empty string when
         * the bundle lacks RESULT_KEY.
         */
        fun getResult(bundle: Bundle): String {
            return bundle.getString(RESULT_KEY).orEmpty()
        }
    }

    fun showDialog(fm: FragmentManager) {
        show(fm, TAG)
    }

    private val layoutResId = R.layout.dialog_app_info

    protected lateinit var binding: DialogAppInfoBinding

    /**
     * Starts false, so the back key is disabled unless `setBackKeyEnabled(true)` is called.
     */
    private var backKeyEnabled = false

    private val isSignalMode by lazy {
        arguments?.getBoolean(ARG_SIGNAL_MODE) ?: false
    }

    private val isActiveNegative by lazy {
        arguments?.getBoolean(ARG_ACTIVE_NEGATIVE) ?: false
    }

    private val title by lazy {
        arguments?.getString(ARG_TITLE).orEmpty()
    }

    private val content: CharSequence by lazy {
        arguments?.getCharSequence(ARG_CONTENT) ?: ""
    }

    private val positive: String? by lazy {
        arguments?.getString(ARG_POSITIVE)
    }

    private val negative: String? by lazy {
        arguments?.getString(ARG_NEGATIVE)
    }

    /**
     * -1 means no icon; `createDialog` then hides the icon view instead of loading a resource.
     */
    @get:DrawableRes
    private val icon by lazy {
        arguments?.getInt(ARG_ICON) ?: -1
    }

    private val isLink by lazy {
        arguments?.getBoolean(ARG_LINK, false) ?: false
    }

    /**
     * Defaults to true when the key is absent, which is always the case for dialogs made with
     * `create`.
     */
    private val isPositiveDismissOnClick by lazy {
        arguments?.getBoolean(ARG_POSITIVE_DISMISS_ON_CLICK, true) ?: true
    }

    private val isNegativeDismissOnClick by lazy {
        arguments?.getBoolean(ARG_NEGATIVE_DISMISS_ON_CLICK, true) ?: true
    }

    /**
     * Result listeners must register under this same key, or they will not receive the click
     * results.
     */
    private val requestKey by lazy {
        arguments?.getString(ARG_REQUEST_KEY, DEFAULT_REQUEST_KEY) ?: DEFAULT_REQUEST_KEY
    }

    override fun isBackKeyEnabled(): Boolean {
        return backKeyEnabled
    }

    override fun setBackKeyEnabled(enabled: Boolean) {
        backKeyEnabled = enabled
    }

    override fun getLayoutId(): Int {
        return layoutResId
    }

    /**
     * Sets `binding`, which `createDialog` and `onRefresh` read, so this must run before either of
     * them.
     */
    override fun getCustomView(): View {
        binding = DialogAppInfoBinding.inflate(layoutInflater)
        return binding.root
    }

    // Re-applies the content text; invoked again when the content is updated while added
    private var contentListener: (() -> Unit)? = null

    /**
     * Overrides the argument content whenever it is non-null. It is held only in this field, not
     * in the arguments.
     */
    var customContent: CharSequence? = null

    /**
     * Before the fragment is added this only stores the text; `createDialog` later picks it up
     * when it first runs the content closure.
     */
    fun updateContent(text: CharSequence) {
        customContent = text
        if (isAdded) {
            contentListener?.invoke()
        }
    }

    override fun createDialog(
        view: View,
        savedInstanceState: Bundle?
    ): Dialog {
        if (this.icon != -1) {
            binding.ivPasswordIcon.visibility = View.VISIBLE
            binding.ivPasswordIcon.setImageResource(this.icon)
        } else {
            binding.ivPasswordIcon.visibility = View.GONE
        }
        // A blank title, such as the empty string produced when Builder never set one, hides the
        // title view.
        if (title.isBlank()) {
            binding.tvTitle.visibility = View.GONE
        }
        binding.tvTitle.text = title
        // Reads `customContent` at call time, so each later invoke from `updateContent` shows the
        // newest text. Without an override it falls back to the argument content.
        contentListener = {
            when (val content = customContent ?: content) {
                is SpannableString -> {
                    binding.tvContent.text = content
                }

                is String -> {
                    binding.tvContent.text = content
                }

                else -> {
                    binding.tvContent.text = content
                }
            }
        }
        contentListener?.invoke()

        // A null label leaves whatever text the layout gives the button.
        positive?.let {
            binding.btnPositive.text = it
        }
        negative?.let {
            binding.btnNegative.text = it
        }
        // Swaps the button styles, so the negative button gets the positive background and white
        // text, and the positive button gets the grey negative look.
        if (isActiveNegative) {
            binding.btnPositive.background = getDrawableRes(R.drawable.bg_dialog_negative_button)
            binding.btnPositive.setTextColor(view.getColorForView(R.color.colorButtonTextGrey))
            binding.btnNegative.setTextColor(view.getColorForView(R.color.white))
            binding.btnNegative.background = getDrawableRes(R.drawable.bg_dialog_positive_button)
        }

        // Signal mode shows a single button that takes the positive label, reports RESULT_POSITIVE
        // and follows the positive dismiss flag.
        if (isSignalMode) {
            binding.btnPositive.visibility = View.GONE
            binding.btnNegative.visibility = View.GONE
            binding.btnSignal.visibility = View.VISIBLE
            positive?.let {
                binding.btnSignal.text = it
            }
            binding.btnSignal.onClick {
                // Delivers `{RESULT_KEY: "positive"}` under `requestKey`. If dismissing is turned
                // off, the dialog stays open and each further click delivers the result again.
                setFragmentResult(
                    requestKey, bundleOf(
                        RESULT_KEY to RESULT_POSITIVE
                    )
                )
                if (isPositiveDismissOnClick) {
                    dismissAllowingStateLoss()
                }
            }
        } else {
            binding.btnPositive.onClick {
                setFragmentResult(
                    requestKey, bundleOf(
                        RESULT_KEY to RESULT_POSITIVE
                    )
                )
                if (isPositiveDismissOnClick) {
                    dismissAllowingStateLoss()
                }
            }
            // Reports RESULT_NEGATIVE and dismisses only when the negative dismiss flag is true.
            // Together with the positive handler, the flag is the only thing that closes the
            // dialog in this mode besides cancelling.
            binding.btnNegative.onClick {
                setFragmentResult(
                    requestKey, bundleOf(
                        RESULT_KEY to RESULT_NEGATIVE
                    )
                )
                if (isNegativeDismissOnClick) {
                    dismissAllowingStateLoss()
                }
            }
        }
        // Without this movement method, URL spans in the content would render but not respond to
        // taps.
        if (isLink) {
            binding.tvContent.movementMethod = LinkMovementMethod.getInstance()
        }
        notifyRefresh(true)
        // The touch-outside argument drives both `cancelable` and `canceledOnTouchOutside`, so
        // back-press cancelling and outside-tap cancelling are switched together.
        // `customView(view, false)` places the view without a scroll wrapper.
        return MaterialDialog.Builder(requireContext())
            .cancelable(arguments?.getBoolean(ARG_TOUCH_OUT_SIZE, false) ?: false)
            .canceledOnTouchOutside(arguments?.getBoolean(ARG_TOUCH_OUT_SIZE, false) ?: false)
            .customView(view, false)
            .build()
    }

    /**
     * Applies the theme colors from `getDarkUtils`. The button text recolored here is the one that
     * wears the grey negative background: the positive button when `isActiveNegative` is set,
     * otherwise the negative button.
     */
    override fun onRefresh(isInit: Boolean) {
        binding.root.setBackgroundColor(getDarkUtils().getBackgroundColor())
        binding.tvTitle.setTextColor(getDarkUtils().getTextPrimaryColor())
        binding.tvContent.setTextColor(getDarkUtils().getTextPrimaryColor())
        if (isActiveNegative) {
            binding.btnPositive.setTextColor(getDarkUtils().getButtonTextColor())
        } else {
            binding.btnNegative.setTextColor(getDarkUtils().getButtonTextColor())
        }
    }

    /**
     * Collects options in fields and packs them into arguments only at `build`, so setter order
     * does not matter. Each setter returns the Builder for chaining.
     */
    class Builder {
        private var title: String? = null
        private var content: CharSequence? = null
        private var positive: String? = null
        private var negative: String? = null
        private var listener: (() -> Unit)? = null
        private var signalMode = false
        private var icon: Int = -1
        private var isLink = false
        private var positiveDismissOnClick = true
        private var negativeDismissOnClick = true
        private var activeNegative = false
        private var touchOutSize = false
        private var requestKey: String = DEFAULT_REQUEST_KEY

        fun setRequestKey(value: String): Builder {
            this.requestKey = value
            return this
        }

        /**
         * The resource id is resolved to a string with `getString2` right away, so the arguments
         * hold text rather than ids. The other `...Res` setters work the same way.
         */
        fun setTitleRes(@StringRes value: Int): Builder {
            return setTitle(getString2(value))
        }

        fun setTitle(value: String): Builder {
            this.title = value
            return this
        }

        fun setContentRes(@StringRes value: Int): Builder {
            return setContent(getString2(value))
        }

        fun setContent(value: CharSequence): Builder {
            this.content = value
            return this
        }

        fun setPositiveRes(@StringRes value: Int): Builder {
            return setPositive(getString2(value))
        }

        fun setPositive(value: String): Builder {
            this.positive = value
            return this
        }

        fun setNegativeRes(@StringRes value: Int): Builder {
            return setNegative(getString2(value))
        }

        fun setNegative(value: String): Builder {
            this.negative = value
            return this
        }

        fun setSignalMode(value: Boolean): Builder {
            this.signalMode = value
            return this
        }

        /**
         * The listener is not put in the arguments. `build` hands it to `setDismissListener`
         * instead.
         */
        fun setListener(value: () -> Unit): Builder {
            this.listener = value
            return this
        }

        fun setIcon(@DrawableRes value: Int): Builder {
            this.icon = value
            return this
        }

        fun setLink(value: Boolean): Builder {
            this.isLink = value
            return this
        }

        fun setPositiveDismissOnClick(value: Boolean): Builder {
            this.positiveDismissOnClick = value
            return this
        }

        fun setNegativeDismissOnClick(value: Boolean): Builder {
            this.negativeDismissOnClick = value
            return this
        }

        fun setActiveNegative(value: Boolean): Builder {
            this.activeNegative = value
            return this
        }

        fun setTouchOutSize(value: Boolean): Builder {
            this.touchOutSize = value
            return this
        }


        /**
         * Unlike `create`, this writes every key, including both dismiss flags and the
         * touch-outside flag. Unset title, content or labels are stored as null, which the
         * fragment reads back as empty or default.
         */
        private fun buildArguments(): Bundle {
            return Bundle().apply {
                putString(ARG_TITLE, title)
                putCharSequence(ARG_CONTENT, content)
                putBoolean(ARG_SIGNAL_MODE, signalMode)
                putString(ARG_POSITIVE, positive)
                putString(ARG_NEGATIVE, negative)
                putInt(ARG_ICON, icon)
                putBoolean(ARG_NEGATIVE_DISMISS_ON_CLICK, negativeDismissOnClick)
                putBoolean(ARG_POSITIVE_DISMISS_ON_CLICK, positiveDismissOnClick)
                putBoolean(ARG_TOUCH_OUT_SIZE, touchOutSize)
                putBoolean(ARG_ACTIVE_NEGATIVE, activeNegative)
                putBoolean(ARG_LINK, isLink)
                putString(ARG_REQUEST_KEY, requestKey)
            }
        }


        /**
         * Returns a fresh, unshown fragment. Call `showDialog` on it to display it under TAG.
         */
        fun build(): AppInfoWithResultDialogFragment {
            return AppInfoWithResultDialogFragment().apply {
                arguments = buildArguments()
                setDismissListener(listener)
            }
        }

    }
}
