package com.rallavex.pawfit.mvp.ui.fragment

import android.os.Bundle
import com.rallavex.pawfit.mvp.model.room.record.PetRecord
import com.rallavex.pawfit.mvp.ui.callback.PetRecordProvider

/**
 * The press-for-ID audio of a TR3 or newer tracker: the upload of [UploadAudioFragment], for the
 * pet the host names by id, telling its subclasses the outcome of each upload
 * ([onUploadResult]) and when the tracker holds the new audio ([onAudioReady]).
 */
open class P3UploadAudioFragment : UploadAudioFragment() {

    companion object {
        private const val ARG_PET_ID = "PetId"

        @JvmStatic
        fun newInstance(petId: Long): P3UploadAudioFragment {
            return P3UploadAudioFragment().apply {
                arguments = Bundle().apply {
                    putLong(ARG_PET_ID, petId)
                }
            }
        }
    }

    /**
     * The pet named by newInstance, else the pet of the host screen (the bind-setting steps).
     */
    open fun getPid(): Long {
        return arguments?.getLong(ARG_PET_ID) ?: (act as PetRecordProvider).getPetRecord().pid
    }

    override val pet: PetRecord by lazy { user.getPetsById(getPid())!! }

    /**
     * The tracker has answered the upload and plays the new audio.
     */
    protected open fun onAudioReady() {
    }

    protected open fun onUploadResult(success: Boolean) {
    }

    override fun showUploadResult(queryQuota: Boolean, success: Boolean?) {
        super.showUploadResult(queryQuota, success)
        // A null success ends an upload that was stopped, which has no outcome to report.
        if (success != null) {
            onUploadResult(success)
            if (success) {
                onAudioReady()
            }
        }
    }
}
