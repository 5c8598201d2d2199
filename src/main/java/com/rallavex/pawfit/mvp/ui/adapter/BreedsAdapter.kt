/*
 * Lists breeds as a two-type list, where type 0 items are section headers and type 1 items are
 * selectable breed rows, each mapped to its own layout in init. convert() styles both kinds with
 * the current theme colors. A row shows a check mark when its value equals lastSelected.
 * setLastSelected() swaps the selection and redraws the whole list.
 */
package com.rallavex.pawfit.mvp.ui.adapter

import android.graphics.Color
import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.rallavex.pawfit.R
import com.rallavex.pawfit.ext.darkUtils
import com.rallavex.pawfit.ext.getColor2
import com.rallavex.pawfit.mvp.model.jsonbean.BreedHeaderItem

class BreedsAdapter(
    private val isShowCheck: Boolean = false,
    private var lastSelected: String
) :
    BaseMultiItemQuickAdapter<BreedHeaderItem, BaseViewHolder>(listOf()) {

    init {
        // These types must match the values convert() switches on via item.type, 0 for headers and
        // 1 for rows.
        addItemType(0, R.layout.rv_item_breed_header)
        addItemType(1, R.layout.rv_item_breed_content)
    }

    override fun convert(
        helper: BaseViewHolder,
        item: BreedHeaderItem
    ) {

        when (item.type) {
            0 -> {
                helper.getView<TextView?>(R.id.tv_breed_header)?.let {
                    it.text = item.content
                    it.setTextColor(darkUtils.getTextPrimaryColor())
                }
                helper.getView<View?>(R.id.rl_item_header)?.let {
                    it.setBackgroundColor(
                        darkUtils.pickColor(
                            Color.parseColor("#E9E9E9"),
                            getColor2(R.color.colorBackgroundBlack)
                        )
                    )
                }

            }

            1 -> {

                helper.getView<View?>(R.id.iv_check)?.let {
                    // An empty lastSelected never matches, so no row is checked until a selection
                    // is set.
                    it.visibility =
                        if (lastSelected.isNotEmpty() && item.value == lastSelected) View.VISIBLE else View.GONE

                }
                helper.getView<TextView?>(R.id.tv_breed_name)?.let {
                    it.setTextColor(darkUtils.getTextPrimaryColor())
                    it.text = item.content
                }
                helper.getView<View?>(R.id.cl_item_root)?.let {
                    it.background = darkUtils.getRippleBackground()
                }
                helper.getView<View?>(R.id.v_dec_line)?.let {
                    it.setBackgroundColor(darkUtils.getDecLineColor())
                }
            }
        }
    }

    fun setLastSelected(select: String) {
        lastSelected = select
        // A full refresh is used because both the previously checked row and the newly selected
        // row must change their check mark.
        notifyDataSetChanged()
    }

}
