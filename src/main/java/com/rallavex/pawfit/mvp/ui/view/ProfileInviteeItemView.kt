/*
 * A themed profile row that shows invitees through an adapter attached to flInvitee, with a touch
 * layer that shares each gesture with a scroll view and still spots taps. Each event on vItemTouch
 * is first passed to nvScroll and then sorted. A down arms a tap, a move beyond the touch slop
 * disarms it, and an up while armed calls onItemClickListener. A click on clRoot calls the same
 * listener, and applyTheme picks light or dark colours and backgrounds through darkUtils.
 */
package com.rallavex.pawfit.mvp.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.rallavex.base.ext.onClick
import com.rallavex.pawfit.R
import com.rallavex.pawfit.databinding.ItemInviteeProfileBinding
import com.rallavex.pawfit.ext.darkUtils
import com.rallavex.pawfit.ext.getColorForView
import com.rallavex.pawfit.ext.getTouchSlop
import com.rallavex.pawfit.ext.setTint
import com.rallavex.pawfit.mvp.model.room.record.InviteeRecord
import com.rallavex.pawfit.mvp.ui.adapter.SvPetInviteeAdapter
import kotlin.math.abs

class ProfileInviteeItemView @JvmOverloads constructor(
    context: Context, attr: AttributeSet? = null, defStyle: Int = 0
) : ConstraintLayout(context, attr, defStyle), IThemeView {

    private lateinit var binding: ItemInviteeProfileBinding
    /**
     * Built on first access, which happens in init after binding is set, because attachTo needs
     * flInvitee.
     */
    private val svPetInviteeAdapter by lazy {
        SvPetInviteeAdapter(context)
    }

    init {
        binding = ItemInviteeProfileBinding.inflate(LayoutInflater.from(context), this, true)
        svPetInviteeAdapter.attachTo(binding.flInvitee)
        bindTouch()
        binding.clRoot.onClick {
            onItemClickListener?.invoke()
        }

    }

    var onItemClickListener: (() -> Unit)? = null

    /**
     * Gesture state kept across onTouch calls; isDragging stays true only while the current
     * gesture still counts as a tap.
     */
    private var downX: Float = 0f
    private var downY: Float = 0f
    private var isDragging: Boolean = false

    fun bindTouch() {
        binding.vItemTouch.setOnTouchListener { v, event ->
            binding.nvScroll.dispatchTouchEvent(event)
            onTouch(v, event)
        }
    }

    /**
     * Returning true for every action keeps the move and up events of a gesture coming to this
     * overlay.
     */
    private fun onTouch(view: View, event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                // Only a new down re-arms the tap, so a gesture that moved too far cannot be
                // revived.
                isDragging = true
                downX = event.x
                downY = event.y
            }
            MotionEvent.ACTION_MOVE -> {
                if (isDragging) {
                    val offsetX = event.x - downX
                    val offsetY = event.y - downY
                    // Example: if getTouchSlop() gave 8, a down at (10,10) then a move to (15,20)
                    // has offsetY 10 > 8, so the later up is not a click.
                    if (abs(offsetX) > getTouchSlop() || abs(offsetY) > getTouchSlop()) {
                        //已移动,是move而不是click,不该响应或取消click
                        isDragging = false
                    }
                }
            }
            MotionEvent.ACTION_UP -> {
                if (isDragging) {
                    onItemClickListener?.invoke()
                }
            }
        }
        return true
    }

    /**
     * Hands the whole list to the adapter, replacing what it showed before.
     */
    fun setInviteeList(invitee: List<InviteeRecord>) {
        svPetInviteeAdapter.invitees = invitee
    }

    override fun applyTheme(isInit: Boolean) {
        binding.clRoot.setBackgroundResource(darkUtils.selectRes(R.drawable.ripple_bg_white,R.drawable.ripple_bg_dark))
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
