/*
 * Lists walk records as report cards showing the date, start and end times, duration, distance,
 * speed, a saved path image and the walked pets. Each card holds a nested RecyclerView of pets.
 * Its WalkHistroyImageAdapter is created on a holder's first bind and cached in the view's tag.
 * All nested lists draw from one shared view pool. refreshRecord lets callers redraw a single card
 * once its record changes.
 */
package com.rallavex.pawfit.mvp.ui.adapter

import android.net.Uri
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexboxLayoutManager
import com.rallavex.base.utils.AppLog
import com.rallavex.pawfit.R
import com.rallavex.pawfit.constant.StoreConstant
import com.rallavex.pawfit.databinding.RvItemWalkHistoryBinding
import com.rallavex.pawfit.ext.darkUtils
import com.rallavex.pawfit.ext.getHourMinPattern
import com.rallavex.pawfit.ext.getString2
import com.rallavex.pawfit.ext.newFormat
import com.rallavex.pawfit.ext.appDpToPx
import com.rallavex.pawfit.ext.pathImageFileName
import com.rallavex.pawfit.ext.removeItemAnimator
import com.rallavex.pawfit.ext.setBackgroundTint
import com.rallavex.pawfit.mvp.model.room.record.PawfitWalkRecord
import com.rallavex.pawfit.mvp.ui.translate.unit.UnitHolder
import com.rallavex.pawfit.mvp.ui.translate.unit.length.Length
import com.rallavex.pawfit.mvp.ui.translate.unit.length.LengthUnit
import com.library.flowlayout.SpaceItemDecoration

class WalkHistoryAdapter : BaseVBindingQuickAdapter<PawfitWalkRecord, RvItemWalkHistoryBinding>() {
    companion object {
        const val TAG = "WalkHistoryAdapter"
    }

    private val timeFormat = newFormat(getHourMinPattern())
    private val dateFormat = newFormat(getString2(R.string.month_day))
    /**
     * Shared by every row's pets list, so pet view holders scrolled off one card can be reused by
     * another.
     */
    private val petsRecycledPool = RecyclerView.RecycledViewPool()



    override fun onCreateDefViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): BaseVBViewHolder<RvItemWalkHistoryBinding> {
        return super.onCreateDefViewHolder(parent, viewType).apply {
            binding.rvPetsHeader.setRecycledViewPool(petsRecycledPool)
        }
    }


    override fun convert(
        helper: BaseVBViewHolder<RvItemWalkHistoryBinding>,
        item: PawfitWalkRecord
    ) {
        helper.binding.apply {

            tvReportTitle.text = "${dateFormat.format(item.startTime)} - ${getString2(R.string.walk_report)}"

            cvCardRoot.setBackgroundTint(darkUtils.getCardColor())
            tvStartTime.setTextColor(darkUtils.getTextSecondaryColor())
            tvEndTime.setTextColor(darkUtils.getTextSecondaryColor())
            tvReportTitle.setTextColor(darkUtils.getTextPrimaryColor())
            tvWalkTime.setTextColor(darkUtils.getTextPrimaryColor())
            tvWalkSpeed.setTextColor(darkUtils.getTextPrimaryColor())
            tvWalkDistance.setTextColor(darkUtils.getTextPrimaryColor())

            tvStartTime.text = timeFormat.format(item.startTime)
            tvEndTime.text = timeFormat.format(item.endTime)
            val unitHolder = UnitHolder.getUnit()
            val milli = item.walkTime
            // Rounds up to whole minutes when seconds are left over: 125000 ms is 125 s, giving 2
            // + 1 = 3, while 120000 ms gives 2. Sub-second parts are dropped first, so 60500 ms
            // gives 1.
            val min = milli / 1000 / 60 + if (milli / 1000 % 60 == 0L) 0 else 1
            tvWalkTime.text = getString2(R.string.content_pet_goal_mins).format(min)
            // Distance is treated as kilometres and formatted through the current UnitHolder;
            // speed uses the same distance together with the walk time in milliseconds.
            tvWalkDistance.text = unitHolder.formatLength(Length(item.distance, LengthUnit.KM), 2)

            tvWalkSpeed.text = unitHolder.formatSpeed( Length(item.distance, LengthUnit.KM), milli, true, 1 )


            // walk detail path
            ivReportPath.setBackgroundColor(darkUtils.getMapInitColor())
            // ImageView ignores a URI equal to its current one, so clearing first forces the path
            // file to be read again when a recycled view shows the same record.
            ivReportPath.setImageURI(null)
            ivReportPath.setImageURI(Uri.parse(StoreConstant.walkPathFile(item.pathImageFileName()).absolutePath))


            // reuse the pets adapter kept in the view's tag
            AppLog.debugWithTag(TAG, "convert position = ${helper.adapterPosition}")
            // The tag caches the pets adapter per holder, so the decoration, layout manager and
            // animator setup in the else branch run once per view rather than on every rebind.
            val tag = rvPetsHeader.tag as? WalkHistroyImageAdapter
            if (tag != null) {
                // A null pets list is shown as empty.
                tag.setNewData(item.pets ?: listOf())
            } else {

                val imageAdapter = WalkHistroyImageAdapter().apply {
                    bindToRecyclerView(rvPetsHeader)
                }
                rvPetsHeader.addItemDecoration(SpaceItemDecoration(appDpToPx(3f)))
                rvPetsHeader.layoutManager = FlexboxLayoutManager(rvPetsHeader.context).apply {
                    flexDirection = FlexDirection.ROW
                }
                rvPetsHeader.removeItemAnimator()
                rvPetsHeader.tag = imageAdapter
                rvPetsHeader.setNestedScrollingEnabled(false)
                imageAdapter.setNewData(item.pets ?: listOf())
            }
        }


    }

    fun refreshRecord(record: PawfitWalkRecord) {
        // Scans linearly and notifies only the first row whose id matches; a record that is not in
        // the list causes no update.
        data.forEachIndexed { index, pawfitWalkRecord ->
            if (pawfitWalkRecord.id == record.id) {
                notifyItemChanged(index)
                return
            }
        }
    }
}
