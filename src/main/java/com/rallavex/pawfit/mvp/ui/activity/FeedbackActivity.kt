/*
 * Collects a feedback message, optional photos, an optional contact email and, for the tracker
 * type, a set of tracker identities, then hands them to a view model for submission. `initContent`
 * reads the type from the intent, attaches the photo helpers, wires the views through `initView`
 * and observes the success and error tags. `feedbackData` is the shared record that the contact
 * toggle, the tracker chooser and `submitFeedback` all write into. Results from the tracker
 * chooser, the photo viewer, the camera and the gallery return through `onActivityResult` and
 * update either `feedbackData` or the photo adapter.
 */
package com.rallavex.pawfit.mvp.ui.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.compose.runtime.internal.StabilityInferred
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.rallavex.base.ext.onClick
import com.rallavex.base.utils.AppLog
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.base.BaseViewBindingActivity
import com.rallavex.pawfit.common.util.UserProfileChecker
import com.rallavex.pawfit.databinding.ActivityFeedbackBinding
import com.rallavex.pawfit.ext.addTextChangedCallback
import com.rallavex.pawfit.ext.darkUtils
import com.rallavex.pawfit.ext.getBasePetByIdentity
import com.rallavex.pawfit.ext.getColor2
import com.rallavex.pawfit.ext.getCurrentUserRecord
import com.rallavex.pawfit.ext.getDrawableRes
import com.rallavex.pawfit.ext.getErrorMessage
import com.rallavex.pawfit.ext.getString2
import com.rallavex.pawfit.ext.getTextArray
import com.rallavex.pawfit.ext.showToast
import com.rallavex.pawfit.mvp.holder.LifeCycleLoadingDialogHolder
import com.rallavex.pawfit.mvp.model.jsonbean.FeedbackData
import com.rallavex.pawfit.mvp.model.jsonbean.FeedbackType
import com.rallavex.pawfit.mvp.model.jsonbean.ImageWrapper
import com.rallavex.pawfit.mvp.model.room.record.UserRecord
import com.rallavex.pawfit.mvp.ui.adapter.FeedbackGridPhotoAdapter
import com.rallavex.pawfit.mvp.ui.callback.HasEditListener
import com.rallavex.pawfit.mvp.ui.dialog.BottomSheetItemDialog
import com.rallavex.pawfit.mvp.ui.dialog.OnEditExitDialogHolder
import com.rallavex.pawfit.mvp.ui.view.LifecyclePickPhotoView
import com.rallavex.pawfit.mvp.ui.view.LifecycleTakePhotoView
import com.rallavex.pawfit.mvp.viewmodel.DebugLogViewModel
import com.rallavex.pawfit.mvp.viewmodel.FeedbackViewModel
import com.rallavex.pawfit.mvp.viewmodel.UploadFileViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel

@StabilityInferred(parameters = 0)
class FeedbackActivity : BaseViewBindingActivity<ActivityFeedbackBinding>(), HasEditListener {

    /**
     * Read lazily from the launching intent; when it is null, `initContent` finishes the screen
     * before any view is set up.
     */
    private val feedbackType: FeedbackType? by lazy {
        intent.getParcelableExtra<FeedbackType>(EXTRA_TYPE)
    }

    /**
     * Reported through `HasEditListener`; it becomes true as soon as any text is typed or at least
     * one photo is attached.
     */
    override val isEditing: Boolean
        get() {
            return binding.etFeedback.text.isNotEmpty() || photoAdapter.photos.isNotEmpty()
        }


    private val user: UserRecord by lazy { getCurrentUserRecord() }

    /**
     * Single mutable record filled step by step: `contact` in `initContent`, `images` from the
     * tracker selection, `isSubmitted` from the toggle, and `email` and `content` in
     * `submitFeedback`.
     */
    private val feedbackData: FeedbackData = FeedbackData()

    private val photoAdapter: FeedbackGridPhotoAdapter by lazy { FeedbackGridPhotoAdapter() }

    private val pickPhotoView: LifecyclePickPhotoView by lazy { LifecyclePickPhotoView() }

    private val takePhotoView: LifecycleTakePhotoView by lazy { LifecycleTakePhotoView() }

    private val loadingDialogHolder: LifeCycleLoadingDialogHolder by lazy { LifeCycleLoadingDialogHolder(this, this) }

    private val feedbackViewModel: FeedbackViewModel by viewModel()

    private val uploadFileViewModel: UploadFileViewModel by viewModel()

    private var exitAllowed: Boolean = false

    private val exitDialogHolder: OnEditExitDialogHolder by lazy {
        OnEditExitDialogHolder(this)
    }

    private val debugLogViewModel: DebugLogViewModel by viewModel()

    private var trackerIdentity: String? = null

    companion object {
        private const val EXTRA_TYPE = "Type"
        /**
         * Upper bound on attached photos; the gallery picker is only asked for the slots still
         * free.
         */
        private const val MAX_PHOTOS = 8
        /**
         * Request codes that let `onActivityResult` tell the tracker chooser's result from the
         * photo viewer's result.
         */
        private const val REQUEST_TRACKERS = 4626
        private const val REQUEST_PHOTO = 4627

        @JvmStatic
        fun createIntent(context: Context, feedbackType: FeedbackType): Intent {
            val intent = Intent(context, FeedbackActivity::class.java)
            intent.putExtra(EXTRA_TYPE, feedbackType)
            return intent
        }
    }

    private fun initView() {
        binding.tbTitle.setupNavigation()
        binding.tbTitle.setupTitle()
        binding.tbTitle.setNavigationOnClickListener { showExitDialog() }
        // The tracker section is shown and populated only for the tracker feedback type.
        if (feedbackType == FeedbackType.tracker()) {
            binding.tvTrackerTitle.visibility = View.VISIBLE
            binding.tvTrackerTitleRedPoint.visibility = View.VISIBLE
            binding.ppivTracker.visibility = View.VISIBLE
            binding.ppivTracker.onClick { startActivityForResult(FeedbackChooseTrackersActivity.createIntent(this, feedbackData.images.toTypedArray()), REQUEST_TRACKERS) }
            // Preselect the first pet that has a tracker
            val trackerPet = user.allPets.first { it.hasTracker() }
            val trackers = arrayListOf<String>(trackerPet.identity)
            trackerIdentity = trackerPet.identity
            // For the tracker type, `feedbackData.images` carries tracker identities rather than
            // photos; the photos are passed separately from `photoAdapter.photos` at submit time.
            feedbackData.images = trackers
        } else {
            binding.tvTrackerTitle.visibility = View.GONE
            binding.ppivTracker.visibility = View.GONE
            binding.tvTrackerTitleRedPoint.visibility = View.GONE
        }
        binding.rvAttachmentPhotos.isNestedScrollingEnabled = false
        // Four-column grid for the photo thumbnails.
        binding.rvAttachmentPhotos.layoutManager = GridLayoutManager(this, 4, RecyclerView.VERTICAL, false)
        photoAdapter.bindToRecyclerView(binding.rvAttachmentPhotos)
        // The grid starts with a single null entry, while the attached photos themselves are read
        // from `photoAdapter.photos`.
        photoAdapter.setNewData(listOf(null))
        photoAdapter.addPhotoListener = { showSelectPhotoDialog() }
        // The viewer receives the whole current photo list and the tapped position; its result
        // replaces the list in `onActivityResult`.
        photoAdapter.itemClickListener = { _, position -> startActivityForResult(FeedbackViewPhotoActivity.createIntent(this, photoAdapter.photos.toTypedArray(), position), REQUEST_PHOTO) }
        binding.tvFeedbackTextCount.text = binding.etFeedback.text.length.toString() + "/200"
        // Contact sharing starts switched on, so `updatePermissionState` below pre-fills the
        // account email when it is valid.
        with(feedbackData) { isSubmitted = true }
        binding.vTouchFeedbackPermission.onClick {
            // Each tap flips the flag and then re-syncs the checkbox, the field's enabled state
            // and its contents.
            with(feedbackData) { isSubmitted = !isSubmitted }
            updatePermissionState()
        }
        binding.etUserContract.setMaxContentLength(100)
        updateTrackerTitle()
        updatePermissionState()
        binding.tvSendFeedback.onClick { submitFeedback() }
        // Every edit re-evaluates the send button and refreshes the counter; a null text counts as
        // 0, giving "0/200".
        binding.etFeedback.addTextChangedCallback { s, _, _, _ ->
            s?.length
            updateSendButton()
            binding.tvFeedbackTextCount.text = (s?.length ?: 0).toString() + "/200"
        }
        binding.etUserContract.editText.addTextChangedCallback { _, _, _, _ -> }
    }

    /**
     * Mirrors `isSubmitted` onto the checkbox and the contact field. When it is on, the account is
     * filled in only if it passes the email check. When it is off, the field is cleared and, on
     * API 23+ where `View.foreground` exists, covered with a grey overlay.
     */
    private fun updatePermissionState() {
        binding.ivFeedbackPermission.isSelected = feedbackData.isSubmitted
        binding.etUserContract.editText.isEnabled = feedbackData.isSubmitted
        if (feedbackData.isSubmitted) {
            val account = user.account
            if (UserProfileChecker.isValidEmail(account)) {
                binding.etUserContract.editText.setText(account)
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) binding.etUserContract.foreground = null
        } else {
            binding.etUserContract.editText.setText("")
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) binding.etUserContract.foreground = ColorDrawable(Color.parseColor("#E3E3E3"))
        }
    }

    /**
     * Also refreshes the send button, because the tracker selection affects whether sending is
     * allowed. For example, images ["A1", "B2"] where A1 belongs to a pet named Rex gives the
     * title "Rex(A1)/B2".
     */
    private fun updateTrackerTitle() {
        updateSendButton()
        val allTitle = feedbackData.images.map {
            val pet = user.getBasePetByIdentity(it)
            if (pet != null) {
                pet.name + "(" + it + ")"
            } else it
        }.joinToString("/")
        if (feedbackType == FeedbackType.tracker()) binding.ppivTracker.setTitle(allTitle)
    }

    private fun showSelectPhotoDialog() {
        val bottomSheetItemDialog = BottomSheetItemDialog.newInstance(null, getTextArray(R.array.pick_photo_types).toList())

        // Item 0 opens the camera; any other index opens the gallery picker.
        bottomSheetItemDialog.setOnItemClickListener { index, _ ->
            when (index) {
                0 -> {
                    takePhotoView.startTakePhoto() //拍照
                }

                else -> {
                    // Requests only the remaining capacity; for example, with 3 photos already
                    // attached the picker is asked for 5.
                    pickPhotoView.pickPhoto(MAX_PHOTOS - photoAdapter.photos.size) //最多高传8张
                }
            }
        }

        bottomSheetItemDialog.showDialog(supportFragmentManager)
    }

    /**
     * Returns silently on blank content. The email is required and validated only while contact
     * sharing is on; a failed check shows a toast and stops before the loading dialog appears.
     */
    private fun submitFeedback() {
        val content = binding.etFeedback.text.toString()
        if (content.isBlank()) {
            return
        }
        with(feedbackData) {
            if (isSubmitted) {
                val email = binding.etUserContract.editText.text.toString().trim()
                when {
                    email.isBlank() -> {
                        showToast(R.string.content_contact_details)
                        return
                    }

                    !UserProfileChecker.isValidEmail(email) -> {
                        showToast(getString2(R.string.user_register_email_invalid))
                        return
                    }

                    else -> this.email = email
                }
            }
            this.content = content
        }
        // The dialog is hidden again by either the success observer or the error observer set up
        // in `initContent`.
        loadingDialogHolder.showLoadingDialog()
        feedbackViewModel.submit(feedbackData, uploadFileViewModel, photoAdapter.photos)

    }

    fun updateSendButton() {
        // Sending requires non-blank text and, for the tracker type, at least one selected
        // tracker. For example, the tracker type with text but an empty selection leaves the
        // button disabled and grey.
        val enable = binding.etFeedback.text.toString().isNotBlank() && !(feedbackType == FeedbackType.tracker() && feedbackData.images.isEmpty())
        binding.tvSendFeedback.isEnabled = enable
        binding.tvSendFeedback.setTextColor(if (enable) getColor2(R.color.white) else Color.parseColor("#848484"))
        binding.tvSendFeedback.background = getDrawableRes(if (enable) R.drawable.bg_active_button else R.drawable.bg_grey_button)
    }

    /**
     * Re-applies the page colours; `initContent` triggers it with `dispatchUpdate(true)`, and it
     * passes `isInit` on to the tracker item.
     */
    override fun onPostUpdate(isInit: Boolean) {
        super.onPostUpdate(isInit)
        darkUtils.applyToolbarBackground(binding.tbTitle)
        binding.clRoot.setBackgroundColor(darkUtils.getPageBackgroundColor())

        // 宠物追踪器部分
        binding.tvTrackerTitle.setTextColor(darkUtils.getTextPrimaryColor())
        binding.ppivTracker.applyTheme(isInit)

        // 反馈详情部分
        binding.tvFeedbackDetailsTitle.setTextColor(darkUtils.getTextPrimaryColor())
        binding.vBgFeedBack.setBackgroundColor(darkUtils.getCardColor())
        binding.etFeedback.setTextColor(darkUtils.getTextPrimaryColor())
        binding.etFeedback.setHintTextColor(darkUtils.getTextAlpha60Color())

        binding.tvFeedbackTextCount.setTextColor(darkUtils.getTextAlpha60Color())
        binding.tvAttachmentPhotosTitle.setTextColor(darkUtils.getTextPrimaryColor())
        binding.rvAttachmentPhotos.setBackgroundColor(darkUtils.getCardColor())

        // 联系方式和隐私权限
        binding.tvContactDetailTitle.setTextColor(darkUtils.getTextPrimaryColor())
        binding.etUserContract.applyTheme(true)
        binding.etUserContract.setBackgroundColor(darkUtils.getCardColor())
        binding.tvFeedbackPermission.setTextColor(darkUtils.getTextPrimaryColor())
    }

    override fun initContent(savedInstanceState: Bundle?) {
        val type = feedbackType
        if (type == null) {
            finish()
            return
        }
        // The feedback type's tag is stored as the record's `contact` value before anything else
        // is filled in.
        feedbackData.contact = type.tag
        // Both photo helpers are attached before `initView`, so the dialog's camera and gallery
        // actions have an activity to work with.
        takePhotoView.attachActivity(this)
        pickPhotoView.attachActivity(this)

        initView()

        // On the success tag, `debugLogViewModel.uploadWithCallback` runs next, and the loading
        // dialog is closed and the screen finished only inside its callback.
        feedbackViewModel.tagSuccess.observe(this) {
            when(it.tag) {
                "UploadFeedbackSuccess" -> {
                    debugLogViewModel.uploadWithCallback {
                        loadingDialogHolder.hideLoadingDialog()
                        showToast(R.string.success_send_feedback)
                        finish()
                    }
                }
            }
        }

        // On the error tag, the stack trace is logged, the dialog is hidden and the error message
        // is shown; the screen stays open so the user can retry.
        feedbackViewModel.tagError.observe(this) {
            val tag = it.tag
            val throwable = it.throwable
            when(tag) {
                "UploadFeedbackError" -> {
                    AppLog.d(tag, AppLog.getStackTraceString2(throwable))
                    loadingDialogHolder.hideLoadingDialog()
                    showToast(throwable.getErrorMessage())
                }
            }
        }

        dispatchUpdate(true)
    }

    /**
     * Back presses are consumed and routed to the same exit dialog as the toolbar navigation.
     */
    override fun onBackKeyIntercept(): Boolean {
        showExitDialog()
        return true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_TRACKERS && resultCode == Activity.RESULT_OK) {
            // The chooser's result replaces the previous selection entirely; the title and the
            // send button are then refreshed.
            feedbackData.images = FeedbackChooseTrackersActivity.parseResult(data).toList()
            updateTrackerTitle()
        }
        if (requestCode == REQUEST_PHOTO && resultCode == Activity.RESULT_OK) {
            // The viewer returns the full remaining list, so the adapter is cleared before the
            // photos are added back.
            photoAdapter.photos.clear()
            photoAdapter.addPhotos(FeedbackViewPhotoActivity.parseImages(data))
        }

        // Every result is offered to the camera helper regardless of request code; a non-null pair
        // means a photo was taken, and its second element is wrapped as a file image.
        val type = takePhotoView.getPhotoResult(requestCode, resultCode, data)
        if (type != null) {
            photoAdapter.addPhoto(ImageWrapper.FileImage(type.second))
        }

        // The gallery helper likewise inspects every result, and the URIs it returns are wrapped
        // and appended to the grid.
        val photoAddResult = pickPhotoView.parseResultUris(requestCode, resultCode, data)
        photoAdapter.addPhotos(photoAddResult.map { ImageWrapper.UriImage(it) })
    }

    private fun showExitDialog() {
        exitDialogHolder.showExitDialogFor(this)
    }
}
