/*
 * Builds one row of a pet form from the bound layout: a text field with an optional leading icon,
 * a clear button, a right arrow, an extra text and a bottom divider. The constructor reads the XML
 * attributes first and then wires one of two behaviours. In edit mode the field takes typing and
 * the clear button follows focus and text. In display mode typing is cut off, and a tap on the row
 * or the field becomes the item click callback. The content and editEnable setters, the text
 * watcher and the focus listener all write the clear button's visibility, so whichever runs last
 * decides it.
 */
package com.rallavex.pawfit.mvp.ui.view

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import androidx.constraintlayout.widget.ConstraintLayout
import com.rallavex.base.ext.onClick
import com.rallavex.base.view.FastClickEventFilter
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.util.EditInputRange
import com.rallavex.pawfit.databinding.ItemPetRegisterBinding
import com.rallavex.pawfit.ext.darkUtils
import com.rallavex.pawfit.ext.hideSoftInput
import com.rallavex.pawfit.ext.moveCursorToEnd
import com.rallavex.pawfit.ext.showKeyboardAndFocus
import com.rallavex.pawfit.ext.viewDpToPxEdit

class PetEditorItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : ConstraintLayout(context, attrs, defStyle), IThemeView, IThemeExclude {

    /**
     * Inflated with attachToParent true, so the layout's views become children of this
     * ConstraintLayout itself.
     */
    private val binding = ItemPetRegisterBinding.inflate(LayoutInflater.from(context), this, true)

    /**
     * In display mode, the field's touch listener and the row's touch listener both check this one
     * filter instance before firing the item callback.
     */
    private val clickFilter = FastClickEventFilter(1000L)

    /**
     * Stored rather than bound directly, because the touch listeners set up in init read it at tap
     * time; a listener assigned after construction still takes effect.
     */
    private var onItemClickListener: ((View) -> Unit)? = null//列表view点击事件
    private var onArrowClickListener: ((View) -> Unit)? = null//列表右侧箭头点击事件
    //图标尺寸
    private val iconSize by lazy {viewDpToPxEdit(36f)}

    init {
        binding.root
        // 获取自定义属性
        var isEditMode = true
        var isIconVisible = false
        if (attrs != null) {
            val typedArray = context.theme.obtainStyledAttributes(
                attrs, R.styleable.PetEditorItemView, defStyle, 0
            )
            // Only attributes actually set in XML are visited, so the defaults passed to
            // getBoolean are not what decides a value here; an unset divider or arrow keeps the
            // layout's own visibility.
            val count = typedArray.indexCount
            // 遍历
            for (i in 0 until count) {
                // 获取特定索引的项目
                val index = typedArray.getIndex(i)
                when (index) {
                    R.styleable.PetEditorItemView_IsShowDivide -> {
                        //底部分割线，默认显示
                        binding.vDecLine.visibility =
                            if (typedArray.getBoolean(index, true)) View.VISIBLE else View.GONE
                    }

                    R.styleable.PetEditorItemView_IsEditMode -> {
                        //是否是文本编辑，默认是编辑，否则是文本展示
                        isEditMode = typedArray.getBoolean(index, true)
                    }

                    R.styleable.PetEditorItemView_Content -> {
                        //输入框提示文字
                        binding.etContent.hint = typedArray.getString(index)
                    }

                    R.styleable.PetEditorItemView_icon -> {
                        //图标，未设置时隐藏
                        val icon = typedArray.getDrawable(index)
                        if (icon != null) {
                            binding.ivPasswordIcon.setImageDrawable(icon)
                            isIconVisible = true
                        }
                    }

                    R.styleable.PetEditorItemView_icon_size -> {
                        //图标尺寸
                        var padding = (iconSize - typedArray.getDimensionPixelOffset(index, iconSize)) / 2
                        if(padding < 0){
                            padding = 0
                        }
                        binding.ivPasswordIcon.setPadding(padding, padding, padding, padding)
                    }

                    R.styleable.PetEditorItemView_app_arrow_visiable -> {
                        //编辑框的右侧箭头
                        binding.ivArrowRight.visibility =
                            if (typedArray.getBoolean(index, true)) View.VISIBLE else View.GONE
                    }
                }
            }
            //千万不要忘记释放资源
            typedArray.recycle()
        }
        //根据参数决定编辑模式是否显示
        binding.tvExtras.visibility = View.GONE//右侧扩展文本默认不显示
        // The icon stays hidden unless the icon attribute yielded a drawable, so icon_size alone
        // does not show it.
        binding.ivPasswordIcon.visibility = if (isIconVisible) View.VISIBLE else View.GONE
        if (!isEditMode) {
            // Without a key listener the field cannot be typed into, yet it still shows the hint
            // and any text set through content.
            binding.etContent.keyListener = null
            binding.etContent.isClickable = true
            binding.etContent.isFocusable = true
            binding.etContent.setOnTouchListener { _, event ->
                if (event.action == MotionEvent.ACTION_UP && !clickFilter.isFastClick()) {
                    onItemClickListener?.invoke(this)
                }
                // Consuming every event keeps the field from placing a cursor or selection on
                // touch; only ACTION_UP, and only when the filter lets it through, fires the item
                // callback.
                true
            }
            binding.ivClearEdit.visibility = View.GONE
        } else {
            binding.etContent.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    // The focus check means text set while the field is unfocused, for example
                    // through content, does not bring up the clear button.
                    if (binding.etContent.isFocused) {
                        if (s.isNullOrEmpty()) {
                            binding.ivClearEdit.visibility = View.GONE
                        } else {
                            binding.ivClearEdit.visibility = View.VISIBLE
                        }
                    }
                }

                override fun afterTextChanged(s: Editable?) {

                }
            })
            binding.ivClearEdit.onClick {
                // Goes through the content setter, which also hides the clear button again after
                // the text is emptied.
                content = ""
            }
            binding.etContent.setOnFocusChangeListener { _, hasFocus ->
                if (!hasFocus) {
                    //焦点发生变化
                    binding.etContent.hideSoftInput()
                    binding.ivClearEdit.visibility = View.GONE
                } else {
                    // On gaining focus the clear button reappears only if there is text to clear.
                    if (content.isEmpty()) {
                        binding.ivClearEdit.visibility = View.GONE
                    } else {
                        binding.ivClearEdit.visibility = View.VISIBLE
                    }
                }
            }
        }
        // Gets the touches that no child consumed. Acting on ACTION_UP rather than ACTION_DOWN
        // lets a finger drag across the row without triggering anything until it lifts.
        setOnTouchListener { v, event ->
            if (editEnable && event.action == MotionEvent.ACTION_UP) {
                //弹起作为点击，允许拖动
                if (isEditMode) {
                    binding.etContent.showKeyboardAndFocus()
                    binding.etContent.moveCursorToEnd()
                } else {
                    if (!clickFilter.isFastClick()) {
                        onItemClickListener?.invoke(this)
                    }
                    // In display mode the row asks for focus itself, also from touch mode, instead
                    // of focusing the field.
                    this.requestFocus()
                    this.requestFocusFromTouch()
                }
            }
            // Returning true even when editEnable is false means a disabled row swallows taps
            // instead of passing them to a parent.
            true
        }
        // Final reset, so neither branch above leaves the clear button showing right after
        // construction.
        binding.ivClearEdit.visibility = View.GONE
    }

    /**
     * Uses INVISIBLE, so the arrow keeps its space, unlike the XML attribute, which uses GONE.
     */
    fun setAllowVisiable(isArrowShow: Boolean) {
        //设置箭头图标可见
        binding.ivArrowRight.visibility = if (isArrowShow) View.VISIBLE else View.INVISIBLE
    }

    fun setDecLineColor(decColor: Int) {
        //下划线
        binding.vDecLine.setBackgroundColor(decColor)
    }

    fun setMaxContentLength(length: Int) {
        binding.etContent.addTextChangedListener(EditInputRange(binding.etContent, length))
    }

    fun setOnArrowClickListener(listener: (View) -> Unit) {
        this.onArrowClickListener = listener
        // The click is bound to vTouchScreen, not to the arrow image, and it invokes whatever
        // listener is stored at click time.
        binding.vTouchScreen.onClick {
            onArrowClickListener?.invoke(it)
        }
    }

    fun setOnItemClickListener(listener: (View) -> Unit) {
        this.onItemClickListener = listener
    }

    /**
     * Calls the item callback directly, without the fast-click filter or the editEnable check that
     * the touch paths apply.
     */
    fun performItemClick() {
        onItemClickListener?.invoke(this)
    }

    fun isClearIconVisible() = binding.ivClearEdit.visibility == View.VISIBLE

    fun getArrowIcon() = binding.ivArrowRight

    fun getClearEditIcon() = binding.ivClearEdit

    fun getIcon() = binding.ivPasswordIcon

    var content: String
        get() = binding.etContent.text.toString()
        set(value) {
            binding.etContent.setText(value)
            // setText fires the text watcher, which may show the clear button if the field is
            // focused; hiding it after that call overrides the watcher, so setting content always
            // leaves the button hidden.
            binding.ivClearEdit.visibility = View.GONE
        }

    fun getExtras(): String {
        return binding.tvExtras.text.toString()
    }

    fun setExtras(value: String) {
        binding.tvExtras.setText(value)
        // tvExtras is hidden at construction and becomes visible only once a value is set here,
        // even when that value is an empty string.
        binding.tvExtras.visibility = View.VISIBLE
    }

    /**
     * 是否可以编辑
     */
    var editEnable: Boolean = true
        set(value) {
            field = value
            // The row's touch listener also checks this flag, so disabling the row stops both
            // typing and the tap handling there.
            binding.etContent.isEnabled = value
            if (field) {
                // The clear button shows only when the row is editable and the field is both
                // focused and holding text, the same rule the watcher and the focus listener
                // apply.
                if (binding.etContent.isFocused && binding.etContent.text.isNotEmpty()) {
                    binding.ivClearEdit.visibility = View.VISIBLE
                } else {
                    binding.ivClearEdit.visibility = View.GONE
                }
            } else {
                binding.ivClearEdit.visibility = View.GONE
            }
        }

    fun getMaxContentLength() = Int.MAX_VALUE

    val editText: EditText
        get() = binding.etContent

    override fun applyTheme(isInit: Boolean) {
        // Recolours the text, hint, divider and extras from darkUtils and tints the clear button;
        // the same colours are applied whatever isInit is.
        binding.etContent.setTextColor(darkUtils.getTextPrimaryColor())
        binding.etContent.setHintTextColor(darkUtils.getTextDisabledColor())
        binding.vDecLine.setBackgroundColor(darkUtils.getTextPrimaryColor())
        binding.tvExtras.setTextColor(darkUtils.getTextPrimaryColor())
        darkUtils.tintImage(
            binding.ivClearEdit,
            darkColor = darkUtils.getImageTint()
        )
    }
}
