/*
 * The activity lets the user choose which of their pets to share authorization with the business
 * passed in the intent. initContent checks that BusinessInfo, sets up the views, subscribes to the
 * view model's LiveData and registers for EventBus. onStart and the auth-update and revoke events
 * call refreshData, which sorts the user's pets and recomputes the selected pid set before handing
 * the list to the adapter. The OK button sends straight away, or only after two bottom-sheet
 * confirmations when a selected pet has a tracker. Results come back through LiveData: the success
 * and error tags close the loading dialog, and a loaded pet list either opens SendAuthPetsActivity
 * or ends the screen.
 */
package com.rallavex.pawfit.mvp.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.rallavex.base.ext.onClick
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.base.BaseViewBindingActivity
import com.rallavex.pawfit.databinding.ActvitySelectSendAuthPetsBinding
import com.rallavex.pawfit.ext.getColor2
import com.rallavex.pawfit.ext.getCurrentUserRecord
import com.rallavex.pawfit.ext.getDarkUtils
import com.rallavex.pawfit.ext.getErrorMessage
import com.rallavex.pawfit.ext.getString2
import com.rallavex.pawfit.ext.showToastText
import com.rallavex.pawfit.mvp.holder.LifeCycleLoadingDialogHolder
import com.rallavex.pawfit.mvp.model.jsonbean.BusinessInfo
import com.rallavex.pawfit.mvp.model.jsonbean.RevokeAuthMsg
import com.rallavex.pawfit.mvp.model.jsonbean.TagSuccess
import com.rallavex.pawfit.mvp.model.jsonbean.TagThrowable
import com.rallavex.pawfit.mvp.model.room.record.PetRecord
import com.rallavex.pawfit.mvp.model.room.record.SendAuthPetCompare
import com.rallavex.pawfit.mvp.model.room.record.UserRecord
import com.rallavex.pawfit.mvp.ui.adapter.SendBindPetAdapter
import com.rallavex.pawfit.mvp.ui.dialog.BottomSheetAgreeSendAuthDialog
import com.rallavex.pawfit.mvp.ui.messenger.message.AuthUpdateMsg
import com.rallavex.pawfit.mvp.ui.view.BottomSheetAgreeBindPetDialog
import com.rallavex.pawfit.mvp.viewmodel.SendAuthViewModel
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.koin.androidx.viewmodel.ext.android.viewModel

class SelectSendAuthPetsActivity: BaseViewBindingActivity<ActvitySelectSendAuthPetsBinding>(){

    companion object {

        const val BUSINESS_INFO_KEY = "BusinessInfo"

        @JvmStatic
        fun createIntent(context: Context, businessInfo: BusinessInfo): Intent {
            return Intent(context, SelectSendAuthPetsActivity::class.java)
                .putExtra(BUSINESS_INFO_KEY, businessInfo)
        }
    }

    /**
     * False until the first refreshData runs. That first call seeds the selection from the last
     * send record, and every later call only prunes the current selection.
     */
    private var hasLoadedInitial = false

    /**
     * The value is nullable. initContent finishes the screen unless isValid is true, and the later
     * non-null assertions on this value rely on that check.
     */
    private val businessInfo by lazy { intent.getParcelableExtra<BusinessInfo>(BUSINESS_INFO_KEY) }

    /**
     * Because the value is lazy, getCurrentUserRecord is called only once, so the adapter, the
     * comparator and refreshData all read the same record.
     */
    private val user: UserRecord by lazy { getCurrentUserRecord() }

    private val viewModel by viewModel<SendAuthViewModel>()

    private val dialogHolder by lazy { LifeCycleLoadingDialogHolder(this) }

    private val sendBindPetAdapter by lazy { SendBindPetAdapter(user) }

    private val sendAuthPetCompare by lazy { SendAuthPetCompare(user) }

    private fun initView() {
        getDarkUtils().applyStatusBarDarkFont(this)
        binding.tbTitle.setupTitle()
        updateToolbarTheme()
        binding.tbTitle.setNavigationOnClickListener(this::onNavigationClick)
        // If there is no business name, an empty string is formatted into the tip.
        binding.tvTipSendPet.text = String.format(getString2(R.string.tip_send_auth), businessInfo?.name ?: "")
        sendBindPetAdapter.bindToRecyclerView(binding.rvPets)
        sendBindPetAdapter.onSelectionChanged = {
            updateOkButtonState()
        }
        sendBindPetAdapter.onAuthInfoClick = {
            runOnce {
                startActivity(AuthInfoActivity.newIntent(this, it.petId))
            }
        }
        updateOkButtonState()
        binding.btnOk.onClick {
            if (binding.btnOk.isEnabled) {
                // 获取选中的pets列表
                val selectedPets = user.pets.filter { sendBindPetAdapter.selectedPids.contains(it.pid) }
                if (selectedPets.isNotEmpty()) {
                    // A pet with a tracker needs two confirmations. The first dialog's agree calls
                    // handleAgree, which shows the send-auth dialog, and only that dialog's
                    // confirm sends the request.
                    if (selectedPets.any { it.hasTracker() }) {
                        // 含有带追踪器的宠物时先弹窗确认
                        val bottomSheetDialog = BottomSheetAgreeBindPetDialog.newInstance()
                        bottomSheetDialog.agreeListener = {
                            handleAgree(selectedPets)
                        }
                        bottomSheetDialog.showIn(supportFragmentManager)
                    } else {
                        requestSendAuth(selectedPets)
                    }
                }
            }
        }
    }

    private fun onNavigationClick(view: View) {
        finish()
    }

    private fun observeViewModel() {
        viewModel.subscriptionOfSuccess().observe(this) {
            onSendAuthSuccess(it)
        }
        viewModel.subscriptionOfError().observe(this) {
            onSendAuthError(it)
        }
        viewModel.authPetsUpdate().observe(this) {
            onAuthPetsLoaded(it)
        }
    }

    private fun onSendAuthSuccess(tagSuccess: TagSuccess) {
        // Only the "SendAuthSuccess" tag is acted on, and other tags on the same LiveData are
        // ignored.
        when (tagSuccess.tag) {
            "SendAuthSuccess" -> {
                dialogHolder.hideLoadingDialog()
            }
        }
    }

    private fun onSendAuthError(tagThrowable: TagThrowable) {
        // Only the "SendAuthError" tag closes the loading dialog and shows the error text. Other
        // tags leave the dialog as it is.
        when (tagThrowable.tag) {
            "SendAuthError" -> {
                dialogHolder.hideLoadingDialog()
                val errorMessage = tagThrowable.throwable.getErrorMessage()
                this.showToastText(errorMessage)
            }
        }
    }

    /**
     * 处理已加载的被授权宠物列表
     */
    private fun onAuthPetsLoaded(authPets: List<PetRecord>) {
        if (authPets.isNotEmpty()) {
            // The non-null assertion holds because this observer is registered only after
            // initContent has checked businessInfo. The pids are passed as a LongArray, and both
            // branches finish this screen.
            val intent = SendAuthPetsActivity.createIntent(this, businessInfo!!, authPets.map { it.pid }.toLongArray())
            startActivity(intent)
            finish()
        } else {
            finish()
        }
    }

    private fun handleAgree(petRecords: List<PetRecord>) {
        // The business name is shown in the second confirmation. If it is null, an empty string is
        // used.
        val confirmDialog = BottomSheetAgreeSendAuthDialog.newInstance(businessInfo?.name ?: "")
        confirmDialog.confirmCallback = {
            requestSendAuth(petRecords)
        }
        confirmDialog.showIn(supportFragmentManager)
    }

    /**
     * 更新确认按钮状态
     */
    private fun updateOkButtonState() {
        // The button's colours and enabled flag depend only on how many pids are selected, not on
        // whether those pets are still in the list.
        val selectedCount = sendBindPetAdapter.selectedPids.size
        if (selectedCount > 0) {
            binding.btnOk.setTextColor(getColor2(R.color.white))
            binding.btnOk.setBackgroundColor(getColor2(R.color.colorPrimaryDark))
            binding.btnOk.isEnabled = true
        } else {
            binding.btnOk.setTextColor(getColor2(R.color.colorButtonTextGrey))
            binding.btnOk.setBackgroundColor(getColor2(R.color.colorButtonGrey))
            binding.btnOk.isEnabled = false
        }
    }

    private fun refreshData() {
        // The pets are ordered by SendAuthPetCompare, which is built from the same user record.
        val sortedPets = user.pets.sortedWith(sendAuthPetCompare)
        
        if (!hasLoadedInitial) {
            // 初始化时从authPetInfoHolder获取上次选中的宠物
            val authPetInfo = user.authPetInfoHolder.getLastSendRecord()
            // With no saved record, every pet starts selected. A record whose pids is null starts
            // with nothing selected.
            val lastSelected = if (authPetInfo == null) {
                // 没有记录时默认选中所有宠物
                sortedPets.map { it.pid }
            } else {
                authPetInfo.pids ?: emptySet()
            }
            
            // 清理并设置选中的宠物
            val filteredPids = lastSelected.filter { pid ->
                val pet = user.getPetsById(pid)
                pet != null && (!pet.hasTracker() || user.authPetInfoHolder.isAuthorized(pid))
            }.toSet()
            
            sendBindPetAdapter.selectedPids.clear()
            sendBindPetAdapter.selectedPids.addAll(filteredPids)
            
            sendBindPetAdapter.setNewData(sortedPets)
            hasLoadedInitial = true
        } else {
            
            // 清理不可选的宠物ID
            val cleanedPids = sendBindPetAdapter.selectedPids.filter { selectedPid ->
                val pet = user.getPetsById(selectedPid)
                pet != null && (!pet.hasTracker() || user.authPetInfoHolder.isAuthorized(selectedPid))
            }.toSet()
            
            // 更新选中的宠物列表
            sendBindPetAdapter.selectedPids.clear()
            sendBindPetAdapter.selectedPids.addAll(cleanedPids)
            
            sendBindPetAdapter.setNewData(sortedPets)
        }
        
        // The button state is recomputed after each refresh, since pruning can empty the
        // selection.
        updateOkButtonState()
    }

    private fun requestSendAuth(petsRecords: List<PetRecord>) {
        // The loading dialog is hidden only by the success or error tag handlers.
        dialogHolder.showLoadingDialog()
        viewModel.sendAuth(businessInfo!!.businessUserId, petsRecords)
    }

    private fun updateToolbarTheme() {
        if (getDarkUtils().isDark()) {
            binding.tbTitle.applyDarkStyle()
        } else {
            binding.tbTitle.applyLightStyle()
        }
    }

    /**
     * The background and tip colours are always reapplied. When isInit is false, the list is
     * redrawn and the status bar and toolbar styles are reapplied as well.
     */
    override fun onPostUpdate(isInit: Boolean) {
        super.onPostUpdate(isInit)
        binding.clRoot.setBackgroundColor(getDarkUtils().getBackgroundColor())
        binding.tvTipSendPet.setTextColor(getDarkUtils().getTextPrimaryColor())
        if (!isInit) {
            sendBindPetAdapter.notifyDataSetChanged()
            getDarkUtils().applyStatusBarDarkFont(this)
            // 重新应用工具栏主题
            updateToolbarTheme()
        }
    }

    override fun initContent(savedInstanceState: Bundle?) {
        if (businessInfo?.isValid == true) {
            initView()
            observeViewModel()
            // Registration happens only on the valid path. The subscriber methods below therefore
            // run only after the views and adapter have been set up.
            EventBus.getDefault().register(this)
            dispatchUpdate(true)
        } else {
            finish()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAuthInfoUpdate(msg: AuthUpdateMsg?) {
        if (msg != null) {
            // Events are ignored while the screen is not started, because onStart refreshes anyway
            // when it comes back.
            if (isStarted()) {
                // 刷新数据
                refreshData()
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRevokeAuthMsg(msg: RevokeAuthMsg?) {
        if (msg != null) {
            if (isStarted()) {
                // 刷新数据
                refreshData()
            }
        }
    }

    override fun onStart() {
        // On the first start this is the refresh that seeds the selection, and on each later
        // return it prunes the selection against the current authorization.
        super.onStart()
        // activity回到前台时执行刷新操作
        refreshData()
    }

    override fun onRecycle() {
        // Unregistering happens before the base class clean-up runs.
        EventBus.getDefault().unregister(this)
        super.onRecycle()
    }
}
