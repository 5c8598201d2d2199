package com.rallavex.pawfit.mvp.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import androidx.core.view.isVisible
import com.rallavex.base.ext.onClick
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.base.BaseSimpleActivity
import com.rallavex.pawfit.common.util.DialogCompose
import com.rallavex.pawfit.databinding.ActivityInviteeManagerBinding
import com.rallavex.pawfit.ext.getDarkUtils
import com.rallavex.pawfit.ext.getErrorMessage
import com.rallavex.pawfit.ext.removeItemAnimator
import com.rallavex.pawfit.ext.showToast
import com.rallavex.pawfit.mvp.holder.LifeCycleLoadingDialogHolder
import com.rallavex.pawfit.mvp.model.room.record.InviteeRecord
import com.rallavex.pawfit.mvp.model.source.user.AppUser
import com.rallavex.pawfit.mvp.ui.adapter.InviteeManagerAdapter
import com.rallavex.pawfit.mvp.ui.adapter.mulit.NormalItemEntry
import com.rallavex.pawfit.mvp.ui.dialog.AppEditNameDialog
import com.rallavex.pawfit.mvp.ui.dialog.ListOptionsDialogFragment
import com.rallavex.pawfit.mvp.ui.dialog.RemoveInviteeDialogFragment
import com.rallavex.pawfit.mvp.uiviewmodel.InviteeManagerUIViewModel
import com.rallavex.pawfit.mvp.viewmodel.InviteeManagerViewModel
import com.rallavex.pawfit.point.UiPointor
import com.rallavex.pawfit.point.recordPoint
import org.koin.androidx.viewmodel.ext.android.viewModel

class InviteeManagerActivity : BaseSimpleActivity(), UiPointor {

    companion object {
        @JvmStatic
        fun createIntent(context: Context, petId: Long): Intent {
            return Intent(context, InviteeManagerActivity::class.java).apply {
                putExtra(EXTRA_PID, petId)
            }
        }

        private const val EXTRA_PID = "Pid"
    }

    override fun getLayoutResId(): Int = R.layout.activity_invitee_manager

    private lateinit var binding: ActivityInviteeManagerBinding

    override fun createView(): View {
        binding = ActivityInviteeManagerBinding.inflate(layoutInflater)
        return binding.root
    }
    /**
     * A missing extra yields -1, and the pet lookup below then runs with that id.
     */
    private val petId by lazy { intent.getLongExtra(EXTRA_PID, -1) }

    private val pet by lazy {
        AppUser.getCurrentUser().getPetsById(petId)
    }

    private val loadingDialog by lazy {
        LifeCycleLoadingDialogHolder(this)
    }

    private val dialogCompose = DialogCompose()

    override fun onPostUpdate(isInit: Boolean) {
        super.onPostUpdate(isInit)
        getDarkUtils().applyToolbarBackground(binding.tbTitle)
        binding.clRoot.setBackgroundColor(getDarkUtils().getBackgroundColor())
        binding.rvInvitee.setBackgroundColor(getDarkUtils().getBackgroundColor())
        // On the first update the list is about to be filled anyway. On later updates the rows are
        // rebound so they pick up the new colours.
        if (!isInit) {
            inviteeAdapter.notifyDataSetChanged()
        }
    }


    override fun initContent(savedInstanceState: Bundle?) {
        initTitle()
        initRecyclerView()
        initTagObservers()
        initUiViewModel()
        // This handles the result of the rename dialog. An empty name is ignored. The row is
        // changed and redrawn right away, and only then is the new nickname saved through the view
        // model.
        supportFragmentManager.setFragmentResultListener("EditName",this){ key, bundle ->
            val pair = uiViewModel.getSelectedItem() ?: return@setFragmentResultListener
            AppEditNameDialog.getResultName(bundle)?.let { newName ->
                val record = pair.first
                val position = pair.second
                if (newName.isNotEmpty()) {
                    record.nickname = newName
                    inviteeAdapter.notifyItemChanged(position)
                    viewModel.updateNickname(record, newName)
                }
            }
        }

        supportFragmentManager.setFragmentResultListener("list_options_request",this){ key, bundle ->
            if (ListOptionsDialogFragment.getSelectedPosition(bundle) == null) {
                uiViewModel.setCurrentInvitee(null)
                return@setFragmentResultListener
            }
            uiViewModel.getCurrentInvitee()?.let { invitee ->
                showRemoveDialogFor(invitee)
            }
        }

        // ignore = true means the invitee is removed without being informed, so the notify flag
        // passed on is its inverse.
        supportFragmentManager.setFragmentResultListener("remove_invitee_request",this){ key, bundle ->
            RemoveInviteeDialogFragment.parseIgnoreResult(bundle
            )?.let { ignore ->
                if (!ignore) {
                    // The click point is recorded before the pending invitee is checked, so it is
                    // logged even when nothing gets removed.
                    recordPoint("clk_petcare_unlink")
                } else {
                    recordPoint("clk_petcare_unlink_notinform")
                }
                // With no pending invitee there is nothing to remove, and loading is never
                // started.
                val invitee = uiViewModel.getCurrentInvitee() ?: return@setFragmentResultListener
                startLoading()
                viewModel.removeInvitee(pet, invitee, !ignore)
            }
        }

        dispatchUpdate(true)
    }

    override fun getPageName(): String {
        return "petcare_userlist"
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Back is always consumed here. It leaves check mode first and only closes the page when
        // check mode is off.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBack()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onRecycle() {
        dialogCompose.dismissAll()
    }

    private fun handleBack() {
        if (inviteeAdapter.isCheckMode()) {
            uiViewModel.setChecked(false)
        } else {
            finish()
        }
    }


    private fun  stopLoading(){
        uiViewModel.setLoading(false)
    }

    private fun startLoading() {
        uiViewModel.setLoading(true)
    }

    private fun initTitle() {
        binding.tbTitle.initStyle()
        binding.tbTitle.setupNavigation()
        binding.tbTitle.setNavigationOnClickListener {
            handleBack()
        }
        binding.ivRemoveInvitee.onClick {
            if (inviteeAdapter.isCheckMode()) {
                uiViewModel.setChecked(false)
            } else {
                // Check mode is entered only when the pet has at least one invitee.
                if (pet.inviteeRecords.isNotEmpty()) {
                    uiViewModel.setChecked(true)
                }
            }
        }

    }

    private fun initRecyclerView() {
        inviteeAdapter.bindToRecyclerView(binding.rvInvitee)
        // Disable view recycling for item type 0
        binding.rvInvitee.recycledViewPool.setMaxRecycledViews(0,0)
        val inviteeList = pet.inviteeRecords
        uiViewModel.setInviteeList(inviteeList)
        binding.rvInvitee.removeItemAnimator()
        inviteeAdapter.setOnItemChildClickListener { adapter, view, position ->
            if (view.id == R.id.iv_edit_invitee) {
                val record = inviteeAdapter.data[position].data
                uiViewModel.setSelectedItem(record to position)
                AppEditNameDialog.newInstance(record.nickname).showDialog(supportFragmentManager)
            }
        }
        // Long clicks are consumed but do nothing while rows are being checked.
        inviteeAdapter.setOnItemLongClickListener { adapter, view, position ->
            if (inviteeAdapter.isCheckMode()) {
                return@setOnItemLongClickListener true
            }
            inviteeAdapter.data.getOrNull(position)?.data?.let { invitee ->
                uiViewModel.setCurrentInvitee(invitee)
                ListOptionsDialogFragment.newInstance(R.array.items_delete).showDialog(supportFragmentManager)
            }

            return@setOnItemLongClickListener true
        }
        inviteeAdapter.setOnCheckChangedListener {
            // The adapter's choice is copied into the UI view model. The observer then finds the
            // positions equal and does not set it again.
            uiViewModel.setCheckedPosition(inviteeAdapter.getCheckedPosition())
            updateRemoveButton()
        }
        binding.flRemove.onClick {
            // The button acts only when a row is checked, which is the rule updateRemoveButton
            // applies to isEnabled.
            if (binding.flRemove.isEnabled) {
                inviteeAdapter.getCheckedItem()?.let {
                    showRemoveDialogFor(it)
                }
            }

        }
        updateRemoveButton()
    }


    private fun initUiViewModel() {
        uiViewModel.getInviteeList().observe(this) { list ->
            inviteeAdapter.setNewData(list.map { invitee ->
                NormalItemEntry(invitee)
            })
        }

        uiViewModel.loading.observe(this) { loading ->
            if (loading) {
                loadingDialog.showLoadingDialog()
                return@observe
            }
            loadingDialog.hideLoadingDialog()
        }

        uiViewModel.getCheckedState().observe(this) { state ->
            val (checked, position) = state
            // The adapter is told to enter or exit check mode only when the mode really changes.
            // Otherwise only the checked position is brought in line.
            if (checked != inviteeAdapter.isCheckMode()) {
                if (checked) {
                    inviteeAdapter.enterCheckMode(position)
                } else {
                    inviteeAdapter.exitCheckMode(position)
                }
            } else {
                if (position != inviteeAdapter.getCheckedPosition()) {
                    inviteeAdapter.setCheckedPosition(position)
                }
            }
            updateRemoveButton()
        }

    }



    private fun initTagObservers() {
        viewModel.tagSuccess.observe(this) {
                // After a removal, check mode ends and the list is reloaded from the pet's
                // records.
                if (it.tag == "RemoveInviteeSuccess") {
                    stopLoading()
                    uiViewModel.setChecked(false)
                    uiViewModel.setInviteeList(pet.inviteeRecords)
                }

        }

        viewModel.tagError.observe(this){
                // On failure the loading state is cleared and the error is shown. The list and
                // check mode stay as they were.
                if (it.tag == "RemoveInviteeFail") {
                    stopLoading()
                    this.showToast(it.throwable.getErrorMessage())
                }
        }
    }

    private fun updateRemoveButton() {
        binding.flRemove.isVisible = inviteeAdapter.isCheckMode()
        // -1 is the adapter's value for no row checked.
        binding.flRemove.isEnabled = inviteeAdapter.getCheckedPosition() != -1
    }

    private fun showRemoveDialogFor(invitee: InviteeRecord) {
        uiViewModel.setCurrentInvitee(invitee)
        RemoveInviteeDialogFragment.newInstance(invitee.customer, pet.name).showDialog(supportFragmentManager)
    }

    /**
     * The adapter is lazy, so this declaration can come after the init methods that already use
     * it.
     */
    private val inviteeAdapter by lazy {
        InviteeManagerAdapter()
    }

    private val viewModel : InviteeManagerViewModel by viewModel()
    private val uiViewModel : InviteeManagerUIViewModel by viewModel()
}
