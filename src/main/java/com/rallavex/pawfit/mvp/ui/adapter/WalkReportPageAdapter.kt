/*
 * Renders one page per walking pet in a walk report: duration, time range, distance, steps, pace,
 * photo and video markers, message and an optional warning, in dark-mode-aware colors. Each page
 * hosts a nested ReportPhotoAdapter, cached on its RecyclerView's tag. An Edit/Save toggle, driven
 * by checkedStates, switches that adapter into selection mode and reports picks through
 * onMarkersSelected. The message follows changes to walkExtras through a PropertyChangeListener,
 * and bindData calls recycle() first, the same call onViewRecycled makes.
 */
package com.rallavex.pawfit.mvp.ui.adapter

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.rallavex.base.ext.onClick
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.util.TextStyleBuilder
import com.rallavex.pawfit.constant.StoreConstant
import com.rallavex.pawfit.databinding.RvItemWalkReportPageBinding
import com.rallavex.pawfit.ext.BaseClearViewHolderWithBinding
import com.rallavex.pawfit.ext.darkUtils
import com.rallavex.pawfit.ext.getHourMinPattern
import com.rallavex.pawfit.ext.getString2
import com.rallavex.pawfit.ext.newFormat
import com.rallavex.pawfit.mvp.model.jsonbean.PawfitWalkMarkerType
import com.rallavex.pawfit.mvp.model.jsonbean.WalkMarkerRecord
import com.rallavex.pawfit.mvp.model.room.record.IWalkPet
import com.rallavex.pawfit.mvp.ui.activity.ReportMediaViewActivity
import com.rallavex.pawfit.mvp.ui.translate.unit.UnitHolder
import com.rallavex.pawfit.mvp.ui.translate.unit.length.Length
import com.rallavex.pawfit.mvp.ui.translate.unit.length.LengthUnit
import java.beans.PropertyChangeListener
import kotlin.math.ceil
import kotlin.math.max

class WalkReportPageAdapter(val pets: List<IWalkPet>, val editable: Boolean = true) :
    BaseQuickAdapter<IWalkPet, WalkReportPageAdapter.ViewHolder>(
        R.layout.rv_item_walk_report_page,
        pets
    ), IClearAdapter by ClearAdapterImpl() {

    /**
     * Built lazily once per adapter from the hour-minute pattern and shared by every page's start
     * and end time.
     */
    private val dateFormat by lazy { newFormat(getHourMinPattern()) }

    /**
     * 选中状态记录
     */
    val checkedStates = HashMap<Int, Boolean>()

    /**
     * 宠物点击
     */
    var onPetClick: ((IWalkPet) -> Unit)? = null

    /**
     * 编辑完毕回调
     */
    var onMarkersSelected: ((IWalkPet, Set<WalkMarkerRecord>) -> Unit)? = null

    /**
     * Passes the holder's current position, since that is the key checkedStates uses for this
     * page.
     */
    override fun convert(helper: ViewHolder, item: IWalkPet) {
        helper.bindData(item, helper.adapterPosition)
    }

    /**
     * Only the page layout gets the binding-backed holder; any other layout falls back to the base
     * factory and is cast.
     */
    override fun createBaseViewHolder(parent: ViewGroup?,layoutResId: Int): ViewHolder {
        return if (layoutResId == R.layout.rv_item_walk_report_page){
            val binding = RvItemWalkReportPageBinding.inflate(mLayoutInflater,parent,false)
            ViewHolder(binding)
        }else{
            super.createBaseViewHolder(parent,layoutResId) as ViewHolder
        }
    }

    /**
     * Matches by pid, so every row sharing that pid is cleared; refresh is false here because each
     * match is refreshed right after.
     */
    fun uncheckPet(pet: IWalkPet) {
        for ((index, current) in data.withIndex()) {
            if (current.pid == pet.pid) {
                setItemChecked(index, false, false)
                notifyItemChanged(index)
            }
        }
    }

    override fun onViewRecycled(holder: ViewHolder) {
        super.onViewRecycled(holder)
        holder.recycle()
    }

    /**
     * Pass refresh = false when the caller notifies the adapter itself.
     */
    fun setItemChecked(position: Int, checked: Boolean, refresh: Boolean) {
        checkedStates[position] = checked
        if (refresh) {
            notifyItemChanged(position)
        }
    }


    inner class ViewHolder(binding: RvItemWalkReportPageBinding) :
        BaseClearViewHolderWithBinding<RvItemWalkReportPageBinding>(binding) {

        /**
         * When checked, the button reads Save. A tap while the selection count differs from the
         * item count reports the selection and stays in edit mode; with 5 items and 2 selected,
         * onMarkersSelected gets the 2. With 5 of 5 selected, selection stops, the state resets to
         * false and no callback runs. When unchecked, the button reads Edit, and a tap starts
         * selection. Each branch calls itself again to relabel the button and install the handler
         * for the new state.
         */
        private fun setMarkerEditMode(pet: IWalkPet, position: Int, adapter: ReportPhotoAdapter) {
            if (this@WalkReportPageAdapter.checkedStates[position] == true) {
                binding.tvEditMedia.setText(getString2(R.string.save))
                binding.tvEditMedia.onClick {
                    if (adapter.selected.size != adapter.data.size) {
                        this@WalkReportPageAdapter.onMarkersSelected?.invoke(pet, adapter.selected)
                    } else {
                        adapter.stopCheck()
                        this@WalkReportPageAdapter.checkedStates[position] = false
                        this.setMarkerEditMode(pet, position, adapter)
                    }
                }
            } else {
                adapter.stopCheck()
                binding.tvEditMedia.setText(getString2(R.string.Edit))
                binding.tvEditMedia.onClick {
                    this@WalkReportPageAdapter.checkedStates[position] = true
                    adapter.startCheck()
                    this.setMarkerEditMode(pet, position, adapter)
                }
            }
        }

        /**
         * A blank or null warning hides the bar and sets isSelected to false, which stops the
         * marquee. Otherwise the text is repeated three times, and isSelected is set to true,
         * which a TextView marquee needs before it scrolls.
         */
        private fun showWarning(warning: String?) {
            if (warning.isNullOrBlank()) {
                binding.llErr.visibility = View.GONE
                binding.tvErr.text = ""
                binding.tvErr.isSelected=false
            } else {
                binding.llErr.visibility = View.VISIBLE
                // 为了跑马灯
                binding.tvErr.text = "$warning           $warning           $warning"
                binding.tvErr.isSelected = true
            }
        }

        fun bindData(pet: IWalkPet, position: Int) {
            val ctx = binding.root.context
            recycle()
            val startTime=pet.walkExtras.stat.startTime
            val endTime=pet.walkExtras.stat.endTime
            // The span is clamped at 0 and then cut to whole seconds by Long division before
            // minutes are rounded up. For example, 90,500 ms becomes 90 s, which is 1.5 and shows
            // as 2 min.
            binding.root.findViewById<TextView>(R.id.tv_content_total).text=String.format(getString2(R.string.content_pet_goal_mins), ceil(max(0L,endTime-startTime)/1000/60.0).toLong())
            binding.root.findViewById<TextView>(R.id.tv_content_time).text="${dateFormat.format(startTime)} - ${dateFormat.format(endTime)}"
            // Colors are reapplied on every bind so recycled pages pick up the current dark-mode
            // palette.
            binding.nvRoot.setBackgroundColor(darkUtils.getPageBackgroundColor())
            binding.tvPetName.setTextColor(darkUtils.getTextPrimaryColor())
            binding.tvContentTime.setTextColor(darkUtils.getTextPrimaryColor())
            binding.tvTitleDuration.setTextColor(darkUtils.getTextPrimaryColor())
            binding.tvTitleSpeed.setTextColor(darkUtils.getTextPrimaryColor())
            binding.tvTitleStep.setTextColor(darkUtils.getTextPrimaryColor())
            binding.vDecLine1.setBackgroundColor(darkUtils.getDecLineColor())
            binding.vDecLine2.setBackgroundColor(darkUtils.getDecLineColor())
            binding.vDecLine4.setBackgroundColor(darkUtils.getDecLineColor())
            binding.tvTitleMediaInfo.setTextColor(darkUtils.getTextPrimaryColor())
            binding.tvTitleMessageInfo.setTextColor(darkUtils.getTextPrimaryColor())
            binding.tvMessage.setTextColor(darkUtils.getTextPrimaryColor())

            // bind pet header
            binding.ivPetHeader.load(
                pet,
                placeHolder = true
            )
            binding.tvPetName.text = pet.name
            val walkExtras = pet.walkExtras
            val distance = walkExtras.stat.distance
            // The stored distance is taken as kilometres and formatted to 2 decimals in the user's
            // unit, giving the number text and the unit.
            val formattedLength = UnitHolder.getUnit().formatLengthWithoutUnit(Length(distance, LengthUnit.KM),2)
            // The number is drawn at size 25 and the unit name at size 15.
            binding.tvDistance.setText(
                TextStyleBuilder()
                    .append(formattedLength.first)
                    .textSize(25)
                    .append(getString2(formattedLength.second.nameResource))
                    .textSize(15)
                    .build()
            )
            // Steps show as N/A when the walk used the mobile phone.
            if (pet.walkExtras.isUseMobile){
                binding.tvStep.text = getString2(R.string.na)
            }else {
                binding.tvStep.text = walkExtras.stat.steps.toString()
            }
            binding.tvPace.text = UnitHolder.getUnit().formatSpeed(Length(distance, LengthUnit.KM), endTime-startTime,true,1)

            // Photos come first, then videos, each in its stored order; markers of other types are
            // left out.
            val mediaList=walkExtras.markers.groupBy { it.type }.let {
                val mediaList= ArrayList<WalkMarkerRecord>()
                it[PawfitWalkMarkerType.PHOTO]?.let {
                    mediaList.addAll(it)
                }
                it[PawfitWalkMarkerType.VIDEO]?.let {
                    mediaList.addAll(it)
                }

                mediaList
            }
            // Kept parallel to mediaList by index, so the viewer gets the full list in the same
            // order the strip shows.
            val mediaOriginList=mediaList.map {
                StoreConstant.toAbsoluteUrl(it.content.orEmpty())
            }
            // With no media, the whole media section, including the edit button, is hidden.
            if (mediaList.isEmpty())
            {
                binding.rvMediaInfo.visibility=View.GONE
                binding.vBgMediaInfo.visibility=View.GONE
                binding.tvTitleMediaInfo.visibility=View.GONE
                binding.tvEditMedia.visibility=View.GONE
            }else{
                binding.tvEditMedia.visibility=View.VISIBLE
                binding.rvMediaInfo.visibility=View.VISIBLE
                binding.vBgMediaInfo.visibility=View.VISIBLE
                binding.tvTitleMediaInfo.visibility=View.VISIBLE
                // The tag caches the nested adapter across binds. Only the first bind sets the
                // horizontal layout manager and attaches the adapter; later binds just swap the
                // data.
                val adapter= (binding.rvMediaInfo.tag as? ReportPhotoAdapter)?.apply {
                    setNewData(mediaList)
                } ?: ReportPhotoAdapter().apply {
                    binding.rvMediaInfo.layoutManager=LinearLayoutManager(ctx,LinearLayoutManager.HORIZONTAL,false)
                    bindToRecyclerView(binding.rvMediaInfo)
                    binding.rvMediaInfo.tag=this
                    setNewData(mediaList)
                }
                // Replaced on every bind so it captures this pet's URLs; the context must be an
                // Activity for the cast to hold.
                adapter.listener={
                    (ctx as Activity).startActivity(
                        ReportMediaViewActivity.createIntent(
                            ctx,
                            mediaOriginList.toTypedArray(),
                            it
                        )
                    )
                }
                // Overrides the VISIBLE set above when the report is read-only.
                if (editable) {
                    binding.tvEditMedia.visibility=View.VISIBLE
                    setMarkerEditMode(pet, position, adapter)
                } else {
                    binding.tvEditMedia.visibility=View.GONE
                }

            }
            // Keeps the message text in sync with later changes to walkExtras; the line after it
            // sets the current text at once.
            val listener=PropertyChangeListener {
                binding.tvMessage.text=walkExtras.message
            }
            binding.tvMessage.text=walkExtras.message
            walkExtras.changeSupportOwner.addPropertyChangeListener(listener)
            // Unregisters the listener and removes this callback from the recycle callbacks, so a
            // rebound holder does not keep updating the old pet's message.
            onRecycle={
                walkExtras.changeSupportOwner.removePropertyChangeListener(listener)
                BaseClearViewHolder.removeOnRecycle(getCallbacks(), onRecycle)
            }
            // Registered only after onRecycle has been assigned, so the list gets the lambda built
            // for this bind.
            BaseClearViewHolder.addOnRecycle(getCallbacks(), onRecycle)

            // Editing the message is delegated to the owner through onPetClick; read-only pages
            // hide the button.
            if (editable) {
                binding.tvEditMsg.onClick {
                    onPetClick?.invoke(pet)
                }
                binding.tvEditMsg.visibility=View.VISIBLE
            } else {
                binding.tvEditMsg.visibility=View.GONE
            }

            // Shows the warning when authorization ended before the walk finished; otherwise any
            // earlier warning is cleared.
            if (walkExtras.isAuthEndBeforeWalkFinish()) {
                showWarning(getString2(R.string.error_walk_auth_end))
            } else {
                showWarning(null)
            }
        }


    }

}
