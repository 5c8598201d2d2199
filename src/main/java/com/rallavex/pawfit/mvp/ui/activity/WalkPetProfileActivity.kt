/*
 * Runs the screen that creates or edits a pet belonging to a walk friend. initContent resolves the
 * owner and an optional existing pet from the intent, then fills a WalkPetRegisterData from saved
 * state or from that pet, and initView binds each row to it. Every editor, whether a bottom sheet,
 * a sub-activity result or the birth dialog, writes into registerData and sets editing. Save
 * validates the data and then creates or updates the pet through CreateWalkPetViewModel. Its
 * observers start an optional header upload, whose URL is then written back to the pet before the
 * screen finishes, and delete goes through a confirm dialog and DeleteWalkPetViewModel.
 */
package com.rallavex.pawfit.mvp.ui.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.rallavex.base.ext.onClick
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.base.BaseViewBindingActivity
import com.rallavex.pawfit.common.util.HeaderImageParams
import com.rallavex.pawfit.common.util.PetProfileChecker
import com.rallavex.pawfit.common.util.PetProfileFieldTransfer
import com.rallavex.pawfit.databinding.ActivityWalkPetProfileBinding
import com.rallavex.pawfit.ext.darkUtils
import com.rallavex.pawfit.ext.getCurrentUserRecord
import com.rallavex.pawfit.ext.getString2
import com.rallavex.pawfit.ext.getTextArray
import com.rallavex.pawfit.ext.getErrorMessage
import com.rallavex.pawfit.ext.findWalkFriendFromIntent
import com.rallavex.pawfit.ext.hideKeyboard
import com.rallavex.pawfit.ext.isWalking
import com.rallavex.pawfit.ext.loadImage
import com.rallavex.pawfit.ext.putWalkFriend
import com.rallavex.pawfit.ext.showToast
import com.rallavex.pawfit.ext.showToastRes
import com.rallavex.pawfit.ext.storeImageUri
import com.rallavex.pawfit.mvp.holder.LifeCycleLoadingDialogHolder
import com.rallavex.pawfit.mvp.model.jsonbean.PetEditType
import com.rallavex.pawfit.mvp.model.jsonbean.PetTypeEnum
import com.rallavex.pawfit.mvp.model.jsonbean.SexEnum
import com.rallavex.pawfit.mvp.model.jsonbean.WalkPetRegisterData
import com.rallavex.pawfit.mvp.model.room.record.BasePetRecord
import com.rallavex.pawfit.mvp.model.room.record.WalkFriendPetRecord
import com.rallavex.pawfit.mvp.ui.callback.HasEditListener
import com.rallavex.pawfit.mvp.ui.dialog.AppInfoDialogFragment
import com.rallavex.pawfit.mvp.ui.dialog.BottomSheetItemDialog
import com.rallavex.pawfit.mvp.ui.dialog.OnEditExitDialogHolder
import com.rallavex.pawfit.mvp.ui.view.LifecycleCropPhotoView
import com.rallavex.pawfit.mvp.ui.view.LifecyclePickPhotoView
import com.rallavex.pawfit.mvp.ui.view.LifecycleTakePhotoView
import com.rallavex.pawfit.mvp.ui.view.PetBirthDialog
import com.rallavex.pawfit.mvp.viewmodel.BreedLoadViewModel
import com.rallavex.pawfit.mvp.viewmodel.CreateWalkPetViewModel
import com.rallavex.pawfit.mvp.viewmodel.DeleteWalkPetViewModel
import com.rallavex.pawfit.mvp.viewmodel.UploadFileViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel
import java.io.File

/**
 * isEditing reports the editing flag that each field editor below sets to true, and the activity
 * passes itself to OnEditExitDialogHolder.
 */
class WalkPetProfileActivity : BaseViewBindingActivity<ActivityWalkPetProfileBinding>(), HasEditListener {

    companion object {
        /**
         * KEY_REGISTER_DATA and KEY_SELECTED_URI are Bundle keys written in onSaveInstanceState
         * and read back in initContent; the two EXTRA_ keys are intent extras written by
         * createIntent.
         */
        const val KEY_REGISTER_DATA = "walkPetRegisterData"
        const val EXTRA_WALK_PET_ID = "WalkPet"
        const val KEY_SELECTED_URI = "SelectUri"
        const val EXTRA_SHOW_OWNER = "ShowOwner"

        /**
         * onActivityResult uses these codes to tell sub-activity results apart; camera, gallery
         * and crop results are not matched here but handed to the photo views.
         */
        private const val REQUEST_EDIT_PET = 5409
        private const val REQUEST_PET_BREED = 5410
        private const val REQUEST_OWNER = 5411

        @JvmStatic
        fun createIntent(context: Context, walkGroupId: Long? = null, walkPet: Long? = null, showOwnerField: Boolean = false): Intent {
            val intent = Intent(context, WalkPetProfileActivity::class.java)
            intent.putWalkFriend(walkGroupId)
            if (walkPet != null) {
                intent.putExtra(EXTRA_WALK_PET_ID, walkPet)
            }
            intent.putExtra(EXTRA_SHOW_OWNER, showOwnerField)
            return intent
        }
    }

    /**
     * Assigned in initContent before initView reads it; any earlier access throws because it is
     * lateinit.
     */
    private lateinit var registerData: WalkPetRegisterData
    /**
     * Null means create mode; after a create, onPetLoaded sets it so that uploadPetImage and
     * onHeaderUploaded can dereference it.
     */
    private var walkPetRecord: WalkFriendPetRecord? = null

    /**
     * 最后选择的图片资源, 保存状态
     */
    private var selectedUri: Uri? = null

    /**
     * Only the field editors and setEditing change this flag; nothing shown here clears it after a
     * save.
     */
    private var editing: Boolean = false

    override val isEditing: Boolean get() {
        return editing
    }

    fun setEditing(edited: Boolean) {
        editing = edited
    }

    private val createWalkPetViewModel by viewModel<CreateWalkPetViewModel>()
    private val uploadFileViewModel by viewModel<UploadFileViewModel>()
    private val breedLoadViewModel by viewModel<BreedLoadViewModel>()
    private val deleteWalkPetViewModel by viewModel<DeleteWalkPetViewModel>()
    /**
     * A single observer for create and upload errors: it hides the loading dialog and toasts the
     * message.
     */
    private val errorObserver = Observer<Throwable> { handleError(it) }
    private val petProfileChecker = PetProfileChecker()
    private val loadingDialogHolder by lazy { LifeCycleLoadingDialogHolder(this) }
    private val pickPhotoView = LifecyclePickPhotoView()
    private val takePhotoView = LifecycleTakePhotoView()
    private val cropPhotoView = LifecycleCropPhotoView()
    /**
     * Resolves the walk friend named in the intent against the current user record and is null
     * when none matches, which also forces create mode and a pickable owner row.
     */
    private val owner by lazy {
        val user = getCurrentUserRecord()
        val findWalkFriendFromIntent = user.findWalkFriendFromIntent(intent) ?: return@lazy null
        findWalkFriendFromIntent
    }
    private val showOwner by lazy {
        return@lazy intent?.getBooleanExtra(EXTRA_SHOW_OWNER, false) ?: false
    }
    /**
     * The positive button force-unwraps owner and walkPetRecord; the delete row that opens this
     * dialog is only visible when walkPetRecord is non-null.
     */
    private val deletePetDialog by lazy {
        AppInfoDialogFragment.Builder()
                .setTitleRes(R.string.title_warning)
                .setContentRes(R.string.tip_delete_pet)
                .setPositiveRes(R.string.choice_yes)
                .setNegativeRes(R.string.choice_no)
                .setPositiveListener {
                    loadingDialogHolder.showLoadingDialog()
                    deleteWalkPetViewModel.deleteWalkPet(owner!!, walkPetRecord!!)
                }
                .build2()
    }
    private val exitDialogHolder by lazy { OnEditExitDialogHolder(this) }

    /**
     * Every back press is routed to the exit dialog instead of finishing directly.
     */
    override fun onBackKeyIntercept(): Boolean? {
        showExitDialog()
        return true
    }

    override fun onPostUpdate(isInit: Boolean) {
        super.onPostUpdate(isInit)
        darkUtils.applyToolbarBackground(binding.tbTitle)
        binding.llRoot.setBackgroundColor(darkUtils.getPageBackgroundColor())
        darkUtils.refreshThemeViews(binding.llRoot, isInit)
    }

    /**
     * walkPetRecord must be parsed before registerData, because a fresh WalkPetRegisterData is
     * filled from it, and the photo views are attached before any result can arrive.
     */
    override fun initContent(savedInstanceState: Bundle?) {
        this.walkPetRecord = parseWalkPetRecord()
        this.selectedUri = savedInstanceState?.getParcelable(KEY_SELECTED_URI)
        takePhotoView.attachActivity(this)
        pickPhotoView.attachActivity(this)
        cropPhotoView.attachActivity(this)
        // Restored state wins over the record, so edits made before recreation survive; in create
        // mode with no saved state the data starts empty.
        registerData = savedInstanceState?.getParcelable(KEY_REGISTER_DATA) ?: WalkPetRegisterData().also { d ->
            walkPetRecord?.let { d.loadFromWalkPet(it) }
        }
        // An owner from the intent is reapplied on every start, including after restore.
        registerData.owner = owner ?: registerData.owner
        initView()
        observeViewModels()
        dispatchUpdate(true)
    }

    private fun showExitDialog() {
        exitDialogHolder.showExitDialogFor(this)
    }

    /**
     * Runs after an update, and after a create only when an image was chosen; with no image it
     * just finishes. Otherwise it uploads the local file at the URI path to the pet's
     * storeImageUri target.
     */
    private fun uploadPetImage() {
        if (selectedUri == null) {
            // 不用上传图片 , 直接结束本界面
            finish()
            return
        }
        uploadFileViewModel.uploadFile(File(selectedUri!!.path), walkPetRecord!!.storeImageUri())
    }

    private fun handleError(e: Throwable) {
        loadingDialogHolder.hideLoadingDialog()
        this.showToast(e.getErrorMessage())
    }

    /**
     * -1 is the sentinel for "no pet id"; the pet is then looked up by pid among the owner's pets,
     * and a missing owner or missing pid both yield null, i.e. create mode.
     */
    private fun parseWalkPetRecord(): WalkFriendPetRecord? {
        val walkPetId: Long = intent.getLongExtra(EXTRA_WALK_PET_ID, -1)
        if (walkPetId == -1L) {
            return null
        }
        val findWalkFriendFromIntent = owner
                ?: return null
        return findWalkFriendFromIntent
                .pets
                ?.firstOrNull { it.pid == walkPetId }
    }

    private fun onNavigationClick(view: View) {
        showExitDialog()
    }

    private fun initView() {
        if (walkPetRecord != null) {
            binding.tvTitle.text = getString2(R.string.Pet)
        }
        binding.tbTitle.setupNavigation()
        binding.tbTitle.setupTitle()
        binding.tbTitle.setNavigationOnClickListener(this::onNavigationClick)
        // validate returns the error text; both null and empty count as complete, and any non-null
        // text is toasted by showWarning before the check.
        binding.includeSave.tvSave.onClick {
            this.hideKeyboard()
            val errorInfo = registerData.validate()
            showWarning(errorInfo)
            val isFillEverything = errorInfo == null || errorInfo.isEmpty()
            if (!isFillEverything) {
                return@onClick
            }
            val oldPet = walkPetRecord
            loadingDialogHolder.showLoadingDialog()
            // An existing record selects update, otherwise a new pet is created; either result
            // arrives through the observers in observeViewModels.
            if (oldPet == null) {
                createWalkPetViewModel.createWalkPet(registerData)
            } else {
                createWalkPetViewModel.updateWalkPet(oldPet, registerData)
            }
        }

        // init image
        loadHeaderImage(walkPetRecord?.imageUriWithDefault, isPick = false, isRealEmpty = walkPetRecord?.image.isNullOrEmpty())
        binding.ivMyHeader.onClick { showPhotoPicker() }

        binding.ppivName.setContent(registerData.name)
        binding.ppivName.onClick {
            runOnce {
                startActivityForResult(PetRegisterEditTextActivity.createIntent(this, PetEditType.Name(registerData.name)), REQUEST_EDIT_PET)
            }
        }

        binding.ppivType.setContent(PetProfileFieldTransfer.formatPetType(registerData.type))
        binding.ppivType.onClick {
            val dialog = BottomSheetItemDialog.newInstance(getString2(R.string.title_pet_profile_type), petProfileChecker.types)
            // The item index doubles as the PetTypeEnum value. Choosing a different type clears
            // the breed, since breeds are listed per type, while re-picking the same index leaves
            // the data alone but still sets editing.
            dialog.setOnItemClickListener { index, _ ->
                editing = true
                if (registerData.type.value != index) {
                    registerData.type = PetTypeEnum.valueOf(index)
                    binding.ppivType.setContent(PetProfileFieldTransfer.formatPetType(registerData.type))
                    registerData.resetBreed()
                    binding.ppivBreed.setContent(PetProfileFieldTransfer.formatBreed(registerData.breed, registerData.isMixed, breedLoadViewModel.breedMap.value))
                }
            }
            dialog.show(supportFragmentManager, "PET_TYPE")
        }

        binding.ppivSex.setContent(PetProfileFieldTransfer.formatSex(registerData.sex))
        binding.ppivSex.onClick {
            val dialog = BottomSheetItemDialog.newInstance(getString2(R.string.hint_pet_sex), petProfileChecker.sexs)
            dialog.setOnItemClickListener { i, _ ->
                editing = true
                registerData.sex = SexEnum.valueOf(i)
                binding.ppivSex.setContent(PetProfileFieldTransfer.formatSex(registerData.sex))
            }
            dialog.show(supportFragmentManager, "PET_SEX")
        }

        // init breed
        binding.ppivBreed.setContent(PetProfileFieldTransfer.formatBreed(registerData.breed, registerData.isMixed, breedLoadViewModel.breedMap.value))
        binding.ppivBreed.onClick {
            // Breed selection needs a type first; an unset breed is passed to the selector as "".
            if (registerData.type == PetTypeEnum.NONE) {
                this.showToastRes(R.string.select_type_before)
                return@onClick
            }
            runOnce {
                val breed = registerData.breed ?: ""
                val mixed = registerData.isMixed

                startActivityForResult(SelectPetBreedActivity.createIntent(this, breed, mixed, registerData.type.value), REQUEST_PET_BREED)
            }
        }

        // init age
        binding.ppivAge.setContent(PetProfileFieldTransfer.formatBirthDay(registerData.birthday))
        binding.ppivAge.onClick {
            PetBirthDialog.showBirthDialog(this, registerData.birthday) { age ->
                editing = true
                registerData.birthday = age
                binding.ppivAge.setContent(PetProfileFieldTransfer.formatBirthDay(registerData.birthday))
            }
        }

        binding.ppivWeight.setContent(PetProfileFieldTransfer.formatWeight(registerData.weight))
        binding.ppivWeight.onClick {
            runOnce {
                startActivityForResult(PetRegisterEditTextActivity.createIntent(this, PetEditType.Weight(registerData.weight)), REQUEST_EDIT_PET)
            }
        }

        binding.ppivDevice.setContent(PetProfileFieldTransfer.formatPetName(registerData.device, registerData.isUseMobile))
        binding.ppivDevice.onClick {
            // 添加一个选项 手机
            val petList = mutableListOf<BasePetRecord?>(null)
            // 被邀请的人的 宠物
            val walkPet = walkPetRecord
            if (walkPet != null) {
                val petRecord = getCurrentUserRecord().getInviteePetById(walkPet.originPetId)
                if (petRecord != null) {
                    petList.add(petRecord)
                }
            }
            val pets = getCurrentUserRecord().pets
            // Only the current user's pets with a tracker are offered as devices.
            val allPets = pets.filter { it.hasTracker() }
            petList.addAll(allPets)
            val dialog = BottomSheetItemDialog.newInstance(getString2(R.string.Device), petList.map { PetProfileFieldTransfer.formatPetName(it, true) })
            dialog.setOnItemClickListener { index, _ ->
                editing = true
                val item = petList[index]
                registerData.device = item
                registerData.isUseMobile = item == null
                binding.ppivDevice.setContent(PetProfileFieldTransfer.formatPetName(registerData.device, registerData.isUseMobile))
            }
            dialog.show(supportFragmentManager, "PET_DEVICE")
        }

        // The owner row shows when the owner is unknown or showOwner is set. It can be picked only
        // when no owner came from the intent; otherwise it is shown read-only without an arrow.
        if (owner == null || showOwner) {
            binding.ppivOwner.visibility = View.VISIBLE
            binding.ppivOwner.setContent(PetProfileFieldTransfer.formatFriendName(registerData.owner))
            if (owner == null) {
                binding.ppivOwner.showArrow()
                binding.ppivOwner.onClick {
                    startActivityForResult(WalkFriendsListActivity.createIntent(this, isPickMode = true), REQUEST_OWNER)
                }
            } else {
                binding.ppivOwner.hideArrow()
            }
        } else {
            binding.ppivOwner.visibility = View.GONE
        }


        // Delete exists only in edit mode and is refused while the pet is walking.
        if (walkPetRecord == null) {
            binding.tvDelete.visibility = View.GONE
        } else {
            binding.tvDelete.visibility = View.VISIBLE
            binding.tvDelete.onClick {
                if (walkPetRecord?.isWalking() == true) {
                    this.showToastRes(R.string.pet_is_working)
                    return@onClick
                }
                deletePetDialog.showDialog(supportFragmentManager)
            }

        }

    }

    private fun observeViewModels() {
        // The initial breed label used breedMap.value, which may not be loaded yet, so this
        // observer redraws it once the map arrives.
        breedLoadViewModel.breedMap.observe(this) { breeds ->
            binding.ppivBreed.setContent(PetProfileFieldTransfer.formatBreed(registerData.breed, registerData.isMixed, breeds))
        }
        deleteWalkPetViewModel.deleteResult.observe(this) { onDeleteSucceeded() }
        deleteWalkPetViewModel.error.observe(this) { onDeleteError(it) }
        createWalkPetViewModel.error.observe(this, errorObserver)
        // Create then flows from createdPet to onPetLoaded to an optional upload, successUrl to
        // onHeaderUploaded to updateWalkPetImage, and finally saveCompleted, which finishes the
        // screen.
        createWalkPetViewModel.createdPet.observe(this) { onPetLoaded(it) }
        createWalkPetViewModel.updateResult.observe(this) {
            onPetSaved(it)
        }
        createWalkPetViewModel.saveCompleted.observe(this) {
            onPetDeleted(it)
        }
        uploadFileViewModel.error.observe(this, errorObserver)
        uploadFileViewModel.successUrl.observe(this) { onHeaderUploaded(it) }
    }

    private fun onDeleteError(e: Throwable) {
        this.showToast(e.getErrorMessage())
        loadingDialogHolder.hideLoadingDialog()
    }

    /**
     * Stores the newly created pet first because the upload and the image update both need it;
     * with no chosen image there is nothing left to do.
     */
    private fun onPetLoaded(pet: WalkFriendPetRecord) {
        this@WalkPetProfileActivity.walkPetRecord = pet
        if (selectedUri == null) {
            finish()
        } else {
            uploadPetImage()
        }
    }

    /**
     * The success flag is not inspected; uploadPetImage either uploads the chosen image or
     * finishes.
     */
    private fun onPetSaved(success: Boolean) {
        uploadPetImage()
    }

    private fun onPetDeleted(success: Boolean) {
        loadingDialogHolder.hideLoadingDialog()
        finish()
    }

    /**
     * Clearing selectedUri before the image update means any later uploadPetImage call finishes
     * instead of uploading the same file again.
     */
    private fun onHeaderUploaded(url: String) {
        // 清空选择的头像链接
        selectedUri = null
        createWalkPetViewModel.updateWalkPetImage(walkPetRecord!!, HeaderImageParams.addTimestampParam(url))
    }

    private fun onDeleteSucceeded() {
        finish()
        loadingDialogHolder.hideLoadingDialog()
    }

    private fun showPhotoPicker() {
        // Index 0 opens the camera; any other index opens the gallery picker.
        val dialog = BottomSheetItemDialog.newInstance(items = getTextArray(R.array.pick_photo_types).toList())
        dialog.setOnItemClickListener { index, _ ->
            if (index == 0) {
                takePhotoView.startTakePhoto()
            } else {
                pickPhotoView.pickPhoto()
            }
        }
        dialog.show(supportFragmentManager, "PET_PHOTO")
    }


    /**
     * 加载头像
     *
     * @param path 头像路径
     * @param isPick true 表示本地刚选择的图片, 直接加载
     */
    private fun loadHeaderImage(path: String?, isPick: Boolean, isRealEmpty: Boolean) {
        if (path != null) {
            var requestBuilder = Glide.with(this)
                    .asDrawable()
                    .apply(RequestOptions().dontAnimate().transform(CenterCrop(), CircleCrop()))
                    .placeholder(R.drawable.ic_pet_register_default_holder)

            if (isPick) {
                requestBuilder = requestBuilder.load(path)
            } else {
                requestBuilder = requestBuilder.loadImage(path, isRealEmpty)
            }
            requestBuilder.into(binding.ivMyHeader)
        }
        binding.ivMyHeader.background = null
    }

    private fun showWarning(warnings: CharSequence?) {
        if (warnings != null) {
            this.showToast(warnings)
        }
    }

    /**
     * At most one of the three request codes is handled first, and editing is set before the
     * payload is checked. Every result then passes through the photo views, where a camera or
     * gallery URI starts the crop and a crop result becomes selectedUri and the preview.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_OWNER && resultCode == Activity.RESULT_OK) {
            editing = true
            // A missing walk friend returns early, which also skips the photo handling below; that
            // is harmless because this request code is not a photo one.
            val walkFriend = WalkFriendsListActivity.getWalkFriendFromIntent(data) ?: return
            registerData.owner = walkFriend
            binding.ppivOwner.setContent(PetProfileFieldTransfer.formatFriendName(registerData.owner))
        } else if (requestCode == REQUEST_EDIT_PET && resultCode == Activity.RESULT_OK) {
            editing = true
            val value = PetRegisterEditTextActivity.getEditValueFromIntent(data) ?: return
            if (value is PetEditType.Name) {
                registerData.name = value.name
                binding.ppivName.setContent(registerData.name)
            } else if (value is PetEditType.Sex) {
                // Sex edits map the boolean straight to MALE or FEMALE; no other SexEnum value can
                // come from this path.
                registerData.sex = if (value.isMale) {
                    SexEnum.MALE
                } else {
                    SexEnum.FEMALE
                }
                binding.ppivSex.setContent(PetProfileFieldTransfer.formatSex(registerData.sex))
            } else if (value is PetEditType.Age) {
                registerData.birthday = value.birthday
                binding.ppivAge.setContent(PetProfileFieldTransfer.formatBirthDay(registerData.birthday))
            } else if (value is PetEditType.Weight) {
                registerData.weight = value.weight
                binding.ppivWeight.setContent(PetProfileFieldTransfer.formatWeight(registerData.weight))
            }
        } else if (requestCode == REQUEST_PET_BREED && resultCode == Activity.RESULT_OK && data != null) {
            editing = true
            registerData.breed = SelectPetBreedActivity.getBreed(data)
            registerData.isMixed = SelectPetBreedActivity.isMixedBreed(data)
            binding.ppivBreed.setContent(PetProfileFieldTransfer.formatBreed(registerData.breed, registerData.isMixed, breedLoadViewModel.breedMap.value))
        }
        val uri = takePhotoView.getPhotoUri(requestCode, resultCode, data)
        if (uri != null) {
            cropPhotoView.startCropAvatar(uri)
        }
        val uri2 = pickPhotoView.parseResultUri(requestCode, resultCode, data)
        if (uri2 != null) {
            cropPhotoView.startCropAvatar(uri2)
        }
        val resultUri = cropPhotoView.handleCropResult(requestCode, resultCode, data)
        if (resultUri != null) {
            editing = true
            selectedUri = resultUri
            loadHeaderImage(resultUri.toString(), isPick = true, isRealEmpty = false)
        }
    }

    /**
     * Persists the in-progress form and the chosen but not yet uploaded image so that initContent
     * can restore both after recreation.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable(KEY_REGISTER_DATA, registerData)
        outState.putParcelable(KEY_SELECTED_URI, selectedUri)
    }

}
