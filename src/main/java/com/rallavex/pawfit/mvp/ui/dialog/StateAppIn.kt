/*
 * Shows a two-button or single-button dialog with an optional icon, a title, body text and button
 * labels, all read from fragment arguments and rendered into DialogAppInfoBinding views inside a
 * MaterialDialog. Arguments are written either by the nested Builder or by newInstance, and each
 * lazy property reads its value once on first access inside createDialog. Click listeners live in
 * plain fields, not in the arguments, and are set by Builder.build or by the setOn*Click methods.
 * Text passed to setContentText after the view exists is pushed through contentUpdater, which
 * createDialog installs.
 */
package com.rallavex.pawfit.mvp.ui.dialog

import android.app.Dialog
import android.os.Bundle
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.view.View
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.fragment.app.FragmentManager
import com.afollestad.materialdialogs.MaterialDialog
import com.rallavex.base.ext.onClick
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.base.BaseSimpleDialogFragment
import com.rallavex.pawfit.databinding.DialogAppInfoBinding
import com.rallavex.pawfit.ext.getColorForView
import com.rallavex.pawfit.ext.getDrawableRes
import com.rallavex.pawfit.ext.getString2

/**
 * Open so that other dialogs can extend it and reuse the protected binding and listener fields.
 */
open class StateAppIn : BaseSimpleDialogFragment() {

    /**
     * Assigned in getCustomView, so any access before that call throws
     * UninitializedPropertyAccessException.
     */
    protected  lateinit var binding: DialogAppInfoBinding

    /**
     * Called before the optional dismiss on the negative button; null means the click only
     * dismisses, if dismissing is enabled.
     */
    protected var negativeClickListener: (() -> Unit)? = null

    protected var positiveClickListener: (() -> Unit)? = null

    /**
     * Takes precedence over the CONTENT_KEY argument whenever it is non-null, so it can replace
     * text that was supplied at construction.
     */
    var customContent: CharSequence? = null
        get() = field
        set(value) {
            field = value
        }

    /**
     * Before the fragment is added, contentUpdater is skipped and the stored text is picked up
     * later when createDialog first runs the updater.
     */
    fun setContentText(text: CharSequence) {
        customContent = text
        if (isAdded) {
            contentUpdater?.invoke()
        }
    }

    fun setOnNegativeClick(listener: () -> Unit) {
        negativeClickListener = listener
    }

    fun setOnPositiveClick(listener: () -> Unit) {
        positiveClickListener = listener
    }

    // Re-renders the content text; set once the dialog view is built
    private var contentUpdater: (() -> Unit)? = null



    /**
     * Uses the fixed TAG, so a FragmentManager can look up the shown instance with
     * findFragmentByTag(TAG).
     */
    fun showDialog(fm: FragmentManager) {
        this.show(fm, TAG)
    }

    /**
     * Starts false, so the value reported to the base class is false unless setBackKeyEnabled is
     * called.
     */
    private var backKeyEnabled = false

    override fun isBackKeyEnabled(): Boolean = backKeyEnabled

    override fun setBackKeyEnabled(backKeyEnabled: Boolean) {
        this.backKeyEnabled = backKeyEnabled
    }


    override fun getLayoutId(): Int = R.layout.dialog_app_info

    /**
     * Inflating here fills binding, which createDialog reads; this must run before createDialog.
     */
    override fun getCustomView(): View {
            binding = DialogAppInfoBinding.inflate(layoutInflater)
            return binding.root
        }

    /**
     * Uses the view returned by getCustomView and settles every view's visibility, text, style and
     * click handler before it builds the MaterialDialog.
     */
    override fun createDialog(view: View, savedInstanceState: Bundle?): Dialog {

        // -1 is the "no icon" value that both Builder and newInstance store by default, so the
        // icon view is removed from the layout.
        if (iconRes != -1){
            binding.ivPasswordIcon.visibility = View.VISIBLE
            binding.ivPasswordIcon.setImageResource(iconRes)
        }else{
            binding.ivPasswordIcon.visibility = View.GONE
        }

        // A blank title such as "  " hides the view, but the text is still assigned, so a later
        // visibility change would show it.
        if (this.title.isBlank()) {
            binding.tvTitle.visibility = View.GONE
        }
        binding.tvTitle.text = this.title

        // Kept as a lambda so that setContentText can redraw the text later without rebuilding the
        // dialog; with no customContent and no argument the view shows "".
        contentUpdater = {
            when (val sequence: CharSequence = customContent ?: content) {
                is SpannableString -> {
                    binding.tvContent.text = sequence
                }

                is String -> {
                    binding.tvContent.text = sequence
                }

                else -> {
                    binding.tvContent.text = sequence
                }
            }
        }
        // Draws the initial text now, since setContentText only calls the updater when the
        // fragment is already added.
        contentUpdater?.invoke()


        positiveText?.let {
            binding.btnPositive.text = it
        }
        negativeText?.let {
            binding.btnNegative.text = it
        }

        // Swaps the two button styles: the positive button gets the grey negative look and the
        // negative button gets the positive background with white text.
        if (isActiveNegative){
            with(binding.btnPositive){
                setBackground(getDrawableRes(R.drawable.bg_dialog_negative_button))
                setTextColor(view.getColorForView(R.color.colorButtonTextGrey))
            }
            with(binding.btnNegative){
                setTextColor(view.getColorForView(R.color.white))
                setBackground(getDrawableRes(R.drawable.bg_dialog_positive_button))
            }
        }

        // Single-button mode hides both normal buttons and shows btnSignal, which uses the
        // positive label, listener and dismiss flag; the negative listener is never attached in
        // this branch.
        if (isSignalMode) {

            binding.btnPositive.visibility = View.GONE
            binding.btnNegative.visibility = View.GONE
            binding.btnSignal.visibility = View.VISIBLE
            positiveText?.let {
                binding.btnSignal.text = it
            }
            binding.btnSignal.onClick {
                positiveClickListener?.invoke()
                if (isPositiveDismissOnClick) {
                    dismissAllowingStateLoss()
                }
            }


        } else {

            // Each button calls its listener first and then dismisses only when its flag is set,
            // so a listener that returns false from nothing can still keep the dialog open by
            // passing dismissOnClick false.
            binding.btnPositive.onClick {
                positiveClickListener?.invoke()
                if (isPositiveDismissOnClick) {
                    dismissAllowingStateLoss()
                }
            }
            binding.btnNegative.onClick {
                negativeClickListener?.invoke()
                if (isNegativeDismissOnClick) {
                    dismissAllowingStateLoss()
                }
            }
        }

        // LinkMovementMethod makes URL or clickable spans in tvContent react to taps; plain String
        // content has no spans to activate.
        if(isLink){
            binding.tvContent.movementMethod = LinkMovementMethod.getInstance()
        }

        // One flag drives both cancelable and canceledOnTouchOutside; newInstance never writes it,
        // so that path is always false.
        val touchOutSize = arguments?.getBoolean(TOUCH_OUT_KEY, false) ?: false

        // The second argument false tells MaterialDialogs not to wrap the custom view in a scroll
        // view.
        val builder = MaterialDialog.Builder(requireContext())
            .cancelable(touchOutSize)
            .canceledOnTouchOutside(touchOutSize)
            .customView(view, false)
        return builder.build()
    }

    /**
     * Every lazy argument is fixed on first read, so arguments must be assigned before
     * createDialog runs; build and newInstance do this right after construction.
     */
    private val isSignalMode: Boolean by lazy {
        arguments?.getBoolean(SIGNAL_MODE_KEY) ?: false
    }

    private val isActiveNegative: Boolean by lazy {
        arguments?.getBoolean(ACTIVE_NEGATIVE_KEY) ?: false
    }

    private val title: String
            by lazy {
                arguments?.getString(TITLE_KEY) ?: ""
            }

    private val content: CharSequence
            by lazy {
                arguments?.getCharSequence(CONTENT_KEY) ?: ""
            }

    private val positiveText: String?
            by lazy {
                arguments?.getString(POSITIVE_KEY)
            }

    private val negativeText: String?
            by lazy {
                arguments?.getString(NEGATIVE_KEY)
            }

    private val iconRes: Int by lazy {
        // A missing bundle yields -1, while a bundle without ICON_KEY yields 0 from getInt; both
        // factories always write the key.
        arguments?.getInt(ICON_KEY) ?: -1
    }

    private val isLink: Boolean by lazy {
        arguments?.getBoolean(LINK_KEY, false) ?: false
    }

    /**
     * Defaults to true, so a dialog made with newInstance, which never writes the dismiss keys,
     * dismisses on either button.
     */
    private val isPositiveDismissOnClick: Boolean by lazy {
        arguments?.getBoolean(POSITIVE_DISMISS_KEY, true) ?: true
    }

    private val isNegativeDismissOnClick: Boolean by lazy {
        arguments?.getBoolean(NEGATIVE_DISMISS_KEY, true) ?: true
    }

    /**
     * Collects settings in fields; build turns the plain values into arguments and sets the
     * listeners directly on the fragment.
     */
    open class Builder {

        private var title: String? = null
        private var iconRes: Int = -1
        private var content: CharSequence? = null
        private var signalMode: Boolean = false

        private var activeNegative = false

        private var positiveDismissOnClick: Boolean = true

        private var negativeDismissOnClick: Boolean = true

        private var positiveText: String? = null

        private var negativeText: String? = null

        private var positiveClickListener: (() -> Unit)? = null

        private var negativeClickListener: (() -> Unit)? = null

        private var dismissListener: (() -> Unit)? = null
        private var touchOutside = false
        private var link = false

        /**
         *
         * @return [Bundle] 赋值不能带listener
         */
        private fun toBundle(): Bundle {
            // Null title, content or labels are stored as null and read back by the fragment as ""
            // for title and content, or as no label override for the buttons.
            return Bundle().apply {
                putString(TITLE_KEY, title)
                putCharSequence(CONTENT_KEY, content)
                putBoolean(SIGNAL_MODE_KEY, signalMode)
                putString(POSITIVE_KEY, positiveText)
                putString(NEGATIVE_KEY, negativeText)
                putInt(ICON_KEY, iconRes)
                putBoolean(NEGATIVE_DISMISS_KEY, negativeDismissOnClick)
                putBoolean(POSITIVE_DISMISS_KEY, positiveDismissOnClick)
                putBoolean(TOUCH_OUT_KEY, touchOutside)
                putBoolean(ACTIVE_NEGATIVE_KEY, activeNegative)
                putBoolean(LINK_KEY, link)
            }
        }

        fun setActiveNegative(activeNegative :Boolean):Builder{
            this.activeNegative = activeNegative
            return  this
        }

        /**
         * Listeners are copied onto the instance fields because a Bundle cannot hold lambdas, so
         * they are not part of the restorable arguments.
         */
        fun build(): StateAppIn {
            return StateAppIn().apply {
                arguments = toBundle()
                positiveClickListener = this@Builder.positiveClickListener
                negativeClickListener = this@Builder.negativeClickListener
                setDismissListener(this@Builder.dismissListener)
            }
        }

        /**
         * The resource is resolved to text at the time this is called, not when the dialog is
         * shown.
         */
        fun setContentRes(@StringRes contentRes: Int): Builder {
            return setContent(getString2(contentRes))
        }

        fun setContent(content: CharSequence): Builder {
            this.content = content
            return this
        }

        fun setDismissListener(listener: () -> Unit): Builder {
            dismissListener = listener
            return this
        }

        fun setIconRes(@DrawableRes iconRes: Int): Builder {
            this.iconRes = iconRes
            return this
        }

        fun setLink(link: Boolean): Builder {
            this.link = link
            return this
        }

        fun setNegativeDismissOnClick(dismissOnClick: Boolean): Builder {
            this.negativeDismissOnClick = dismissOnClick
            return this
        }

        fun setNegativeRes(@StringRes negativeRes: Int): Builder {
            return setNegative(getString2(negativeRes))
        }

        fun setNegative(negative: String): Builder {
            this.negativeText = negative
            return this
        }

        fun setNegativeListener(listener: () -> Unit): Builder {
            negativeClickListener = listener
            return this
        }

        fun setPositiveListener(listener: () -> Unit): Builder {
            positiveClickListener = listener
            return this
        }

        fun setPositiveDismissOnClick(dismissOnClick: Boolean): Builder {
            this.positiveDismissOnClick = dismissOnClick
            return this
        }

        fun setPositiveRes(@StringRes positiveRes: Int): Builder {
            return setPositive(getString2(positiveRes))
        }

        fun setPositive(positive: String): Builder {
            this.positiveText = positive
            return this
        }

        fun setSignalMode(signalMode: Boolean): Builder {
            this.signalMode = signalMode
            return this
        }

        fun setTitleRes(@StringRes titleRes: Int): Builder {
            return setTitle(getString2(titleRes))
        }

        fun setTitle(title: String): Builder {
            this.title = title
            return this
        }

        fun setTouchOutside(value: Boolean): Builder {
            this.touchOutside = value
            return this
        }

    }

    companion object {

        /**
         * Leaves both dismiss flags and touch-outside unset, so the fragment uses its defaults of
         * true, true and false, and it sets no listeners; callers attach them with
         * setOnPositiveClick or setOnNegativeClick.
         */
        @JvmStatic
        fun newInstance(
            title: String,
            content: CharSequence,
            signalMode: Boolean = false,
            positiveText: String? = null,
            negativeText: String? = null,
            @DrawableRes iconRes: Int = -1,
            activeNegative: Boolean = false,
            isLink :Boolean = false
        ): StateAppIn {
            return StateAppIn().apply {
                arguments = Bundle().apply {
                    putInt(ICON_KEY, iconRes)
                    putString(TITLE_KEY, title)
                    putCharSequence(CONTENT_KEY, content)
                    putBoolean(SIGNAL_MODE_KEY, signalMode)
                    putString(POSITIVE_KEY, positiveText)
                    putString(NEGATIVE_KEY, negativeText)
                    putBoolean(ACTIVE_NEGATIVE_KEY, activeNegative)
                    putBoolean(LINK_KEY, isLink)
                }
            }
        }

        /**
         * The factories and the lazy readers must use the same key strings, or a value that was
         * written would read back as its default.
         */
        private const val TITLE_KEY = "Title"
        private const val CONTENT_KEY = "Content"
        private const val POSITIVE_KEY = "Positive"
        private const val NEGATIVE_KEY = "Negative"
        private const val SIGNAL_MODE_KEY = "SignalMode"
        private const val ACTIVE_NEGATIVE_KEY = "ActiveNegative"
        private const val ICON_KEY = "Icon"

        private const val POSITIVE_DISMISS_KEY = "positiveDismissOnClick"

        private const val NEGATIVE_DISMISS_KEY = "negativeDismissOnClick"
        private const val TOUCH_OUT_KEY = "touchOutSize"
        private const val LINK_KEY = "Link"
        /**
         * The public tag that showDialog passes to show.
         */
        const val TAG = "StateAppIn"
    }
}
