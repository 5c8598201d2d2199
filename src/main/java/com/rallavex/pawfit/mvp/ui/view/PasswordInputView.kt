/*
 * Wraps a password EditText with an optional leading icon, an underline, a clear button and an eye
 * toggle, configured from XML attributes in init and colored through applyTheme. Typing passes
 * through one internal TextWatcher: it refreshes the clear button while the field is focused, then
 * forwards the change to onTextChanged. Focus changes go through onFocusStateChanged, which shows
 * the eye and clear button on focus, and on focus loss masks the field again and hides them.
 * setPasswordOpen keeps passwordOpen, the inputType, the transformation and the eye drawable in
 * step.
 */
package com.rallavex.pawfit.mvp.ui.view

import android.content.Context
import android.graphics.Typeface
import android.text.Editable
import android.text.InputType
import android.text.method.PasswordTransformationMethod
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.widget.EditText
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import com.rallavex.base.ext.onClick
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.util.EditInputRange
import com.rallavex.pawfit.databinding.ItemPasswordInputBinding
import com.rallavex.pawfit.ext.getDarkUtils
import com.rallavex.pawfit.ext.moveCursorToEnd
import com.rallavex.pawfit.ext.pxToDpOfView
import com.rallavex.pawfit.ext.setTint
import com.rallavex.pawfit.ext.showKeyboardAndFocus
import com.rallavex.pawfit.ext.viewDpToPxEdit

class PasswordInputView @JvmOverloads constructor(

    context: Context,
    attr: AttributeSet? = null,
    defStyle: Int = 0
) : ConstraintLayout(context, attr, defStyle), IThemeView,IThemeExclude {

    /**
     * Backing store for onTextChanged. It is invoked for every text change, including those made
     * by setContent.
     */
    private var textChangedCallback: ((CharSequence?, Int, Int, Int) -> Unit)? = null

    private val iconSize by lazy {
        // 36dp in pixels; the reference box that pivIconSize pads a smaller icon into.
        viewDpToPxEdit(36f)
    }

    private val binding = ItemPasswordInputBinding.inflate(LayoutInflater.from(context), this, true)

    /**
     * Defaults to false, so the clear button stays off unless pivHasClear or a caller sets it. It
     * gates both showing the button and acting on its click.
     */
    var hasClear = false

    private var maxLengthWatcher: EditInputRange? = null

    var onTextChanged: ((CharSequence?, Int, Int, Int) -> Unit)?
        get() = textChangedCallback
        set(value) {
            textChangedCallback = value
        }

    // 设置时只添加长度限制，不更新保存的值
    fun setMaxContentLength(value: Int) {
        // Each call replaces the EditInputRange watcher attached by the previous call.
        maxLengthWatcher?.let { binding.etPasswordContent.removeTextChangedListener(it) }
        maxLengthWatcher = EditInputRange(
            binding.etPasswordContent,
            value
        )
        binding.etPasswordContent.addTextChangedListener(maxLengthWatcher)
    }


    fun getContent(): String = binding.etPasswordContent.text.toString()

    /**
     * setText fires the internal watcher, so the callback runs and, while the field is focused,
     * the clear button may be shown. The next line hides it again, so it stays hidden until the
     * next typed change or focus gain.
     */
    fun setContent(value: String) {
        binding.etPasswordContent.setText(value)
        binding.ivPasswordClearEdit.isVisible = false
    }

    /**
     * Exposes the inner EditText; text set through it still passes through the internal watcher.
     */
    val editText: EditText
        get() = binding.etPasswordContent


    private var eyeVisiable = true
    fun getEyeVisiable() = eyeVisiable
    /**
     * Setting true shows the eye at once even when the field is unfocused, until the next focus
     * loss hides it.
     */
    fun setEyeVisiable(visiable: Boolean) {
        eyeVisiable = visiable
        // Focus changes set ivEye visibility again, showing it on focus only while this flag is set.
        binding.ivEye.isVisible = visiable
    }

    fun getIcon(): ImageView = binding.ivPasswordIcon


    /**
     * Whether characters are shown; only setPasswordOpen writes it, and each eye click flips it.
     */
    private var passwordOpen = false

    private fun setPasswordOpen(isOpen: Boolean) {
        passwordOpen = isOpen
        if (isOpen) {
            // Plain text class without the password variation, and no transformation, shows the
            // characters.
            binding.etPasswordContent.inputType = InputType.TYPE_CLASS_TEXT
            binding.etPasswordContent.transformationMethod = null
        } else {
            // Masking restores the password inputType; the typeface is reset after it, and the
            // transformation method hides the characters.
            binding.etPasswordContent.inputType =
                InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
            binding.etPasswordContent.typeface = Typeface.DEFAULT
            binding.etPasswordContent.transformationMethod =
                PasswordTransformationMethod()
        }
        //设置图标
        binding.ivEye.setImageResource(
            if (isOpen) {
                R.drawable.vd_trimclip_eye_visible
            } else {
                R.drawable.vd_trimclip_eye_masked
            }
        )
        //切换光标到最后面
        binding.etPasswordContent.moveCursorToEnd()
    }

    /**
     * Does nothing when hasClear is false, so the button then keeps whatever visibility it last
     * had.
     */
    private fun updateClearVisibility() {
        if (hasClear) {
            binding.ivPasswordClearEdit.isVisible = getContent().isNotEmpty()
        }
    }


    /**
     * The default reads the field's current focus, so calling with no argument resyncs the icons,
     * as init does.
     */
    fun onFocusStateChanged(hasFocus: Boolean = binding.etPasswordContent.isFocused) {
        if (hasFocus) {
            updateClearVisibility()
            binding.ivEye.isVisible = eyeVisiable
        } else {
            //重置密码明文暗文显示
            setPasswordOpen(false)
            //重置图标状态
            binding.ivEye.isVisible = false
            //隐藏清空按钮
            binding.ivPasswordClearEdit.isVisible = false
        }
    }

    override fun applyTheme(isInit: Boolean) {
        //输入框
        binding.etPasswordContent.setTextColor(getDarkUtils().getTextPrimaryColor())
        binding.etPasswordContent.setHintTextColor(getDarkUtils().getTextDisabledColor())
        //下划线
        binding.view3.setBackgroundColor(getDarkUtils().getTextPrimaryColor())
        getDarkUtils().tintImage(binding.ivPasswordClearEdit, darkColor = getDarkUtils().getImageTint())
        binding.ivEye.setTint(getDarkUtils().getArrowColor())
    }

    init {
        if (attr != null) {
            val typedArray =
                context.theme.obtainStyledAttributes(attr, R.styleable.PasswordInputView, defStyle, 0)
            // indexCount covers only attributes that have a value, so any attribute left unset
            // keeps the view's defaults.
            for (i in 0 until typedArray.indexCount) {
                when (val attribute = typedArray.getIndex(i)) {
                    R.styleable.PasswordInputView_pivHasClear -> {
                        hasClear = typedArray.getBoolean(attribute, true)
                        binding.ivPasswordClearEdit.isVisible = hasClear
                    }

                    R.styleable.PasswordInputView_pivShowIcon -> {
                        val showIcon = typedArray.getBoolean(attribute, true)
                        binding.ivPasswordIcon.isVisible = showIcon
                    }

                    R.styleable.PasswordInputView_pivShowLine -> {
                        val showLine = typedArray.getBoolean(attribute, true)
                        binding.view3.isVisible = showLine
                    }

                    R.styleable.PasswordInputView_pivHint -> {
                        binding.etPasswordContent.hint = typedArray.getString(attribute)
                    }

                    R.styleable.PasswordInputView_pivIcon -> {
                        binding.ivPasswordIcon.setImageDrawable(typedArray.getDrawable(attribute))
                    }

                    R.styleable.PasswordInputView_pivIconSize -> {
                        // Centers a smaller icon in the 36dp box. Where iconSize is 108px, an
                        // attribute of 72px gives padding 18 on each side; anything above 108px
                        // would go negative and is clamped to 0.
                        var padding = (iconSize - typedArray.getDimensionPixelOffset(attribute, iconSize)) / 2
                        if (padding < 0) {
                            padding = 0
                        }
                        binding.ivPasswordIcon.setPadding(padding, padding, padding, padding)
                    }

                    R.styleable.PasswordInputView_pivTextSize -> {
                        // The size is read in pixels, defaulting to 15dp, and converted back
                        // through pxToDpOfView before it is assigned to textSize.
                        binding.etPasswordContent.textSize = pxToDpOfView(
                            typedArray.getDimensionPixelOffset(
                                attribute,
                                viewDpToPxEdit(15f)
                            )
                        )
                    }
                }
            }
            // The TypedArray must not be read after recycling.
            typedArray.recycle()
        }
        binding.etPasswordContent.addTextChangedListener(object : android.text.TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                //焦点存在时才触发图标变化
                if (binding.etPasswordContent.isFocused) {
                    updateClearVisibility()
                }
                textChangedCallback?.invoke(s, start, before, count)
            }

            override fun afterTextChanged(s: Editable?) {
            }

        })
        // The click does nothing when hasClear is false, even if the button is visible.
        binding.ivPasswordClearEdit.onClick {
            if (hasClear) {
                setContent("")
            }
        }
        binding.ivEye.onClick {
            setPasswordOpen(!passwordOpen)
        }
        // Initial sync before the focus listener exists. An unfocused field is masked here, and
        // its eye and clear button are hidden.
        updateClearVisibility()
        //焦点改变时修改图标状态
        onFocusStateChanged()
        // Masks explicitly so the field starts hidden even if it already had focus when
        // onFocusStateChanged ran.
        setPasswordOpen(false)
        // Hides the clear button whatever pivHasClear set, so it appears only through the focus
        // and text-change paths.
        binding.ivPasswordClearEdit.isVisible = false
        // Every later focus change of the inner field goes through onFocusStateChanged.
        binding.etPasswordContent.setOnFocusChangeListener { _, hasFocus ->
            onFocusStateChanged(hasFocus)
        }
        // Returning true consumes every touch that reaches the container itself. Only ACTION_UP
        // focuses the field, opens the keyboard and puts the cursor at the end.
        this.setOnTouchListener { _, event ->
            if (event?.action == MotionEvent.ACTION_UP) {
                //展示软键盘并聚焦
                binding.etPasswordContent.showKeyboardAndFocus()
                binding.etPasswordContent.moveCursorToEnd()
            }
            true
        }
    }
}
