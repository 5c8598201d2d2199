package com.rallavex.pawfit.mvp.presenter

import com.rallavex.pawfit.common.base.IDisposables
import com.rallavex.pawfit.common.base.IDisposablesImpl
import com.rallavex.pawfit.ext.getCurrentUserRecord
import com.rallavex.pawfit.mvp.contract.PetInitCheckerContract
import com.rallavex.pawfit.mvp.model.jsonbean.PetRestoreResult
import com.rallavex.pawfit.mvp.model.source.record.RecordDataRepository
import java.util.LinkedList

/**
 * Looks for a registration or a tracker binding that was left unfinished (the stores the
 * register and bind screens keep) and hands them to the view.
 */
class PetInitCheckerPresenter(
    private val view: PetInitCheckerContract.IView,
    private val recordDataRepository: RecordDataRepository
) : PetInitCheckerContract.Presenter, IDisposables by IDisposablesImpl() {

    override fun checkPetInit() {
        val user = getCurrentUserRecord()
        val registerStore = recordDataRepository.petRegister
        val profileBindStore = recordDataRepository.petProfileBind
        val bindRecordStore = recordDataRepository.bindRecordStore
        // A binding recorded as unbound belongs to a pet whose tracker was never initialised.
        val uninitPets = LinkedList<Long>()
        if (bindRecordStore != null && bindRecordStore.isUnbound &&
            user.getPetsById(bindRecordStore.pid) != null
        ) {
            uninitPets.add(bindRecordStore.pid)
        }
        if (registerStore == null && profileBindStore == null && bindRecordStore == null) {
            return
        }
        view.showPetsUpdate(
            PetRestoreResult(registerStore, profileBindStore, bindRecordStore),
            uninitPets
        )
    }

    /**
     * The user declined to resume: the unfinished stores are dropped.
     */
    override fun restoreUninitPets() {
        recordDataRepository.petRegister = null
        recordDataRepository.petProfileBind = null
        recordDataRepository.bindRecordStore = null
    }
}
