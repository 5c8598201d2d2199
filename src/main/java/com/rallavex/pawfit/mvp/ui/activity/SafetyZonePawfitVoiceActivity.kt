/*
 * Lets the user pick which recorded voice clip a pet's safety zone uses, or turn the voice off,
 * and hands the choice back to the caller as a RESULT_OK Intent. The pet is looked up from the pid
 * extra and the earlier choice from the last-selected extra. refreshStatus then shows either an
 * empty screen that leads to recording, or a switch with a voice list. Tapping a clip stops any
 * playback, plays the clip through AudioPlayerViewModel (with a loading dialog when no local file
 * exists) and writes its id into one shared result Intent. Download outcomes come back through the
 * view model's LiveData, which closes the dialog.
 */
package com.rallavex.pawfit.mvp.ui.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import com.rallavex.base.ext.onClick
import com.rallavex.base.utils.AppLog
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.base.BaseViewBindingActivity
import com.rallavex.pawfit.databinding.ActivitySafetyZonePawfitVoiceBinding
import com.rallavex.pawfit.ext.darkUtils
import com.rallavex.pawfit.ext.getCurrentUserRecord
import com.rallavex.pawfit.ext.getErrorMessage
import com.rallavex.pawfit.ext.getString2
import com.rallavex.pawfit.ext.isTR3OrAbove
import com.rallavex.pawfit.ext.showToastText
import com.rallavex.pawfit.mvp.holder.LifeCycleLoadingDialogHolder
import com.rallavex.pawfit.mvp.model.jsonbean.TagSuccess
import com.rallavex.pawfit.mvp.model.jsonbean.TagThrowable
import com.rallavex.pawfit.mvp.model.room.record.PetRecord
import com.rallavex.pawfit.mvp.model.room.record.TrackerRecord
import com.rallavex.pawfit.mvp.model.room.record.UserRecord
import com.rallavex.pawfit.mvp.ui.adapter.SafetyZoneVoiceAdapter
import com.rallavex.pawfit.mvp.ui.view.SwitchProfileItemView
import com.rallavex.pawfit.mvp.viewmodel.AudioPlayerViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel

class SafetyZonePawfitVoiceActivity : BaseViewBindingActivity<ActivitySafetyZonePawfitVoiceBinding>() {
    companion object {
        private const val PID_EXTRA = "Pid"
        private const val LAST_SELECTED_EXTRA = "LastSelected"

        const val AUDIO_ID_EXTRA = "AudioId"

        /**
         * The caller passes the pet id and the audio id chosen before; initContent preselects that
         * id only if it still matches one of the pet's audios.
         */
        fun createIntent(context: Context, pid: Long, last_selected: Long): Intent {
            return Intent(context, SafetyZonePawfitVoiceActivity::class.java).apply {
                putExtra(PID_EXTRA, pid)
                putExtra(LAST_SELECTED_EXTRA, last_selected)
            }
        }

        /**
         * Yields null only for a null Intent; when the extra is absent, getLongExtra returns 0L
         * instead, so a result with the voice turned off reads as 0.
         */
        fun getAudioIdFromIntent(data: Intent?): Long? {
            return data?.getLongExtra(AUDIO_ID_EXTRA, 0L) ?: null
        }
    }


    private lateinit var tracker: TrackerRecord
    /**
     * 0L means no clip is chosen; the switch listener resets it to 0L whenever the switch is
     * toggled.
     */
    private var selectedAudioId: Long = 0L
    /**
     * Drives both the switch state and whether refreshVoiceList fills or empties the list.
     */
    private var hasSelection: Boolean = false
    private lateinit var pet: PetRecord
    private val userRecord: UserRecord by lazy {
        getCurrentUserRecord()
    }

    private val safetyZoneVoiceAdapter: SafetyZoneVoiceAdapter by lazy { SafetyZoneVoiceAdapter() }
    /**
     * One Intent is reused, so each setResult call carries only the latest choice or its removal.
     */
    private val resultIntent: Intent = Intent()

    /**
     * Defaults to 0L when the caller gave no earlier choice.
     */
    private val lastSelectedId: Long by lazy { intent.getLongExtra(LAST_SELECTED_EXTRA, 0L) }

    private val audioPlayerViewModel: AudioPlayerViewModel by viewModel()

    private val loadingDialogHolder: LifeCycleLoadingDialogHolder by lazy { LifeCycleLoadingDialogHolder(this) }

    override fun initContent(savedInstanceState: Bundle?) {
        // A pid missing from the current user's pets (the default is -1) or a pet with no tracker
        // ends the screen before any view is set up.
        pet = userRecord.getPetsById(intent.getLongExtra(PID_EXTRA, -1)) ?: run {
            finish()
            return
        }
        tracker = pet.tracker ?: run {
            finish()
            return
        }
        val audios = pet.audios

        // For example, audios with ids 3 and 7 and lastSelectedId 7 turn the switch on with 7
        // highlighted; lastSelectedId 9 leaves it off.
        hasSelection = audios.any { it.id == lastSelectedId }
        if (hasSelection) {
            selectedAudioId = lastSelectedId
            safetyZoneVoiceAdapter.selectedId = lastSelectedId
        }

        initViews()
        observeViewModel()
        refreshStatus()
        dispatchUpdate(true)
    }

    override fun onResume() {
        super.onResume()
        // Runs again when the user returns, for instance from the recording screen, so the empty
        // or list state is rebuilt.
        refreshStatus()
    }

    override fun onStop() {
        super.onStop()
        // Playback never continues once the screen is no longer visible.
        audioPlayerViewModel.stopPlay()
    }

    override fun onPostUpdate(isInit: Boolean) {
        super.onPostUpdate(isInit)
        darkUtils.applyToolbarBackground(binding.tbTitle)
        binding.clRoot.setBackgroundColor(darkUtils.getPageBackgroundColor())
        applyItemTheme(binding.spivSafetyZoneVoice)

        binding.tvTitlePawfitVoice.setTextColor(darkUtils.getTextAlpha60Color())

        binding.tvTipSafetyZoneVoice.setTextColor(darkUtils.getTextAlpha60Color())
        if (!isInit) {
            //刷新，防止系统切换深色模式，item没有更新的问题
            safetyZoneVoiceAdapter.notifyDataSetChanged()
        }

        binding.layoutSafetyZoneVoiceEmpty.clRoot.setBackgroundColor(
            darkUtils.getPageBackgroundColor()
        )
        binding.layoutSafetyZoneVoiceEmpty.tvNoRecording.setTextColor(
            darkUtils.getTextAlpha90Color()
        )
    }

    /**
     * 初始化基础的控件属性
     */
    private fun initViews() {
        binding.tbTitle.setupNavigation()
        binding.tbTitle.initStyle()
        binding.tbTitle.setNavigationOnClickListener { view ->
            onNavigationClick(view)
        }
        safetyZoneVoiceAdapter.bindToRecyclerView(binding.rvVoices)
    }

    private fun onNavigationClick(view: View) {
        finish()
    }

    private fun observeViewModel() {
        audioPlayerViewModel.errorLiveData.observe(this) { tagThrowable ->
            onDownloadError(tagThrowable)
        }

        audioPlayerViewModel.successLiveData.observe(this) { tagSuccess ->
            onDownloadSuccess(tagSuccess)
        }
    }

    /**
     * Only the "DownloadFileError" tag is handled; it closes the loading dialog that the select
     * listener opened and shows the error text. Other tags are ignored.
     */
    private fun onDownloadError(tag_throwable: TagThrowable) {
        val (tag, throwable) = tag_throwable            //TODo 完善错误
        when (tag) {
            "DownloadFileError" -> {
                loadingDialogHolder.hideLoadingDialog()
                showToastText(throwable.getErrorMessage())
            }

        }
    }

    /**
     * The dialog closes here once the file has arrived; playback itself is left to the view model.
     */
    private fun onDownloadSuccess(tag_success: TagSuccess) {
        val (tag) = tag_success
        when (tag) {
            "DownloadFileSuccess" -> {
                loadingDialogHolder.hideLoadingDialog()
            }
        }
    }

    /**
     * 更新界面的显示状态
     * 1.更新voice列表先显示隐藏，选中的小红点
     * 2.更新用户录制的所有声音列表（变化的是播放的状态）
     */
    private fun refreshStatus() {
        // If initContent finished early, pet is never assigned, and onResume would otherwise read
        // an uninitialised lateinit property.
        if (!::pet.isInitialized) {
            return
        }
        val audios = pet.audios ?: emptyList()
        if (audios.isEmpty()) {
            binding.layoutSafetyZoneVoiceEmpty.root.visibility = View.VISIBLE
            safetyZoneVoiceAdapter.setNewData(mutableListOf())
            safetyZoneVoiceAdapter.selectListener = null

            // Choosing later removes any audio id from the result before closing, so the caller
            // reads no clip.
            binding.layoutSafetyZoneVoiceEmpty.tvLaterOn.onClick {
                setSelectedAudioResult(selectedAudioId = null)
                finish()
            }

            binding.layoutSafetyZoneVoiceEmpty.tvRecordNow.onClick {
                // The recording screen is chosen by tracker generation; both are opened in
                // safety-zone mode.
                val targetIntent = if (pet.isTR3OrAbove()) {
                    P3PawfitVoiceActivity.createIntent(this, pet.pid, fromSafetyZone = true)
                } else {
                    PawfitVoiceActivity.buildIntent(this, pet.pid, fromSafetyZone = true)
                }

                runOnce {
                    startActivity(targetIntent)
                }
            }
        } else {
            binding.layoutSafetyZoneVoiceEmpty.root.visibility = View.GONE
            binding.spivSafetyZoneVoice.isVisible = true
            safetyZoneVoiceAdapter.setNewData(audios)
            // Each tap stops the current clip first, so only one plays at a time.
            safetyZoneVoiceAdapter.selectListener = setSelectListener@{ selectedId ->
                binding.fevInfo.hideImmediately()
                audioPlayerViewModel.stopPlay()
                //如果声音本地文件不存在
                val data = audios.firstOrNull { it.id == selectedId }
                if (data != null) {
                    //TODO 这里还有一个刚下载完，再播放
                    if (!audioPlayerViewModel.hasLocalFile(pet, data)) {
                        //TODO 待定，这里应该怎么优化
                        //如果远端也没有，提示用户
                        if (data.url.isNullOrEmpty() && pet.isTR3OrAbove()) {
                            // When the clip exists neither locally nor remotely on a TR3-or-above
                            // pet, the tip is shown and the highlight reverts to the previous
                            // selectedAudioId, so the result stays unchanged.
                            binding.fevInfo.show(getString2(R.string.tip_pawfit_voice_not_exists_in_remote), 1) {
                                binding.fevInfo.hideImmediately()
                            }
                            safetyZoneVoiceAdapter.selectedId = selectedAudioId
                            safetyZoneVoiceAdapter.notifyDataSetChanged()
                            return@setSelectListener
                        }
                        // Shown only when the file must be fetched first; the success or error
                        // observer hides it again.
                        loadingDialogHolder.showLoadingDialog()
                    }
                    audioPlayerViewModel.play(pet, data)
                }
                // Reached whenever the tap is not rejected, even if the id matches no audio, so
                // the result always follows the last accepted tap.
                selectedAudioId = selectedId
                setSelectedAudioResult(selectedAudioId = selectedId)
            }
            // Toggling in either direction clears the chosen clip and the result extra. Switching
            // on therefore shows the list with nothing highlighted, and the user must tap a clip
            // to set one.
            binding.spivSafetyZoneVoice.onCheckChangeListener = { becheck, onComplement ->
                AppLog.d("binding.spivSafetyZoneVoice.onCheckChangeListener = " + becheck)
                //保证不会被卡住
                onComplement.invoke(true)

                binding.fevInfo.hideImmediately()
                hasSelection = becheck
                selectedAudioId = 0L
                setSelectedAudioResult(selectedAudioId = null)
                refreshVoiceList()
                audioPlayerViewModel.stopPlay()
            }
            refreshVoiceList()
        }
    }

    private fun applyItemTheme(item: SwitchProfileItemView) {
        item.setItemBackground(darkUtils.getRippleBackground())
        item.setItemTextColor(darkUtils.getTextPrimaryColor())
        item.setDecLineColor(darkUtils.getDecLineColor())
    }

    private fun refreshVoiceList() {
        // Sets the switch without firing onCheckChangeListener, which would otherwise call back
        // into this method.
        binding.spivSafetyZoneVoice.setCheckedImmediatelyNoEvent(hasSelection)
        //hasSelection 绑定了标题
        binding.tvTitlePawfitVoice.isInvisible = !hasSelection
        val audios = pet.audios ?: emptyList()
        // With the switch on, the list is refilled with the current selection highlighted; with it
        // off, the list is emptied while the audios stay on the pet.
        if (hasSelection) {
            safetyZoneVoiceAdapter.selectedId = selectedAudioId
            safetyZoneVoiceAdapter.setNewData(audios)
        } else {
            //清空recyclerView
            safetyZoneVoiceAdapter.setNewData(mutableListOf())
        }
    }

    /**
     * A null id removes the extra rather than storing 0. Both branches still report RESULT_OK, so
     * leaving by the back arrow returns whatever was last written.
     */
    private fun setSelectedAudioResult(selectedAudioId: Long?) {
        if (selectedAudioId != null) {
            resultIntent.putExtra(AUDIO_ID_EXTRA, selectedAudioId)
        } else {
            resultIntent.removeExtra(AUDIO_ID_EXTRA)
        }
        setResult(Activity.RESULT_OK, resultIntent)
    }
}
