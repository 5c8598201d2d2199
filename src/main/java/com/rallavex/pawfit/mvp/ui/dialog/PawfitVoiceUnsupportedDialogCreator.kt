/*
 * Builds a yes/no dialog telling the user the pet's device does not support voice and offering an
 * update; choosing yes opens BaseDeviceUpdateActivity for that pet's pid. Callers build a dialog
 * with one of the two create methods, then pass it to showDialog.
 */
package com.rallavex.pawfit.mvp.ui.dialog

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.base.BaseSimpleActivity
import com.rallavex.pawfit.ext.getString2
import com.rallavex.pawfit.mvp.model.room.record.BasePetRecord
import com.rallavex.pawfit.mvp.ui.activity.BaseDeviceUpdateActivity

/**
 * pawfit 旧版本不支持语音的提示框
 */
object PawfitVoiceUnsupportedDialogCreator {

    const val tag = "PawfitVoiceUnsupported"

    @JvmOverloads
    @JvmStatic
    fun createDialogWithName(
        activity: BaseSimpleActivity,
        pet: BasePetRecord,
        name: String? = null
    ): DialogFragment {
        // When no name is given, pet.name fills the format string, so the content always names a
        // pet; JvmOverloads also gives Java callers a two-argument form.
        return AppInfoDialogFragment.Builder()
            .setTitleRes(R.string.device_update)
            .setContent(String.format(getString2(R.string.content_unsupported_pawfit_voice_with_name), name ?: pet.name))
            .setPositiveRes(R.string.choice_yes)
            .setNegativeRes(R.string.choice_no)
            .setPositiveListener {
                // The intent carries a one-element array holding only this pet's pid.
                activity.runOnce {
                    activity.startActivity(BaseDeviceUpdateActivity.createIntent(activity, longArrayOf(pet.pid)))
                }
            }
            .build2()
    }

    @JvmStatic
    fun createDialog(activity: BaseSimpleActivity, pet: BasePetRecord): DialogFragment {
        return AppInfoDialogFragment.Builder()
            .setTitleRes(R.string.device_update)
            .setContentRes(R.string.content_unsupported_pawfit_voice)
            .setPositiveRes(R.string.choice_yes)
            .setNegativeRes(R.string.choice_no)
            .setPositiveListener {
                activity.runOnce {
                    activity.startActivity(BaseDeviceUpdateActivity.createIntent(activity, longArrayOf(pet.pid)))
                }
            }
            .build2()
    }

    @JvmStatic
    fun showDialog(fragmentManager: FragmentManager, dialogFragment: DialogFragment) {
        // Every dialog shown here uses the same fixed tag, whichever create method built it.
        dialogFragment.show(fragmentManager, tag)
    }
}
