/*
 * Builds the popup from a bubble background that fills a frame, with the caller's content laid
 * over it. show turns the wanted side into the pointer's side and pads the content so the pointer
 * does not cover it. It then measures the frame at its natural size and places it next to the
 * anchor in screen coordinates. The cross axis is clamped to the screen, and the pointer is
 * shifted by the gap between the anchor's centre and the popup's centre. Call setBubbleView before
 * show so the padding applies.
 */
package com.rallavex.pawfit.mvp.ui.view

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.PopupWindow

/**
 * Popup that shows its content on a [BubbleView], whose pointer points at the anchor view.
 * A touch outside closes it.
 */
class BubblePopupWindow(private val context: Context) : PopupWindow(context) {

    /**
     * Added to the frame first, so it is drawn behind the content.
     */
    private val bubbleView = BubbleView(context)
    private val container = FrameLayout(context)
    private var bubbleContent: View? = null

    init {
        width = ViewGroup.LayoutParams.WRAP_CONTENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        isFocusable = true
        isOutsideTouchable = true
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        container.addView(
            bubbleView,
            FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        )
        contentView = container
    }

    fun setBubbleView(view: View) {
        // Takes out the previous content and detaches the new view from any old parent, since a
        // view can have only one parent.
        bubbleContent?.let { container.removeView(it) }
        (view.parent as? ViewGroup)?.removeView(view)
        bubbleContent = view
        container.addView(
            view,
            FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        )
    }

    /**
     * Shows the bubble below the anchor, its pointer up at the anchor's middle.
     */
    override fun showAsDropDown(anchor: View) {
        show(anchor, Gravity.BOTTOM)
    }

    /**
     * Shows the bubble on the [gravity] side (TOP, BOTTOM, LEFT or RIGHT) of the anchor, kept on
     * screen; the pointer points at the anchor's middle.
     */
    fun show(anchor: View, gravity: Int) {
        // The pointer sits on the side facing the anchor: a bubble shown above (TOP) points down.
        // Any gravity not listed shows the bubble below.
        val pointerSide = when (gravity) {
            Gravity.TOP -> BubbleView.BOTTOM
            Gravity.LEFT, Gravity.START -> BubbleView.RIGHT
            Gravity.RIGHT, Gravity.END -> BubbleView.LEFT
            else -> BubbleView.TOP
        }
        bubbleView.direction = pointerSide
        applyContentPadding(pointerSide)
        // UNSPECIFIED lets the frame take its natural size, which the placement needs before the
        // popup is shown.
        container.measure(
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        )
        val popupWidth = container.measuredWidth
        val popupHeight = container.measuredHeight
        val location = IntArray(2)
        anchor.getLocationOnScreen(location)
        val anchorCenterX = location[0] + anchor.width / 2
        val anchorCenterY = location[1] + anchor.height / 2
        val screenWidth = context.resources.displayMetrics.widthPixels
        val screenHeight = context.resources.displayMetrics.heightPixels
        var x: Int
        var y: Int
        when (pointerSide) {
            BubbleView.TOP, BubbleView.BOTTOM -> {
                // Example: anchor centre 100, popup 300 wide, screen 1080. Then x = -50 is clamped
                // to 0, and the pointer offset is 100 - 150 = -50, moving the pointer left of the
                // bubble's centre.
                x = (anchorCenterX - popupWidth / 2).coerceIn(0, (screenWidth - popupWidth).coerceAtLeast(0))
                // This axis is not clamped; the popup butts onto the anchor's bottom or top edge.
                y = if (pointerSide == BubbleView.TOP) location[1] + anchor.height else location[1] - popupHeight
                bubbleView.offsetOfCenter = (anchorCenterX - (x + popupWidth / 2)).toFloat()
            }
            else -> {
                y = (anchorCenterY - popupHeight / 2).coerceIn(0, (screenHeight - popupHeight).coerceAtLeast(0))
                x = if (pointerSide == BubbleView.LEFT) location[0] + anchor.width else location[0] - popupWidth
                bubbleView.offsetOfCenter = (anchorCenterY - (y + popupHeight / 2)).toFloat()
            }
        }
        // With NO_GRAVITY, x and y are taken from the screen's top left, the same origin
        // getLocationOnScreen uses.
        showAtLocation(anchor, Gravity.NO_GRAVITY, x, y)
    }

    private fun applyContentPadding(pointerSide: Int) {
        val content = bubbleContent ?: return
        // 8 dp on plain sides and 16 dp on the pointer's side, so the content clears the pointer.
        val padding = (8 * context.resources.displayMetrics.density).toInt()
        val pointer = padding * 2
        content.setPadding(
            if (pointerSide == BubbleView.LEFT) pointer else padding,
            if (pointerSide == BubbleView.TOP) pointer else padding,
            if (pointerSide == BubbleView.RIGHT) pointer else padding,
            if (pointerSide == BubbleView.BOTTOM) pointer else padding
        )
    }
}
