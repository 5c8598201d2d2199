/*
 * Builds a profile row from the inflated ItemSwitchProfileExpandBinding that shows a title and
 * either a switch or an expand arrow, set up first from XML attributes and then through the
 * setters. A switch change is passed with a confirm callback to onCheckChangeListener, and
 * confirm(false) reverts the switch. During that revert suppressCheck is set, so the listener does
 * not fire again. The listener is attached only after the attributes are read, so the XML checked
 * value never reaches it.
 */
package com.rallavex.pawfit.mvp.ui.view

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import com.rallavex.pawfit.R
import com.rallavex.pawfit.databinding.ItemSwitchProfileExpandBinding
import com.rallavex.pawfit.ext.getColorForView
import com.rallavex.pawfit.ext.setTint

class SwitchExpandProfileItemView @JvmOverloads constructor(
    context: Context,
    attr: AttributeSet? = null,
    defStyle: Int = 0
) : ConstraintLayout(
    context,
    attr,
    defStyle
) {
    /**
     * Called with the new checked state and a confirm function. Only confirm(false) undoes the
     * change; confirm(true), or never calling confirm, keeps the new state.
     */
    var onCheckChangeListener: ((isChecked: Boolean, confirmAction: (confirm: Boolean) -> Unit) -> Unit)? =
        null
    /**
     * True only while a rejected change is being reverted; the switch listener returns early then.
     */
    private var suppressCheck = false

    /**
     * Declared before init, so it is inflated and attached to this layout before the init block
     * reads it.
     */
    private var binding: ItemSwitchProfileExpandBinding =
        ItemSwitchProfileExpandBinding.inflate(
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
                R.styleable.SwitchExpandProfileItemView,
                defStyle,
                0
            ).apply {

                // Visits only the attributes actually present, so unset ones keep whatever the
                // inflated layout defines.
                for (i in 0 until indexCount) {
                    val label = getIndex(i)
                    when (label) {
                        R.styleable.SwitchExpandProfileItemView_android_text -> {
                            binding.tvTitle.text = getString(label)
                        }

                        R.styleable.SwitchExpandProfileItemView_android_textColor -> {
                            binding.tvTitle.setTextColor(
                                getColor(
                                    label,
                                    rootView.getColorForView(R.color.colorTextPrimaryDisable)
                                )
                            )
                        }

                        R.styleable.SwitchExpandProfileItemView_checked -> {
                            binding.sbSwitch.setCheckedImmediately(getBoolean(label, true))
                        }

                        R.styleable.SwitchExpandProfileItemView_checkedVsExpanded -> {
                            // Shows either the switch or the expand arrow
                            if (getBoolean(label, true)) {
                                binding.sbSwitch.visibility = VISIBLE
                                binding.ivArrowRight.visibility = GONE
                            } else {
                                binding.sbSwitch.visibility = GONE
                                binding.ivArrowRight.visibility = VISIBLE
                            }

                        }
                    }
                }
                // Releases the TypedArray once every present attribute has been read; it must not
                // be used afterwards.
                recycle()
            }
        }

        binding.sbSwitch.setOnCheckedChangeListener { buttonView, isChecked ->
            if (suppressCheck) return@setOnCheckedChangeListener
            onCheckChangeListener?.invoke(isChecked) { confirm ->
                // Revert the switch without notifying when the change is rejected
                if (!confirm) {
                    // Example: turning the switch on calls the listener with true; confirm(false)
                    // then sets isChecked back to false while this flag is set. The change event
                    // raised by that assignment returns early instead of calling
                    // onCheckChangeListener a second time.
                    suppressCheck = true
                    binding.sbSwitch.isChecked = !isChecked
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

    fun setDecLineColor(lineColor: Int) {
        binding.vDecLine.setBackgroundColor(lineColor)
    }

    fun setExpandIconTint(tintColor: Int) {
        binding.ivPasswordIcon.setTint(tintColor)
    }

    fun setArrowTint(tintColor: Int) {
        binding.ivArrowRight.setTint(tintColor)
    }

}
