/*
 * Builds a settings-style row from an inflated item layout with a title, a value text, an optional
 * image, a password icon, a right arrow, a red dot and a divider. The constructor reads the styled
 * XML attributes once, writes them into the bound views and the isMaxTitle flag, and then colors
 * the title. applyTheme later sets the background, title, arrow, divider and content colors again
 * from getDarkUtils, using the same title rule. The other methods show, hide or fill single parts.
 */
package com.rallavex.pawfit.mvp.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isGone
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import com.rallavex.pawfit.R
import com.rallavex.pawfit.databinding.ItemPetProfileBinding
import com.rallavex.pawfit.ext.getColorForView
import com.rallavex.pawfit.ext.getDarkUtils
import com.rallavex.pawfit.ext.setTint
import com.rallavex.pawfit.ext.viewDpToPxEdit

class PetProfileItemView @JvmOverloads constructor(
    context: Context, attr: AttributeSet? = null, defStyle: Int = 0
) : ConstraintLayout(context, attr, defStyle), IThemeView {
    /**
     * Inflated with attachToParent true, so the layout's views become children of this row during
     * construction.
     */
    private val binding = ItemPetProfileBinding.inflate(LayoutInflater.from(context), this, true)

    /**
     * Set only from the isMaxTitle attribute; decides which title color updateTitleColor applies.
     */
    private var isMaxTitle = false


    init {
        // Serves only as the view for converting the 8 dp and 12 dp fallback margins to pixels.
        val root = binding.root
        // Without attributes, as when the row is built from code, nothing is read and the layout's
        // defaults stay, but the title is still colored below.
        attr?.let {
            val ta = context.theme.obtainStyledAttributes(
                it, R.styleable.PetProfileItemView, defStyle, 0
            )
            // Only attributes that are actually set are visited, so an unset attribute never
            // overwrites the layout's value.
            for (i in 0 until ta.indexCount) {
                when (val attrId = ta.getIndex(i)) {
                    R.styleable.PetProfileItemView_text -> {
                        binding.tvContent.text = ta.getString(attrId)
                    }

                    R.styleable.PetProfileItemView_title -> {
                        binding.tvTitle.text = ta.getString(attrId)
                    }

                    R.styleable.PetProfileItemView_titleMarginStart -> {
                        binding.tvTitle.layoutParams = (binding.tvTitle.layoutParams as ViewGroup.MarginLayoutParams).apply {
                            marginStart = ta.getDimensionPixelSize(attrId, root.viewDpToPxEdit(8f))
                        }
                        // the same offset also goes into the constraint params
                        (binding.tvTitle.layoutParams as ConstraintLayout.LayoutParams).apply {
                            marginStart = ta.getDimensionPixelSize(attrId, root.viewDpToPxEdit(8f))
                        }
                    }

                    R.styleable.PetProfileItemView_rotate -> {
                        binding.ivArrowRight.rotation = ta.getFloat(attrId, 0f)
                    }
                    // When arrowRight is false, the arrow is invisible but keeps its space; when
                    // arrowRightHidden is true, the arrow is removed; if both are set, whichever
                    // the loop reaches later decides.
                    R.styleable.PetProfileItemView_arrowRight -> {
                        binding.ivArrowRight.isInvisible = !ta.getBoolean(attrId, true)
                    }

                    R.styleable.PetProfileItemView_arrowRightHidden -> {
                        binding.ivArrowRight.isGone = ta.getBoolean(attrId, false)
                    }

                    R.styleable.PetProfileItemView_passwordIcon -> {
                        binding.ivPasswordIcon.setImageDrawable(ta.getDrawable(attrId))
                    }
                    R.styleable.PetProfileItemView_hasPasswordIcon -> {
                        binding.ivPasswordIcon.isVisible = ta.getBoolean(attrId, true)
                    }

                    R.styleable.PetProfileItemView_passwordIconMarginStart -> {
                        (binding.ivPasswordIcon.layoutParams as ViewGroup.MarginLayoutParams).apply {
                            // The params are changed in place and not reassigned, so the new
                            // margin is read on the next layout pass.
                            marginStart = ta.getDimensionPixelSize(attrId, root.viewDpToPxEdit(12f))
                        }
                    }


                    R.styleable.PetProfileItemView_ivContent -> {
                        binding.ivContent.setImageDrawable(ta.getDrawable(attrId))
                    }

                    R.styleable.PetProfileItemView_isMaxTitle -> {
                        isMaxTitle = ta.getBoolean(attrId, false)
                    }
                }
            }

            // Returns the array to the framework's pool, so it must come after every read above.
            ta.recycle()
        }

        // Runs after the loop so the isMaxTitle attribute has already been read.
        updateTitleColor()

        binding.clRoot.requestLayout()
    }

    /**
     * With isMaxTitle the title uses the primary text color; otherwise both the disable and the
     * white color are resolved, and pickColor chooses between them.
     */
    private fun updateTitleColor() {
        if (isMaxTitle) {
            binding.tvTitle.setTextColor(getDarkUtils().getTextPrimaryColor())
        } else {
            binding.tvTitle.setTextColor(
                getDarkUtils().pickColor(
                    this.getColorForView(R.color.colorTextPrimaryDisable),
                    this.getColorForView(R.color.colorTextPrimaryWhite),
                )
            )
        }
    }

    /**
     * Calls updateTitleColor instead of setting a fixed color, so a row with isMaxTitle keeps the
     * primary title color after a theme change.
     */
    override fun applyTheme(isInit: Boolean) {
        binding.clRoot.setBackgroundResource(
            getDarkUtils().selectRes(
                R.drawable.ripple_bg_white,
                R.drawable.ripple_bg_dark,
            )
        )
        updateTitleColor()
        binding.ivArrowRight.imageTintList = getDarkUtils().getIconTint()
        binding.vDecLine.setBackgroundColor(getDarkUtils().getDecLineColor())
        binding.tvContent.setTextColor(getDarkUtils().getTextPrimaryColor())
    }


    fun getClRoot(): View {
        return binding.clRoot
    }

    /**
     * TextView never returns null text, so a cleared row gives an empty string.
     */
    fun getContent(): String {
        return binding.tvContent.text.toString()
    }


    fun getIvContent(): ImageView {
        return binding.ivContent
    }

    /**
     * The arrow becomes invisible but keeps its width, while hideContent, hideRedPoint and
     * hideDivider make their views gone and free the space.
     */
    fun hideArrow() {
        binding.ivArrowRight.isInvisible = true
    }

    fun hideContent() {
        binding.ivContent.isGone = true
    }

    fun hideRedPoint() {
        binding.vRedPoint.isGone = true
    }

    fun hideDivider() {
        binding.vDecLine.isGone = true
    }

    /**
     * Back to the row without a value (the temperature rows before the settings are loaded).
     */
    fun reset() {
        setContent(null)
    }


    fun setContent(content: CharSequence?) {
        binding.tvContent.text = content
    }

    fun setTitle(title: CharSequence?) {
        binding.tvTitle.text = title ?: ""
    }

    fun showArrow() {
        // Also undoes an arrowRightHidden or arrowRight attribute and any earlier hideArrow.
        binding.ivArrowRight.isVisible = true
    }

    /**
     * A read-only row (the profile drawn into a share image) shows no arrow, as hideArrow, and
     * takes no clicks.
     */
    fun setReadOnly(readOnly: Boolean) {
        // setReadOnly(false) shows the arrow and makes the row clickable again, even if XML had
        // hidden the arrow.
        binding.ivArrowRight.isInvisible = readOnly
        isClickable = !readOnly
    }

    fun showContent() {
        binding.ivContent.isVisible = true
    }

    fun showRedPoint() {
        binding.vRedPoint.isVisible = true
    }

    companion object {
        /**
         * The content binding of the data-binding layouts (android:content / app:content).
         */
        @JvmStatic
        fun setContent(view: PetProfileItemView, content: String?) {
            // JvmStatic lets generated binding code call this as a static method; the String is
            // passed on as a CharSequence.
            view.setContent(content)
        }
    }
}
