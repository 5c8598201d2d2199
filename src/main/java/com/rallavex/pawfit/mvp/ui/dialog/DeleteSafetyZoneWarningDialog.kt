/*
 * Warns before a safety zone is deleted and lists the affected pets in a RecyclerView. setPets
 * feeds the list into a lazily created adapter, and createDialog binds that adapter to rvPets.
 * createDialog then builds a non-cancelable MaterialDialog around the inflated view. Confirm runs
 * onConfirm and then dismisses; cancel only dismisses.
 */
package com.rallavex.pawfit.mvp.ui.dialog

import android.app.Dialog
import android.os.Bundle
import android.view.View
import androidx.fragment.app.FragmentManager
import com.afollestad.materialdialogs.MaterialDialog
import com.rallavex.base.ext.onClick
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.base.BaseSimpleDialogFragment
import com.rallavex.pawfit.databinding.FragmentDeleteZoneDialogBinding
import com.rallavex.pawfit.ext.getDarkUtils
import com.rallavex.pawfit.mvp.model.room.record.PetRecord
import com.rallavex.pawfit.mvp.ui.adapter.DialogPetsAdapter

/**
 * File: DeleteSafetyZoneWarningDialog
 *
 * Describe:
 * 提示删除安全区域的对话框
 *
 */
class DeleteSafetyZoneWarningDialog : BaseSimpleDialogFragment() {

    companion object {
        @JvmStatic
        fun newInstance(): DeleteSafetyZoneWarningDialog {
            val fragment = DeleteSafetyZoneWarningDialog()
            return fragment
        }

        const val TAG = "DeleteSafetyZoneWarningDialog"
    }

    /**
     * 用户点击了确认按钮时回调,之后对话框关闭
     */
    var onConfirm: (() -> Unit)? = null
    /**
     * Lazy, so setPets can fill it before the view exists; createDialog binds the same instance
     * later.
     */
    private val petsAdapterLazy = lazy { DialogPetsAdapter() }
    private val petsAdapter get() = petsAdapterLazy.value
    private var backKeyEnabled = false
    private lateinit var binding: FragmentDeleteZoneDialogBinding
    private val layoutId = R.layout.fragment_delete_zone_dialog

    /**
     * A full redraw is forced only on later refreshes, not on the first one; the theme colors are
     * reapplied on every call.
     */
    override fun onRefresh(isInit: Boolean) {
        super.onRefresh(isInit)
        if (!isInit) {
            petsAdapter.notifyDataSetChanged()
        }
        binding.clRoot.setBackgroundColor(
            getDarkUtils().getBackgroundColor()
        )
        binding.btnNegative.setTextColor(
            getDarkUtils().getButtonTextColor()
        )
        binding.tvTitle.setTextColor(
            getDarkUtils().getTextPrimaryColor()
        )
    }

    /**
     * 设置显示的宠物列表
     */
    fun setPets(pets: List<PetRecord>) {
        // Replaces the whole list; it touches only the adapter, so it works before or after
        // showDialog.
        petsAdapter.setNewData(pets)
    }

    fun showDialog(fm: FragmentManager) {
        show(fm, TAG)
    }

    override fun isBackKeyEnabled(): Boolean {
        return backKeyEnabled
    }


    override fun setBackKeyEnabled(enable: Boolean) {
        backKeyEnabled = enable
    }


    override fun getLayoutId(): Int = layoutId

    override fun getCustomView(): View {
        binding = FragmentDeleteZoneDialogBinding.inflate(layoutInflater)
        return binding.root
    }

    /**
     * Relies on binding having been set by getCustomView.
     */
    override fun createDialog(view: View, savedInstanceState: Bundle?): Dialog {

        binding.btnPositive.onClick {
            onConfirm?.invoke()
            dismissAllowingStateLoss()
        }
        binding.btnNegative.onClick {
            dismissAllowingStateLoss()
        }
        // The adapter may already hold pets from setPets at this point.
        petsAdapter.bindToRecyclerView(binding.rvPets)
        notifyRefresh(true)
        // Back presses and outside touches cannot cancel it, so only the two buttons close it.
        return MaterialDialog.Builder(requireContext())
            .cancelable(false).canceledOnTouchOutside(false)
            .customView(view, false)
            .build()
    }


}
