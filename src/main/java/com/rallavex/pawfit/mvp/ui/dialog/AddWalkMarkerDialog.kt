/*
 * Shows a dialog where the user picks pets for a walk marker of a fixed type, then hands the type
 * and the picked pets to a callback. newInstance stores the type in the arguments, and
 * createDialog reads it back, wires both buttons, binds the shared adapter to the RecyclerView and
 * builds a MaterialDialog that ignores outside touches. The pet list arrives later through
 * updatePetSelection, and onRefresh recolours the views for the current theme. The binding is
 * inflated in getCustomView, so it must exist before createDialog or onRefresh touch it.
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
import com.rallavex.pawfit.databinding.DialogAddWalkMarkerBinding
import com.rallavex.pawfit.ext.getDarkUtils
import com.rallavex.pawfit.ext.deviceWidth
import com.rallavex.pawfit.ext.getString2
import com.rallavex.pawfit.ext.pxToDp
import com.rallavex.pawfit.mvp.model.jsonbean.PawfitWalkMarkerType
import com.rallavex.pawfit.mvp.model.room.record.IWalkPet
import com.rallavex.pawfit.mvp.ui.adapter.RvMarkerSelectAdapter

class AddWalkMarkerDialog : BaseSimpleDialogFragment() {

    private val layoutId = R.layout.dialog_add_walk_marker

    /**
     * Called from the positive button with the type from the arguments and the adapter's current
     * selection, just before the dialog closes.
     */
    var onConfirm: ((PawfitWalkMarkerType, HashSet<IWalkPet>)->Unit)? = null

    companion object {
        const val TYPE_KEY = "Type"
        const val TAG = "AddWalkMarkerDialog"

        @JvmStatic
        fun newInstance(type: PawfitWalkMarkerType): AddWalkMarkerDialog {
            val dialog = AddWalkMarkerDialog()
            val args = Bundle()
            args.putSerializable(TYPE_KEY, type)
            dialog.arguments = args
            return dialog
        }
    }

    lateinit var binding: DialogAddWalkMarkerBinding

    /**
     * Created on first use, so updatePetSelection, onRefresh and createDialog all work on the same
     * adapter.
     */
    private val adapterLazy = lazy {
        RvMarkerSelectAdapter()
    }

    private val markerAdapter: RvMarkerSelectAdapter
        get() = adapterLazy.value

    /**
     * Backing value for isBackKeyEnabled and setBackKeyEnabled; it starts as true.
     */
    private var cancelable = true

    override fun onRefresh(isInit: Boolean) {
        super.onRefresh(isInit)
        binding.run {
            clRoot.setBackgroundColor(getDarkUtils().getBackgroundColor())
            btnNegative.setTextColor(getDarkUtils().getButtonTextColor())
            tvTitle.setTextColor(getDarkUtils().getTextPrimaryColor())
        }
        // The init call skips this, and every later refresh redraws all rows.
        if (!isInit) {
            markerAdapter.notifyDataSetChanged()
        }
    }

    fun updatePetSelection(pets: List<IWalkPet>, selected: HashSet<IWalkPet>) {
        // Pets sent before the fragment is attached are dropped rather than queued.
        if (this.isAdded) {
            markerAdapter.updatePets(pets, selected)
        }
    }

    fun showDialog(fg: FragmentManager) {
        show(fg, TAG)
    }

    override fun isBackKeyEnabled(): Boolean {
        return cancelable
    }

    override fun setBackKeyEnabled(backKeyEnabled: Boolean) {
        cancelable = backKeyEnabled
    }

    override fun getLayoutId(): Int {
        return layoutId
    }

    override fun getCustomView(): View? {
        binding = DialogAddWalkMarkerBinding.inflate(layoutInflater)
        return binding.root
    }

    // 80% of the screen width
    override val defaultWidth: Float? get() {
        // Example: if the screen converts to 400 dp, the default width is 320 dp.
        return getHostActivity().deviceWidth.pxToDp().times(0.8f)
    }

    override fun createDialog(view: View, savedInstanceState: Bundle?): Dialog {
        // The cast fails if the arguments lack the type, so instances must come from newInstance.
        val type = arguments?.getSerializable(TYPE_KEY) as PawfitWalkMarkerType
        binding.btnNegative.onClick {
            dismissAllowingStateLoss()
        }
        binding.btnPositive.onClick {
            // The selection is read at tap time, so it includes every change made while the dialog
            // was open.
            onConfirm?.invoke(type, markerAdapter.getSelectedPets())
            dismissAllowingStateLoss()
        }
        binding.tvTitle.text = getString2(R.string.which_pet)
        notifyRefresh(true)
        markerAdapter.bindToRecyclerView(binding.rvContent)
        return MaterialDialog.Builder(requireContext())
            .cancelable(false)
            .canceledOnTouchOutside(false)
            .customView(view, false)
            .build()
    }

}
