/*
 * Builds a profile row with a title and a switch from the inflated ItemSwitchProfileBinding, set
 * up from XML attributes and then through the setters. A switch change is sent with a confirm
 * callback to onCheckChangeListener. confirm(false) reverts the switch through setCheckedNoEvent,
 * and suppressCheck makes the listener return early during that revert. Besides setChecked, the
 * class offers NoEvent setters for changing the state from code, and checkEnable for turning the
 * switch on or off as a control.
 */
package com.rallavex.pawfit.mvp.ui.view

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import com.rallavex.pawfit.R
import com.rallavex.pawfit.databinding.ItemSwitchProfileBinding
import com.rallavex.pawfit.ext.getColorForView

class SwitchProfileItemView @JvmOverloads constructor(
    context: Context,
    attr: AttributeSet? = null,
    defStyle: Int = 0
) : ConstraintLayout(
    context,
    attr,
    defStyle
) {

    /**
     * Set only around the revert in the confirm callback. Any change event raised by that revert
     * is then ignored instead of reaching onCheckChangeListener.
     */
    private var suppressCheck = false
    /**
     * Called with the new state and a confirm function; confirm(false) restores the previous
     * state. For example, a rejected off-to-on toggle goes back to off.
     */
    var onCheckChangeListener: ((isChecked: Boolean, confirmAction: (confirm: Boolean) -> Unit) -> Unit)? =
        null

    private var binding: ItemSwitchProfileBinding =
        ItemSwitchProfileBinding.inflate(
            LayoutInflater.from(
                context
            ),
            this,
            true
        )

    init {
        val rootView = binding.root
        if (attr != null) {
            context.theme.obtainStyledAttributes(
                attr,
                R.styleable.SwitchProfileItemView,
                defStyle,
                0
            ).apply {


                // Only attributes present in XML or the style are visited, so an absent checked
                // attribute leaves the switch as the layout defines it.
                for (i in 0 until indexCount) {
                    val label = getIndex(i)
                    when (label) {
                        R.styleable.SwitchProfileItemView_android_text -> {
                            binding.tvTitle.text = getString(label)
                        }

                        R.styleable.SwitchProfileItemView_android_textColor -> {
                            binding.tvTitle.setTextColor(
                                getColor(
                                    label,
                                    rootView.getColorForView(R.color.colorTextPrimaryDisable)
                                )
                            )
                        }

                        R.styleable.SwitchProfileItemView_checked -> {
                            binding.sbSwitch.setCheckedImmediately(getBoolean(label, true))
                        }
                    }
                }
                recycle()
            }
        }

        // Attached after the attributes are read, so applying the XML checked value never calls
        // onCheckChangeListener.
        binding.sbSwitch.setOnCheckedChangeListener { buttonView, isChecked ->
            if (suppressCheck) return@setOnCheckedChangeListener
            onCheckChangeListener?.invoke(isChecked) { confirm ->
                // Revert the switch without notifying when the change is rejected
                if (!confirm) {
                    suppressCheck = true
                    binding.sbSwitch.setCheckedNoEvent(!isChecked)
                    suppressCheck = false
                }
            }
        }

    }

    fun setItemBackground(bgDrawable: Drawable?) {
        binding.clRoot.background = bgDrawable
    }

    fun setItemTextColor(textColor: Int) {
        binding.tvTitle.setTextColor(textColor)
    }

    fun setChecked(value: Boolean) {
        binding.sbSwitch.setCheckedImmediately(value)
    }

    fun isChecked(): Boolean {
        return binding.sbSwitch.isChecked
    }

    fun setCheckedImmediatelyNoEvent(value: Boolean) {
        binding.sbSwitch.setCheckedImmediatelyNoEvent(value)
    }

    fun setCheckedNoEvent(value: Boolean) {
        binding.sbSwitch.setCheckedNoEvent(value)
    }

    fun setDecLineColor(lineColor: Int) {
        binding.vDecLine.setBackgroundColor(lineColor)
    }

    /**
     * Reads and writes the switch's enabled state directly, with no field of its own.
     */
    var checkEnable: Boolean
        set(value) {
            binding.sbSwitch.isEnabled = value
        }
        get() = binding.sbSwitch.isEnabled


}
