/*
 * Draws a four-tab subscription selector (basic, premium, gift code, transfer), where the selected
 * tab is shown by making its highlight card visible. Clicking a label assigns index, whose setter
 * refreshes the cards, and then reports the new index through onItemChange. isBind decides whether
 * the transfer label and card are visible at all, and while it is false refreshTabs leaves index 3
 * alone. In Spanish the gift code text is split onto two lines, and applyTheme tints every card
 * for the current theme.
 */
package com.rallavex.pawfit.mvp.ui.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import com.rallavex.base.ext.onClick
import com.rallavex.pawfit.R
import com.rallavex.pawfit.databinding.LayoutSubscriptionTabBarBinding
import com.rallavex.pawfit.ext.getCurrentLanguage
import com.rallavex.pawfit.ext.getDarkUtils
import com.rallavex.pawfit.ext.getString2
import com.rallavex.pawfit.ext.setBackgroundTint
import com.rallavex.pawfit.mvp.ui.translate.SpanishLanguage
import java.util.LinkedList

class SubscriptionTabBar @JvmOverloads constructor(
    context: Context,
    attr: AttributeSet? = null,
    defStyle: Int = 0,
) : FrameLayout(context, attr, defStyle), IThemeView, IThemeExclude {
    private val binding: LayoutSubscriptionTabBarBinding =
        LayoutSubscriptionTabBarBinding.inflate(LayoutInflater.from(context), this, true)
    /**
     * This is invoked only from the tab clicks, after index has been updated. Assigning index from
     * code does not trigger it.
     */
    var onItemChange: ((index: Int) -> Unit)? = null
    /**
     * The value is not range-checked; anything outside 0..3 makes every card it touches invisible.
     */
    var index = 0
        set(value) {
            field = value
            refreshTabs()
        }
    /**
     * Setting this to false hides both the transfer label and its card. The refresh afterwards
     * makes the transfer card show only when index is 3.
     */
    var isBind = false
        set(value) {
            field = value
            binding.tvTransfer.isVisible = value
            binding.cardSelectedTransfer.isVisible = value
            refreshTabs()
        }
    /**
     * The keys are the same tab indexes that index and onItemChange use. This property is declared
     * after binding, so the cards already exist when the map is built.
     */
    val tabMap: Map<Int, CardView> = mapOf(
        0 to binding.cardSelectedBasic,
        1 to binding.cardSelectedPremium,
        2 to binding.cardSelectedGiftCode,
        3 to binding.cardSelectedTransfer,
    )

    init {
        val rootView = binding.root
        // index is assigned before the callback runs, so the highlight has already moved when the
        // listener sees the new value.
        binding.tvBasic.onClick {
            index = 0
            onItemChange?.invoke(index)
        }
        binding.tvPremium.onClick {
            index = 1
            onItemChange?.invoke(index)
        }
        binding.tvGiftCode.onClick {
            index = 2
            onItemChange?.invoke(index)
        }
        binding.tvTransfer.onClick {
            index = 3
            onItemChange?.invoke(index)
        }
        // This is skipped in the layout editor, where the language lookup and string helper are
        // not used.
        if (!isInEditMode && getCurrentLanguage() is SpanishLanguage) {
            val sGiftCode = getString2(R.string.gift_code)
            // Only the first space becomes a newline, so "A B C" turns into "A\nB C". With no
            // space, indexOf returns -1, no character matches, and the string is unchanged.
            val space = sGiftCode.indexOf(" ")
            val newS = sGiftCode.mapIndexed { index, c ->
                if (index == space) {
                    "\n"
                } else {
                    c.toString()
                }
            }.joinToString("")
            // Breadth-first search for the first TextView inside the gift code card
            var giftCodeText: TextView? = null
            val queue = LinkedList<ViewGroup>()
            queue.add(binding.cardSelectedGiftCode)
            // The search checks groups level by level and the labeled break ends it at the first
            // TextView found. A shallower TextView therefore wins over one nested deeper.
            search@ while (queue.isNotEmpty()) {
                val group = queue.pollFirst()
                for (i in 0 until group.childCount) {
                    val child = group.getChildAt(i)
                    if (child is TextView) {
                        giftCodeText = child
                        break@search
                    }
                    if (child is ViewGroup) {
                        queue.add(child)
                    }
                }
            }
            // The text inside the highlight card and the tab label get the same split string, so
            // the selected and unselected states wrap alike.
            giftCodeText?.text = newS
            binding.tvGiftCode.text = newS
        }
        // This runs with index 0 and isBind false: the basic card is shown, premium and gift code
        // are hidden, and the transfer card is left untouched.
        refreshTabs()
        applyTheme(true)
    }

    private fun refreshTabs() {
        tabMap.forEach {
            if (!isBind && it.key == 3) {
                // 3 屬於是未綁定情況下的 轉讓，直接過濾
                return@forEach
            }
            // isInvisible keeps each card's space, so changing the selection does not shift the
            // layout.
            it.value.isInvisible = it.key != index
        }
    }

    override fun applyTheme(isInit: Boolean) {
        val selectColor = getDarkUtils().selectedColor()
        binding.cardSelectedBasic.setBackgroundTint(selectColor)
        binding.cardSelectedGiftCode.setBackgroundTint(selectColor)
        binding.cardSelectedTransfer.setBackgroundTint(selectColor)
        binding.cardSelectedPremium.setBackgroundTint(selectColor)
        // The background card gets one of two fixed colors, chosen through pickColor, while all
        // four highlight cards share selectedColor.
        binding.cardVp.setBackgroundTint(getDarkUtils().pickColor(
            Color.parseColor("#F2F2F2"),
            Color.parseColor("#65625c"),
        ))
    }
}
