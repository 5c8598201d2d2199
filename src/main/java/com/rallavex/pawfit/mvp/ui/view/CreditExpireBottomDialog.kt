/*
 * Shows a bottom dialog with a year wheel and a month wheel, preset from the constructor's year
 * and 1-based month, and reports the choice through dateListener when the positive button is
 * tapped. Years run from the current year for YEAR_COUNT entries, so a wheel index plus the
 * current year gives the year. The wheels are looked up by ID at each use rather than held, and
 * both select listeners push the month index up to the current one in certain years. dateListener
 * must be assigned before the user confirms.
 */
package com.rallavex.pawfit.mvp.ui.view

import android.app.Dialog
import android.view.View
import android.widget.TextView
import com.rallavex.base.ext.onClick
import com.rallavex.pawfit.R
import com.rallavex.pawfit.ext.getString2
import com.rallavex.pawfit.ext.month
import com.rallavex.pawfit.ext.year
import com.rallavex.pawfit.ext.now
import com.pl.wheelview.WheelView
import kotlin.math.max

class CreditExpireBottomDialog(val year:Int,month:Int):BottomDialog() {
    override fun getContentViewId(): Int {return R.layout.dialog_credit_expire }
    /**
     * Called on confirm with the full year and a 1-based month. If it is left null, confirming
     * only closes the dialog.
     */
    var dateListener:((year:Int,month:Int)->Unit)? = null
    // 转换为从0开始的月份下标
    val month = month - 1

    override fun onDialogCreate(view: View, dialog: Dialog) {
        val now = now()
        val dataYear = now.year
        val dataMonth = now.month

        val yearList = (0 until YEAR_COUNT).map { (it + dataYear).toString() }
        view.findViewById<WheelView>(R.id.wv_year).setData(yearList)

        val monthList = (0 until 12).map { (it + 1).toString() }
        view.findViewById<WheelView>(R.id.wv_month).setData(monthList)

        // This is the index of the requested year on the wheel. With current year Y, passing Y+2
        // gives 2, and any year before Y falls back to index 0.
        val yearPos = year - dataYear
        view.findViewById<WheelView>(R.id.wv_year).setDefault(if (yearPos>= 0) yearPos else 0)

        // A past year starts at the current month index. The current year starts at the later of
        // the current and requested indices, so current 6 and requested 3 give 6. Later years
        // start at the requested month.
        val monthPos = if (yearPos<0) {
            dataMonth
        } else if (yearPos == 0){
            max(dataMonth, month)
        } else {
            month
        }

        view.findViewById<WheelView>(R.id.wv_month).setDefault(monthPos)

        view.findViewById<WheelView>(R.id.wv_year).setOnSelectListener(object :WheelView.OnSelectListener{
            override fun endSelect(position: Int, text: String?) {
                // Choosing the last listed year lifts a month index below the current one up to
                // it.
                if (text==yearList.last() && view.findViewById<WheelView>(R.id.wv_month).selected< dataMonth){
                    view.findViewById<WheelView>(R.id.wv_month).setDefault(dataMonth)
                }
            }

            override fun selecting(position: Int, text: String?) {
            }

        })

        view.findViewById<WheelView>(R.id.wv_month).setOnSelectListener(object :WheelView.OnSelectListener{
            override fun endSelect(position: Int, text: String?) {
                // In the current year (index 0), a month before the current one snaps forward to
                // it.
                if (view.findViewById<WheelView>(R.id.wv_year).selected==0){
                    view.findViewById<WheelView>(R.id.wv_month).setDefault(max(dataMonth,view.findViewById<WheelView>(R.id.wv_month).selected))
                }
            }

            override fun selecting(position: Int, text: String?) {
            }

        })

        view.findViewById<TextView>(R.id.tv_negative).text = getString2(R.string.choice_cancel)
        view.findViewById<TextView>(R.id.tv_positive).text = getString2(R.string.choice_ok)

        view.findViewById<TextView>(R.id.tv_positive).onClick {
            // Converts the wheel indices back: year index plus the current year, and month index
            // plus 1.
            dateListener?.invoke(dataYear+view.findViewById<WheelView>(R.id.wv_year).selected,view.findViewById<WheelView>(R.id.wv_month).selected+1)
            dialog.dismiss()
        }

        view.findViewById<TextView>(R.id.tv_negative).onClick {
            dialog.dismiss()
        }

    }

    companion object{
        /**
         * Number of consecutive years offered, counting from the current year.
         */
        const val YEAR_COUNT = 20
    }

}
