/*
 * Shows the profile of one invitee pet record, looked up by id on the current user, and lets the
 * user toggle its map visibility, remove it, share a generated profile image and open its location
 * in a map dialog. initContent finds the record and hands it to initPetProfile, which fills every
 * row and wires every listener; EventBus refresh messages for the same pid go through reloadPet,
 * which runs initPetProfile again on a fresh record. The two presenters answer through string tags
 * in showSuccess and showFail, which settle the switch's pendingCallback or close the screen.
 * onRecycle undoes the registrations, subscriptions and the address lookup.
 */
package com.rallavex.pawfit.mvp.ui.activity

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.lifecycle.lifecycleScope
import com.rallavex.base.ext.runRxUIThread
import com.rallavex.base.ext.observeOnMainThread
import com.rallavex.base.ext.onClick
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.base.IDisposablesImpl
import com.rallavex.pawfit.common.base.fieldchange.FieldChangeRxListener
import com.rallavex.pawfit.common.util.DialogCompose
import com.rallavex.pawfit.common.util.ShareUtils
import com.rallavex.pawfit.ext.formatAge
import com.rallavex.pawfit.ext.formatBreed
import com.rallavex.pawfit.ext.formatGoal
import com.rallavex.pawfit.ext.formatLocation
import com.rallavex.pawfit.ext.formatSex
import com.rallavex.pawfit.ext.formatType
import com.rallavex.pawfit.ext.formatWeight
import com.rallavex.pawfit.ext.currentLatLng
import com.rallavex.pawfit.ext.getAppContext
import com.rallavex.pawfit.ext.getColor2
import com.rallavex.pawfit.ext.getCurrentLanguage
import com.rallavex.pawfit.ext.getDarkUtils
import com.rallavex.pawfit.ext.getString2
import com.rallavex.pawfit.ext.showToastText
import com.rallavex.pawfit.ext.toDisplayText
import com.rallavex.pawfit.mvp.contract.InviteeManagerContract
import com.rallavex.pawfit.mvp.contract.InviteePetEnableContract
import com.rallavex.pawfit.mvp.model.jsonbean.InviteePetPage
import com.rallavex.pawfit.mvp.model.jsonbean.PropertyChangeEventWrapper
import com.rallavex.pawfit.mvp.model.room.record.InviteePetRecord
import com.rallavex.pawfit.mvp.model.room.record.UserRecord
import com.rallavex.pawfit.mvp.model.source.user.AppUser
import com.rallavex.pawfit.mvp.ui.dialog.AppInfoDialogFragment
import com.rallavex.pawfit.mvp.ui.holder.PetProfileShareView
import com.rallavex.pawfit.mvp.ui.messenger.message.InviteePetRefreshMessage
import com.rallavex.pawfit.mvp.ui.translate.LanguageBuilder
import com.rallavex.pawfit.mvp.ui.view.BottomOpenMapWithAddressDialog
import com.rallavex.pawfit.mvp.ui.view.ILoadingDialogView
import com.rallavex.pawfit.mvp.ui.view.LoadingDialogView
import com.rallavex.pawfit.mvp.viewmodel.PawfitVoiceViewModel
import com.rallavex.pawfit.point.recordPoint
import com.rallavex.pawfit.point.setClickListener
import io.reactivex.Observable
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

class InviteePetProfileActivity : BaseFamilyPetProfileActivity(), InviteePetPage,
    InviteePetEnableContract.IView, InviteeManagerContract.IView {
    /**
     * Falls back to -1 when the extra is absent; initContent finishes the screen when no pet is
     * found for the id.
     */
    private val petId: Long by lazy { intent.getLongExtra(EXTRA_PID, -1) }

    override fun getPid(): Long = petId
    private val inviteeManagerPresenter: InviteeManagerContract.Presenter by inject { parametersOf(this) }
    /**
     * Set only in initContent and reloadPet, before initPetProfile runs, so the delete dialog's
     * pet!! reads a record that was wired to the delete button.
     */
    private var pet: InviteePetRecord? = null
    /**
     * The switch's completion action, stored while the enable request is in flight, then invoked
     * with the result and cleared so a later result cannot call it again.
     */
    private var pendingCallback: ((Boolean) -> Unit)? = null
    private val user: UserRecord by lazy {
        AppUser.currentUser()
    }
    /**
     * Tracks the dialogs returned by showLoadingDialog, and drops them again in hideLoadingDialog.
     */
    private val dialogCompose = DialogCompose()

    /**
     * Built once on first show; confirming asks the manager presenter to remove the pet, and a
     * success then closes the screen through showSuccess.
     */
    private val deletePetDialog: AppInfoDialogFragment by lazy {
        AppInfoDialogFragment.Builder()
            .setTitleRes(R.string.title_warning)
            .setContentRes(R.string.delete_pet_warning)
            .setPositiveRes(R.string.choice_yes)
            .setNegativeRes(R.string.choice_no)
            .setPositiveListener {
                inviteeManagerPresenter.removeInviteePet(pet!!, true)
                recordPoint("clk_carepet_remove")
            }.build2()
    }
    private val loadingDialog: ILoadingDialogView by lazy {
        LoadingDialogView(this@InviteePetProfileActivity)
    }
    /**
     * One listener instance is reused across reloads: it is detached from the old record before
     * the new record gets it.
     */
    private val fieldChangeListener = FieldChangeRxListener()
    /**
     * Holds the tracker-change subscriptions made in observeTracker; all are disposed together in
     * onRecycle.
     */
    private val disposables = IDisposablesImpl()
    private val inviteePetEnablePresenter: InviteePetEnableContract.Presenter by inject { parametersOf(this) }
    private val voiceViewModel: PawfitVoiceViewModel by viewModel()
    private var addressDialog: BottomOpenMapWithAddressDialog? = null
    /**
     * The running address lookup; it is cancelled before a new one starts so an older lookup
     * cannot write into the row after a reload.
     */
    private var locationJob: Job? = null

    override fun initContent(savedInstanceState: Bundle?) {
        if (intent.hasExtra(EXTRA_FINISH)) {
            finish()
        }
        val pet = user.getInviteePetById(petId)
        // Finishing before any binding means the pet!! reads in initPetProfile only run with a
        // found record.
        if (pet == null) {
            finish()
            return
        }
        this.pet = pet
        // Audio is loaded only for pets with a tracker, matching the tracker checks on the switch
        // and location row.
        if (pet.hasTracker()) {
            voiceViewModel.loadAudios(pet)
        }
        setupToolbar()
        hidePetProfileItems()
        initPetProfile()
        // Registered once here; onRecycle unregisters it only if it is still registered.
        EventBus.getDefault().register(this)
        dispatchUpdate(true)
    }

    private fun hidePetProfileItems() {
        contentBinding.apply {
            ivTakePhoto.visibility = View.GONE
            ppivInvitee.visibility = View.GONE
            ppivName.hideDivider()
            ppivType.hideDivider()
            ppivBreed.hideDivider()
            ppivSex.hideDivider()
            ppivAge.hideDivider()
            ppivWeight.hideDivider()
            ppivGoal.hideDivider()
        }
    }


    /**
     * Tags come from the presenters: a failed enable unlocks the switch and hands false to the
     * pending action, while a failed removal shows a toast only when a message exists.
     */
    override fun showFail(tag: String, msg: String?) {
        when (tag) {
            "EnableInviteePetFail" -> {
                contentBinding.ppivEnable.checkClickable = true
                pendingCallback?.invoke(false)
                pendingCallback = null
            }
            "RemoveInviteeFail" -> {
                if (msg != null) {
                    showToastText(msg)
                }
            }
        }
    }

    override fun showSuccess(tag: String, msg: String?) {
        when (tag) {
            "EnableInviteePetSuccess" -> {
                loadingDialog.dismissLoadingDialog()
                contentBinding.ppivEnable.checkClickable = true
                pendingCallback?.invoke(true)
                pendingCallback = null
            }
            "RemoveInviteeSuccess" -> {
                // Removal succeeded, so this screen no longer has a pet to show.
                loadingDialog.dismissLoadingDialog()
                finish()
            }
        }
    }

    /**
     * Null messages are ignored, and messages for other pets do not trigger a reload.
     */
    @Subscribe
    fun onInviteePetRefresh(msg: InviteePetRefreshMessage?) {
        if (msg == null) {
            return
        }
        if (msg.pid == petId) {
            reloadPet()
        }
    }

    /**
     * A running instance receives the request from createFinishIntent here, since initContent does
     * not run again.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        if (intent?.hasExtra(EXTRA_FINISH) == true) {
            finish()
        }
    }

    private fun setupToolbar() {
        binding.tbTitle.apply {
            initStyle()
            setupNavigation()
            setNavigationOnClickListener { finish() }
        }
    }

    /**
     * Teardown runs before super.onRecycle: the EventBus registration, the record listener, the
     * subscriptions, both presenters and the address job are all released.
     */
    override fun onRecycle() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        addressDialog = null
        pet?.removePropertyChangeListener(fieldChangeListener)
        disposables.dispose()
        inviteeManagerPresenter.dispose()
        inviteePetEnablePresenter.dispose()
        locationJob?.cancel()
        locationJob = null
        super.onRecycle()
    }

    /**
     * The listener is detached from the old record first, so that record stops pushing changes
     * into the rebound views; a pet that no longer exists closes the screen.
     */
    private fun reloadPet() {
        pet?.removePropertyChangeListener(fieldChangeListener)
        val latest = user.getInviteePetById(petId)
        if (latest == null) {
            finish()
            return
        }
        pet = latest
        initPetProfile()
    }


    /**
     * Runs on first load and on each reload, so each listener here is assigned again, replacing
     * the one from the previous pass.
     */
    private fun initPetProfile() {
        // Replace any previous listener with a no-op before the switch is reset
        contentBinding.ppivEnable.onCheckChangeListener = { _, _ -> }
        val p = pet!!

        contentBinding.tvPetName.text = p.name
        contentBinding.ppivName.setContent(p.name)
        contentBinding.ppivType.setContent(p.formatType())
        // The breed row is filled only when the breed map has loaded, so it can appear after the
        // other rows.
        LanguageBuilder.currentLanguage().loadBreedMap {
            contentBinding.ppivBreed.setContent(p.formatBreed(it))
        }
        contentBinding.ppivSex.setContent(p.formatSex())
        contentBinding.ppivAge.setContent(p.formatAge())
        contentBinding.ppivWeight.setContent(p.formatWeight())
        contentBinding.ppivGoal.setContent(p.formatGoal)

        contentBinding.ppivSetting.onClick {
            runOnce {
                startActivity(BaseInviteePetSettingActivity.createIntent(this, petId))
            }
        }

        contentBinding.ivMyHeader.refreshFrom(p)
        // The no-op listener is still installed here, so setting the stored state does not send an
        // enable request.
        contentBinding.ppivEnable.setChecked(p.isViewOnMap)
        contentBinding.ppivEnable.setCheckEnable(p.hasTracker())

        // Changes to the "tracker" field on the record are passed to observeTracker.
        fieldChangeListener.addRxInitListener("tracker") {
            observeTracker(p, this, it)
        }
        p.addPropertyChangeListener(fieldChangeListener)

        // Cancels a lookup left over from the previous pass before a new one may start.
        locationJob?.cancel()
        locationJob = null
        if (p.hasTracker()) {
            locationJob = lifecycleScope.launch {
                try {
                    // A blank address or a failed lookup falls back to formatLocation, so the row
                    // gets some text once the lookup completes.
                    val address = mapHolder.getAddress(getAppContext(), p.currentLatLng(), getCurrentLanguage().languageTag)
                    if (!address.address.isNullOrBlank()) {
                        contentBinding.ppivLocation.setContent(address.toDisplayText())
                    } else {
                        contentBinding.ppivLocation.setContent(p.formatLocation())
                    }
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Throwable) {
                    contentBinding.ppivLocation.setContent(p.formatLocation())
                }
                // Runs after either branch has filled the row, so an open map dialog shows the
                // same text as the row.
                addressDialog?.updateAddress(contentBinding.ppivLocation.getContent())
            }
        }

        // The bitmap is saved to the share cache, and the result is observed on the main thread;
        // success opens the share screen, and an error with a message becomes a toast.
        contentBinding.ivPetShare.setClickListener("clk_pet_pro_share") {
            PetProfileShareView.generate(this, p) { bm ->
                ShareUtils.saveShareCacheAsync(this, bm).observeOnMainThread().subscribe({ file ->
                    lifecycleScope.launchWhenCreated {
                        runOnce {
                            startActivity(ShareActivity.createIntent(this@InviteePetProfileActivity, p.name, 2, file))
                        }
                    }
                }, {
                    it.message?.let { msg ->
                        showToastText(msg)
                    }
                })
            }
        }

        // Without a tracker, the action gets false and a toast names the pet. Otherwise the switch
        // is locked, the action is stored, and the request goes out; showSuccess or showFail later
        // settles it.
        contentBinding.ppivEnable.onCheckChangeListener = setOnCheckChangeListener@{ checked, action ->
            if (!p.hasTracker()) {
                action.invoke(false)
                showToastText(String.format(getString2(R.string.pet_without_tracker), p.name))
                return@setOnCheckChangeListener
            }
            recordPoint("clk_pro_petenable")
            // Blocks further toggles until the presenter reports, so only one request and one
            // pending action exist at a time.
            contentBinding.ppivEnable.checkClickable = false
            pendingCallback = action
            inviteePetEnablePresenter.enableInviteePet(p, checked)
        }

        contentBinding.btnDeletePet.onClick {
            deletePetDialog.showDialog(supportFragmentManager)
        }

        // Opens only when the pet has a tracker and a known position; the dialog is kept while
        // shown so a finishing address lookup can update it, and it is cleared on dismiss.
        contentBinding.ppivLocation.onClick {
            if (p.hasTracker()) {
                val latLng = p.currentLatLng()
                if (latLng != null) {
                    val dialog = BottomOpenMapWithAddressDialog.create(p.name, latLng, contentBinding.ppivLocation.getContent())
                    addressDialog = dialog
                    dialog.setOnDismissListener {
                        addressDialog = null
                    }
                    dialog.show12(supportFragmentManager)
                }
            }
        }
    }

    /**
     * Unregisters the dismissed dialog from dialogCompose so the two stay in step.
     */
    override fun hideLoadingDialog(): Dialog? {
        return loadingDialog.hideLoadingDialog().apply {
            dialogCompose.removeDialog(this)
        }
    }

    /**
     * Each dialog shown is registered with dialogCompose.
     */
    override fun showLoadingDialog(title: String?, msg: String?): Dialog? {
        return loadingDialog.showLoadingDialog(title, msg).apply {
            dialogCompose.addDialog(this)
        }
    }

    /**
     * Runs on the UI thread: when the tracker is gone the location is cleared and the switch is
     * turned off through setCheckWithOutChange, otherwise the location is redrawn from the record.
     */
    private fun observeTracker(p: InviteePetRecord, activity: InviteePetProfileActivity, observable: Observable<PropertyChangeEventWrapper>) {
        disposables.add(observable.runRxUIThread {
            if (!p.hasTracker()) {
                activity.contentBinding.ppivLocation.setContent("")
                activity.contentBinding.ppivEnable.setCheckWithOutChange(false)
            } else {
                activity.contentBinding.ppivLocation.setContent(p.formatLocation())
            }
        })
    }

    /**
     * Reapplies the theme colors to the toolbar, page, avatar card, divider, name and share icon
     * after each update.
     */
    override fun onPostUpdate(isInit: Boolean) {
        super.onPostUpdate(isInit)
        getDarkUtils().applyToolbarBackground(binding.tbTitle)
        getDarkUtils().refreshThemeViews(binding.llRoot, isInit)
        binding.llRoot.setBackgroundColor(getDarkUtils().getPageBackgroundColor())
        binding.includeContentProfile.vBgAvatar.setBackgroundColor(getDarkUtils().getCardColor())
        binding.includeContentProfile.vTopDec.setBackgroundColor(getDarkUtils().getDecLineColor())
        binding.includeContentProfile.tvPetName.setTextColor(getDarkUtils().getTextPrimaryColor())
        getDarkUtils().tintImage(binding.includeContentProfile.ivPetShare, darkColor = getColor2(R.color.colorImageDarkModeTint))
    }

    companion object {
        const val EXTRA_PID = "Pid"
        const val EXTRA_FINISH = "Finish"

        @JvmStatic
        fun createIntent(context: Context, pid: Long): Intent {
            val intent = Intent(context, InviteePetProfileActivity::class.java)
            intent.putExtra(EXTRA_PID, pid)
            return intent
        }

        @JvmStatic
        fun createFinishIntent(context: Context, pid: Long): Intent {
            return createIntent(context, pid).apply {
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                putExtra(EXTRA_FINISH, true)
            }
        }
    }
}
