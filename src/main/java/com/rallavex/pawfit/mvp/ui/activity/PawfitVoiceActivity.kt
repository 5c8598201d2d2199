/*
 * Shows and manages a pet tracker's recorded voice clips. It resolves the pet from the pid intent
 * extra, loads the clips through PawfitVoiceViewModel, and lists them in a RecyclerView with a
 * count against a cap of 5. Tapping a clip or the add button opens BaseAudioRecordActivity for a
 * result. A long press leads to a delete confirmation, which the audio presenter answers through
 * showSuccess or showFail, and the quota presenter fills the limit tip through showQuota.
 * initContent must pass its tracker check first, because most members read pet and tracker without
 * further null checks.
 */
package com.rallavex.pawfit.mvp.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.afollestad.materialdialogs.MaterialDialog
import com.rallavex.base.ext.onClick
import com.rallavex.pawfit.common.base.BaseSimpleActivity
import com.rallavex.pawfit.common.util.DialogCompose
import com.rallavex.pawfit.R
import com.rallavex.pawfit.databinding.ActivityPawfitVoiceBinding
import com.rallavex.pawfit.ext.bindDialogCompose
import com.rallavex.pawfit.ext.disableChangeAnimations
import com.rallavex.pawfit.ext.getColor2
import com.rallavex.pawfit.ext.getCurrentUserRecord
import com.rallavex.pawfit.ext.getDarkUtils
import com.rallavex.pawfit.ext.getDrawableRes
import com.rallavex.pawfit.ext.getErrorMessage
import com.rallavex.pawfit.ext.getNextAudioIndex
import com.rallavex.pawfit.ext.getString2
import com.rallavex.pawfit.ext.showToast
import com.rallavex.pawfit.ext.sizeSafe
import com.rallavex.pawfit.ext.tint
import com.rallavex.pawfit.mvp.contract.AudioQuotaContract
import com.rallavex.pawfit.mvp.contract.PawfitAudioContract
import com.rallavex.pawfit.mvp.holder.LoadingDialogHolder
import com.rallavex.pawfit.mvp.model.jsonbean.AudioData
import com.rallavex.pawfit.mvp.ui.adapter.RvPawfitAudioAdapter
import com.rallavex.pawfit.mvp.ui.dialog.AppInfoDialogFragment
import com.rallavex.pawfit.mvp.viewmodel.PawfitVoiceViewModel
import com.rallavex.pawfit.point.UiPointor
import com.rallavex.pawfit.point.recordPoint
import com.orhanobut.logger.Logger
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

class PawfitVoiceActivity : BaseSimpleActivity(), UiPointor, AudioQuotaContract.IView,
    PawfitAudioContract.IView {


    private lateinit var binding: ActivityPawfitVoiceBinding

    /**
     * Falls back to -1 when the extra is absent; initContent then finishes if no pet with a
     * tracker is found for that id.
     */
    private val pid by lazy { intent.getLongExtra(PID_KEY, -1) }

    /**
     * Looked up once, on first access, from the current user record.
     */
    private val pet by lazy { getCurrentUserRecord().getPetsById(pid) }

    override fun getLayoutResId(): Int = R.layout.activity_pawfit_voice

    private val adapter by lazy { RvPawfitAudioAdapter() }

    /**
     * Throws if the tracker is null; initContent finishes the activity before any path here reads
     * it.
     */
    private val tracker by lazy { pet.tracker!! }

    /**
     * Lazy, so dialogCompose, declared below, is already initialised when the holder is built.
     */
    private val loadingDialogHolder by lazy { LoadingDialogHolder(this, dialogCompose) }

    /**
     * Shared by the loading dialog holder and the long-press menu through bindDialogCompose.
     */
    private val dialogCompose = DialogCompose()

    private val fromMap by lazy { intent.getBooleanExtra(FROM_MAP_KEY, false) }

    /**
     * Injected with this activity as a parameter, so the presenter can call back into the
     * AudioQuotaContract.IView methods below.
     */
    private val quotaPresenter: AudioQuotaContract.Presenter by inject { parametersOf(this) }

    private val pawfitAudioPresenter: PawfitAudioContract.Presenter by inject { parametersOf(this) }

    private val viewModel by viewModel<PawfitVoiceViewModel>()

    private val fromSafetyZone by lazy {
        intent.getBooleanExtra(
            FROM_SAFETY_ZONE_KEY,
            false
        )
    }

    private var tipShown = false

    companion object {

        private const val PID_KEY = "Pid"

        private const val FROM_MAP_KEY = "FromMap"

        private const val FROM_SAFETY_ZONE_KEY = "FromSafetyZone"

        /**
         * Used for the recording started directly on launch by openAddAudio; onActivityResult
         * treats it differently from REQUEST_RECORD_AUDIO.
         */
        private const val REQUEST_ADD_AUDIO = 0x555

        private const val REQUEST_RECORD_AUDIO = 0x556

        @JvmStatic
        fun buildIntent(context: Context, pid: Long, fromMap: Boolean = false, fromSafetyZone: Boolean = false) =
            Intent(context, PawfitVoiceActivity::class.java).apply {
                putExtra(PID_KEY, pid)
                putExtra(FROM_MAP_KEY, fromMap)
                putExtra(FROM_SAFETY_ZONE_KEY, fromSafetyZone)
            }
    }

    private fun initTitle() {
        binding.tbTitle.setupNavigation()
        binding.tbTitle.setupTitle()
        binding.tbTitle.setNavigationOnClickListener { finish() }
        binding.ivAdd.onClick {
            // A null next index cancels the click, so nothing is recorded and no recording screen
            // opens.
            val index = tracker.getNextAudioIndex() ?: return@onClick
            recordPoint("clk_pawfit_voice_add_voice")
            runOnce {
                startActivityForResult(
                    BaseAudioRecordActivity.createIntent(
                        this,
                        pid,
                        tracker.audios.size + 1,
                        index.toLong()
                    ), REQUEST_RECORD_AUDIO
                )
            }
        }
    }

    private fun initViews() {
        initTitle()
        binding.rvVoice.disableChangeAnimations()
        adapter.bindToRecyclerView(binding.rvVoice)
        binding.rvVoice.isNestedScrollingEnabled = false
        binding.ivAudioTip.setImageDrawable(getDrawableRes(R.drawable.ic_normal_tip)?.tint(getColor2(R.color.colorTextPrimaryBlackAlpha60)))
    }

    /**
     * The first callback receives null on success and an error otherwise. On an error, the loading
     * cover stays and the floating error view offers a retry. The second callback shows or hides
     * the loading dialog.
     */
    fun loadAudios() {
        binding.fevInfo.animateHide()
        viewModel.loadAudios(pet, {
            if (it == null) {
                binding.vLoading.visibility = View.GONE
                refreshData()
            } else {
                binding.fevInfo.show(it.getErrorMessage())
            }
        }, {
            if (it) {
                loadingDialogHolder.showLoadingDialog()
            } else {
                loadingDialogHolder.hideLoadingDialog()
            }
        })
    }


    private fun refreshData() {
        val voices = tracker.audios
        // Formats the clip count against the fixed maximum of 5.
        binding.tvVoiceSize.text = String.format(getString2(R.string.title_voice_size), voices.sizeSafe, 5)
        adapter.setNewData(voices)
        // Listeners are set again on every refresh, so each click sees the current adapter data.
        adapter.setOnAudioClickListener { item, position ->
            runOnce {
                startActivityForResult(
                    BaseAudioRecordActivity.createIntent(
                        this,
                        pid,
                        position + 1,
                        item.index,
                        item
                    ), REQUEST_RECORD_AUDIO
                )
            }
        }
        adapter.setOnAudioLongClickListener { item, _ ->
            showAudioMenu(item)
            // Returning true consumes the long press, so it does not also fire as a normal click.
            true
        }
        // The add button is hidden once the tracker holds 5 clips, which matches the cap shown in
        // the count.
        binding.ivAdd.visibility = if (tracker.audios.size >= 5) View.GONE else View.VISIBLE
    }

    private fun deleteAudio(audio: AudioData) {
        AppInfoDialogFragment.Builder()
            .setContentRes(R.string.content_delete_audio)
            .setPositiveRes(R.string.Delete)
            .setPositiveListener {
                // The dialog stays up until the presenter reports back through showSuccess or
                // showFail.
                loadingDialogHolder.showLoadingDialog()
                pawfitAudioPresenter.deleteAudio(tracker, audio)
            }
            .setNegativeRes(R.string.Cancel)
            .build2().showDialog(supportFragmentManager)
    }

    private fun showAudioMenu(audio: AudioData) {
        val dialog = MaterialDialog.Builder(this).theme(getDarkUtils().dialogTheme)
            .items(R.array.items_delete)
            .itemsCallback { _: MaterialDialog?, _: View?, _: Int, _: CharSequence? ->
                deleteAudio(
                    audio
                )
            }.build()
        dialog.bindDialogCompose(dialogCompose)
        dialog.show()
    }

    private fun openAddAudio() {
        // Launches from the map or the safety zone skip the list and go straight to recording a
        // new clip.
        if (fromMap || fromSafetyZone) {
            val index = tracker.getNextAudioIndex() ?: return
            startActivityForResult(
                BaseAudioRecordActivity.createIntent(
                    this,
                    pid,
                    tracker.audios.size + 1,
                    index.toLong()
                ), REQUEST_ADD_AUDIO
            )
        }
    }

    private fun loadQuota() {
        quotaPresenter.queryQuota()
    }

    override fun createView(): View {
        binding = ActivityPawfitVoiceBinding.inflate(layoutInflater)
        return binding.root
    }

    /**
     * Disposes both presenters and the loading dialog before the base teardown.
     */
    override fun onRecycle() {
        loadingDialogHolder.destroy()
        quotaPresenter.dispose()
        pawfitAudioPresenter.dispose()
        super.onRecycle()
    }

    override fun onPostUpdate(isInit: Boolean) {
        super.onPostUpdate(isInit)
        getDarkUtils().applyToolbarBackground(binding.tbTitle)
        binding.clRoot.setBackgroundColor(getDarkUtils().getPageBackgroundColor())
        binding.vLoading.setBackgroundColor(getDarkUtils().getPageBackgroundColor())
        binding.tvVoiceSize.setTextColor(getDarkUtils().getTextAlpha60Color())
        binding.tvAudioInfoText.setTextColor(getDarkUtils().getTextAlpha60Color())
        getDarkUtils().tintImage(binding.ivAudioTip, darkColor = getDarkUtils().getImageTint())
        // On later theme updates, the rows are redrawn so they pick up the new colours. The
        // initial pass skips this.
        if (!isInit) {
            adapter.notifyDataSetChanged()
        }
    }

    override fun initContent(savedInstanceState: Bundle?) {
        // Without a tracker, the screen closes before any view setup or loading starts.
        if (pet?.tracker == null) {
            finish()
            return
        }
        // Kept hidden until refreshData decides from the loaded clip count.
        binding.ivAdd.visibility = View.GONE
        initViews()
        openAddAudio()
        loadQuota()
        binding.fevInfo.icon.setImageResource(R.drawable.ic_float_reload)
        binding.fevInfo.setOnRefreshClickListener {
            loadAudios()
        }
        loadAudios()
        dispatchUpdate(true)
    }

    override fun getPageName(): String {
        return "pawfit_voice"
    }

    override fun showQuota(num: Int) {
        tipShown = true
        binding.ivAudioTip.visibility = View.VISIBLE
        binding.tvAudioInfoText.visibility = View.VISIBLE
        binding.tvAudioInfoText.text = String.format(getString2(R.string.tip_voice_limit), num)
    }

    /**
     * Only the delete failure tag is handled, and its message is shown only when it is not null.
     */
    override fun showFail(tag: String, msg: String?) {
        when (tag) {
            "PawfitAudioDeleteFail" -> {
                loadingDialogHolder.hideLoadingDialog()
                msg?.let { showToast(it) }
            }
        }
    }

    override fun showSuccess(tag: String, msg: String?) {
        when (tag) {
            "PawfitAudioDeleteSuccess" -> {
                loadingDialogHolder.hideLoadingDialog()
                // Rebuilds the list, count and add button from tracker.audios.
                refreshData()
            }
        }
    }

    override fun showUnsupportedVoice() {
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Logger.d("onActivityResult requestCode = ${requestCode.toString(16)}, result = $resultCode")
        // Only the two request codes above are handled; any other code just goes to the base
        // class.
        when (requestCode) {
            REQUEST_RECORD_AUDIO -> {
                if (resultCode == RESULT_OK) {
                    loadQuota()
                }
            }
            REQUEST_ADD_AUDIO -> {
                // The screen stays open only for a successful recording launched from the map. A
                // cancelled recording, or any result when launched from the safety zone, closes
                // it.
                if (resultCode == RESULT_OK && fromMap) {
                    loadQuota()
                } else {
                    finish()
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // When the pet is flagged, the list is rebuilt on every return to the screen, for example
        // after a recording.
        if (pet.requestPawfitVoice) {
            refreshData()
        }
    }
}
