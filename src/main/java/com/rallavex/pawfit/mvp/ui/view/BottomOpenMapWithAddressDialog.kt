/*
 * Bottom sheet that lists map navigation actions for a named place, with an optional address line.
 * create packs the name, coordinates and optional address into the arguments bundle, and lazy
 * properties read them back on first access. onBindingCreated fills the address row, binds the
 * adapter to the actions from ConstValue, and on an action click opens that map with the name and
 * coordinates before dismissing. onRefresh reapplies dark-mode colours to the sheet and, outside
 * the initial pass, notifies the adapter so the rows are redrawn with current colours.
 */
package com.rallavex.pawfit.mvp.ui.view

import android.os.Bundle
import android.view.View
import androidx.fragment.app.FragmentManager
import com.rallavex.base.ext.onClick
import com.rallavex.imap.ILatLng
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.base.BaseViewBindingBottomSheetDialogFragment
import com.rallavex.pawfit.databinding.DialogOpenMapWithAddressBinding
import com.rallavex.pawfit.databinding.ItemToMapActionBinding
import com.rallavex.pawfit.ext.getColor2
import com.rallavex.pawfit.ext.getDarkUtils
import com.rallavex.pawfit.mvp.model.jsonbean.ToMapAction
import com.rallavex.pawfit.mvp.ui.adapter.BaseVBindingQuickAdapter
import com.rallavex.pawfit.value.ConstValue

/**
 * 导航底部选择弹窗
 */
class BottomOpenMapWithAddressDialog :BaseViewBindingBottomSheetDialogFragment<DialogOpenMapWithAddressBinding>() {

    companion object {
        const val KEY_ADDRESS = "Address"
        const val KEY_LAT_LNG = "LatLng"
        const val KEY_NAME = "Name"

        @JvmStatic
        fun create(name: String, latLng: ILatLng, address: String? = null) : BottomOpenMapWithAddressDialog {
            val dialog = BottomOpenMapWithAddressDialog()
            val bundle = Bundle()
            bundle.putString(KEY_NAME, name)
            bundle.putParcelable(KEY_LAT_LNG, latLng)
            address?.let {
                bundle.putString(KEY_ADDRESS, it)
            }
            dialog.arguments = bundle
            return dialog
        }

        const val TAG = "BottomOpenMapWithAddressDialog"
    }

    private val adapter by lazy { ToMapActionAdapter() }

    /**
     * Read once from arguments; a later updateAddress changes the view but not this value.
     */
    private val address by lazy { arguments?.getString(KEY_ADDRESS) }

    private val latLng by lazy { arguments?.getParcelable<ILatLng>(KEY_LAT_LNG) }

    /**
     * A missing name becomes an empty string rather than null, since openMap takes it as-is.
     */
    private val name by lazy { arguments?.getString(KEY_NAME) ?: "" }


    class ToMapActionAdapter :  BaseVBindingQuickAdapter<ToMapAction, ItemToMapActionBinding>() {

        /**
         * Assigned by the fragment in onBindingCreated; a row clicked while it is still null does
         * nothing.
         */
        var onActionClickListener: ((ToMapAction) -> Unit)? = null

        /**
         * Each bind sets the click handler and reads the current dark-mode colours, so redrawing
         * the list applies a theme change to the rows.
         */
        override fun convert(helper: BaseVBViewHolder<ItemToMapActionBinding>, action: ToMapAction) {
            helper.binding.run {
                this.llRoot.onClick {
                    onActionClickListener?.invoke(action)
                }
                this.tvMapName.text = action.name
                tvMapName.setTextColor(getDarkUtils().getTextPrimaryColor())
                vDecLine.setBackgroundColor(getColor2(getDarkUtils().pickColor(R.color.colorBackgroundDark, R.color.colorCardDark)))
            }
        }

    }

    override fun onRefresh(isInit: Boolean) {
        super.onRefresh(isInit)
        // On the initial pass the list is still being filled, so no redraw is requested.
        if (!isInit) {
            adapter.notifyDataSetChanged()
        }
        binding.tvAddress.setTextColor(getDarkUtils().getTextPrimaryColor())
        binding.clRoot.setBackgroundResource(getDarkUtils().selectRes(R.drawable.shape_bottom_dialog_white_dp25, R.drawable.shape_bottom_dialog_black_dp25))
        binding.tvTitleSelectMap.setTextColor(getDarkUtils().getTextPrimaryColor())
        binding.vSpace.setBackgroundColor(getColor2(getDarkUtils().pickColor(
            R.color.colorBackgroundDark, R.color.colorCardDark)))
    }

    override fun onBindingCreated(view: View) {
        super.onBindingCreated(view)
        // dismissAllowingStateLoss lets the sheet close even after the host has saved its state;
        // any exception here is swallowed.
        binding.tvCancel.onClick { try {
            this.dismissAllowingStateLoss()
        } catch (e: Exception) {

        } }
        if (address == null) {
            binding.tvAddress.visibility = View.GONE
        } else {
            binding.tvAddress.visibility = View.VISIBLE
            binding.tvAddress.text = address
        }
        adapter.bindToRecyclerView(binding.rvMap)
        adapter.setNewData(ConstValue.getMapNaviActions())
        // If the coordinates or the context are missing, no map opens, but the sheet is still
        // dismissed below.
        adapter.onActionClickListener = {
            val lng = latLng
            if (lng != null &&  context != null) {
                it.openMap(context!!, name, lng)
            }
            try {
                this.dismissAllowingStateLoss()
            } catch (e: Exception) {

            }
        }

        refresh(true)
    }

    fun show12(fm: FragmentManager) {
        // Shown under TAG, so the fragment manager can look this sheet up by that tag.
        show(fm, TAG)
    }

    fun updateAddress(address: String?) {
        // When the fragment is not added the call does nothing, and the view keeps whatever
        // address it already showed.
        if (!isAdded) {
            return
        }
        if (address == null) {
            binding.tvAddress.visibility = View.GONE
        } else {
            binding.tvAddress.visibility = View.VISIBLE
            binding.tvAddress.text = address
        }
    }

}
