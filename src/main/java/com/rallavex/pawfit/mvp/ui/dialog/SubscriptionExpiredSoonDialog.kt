/*
 * Warns the current user about their pets whose subscriptions expire soon and offers to renew
 * them. The companion's entry point keeps only billing items that match one of the user's pets,
 * shows the fragment, then passes that list to the adapter. getCustomView inflates the layout and
 * stores the binding, createDialog wires the text and buttons, and onRefresh applies the theme
 * colors. The positive button opens a status screen when several pets are listed, or the payment
 * screen when only one is.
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
import com.rallavex.pawfit.databinding.DialogSubscriptionWithPetBinding
import com.rallavex.pawfit.ext.findPetByIdentity
import com.rallavex.pawfit.ext.getCurrentUserRecord
import com.rallavex.pawfit.ext.darkUtils
import com.rallavex.pawfit.ext.deviceWidth
import com.rallavex.pawfit.ext.isDebugBuild
import com.rallavex.pawfit.ext.pxToDp
import com.rallavex.pawfit.mvp.model.room.record.BillingItemRecord
import com.rallavex.pawfit.mvp.model.room.record.PetRecord
import com.rallavex.pawfit.mvp.ui.activity.NeoPaySubscriptionActivity
import com.rallavex.pawfit.mvp.ui.activity.SubscriptionStatusActivity
import com.rallavex.pawfit.mvp.ui.adapter.SubscriptionExpiredSoonAdapter
import kotlin.jvm.JvmStatic

/**
 * Lists the current user's pets whose subscriptions expire soon.
 */
class SubscriptionExpiredSoonDialog : BaseSimpleDialogFragment() {

    companion object {

        const val TAG = "SubscriptionExpiredSoonDialog"

        /**
         * Shows the dialog for the billing items that belong to a pet of the current user
         * and have a non-negative value; does nothing if none remain.
         */
        @JvmStatic
        fun showIfExpiring(fm: FragmentManager, expireItems: Map<BillingItemRecord, Int>) {
            // Each entry's key identity is looked up among the current user's pets; entries with
            // no matching pet or with a negative value are dropped. For example, {A→3, B→-1},
            // where both match pets, gives [(petA, 3)].
            val list = expireItems.mapNotNull { entry ->
                (getCurrentUserRecord().findPetByIdentity(
                    entry.key.identity
                ) ?: return@mapNotNull null).let { pet ->
                    if (entry.value >= 0) Pair(pet, entry.value)
                    else null
                }
            }.toList()
            // With nothing left to show, no dialog is created.
            if (list.isEmpty()) return
            val instance = SubscriptionExpiredSoonDialog()
            instance.showIn(fm)
            instance.setPets(list)
        }
    }


    /**
     * Set only in getCustomView; createDialog and onRefresh read it, so they fail if getCustomView
     * has not run first.
     */
    private lateinit var binding: DialogSubscriptionWithPetBinding

    private val layoutId: Int = R.layout.dialog_subscription_with_pet
    override fun getLayoutId(): Int {
        return layoutId
    }

    override fun getCustomView(): View {
        return (DialogSubscriptionWithPetBinding.inflate(layoutInflater)
            .also { binding = it }).root
    }

    /**
     * The width is 85% of the device width, converted from px to dp; a width that converts to 400
     * gives 340.
     */
    override val defaultWidth: Float? get() {
        return 0.85f * getHostActivity().deviceWidth.pxToDp()
    }

    private val subscriptionExpiredSoonAdapter by lazy { SubscriptionExpiredSoonAdapter() }

    override fun createDialog(view: View, savedInstanceState: Bundle?): Dialog {
        binding.tvTitle.setText(R.string.dialog_title_expires_tip)
        if (isDebugBuild()) {
            binding.tvContent.setText(R.string.dialog_content_expires_tip)
        } else {
            binding.tvContent.setText(R.string.dialog_content_expires_tip_cn)
        }
        subscriptionExpiredSoonAdapter.bindToRecyclerView(binding.rvSubscriptionPets)
        binding.btnNegative.setText(R.string.choice_no)
        binding.btnNegative.onClick {
            dismissAllowingStateLoss()
        }
        binding.btnPositive.onClick {
            val data = subscriptionExpiredSoonAdapter.data
            // More than one pet opens the status screen, and exactly one opens payment for that
            // pet with request code 1830. An empty list opens nothing, and the dialog is dismissed
            // in every case.
            if (data.size > 1) {
                getHostActivity().startActivity(
                    SubscriptionStatusActivity.newIntent(
                        getHostActivity()
                    )
                )
            } else if (data.isNotEmpty()) {
                val pet = data[0].first
                getHostActivity().startActivityForResult(
                    NeoPaySubscriptionActivity.createIntent(
                        getHostActivity(), pet.pid, pet.identity, true
                    ), 1830
                )
            }
            dismissAllowingStateLoss()
        }
        binding.btnPositive.setText(R.string.choice_yes)
        notifyRefresh(true)
        // The dialog cannot be cancelled by back or an outside touch, so only the two buttons
        // close it.
        return MaterialDialog.Builder(context!!).cancelable(false)
            .canceledOnTouchOutside(false).customView(view, false).build()
    }

    override fun onRefresh(isInit: Boolean) {
        super.onRefresh(isInit)
        // Only refreshes after the first one redraw the list rows.
        if (!isInit) {
            subscriptionExpiredSoonAdapter.notifyDataSetChanged()
        }
        // pickRes chooses between the light and dark clock drawables.
        binding.ivPasswordIcon.setImageResource(
            darkUtils.pickRes(
                R.drawable.ic_clock, R.drawable.ic_clock_dark
            )
        )
        binding.btnNegative.setTextColor(darkUtils.getTextSecondaryColor())
        binding.tvTitle.setTextColor(darkUtils.getTextPrimaryColor())
        binding.tvContent.setTextColor(darkUtils.getTextPrimaryColor())
        binding.clRoot.setBackgroundColor(darkUtils.getBackgroundColor())
    }

    /**
     * The list reaches the adapter only while the fragment is added; otherwise it is dropped.
     */
    fun setPets(list: List<Pair<PetRecord, Int>>) {
        if (isAdded) {
            subscriptionExpiredSoonAdapter.setNewData(list)
        }
    }

    fun showIn(fg: FragmentManager) {
        show(fg, TAG)
    }

}
