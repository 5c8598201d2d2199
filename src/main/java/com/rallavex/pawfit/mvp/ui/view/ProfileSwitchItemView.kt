/*
 * A themed settings row with either a switch or an arrow, set up from XML attributes, which
 * reports check changes to a listener that may reject them. A tap on flSwitch first calls
 * onCheckTouchListener, then flips the switch if it is enabled. The switch's change callback
 * passes the new state and a result setter to onCheckChangeListener, and a false result puts the
 * switch back. The shared suppressListener flag makes that callback return early while the view
 * itself writes the switch.
 */
package com.rallavex.pawfit.mvp.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import com.rallavex.base.ext.onClick
import com.rallavex.pawfit.R
import com.rallavex.pawfit.databinding.ItemSwitchProfileBinding
import com.rallavex.pawfit.ext.darkUtils
import com.rallavex.pawfit.ext.getColorForView
import com.rallavex.pawfit.ext.setTint

class ProfileSwitchItemView @JvmOverloads constructor(
    context: Context, attr: AttributeSet? = null, defStyle: Int = 0
) : ConstraintLayout(context, attr, defStyle), IThemeView {

    private lateinit var binding: ItemSwitchProfileBinding
    /**
     * True only around the view's own writes to the switch; while it is set, the change callback
     * does nothing.
     */
    private var suppressListener = false

    init {
        binding = ItemSwitchProfileBinding.inflate(LayoutInflater.from(context), this, true)
        val root = binding.root

        // Attributes are read only when the view comes from XML with an attribute set.
        attr?.let {
            val typedArray = context.theme.obtainStyledAttributes(
                attr, R.styleable.ProfileSwitchItemView, defStyle, 0
            )
            typedArray.run {
                // Only attributes actually present are visited, and each index is a position in
                // the ProfileSwitchItemView styleable, so reordering that styleable changes which
                // branch handles it.
                repeat(indexCount) { i ->
                    when (val index = getIndex(i)) {
                        0 -> {
                            binding.sbSwitch.setCheckedImmediately(
                                getBoolean(
                                    index,
                                    false
                                )
                            )
                        }
                        1 -> {
                            binding.ivPasswordIcon.setImageDrawable(getDrawable(index))
                            // The icon is made visible only when this attribute is given.
                            binding.ivPasswordIcon.visibility = VISIBLE
                        }

                        2 -> binding.tvTitle.text = getString(index)

                    }
                }
            }
            // A TypedArray must be recycled once it has been read.
            typedArray.recycle()
        }


        // onCheckTouchListener runs on every tap, even when the switch is disabled and no toggle
        // follows.
        binding.flSwitch.onClick {
            onCheckTouchListener?.invoke()
            if (getCheckEnable()) {
                binding.sbSwitch.isChecked = !binding.sbSwitch.isChecked
            }
        }

        binding.sbSwitch.setOnCheckedChangeListener { buttonView, isChecked ->
            if (suppressListener) {
                return@setOnCheckedChangeListener
            }
            // With no listener the change simply stands. The setter may be called later: if the
            // user turns the switch on and the listener then calls it with false, the switch goes
            // back to off; calling it with true changes nothing.
            onCheckChangeListener?.invoke(isChecked) { checkResult ->
                if (!checkResult) {
                    // The flag keeps the revert from coming back into this callback as a fresh
                    // change to report.
                    suppressListener = true
                    binding.sbSwitch.setCheckedNoEvent(!isChecked)
                    suppressListener = false
                }
            }
        }
    }

    var onCheckTouchListener: (() -> Unit)? = null//开关被点击后触发
    var onCheckChangeListener: ((check: Boolean, checkResultSetter: (Boolean) -> Unit) -> Unit)? =
        null//开关改变后触发,如果改变失败,默认还原

    /**
     * true shows the switch and hides the arrow; false does the reverse.
     */
    fun setOnCheckMode(isOnCheckMode: Boolean) {
        binding.sbSwitch.visibility = if (isOnCheckMode) VISIBLE else GONE
        binding.ivArrowRight.visibility = if (isOnCheckMode) GONE else VISIBLE
    }

    fun getChecked(): Boolean {
        return binding.sbSwitch.isChecked
    }

    /**
     * Unlike setCheckWithOutChange, this does not raise suppressListener around the write.
     */
    fun setChecked(check: Boolean) {
        binding.sbSwitch.setCheckedImmediatelyNoEvent(check)
    }

    fun getCheckEnable(): Boolean {
        return binding.sbSwitch.isEnabled
    }

    fun setCheckEnable(enable: Boolean) {
        binding.sbSwitch.isEnabled = enable
    }

    /**
     * The setter runs only on assignment, so the switch keeps its own clickable state until this
     * is first set.
     */
    var checkClickable = false
        set(value) {
            field = value
            binding.sbSwitch.isClickable = value
        }

    fun setCheckWithOutChange(check: Boolean) {
        suppressListener = true
        binding.sbSwitch.setCheckedImmediatelyNoEvent(check)
        suppressListener = false
    }

    /**
     * isInit is not used; every call reapplies all colours for the current light or dark mode.
     */
    override fun applyTheme(isInit: Boolean) {
        binding.clRoot.setBackgroundResource(
            darkUtils.selectRes(
                R.drawable.ripple_bg_white, R.drawable.ripple_bg_dark
            )
        )
        binding.tvTitle.setTextColor(
            darkUtils.pickColor(
                getColorForView(R.color.colorTextPrimaryDisable),
                getColorForView(R.color.colorTextPrimaryWhite)
            )
        )
        darkUtils.tintImage(binding.ivArrowRight, lightColor = darkUtils.getArrowTint())
        binding.vDecLine.setBackgroundColor(darkUtils.getDecLineColor())
    }
}
