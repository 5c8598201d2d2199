/*
 * Shows one walk friend of the current user and lets the user edit, re-photograph or delete that
 * friend. The friend is found by the id in the launching intent on the current user record, and
 * its fields fill the profile rows; each row tap opens an edit, search or pet-list screen. A new
 * photo goes from camera or gallery through crop and upload, then becomes an image update on the
 * friend; the allow switch and the delete button each go through their own view model. A
 * field-change listener on the user re-reads the friend when "WalkFriends" changes, and closes the
 * screen if the friend is gone. initContent sets friend, and onRecycle undoes its listener and
 * subscription.
 */
package com.rallavex.pawfit.mvp.ui.activity

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.CompoundButton
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.rallavex.base.ext.onClick
import com.rallavex.base.ext.observeOnMainThread
import com.rallavex.base.utils.AppLog
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.base.BaseSimpleActivity
import com.rallavex.pawfit.common.base.fieldchange.FieldChangeRxListener
import com.rallavex.pawfit.common.util.HeaderImageParams
import com.rallavex.pawfit.databinding.ActivityWalkFriendProfileBinding
import com.rallavex.pawfit.ext.toErrorMessage
import com.rallavex.pawfit.ext.getCurrentUserRecord
import com.rallavex.pawfit.ext.darkUtils
import com.rallavex.pawfit.ext.getTextArray
import com.rallavex.pawfit.ext.disposeAndNull
import com.rallavex.pawfit.ext.findWalkFriendFromIntent
import com.rallavex.pawfit.ext.isWalking
import com.rallavex.pawfit.ext.showToast
import com.rallavex.pawfit.ext.loadFriendImage
import com.rallavex.pawfit.ext.putWalkFriend
import com.rallavex.pawfit.ext.walkFriendImageName
import com.rallavex.pawfit.mvp.holder.LoadingDialogHolder
import com.rallavex.pawfit.mvp.model.jsonbean.TagSuccess
import com.rallavex.pawfit.mvp.model.jsonbean.TagThrowable
import com.rallavex.pawfit.mvp.model.jsonbean.UserEditType
import com.rallavex.pawfit.mvp.model.room.record.WalkFriendRecord
import com.rallavex.pawfit.mvp.ui.dialog.AppInfoDialogFragment
import com.rallavex.pawfit.mvp.ui.dialog.BottomSheetItemDialog
import com.rallavex.pawfit.mvp.ui.view.LifecycleCropPhotoView
import com.rallavex.pawfit.mvp.ui.view.LifecyclePickPhotoView
import com.rallavex.pawfit.mvp.ui.view.LifecycleTakePhotoView
import com.rallavex.pawfit.mvp.viewmodel.DeleteWalkFriendViewModel
import com.rallavex.pawfit.mvp.viewmodel.UpdateWalkFriendProfileViewModel
import com.rallavex.pawfit.mvp.viewmodel.UploadFileViewModel
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import java.io.File
import java.util.concurrent.TimeUnit
import org.koin.androidx.viewmodel.ext.android.viewModel

class WalkFriendProfileActivity : BaseSimpleActivity() {
    private lateinit var binding: ActivityWalkFriendProfileBinding
    /**
     * Set in initContent and replaced in onFriendDataChanged; being lateinit, any read before
     * initContent assigns it throws.
     */
    private lateinit var friend: WalkFriendRecord
    private val layoutRes = R.layout.activity_walk_friend_profile
    private val uploadViewModel: UploadFileViewModel by viewModel()

    private val updateViewModel: UpdateWalkFriendProfileViewModel by viewModel()
    private val loadingDialogHolder: LoadingDialogHolder by lazy { LoadingDialogHolder(this) }
    private val deleteViewModel: DeleteWalkFriendViewModel by viewModel()
    private val takePhotoView: LifecycleTakePhotoView by lazy { LifecycleTakePhotoView() }
    private val pickPhotoView: LifecyclePickPhotoView by lazy { LifecyclePickPhotoView() }
    private val cropPhotoView: LifecycleCropPhotoView by lazy {
        LifecycleCropPhotoView()
    }
    /**
     * Read once from the extra written by createIntentWithMerge; when true, initContent blinks the
     * pawfit id row.
     */
    private val mergePawfitId by lazy {
        intent.getBooleanExtra(mergeExtraKey, false)
    }
    /**
     * Registered on user in initContent and removed in onRecycle, so the friend rows follow
     * changes to the user's walk friends while the screen lives.
     */
    private val fieldChangeListener = FieldChangeRxListener()
    /**
     * Resolved lazily once, so lookups, listener registration and removal all use the same user
     * record.
     */
    private val user by lazy { getCurrentUserRecord() }
    /**
     * Holds the pawfit id blink sequence so onPostUpdate and onRecycle can dispose it early.
     */
    private var friendSubscription: Disposable? = null

    /**
     * Ignores the old and new values and looks the friend up again by the intent's id, so any
     * change to the list refreshes this screen; if the friend was removed it finishes instead of
     * showing stale data.
     */
    private fun onFriendDataChanged(oldValue: Any?, newValue: Any?) {
        val newFriend = user.findWalkFriendFromIntent(intent)
        if (newFriend == null) {
            finish()
            return
        }
        friend = newFriend
        initFriendViews()
        bindFriendInfo()
    }

    /**
     * Also called from onStart, so coming back from an edit screen shows the values saved there.
     */
    private fun bindFriendInfo() {
        binding.includeContentWalkFriendProfile.ppivName.setContent(friend.name)
        binding.includeContentWalkFriendProfile.ppivPawfitId.setContent(friend.pawfitId)
        binding.includeContentWalkFriendProfile.ppivEmail.setContent(friend.email)
        binding.includeContentWalkFriendProfile.ppivContract.setContent(friend.mobile)
        binding.tvTitle.text = friend.name
    }


    private fun setupToolbar() {
        binding.tbTitle.setupNavigation()
        binding.tbTitle.setupTitle()

        binding.tbTitle.setNavigationOnClickListener { onToolbarNavigationClick(it) }
    }

    private fun onToolbarNavigationClick(v: View) {
        finish()
    }

    /**
     * Can run more than once (initContent and every friend change), so each branch sets its state
     * both ways rather than only adding to it. Click handlers read the friend property when
     * tapped, so they always see the latest record.
     */
    private fun initFriendViews() {
        setupToolbar()
        loadHeaderImage()
        // An empty or null pawfit id hides the pet-access block and turns the pawfit id row into a
        // link to the search screen; a set id shows the block and makes the row inert.
        if (friend.pawfitId.isNullOrEmpty()) {
            binding.includeContentWalkFriendProfile.llAccessPet.visibility = View.GONE
        } else {
            binding.includeContentWalkFriendProfile.llAccessPet.visibility = View.VISIBLE
        }
        binding.includeContentWalkFriendProfile.ppivPawfitId.let { ppivPawfitId ->
            if (friend.pawfitId.isNullOrEmpty()) {
                ppivPawfitId.showArrow()
                ppivPawfitId.onClick {
                    runOnce {
                        startActivity(SearchWalkFriendActivity.createIntent(this, friend.id))
                    }
                }
            } else {
                ppivPawfitId.hideArrow()
                // Clears a search click set on an earlier run, when the friend had no pawfit id
                // yet.
                ppivPawfitId.setOnClickListener(null)
            }
        }

        binding.includeContentWalkFriendProfile.ppivName.onClick {
            startActivity(
                FriendProfileEditActivity.createIntent(
                    this,
                    friend.id,
                    UserEditType.Name(friend.name)
                )
            )
        }

        binding.includeContentWalkFriendProfile.ppivEmail.onClick {
            startActivity(
                FriendProfileEditActivity.createIntent(
                    this,
                    friend.id,
                    UserEditType.Email(friend.email)
                )
            )
        }

        binding.includeContentWalkFriendProfile.ppivContract.onClick {
            startActivity(
                FriendProfileEditActivity.createIntent(
                    this,
                    friend.id,
                    UserEditType.Phone(friend.mobile)
                )
            )
        }

        binding.includeContentWalkFriendProfile.ppivAddress.onClick {
            startActivity(
                FriendProfileEditActivity.createIntent(
                    this,
                    friend.id,
                    UserEditType.Address(friend.address1, friend.address2, friend.postcode)
                )
            )
        }

        binding.includeContentWalkFriendProfile.ppivPets.onClick {
            startActivity(WalkFriendPetListActivity.newIntent(this, friend.id))
        }

        binding.includeContentWalkFriendProfile.ivMyHeader.onClick {
            showPhotoTypeDialog()
        }

        binding.includeContentWalkFriendProfile.let {
            // Sets the state without firing the change listener, and before that listener is
            // attached, so showing the stored value never sends an update.
            it.sbSwitch.setCheckedImmediatelyNoEvent(friend.isAllow)
            it.sbSwitch.setOnCheckedChangeListener { buttonView, isChecked ->
                onAllowSwitchChanged(
                    buttonView,
                    isChecked
                )
            }
        }
    }

    /**
     * Sends only the "allow" key. The switch shows the requested value until the result arrives;
     * onUpdateSuccess and onUpdateError then set it back to friend.isAllow.
     */
    private fun onAllowSwitchChanged(buttonView: CompoundButton, isChecked: Boolean) {
        loadingDialogHolder.showLoadingDialog()
        updateViewModel.updateProfile(friend, mapOf("allow" to isChecked))
    }

    /**
     * Called once from initContent and not from onFriendDataChanged, so each LiveData gets one
     * observer tied to this activity's lifecycle. The delete button is wired here for the same
     * reason; it reads friend when tapped.
     */
    private fun initViewModelBindings() {
        uploadViewModel.error.observe(this) { e ->
            onUploadError(e)
        }

        uploadViewModel.successUrl.observe(this) { url ->
            onUploadSuccess(url)
        }

        updateViewModel.tagSuccess.observe(this) { success ->
            onUpdateSuccess(success)
        }

        updateViewModel.tagError.observe(this) { throwable ->
            onUpdateError(throwable)
        }

        deleteViewModel.success.observe(this) { unit ->
            onDeleteSuccess(unit)
        }

        deleteViewModel.error.observe(this) { e ->
            onDeleteError(e)
        }

        binding.includeContentWalkFriendProfile.btnDeleteUser.onClick {
            // A friend who is walking cannot be deleted: the dialog only explains this and has one
            // OK button.
            if (friend.isWalking()) {
                val dialogFragment =
                    AppInfoDialogFragment.Builder()
                        .setContentRes(R.string.delete_friend_on_walk)
                        .setSignalMode(true)
                        .setPositiveRes(R.string.choice_ok)
                        .build2()
                dialogFragment.showDialog(supportFragmentManager)
            } else {
                val dialogFragment =
                    AppInfoDialogFragment.Builder()
                        .setContentRes(R.string.content_delete_friend)
                        .setPositiveRes(R.string.choice_yes)
                        .setPositiveListener {
                            // The loading dialog opens only after the user confirms, and
                            // onDeleteError closes it.
                            loadingDialogHolder.showLoadingDialog()
                            deleteViewModel.deleteWalkFriend(friend)
                        }
                        .setNegativeRes(R.string.choice_no)
                        .build2()
                dialogFragment.showDialog(supportFragmentManager)
            }
        }
    }

    /**
     * Closes the screen once the friend is deleted.
     */
    private fun onDeleteSuccess(unit: Unit) {
        finish()
    }


    private fun onDeleteError(e: Throwable) {
        loadingDialogHolder.hideLoadingDialog()
        showToast(e.toErrorMessage())
    }

    private fun onUploadError(e: Throwable) {
        loadingDialogHolder.hideLoadingDialog()
        showToast(e.toErrorMessage())
    }


    /**
     * The loading dialog opened on crop stays up; the uploaded URL, with a timestamp parameter
     * from HeaderImageParams added, becomes the friend's image, and onUpdateSuccess or
     * onUpdateError ends the wait.
     */
    private fun onUploadSuccess(t: String) {
        updateViewModel.updateImage(friend, HeaderImageParams.addTimestampParam(t))
    }

    /**
     * Tells the results apart by tag string; a tag not matched here leaves the loading dialog
     * open.
     */
    private fun onUpdateSuccess(success: TagSuccess) {
        val tag = success.tag
        when (tag) {
            "UpdateWalkFriendImageSuccess" -> {
                loadingDialogHolder.hideLoadingDialog()
                loadHeaderImage()
            }
            "UpdateWalkFriendProfileSuccess" -> {
                loadingDialogHolder.hideLoadingDialog()
                binding.includeContentWalkFriendProfile.let {
                    // Resyncs the switch with the stored value without firing another update.
                    it.sbSwitch.setCheckedImmediatelyNoEvent(friend.isAllow)
                }
            }
        }
    }

    /**
     * Only a profile error needs the switch rolled back to friend.isAllow; every error, whatever
     * its tag, shows a toast and closes the loading dialog.
     */
    private fun onUpdateError(throwable: TagThrowable) {
        val tag = throwable.tag
        val e = throwable.throwable
        when (tag) {
            "UpdateWalkFriendProfileError" -> {
                binding.includeContentWalkFriendProfile.let {
                    it.sbSwitch.setCheckedImmediatelyNoEvent(friend.isAllow)
                }
            }
        }
        showToast(e.toErrorMessage())
        loadingDialogHolder.hideLoadingDialog()
    }


    /**
     * Position 0 of the pick_photo_types list opens the camera; any other position opens the
     * picker. Both results come back through onActivityResult.
     */
    private fun showPhotoTypeDialog() {
        BottomSheetItemDialog.newInstance(
            null,
            getTextArray(R.array.pick_photo_types).toList()
        )
            .apply {
                setOnItemClickListener { pos, s ->
                    when (pos) {
                        0 -> takePhotoView.startTakePhoto()
                        else -> pickPhotoView.pickPhoto()
                    }
                }
            }.showDialog(supportFragmentManager)
    }

    override fun createView(): View {
        binding = ActivityWalkFriendProfileBinding.inflate(layoutInflater)
        return binding.root
    }

    /**
     * Restyles the toolbar, background and cards for the current theme. isPostInit is true only
     * for the dispatchUpdate(true) call in initContent; on any later refresh a running blink is
     * disposed so its colors don't overwrite the new theme.
     */
    override fun onPostUpdate(isPostInit: Boolean) {
        super.onPostUpdate(isPostInit)
        if (!isPostInit) {
            friendSubscription = friendSubscription?.let { it.disposeAndNull() }
        }
        darkUtils.applyToolbarBackground(binding.tbTitle)
        binding.llRoot.setBackgroundColor(darkUtils.getPageBackgroundColor())
        binding.includeContentWalkFriendProfile.vBgUserProfile.setBackgroundColor(darkUtils.getCardColor())
        darkUtils.refreshThemeViews(binding.llRoot, isPostInit)

        binding.includeContentWalkFriendProfile.let {
            it.llAccessPet.setBackgroundColor(darkUtils.getCardColor())
            it.tvAllowFriendToView.setTextColor(darkUtils.getTextPrimaryColor())
            it.vTopDec.setBackgroundColor(darkUtils.getDecLineColor())
        }
    }

    override fun getLayoutResId(): Int = layoutRes

    /**
     * Order matters: friend must be set before initFriendViews and the observers read it, and the
     * photo views are attached before any result can reach onActivityResult. dispatchUpdate(true)
     * runs last so the theme is applied to views that are already filled.
     */
    override fun initContent(savedState: Bundle?) {
        val friend = user.findWalkFriendFromIntent(intent)
        if (friend == null) {
            finish()
            return
        }
        this.friend = friend
        initFriendViews()
        initViewModelBindings()
        takePhotoView.attachActivity(this)
        pickPhotoView.attachActivity(this)
        cropPhotoView.attachActivity(this)
        if (mergePawfitId) {
            //需要高亮
            friendSubscription = Observable.just(0)
                .delay(300, TimeUnit.MILLISECONDS)
                .observeOnMainThread()
                .doOnNext {
                    refreshPawfitIdTheme(true)
                }
                .delay(300, TimeUnit.MILLISECONDS)
                .observeOnMainThread()
                .doOnNext {
                    refreshPawfitIdTheme(false)
                }
                .delay(300, TimeUnit.MILLISECONDS)
                .observeOnMainThread()
                .doOnNext {
                    refreshPawfitIdTheme(true)
                }
                .delay(300, TimeUnit.MILLISECONDS)
                .observeOnMainThread()
                .subscribe({
                    refreshPawfitIdTheme(false)
                }, {
                    refreshPawfitIdTheme(false)
                })
        }
        // Only changes to the "WalkFriends" property reach onFriendDataChanged.
        fieldChangeListener.addValueListener("WalkFriends") { oldValue, newValue ->
            onFriendDataChanged(oldValue, newValue)
        }
        user.addPropertyChangeListener(fieldChangeListener)
        dispatchUpdate(true)
    }

    /**
     * Each photo helper returns null for a result that is not its own, so one call chain covers
     * every request code. A camera or gallery image goes to crop, and a crop result is uploaded
     * under walkFriendImageName for this friend.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        //照片回调
        takePhotoView.getPhotoUri(requestCode, resultCode, data)?.also {
            cropPhotoView.startCropAvatar(it)
        }
        pickPhotoView.parseResultUri(requestCode, resultCode, data)?.also {
            cropPhotoView.startCropAvatar(it)
        }
        cropPhotoView.handleCropResult(requestCode, resultCode, data)?.also {
            // The loading dialog stays open through the upload and the image update that follows
            // it.
            loadingDialogHolder.showLoadingDialog()
            uploadViewModel.uploadFile(File(it.path), friend.walkFriendImageName())
        }
    }

    /**
     * Rebinds the text rows each time the screen becomes visible, including the first time after
     * initContent.
     */
    override fun onStart() {
        super.onStart()
        bindFriendInfo()
    }

    /**
     * true paints the pawfit id row with a solid color from darkUtils.pickColor; false restores
     * the ripple drawable for the current theme, which also gives back the normal touch feedback.
     */
    private fun refreshPawfitIdTheme(highLight: Boolean) {
        if (highLight) {
            binding.includeContentWalkFriendProfile.ppivPawfitId.getClRoot()
                .setBackgroundColor(
                    darkUtils.pickColor(
                        Color.parseColor("#FDEAD2"),
                        Color.parseColor("#969593")
                    )
                )
        } else {
            binding.includeContentWalkFriendProfile.ppivPawfitId.getClRoot()
                .setBackgroundResource(
                    darkUtils.selectRes(
                        R.drawable.ripple_bg_white,
                        R.drawable.ripple_bg_dark
                    )
                )
        }
    }

    /**
     * An empty or null imageUriWithDefault shows the bundled default header. Otherwise Glide loads
     * the friend's image with no animation, center-crops it, then clips it to a circle, showing
     * the default header until it is ready.
     */
    private fun loadHeaderImage() {
        val imageUri = friend.imageUriWithDefault
        if (imageUri.isNullOrEmpty()) {
            binding.includeContentWalkFriendProfile.ivMyHeader
                .setImageResource(R.drawable.ic_default_header_with_bg)
        } else {
            AppLog.debug("onResourceReady $imageUri")
            Glide.with(this)
                .asDrawable()
                .apply(
                    RequestOptions().dontAnimate().transform(
                        CenterCrop(),
                        CircleCrop()
                    )
                )
                .placeholder(R.drawable.ic_default_header_with_bg)
                .loadFriendImage(friend)
                .into(
                    binding.includeContentWalkFriendProfile.ivMyHeader
                )
        }
    }

    companion object {
        /**
         * Written by createIntentWithMerge and read by the mergePawfitId property.
         */
        private const val mergeExtraKey = "EXTRA_MERGE_PAWFIT_ID"
        @JvmStatic
        @JvmOverloads
        fun createIntent(context: Context, friendId: Long): Intent {
            return createIntentWithMerge(context, friendId, false)
        }

        @JvmStatic
        @JvmOverloads
        fun createIntentWithMerge(context: Context, friendId: Long, merge: Boolean = false): Intent {
            val intent = Intent(context, WalkFriendProfileActivity::class.java)
            intent.putExtra(mergeExtraKey, merge)
            // The friend id saved here is what findWalkFriendFromIntent later resolves against the
            // current user.
            intent.putWalkFriend(friendId)
            return intent
        }
    }

    /**
     * Stops a running blink and detaches the user listener so later user changes no longer call
     * back into this activity.
     */
    override fun onRecycle() {
        friendSubscription = friendSubscription?.let { it.disposeAndNull() }
        user.removePropertyChangeListener(fieldChangeListener)
        super.onRecycle()
    }

}
