/*
 * Edits the message of one walk pet, named by the extras that createIntent or createIntentForWalk
 * write and resolved from the current user's record. The new message is written into the pet's
 * walkExtras before the save request, so updatePetReport sends it together with the ids of the
 * pet's markers. The view model answers through tagSuccess and tagError: success hides the loading
 * dialog and closes the screen, while an error restores the old message on the pet and shows a
 * toast, leaving the edited text in the field for another try.
 */
package com.rallavex.pawfit.mvp.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.rallavex.base.ext.onClick
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.base.BaseSimpleActivity
import com.rallavex.pawfit.databinding.ActivityWalkMessageEditBinding
import com.rallavex.pawfit.ext.findWalkPetFromIntent
import com.rallavex.pawfit.ext.getCurrentUserRecord
import com.rallavex.pawfit.ext.getErrorMessage
import com.rallavex.pawfit.ext.putEditReportPet
import com.rallavex.pawfit.ext.putWalkAndPet
import com.rallavex.pawfit.ext.showToastText
import com.rallavex.pawfit.mvp.holder.LoadingDialogHolder
import com.rallavex.pawfit.mvp.model.room.record.IWalkPet
import com.rallavex.pawfit.mvp.viewmodel.WalkPetReportViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * Edits the message of one pet in a walk report: the report being edited (createIntent) or a
 * saved walk (createIntentForWalk). The message is saved with the pet's report markers.
 */
class WalkMessageEditActivity : BaseSimpleActivity() {

    companion object {
        @JvmStatic
        fun createIntent(context: Context, pid: Long): Intent {
            return Intent(context, WalkMessageEditActivity::class.java).apply {
                putEditReportPet(pid)
            }
        }

        @JvmStatic
        fun createIntentForWalk(context: Context, walkId: Long, pid: Long): Intent {
            return Intent(context, WalkMessageEditActivity::class.java).apply {
                putWalkAndPet(walkId, pid)
            }
        }
    }

    private lateinit var binding: ActivityWalkMessageEditBinding

    /**
     * Null when the intent names no pet that the current user record knows; initContent then
     * closes the screen.
     */
    private val pet: IWalkPet? by lazy { getCurrentUserRecord().findWalkPetFromIntent(intent) }

    private val viewModel: WalkPetReportViewModel by viewModel()

    private val loadingDialogHolder by lazy { LoadingDialogHolder(this) }

    /**
     * The message as loaded, used both to skip saving when nothing changed and to put the pet back
     * after a failed save.
     */
    private var lastMessage = ""

    override fun getLayoutResId(): Int = R.layout.activity_walk_message_edit

    override fun createView(): View {
        binding = ActivityWalkMessageEditBinding.inflate(layoutInflater)
        return binding.root
    }

    override fun initContent(savedInstanceState: Bundle?) {
        val pet = pet ?: run {
            finish()
            return
        }
        binding.tbTitle.initStyle()
        binding.tbTitle.setNavigationOnClickListener { finish() }
        lastMessage = pet.walkExtras.message
        binding.etMessage.setText(lastMessage)
        binding.tvSave.onClick {
            // Trimmed before comparing, so "Good walk " against a stored "Good walk" counts as
            // unchanged and just closes.
            val message = binding.etMessage.text.toString().trim()
            if (message == lastMessage) {
                finish()
                return@onClick
            }
            loadingDialogHolder.showLoadingDialog()
            // The pet object itself is changed before the request, which is why the error handler
            // has to restore lastMessage.
            pet.walkExtras.message = message
            // Each marker is reduced to its id for the request.
            viewModel.updatePetReport(pet, pet.walkExtras.markers.map { it.id })
        }
        // Both observers are tied to this activity's lifecycle, and tags other than the expected
        // one are ignored.
        viewModel.tagSuccess.observe(this) {
            if (it.tag == WalkPetReportViewModel.SUCCESS_TAG) {
                loadingDialogHolder.hideLoadingDialog()
                finish()
            }
        }
        viewModel.tagError.observe(this) {
            if (it.tag == WalkPetReportViewModel.ERROR_TAG) {
                loadingDialogHolder.hideLoadingDialog()
                // The report kept on the server still has the old message.
                pet.walkExtras.message = lastMessage
                showToastText(it.throwable.getErrorMessage())
            }
        }
        dispatchUpdate(true)
    }
}
