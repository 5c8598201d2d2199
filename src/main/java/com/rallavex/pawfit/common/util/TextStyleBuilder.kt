/*
 * Assembles a SpannableString from text pieces, each carrying its own list of styles. A call to
 * append adds a piece, and the style methods chained after it attach to the most recently appended
 * piece. build joins all texts in order and applies every piece's spans over that piece's
 * character range. Each style creates its Android span when its method is called, so colors, sizes
 * and drawables are resolved then rather than in build, and clickable pieces respond to taps only
 * once enableLinks has set the TextView's movement method.
 */
package com.rallavex.pawfit.common.util

import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.AbsoluteSizeSpan
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.ImageSpan
import android.text.style.StyleSpan
import android.text.style.SuperscriptSpan
import android.text.style.UnderlineSpan
import android.view.View
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import com.rallavex.pawfit.ext.getAppContext
import com.rallavex.pawfit.ext.getColor2
import com.rallavex.pawfit.ext.spToPx
import com.rallavex.pawfit.mvp.model.FontConstant
import com.rallavex.pawfit.mvp.model.exceptions.NotImplements
import com.rallavex.pawfit.mvp.ui.view.CenteredImageSpan
import com.rallavex.pawfit.mvp.ui.view.CustomTypefaceSpan

class TextStyleBuilder {

    /**
     * Pieces in append order; their texts are joined in this same order, which keeps the offsets
     * computed in build correct.
     */
    private val children: ArrayList<ChildText> = ArrayList()

    private fun buildText(): String {
        val builder = StringBuilder()
        children.forEach {
            builder.append(it.text)
        }
        return builder.toString()
    }

    fun append(text: String): TextStyleBuilder {
        children.add(ChildText(text))
        return this
    }

    fun build(): SpannableString {
        val spannable = SpannableString(buildText())
        var start = 0
        // each child's styles cover exactly its own range of the joined text
        children.forEach {
            // For example, append("Hi").color(c).append(" there").underline() gives "Hi there"
            // with the color on 0..2 and the underline on 2..8, and an empty piece gets an empty
            // range.
            val end = start + it.text.length
            it.styles.forEach { style ->
                when (style) {
                    is ImageStyle -> {
                        // Images use INCLUSIVE_EXCLUSIVE, so text later inserted at the start of
                        // the range falls inside the span, while all other styles exclude both
                        // ends.
                        spannable.setSpan(
                            style.span, start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                        )
                    }
                    else -> {
                        spannable.setSpan(
                            style.span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                    }
                }

            }
            start = end
        }
        return spannable
    }

    fun enableLinks(textView: TextView): TextStyleBuilder {
        // Without LinkMovementMethod the TextView does not pass taps to ClickableSpan, so
        // clickable pieces stay inert.
        textView.movementMethod = LinkMovementMethod.getInstance()
        return this
    }

    fun image(@DrawableRes drawable: Int): TextStyleBuilder {
        // This and every other style method require append to have been called first, because with
        // no pieces the index is -1 and the list throws. Styles go only to the last piece, so
        // earlier pieces cannot be styled afterwards.
        children[children.size - 1].styles.add(ImageStyle(drawable))
        return this
    }


    fun fontFamily(type: Typeface): TextStyleBuilder {
        children[children.size - 1].styles.add(FontFamilyStyle(type))
        return this
    }

    fun clickable(onClick: () -> Unit): TextStyleBuilder {
        children[children.size - 1].styles.add(ClickableStyle(onClick))
        return this
    }

    fun superscript(): TextStyleBuilder {
        children[children.size - 1].styles.add(SuperscriptSpanStyle())
        return this
    }

    fun color(@ColorInt color: Int): TextStyleBuilder {
        children[children.size - 1].styles.add(ColorStyle(color))
        return this
    }

    fun colorRes(@ColorRes colorRes: Int): TextStyleBuilder {
        // Resolves the resource to a color int and delegates to color, so the same last-piece rule
        // applies.
        color(colorRes.getColor2())
        return this
    }

    fun textSize(sp: Int): TextStyleBuilder {
        children[children.size - 1].styles.add(TextSizeStyle(sp))
        return this
    }

    fun textStyle(textStyle: Int): TextStyleBuilder {
        children[children.size - 1].styles.add(TextStyleStyle(textStyle))
        return this
    }

    fun underline(): TextStyleBuilder {
        children[children.size - 1].styles.add(UnderLineStyle())
        return this
    }

    /**
     * Holds a span of any type so that build can pass it straight to setSpan.
     */
    private interface FontStyle {

        val span: Any
    }

    private class ImageStyle(@DrawableRes d: Int) : FontStyle {

        override val span: CenteredImageSpan =
            CenteredImageSpan(getAppContext(), d)
    }

    private class ColorStyle(@ColorInt color: Int) : FontStyle {

        override val span: ForegroundColorSpan = ForegroundColorSpan(color)
    }

    private class UnderLineStyle() : FontStyle {

        override val span: UnderlineSpan = UnderlineSpan()
    }

    private class FontFamilyStyle(type: Typeface) : FontStyle {
        override val span: CustomTypefaceSpan

        init {
            // Matched by equality against the shared system typefaces and the two app font
            // constants, and the string is the family name passed alongside the typeface to
            // CustomTypefaceSpan.
            span = when (type) {
                Typeface.SANS_SERIF -> {
                    CustomTypefaceSpan(
                        "sans-serif",
                        Typeface.SANS_SERIF
                    )
                }
                Typeface.SERIF -> {
                    CustomTypefaceSpan(
                        "serif",
                        Typeface.SERIF
                    )
                }

                Typeface.MONOSPACE -> {
                    CustomTypefaceSpan(
                        "monospace",
                        Typeface.MONOSPACE
                    )
                }
                FontConstant.fontMedium -> {
                    CustomTypefaceSpan(
                        "sans-serif-medium",
                        FontConstant.fontMedium
                    )
                }
                FontConstant.fontBold -> {
                    CustomTypefaceSpan(
                        "sans-serif-medium",
                        FontConstant.fontBold
                    )
                }
                else -> {
                    // Any other typeface fails when the style is added, not when build runs.
                    throw NotImplements.create()
                }
            }
        }
    }

    private class ClickableStyle(val onClick: () -> Unit) : FontStyle {

        /**
         * The empty updateDrawState keeps ClickableSpan's default link color and underline from
         * being applied, so the text keeps its other styles.
         */
        override val span: ClickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                onClick.invoke()
            }

            override fun updateDrawState(ds: TextPaint) {
                // nothing
            }
        }
    }

    private class SuperscriptSpanStyle() : FontStyle {

        override val span: SuperscriptSpan = SuperscriptSpan()
    }

    private class TextSizeStyle(sp: Int) : FontStyle {

        /**
         * The size is converted from sp to pixels once, at creation, and AbsoluteSizeSpan receives
         * it as pixels.
         */
        override val span: AbsoluteSizeSpan = AbsoluteSizeSpan(spToPx(sp))
    }

    private class TextStyleStyle(textStyle: Int) : FontStyle {

        /**
         * textStyle goes straight to StyleSpan, so it takes Typeface style values such as
         * Typeface.BOLD.
         */
        override val span: StyleSpan = StyleSpan(textStyle)
    }

    private class ChildText(val text: String) {
        val styles: ArrayList<TextStyleBuilder.FontStyle> = ArrayList()
    }
}
