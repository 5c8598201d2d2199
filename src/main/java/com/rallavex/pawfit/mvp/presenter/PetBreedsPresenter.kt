/*
 * Loads the breed data for one pet type from PetBreedRepository and hands its items and indexMap
 * to the view on the main thread. Errors are only logged, so on failure the view receives neither
 * call.
 */
package com.rallavex.pawfit.mvp.presenter

import com.rallavex.base.ext.observeOnMainThread
import com.rallavex.base.utils.AppLog
import com.rallavex.pawfit.common.base.IDisposables
import com.rallavex.pawfit.common.base.IDisposablesImpl
import com.rallavex.pawfit.mvp.contract.PetBreedsContract
import com.rallavex.pawfit.mvp.model.def.PetTypeDef
import com.rallavex.pawfit.mvp.model.source.breed.PetBreedRepository

class PetBreedsPresenter(
    private val view: PetBreedsContract.IView,
    private val petBreedRepository: PetBreedRepository
) : PetBreedsContract.Presenter, IDisposables by IDisposablesImpl() {

    /**
     * The grouped breed list is shown first, then the index of each group's header.
     */
    override fun loadBreeds(@PetTypeDef petType: Int) {
        petBreedRepository.getPetOriginalData(petType)
            .observeOnMainThread()
            .subscribe({ data ->
                view.showBreedHeaders(data.items)
                view.showBreedIndex(data.indexMap)
            }, {
                // No fail tag is sent, so nothing on the screen reports the error.
                AppLog.errorWithTag("PetBreedsPresenter", AppLog.getStackTraceString2(it))
            })
            .also { add(it) }
    }
}
