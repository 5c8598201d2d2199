/*
 * Shows a dialog listing the current user's pets whose subscriptions have expired, with one renew
 * button. showForPetIds turns identity strings into PetRecords, shows the dialog and then hands
 * over the list. The lazily created adapter is shared by setPets, onRefresh and the renew click
 * handler. getCustomView assigns the binding that createDialog and onRefresh later use. The renew
 * click handler picks its destination from the adapter's current item count, then dismisses the
 * dialog.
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
import com.rallavex.pawfit.databinding.DialogSubscriptionExpiredWithPetBinding
import com.rallavex.pawfit.ext.findPetByIdentity
import com.rallavex.pawfit.ext.getCurrentUserRecord
import com.rallavex.pawfit.ext.getDarkUtils
import com.rallavex.pawfit.ext.deviceWidth
import com.rallavex.pawfit.ext.isDebugBuild
import com.rallavex.pawfit.ext.pxToDp
import com.rallavex.pawfit.mvp.model.room.record.PetRecord
import com.rallavex.pawfit.mvp.ui.activity.NeoPaySubscriptionActivity
import com.rallavex.pawfit.mvp.ui.activity.SubscriptionStatusActivity
import com.rallavex.pawfit.mvp.ui.adapter.SubscriptionExpiredAdapter

class SubscriptionExpiredDialog : BaseSimpleDialogFragment() {
    companion object {
        @JvmStatic
        fun showForPetIds(fm: FragmentManager, targets: List<String>) {
            // Identities with no matching pet in the current user's record are dropped, so the
            // dialog can list fewer pets than were requested.
            val set = targets.mapNotNull {
                getCurrentUserRecord().findPetByIdentity(it)
            }.toList()
            // If nothing matched, no dialog is shown.
            if (set.isEmpty()) return
            val dialog = SubscriptionExpiredDialog()
            dialog.showDialog(fm)
            // The list goes in after show(), and setPets ignores it unless the fragment reports
            // isAdded.
            dialog.setPets(set)
        }

        const val TAG = "SubscriptionExpiredDialog"
    }

    /**
     * Created on first access and kept for the dialog's lifetime, so the recycler view and the
     * click handler read the same data.
     */
    private val subscriptionExpiredAdapter by lazy {
        SubscriptionExpiredAdapter()
    }

    private lateinit var binding: DialogSubscriptionExpiredWithPetBinding

    override fun onRefresh(isInit: Boolean) {
        super.onRefresh(isInit)
        // On the initial refresh the adapter is only just bound, so a data-change notification is
        // sent only on later refreshes.
        if (!isInit) {
            subscriptionExpiredAdapter.notifyDataSetChanged()
        }
        binding.clRoot.setBackgroundColor(getDarkUtils().getBackgroundColor())
        binding.tvTitle.setTextColor(getDarkUtils().getTextPrimaryColor())
        binding.tvContent.setTextColor(getDarkUtils().getTextPrimaryColor())
    }

    fun setPets(list: List<PetRecord>) {
        if (isAdded) {
            subscriptionExpiredAdapter.setNewData(list)
        }
    }

    fun showDialog(fg: FragmentManager) {
        show(fg, TAG)
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_subscription_expired_with_pet
    }

    override fun getCustomView(): View {
        binding = DialogSubscriptionExpiredWithPetBinding.inflate(layoutInflater)
        return binding.root
    }

    /**
     * For example, if the device width converts to 360 dp, the dialog is 288 dp wide.
     */
    override val defaultWidth: Float? get() = getHostActivity().deviceWidth.pxToDp() * 0.8f

    override fun createDialog(view: View, savedInstanceState: Bundle?): Dialog {
        binding.ivPasswordIcon.setImageResource(R.drawable.ic_clock)
        binding.tvTitle.setText(R.string.subscription_expire_title)
        // Debug builds show one content string and other builds show the alternative.
        if (isDebugBuild()) {
            binding.tvContent.setText(R.string.subscription_expire_content)
        } else {
            binding.tvContent.setText(R.string.subscription_expire_content_cn)
        }
        subscriptionExpiredAdapter.bindToRecyclerView(binding.rvSubscriptionPets)
        binding.btnSignal.setText(R.string.renew)
        binding.btnSignal.onClick {
            val data = subscriptionExpiredAdapter.data
            // Several expired pets open the status overview, a single one goes straight to renewal
            if (data.size > 1) {
                getHostActivity().startActivity(
                    SubscriptionStatusActivity.newIntent(getHostActivity())
                )
            } else if (data.isNotEmpty()) {
                val pet = data[0]
                // With exactly one pet, the result for request code 1830 goes to the host
                // activity's onActivityResult, not to this fragment.
                getHostActivity().startActivityForResult(
                    NeoPaySubscriptionActivity.createIntent(
                        getHostActivity(),
                        pet.pid,
                        pet.identity,
                        true
                    ), 1830
                )
            }
            // Reached in every case, including an empty list, where the click only closes the
            // dialog.
            dismissAllowingStateLoss()
        }
        notifyRefresh(true)
        // context!! throws if the fragment is not attached when the dialog is built.
        return MaterialDialog.Builder(context!!)
            .cancelable(true)
            .canceledOnTouchOutside(true)
            .customView(view, false).build()
    }

}
