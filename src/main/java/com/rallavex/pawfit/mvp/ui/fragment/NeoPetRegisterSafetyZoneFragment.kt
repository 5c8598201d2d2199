/*
 * Shows the current user's enabled safe zones as a selectable list during pet registration and
 * saves the chosen ones for the current pet. Each time the fragment becomes visible,
 * onHiddenChange reloads the list and, if the pet's Wi-Fi set has changed, preselects zones that
 * share any of those networks; openSafeZoneIfNeeded may then launch SafeZoneActivity to create a
 * first zone. Zones created there come back through onActivityResult and the shareBox and are
 * added to the selection. onRegisterNext either asks to continue without zones or sends the
 * selection to UpdateSafetyZoneViewModel, whose tagged success or error events close the loading
 * dialog and then advance or show a toast.
 */
package com.rallavex.pawfit.mvp.ui.fragment

import com.rallavex.pawfit.ext.isSameWifi
import com.rallavex.pawfit.mvp.model.room.record.PetRecord
import com.rallavex.pawfit.mvp.model.room.record.SafeZoneRecord
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.rallavex.base.utils.AppLog
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.base.BaseSimpleFragment
import com.rallavex.pawfit.databinding.FragmentPetSafeZoneListInRegisterBinding
import com.rallavex.pawfit.ext.allWifis
import com.rallavex.pawfit.ext.getDarkUtils
import com.rallavex.pawfit.ext.getErrorMessage
import com.rallavex.pawfit.ext.getString2
import com.rallavex.pawfit.ext.showToastText
import com.rallavex.pawfit.mvp.holder.INeoPetRegisterHolder
import com.rallavex.pawfit.mvp.holder.LoadingDialogHolder
import com.rallavex.pawfit.mvp.holder.NeoPetRegisterHolder
import com.rallavex.pawfit.mvp.model.jsonbean.WifiInfo
import com.rallavex.pawfit.mvp.model.source.user.AppUser
import com.rallavex.pawfit.mvp.ui.activity.BaseNeoPetRegisterActivity
import com.rallavex.pawfit.mvp.ui.activity.SafeZoneActivity
import com.rallavex.pawfit.mvp.ui.adapter.SafeZoneListRegisterAdapter
import com.rallavex.pawfit.mvp.ui.callback.IPetRegisterFragmentCallback
import com.rallavex.pawfit.mvp.ui.dialog.AppInfoDialogFragment
import com.rallavex.pawfit.mvp.ui.view.UpdateSafetyZoneViewModel
import com.rallavex.pawfit.point.recordPoint
import org.koin.androidx.viewmodel.ext.android.viewModel

class NeoPetRegisterSafetyZoneFragment : BaseSimpleFragment(), INeoPetRegisterHolder by NeoPetRegisterHolder(),
    IPetRegisterFragmentCallback {
    /**
     * A getter, so every use calls getPetRecord again rather than holding one record.
     */
    private val pet: PetRecord get() = getPetRecord()

    companion object {

        const val TAG = "NeoPetRegisterSafetyZoneFragment"

        @JvmStatic
        fun newInstance(): NeoPetRegisterSafetyZoneFragment {
            return NeoPetRegisterSafetyZoneFragment()
        }

        const val REQUEST_SAFE_ZONE = 1605
    }

    override fun getLayoutId(): Int = R.layout.fragment_pet_safe_zone_list_in_register

    /* ========================= UI ========================= */
    private lateinit var binding: FragmentPetSafeZoneListInRegisterBinding

    private val adapter = SafeZoneListRegisterAdapter()

    private val user by lazy { AppUser.currentUser() }

    private val loadingDialogHolder by lazy {
        LoadingDialogHolder(act)
    }

    /**
     * Built on first use, so the message keeps the pet name from that moment; its positive button
     * moves on without any zone.
     */
    private val safetyZoneNotSetDialog by lazy {
        val msg = String.format(getString2(R.string.pet_not_safezone_activated), pet.name)
        AppInfoDialogFragment.Builder()
            .setTitleRes(R.string.title_tips)
            .setContent(msg)
            .setNegativeRes(R.string.choice_cancel)
            .setPositiveRes(R.string.choice_finish)
            .setPositiveListener { onNextClick() }
            .build2()
    }

    /**
     * The pet Wi-Fi set that the current preselection was computed from; it starts empty, so the
     * first visible pass recomputes whenever the pet has any Wi-Fi.
     */
    private var selectedWifis = hashSetOf<WifiInfo>()

    private val viewModel by viewModel<UpdateSafetyZoneViewModel>()

    /* ========================= Lifecycle ========================= */
    override fun onHiddenChange(hide: Boolean) {
        super.onHiddenChange(hide)
        if (!hide) {
            // Only enabled zones are listed, and the list is reloaded on every show so zones added
            // elsewhere appear.
            adapter.setNewData(user.safeZoneRecords.filter { it.isEnable }.toMutableList())
            val wifis = pet.allWifis().toHashSet()
            // The sets count as the same only when the sizes match and every stored network
            // matches one of the pet's. For example, stored {A} against current {A, B} fails the
            // size check and triggers recomputation, but an unchanged set keeps any selection the
            // user made by hand.
            if (!(

                        wifis.size == selectedWifis.size &&

                                selectedWifis.all { wifi ->
                                    wifis.any { it.isSameWifi(wifi) }
                                }
                        )) {
                //wifi 发生变化
                selectedWifis = wifis
                // A zone is preselected when it is enabled and at least one of its networks
                // matches a pet network; with pet {A} and zones Z1 {A, C} and Z2 {D}, only Z1's
                // sid is selected.
                val selectedIds = user.safeZoneRecords
                    .filter {
                        it.isEnable &&
                    it.wifis
                        .any { wifi ->
                            selectedWifis.any { selected ->
                                wifi.isSameWifi(selected)
                            }
                        }
                    }
                    .map { it.sid }
                    .toHashSet()
                adapter.selectedIds = selectedIds
                adapter.notifyDataSetChanged()
            }

            // Runs on every show, even when the Wi-Fi set did not change.
            openSafeZoneIfNeeded()
        }
    }

    private fun openSafeZoneIfNeeded() {
        // isRegisterBusy is true when the host's restored flag is true or the host is not a
        // BaseNeoPetRegisterActivity, and in either case nothing is opened here.
        if (pet.hasTracker() && !isRegisterBusy) {
            if (user.safeZoneRecords.isEmpty()) {
                // Creation is opened automatically only when the user has no safe zones at all,
                // and the pet's networks are passed as appendWifi.
                startActivityForResult(
                    SafeZoneActivity.newIntent(
                        act,
                        pid = pet.pid,
                        startType = SafeZoneActivity.START_TYPE_NEW,
                        appendWifi = pet.allWifis().toTypedArray()
                    ),
                    REQUEST_SAFE_ZONE
                )
            }
            (act as? BaseNeoPetRegisterActivity)?.markRestored()
        }
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        initZoneList()
        observeViewModel()
        setNextEnabled(true)
        dispatchInit(true)
    }

    override fun onInit(isInit: Boolean) {
        super.onInit(isInit)
        // Only later passes re-render rows and the footer, which picks up a theme change; the
        // title color is reapplied on every pass.
        if (!isInit) {
            adapter.notifyDataSetChanged()
            adapter.applyFooterTheme()
        }
        binding.textView4.setTextColor(getDarkUtils().getTextPrimaryColor())
    }

    override fun createContentView(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): View {
        binding = FragmentPetSafeZoneListInRegisterBinding.inflate(inflater, container, false)
        return binding.root
    }

    /* ========================= UI ========================= */
    private fun initZoneList() {
        adapter.bindToRecyclerView(binding.rvZoneList)

        adapter.setOnAddZoneClickListener {
            // Adding a zone needs a tracker, so without one the user gets a toast naming the pet
            // and nothing opens.
            if (!pet.hasTracker()) {
                act.showToastText(String.format(getString2(R.string.pet_without_tracker), pet.name))
                return@setOnAddZoneClickListener
            }
            recordPoint("clk_pet_register_add_zone")

            // Unlike the automatic path, this launch does not pass the pet's networks.
            startActivityForResult(
                SafeZoneActivity.newIntent(
                    act,
                    pid = pet.pid,
                    startType = SafeZoneActivity.START_TYPE_NEW
                ),
                REQUEST_SAFE_ZONE
            )
        }
    }

    /* ========================= Loading ========================= */
    fun showLoading() {
        loadingDialogHolder.showLoadingDialog()
        // Disables the next step while the dialog is up, and hideLoading turns it back on.
        setNextEnabled(false)
    }

    fun hideLoading() {
        loadingDialogHolder.hideLoadingDialog()
        setNextEnabled(true)
    }

    /* ========================= ViewModel ========================= */
    private fun observeViewModel() {
        viewModel.updateSuccess.observe(this) {
            // Both observers act only on their own tag and ignore other events from the shared
            // live data.
            if (it.tag == "UpdateSafetyZoneSuccess") {
                hideLoading()
                onNextClick()
            }
        }
        viewModel.updateError.observe(this) {
            val throwable = it.throwable
            if (it.tag == "UpdateSafetyZoneError") {
                hideLoading()
                act.showToastText(throwable.getErrorMessage())
            }
        }
    }

    fun onRegisterRefresh() {
        onBindFinished()
    }

    override fun onRegisterBack() {
        onBackClick()
    }

    override fun onRegisterNext() {
        // A copy, so the ids sent to the view model do not change if the adapter's set is edited
        // later.
        val ids = adapter.selectedIds.toHashSet()
        if (ids.isEmpty()) {
            // With nothing selected, the user is asked before the step is skipped, and no update
            // is sent.
            safetyZoneNotSetDialog.showDialog(childFragmentManager)
        } else {
            // Loading stays up, and the next step stays disabled, until an observer in
            // observeViewModel receives the tagged success or error event.
            showLoading()
            viewModel.updateSafetyZones(pet, ids)
        }
    }

    override fun onCleanup() {
        loadingDialogHolder.destroy()
        super.onCleanup()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled or failed creation leaves the selection as it was.
        if (requestCode == REQUEST_SAFE_ZONE && resultCode == Activity.RESULT_OK) {
            app
                .shareBox
                .consume<SafeZoneRecord>("SAFE_ZONE_NEW_RECORD") {
                    if (it != null) {
                        adapter.selectedIds.add(it.sid)
                        adapter.notifyDataSetChanged()
                    }
                }
        }
    }

    private val isRegisterBusy: Boolean
        get() = (act as? BaseNeoPetRegisterActivity)?.restored ?: true

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Forwards the context to attach right after the platform attach.
        attach(context)
    }

    override fun onResume() {
        super.onResume()
        AppLog.debugWithTag(TAG, "onResume")
    }
}
