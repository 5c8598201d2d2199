/*
 * Forwards both breed reads unchanged to the source given at construction, adding no caching,
 * mapping or scheduling; callers receive the source's own Observables.
 */
package com.rallavex.pawfit.mvp.model.source.breed

import com.rallavex.pawfit.mvp.model.def.PetTypeDef
import com.rallavex.pawfit.mvp.model.jsonbean.PetOriginalData
import io.reactivex.Observable

class PetBreedRepository(petBreedLocalDataSource: PetBreedDataSource):PetBreedDataSource{

  private val dataSource = petBreedLocalDataSource

  override fun getPetOriginalData(@PetTypeDef petType: Int): Observable<PetOriginalData> {
    return dataSource.getPetOriginalData(petType)
  }

  override fun getBreedMap(): Observable<Map<String, String>> {
     return dataSource.getBreedMap()
  }
}
