/*
 * Draws a battery indicator from one updatePower call. That call sets a progress bar whose
 * drawable reflects the online, charging, low and power-save states, a tinted battery icon, a
 * percentage label and a charging badge. The binding is inflated into this layout at construction.
 * Every visible part is rewritten on each call, so callers pass the full state every time.
 */
package com.rallavex.pawfit.mvp.ui.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isInvisible
import com.rallavex.pawfit.R
import com.rallavex.pawfit.databinding.ViewP3PowerIconBinding
import com.rallavex.pawfit.ext.getColorForView
import com.rallavex.pawfit.ext.getDrawableRes
import com.rallavex.pawfit.ext.setTint
import kotlin.math.min

/**
 * 电量 低于等于20% 变红
 * 充电模式下 绿色
 * 充电模式下 显示充电图标，与是否显示百分比无关
 */
class P3PowerIcon @JvmOverloads constructor(
    context: Context,
    attr: AttributeSet? = null,
    defStyle: Int = 0
) : ConstraintLayout(context, attr, defStyle) {

    private var progressWidth = 0.0

    private val colorNormal by lazy {
        Color.parseColor("#91959D")
    }

    private val colorLower by lazy {
        Color.parseColor("#FF2F2F")
    }

    private val colorTextNormal by lazy {
        // Resolved from a color resource through the view on first use, unlike the two parsed
        // literals above.
        getColorForView(R.color.colorTextPrimaryBlack)
    }

    private val binding = ViewP3PowerIconBinding.inflate(LayoutInflater.from(context), this, true)

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        progressWidth = w * 0.76
    }

    /**
     * @param powerarg  电量实际值
     * @param online    是否在线
     * @param powerSaveMode 是否省电状态
     * @param charing 是否充电状态
     * @param iconVisiable 电池图标是否可见
     */
    fun updatePower(powerarg: Int, online: Boolean, powerSaveMode: Boolean, charing: Boolean, iconVisiable: Boolean) {
        // Caps the reading at 100 so neither the bar nor the label goes past a full battery.
        val power = min(powerarg,100)
        with(binding) {
            // Offline always picks the normal drawable, even while charging. Online, charging
            // takes priority. The 20% check runs before power-save, so 15% in power-save mode gets
            // the red drawable.
            icPowerProgress.progressDrawable = if (online) {
                if (charing) {
                    getDrawableRes(R.drawable.progress_battery_green)
                } else {
                    when {
                        power <= 20 -> {
                            getDrawableRes(R.drawable.progress_battery_red)
                        }
                        powerSaveMode -> getDrawableRes(R.drawable.progress_battery_save)
                        else -> getDrawableRes(R.drawable.progress_battery_normal)
                    }
                }

            } else {
                getDrawableRes(R.drawable.progress_battery_normal)
            }
            // An input of 150 is already 100 here, giving 1.0 and a progress of 100; the inner min
            // is a second cap.
            icPowerProgress.progress = (min(power / 100.0, 1.0) * 100).toInt()

            //如果真实电量为0 则始终为红色电池，否则为正常显示
            val tint = if (power == 0) {
                colorLower
            } else {
                colorNormal
            }
            // The tint depends only on power, not on online or charging, so a charging or offline
            // battery at 0 is still tinted with colorLower.
            icPowerIcon.setTint(tint)
            // isInvisible keeps the icon's layout space while it is hidden.
            binding.icPowerIcon.isInvisible = !iconVisiable

            tvPower.setTextColor(colorTextNormal)
            // The label is blank when power is 0, when charging or when offline. Online and not
            // charging at 45, it shows 45.
            tvPower.text = if (power == 0 || charing || !online) {
                ""
            } else {
                power.toString()
            }

            // The badge follows charing alone, so it also shows while offline, when the bar uses
            // the normal drawable.
            icPowerInfo.setImageDrawable(
                if (charing) {
                    getDrawableRes(R.drawable.ic_p3_charge)
                } else {
                    null
                }
            )
        }
    }

}
