/*
 * Lets the user choose which spoken audio parts (pet name, owner name, contact number, address) go
 * to a pet's tracker, shows a text summary of the chosen parts, and starts the upload after one or
 * two confirmation dialogs. It passes itself to UploadAudioModuleHolder, which performs the
 * upload, and implements the Shower callbacks that drive the button, progress and list lock. An
 * injected quota presenter reports how many uploads remain, and that count gates the update
 * button. initView starts the module holder before building views, and onCleanup disposes the
 * presenter, stops the holder and destroys the loading dialog. Subclasses can override pet,
 * createAudioSwitch, onUpdateStart and onUpdateFinished.
 */
package com.rallavex.pawfit.mvp.ui.fragment

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.base.BaseSimpleFragment
import com.rallavex.pawfit.databinding.FragmentPressForIdBinding
import com.rallavex.pawfit.ext.darkUtils
import com.rallavex.pawfit.ext.getCurrentUserRecord
import com.rallavex.pawfit.ext.getString2
import com.rallavex.pawfit.ext.isAudioUploading
import com.rallavex.pawfit.ext.isSpeak
import com.rallavex.pawfit.ext.isSpeakerWaiting
import com.rallavex.pawfit.ext.showToast
import com.rallavex.pawfit.ext.showToastRes
import com.rallavex.pawfit.mvp.contract.AudioQuotaContract
import com.rallavex.pawfit.mvp.contract.UploadAudioModuleContract
import com.rallavex.pawfit.mvp.holder.IUploadAudioModuleHolder
import com.rallavex.pawfit.mvp.holder.LoadingDialogHolder
import com.rallavex.pawfit.mvp.holder.UploadAudioModuleHolder
import com.rallavex.pawfit.mvp.model.jsonbean.AudioSwitch
import com.rallavex.pawfit.mvp.model.jsonbean.PressForIdItem
import com.rallavex.pawfit.mvp.ui.adapter.PressForIdAdapter
import com.rallavex.pawfit.mvp.ui.callback.HasEditListener
import com.rallavex.pawfit.mvp.ui.dialog.AppInfoDialogFragment
import com.rallavex.pawfit.point.setClickListener
import org.koin.android.ext.android.inject
import org.koin.core.parameter.parametersOf

open class UploadAudioFragment : BaseSimpleFragment(), UploadAudioModuleContract.Shower,
    AudioQuotaContract.IView, HasEditListener {
    /**
     * Always false, so HasEditListener callers never see this screen as holding edits.
     */
    override val isEditing: Boolean = false

    companion object {
        private const val ARG_PID = "Pid"
        @JvmStatic
        fun newInstance(pid: Long): UploadAudioFragment {
            val fragment = UploadAudioFragment()
            val args = Bundle()
            args.putLong(ARG_PID, pid)
            fragment.arguments = args
            return fragment
        }
    }

    private val pid by lazy { arguments?.getLong(ARG_PID)!! }

    /**
     * Throws if the current user record has no pet with this pid; open so a subclass can supply
     * the pet another way.
     */
    protected open val pet by lazy { getCurrentUserRecord().getPetsById(pid)!! }

    protected val user by lazy {
        getCurrentUserRecord()
    }

    private val moduleHolder by lazy {
        // Created on first access, which initView's start call triggers, so user and pet are
        // resolved by then.
        UploadAudioModuleHolder(act2, app, this, user, pet, false)
    }

    private val loadingDialogHolder by lazy {
        LoadingDialogHolder(act2)
    }

    private val items by lazy {
        // Built once from user and pet; the adapter works on this same list.
        PressForIdItem.buildItems(user, pet).toMutableList()
    }

    protected val adapter by lazy {
        PressForIdAdapter(items, false)
    }

    private var audioSwitch: AudioSwitch? = null
    private val updateAudioDialog by lazy {
        AppInfoDialogFragment.Builder()
            .setTitleRes(R.string.Update)
            .setContentRes(R.string.content_update_audio)
            .setSignalMode(false)
            .setPositiveRes(R.string.choice_ok)
            .setNegativeRes(R.string.choice_cancel)
            .setPositiveListener {
                // Reads the adapter's selection when the button is pressed, so the reused dialog
                // always sends the current choices.
                moduleHolder.requestAudioSwitch(adapter.getAudioSwitch())
            }
            .build2()
    }
    /**
     * Built once and reused for every low-battery report.
     */
    private val powerlessDialog by lazy {
        AppInfoDialogFragment.Builder()
            .setTitleRes(R.string.title_warning)
            .setContentRes(R.string.content_update_audio_powerless)
            .setSignalMode(true)
            .build2()
    }


    /**
     * Koin builds the presenter with this fragment as its view.
     */
    private val quotaPresenter: AudioQuotaContract.Presenter by inject {
        parametersOf(this)
    }

    override fun getLayoutId(): Int = R.layout.fragment_press_for_id
    /**
     * Last quota count from showQuota; null until the first answer arrives.
     */
    protected var audioQuota :Int? = null


    /**
     * Initial selection taken from the stored user and pet records.
     */
    protected open fun createAudioSwitch() = AudioSwitch.fromRecords(user, pet)

    protected lateinit var binding: FragmentPressForIdBinding

    /**
     * The button and list are set up before the quota query, so showQuota has a bound view to
     * update.
     */
    private fun initViews() {
        initUpdateButton()
        initRecyclerView()
        refreshQuota()
        audioSwitch = AudioSwitch.fromRecords(user, pet)

    }


    private fun initRecyclerView() {
        // The switch is set before binding so the first rows already show the stored choices.
        adapter.setAudioSwitch(createAudioSwitch())
        binding.rvItemPressForId.isNestedScrollingEnabled = false
        adapter.bindToRecyclerView(binding.rvItemPressForId)
        adapter.setOnSelectChangeListener {
            showAudioInfo(adapter.getAudioSwitch())
        }
        // The listener only covers later changes, so the first summary is drawn here.
        showAudioInfo(adapter.getAudioSwitch())


    }

    // Builds the summary text of the selected audio parts, skipping parts without data
    private fun showAudioInfo(audioSwitch: AudioSwitch) {
        val list = ArrayList<String>()
        if (audioSwitch.isPetName()) {
            // The pet name is added without an emptiness check, unlike the owner's fields below.
            list.add(String.format(getString2(R.string.audio_of_pet_name), pet.name))
        }
        if (audioSwitch.isUserName()) {
            if (!user.userSettingRecord.customer.isNullOrEmpty()) {
                list.add(String.format(getString2(R.string.audio_of_user_name), user.userSettingRecord.customer))
            }
        }
        if (audioSwitch.isContact()) {
            if (!user.userSettingRecord.mobile.isNullOrEmpty()) {
                list.add(
                    String.format(
                        getString2(R.string.audio_of_contact_number), user.userSettingRecord.mobile
                    )
                )
            }
        }

        if (audioSwitch.isAddress()) {
            // Added when either line has text; a null line becomes "", so with address1 "12 Elm
            // St" and address2 null the format gets "12 Elm St" and "".
            if (!user.userSettingRecord.address1.isNullOrEmpty() || !user.userSettingRecord.address2.isNullOrEmpty()) {
                list.add(
                    String.format(
                        getString2(R.string.audio_of_address),
                        user.userSettingRecord.address1 ?: "",
                        user.userSettingRecord.address2 ?: ""
                    )
                )
            }
        }
        if (list.isEmpty()) {
            binding.tvContentAudio.text = getString2(R.string.audio_of_none)
        } else {
            // Parts are joined by single spaces, so "A" and "B" become "A B".
            binding.tvContentAudio.text = list.joinToString(" ")
        }
    }

    private fun initUpdateButton() {
        binding.btnUpdate.setContent(getString2(R.string.Update))
        binding.btnUpdate.setClickListener("clk_pet_audio_update") {
            // While the pet is speaking or its speaker is waiting, only a toast is shown and no
            // upload starts.
            if ((pet.isSpeak() || pet.isSpeakerWaiting)) {
                act2.showToastRes(R.string.msg_speaker_is_working)
            } else {
                checkAndUpdate()
            }
        }
    }

    private fun checkAndUpdate() {
        // A failed compatibility check does not block: answering yes in the warning opens the same
        // update dialog.
        if (!IUploadAudioModuleHolder.canUpdateAudio(user, pet, adapter.getAudioSwitch())) {
            showCompatWarningDialog()
            return
        } else {
            showUpdateDialog()
        }

    }

    private fun showCompatWarningDialog() {
        // Built fresh on each call, unlike the reused update dialog.
        AppInfoDialogFragment.Builder()
            .setTitleRes(R.string.title_warning)
            .setContentRes(R.string.content_lang_compat_warning)
            .setPositiveRes(R.string.choice_yes)
            .setPositiveListener {
                showUpdateDialog()
            }.setNegativeRes(R.string.choice_no).build2()
            .showDialog(childFragmentManager)
    }

    private fun showUpdateDialog() {
        updateAudioDialog.showDialog(childFragmentManager)
    }

    override fun setUploadEnabled(enable: Boolean) {
        binding.btnUpdate.isButtonEnabled = enable
    }

    override fun showLoadingDialog(title: String?, msg: String?): Dialog {
        return loadingDialogHolder.showLoadingDialog(title, msg)
    }

    override fun hideLoadingDialog(): Dialog? {
        return loadingDialogHolder.hideLoadingDialog()
    }

    /**
     * The quota count arrives through showQuota; this status needs nothing more.
     */
    override fun showSuccess(tag: String, msg: String?) {
    }

    override fun showFail(tag: String, msg: String?) {
        // Only a failed quota query is handled; other failure tags are ignored.
        if (tag == AudioQuotaContract.QUERY_FAIL) {
            // Treated as zero quota, which disables the button while choices are selectable.
            showQuotaError()
        }
    }

    override fun showQuota(num: Int) {
        audioQuota = num
        // With the list selectable, the button is enabled only when quota remains and no upload is
        // in progress: num 3 enables it, num 0 disables it; with the list locked, the button is
        // left as it is.
        if (adapter.isSelectable) binding.btnUpdate.isButtonEnabled = num > 0&&!pet.isAudioUploading()
        binding.ivAudioTip.visibility = View.VISIBLE
        binding.tvAudioInfoText.visibility = View.VISIBLE
        binding.tvAudioInfoText.text =
            String.format(getString2(R.string.tip_audio_limit), num)
    }

    fun showQuotaError() {
        showQuota(0)
    }

    fun showOffline() {
        act2.showToastRes(R.string.tracker_offline)
    }

    fun showPowerlessDialog() {
        powerlessDialog.showDialog(childFragmentManager)
    }

    override fun showUploadResult(queryQuota: Boolean, success: Boolean?) {
        // Re-read from the records so the stored choices reflect what was just sent.
        audioSwitch = AudioSwitch.fromRecords(user, pet)
        if (queryQuota) {
            refreshQuota()
        }
        // The button is re-enabled whatever the outcome, then the subclass hook runs last.
        setUploadEnabled(true)
        binding.btnUpdate.refreshContent()
        onUpdateFinished()

    }

    /**
     * The tracker's battery is too low to take new audio.
     */
    override fun showPowerLess() {
        showPowerlessDialog()
    }

    /**
     * The audio is stored; the choices stay locked while the tracker fetches it.
     */
    override fun showUploadDone() {
        adapter.isSelectable = false
    }

    /**
     * The request ended without an upload: the choices and the button's text come back.
     */
    override fun showUploadReady() {
        adapter.isSelectable = true
        binding.btnUpdate.refreshContent()
    }

    protected open fun onUpdateFinished() {
    }

    override fun showUploadProgress(process: Int) {
        // The progress value goes straight to the button, which draws it.
        binding.btnUpdate.process = process
    }

    override fun refreshQuota() {
        // Every upload result that asks for it, and every initViews call, refreshes the quota.
        quotaPresenter.queryQuota()
    }

    override fun showUploadStart() {
        // The subclass hook runs before the start toast.
        onUpdateStart()
        act2.showToast(R.string.msg_start_update_audio)

    }

    protected open fun onUpdateStart() {
    }




    override fun createContentView(
        inflater: LayoutInflater, container: ViewGroup?
    ): View {
        // Not attached to the container; binding must be set here before initView, since every
        // view step uses it.
        binding = FragmentPressForIdBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        // The module holder is started before the views that trigger uploads and quota queries
        // exist.
        moduleHolder.start()
        initViews()
        dispatchInit(true)
    }

    override fun onInit(isInit: Boolean) {
        super.onInit(isInit)
        // On a repeat init the rows are redrawn; colors and tints below are reapplied on every
        // call so they follow the current theme.
        if (!isInit) adapter.notifyDataSetChanged()
        binding.clRoot.setBackgroundColor(darkUtils.getPageBackgroundColor())
        binding.tvAudioInfoText.setTextColor(darkUtils.getTextAlpha60Color())
        binding.clTip.setBackgroundResource(darkUtils.selectRes(R.drawable.bg_tip,R.drawable.bg_tip_dark2))
        binding.tvTitleAudio.setTextColor(darkUtils.getTextPrimaryColor())
        darkUtils.tintImage(binding.ivAudioSound, darkUtils.getImageTint(), darkUtils.getImageTint())
        darkUtils.tintImage(binding.ivAudioTip, darkUtils.getImageTint(), darkUtils.getImageTint())
        binding.tvContentAudio.setTextColor(darkUtils.getTextPrimaryColor())
    }

    override fun onCleanup() {
        // Teardown runs before the base cleanup so no presenter or holder callback reaches a
        // dismantled view.
        quotaPresenter.dispose()
        moduleHolder.stop()
        loadingDialogHolder.destroy()
        super.onCleanup()
    }
}
