/*
 * Lists the pets that could not be deleted, with one button that closes the dialog. setPets hands
 * the pets to a lazily created adapter and may be called before the dialog is shown. createDialog
 * later attaches that adapter to the RecyclerView. Later refreshes redraw the list and apply the
 * dark-mode colors again.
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
import com.rallavex.pawfit.databinding.FragmentFailToDeletePetsDialogBinding
import com.rallavex.pawfit.ext.getDarkUtils
import com.rallavex.pawfit.mvp.model.room.record.PetRecord
import com.rallavex.pawfit.mvp.ui.adapter.DialogPetsAdapter

class FailToDeletePetsDialog : BaseSimpleDialogFragment() {
    companion object {
        const val TAG = "FailToDeletePetsDialog"

        @JvmStatic
        fun newInstance(): FailToDeletePetsDialog {
            return FailToDeletePetsDialog()
        }
    }

    private lateinit var binding: FragmentFailToDeletePetsDialogBinding
    private val layoutId = R.layout.fragment_fail_to_delete_pets_dialog
    private var backKeyEnabled = true
    private val adapter: DialogPetsAdapter by lazy {
        DialogPetsAdapter()
    }

    /**
     * If the dialog has not built the adapter yet, it is created here on first use, so the pets
     * wait in it until createDialog binds it.
     */
    fun setPets(pets: List<PetRecord>) {
        adapter.setNewData(pets)
    }

    override fun isBackKeyEnabled(): Boolean {
        return backKeyEnabled
    }

    override fun setBackKeyEnabled(enabled: Boolean) {
        backKeyEnabled = enabled
    }

    override fun getLayoutId(): Int {
        return layoutId
    }

    fun showDialog(fm: FragmentManager) {
        show(fm, TAG)
    }

    override fun getCustomView(): View {
        binding = FragmentFailToDeletePetsDialogBinding.inflate(layoutInflater)
        return binding.root
    }

    override fun createDialog(view: View, savedInstanceState: Bundle?): Dialog {
        binding.btnPositive.onClick {
            dismissAllowingStateLoss()
        }
        adapter.bindToRecyclerView(binding.rvPets)
        notifyRefresh(true)
        // Unlike the other two dialogs, this one closes on a back press or a touch outside.
        return MaterialDialog.Builder(requireContext())
            .cancelable(true)
            .canceledOnTouchOutside(true)
            .customView(view, false)
            .build()
    }

    override fun onRefresh(isInit: Boolean) {
        super.onRefresh(isInit)
        // The first refresh skips the redraw because the adapter was just bound. Later calls with
        // isInit false redraw the rows.
        if (!isInit) {
            adapter.notifyDataSetChanged()
        }
        binding.clRoot.setBackgroundColor(getDarkUtils().getBackgroundColor())
        binding.tvTitle.setTextColor(getDarkUtils().getTextPrimaryColor())
    }
}
