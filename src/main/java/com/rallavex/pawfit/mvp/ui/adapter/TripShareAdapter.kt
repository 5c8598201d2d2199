/*
 * Binds each pet record into a share row that shows a dot tinted with the pet's color and one
 * sentence of HTML. The sentence holds the pet name and a bolded start and end time. The date
 * formatters are built on first use and then reused. tripMode is fixed at construction and picks
 * the sentence template. startTime and endTime are lateinit, so they must be assigned before any
 * row binds, or reading them throws.
 */
package com.rallavex.pawfit.mvp.ui.adapter

import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.text.Html
import com.rallavex.pawfit.R
import com.rallavex.pawfit.constant.ColorsConstants
import com.rallavex.pawfit.databinding.ItemShareTripBinding
import com.rallavex.pawfit.ext.getDarkUtils
import com.rallavex.pawfit.ext.getDrawableRes
import com.rallavex.pawfit.ext.getHourMinPattern
import com.rallavex.pawfit.ext.getMonthDayHourMinPattern
import com.rallavex.pawfit.ext.getMonthDayWeekHourMinPattern
import com.rallavex.pawfit.ext.getString2
import com.rallavex.pawfit.ext.newFormat
import com.rallavex.pawfit.mvp.model.room.record.BasePetRecord
import java.text.SimpleDateFormat
import java.util.Calendar

class TripShareAdapter(data: List<BasePetRecord>, val tripMode: Int) :
    BaseVBindingQuickAdapter<BasePetRecord, ItemShareTripBinding>(data) {

    private val df: SimpleDateFormat by lazy {
        newFormat(getMonthDayHourMinPattern())
    }

    private val withWeekDf: SimpleDateFormat by lazy {
        newFormat(getMonthDayWeekHourMinPattern())
    }

    private val onlyTimeDf: SimpleDateFormat by lazy {
        newFormat(getHourMinPattern())
    }

    private val monthDayDf: SimpleDateFormat by lazy {
        newFormat(getString2(R.string.month_day))
    }

    /**
     * This drawable is the template that is copied and recolored on each bind for the row's dot
     * background.
     */
    private val petDotDrawable: GradientDrawable =
        getDrawableRes(R.drawable.bg_pet_dot) as GradientDrawable
    /**
     * Every row reads the same two times, so all pets in the list show the same span and differ
     * only in name and dot color.
     */
    lateinit var startTime:Calendar
    lateinit var endTime:Calendar

    override fun convert(
        helper: BaseVBViewHolder<ItemShareTripBinding>,
        pet: BasePetRecord
    ) {
        val binding = helper.binding
        //宠物对号纯色点
        val bgpetDot: Drawable
        // mutate() gives this copy its own state, so setColor below does not recolor the template
        // or other rows sharing its constant state; the !! throws if the drawable has no constant
        // state.
        val dotDrawable = petDotDrawable.constantState!!.newDrawable().mutate() as GradientDrawable
        dotDrawable.setColor(ColorsConstants.colorFor(pet.colorIndex))
        bgpetDot = dotDrawable
        binding.vPetPoint.setBackground(bgpetDot)

        val petName = pet.name
        // mode 2 shares a heatmap over a date range; other modes share a single trip
        val content = if (tripMode == 2){
            // In heatmap mode both ends use the month-day format, so the sentence names a date
            // range with no times.
            java.lang.String.format(
                getString2(R.string.share_heatmap_content),
                petName,
                "<b>"+monthDayDf.format(startTime.timeInMillis)+"</b>",
                "<b>"+monthDayDf.format(endTime.timeInMillis)+"</b>"
            )

        }else{
             // In trip mode the start uses the hour-minute pattern and the end the pattern with
             // the weekday. The <b> tags added here are turned into bold by Html.fromHtml below.
             java.lang.String.format(
                getString2(R.string.share_trip_content),
                petName,
                "<b>"+onlyTimeDf.format(startTime.timeInMillis)+"</b>",
                "<b>"+withWeekDf.format(endTime.timeInMillis)+"</b>"
            )
        }


        // The color is set on every bind because rows are recycled and must follow the current
        // theme.
        binding.tvContent.setTextColor(getDarkUtils().getTextPrimaryColor())
        // The FROM_HTML_MODE_COMPACT overload exists only from API 24 (N), so older devices use
        // the single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            binding.tvContent.text =
                Html.fromHtml(content, Html.FROM_HTML_MODE_COMPACT)
        } else {
            binding.tvContent.text = Html.fromHtml(content)

        }

    }





}
