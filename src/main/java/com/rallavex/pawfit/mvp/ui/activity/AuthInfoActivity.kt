/*
 * Shows one pet authorization history, found by the id in the launch intent, and lets the user end
 * it early. initContent loads the history and its pet from the current user record and closes the
 * screen if either is missing or the history is no longer valid at the current time. Only after
 * those checks does it set up the views, the view model observers and the EventBus registration.
 * Confirming the dialog shows a loading dialog and asks the view model to revoke; a tagged success
 * closes the screen, and a tagged error shows a toast and hides the loading dialog. EventBus
 * messages either re-read the history or close the screen, and onRecycle unregisters.
 */
package com.rallavex.pawfit.mvp.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.rallavex.base.ext.onClick
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.base.BaseViewBindingActivity
import com.rallavex.pawfit.databinding.ActivityAuthInfoBinding
import com.rallavex.pawfit.ext.darkUtils
import com.rallavex.pawfit.ext.findWalkFriendByUid
import com.rallavex.pawfit.ext.getCurrentUserRecord
import com.rallavex.pawfit.ext.getString2
import com.rallavex.pawfit.ext.getYearMonthDayHourMinPattern
import com.rallavex.pawfit.ext.newFormat
import com.rallavex.pawfit.ext.toErrorMessage
import com.rallavex.pawfit.ext.showToast
import com.rallavex.pawfit.mvp.holder.LifeCycleLoadingDialogHolder
import com.rallavex.pawfit.mvp.model.jsonbean.AuthPetHistory
import com.rallavex.pawfit.mvp.model.jsonbean.RevokeAuthMsg
import com.rallavex.pawfit.mvp.model.room.record.PetRecord
import com.rallavex.pawfit.mvp.ui.dialog.AppInfoDialogFragment
import com.rallavex.pawfit.mvp.ui.messenger.message.AuthUpdateMsg
import com.rallavex.pawfit.mvp.viewmodel.AuthInfoViewModel
import java.text.SimpleDateFormat
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.koin.androidx.viewmodel.ext.android.viewModel

class AuthInfoActivity : BaseViewBindingActivity<ActivityAuthInfoBinding>() {

    private val viewModel: AuthInfoViewModel by viewModel()

    /**
     * Built lazily on the first button click, so the positive listener reads authPetHistory only
     * after initContent has assigned it.
     */
    private val ensureDialog: AppInfoDialogFragment by lazy {
        AppInfoDialogFragment.Builder().setContentRes(R.string.tip_end_auth_early)
            .setPositiveRes(R.string.choice_yes)
            .setNegativeRes(R.string.choice_no)
            .setPositiveListener {
                // The loading dialog is hidden only by the "RevokeAuthSuccess" or
                // "RevokeAuthError" observers, so any other outcome leaves it showing.
                loadingHolder.showLoadingDialog()
                viewModel.revokeAuth(authPetHistory)
            }.build2()
    }

    private val loadingHolder: LifeCycleLoadingDialogHolder by lazy {
        LifeCycleLoadingDialogHolder(
            this
        )
    }

    private val pid by lazy {
        // Falls back to -1 when the extra is absent, and findHistory then decides whether a record
        // matches.
        intent.getLongExtra(EXTRA_PID, -1)
    }
    private val user by lazy {
        getCurrentUserRecord()
    }

    /**
     * On the first call (isInit true) initView and initContent have already applied the title
     * style and status bar font, so only later updates redo them; colors are set in every case.
     */
    override fun onPostUpdate(isInit: Boolean) {
        super.onPostUpdate(isInit)
        if (!isInit) {
            updateTitleTheme()
            darkUtils.applyStatusBarDarkFont(this)
        }
        binding.clRoot.setBackgroundColor(darkUtils.getBackgroundColor())
        binding.tvContentAuth.setTextColor(darkUtils.getTextPrimaryColor())
        binding.tvAuthorizationStartTime.setTextColor(darkUtils.getTextPrimaryColor())
        binding.tvAuthorizationEndTime.setTextColor(darkUtils.getTextPrimaryColor())
    }

    private val dateFormat: SimpleDateFormat = newFormat(getYearMonthDayHourMinPattern())

    /**
     * Assigned in initContent before any view or listener reads it; if initContent finishes early
     * it stays uninitialized.
     */
    private lateinit var authPetHistory: AuthPetHistory
    lateinit var pet: PetRecord
    private var firendName: String = ""

    override fun initContent(savedInstanceState: Bundle?) {
        val history = user.authPetInfoHolder.findHistory(pid)
        // Finishing here, before any view is wired or EventBus is registered, means nothing below
        // runs for a missing or expired history.
        if (history == null || !history.isValid(System.currentTimeMillis())) {
            finish()
            return
        }
        authPetHistory = history
        val pet = user.getPetsById(authPetHistory.petId)
        if (pet == null) {
            finish()
            return
        }
        this.pet = pet
        // Empty when the authorized uid matches no walk friend; the blank name then falls back to
        // the pawfit_pro string.
        firendName = user.findWalkFriendByUid(authPetHistory.authorizedUid)?.name ?: ""
        if (firendName.isBlank()) {
            firendName = getString2(R.string.pawfit_pro)
        }
        darkUtils.applyStatusBarDarkFont(this)
        initView()
        observeViewModel()
        refreshContentText()
        // Registered only after every check passes, which is why onRecycle checks isRegistered
        // before unregistering.
        EventBus.getDefault().register(this)
        // true tells onPostUpdate to skip the title and status bar work already done above.
        dispatchUpdate(true)
    }

    private fun initView() {
        binding.tbTitle.initStyle()
        updateTitleTheme()
        binding.tbTitle.setNavigationOnClickListener {
            finish()
        }
        binding.tvStartTime.text = dateFormat.format(authPetHistory.startTime)
        binding.tvEndTime.text = dateFormat.format(authPetHistory.endTime)
        binding.btnEndAuthorization.onClick {
            ensureDialog.showDialog(supportFragmentManager)
        }
    }

    private fun observeViewModel() {
        // Only the "RevokeAuthSuccess" tag is acted on; other success tags are ignored.
        viewModel.tagSuccess.observe(this) {
            when (it.tag) {
                "RevokeAuthSuccess" -> {
                    loadingHolder.hideLoadingDialog()
                    finish()
                }
            }
        }
        viewModel.tagError.observe(this) {
            when (it.tag) {
                "RevokeAuthError" -> {
                    showToast(it.throwable.toErrorMessage())
                    loadingHolder.hideLoadingDialog()
                }
            }
        }
    }

    /**
     * 根据当前数据刷新正文内容
     */
    private fun refreshContentText() {
        // Pending at the current time shows the start-time row with a "to" label before the end
        // time; otherwise the start rows are hidden and the end row is labeled as the end time.
        // Either way the friend name fills the content template.
        if (authPetHistory.isPending(System.currentTimeMillis())) {
            binding.tvStartTime.visibility = View.VISIBLE
            binding.tvAuthorizationStartTime.visibility = View.VISIBLE
            binding.tvAuthorizationStartTime.text =
                getString2(R.string.authorization_time) + ":"
            binding.tvAuthorizationEndTime.setText(R.string.to)
            binding.tvContentAuth.text =
                String.format(getString2(R.string.content_pending_auth), firendName)
        } else {
            binding.tvStartTime.visibility = View.GONE
            binding.tvAuthorizationStartTime.visibility = View.GONE
            binding.tvAuthorizationEndTime.setText(R.string.authorization_end_time)
            binding.tvContentAuth.text =
                String.format(getString2(R.string.content_being_auth), firendName)
        }
    }

    /**
     * 更新主题
     */
    private fun updateTitleTheme() {
        if (darkUtils.isDark()) {
            binding.tbTitle.applyDarkStyle()
        } else {
            binding.tbTitle.applyLightStyle()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAuthChangeMsg(msg: AuthUpdateMsg?) {
        msg ?: return
        // The history is read again from the user's holder rather than from the message, then the
        // dates and text are refreshed.
        val newHistory = user.authPetInfoHolder.findHistory(pid)
        if (newHistory == null || !newHistory.isValid(System.currentTimeMillis())) {
            finish()
            return
        }
        authPetHistory = newHistory
        binding.tvStartTime.text = dateFormat.format(authPetHistory.startTime)
        binding.tvEndTime.text = dateFormat.format(authPetHistory.endTime)
        refreshContentText()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRevokeAuthMsg(msg: RevokeAuthMsg?) {
        msg ?: return
        val affect = msg.petIds
        // Closes only when the revoke message lists this screen's pet among its ids.
        if (authPetHistory.petId in affect) {
            finish()
        }
    }

    override fun onRecycle() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        super.onRecycle()

    }

    companion object {
        private const val EXTRA_PID = "Pid"

        @JvmStatic
        fun newIntent(context: Context, pid: Long): Intent {
            val intent = Intent(context, AuthInfoActivity::class.java)
            intent.putExtra(EXTRA_PID, pid)
            return intent
        }
    }
}
