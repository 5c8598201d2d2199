/*
 * Shows the stored safe zones in a list and routes each user action through four injected
 * presenters, whose results come back through the view callbacks below. Toggling a zone's switch
 * stores the adapter's callback by sid in enableCallbacks, and the callback is answered once an
 * update succeeds or fails. A long press stages a delete in pendingAction, which the warning
 * dialog's positive button runs. The position-keyed callback in deleteCallbacks then removes the
 * row. Loading dialogs are registered in dialogCompose, so onRecycle can dismiss them along with
 * the presenters and Rx subscriptions.
 */
package com.rallavex.pawfit.mvp.ui.activity

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.afollestad.materialdialogs.MaterialDialog
import com.rallavex.base.ext.observeOnMainThread
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.base.BaseSimpleActivity
import com.rallavex.pawfit.common.base.ISubscriptioner
import com.rallavex.pawfit.common.base.Subscriptioner
import com.rallavex.pawfit.common.util.DialogCompose
import com.rallavex.pawfit.databinding.ActivitySafeZoneListBinding
import com.rallavex.pawfit.ext.bindDialogCompose
import com.rallavex.pawfit.ext.darkUtils
import com.rallavex.pawfit.ext.disableChangeAnimations
import com.rallavex.pawfit.ext.setOnItemMultiClickListener
import com.rallavex.pawfit.mvp.contract.SafeZoneDeleteContract
import com.rallavex.pawfit.mvp.contract.SafeZoneEnableContract
import com.rallavex.pawfit.mvp.contract.SafeZoneListContract
import com.rallavex.pawfit.mvp.contract.SafeZoneUpdateContract
import com.rallavex.pawfit.mvp.model.room.record.PetRecord
import com.rallavex.pawfit.mvp.model.room.record.SafeZoneRecord
import com.rallavex.pawfit.mvp.ui.adapter.SafeZoneListAdapter
import com.rallavex.pawfit.mvp.ui.dialog.AppInfoDialogFragment
import com.rallavex.pawfit.mvp.ui.dialog.FailToDeletePetsDialog
import com.rallavex.pawfit.mvp.ui.view.ILoadingDialogView
import com.rallavex.pawfit.mvp.ui.view.LoadingDialogView
import org.koin.android.ext.android.inject
import org.koin.core.parameter.parametersOf

/**
 * Acts as the view for the list, delete, update and enable contracts at once, so every presenter
 * reports into this same instance and shares its callback maps and suppressDialog flag.
 */
@Deprecated("")
class SafeZoneListActivity : BaseSimpleActivity(), SafeZoneListContract.IView,
    SafeZoneDeleteContract.IView,
    SafeZoneUpdateContract.IView, SafeZoneEnableContract.IView {

    override fun getLayoutResId(): Int = R.layout.activity_safe_zone_list

    private lateinit var binding: ActivitySafeZoneListBinding

    private val safeZoneAdapter by lazy { SafeZoneListAdapter() }

    /**
     * Holds the dialogs that are open: showLoadingDialog adds to it, hideLoadingDialog removes
     * from it, and onRecycle dismisses whatever is left.
     */
    private val dialogCompose = DialogCompose()

    private val loadingDialogView: ILoadingDialogView by lazy {
        LoadingDialogView(this)
    }

    /**
     * 切换启用状态时，在对应[sid]回调该监听，[Boolean]为是否成功
     */
    private val enableCallbacks = HashMap<Long, (Boolean) -> Unit>()

    /**
     * 当删除时，在对应position回调该监听
     */
    private val deleteCallbacks = HashMap<Int, (Boolean) -> Unit>()

    /**
     * 删除项目弹窗
     */
    private val deleteItemDialog by lazy {
        // The item callback ignores which entry of items_delete was picked, so every entry leads
        // to the same warning dialog.
        MaterialDialog.Builder(this)
            .theme(darkUtils.dialogTheme)
            .items(R.array.items_delete)
            .itemsCallback { _, _, _, _ -> deleteItemWarningDialog.showDialog(supportFragmentManager) }
            .build()
            .also { it.bindDialogCompose(dialogCompose) }
    }

    /**
     * Collects the subscriptions made through the adapter's Rx bind listener so onRecycle can
     * dispose them together.
     */
    private val subscriptioner: ISubscriptioner = Subscriptioner()

    /**
     * 删除项目警告弹窗
     */
    private val deleteItemWarningDialog by lazy {
        AppInfoDialogFragment.Builder()
            .setContentRes(R.string.delete_safety_zone_warning)
            .setPositiveRes(R.string.choice_yes)
            .setNegativeRes(R.string.choice_cancel)
            .setPositiveListener {
                // Runs whatever the last long press staged; before any long press, pendingAction
                // is null and the button does nothing.
                pendingAction?.invoke()
            }
            .build2()
    }

    /**
     * Koin creates each presenter with this activity as its parameter, so their results arrive
     * through the IView overrides here.
     */
    private val enablePresenter:SafeZoneEnableContract.Presenter by inject { parametersOf(this) }

    private val deletePresenter:SafeZoneDeleteContract.Presenter by inject { parametersOf(this) }

    private val updatePresenter:SafeZoneUpdateContract.Presenter by inject { parametersOf(this) }

    private val listPresenter:SafeZoneListContract.Presenter by inject { parametersOf(this) }

    /**
     * Only the long-press listener sets this, and nothing clears it after it runs.
     */
    private var pendingAction: (() -> Unit)? = null

    /**
     * 为true时跳过下一次隐藏加载弹窗
     */
    private var suppressDialog = false

    override fun createView(): View {
        binding = ActivitySafeZoneListBinding.inflate(layoutInflater)
        return binding.root
    }

    override fun initContent(savedInstanceState: Bundle?) {
        // The result is set to OK up front, so the caller gets RESULT_OK however this screen is
        // closed.
        setResult(Activity.RESULT_OK)
        initToolbar()
        initRecyclerView()
        // Loading starts after initRecyclerView, so records delivered to showSafeZones land in an
        // adapter that is already bound.
        listPresenter.loadSafeZones()
    }

    /**
     * Unhooks the adapter first, then disposes the Rx subscriptions, dismisses any registered
     * dialogs and disposes all four presenters.
     */
    override fun onRecycle() {
        safeZoneAdapter.setRxBindListener(null)
        safeZoneAdapter.clearListeners()
        subscriptioner.dispose()
        dialogCompose.dismissAll()
        enablePresenter.dispose()
        updatePresenter.dispose()
        deletePresenter.dispose()
        listPresenter.dispose()
    }


    private fun initRecyclerView() {
        binding.rvSafeZones.apply {
            // A maximum of zero for view type 0 keeps those holders out of the pool, so they are
            // created anew instead of reused.
            recycledViewPool.setMaxRecycledViews(0,0)
            disableChangeAnimations()
        }
        safeZoneAdapter.bindToRecyclerView(binding.rvSafeZones)
        // Checking a switch sends an update with enable=true. Unchecking asks enablePresenter to
        // confirm the zone, and showEnableSuccess then sends the enable=false update. Either way
        // the adapter's callback waits in enableCallbacks under the zone's sid, and a second
        // toggle of the same sid before a reply replaces it.
        safeZoneAdapter.setCheckedChangeListener { safeZone, checked, callback ->
            enableCallbacks[safeZone.sid] = callback
            if (checked) {
                updatePresenter.updateSafeZone(safeZone, hashMapOf("enable" to true))
            } else {
                enablePresenter.confirmSafeZone(safeZone)
            }
        }
        // The adapter supplies an observable and an action; the action runs on the main thread for
        // each emission, and the subscription is kept for onRecycle.
        safeZoneAdapter.setRxBindListener { ob, call ->
            ob.observeOnMainThread().subscribe { call() }.let { subscriptioner.add(it) }
        }
        // Only stages the request with the row's record and position; nothing is sent until the
        // warning dialog is confirmed. Returning true consumes the long click.
        safeZoneAdapter.setOnItemLongClickListener { _, _, position ->
            pendingAction = {
                enablePresenter.enableSafeZone(safeZoneAdapter.data[position].data, position)
            }
            deleteItemDialog.show()

            true
        }
        // Opens the detail screen for the tapped zone, identified by its sid.
        safeZoneAdapter.setOnItemMultiClickListener { _, _, position ->
            startActivity(SafeZoneActivity.newIntent(this, safeZoneAdapter.data[position].data.sid, startType = 0))
        }
        safeZoneAdapter.setFooterClickListener {
            // Clears the shared record slot before opening the editor empty; request code 1590 is
            // how onActivityResult recognises the reply.
            shareBox.put("SAFE_ZONE_RECORD",null)
            startActivityForResult(SafeZoneActivity.newIntent(this, startType = 0),
                RESULT_CODE_NEW_SAFE_ZONE
            )
        }
    }

    private fun initToolbar() {
        binding.tbTitle.initStyle()
        binding.tbTitle.setupNavigation()
        binding.tbTitle.setNavigationOnClickListener { onToolbarNavigationClick(it) }
    }

    private fun onToolbarNavigationClick(view: View) {
        finish()
    }

    /**
     * This helper and showFailToEnablePets show the same dialog with the given pets; they differ
     * only in which callbacks call them.
     */
    private fun showFailToDeletePets(pets: List<PetRecord>) {
        FailToDeletePetsDialog().apply {
            setPets(pets)
        }.showDialog(supportFragmentManager)
    }

    private fun showFailToEnablePets(pets: List<PetRecord>) {
        FailToDeletePetsDialog().apply {
            setPets(pets)
        }.showDialog(supportFragmentManager)
    }

    override fun showUpdateFail(
        safeZone: SafeZoneRecord,
        update: HashMap<String, Any>
    ) {
        // Only updates that carry the enable key answer a toggle; a failure reports false to the
        // waiting callback.
        if (update.containsKey("enable")) {
            invokeEnableCallback(safeZone.sid, false)
        }
    }

    /**
     * Calling this has side effects. While suppressDialog is set, one call returns null
     * and clears the flag. Otherwise the dialog is dropped from dialogCompose, so dismissAll will
     * not touch it again.
     */
    override fun hideLoadingDialog(): Dialog? =
        if (suppressDialog) {
            suppressDialog = false
            null
        } else {
            loadingDialogView.hideLoadingDialog().also {
                dialogCompose.removeDialog(it)
            }
        }

    override fun showFail(tag: String, msg: String?) {}

    override fun showSuccess(tag: String, msg: String?) {

    }

    /**
     * Each dialog shown here is registered in dialogCompose, so it is still dismissed in onRecycle
     * if it was never hidden.
     */
    override fun showLoadingDialog(title: String?, msg: String?): Dialog? {
        return loadingDialogView.showLoadingDialog(title, msg).also { dialogCompose.addDialog(it) }
    }

    /**
     * Answers and drops the callback stored for this position; a position with no entry does
     * nothing.
     */
    override fun showDeletedPosition(position: Int) {
        deleteCallbacks[position]?.invoke(true)
        deleteCallbacks.remove(position)
    }

    override fun showEnableSuccess(safeZone: SafeZoneRecord) {
        // Sends the enable=false update for the zone; its outcome comes back through
        // showUpdateSuccess or showUpdateFail, which resolve the toggle callback.
        val update = hashMapOf<String, Any>("enable" to false)
        updatePresenter.updateSafeZone(safeZone, update)
    }

    override fun showDeleteFailedPosition(position: Int) {
        deleteCallbacks[position]?.invoke(false)
        deleteCallbacks.remove(position)
    }

    override fun showSafeZones(safeZones: List<SafeZoneRecord>?) {
        // A null list becomes an empty one, so the adapter is cleared rather than left unchanged.
        safeZoneAdapter.setRecords(safeZones?.toMutableList() ?: mutableListOf())
    }

    override fun showUpdateSuccess(safeZone: SafeZoneRecord, update: HashMap<String, Any>) {
        if (update.containsKey("enable")) {
            // The toggle callback is answered before the extra step; an enable=false update stops
            // after this.
            invokeEnableCallback(safeZone.sid, true)
            if (update["enable"] == true) {
                // The disable request that follows should not close a loading dialog, so the next
                // call of hideLoadingDialog() returns null.
                suppressDialog = true
                enablePresenter.disableSafeZone(safeZone)
            }
        }
    }

    override fun showEnablePosition(safeZone: SafeZoneRecord, position: Int) {
        // Starts the delete for this position and stores the callback that removes the row on
        // success. Because the map is keyed by position, a later call for the same position
        // replaces an earlier callback.
        deletePresenter.deleteSafeZone(safeZone, position)
        deleteCallbacks[position] = { success ->
            if (success) {
                safeZoneAdapter.remove(position)
            }
        }
    }

    private fun invokeEnableCallback(sid: Long, success: Boolean) {
        // Each stored callback fires at most once, since its entry is removed right after; an
        // unknown sid is ignored.
        enableCallbacks[sid]?.invoke(success)
        enableCallbacks.remove(sid)
    }

    override fun showEnablePets(safeZone: SafeZoneRecord, pets: List<PetRecord>) {
        showFailToDeletePets(pets)
    }

    override fun showEnableFail(safeZone: SafeZoneRecord) {
        // While suppressDialog is set, this call only clears the flag and leaves any loading
        // dialog open.
        hideLoadingDialog()
    }

    override fun showEnableFailPets(safeZone: SafeZoneRecord, pets: List<PetRecord>) {
        showFailToEnablePets(pets)
    }

    override fun showDisablePets(safeZone: SafeZoneRecord, pets: List<PetRecord>) {
        // Resolves the pending toggle as failed before listing the pets in the dialog.
        invokeEnableCallback(safeZone.sid, false)
        showFailToEnablePets(pets)
    }

    companion object{
        /**
         * Request code used for the footer's new-zone editor and matched in onActivityResult.
         */
        private const val RESULT_CODE_NEW_SAFE_ZONE = 1590

        @JvmStatic
        fun newIntent(context: Context): Intent = Intent(context, SafeZoneListActivity::class.java)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when(requestCode){
            // Only a successful return from the footer's editor is handled; the record is read
            // from shareBox under SAFE_ZONE_NEW_RECORD and appended when it is not null.
            RESULT_CODE_NEW_SAFE_ZONE->if (resultCode == Activity.RESULT_OK){
                shareBox.consume("SAFE_ZONE_NEW_RECORD"){ record: SafeZoneRecord? ->
                    if (record != null) {
                        safeZoneAdapter.addRecord(record)
                    }
                }
            }
        }
    }
}
