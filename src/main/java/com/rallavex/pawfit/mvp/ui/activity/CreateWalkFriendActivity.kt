/*
 * Runs the screen that creates a new walk friend or edits an existing one, depending on whether
 * the launch intent resolves to a friend record. initContent resolves that record, restores or
 * builds the editable register data, attaches the photo helpers, then wires the views and the view
 * model observers. Saving creates or updates the friend; every success path then passes through
 * finishOrUploadImage, which uploads a newly cropped header image if there is one, updates the
 * friend's image URL, and finally opens the friend's profile. Field edits come back from a
 * separate edit screen through onActivityResult, and the editing flag feeds the exit check on back
 * or toolbar navigation.
 */
package com.rallavex.pawfit.mvp.ui.activity

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.core.view.isVisible
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.rallavex.base.ext.onClick
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.base.BaseViewBindingActivity
import com.rallavex.pawfit.common.util.HeaderImageParams
import com.rallavex.pawfit.databinding.ActivityCreateFriendBinding
import com.rallavex.pawfit.ext.getCurrentUserRecord
import com.rallavex.pawfit.ext.darkUtils
import com.rallavex.pawfit.ext.getErrorMessage
import com.rallavex.pawfit.ext.getString2
import com.rallavex.pawfit.ext.getStringArray
import com.rallavex.pawfit.ext.findWalkFriendFromIntent
import com.rallavex.pawfit.ext.walkFriendImageName
import com.rallavex.pawfit.ext.loadImage
import com.rallavex.pawfit.ext.putWalkFriend
import com.rallavex.pawfit.ext.showToast
import com.rallavex.pawfit.mvp.holder.LifeCycleLoadingDialogHolder
import com.rallavex.pawfit.mvp.model.jsonbean.UserEditType
import com.rallavex.pawfit.mvp.model.jsonbean.WalkFriendRegisterData
import com.rallavex.pawfit.mvp.model.room.record.WalkFriendRecord
import com.rallavex.pawfit.mvp.ui.callback.HasEditListener
import com.rallavex.pawfit.mvp.ui.dialog.AppInfoDialogFragment
import com.rallavex.pawfit.mvp.ui.dialog.BottomSheetItemDialog
import com.rallavex.pawfit.mvp.ui.dialog.OnEditExitDialogHolder
import com.rallavex.pawfit.mvp.ui.view.LifecycleCropPhotoView
import com.rallavex.pawfit.mvp.ui.view.LifecyclePickPhotoView
import com.rallavex.pawfit.mvp.ui.view.LifecycleTakePhotoView
import com.rallavex.pawfit.mvp.viewmodel.CreateWalkFriendViewModel
import com.rallavex.pawfit.mvp.viewmodel.DeleteWalkFriendViewModel
import com.rallavex.pawfit.mvp.viewmodel.UpdateWalkFriendProfileViewModel
import com.rallavex.pawfit.mvp.viewmodel.UploadFileViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel
import java.io.File

class CreateWalkFriendActivity : BaseViewBindingActivity<ActivityCreateFriendBinding>(),
    HasEditListener {
    /**
     * Assigned in initContent before initViews reads it, either from saved state or from the
     * record.
     */
    private lateinit var walkFriendRegisterData: WalkFriendRegisterData
    /**
     * Null means create mode; after a successful create it holds the new record so the upload and
     * profile steps have an id.
     */
    private var walkFriendRecord: WalkFriendRecord? = null
    /**
     * Cropped header image that has not been uploaded yet; it stays set until the upload succeeds.
     */
    private var selectedImageUri: Uri? = null
    /**
     * Set to true by any returned field edit or any loaded header image, and never reset to false
     * in this class.
     */
    private var editing: Boolean = false


    private val uploadFileViewModel by viewModel<UploadFileViewModel>()
    private val createWalkFriendViewModel by viewModel<CreateWalkFriendViewModel>()
    private val updateProfileViewModel by viewModel<UpdateWalkFriendProfileViewModel>()
    private val deleteWalkFriendViewModel by viewModel<DeleteWalkFriendViewModel>()
    private val loadingDialogHolder by lazy {
        LifeCycleLoadingDialogHolder(this)
    }


    private val exitDialogHolder by lazy {
        OnEditExitDialogHolder(this)
    }

    private val takePhotoView by lazy {
        LifecycleTakePhotoView()
    }
    private val pickPhotoView by lazy {
        LifecyclePickPhotoView()
    }
    private val cropPhotoView by lazy {
        LifecycleCropPhotoView()
    }

    private fun showExitDialog() {
        exitDialogHolder.exitAfterEditCheckFor(this)
    }

    // Opens the friend's profile, or first uploads the newly picked header image
    private fun finishOrUploadImage() {
        // Requires walkFriendRecord to be set by now, either from the intent or from
        // createdRecord, because it is dereferenced with !!.
        val uri = selectedImageUri
        if (uri == null) {
            startActivity(WalkFriendProfileActivity.createIntent(this, walkFriendRecord!!.id))
            finish()
        } else {
            loadingDialogHolder.showLoadingDialog()
            // Uploads the file at the URI's path under a name derived from the record; completion
            // continues in the successUrl observer.
            uploadFileViewModel.uploadFile(File(uri.path), walkFriendRecord!!.walkFriendImageName())
        }
    }

    private fun initViews() {
        binding.tbTitle.setupNavigation()
        binding.tbTitle.initStyle()
        binding.tbTitle.setNavigationOnClickListener {
            showExitDialog()
        }

        // With a record the title is its name, or empty text when the name is null; without a
        // record it is the create title.
        binding.tvTitle.text =
            if (walkFriendRecord != null) walkFriendRecord?.name ?: ""
            else getString2(R.string.Create_a_new_friend)

        // Edit mode validates against the existing record, create mode validates the data alone.
        // For example, editing with nothing changed but a new photo cropped skips the update and
        // goes straight to the upload.
        binding.includeSave.tvSave.onClick {
            walkFriendRecord?.also { walkFriend ->
                val (error, changeFlag) = walkFriendRegisterData.validateChanges(walkFriend)
                // Nothing changed, so no update request is needed
                if (changeFlag.not()) {
                    finishOrUploadImage()
                    return@onClick
                }
                // The validation error is only considered once a change was detected, so an
                // unchanged friend is never blocked by it.
                if (error != null) {
                    showToast(error)
                    return@onClick
                }
                loadingDialogHolder.showLoadingDialog()
                createWalkFriendViewModel.update(walkFriend, walkFriendRegisterData)
            } ?: run {
                // validate returns a message when the data is invalid, or null when it may be
                // sent.
                walkFriendRegisterData.validate()?.also {
                    showToast(it)
                    return@onClick
                }
                loadingDialogHolder.showLoadingDialog()
                createWalkFriendViewModel.create(walkFriendRegisterData)
            }
        }

        // Each row shows the current value and opens the edit screen with it; the edited value
        // returns under REQUEST_EDIT_PROFILE.
        binding.ppivName.setContent(walkFriendRegisterData.name)
        binding.ppivName.onClick {
            val data = walkFriendRegisterData.name
            startActivityForResult(
                CreateFriendProfileEditActivity.createIntent(this, UserEditType.Name(data)),
                REQUEST_EDIT_PROFILE
            )
        }
        binding.ppivEmail.setContent(walkFriendRegisterData.email)
        binding.ppivEmail.onClick {
            val data = walkFriendRegisterData.email
            startActivityForResult(
                CreateFriendProfileEditActivity.createIntent(this, UserEditType.Email(data)),
                REQUEST_EDIT_PROFILE
            )
        }
        binding.ppivPhone.setContent(walkFriendRegisterData.mobile)
        binding.ppivPhone.onClick {
            val data = walkFriendRegisterData.mobile
            startActivityForResult(
                CreateFriendProfileEditActivity.createIntent(this, UserEditType.Phone(data)),
                REQUEST_EDIT_PROFILE
            )
        }
        // The address row passes all three address parts together as a single edit.
        binding.ppivAddress.onClick {
            val data = walkFriendRegisterData
            val data1 = data.address1
            val data2 = data.address2
            val data3 = data.postcode
            startActivityForResult(
                CreateFriendProfileEditActivity.createIntent(
                    this,
                    UserEditType.Address(data1, data2, data3)
                ),
                REQUEST_EDIT_PROFILE
            )
        }
        binding.ivMyHeader.onClick {
            showPhotoSourceDialog()
        }


        // The delete button, the sharing switch and the id row only apply to an existing friend,
        // and they are hidden in create mode.
        walkFriendRecord?.let { walkFriend ->
            binding.btnDeleteUser.isVisible = true
            binding.btnDeleteUser.onClick {
                AppInfoDialogFragment.Builder()
                    .setContentRes(R.string.content_delete_friend)
                    .setPositiveRes(R.string.choice_yes)
                    .setPositiveListener {
                        loadingDialogHolder.showLoadingDialog()
                        // Deletion finishes through the deleteWalkFriendViewModel observers.
                        deleteWalkFriendViewModel.deleteWalkFriend(walkFriend)
                    }
                    .setNegativeRes(R.string.choice_no)
                    .build2()
                    .showDialog(supportFragmentManager)
            }
            // The initial state is set before the listener is attached, so the listener does not
            // see it; later toggles write straight into the register data and are sent with the
            // next save.
            binding.sbSwitch.setCheckedImmediately(walkFriendRegisterData.isAllow)
            binding.sbSwitch.setOnCheckedChangeListener { _, isChecked ->
                walkFriendRegisterData.isAllow = isChecked
            }
            binding.ppivPawfitId.isVisible = true
            binding.ppivPawfitId.setContent(walkFriend.pawfitId)
        } ?: run {
            binding.ppivPawfitId.isVisible = false
            binding.btnDeleteUser.isVisible = false
        }
    }

    private fun observeViewModels() {
        // The new record is stored first so that finishOrUploadImage can use its id and image
        // name.
        createWalkFriendViewModel.createdRecord.observe(this) { created ->
            walkFriendRecord = created
            finishOrUploadImage()
        }
        createWalkFriendViewModel.tagSuccess.observe(this) { tag ->
            val message = tag.tag
            // Create success needs no action here, because creation continues through
            // createdRecord; update success goes on to the image step.
            when (message) {
                "CreateWalkFriendSuccess" -> {
                }

                "UpdateWalkFriendSuccess" -> {
                    finishOrUploadImage()
                }
            }
        }
        // On upload failure the loading dialog is hidden and selectedImageUri is kept, so saving
        // again retries the upload.
        uploadFileViewModel.error.observe(this) {
            loadingDialogHolder.hideLoadingDialog()
            showToast(it.getErrorMessage())
        }
        uploadFileViewModel.successUrl.observe(this) { url ->
            selectedImageUri = null
            updateProfileViewModel.updateImage(walkFriendRecord!!, HeaderImageParams.addTimestampParam(url))
        }
        // Once the image URL is stored, the flow ends by opening the profile. Success paths keep
        // the loading dialog until the activity finishes.
        updateProfileViewModel.tagSuccess.observe(this) {
            when (it.tag) {
                "UpdateWalkFriendImageSuccess" -> {
                    startActivity(WalkFriendProfileActivity.createIntent(this, walkFriendRecord!!.id))
                    finish()
                }
            }
        }
        updateProfileViewModel.tagError.observe(this) {
            showToast(it.throwable.getErrorMessage())
            loadingDialogHolder.hideLoadingDialog()
        }
        createWalkFriendViewModel.tagError.observe(this) {
            showToast(it.throwable.getErrorMessage())
            loadingDialogHolder.hideLoadingDialog()
        }

        deleteWalkFriendViewModel.error.observe(this) {
            loadingDialogHolder.hideLoadingDialog()
            showToast(it.getErrorMessage())
        }
        // Deletion reports RESULT_OK to the caller and closes the screen without opening a
        // profile.
        deleteWalkFriendViewModel.success.observe(this) { success ->
            loadingDialogHolder.hideLoadingDialog()
            setResult(RESULT_OK)
            finish()
        }
    }

    private fun showPhotoSourceDialog() {
        val dialog = BottomSheetItemDialog.newInstance(
            items = getStringArray(R.array.pick_photo_types).toList()
        )
        // Item 0 takes a new photo, any other item picks one from the gallery
        dialog.setOnItemClickListener { postion, _ ->
            if (postion == 0) {
                takePhotoView.startTakePhoto()
            } else {
                pickPhotoView.pickPhoto()
            }
        }
        dialog.showDialog(supportFragmentManager)
    }

    private fun loadHeaderImage(uri: String?) {
        // A null or empty URI shows the default header. Any real image marks the screen as edited,
        // including the record's existing image loaded at start.
        if (uri == null || uri.isEmpty()) {
            binding.ivMyHeader.setImageResource(R.drawable.ic_default_header_with_bg)
        } else {
            setEditing(true)
            // The image is center-cropped and then circle-cropped, with the default header as
            // placeholder.
            Glide.with(this).asDrawable()
                .apply(RequestOptions().transform(CenterCrop(), CircleCrop()).dontAnimate())
                .placeholder(R.drawable.ic_default_header_with_bg)
                .loadImage(uri, false)
                .into(binding.ivMyHeader)
        }
    }

    override fun onPostUpdate(isInit: Boolean) {
        super.onPostUpdate(isInit)
        // Reapplies the toolbar, background, status bar, card and text colors from darkUtils.
        darkUtils.applyToolbarColor(binding.tbTitle)
        binding.clRoot.setBackgroundColor(darkUtils.getBackgroundColor())
        darkUtils.applyStatusBarDarkFont(this)
        binding.llAccessPet.setBackgroundColor(darkUtils.getCardColor())
        binding.tvAllowFriendToView.setTextColor(darkUtils.getTextPrimaryColor())
    }

    override fun initContent(savedInstanceState: Bundle?) {
        // The friend is looked up among the current user's records using the intent extras; no
        // match means create mode.
        walkFriendRecord = getCurrentUserRecord().findWalkFriendFromIntent(intent)
        // Saved state wins, so edits survive recreation. Otherwise a fresh object is built and, in
        // edit mode, filled from the record.
        walkFriendRegisterData =
            savedInstanceState?.getParcelable<WalkFriendRegisterData>(REGISTER_DATA_KEY) ?: {
                WalkFriendRegisterData().apply {
                    walkFriendRecord?.let {
                        loadFromRecord(it)
                    }
                }
            }.invoke()
        // The photo helpers are attached before any take, pick or crop flow can start.
        takePhotoView.attachActivity(this)
        pickPhotoView.attachActivity(this)
        cropPhotoView.attachActivity(this)
        loadHeaderImage(walkFriendRecord?.image)
        initViews()
        observeViewModels()

        // isNullOrEmpty is true for a null record too, so the access section is hidden in create
        // mode and for friends without an id.
        if (walkFriendRecord?.pawfitId.isNullOrEmpty()) {
            binding.llAccessPet.isVisible = false
        }

        dispatchUpdate(true)
    }

    override fun onBackKeyIntercept(): Boolean? {
        // The back key goes through the same edit check as the toolbar navigation.
        showExitDialog()
        return true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == REQUEST_EDIT_PROFILE) {
            if (resultCode == RESULT_OK) {
                // The screen is marked as edited before the value is parsed, so it counts as
                // edited even when getEditValue returns null.
                setEditing(true)
                val editType = CreateFriendProfileEditActivity.getEditValue(data) ?: return
                when (editType) {
                    is UserEditType.Name -> {
                        walkFriendRegisterData.name = editType.name
                        binding.ppivName.setContent(walkFriendRegisterData.name)
                    }

                    is UserEditType.Phone -> {
                        walkFriendRegisterData.mobile = editType.phone
                        binding.ppivPhone.setContent(walkFriendRegisterData.mobile)
                    }

                    is UserEditType.Email -> {
                        walkFriendRegisterData.email = editType.email
                        binding.ppivEmail.setContent(walkFriendRegisterData.email)
                    }

                    is UserEditType.Address -> {
                        // Only the register data is updated for the address; this screen never
                        // sets text on the address row.
                        walkFriendRegisterData.address1 = editType.address1
                        walkFriendRegisterData.address2 = editType.address2
                        walkFriendRegisterData.postcode = editType.postCode
                    }
                }
            }
        }
        // Each photo helper receives every result. A taken or picked photo is passed to cropping,
        // and only a crop result becomes the selected image.
        takePhotoView.getPhotoUri(requestCode, resultCode, data)
            ?.let { cropPhotoView.startCropAvatar(it) }
        pickPhotoView.parseResultUri(requestCode, resultCode, data)
            ?.let { cropPhotoView.startCropAvatar(it) }
        cropPhotoView.handleCropResult(requestCode, resultCode, data)
            ?.let {
                // The image is only shown here; it is uploaded at save time by
                // finishOrUploadImage.
                selectedImageUri = it
                loadHeaderImage(it.toString())
            }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Stored under the key that initContent reads back on recreation.
        outState.putParcelable(REGISTER_DATA_KEY, walkFriendRegisterData)
    }


    /**
     * This activity passes itself to exitAfterEditCheckFor, which is given this flag through
     * HasEditListener.
     */
    override val isEditing: Boolean get() {
        return editing
    }

    fun setEditing(editing: Boolean) {
        this.editing = editing
    }

    companion object {
        /**
         * onActivityResult treats only results with this code as profile field edits.
         */
        private const val REQUEST_EDIT_PROFILE = 598

        private const val REGISTER_DATA_KEY = "WalkFriendRegisterData"

        @JvmStatic
        @JvmOverloads
        fun newIntent(context: Context, friend: Long? = null): Intent {
            return Intent(context, CreateWalkFriendActivity::class.java).apply {
                putWalkFriend(friend)
            }
        }
    }
}
