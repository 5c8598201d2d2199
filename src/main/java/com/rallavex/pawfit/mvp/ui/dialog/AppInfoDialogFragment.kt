/*
 * Shows a configurable message dialog built on a MaterialDialog with a custom view. The dialog has
 * an optional icon, a title, body text, and either two buttons or a single button. Callers make it
 * through create, newInstance or the Builder, and each of these writes the settings into the
 * fragment's arguments Bundle. The lazy fields read those values back on first access.
 * createDialog relies on binding having been inflated by getCustomView; it fills the views, wires
 * the button clicks to the stored callbacks and returns the dialog.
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
import com.rallavex.pawfit.ext.darkUtils
import com.rallavex.pawfit.ext.getColorForView
import com.rallavex.pawfit.ext.getDrawableRes
import com.rallavex.pawfit.ext.getString2

/**
 * Subclasses can reach the protected binding and replace the protected button callbacks.
 */
open class AppInfoDialogFragment : BaseSimpleDialogFragment() {

    companion object {

        /**
         * Every setting is stored in the arguments Bundle under these keys and read back by the
         * lazy fields. The two dismiss-on-click keys and the touchOutSize key are written only by
         * Builder, so dialogs from newInstance or create get the fallbacks: dismiss on click, and
         * no cancel on an outside tap.
         */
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

        /**
         * A dialog with a title, a message and up to two buttons (a null text leaves the default
         * button); [isCancelable] lets back close it.
         */
        @JvmStatic
        fun create(
            title: String,
            msg: CharSequence,
            isCancelable: Boolean = true,
            positive: String? = null,
            negative: String? = null
        ): AppInfoDialogFragment {
            // Back-key behaviour lives in a field, not in the Bundle, so it is set on the instance
            // after newInstance returns.
            return newInstance(title, msg, positive = positive, negative = negative).also {
                it.setBackKeyEnabled(isCancelable)
            }
        }

        /**
         * An icon of -1 means no icon. A null positive or negative leaves the button text that the
         * layout already has.
         */
        @JvmStatic
        fun newInstance(
            title: String,
            content: CharSequence,
            signalMode: Boolean = false,
            positive: String? = null,
            negative: String? = null,
            icon: Int = -1,
            activeNegative: Boolean = false,
            link: Boolean = false
        ): AppInfoDialogFragment {
            return AppInfoDialogFragment().apply {
                arguments = Bundle().apply {
                    putInt(ARG_ICON, icon)
                    putString(ARG_TITLE, title)
                    putCharSequence(ARG_CONTENT, content)
                    putBoolean(ARG_SIGNAL_MODE, signalMode)
                    putString(ARG_POSITIVE, positive)
                    putString(ARG_NEGATIVE, negative)
                    putBoolean(ARG_ACTIVE_NEGATIVE, activeNegative)
                    putBoolean(ARG_LINK, link)
                }
            }
        }

        const val TAG = "AppInfoDialogFragment"
    }

    /**
     * Each lazy reads its argument once on first access and caches it. Arguments must therefore be
     * in place before createDialog runs, and later edits to the Bundle are not seen.
     */
    private val signalModeLazy: Boolean by lazy {
        arguments?.getBoolean(ARG_SIGNAL_MODE) ?: false
    }

    private val activeNegativeLazy: Boolean by lazy {
        arguments?.getBoolean(ARG_ACTIVE_NEGATIVE) ?: false
    }

    private val titleLazy: String by lazy {
        arguments?.getString(ARG_TITLE) ?: ""
    }

    private val contentLazy: CharSequence by lazy {
        arguments?.getCharSequence(ARG_CONTENT) ?: ""
    }

    private val positiveLazy: String? by lazy {
        arguments?.getString(ARG_POSITIVE)
    }

    private val negativeLazy: String? by lazy {
        arguments?.getString(ARG_NEGATIVE)
    }

    /**
     * Both factories always write ARG_ICON, so the -1 fallback applies only when no arguments
     * Bundle exists at all.
     */
    private val iconLazy: Int by lazy {
        arguments?.getInt(ARG_ICON) ?: -1
    }

    private val linkLazy: Boolean by lazy {
        arguments?.getBoolean(ARG_LINK, false) ?: false
    }

    /**
     * The value is true when the key is absent, which is the case for every dialog made by
     * newInstance or create.
     */
    private val positiveDismissLazy: Boolean by lazy {
        arguments?.getBoolean(ARG_POSITIVE_DISMISS_ON_CLICK, true) ?: true
    }

    private val negativeDismissLazy: Boolean by lazy {
        arguments?.getBoolean(ARG_NEGATIVE_DISMISS_ON_CLICK, true) ?: true
    }

    private val isActiveNegative get() = activeNegativeLazy

    private val content get() = contentLazy

    private val icon get() = iconLazy

    private val isLink get() = linkLazy

    private val negative get() = negativeLazy

    private val isNegativeDismissOnClick get() = negativeDismissLazy

    private val positiveDismissOnClick get() = positiveDismissLazy

    private val isSignalModeEnabled get() = signalModeLazy

    private val title get() = titleLazy

    private val positive get() = positiveLazy

    private val layoutRes = R.layout.dialog_app_info

    /**
     * This is assigned in getCustomView; reading it earlier throws because it is lateinit.
     */
    protected lateinit var binding: DialogAppInfoBinding

    /**
     * Set through setPositiveListener, setNegativeListener or Builder.build2. When it is null, a
     * click only applies the dismiss rule.
     */
    protected var positiveCallback: (() -> Unit)? = null

    protected var negativeCallback: (() -> Unit)? = null

    /**
     * The back key stays off unless create or setBackKeyEnabled enables it. This is separate from
     * the touchOutSize argument, which feeds the MaterialDialog's own cancel flags.
     */
    private var cancelable = false

    /**
     * Holds the text setter built in createDialog and stays null until createDialog runs.
     */
    private var contentUpdater: (() -> Unit)? = null

    /**
     * 对话框的内容
     */
    var contentText: CharSequence? = null

    override fun isBackKeyEnabled(): Boolean = cancelable

    override fun setBackKeyEnabled(backKeyEnabled: Boolean) {
        cancelable = backKeyEnabled
    }

    /**
     * Called before the dialog is shown, the text is only stored, and createDialog later prefers
     * it over the content argument. Called while the fragment is attached, contentUpdater writes
     * the text to tvContent at once. When the fragment is not added, only the stored value
     * changes.
     */
    fun updateContentText(text: CharSequence) {
        contentText = text
        if (isAdded) {
            contentUpdater?.invoke()
        }
    }

    fun setNegativeListener(listener: () -> Unit) {
        negativeCallback = listener
    }

    fun setPositiveListener(listener: () -> Unit) {
        positiveCallback = listener
    }

    fun showDialog(fm: FragmentManager) {
        this.show(fm, TAG)
    }

    override fun getLayoutId(): Int {
        return layoutRes
    }

    override fun getCustomView(): View {
        binding = DialogAppInfoBinding.inflate(layoutInflater)
        return binding.root
    }

    /**
     * Applies the darkUtils colors. With activeNegative set, btnPositive wears the negative-button
     * background, and it receives the button-text color; otherwise btnNegative receives it.
     */
    override fun onRefresh(isInit: Boolean) {
        binding.root.setBackgroundColor(darkUtils.getBackgroundColor())
        binding.tvTitle.setTextColor(darkUtils.getTextPrimaryColor())
        binding.tvContent.setTextColor(darkUtils.getTextPrimaryColor())
        if (isActiveNegative) {
            binding.btnPositive.setTextColor(darkUtils.getButtonTextColor())
        } else {
            binding.btnNegative.setTextColor(darkUtils.getButtonTextColor())
        }
    }

    /**
     * Example: an icon of -1 makes ivPasswordIcon GONE, while any other value is shown as a
     * drawable resource.
     */
    override fun createDialog(view: View, savedInstanceState: Bundle?): Dialog {
        if (icon != -1) {
            binding.ivPasswordIcon.visibility = View.VISIBLE
            binding.ivPasswordIcon.setImageResource(icon)
        } else {
            binding.ivPasswordIcon.visibility = View.GONE
        }

        // A blank title (empty or only spaces) hides the title view, but the text is still
        // assigned.
        if (title.isBlank()) {
            binding.tvTitle.visibility = View.GONE
        }
        binding.tvTitle.text = title

        /**
         * contentTextSetter用于闭包更新文本
         */
        val contentTextSetter = {
            val text = contentText ?: content
            if (text is SpannableString) {
                binding.tvContent.text = text
            } else if (text is String) {
                binding.tvContent.text = text
            } else {
                binding.tvContent.text = text
            }
        }

        // The closure takes contentText when it is set and falls back to the content argument
        // otherwise. Keeping it lets updateContentText rerun it later.
        contentUpdater = contentTextSetter

        contentTextSetter.invoke()

        // Null texts keep whatever text the layout gives the buttons.
        positive?.let {
            binding.btnPositive.text = it
        }

        negative?.let {
            binding.btnNegative.text = it
        }

        // Swaps the two styles. Positive gets the negative background with grey text, and negative
        // gets the positive background with white text.
        if (isActiveNegative) {
            binding.btnPositive.background = getDrawableRes(R.drawable.bg_dialog_negative_button)
            binding.btnPositive.setTextColor(view.getColorForView(R.color.colorButtonTextGrey))
            binding.btnNegative.setTextColor(view.getColorForView(R.color.white))
            binding.btnNegative.background = getDrawableRes(R.drawable.bg_dialog_positive_button)
        }

        // Single-button mode hides both normal buttons and shows btnSignal with the positive text.
        // Only the positive callback and its dismiss rule are wired here.
        if (isSignalModeEnabled) {
            binding.btnPositive.visibility = View.GONE
            binding.btnNegative.visibility = View.GONE
            binding.btnSignal.visibility = View.VISIBLE
            positive?.let {
                binding.btnSignal.text = it
            }
            binding.btnSignal.onClick {
                positiveCallback?.invoke()
                // dismissAllowingStateLoss lets the dismiss go through even after the host's state
                // has been saved.
                if (positiveDismissOnClick) {
                    dismissAllowingStateLoss()
                }
            }
        } else {

            binding.btnPositive.onClick {
                positiveCallback?.invoke()
                if (positiveDismissOnClick) {
                    dismissAllowingStateLoss()
                }
            }

            binding.btnNegative.onClick {
                negativeCallback?.invoke()
                if (isNegativeDismissOnClick) {
                    dismissAllowingStateLoss()
                }
            }
        }

        // LinkMovementMethod makes link spans in the content clickable, for example a
        // SpannableString carrying URLSpan. Plain strings are unaffected.
        if (isLink) {
            binding.tvContent.movementMethod = LinkMovementMethod.getInstance()
        }

        notifyRefresh(true)

        // A missing key, as with newInstance or create, gives false. The same flag feeds both
        // cancelable and canceledOnTouchOutside.
        val touchOutside = arguments?.getBoolean(ARG_TOUCH_OUT_SIZE, false) ?: false

        return MaterialDialog.Builder(requireContext())
            .cancelable(touchOutside)
            .canceledOnTouchOutside(touchOutside)
            .customView(view, false)
            .build()
    }

    /**
     * Collects settings fluently and turns them into a fragment through build2. Every setter
     * returns this same Builder, so calls can be chained.
     */
    class Builder {
        private var title: String? = null

        private var iconRes = -1

        private var content: CharSequence? = null

        private var signalMode = false

        private var activeNegative = false

        /**
         * Both flags start as true, so a click dismisses the dialog unless this is switched off.
         */
        private var positiveDismissOnClick = true

        private var negativeDismissOnClick = true

        private var positive: String? = null

        private var negative: String? = null

        private var positiveCallback: (() -> Unit)? = null

        private var negativeCallback: (() -> Unit)? = null

        /**
         * Handed to the fragment's setDismissListener in build2 and never stored in the arguments.
         */
        private var dismissListener: (() -> Unit)? = null

        private var touchOutside = false

        private var link = false

        /**
         * 内容设置方案2  与content设置方案等价
         */
        fun setContentRes(@StringRes content: Int): Builder {
            // The string id is resolved through getString2 when this is called, and only the
            // resulting text is stored.
            return setContent(content.getString2())
        }

        fun setContent(content: CharSequence): Builder {
            this.content = content
            return this
        }

        fun setDismissListener(block: () -> Unit): Builder {
            dismissListener = block
            return this
        }

        fun setTouchOutside(touchOutside: Boolean): Builder {
            this.touchOutside = touchOutside
            return this
        }

        fun setIconRes(@DrawableRes icon: Int): Builder {
            this.iconRes = icon
            return this
        }

        fun setLink(link: Boolean): Builder {
            this.link = link
            return this
        }

        /**
         * 设置Negative点击后是否自动释放
         */
        fun setNegativeDismissOnClick(dismissOnClick: Boolean): Builder {
            this.negativeDismissOnClick = dismissOnClick
            return this
        }

        fun setNegativeRes(@StringRes negative: Int): Builder {
            return setNegative(negative.getString2())
        }

        fun setNegative(negative: String): Builder {
            this.negative = negative
            return this
        }

        fun setNegativeListener(block: () -> Unit): Builder {
            this.negativeCallback = block
            return this
        }

        fun setPositiveListener(block: () -> Unit): Builder {
            this.positiveCallback = block
            return this
        }

        /**
         * 设置Positive点击后是否自动释放
         */
        fun setPositiveDismissOnClick(dismissOnClick: Boolean): Builder {
            this.positiveDismissOnClick = dismissOnClick
            return this
        }

        fun setPositiveRes(@StringRes positive: Int): Builder {
            return setPositive(positive.getString2())
        }

        fun setPositive(positive: String): Builder {
            this.positive = positive
            return this
        }

        fun setSignalMode(signalMode: Boolean): Builder {
            this.signalMode = signalMode
            return this
        }

        fun setActiveNegative(itActive: Boolean): Builder {
            this.activeNegative = itActive
            return this
        }

        fun setTitleRes(@StringRes title: Int): Builder {
            return setTitle(title.getString2())
        }

        fun setTitle(title: String): Builder {
            this.title = title
            return this
        }

        /**
         * 返回可以设置参数的对象
         */
        private fun buildArguments(): Bundle {
            // Writes every Builder field, nulls included. A null title is read back as an empty
            // string by titleLazy, which then hides the title view.
            return Bundle().apply {
                putString(ARG_TITLE, title)
                putCharSequence(ARG_CONTENT, content)
                putBoolean(ARG_SIGNAL_MODE, signalMode)
                putString(ARG_POSITIVE, positive)
                putString(ARG_NEGATIVE, negative)
                putInt(ARG_ICON, iconRes)
                putBoolean(ARG_NEGATIVE_DISMISS_ON_CLICK, negativeDismissOnClick)
                putBoolean(ARG_POSITIVE_DISMISS_ON_CLICK, positiveDismissOnClick)
                putBoolean(ARG_TOUCH_OUT_SIZE, touchOutside)
                putBoolean(ARG_ACTIVE_NEGATIVE, activeNegative)
                putBoolean(ARG_LINK, link)
            }
        }

        /**
         * 使用[buildArguments] 获取arguments
         */
        fun build2(): AppInfoDialogFragment {
            // Arguments are set before any lazy field can be read. The callbacks and the dismiss
            // listener go onto the instance, because a Bundle cannot hold functions. this@Builder
            // selects the Builder's fields, since inside apply the bare names refer to the
            // fragment's own fields.
            return AppInfoDialogFragment().apply {
                this.arguments = buildArguments()
                negativeCallback = this@Builder.negativeCallback
                positiveCallback = this@Builder.positiveCallback
                setDismissListener(this@Builder.dismissListener)
            }
        }
    }
}
