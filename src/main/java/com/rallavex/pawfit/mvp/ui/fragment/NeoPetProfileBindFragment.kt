/*
 * Binds a tracker to an existing pet, chosen by the pid argument, by handing the work to
 * ProfileBindSettingActivity. Both bind hooks open that activity with REQUEST_CODE_BIND, passing
 * the pid and the temp tracker held in trackerInfo. onActivityResult then restores the screen and
 * clears the temp tracker. On OK it finishes the host binding activity, and on cancel it shows any
 * saved error tag. initView either jumps straight to the setting activity for an already bound
 * pet, or fills in and submits a device id passed in the arguments.
 */
package com.rallavex.pawfit.mvp.ui.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.rallavex.pawfit.ext.setTextWithMaxLength
import com.rallavex.pawfit.mvp.model.jsonbean.TempTrackerInfo
import com.rallavex.pawfit.mvp.model.room.record.PetRecord
import com.rallavex.pawfit.mvp.ui.activity.PetTrackerBindingKtActivity
import com.rallavex.pawfit.mvp.ui.activity.ProfileBindSettingActivity
import com.rallavex.pawfit.mvp.viewmodel.PetProfileBindStoreViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel

class NeoPetProfileBindFragment : BasePetBindFragment() {

    /**
     * The -1 fallback only applies when there are no arguments; a bundle without the key makes
     * getLong return 0.
     */
    private val pid by lazy {
        if (arguments == null) {
            return@lazy -1L
        }
        arguments?.getLong(PID_KEY)
            ?:
            -1L
    }
    private val viewModel by viewModel<PetProfileBindStoreViewModel>()
    private var trackerInfo: TempTrackerInfo? = null

    override fun getTempTracker(): TempTrackerInfo? = trackerInfo

    /**
     * This screen always reports that it binds a tracker.
     */
    override val isBindTracker: Boolean = true

    /**
     * 跳转到绑定设置页进行绑定
     */
    override suspend fun bindWithoutTempTracker() {
        // The result comes back in onActivityResult under REQUEST_CODE_BIND.
        startActivityForResult(
            ProfileBindSettingActivity.createIntent(act, pid, getTempTracker()),
            REQUEST_CODE_BIND)
    }

    /**
     * Looked up from user on every access, so it follows the current record rather than a cached
     * copy.
     */
    override val pet: PetRecord get() = getPetRecord()

    fun getPetRecord(): PetRecord {
        return user.getPetsById(pid)
    }

    /**
     * Uses the same path as the no-temp-tracker case; the temp tracker still reaches the setting
     * activity through getTempTracker.
     */
    override suspend fun bindWithTempTracker() {
         bindWithoutTempTracker()
    }

    override fun setTempTracker(info: TempTrackerInfo?) {
        trackerInfo = info
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        super.initView(view, savedInstanceState)
        // When bind info exists and the pet already has a tracker, the input form is skipped and
        // the setting activity opens with no temp tracker. The return also skips the auto-fill
        // below.
        if (viewModel.findBindInfo(pid) != null && getPetRecord().hasTracker()) {
            startActivityForResult(
                ProfileBindSettingActivity.createIntent(act, pid, null),
                REQUEST_CODE_BIND)
            return
        }

        val arg = arguments?.getString(DEVICE_ID_KEY)
        // Auto-fill only for a pet without a tracker; callOnClick runs the bind button's listener
        // as if the user had tapped it.
        if (arg != null && !getPetRecord().hasTracker()) {
            binding.etTrackId.setTextWithMaxLength(arg)
            binding.btnBind.callOnClick()
        }

        // Removing the id means a later initView on the same arguments will not auto-bind a second
        // time.
        arguments?.remove(DEVICE_ID_KEY)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_CODE_BIND) {
            // The identity and the typed id are restored first, because the next step discards the
            // temp tracker they are read from.
            showIdentity(getPetRecord().identity)
            getTempTracker()?.let {
                binding.etTrackId.setTextWithMaxLength(it.identity)
            }
            setTempTracker(null)
            when(resultCode) {
                Activity.RESULT_OK -> {
                    // Finishing needs the fragment still attached and hosted by the binding
                    // activity; otherwise a successful result only refreshes the screen.
                    if (isAdded && act is PetTrackerBindingKtActivity) {
                        (act as PetTrackerBindingKtActivity).finishWithBindResult()
                    }
                }
                Activity.RESULT_CANCELED -> {
                    // A cancel with no saved tag ends here without showing an error.
                    val bindTrackerTag = ProfileBindSettingActivity.getSavedBindTrackerTag() ?:
                        return
                    showError(bindTrackerTag)
                }
            }
        }
    }

    companion object {

        private const val PID_KEY = "Pid"
        private const val DEVICE_ID_KEY = "DeviceId"
        /**
         * Shared by both startActivityForResult calls and checked in onActivityResult.
         */
        private const val REQUEST_CODE_BIND = 1334

        /**
         * [deviceId] 不为空时会在页面中自动填入并尝试绑定
         */
        @JvmStatic
        fun newInstance(
            pid: Long,
            deviceId: String? = null
        ): NeoPetProfileBindFragment {
            val fragment = NeoPetProfileBindFragment()
            val arg = Bundle()
            arg.putLong(PID_KEY, pid)
            // With no device id the key stays absent, so initView reads null and skips the
            // auto-bind.
            deviceId?.let {
                arg.putString(DEVICE_ID_KEY, it)
            }
            fragment.arguments = arg
            return fragment
        }
    }
}
