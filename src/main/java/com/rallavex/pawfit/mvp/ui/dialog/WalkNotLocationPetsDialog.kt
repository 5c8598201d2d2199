/*
 * The pets can arrive before or after the dialog is built. setPets always stores them in pets, and
 * it feeds the adapter at once only when the binding already exists; otherwise createDialog feeds
 * it. getCustomView must run before createDialog and onRefresh, because both read the lateinit
 * binding. createDialog ends with notifyRefresh(true). The dialog cannot be cancelled by the back
 * key or a touch outside, so only its two buttons close it.
 */
package com.rallavex.pawfit.mvp.ui.dialog

import android.app.Dialog
import android.os.Bundle
import android.view.View
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.afollestad.materialdialogs.MaterialDialog
import com.rallavex.base.ext.onClick
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.base.BaseSimpleDialogFragment
import com.rallavex.pawfit.databinding.DialogWalkNotLocationPetsBinding
import com.rallavex.pawfit.ext.getDarkUtils
import com.rallavex.pawfit.ext.getString2
import com.rallavex.pawfit.mvp.model.room.record.IWalkPet
import com.rallavex.pawfit.mvp.ui.adapter.NotWalkLocationPetAdapter

/**
 * Asked before a walk is stopped while some of its pets have no location yet: lists those pets;
 * continue goes on to stopping the walk, cancel keeps walking.
 */
class WalkNotLocationPetsDialog : BaseSimpleDialogFragment() {

    companion object {
        const val TAG = "WalkNotLocationPetsDialog"

        @JvmStatic
        fun newInstance(): WalkNotLocationPetsDialog = WalkNotLocationPetsDialog()
    }

    private lateinit var binding: DialogWalkNotLocationPetsBinding

    /**
     * Built on first use; createDialog binds it to rvPets.
     */
    private val adapter by lazy { NotWalkLocationPetAdapter() }

    /**
     * Unset, continue only closes the dialog.
     */
    private var onContinueClick: (() -> Unit)? = null

    /**
     * Pets handed over before the dialog is created are kept until the list is bound.
     */
    private var pets: List<IWalkPet> = emptyList()

    fun setOnContinueClick(listener: () -> Unit) {
        onContinueClick = listener
    }

    fun setPets(pets: List<IWalkPet>) {
        this.pets = pets
        // Before getCustomView has run, the binding does not exist, so the pets wait in the field
        // for createDialog.
        if (::binding.isInitialized) {
            // toMutableList gives the adapter a copy, so later changes to the caller's list do not
            // reach it.
            adapter.setNewData(pets.toMutableList())
        }
    }

    fun show(fg: FragmentManager) {
        show(fg, TAG)
    }

    override fun getLayoutId(): Int = R.layout.dialog_walk_not_location_pets

    override fun getCustomView(): View {
        // This binding's root is also the view passed to createDialog and shown as the dialog's
        // custom view.
        binding = DialogWalkNotLocationPetsBinding.inflate(layoutInflater)
        return binding.root
    }

    override fun onRefresh(isInit: Boolean) {
        super.onRefresh(isInit)
        binding.clRoot.setBackgroundColor(getDarkUtils().getBackgroundColor())
        binding.tvContent.setTextColor(getDarkUtils().getTextPrimaryColor())
        binding.btnNegative.setTextColor(getDarkUtils().getButtonTextColor())
        // On the first pass the list has just been filled by setNewData. Only a later theme change
        // has to rebind the rows to pick up the new colours.
        if (!isInit) {
            adapter.notifyDataSetChanged()
        }
    }

    override fun createDialog(view: View, savedInstanceState: Bundle?): Dialog {
        binding.tvContent.text = getString2(R.string.content_walk_not_location_pets)
        binding.btnNegative.text = getString2(R.string.choice_cancel)
        binding.btnPositive.text = getString2(R.string.choice_continue)
        binding.btnNegative.onClick {
            // dismissAllowingStateLoss does not throw if the host's state has already been saved.
            dismissAllowingStateLoss()
        }
        binding.btnPositive.onClick {
            // The listener runs before the dialog closes, as the other confirm dialogs do.
            onContinueClick?.invoke()
            dismissAllowingStateLoss()
        }
        binding.rvPets.layoutManager = LinearLayoutManager(requireContext())
        // The list is bound before setNewData so the rows appear in rvPets.
        adapter.bindToRecyclerView(binding.rvPets)
        adapter.setNewData(pets.toMutableList())
        notifyRefresh(true)
        // false keeps MaterialDialog from wrapping the custom view in a scroll view.
        return MaterialDialog.Builder(requireContext())
            .cancelable(false)
            .canceledOnTouchOutside(false)
            .customView(view, false)
            .build()
    }
}
