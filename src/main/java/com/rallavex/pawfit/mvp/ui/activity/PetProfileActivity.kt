/*
 * Shows and edits the profile of one pet, found among the signed-in user's pets by the pid in the
 * launching intent. initContent sets up the toolbar, the photo helpers, the pet record and the
 * click handlers. Change listeners on the pet record and on the user record redraw the rows
 * whenever the model changes. Edits go out through the injected presenters, which report back
 * through the IView callbacks onUpdateResult, showSuccess, showFail and onUploadSuccess. A new
 * avatar goes from camera or album to crop, then upload, then a profile update with the returned
 * URL, and onRecycle releases the listeners, subscriptions and dialogs registered along the way.
 */
package com.rallavex.pawfit.mvp.ui.activity

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.rallavex.base.ext.observeOnMainThread
import com.rallavex.base.ext.runRxUIThread
import com.rallavex.base.ext.onClick
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.CommonActivityResult
import com.rallavex.pawfit.common.base.Subscriptioner
import com.rallavex.pawfit.common.base.fieldchange.FieldChangeRxListener
import com.rallavex.pawfit.common.util.DialogCompose
import com.rallavex.pawfit.common.util.HeaderImageParams
import com.rallavex.pawfit.constant.StoreConstant
import com.rallavex.pawfit.ext.currentLatLng
import com.rallavex.pawfit.ext.formatAge
import com.rallavex.pawfit.ext.formatBreed
import com.rallavex.pawfit.ext.formatGoal
import com.rallavex.pawfit.ext.formatLocation
import com.rallavex.pawfit.ext.formatSex
import com.rallavex.pawfit.ext.formatType
import com.rallavex.pawfit.ext.formatWeight
import com.rallavex.pawfit.ext.getColor2
import com.rallavex.pawfit.ext.getDarkUtils
import com.rallavex.pawfit.ext.getString2
import com.rallavex.pawfit.ext.getTextArray
import com.rallavex.pawfit.ext.isWalking
import com.rallavex.pawfit.ext.isWorking
import com.rallavex.pawfit.ext.showToastRes
import com.rallavex.pawfit.ext.showToastText
import com.rallavex.pawfit.mvp.contract.DeletePetContract
import com.rallavex.pawfit.mvp.contract.PetInviteeContract
import com.rallavex.pawfit.mvp.contract.PetProfileEditContract
import com.rallavex.pawfit.mvp.contract.UploadFileContract
import com.rallavex.pawfit.mvp.model.jsonbean.PetProfileRoute
import com.rallavex.pawfit.mvp.model.room.record.BasePetRecord
import com.rallavex.pawfit.mvp.model.room.record.PetRecord
import com.rallavex.pawfit.mvp.model.room.record.UserRecord
import com.rallavex.pawfit.mvp.model.source.user.AppUser
import com.rallavex.pawfit.mvp.ui.dialog.AppInfoDialogFragment
import com.rallavex.pawfit.mvp.ui.dialog.BottomSheetItemDialog
import com.rallavex.pawfit.mvp.ui.holder.PetProfileShareView
import com.rallavex.pawfit.mvp.ui.translate.LanguageBuilder
import com.rallavex.pawfit.mvp.ui.view.BottomOpenMapWithAddressDialog
import com.rallavex.pawfit.mvp.ui.view.CropPhotoView
import com.rallavex.pawfit.mvp.ui.view.ILoadingDialogView
import com.rallavex.pawfit.mvp.ui.view.LoadingDialogView
import com.rallavex.pawfit.mvp.ui.view.PickPhotoView
import com.rallavex.pawfit.mvp.ui.view.TakePhotoView
import com.rallavex.pawfit.mvp.viewmodel.PawfitVoiceViewModel
import com.rallavex.pawfit.point.recordPoint
import io.reactivex.Observable
import java.io.File
import kotlinx.coroutines.Job
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

class PetProfileActivity : BaseFamilyPetProfileActivity(),
    DeletePetContract.IView,
    UploadFileContract.IView, PetProfileEditContract.IView, PetInviteeContract.IView {
    /**
     * Read lazily so the intent is available when it is first used; it is -1 when the extra is
     * missing, and initPet's lookup then decides whether the page stays open.
     */
    private val petId by lazy { intent.getLongExtra(EXTRA_PID, -1L) }

    /**
     * Set in initPet and replaced whenever the user's "pet" field changes; initContent checks
     * isInitialized because initPet can finish the page without ever setting it.
     */
    lateinit var pet: PetRecord
    /**
     * Holds the same record as pet but is nullable, so onResume and onRecycle can tell whether
     * initPet found the pet; it is also the record fieldChangeListener is attached to, which the
     * swap in initPet relies on to detach the right one.
     */
    private var currentPet: PetRecord? = null
    private var pendingJob: Job? = null
    /**
     * Stored by the enable switch until onUpdateResult reports the outcome of the "enable" update,
     * then cleared so it runs once per toggle.
     */
    private var enableCallback: ((isOpen: Boolean) -> Unit)? = null
    /**
     * Gates the breed row: while false, a tap on it does nothing.
     */
    private var breedEditable: Boolean = false
    private var addressDialog: BottomOpenMapWithAddressDialog? = null

    /**
     * Listens to the pet record, while userChangeListener listens to the user record; every Rx
     * subscription they produce goes into subscriptioner, which onRecycle disposes.
     */
    private val fieldChangeListener = FieldChangeRxListener()
    private val subscriptioner = Subscriptioner()

    /**
     * Tracks the loading dialogs opened through showLoadingDialog so onRecycle can dismiss any
     * still showing.
     */
    private val dialogCompose = DialogCompose()
    private val loadingDialogView: ILoadingDialogView by lazy { LoadingDialogView(this) }
    private val userChangeListener = FieldChangeRxListener()
    /**
     * The !! throws on first access if AppUser has no user, so this is only read after initPet has
     * found a pet, or in code that runs after that.
     */
    private val userRecord: UserRecord by lazy { AppUser.getUser()!! }

    private val pickPhotoView = PickPhotoView()
    private val takePhotoView = TakePhotoView()
    private val cropPhotoView = CropPhotoView()

    private val uploadFilePresenter by inject<UploadFileContract.Presenter> { parametersOf(this) }

    private val petEditPresenter: PetProfileEditContract.Presenter by inject { parametersOf(this) }

    private val petInviteePresenter by inject<PetInviteeContract.Presenter> {
        parametersOf(this)
    }

    /**
     * Unlike the other presenters, this one also receives petId at construction, which is why
     * deletePet() is called with no arguments.
     */
    private val deletePetPresenter: DeletePetContract.Presenter by inject {
        parametersOf(this, petId)
    }

    private val voiceViewModel by viewModel<PawfitVoiceViewModel>()

    companion object {
        private const val EXTRA_ROUTE = "Route"
        private const val EXTRA_PID = "pid"
        // Request code for the pet settings page, used by both launch paths and checked in
        // onActivityResult.
        private const val REQUEST_PET_SETTING = 1092
        // Builds the launch intent; the route extra is added only when given, and initContent acts
        // only on a PetSetting route.
        @JvmStatic
        fun newIntent(
            context: Context,
            pid: Long,
            route: PetProfileRoute? = null,
        ): Intent {
            val intent = Intent(context, PetProfileActivity::class.java)
            intent.putExtra(EXTRA_PID, pid)
            if (route != null) {
                intent.putExtra(EXTRA_ROUTE, route)
            }
            return intent
        }
    }

    /**
     * Runs callback only when the record has a tracker; otherwise shows a toast with the pet's
     * name filled into the message.
     */
    private fun checkTracker(
        record: BasePetRecord,
        callback: () -> Unit,
    ) {
        if (record.hasTracker()) {
            callback.invoke()
        } else {
            this.showToastText(String.format(
                    getString2(R.string.pet_without_tracker_disable),
                    pet.name
                )
            )
        }
    }

    /**
     * Order matters: the photo helpers are attached before any click can start a photo flow, and
     * initPet must run before anything reads pet.
     */
    override fun initContent(savedInstanceState: Bundle?) {
        initToolbar()
        initPhotoViews()
        initPet()
        bindClickEvents()
        // initPet() finishes the page when the pet can't be found
        if (!this::pet.isInitialized) {
            return
        }
        // Voice audios are loaded only for pets that have a tracker.
        if (pet.hasTracker()) {
            voiceViewModel.loadAudios(pet)
        }
        val route = intent.getParcelableExtra<PetProfileRoute>(EXTRA_ROUTE)
        // A PetSetting route opens the settings page at once; its result comes back through
        // onActivityResult under REQUEST_PET_SETTING.
        if (route is PetProfileRoute.PetSetting) {
            //跳转到pet setting
            startActivityForResult(
                BasePetSettingActivity.createIntent(this, petId, route),
                REQUEST_PET_SETTING
            )
        }
        dispatchUpdate(true)
    }

    private fun initPet() {
        val user = AppUser.getUser()
        val pet = user?.getPetsById(petId)
        if (pet == null) {
            finish()
            return
        }
        this.pet = pet
        currentPet = pet
        // The rows follow the pet's fields; the "pet" listener below moves this listener onto the record.
        fieldChangeListener.addRxInitListenerForFields(arrayOf("name", "type", "breed", "mixed", "male", "birthday", "weight", "goal", "goalType", "goalHour", "enable")) {
            // Each emission redraws every row from pet on the UI thread; the disposable is kept so
            // onRecycle can stop it.
            subscriptioner.add(it.runRxUIThread { showPetValues() })
        }
        userChangeListener.addRxInitListener("pet") {
            subscriptioner.add(it.runRxUIThread {
                // If the pet is no longer in the user's list, the current record and its listener
                // are left as they are.
                val newPet = userRecord.getPetsById(petId) ?: return@runRxUIThread
                // The old record is detached before the swap, so its later changes cannot redraw
                // the page over the new record's values.
                currentPet?.removePropertyChangeListener(fieldChangeListener)
                this.pet = newPet
                currentPet = newPet
                newPet.addPropertyChangeListener(fieldChangeListener)
                postHeaderRefresh()
            })
        }
        // Registered only after both listeners are set up; onRecycle removes it only when
        // currentPet is set, which holds exactly when this line was reached.
        userRecord.addPropertyChangeListener(userChangeListener)
    }

    private fun bindClickEvents() {
        contentBinding.ivHeaderCard.onClick {
            showPickPhotoDialog()
        }
        contentBinding.ppivName.onClick {
            runOnce(PetProfileInitEvent2Action(this))
        }
        contentBinding.ppivBreed.onClick {
            if (!breedEditable) {
                return@onClick
            }
            runOnce(PetProfileInitEvent3Action(this))
        }
        contentBinding.ppivSex.onClick {
            runOnce(PetProfileInitEvent4Action(this))
        }
        contentBinding.ppivAge.onClick {
            runOnce(PetProfileInitEvent5Action(this))
        }
        contentBinding.ppivWeight.onClick {
            runOnce(PetProfileInitEvent6Action(this))
        }
        contentBinding.ppivGoal.onClick {
            runOnce(PetProfileInitEvent7Action(this))
        }
        // Switching off is refused while the pet is working, and the callback gets false at once.
        // Otherwise the callback is stored and the change is sent, and onUpdateResult completes it
        // with the request's success flag.
        contentBinding.ppivEnable.onCheckChangeListener = setOnCheckChangeListener@{ isOpen, callback ->
            recordPoint("clk_pro_petenable", hashMapOf("isOpen" to isOpen))
            if (!isOpen) {
                if (pet.isWorking()) {
                    callback.invoke(false)
                    this.showToastRes(R.string.pet_is_working)
                    return@setOnCheckChangeListener
                }
            }

            this.enableCallback = callback
            petEditPresenter.updatePetProfile(pet, hashMapOf("enable" to isOpen))
        }

        contentBinding.ppivEnable.onCheckTouchListener = {
            checkTracker(pet) {}
        }
        contentBinding.ppivInvitee.onClick {
            runOnce { }
        }
        contentBinding.ppivSetting.onClick {
            runOnce { startActivityForResult(BasePetSettingActivity.createIntent(this, petId), REQUEST_PET_SETTING) }
        }
        // Deleting is blocked for pets with a tracker and then for walking pets. Otherwise a
        // confirmation opens, worded differently when invitees exist, and a successful delete
        // arrives in showSuccess as "DeletePetSuccess", which closes the page.
        contentBinding.btnDeletePet.onClick {
            if (pet.hasTracker()) {
                this.showToastText(String.format(
                        getString2(R.string.delete_pet_who_have_tracker),
                        pet.name
                    )
                )
            } else {
                if (pet.isWalking()) {
                    this.showToastRes(R.string.pet_is_working)
                } else {
                    AppInfoDialogFragment.Builder()
                        .setTitleRes(R.string.title_warning)
                        .setContentRes(
                            if (pet.inviteeRecords.isEmpty()) {
                                R.string.delete_pet_warning
                            } else {
                                R.string.delete_pet_warning_with_invitee
                            }
                        )
                        .setPositiveRes(R.string.choice_yes)
                        .setNegativeRes(R.string.choice_no)
                        .setPositiveListener { deletePetPresenter.deletePet() }
                        .build2()
                        .showDialog(supportFragmentManager)
                }

            }
        }
        contentBinding.ivPetShare.onClick {
            recordPoint("clk_pet_pro_share")
            PetProfileShareView.generate(this, pet) { }
        }
        // The map dialog opens only when the pet has a tracker and a current position, with the
        // row's address text passed along. It is kept in addressDialog so onRecycle can drop the
        // reference.
        contentBinding.ppivLocation.onClick {
            if (pet.hasTracker()) {
                val latLng = pet.currentLatLng()
                if (latLng != null) {
                    val dialog = BottomOpenMapWithAddressDialog
                        .create(
                            pet.name,
                            latLng,
                            contentBinding.ppivLocation.getContent()
                        )
                    this.addressDialog = dialog
                    dialog.show12(supportFragmentManager)
                }
            }
        }
    }

    private fun initPhotoViews() {
        pickPhotoView.attachActivity(this)
        cropPhotoView.attachActivity(this)
        takePhotoView.attachActivity(this)
    }

    private fun initToolbar() {
        binding.tbTitle.initStyle()
        binding.tbTitle.setupNavigation()
        binding.tbTitle.setNavigationOnClickListener {
            finish()
        }
    }

    /**
     * Only updates whose values contain "enable" resolve the switch callback; an avatar update
     * carrying "image" and "imageSignKey" leaves it pending.
     */
    override fun onUpdateResult(
        values: HashMap<String, Any>,
        isSuccess: Boolean,
        errorMsg: String?
    ) {
        if (values.containsKey("enable")) {
            enableCallback?.invoke(isSuccess)
            enableCallback = null
        }
    }

    override fun onUpdateFinished() {
        super<PetProfileEditContract.IView>.onUpdateFinished()
        dismissLoadingDialog()
    }

    /**
     * Reapplies the dark-mode colours to the toolbar, background, avatar backdrop, divider, name
     * text and share icon after each update pass.
     */
    override fun onPostUpdate(isInit: Boolean) {
        super.onPostUpdate(isInit)
        getDarkUtils().applyToolbarColor(binding.tbTitle)
        getDarkUtils().refreshThemeViews(binding.llRoot, isInit)
        binding.llRoot.setBackgroundColor(getDarkUtils().getBackgroundColor())
        binding.includeContentProfile.vBgAvatar.setBackgroundColor(getDarkUtils().avatarBackgroundColor())
        binding.includeContentProfile.vTopDec.setBackgroundColor(getDarkUtils().getDecLineColor())
        binding.includeContentProfile.tvPetName.setTextColor(getDarkUtils().getTextPrimaryColor())
        getDarkUtils().tintImage(
            binding.includeContentProfile.ivPetShare,
            darkColor = getColor2(R.color.colorImageDarkModeTint)
        )
    }

    /**
     * The invitee list is queried only when the user's cache has no entry for this petId; onPause
     * disposes this presenter, and onResume calls this again.
     */
    private fun refreshInvitees() {
        if (!userRecord.petInviteeCache.isCached(petId)) {
            petInviteePresenter.queryPetInvitee(pet)
        }
    }

    private fun Observable<Boolean>.subscribeOnUi(
        call: () -> Unit
    ) {
        val uiDis = observeOnMainThread()
            .subscribe { call.invoke() }
        subscriptioner.add(uiDis)
    }

    override fun onPause() {
        petInviteePresenter.dispose()
        super.onPause()
    }



    private fun showPetValues() {
        contentBinding.tvPetName.text = pet.name
        contentBinding.ppivName.setContent(pet.name)
        contentBinding.ppivType.setContent(pet.formatType())
        // The breed row is filled in a callback, once the breed map for the current language has
        // been loaded, so it can appear after the other rows.
        LanguageBuilder.currentLanguage().loadBreedMap { contentBinding.ppivBreed.setContent(pet.formatBreed(it)) }
        contentBinding.ppivSex.setContent(pet.formatSex())
        contentBinding.ppivAge.setContent(pet.formatAge())
        contentBinding.ppivWeight.setContent(pet.formatWeight())
        contentBinding.ppivGoal.setContent(pet.formatGoal)
        contentBinding.ppivLocation.setContent(pet.formatLocation())
        contentBinding.ppivEnable.setCheckWithOutChange(pet.isEnable)
    }

    private fun postHeaderRefresh() {
        // Posting defers the header redraw until the view's message queue runs, so a refresh
        // triggered from a listener or presenter callback draws from the latest pet.
        contentBinding.ivMyHeader.post {
            contentBinding.ivMyHeader.refreshFrom(pet)
        }
    }

    /**
     * "DeletePetSuccess" closes the page; "UpdateSuccess" redraws the header, for example after an
     * avatar upload. Other tags are ignored.
     */
    override fun showSuccess(
        tag: String,
        msg: String?
    ) {
        when (tag) {
            "DeletePetSuccess" -> {
                finish()
            }

            "UpdateSuccess" -> {
                postHeaderRefresh()
            }

        }
    }

    /**
     * Upload failures always show a fixed message, while update and delete failures show the
     * presenter's message only when it is non-null.
     */
    override fun showFail(
        tag: String,
        msg: String?
    ) {
        when (tag) {
            "UploadFileFail" -> {
                this.showToastRes(R.string.error_upload_pet_avatar)
            }
            "UpdateFail" -> {
                msg?.apply {
                    this@PetProfileActivity.showToastText(this)
                }
            }

            "DeletePetFail" -> {
                msg?.apply {
                    this@PetProfileActivity.showToastText(msg)
                }
            }
        }
    }

    /**
     * The subscription row is rechecked on every start. When the tracker is missing or not
     * subscribable, the row is hidden and its click is replaced with a no-op, so a handler from an
     * earlier tracker cannot fire.
     */
    override fun onStart() {
        super.onStart()

        val tracker = pet.tracker
        if (tracker != null && tracker.isSubscribable()) {
            binding.includeContentProfile.ppivSubscription.visibility = View.VISIBLE
            binding.includeContentProfile.ppivSubscription.onClick {
                runOnce(PetProfileOnStart1Action(this, tracker))
            }
        } else {
            binding.includeContentProfile.ppivSubscription.visibility = View.GONE

            binding.includeContentProfile.ppivSubscription.onClick { }
        }
    }


    private fun showPickPhotoDialog() {
        val bottomDialog = BottomSheetItemDialog.newInstance(
            items = getTextArray(R.array.pick_photo_types).toList()
        )
        // Item 0 opens the camera; any other index opens the album.
        bottomDialog.setOnItemClickListener { i, _ ->
            if (i == 0) {
                recordPoint("clk_pet_pro_take_photo")
                takePhotoView.startTakePhoto()

            } else {
                recordPoint("clk_pet_pro_album")
                pickPhotoView.pickPhoto()
            }
        }
        bottomDialog.showDialog(supportFragmentManager)
    }

    /**
     * The uploaded URL gets a timestamp parameter, and imageSignKey is set to the current millis.
     * When the update succeeds, showSuccess redraws the header.
     */
    override fun onUploadSuccess(url: String) {
        petEditPresenter.updatePetProfile(
            pet,
            hashMapOf(
                "image" to HeaderImageParams.addTimestampParam(url),
                "imageSignKey" to System.currentTimeMillis().toString()
            )
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // RESULT_BIND from the settings page is passed up and this page closes too, before any
        // photo handling runs.
        if (requestCode == REQUEST_PET_SETTING && resultCode == CommonActivityResult.RESULT_BIND) {
            setResult(CommonActivityResult.RESULT_BIND)
            finish()
            return
        }
        //拍照
        takePhotoView.getPhotoUri(requestCode, resultCode, data)?.apply {
            cropPhotoView.startCropAvatar(this)
        }

        //相册
        pickPhotoView.parseResultUri(requestCode, resultCode, data)?.apply {
            cropPhotoView.startCropAvatar(this)
        }

        //裁剪
        cropPhotoView.handleCropResult(requestCode, resultCode, data)?.apply {
            // The file's storage name is built from the pid, so pet 42 is stored as "pet_42.jpg"
            // and a new upload reuses the same name.
            val file = File(this.path!!)
            uploadFilePresenter.uploadFile(
                file,
                StoreConstant.profileImagePathByName("pet_${pet.pid}.jpg")
            )
        }

    }

    /**
     * Each loading dialog shown is registered in dialogCompose, and hideLoadingDialog removes it
     * again, so only dialogs still open are dismissed in onRecycle.
     */
    override fun showLoadingDialog(title: String?, msg: String?): Dialog? {
        val dialog = loadingDialogView.showLoadingDialog(title, msg)
        dialogCompose.addDialog(dialog)
        return dialog
    }


    override fun onResume() {
        super.onResume()
        if (currentPet != null) {
            refreshInvitees()
        }
    }

    /**
     * Releases everything the page set up: dialogs, photo helpers, Rx subscriptions, model
     * listeners and the upload presenter.
     */
    override fun onRecycle() {
        addressDialog = null
        dialogCompose.dismissAll()
        pickPhotoView.detach()
        takePhotoView.detach()
        pendingJob?.cancel()
        pendingJob = null

        subscriptioner.dispose()

        // The currentPet guard keeps the lazy userRecord, which needs a signed-in user, from being
        // read for the first time here when initPet found no pet.
        if (currentPet != null) {
            userRecord.removePropertyChangeListener(userChangeListener)
        }
        currentPet?.removePropertyChangeListener(fieldChangeListener)
        uploadFilePresenter.dispose()
    }

    override fun hideLoadingDialog(): Dialog? {
        val dialog = loadingDialogView.hideLoadingDialog()
        dialogCompose.removeDialog(dialog)
        return dialog
    }
}
