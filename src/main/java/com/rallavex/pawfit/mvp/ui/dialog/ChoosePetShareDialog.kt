/*
 * Shows a pet list and hands the pet chosen with the positive button to onPetSelected. setPets
 * fills the adapter, getCustomView inflates the binding, and createDialog wires the buttons,
 * attaches the adapter to the list and builds a MaterialDialog around the view. binding is
 * lateinit, so getCustomView must run before createDialog or onRefresh touches it.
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
import com.rallavex.pawfit.databinding.DialogChoosePetShareBinding
import com.rallavex.pawfit.ext.darkUtils
import com.rallavex.pawfit.ext.getColor2
import com.rallavex.pawfit.ext.deviceWidth
import com.rallavex.pawfit.ext.pxToDp
import com.rallavex.pawfit.mvp.model.room.record.BasePetRecord
import com.rallavex.pawfit.mvp.ui.adapter.SharePetSelectAdapter

/**
 *
 *    desc   : 选择分享宠物的dialog
 */

class ChoosePetShareDialog : BaseSimpleDialogFragment() {
    
    companion object {
        const val TAG = "ChoosePetShareDialog"

        @JvmStatic
        fun newInstance(): ChoosePetShareDialog {
            return ChoosePetShareDialog()
        }
    }
    
    private val sharePetSelectAdapter: SharePetSelectAdapter by lazy { SharePetSelectAdapter() }

    /**
     * Called with the selected pet just before the dialog dismisses itself; if null, the selection
     * is dropped.
     */
    var onPetSelected: ((BasePetRecord) -> Unit)? = null

    private lateinit var binding: DialogChoosePetShareBinding

    /**
     * Starts true and is reported to the base class through isBackKeyEnabled.
     */
    private var backKeyEnabled = true

    /**
     * When isInit is false, redraws the list rows, then recolors the root, title and negative
     * button with colors picked by darkUtils.
     */
    override fun onRefresh(isInit: Boolean) {
        super.onRefresh(isInit)
        if (!isInit) {
            sharePetSelectAdapter.notifyDataSetChanged()
        }
        binding.clRoot.setBackgroundColor(darkUtils.getBackgroundColor())
        binding.tvTitle.setTextColor(darkUtils.getTextPrimaryColor())
        binding.btnNegative.setTextColor(getColor2(darkUtils.pickRes(R.color.colorButtonTextGrey,R.color.colorTextPrimaryBlack)))
    }

    fun setPets(pets: List<BasePetRecord>) {
        // The adapter keeps the list before the dialog is attached too; createDialog binds it to
        // the list view.
        sharePetSelectAdapter.setNewData(pets.toMutableList())
    }

    fun showDialog(fg: FragmentManager){
        show(fg, TAG)
    }

    override fun isBackKeyEnabled(): Boolean {
        return backKeyEnabled
    }

    override fun setBackKeyEnabled(enabled: Boolean) {
        backKeyEnabled = enabled
    }

    override fun getLayoutId(): Int = R.layout.dialog_choose_pet_share

    override fun getCustomView(): View{
        binding = DialogChoosePetShareBinding.inflate(layoutInflater)
        return binding.root
    }

    /**
     * Width in dp is 80% of the device width, e.g. 400 dp gives 320.
     */
    override val defaultWidth: Float? get() {
        return getHostActivity().deviceWidth.pxToDp() * 0.8f
    }

    override fun createDialog(view: View, savedInstanceState: Bundle?): Dialog {
        binding.btnNegative.onClick {
            dismissAllowingStateLoss()
        }

        binding.btnPositive.onClick {
            // If no pet is selected, the click is ignored and the dialog stays open.
            val pet = sharePetSelectAdapter.selectedPet ?: return@onClick
            onPetSelected?.invoke(pet)
            dismissAllowingStateLoss()
        }

        sharePetSelectAdapter.bindToRecyclerView(binding.rvContent)

        onRefresh(true)
        // Outside taps don't dismiss it; the button handlers close it with
        // dismissAllowingStateLoss.
        return MaterialDialog.Builder(context!!)
                .cancelable(false)
                .canceledOnTouchOutside(false)
                .customView(view, false)
                .build()
    }
}
