/*
 * Shows the up to five voice clips stored on a pet's tracker, and lets the user record a new one,
 * edit one by tapping it, or delete one by long-pressing it. The screen starts in initContent,
 * which needs the pet and its tracker, wires the list and the view-model observers, and calls
 * loadData. A successful load, delete or resume redraws the list through refreshAudioList, which
 * always reads tracker.audios. Recording and editing run in P3AudioRecordActivity. Started from
 * the map or a safety zone, the screen opens the recorder at once, and onActivityResult then
 * decides whether to close.
 */
package com.rallavex.pawfit.mvp.ui.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import com.afollestad.materialdialogs.MaterialDialog
import com.rallavex.base.ext.onClick
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.base.BaseSimpleActivity
import com.rallavex.pawfit.common.util.DialogCompose
import com.rallavex.pawfit.databinding.ActivityPawfitVoiceBinding
import com.rallavex.pawfit.ext.bindDialogCompose
import com.rallavex.pawfit.ext.disableChangeAnimations
import com.rallavex.pawfit.ext.getCurrentUserRecord
import com.rallavex.pawfit.ext.getDarkUtils
import com.rallavex.pawfit.ext.getErrorMessage
import com.rallavex.pawfit.ext.getNextAudioIndex
import com.rallavex.pawfit.ext.getString2
import com.rallavex.pawfit.ext.getTopActivity
import com.rallavex.pawfit.ext.showToastText
import com.rallavex.pawfit.ext.sizeSafe
import com.rallavex.pawfit.mvp.holder.LoadingDialogHolder
import com.rallavex.pawfit.mvp.model.jsonbean.AudioData
import com.rallavex.pawfit.mvp.ui.adapter.RvPawfitAudioAdapter
import com.rallavex.pawfit.mvp.ui.dialog.AppInfoDialogFragment
import com.rallavex.pawfit.mvp.ui.view.FixConstraintLayout
import com.rallavex.pawfit.mvp.viewmodel.P3PawfitVoiceViewModel
import com.rallavex.pawfit.mvp.viewmodel.PawfitVoiceViewModel
import com.rallavex.pawfit.point.UiPointor
import com.rallavex.pawfit.point.recordPoint
import com.orhanobut.logger.Logger
import org.koin.androidx.viewmodel.ext.android.viewModel

class P3PawfitVoiceActivity : BaseSimpleActivity(),
    UiPointor {

    companion object {
        private const val EXTRA_PID = "Pid"
        private const val EXTRA_FROM_MAP = "FromMap"
        private const val EXTRA_FROM_SAFETY_ZONE = "FromSafetyZone"
        /**
         * Used only by openAddAudio; its result can close this screen.
         */
        private const val REQUEST_CODE_RECORD = 0x555
        /**
         * Used for both new and edited clips. onActivityResult ignores this code, so the list is
         * redrawn in onResume when pet.requestPawfitVoice is set.
         */
        private const val REQUEST_CODE_ADD = 0x556

        @JvmStatic
        fun createIntent(
            context: Context,
            pid: Long,
            fromMap: Boolean = false,
            fromSafetyZone: Boolean = false
        ): Intent {
            return Intent(context, P3PawfitVoiceActivity::class.java).apply {
                putExtra(EXTRA_PID, pid)
                putExtra(EXTRA_FROM_MAP, fromMap)
                putExtra(EXTRA_FROM_SAFETY_ZONE, fromSafetyZone)
            }
        }
    }

    /**
     * Falls back to -1 when the extra is missing, and the pet lookup below uses that value.
     */
    private val pid by lazy { intent.getLongExtra(EXTRA_PID, -1) }

    private val pet by lazy {
        // May yield no pet, which initContent checks before any other setup.
        getCurrentUserRecord().getPetsById(pid)
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_pawfit_voice
    }

    private val binding: ActivityPawfitVoiceBinding by lazy {
        // Inflated through the binding's static inflate(LayoutInflater) method
        ActivityPawfitVoiceBinding::class.java.getMethod("inflate", LayoutInflater::class.java)
            .invoke(null, layoutInflater) as ActivityPawfitVoiceBinding
    }

    override fun createView(): FixConstraintLayout {
        return binding.root
    }

    private fun initTitle() {
        binding.tbTitle.setupNavigation()
        binding.tbTitle.setupTitle()
        binding.tbTitle.setNavigationOnClickListener {
            finish()
        }
        binding.ivAdd.onClick {
            // When getNextAudioIndex returns null the tap does nothing. Otherwise, with two clips
            // saved, the new clip is passed as number 3 together with the free index.
            tracker.getNextAudioIndex()?.let { index ->
                recordPoint("clk_pawfit_voice_add_voice")
                runOnce {
                    startActivityForResult(
                        P3AudioRecordActivity.createIntent(
                            this,
                            pid,
                            tracker.audios.size + 1,
                            index.toLong()
                        ), REQUEST_CODE_ADD
                    )
                }
            }
        }
    }

    private val audioAdapter by lazy { RvPawfitAudioAdapter(false) }

    private val tracker by lazy {
        // Safe to read only after initContent has returned early when pet or tracker is null;
        // earlier access would throw.
        pet.tracker!!
    }

    private fun initRecyclerView() {
        initTitle()
        // Change animations are off, so rows refreshed by setNewData or notifyDataSetChanged don't
        // flash.
        binding.rvVoice.disableChangeAnimations()
        audioAdapter.bindToRecyclerView(binding.rvVoice)
        binding.rvVoice.isNestedScrollingEnabled = false
    }

    private val loadingDialogHolder by lazy {
        // Shares dialogCompose with the long-press menu. The holder is destroyed in onRecycle.
        LoadingDialogHolder(this, dialogCompose)
    }

    private fun observeViewModel() {

        // The LiveData is shared by tag, so only the delete result is handled here, and any other
        // tag is ignored.
        p3ViewModel.successLiveData.observe(this) { success ->
            if (success.tag == "SUCCESS_DELETE_PAWFIT_AUDIO") {
                loadingDialogHolder.hideLoadingDialog()
                // The tracker's audio list is re-read, so the deleted clip disappears and the add
                // button may reappear.
                refreshAudioList()
            }
        }
        p3ViewModel.throwableLiveData.observe(this) { tagThrowable ->
            val tag = tagThrowable.tag
            val e = tagThrowable.throwable
            if (tag == "ERROR_DELETE_PAWFIT_AUDIO") {
                loadingDialogHolder.hideLoadingDialog()
                showToastText(e.getErrorMessage())
            }
        }
    }

    private fun refreshAudioList() {

        val audios = tracker.audios

        binding.tvVoiceSize.text =
            String.format(getString2(R.string.title_voice_size), audios.sizeSafe, 5)

        audioAdapter.setNewData(audios)
        // Listeners are set again on every refresh so that their lambdas use the current pid and
        // tracker. The position is 0-based, so the first row opens as clip number 1, with the
        // clip's id as its index.
        audioAdapter.setOnAudioClickListener { data, position ->
            runOnce {
                startActivityForResult(
                    P3AudioRecordActivity.createIntent(
                        this,
                        pid,
                        position + 1,
                        data.id.toLong(),
                        data
                    ), REQUEST_CODE_ADD
                )
            }
        }

        audioAdapter.setOnAudioLongClickListener { data, position ->
            showAudioMenu(data)
            true
        }
        // At 5 or more clips the add button is hidden, which is the only limit on adding from this
        // screen.
        binding.ivAdd.visibility = if (tracker.audios.size >= 5) View.GONE else View.VISIBLE
    }

    private fun confirmDeleteAudio(data: AudioData) {
        AppInfoDialogFragment.Builder()
            .setContentRes(R.string.content_delete_audio)
            .setPositiveRes(R.string.Delete)
            .setPositiveListener {
                loadingDialogHolder.showLoadingDialog()
                // The loading dialog stays open until the success or error observer for the delete
                // tag hides it.
                p3ViewModel.deleteAudio(tracker, data)
            }
            .setNegativeRes(R.string.Cancel)
            .build2()
            .showDialog(supportFragmentManager)
    }

    private val dialogCompose = DialogCompose()

    private fun showAudioMenu(data: AudioData) {
        MaterialDialog.Builder(this).items(R.array.items_delete).theme(
            getDarkUtils().dialogTheme
        )
            .itemsCallback { materialDialog, view, i, charSequence ->
                confirmDeleteAudio(data)
            }.build().apply {
                // Attaching the menu to dialogCompose ties it to the same dialog group as the
                // loading dialog.
                bindDialogCompose(dialogCompose)
                show()
            }
    }

    private val fromMap: Boolean by lazy {
        intent.getBooleanExtra(EXTRA_FROM_MAP, false)
    }

    private val fromSafetyZone: Boolean by lazy {
        intent.getBooleanExtra(EXTRA_FROM_SAFETY_ZONE, false)
    }

    private val p3ViewModel by viewModel<P3PawfitVoiceViewModel>()

    private val pawfitVoiceViewModel by viewModel<PawfitVoiceViewModel>()


    private fun openAddAudio() {
        // Runs only when the screen is opened from the map or a safety zone, and then goes
        // straight to recording. If no audio index is free, nothing starts and the page stays
        // open.
        if (fromMap || fromSafetyZone) {
            tracker.getNextAudioIndex()?.let { index ->
                startActivityForResult(
                    P3AudioRecordActivity.createIntent(
                        this,
                        pid,
                        tracker.audios.size + 1,
                        index.toLong()
                    ), REQUEST_CODE_RECORD
                )
            }
        }
    }

    override fun onPostUpdate(isInit: Boolean) {
        super.onPostUpdate(isInit)
        getDarkUtils().applyToolbarBackground(binding.tbTitle)
        binding.clRoot.setBackgroundColor(getDarkUtils().getPageBackgroundColor())
        binding.vLoading.setBackgroundColor(getDarkUtils().getPageBackgroundColor())
        binding.tvVoiceSize.setTextColor(getDarkUtils().getTextAlpha60Color())
        binding.tvAudioInfoText.setTextColor(getDarkUtils().getTextAlpha60Color())
        getDarkUtils().tintImage(binding.ivAudioTip, darkColor = getDarkUtils().getImageTint())
        // On a later update, rather than the first one, existing rows are redrawn so they pick up
        // the new dark-mode colours.
        if (!isInit) audioAdapter.notifyDataSetChanged()
    }


    override fun initContent(savedInstanceState: Bundle?) {
        // Without a pet or tracker the page closes before anything reads the tracker.
        if (pet?.tracker == null) {
            finish()
            return
        }
        // The add button stays hidden until the first successful load calls refreshAudioList,
        // which sets its real visibility.
        binding.ivAdd.visibility = View.GONE
        initRecyclerView()
        observeViewModel()
        openAddAudio()
        binding.fevInfo.icon.setImageResource(R.drawable.ic_float_reload)
        binding.fevInfo.setOnRefreshClickListener {
            loadData()
        }
        loadData()
        dispatchUpdate(true)
    }


    fun loadData() {
        // Hides any earlier error banner so a retry starts clean. The reload icon set in
        // initContent calls this method again.
        binding.fevInfo.animateHide()
        pawfitVoiceViewModel.loadAudios(pet, doOnError = {
            if (it == null) {
                binding.vLoading.visibility = View.GONE
                refreshAudioList()
            } else {
                binding.fevInfo.show(it.getErrorMessage())
            }
        }) {
            // The trailing lambda reports busy state and toggles the shared loading dialog.
            if (it) {
                loadingDialogHolder.showLoadingDialog()
            } else {
                loadingDialogHolder.hideLoadingDialog()
            }
        }
    }

    override fun getPageName(): String = "pawfit_voice"

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Logger.d("onActivityResult requestCode = ${requestCode.toString(16)}, result = ${resultCode}")
        // Only a successful recording started from the map keeps this page open
        if (requestCode == REQUEST_CODE_RECORD && (Activity.RESULT_OK != resultCode || !fromMap)) {
            finish()
        }
    }

    override fun onResume() {
        super.onResume()
        // Redraws from the tracker's list when requestPawfitVoice is set, such as after returning
        // from the recorder.
        if (pet.requestPawfitVoice) {
            refreshAudioList()
        }
    }



    override fun onRecycle() {
        kotlin.run {
            val top = getTopActivity()
            // If another instance of this screen is on top, it still needs the tracker's BLE link,
            // so the holder is kept. Otherwise it is released under the TAG_AUDIO tag.
            if (top !is P3PawfitVoiceActivity) {
                app.p3BleManager.releaseP3BleHolder(pet.identity, "TAG_AUDIO")
            }
        }
        loadingDialogHolder.destroy()
        super.onRecycle()
    }
}
