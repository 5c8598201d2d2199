/*
 * Declares two Observable reads a breed source supplies: raw breed data for one pet type, and
 * English-to-translated breed names.
 */
package com.rallavex.pawfit.mvp.model.source.breed

import com.rallavex.pawfit.mvp.model.def.PetTypeDef
import com.rallavex.pawfit.mvp.model.jsonbean.PetOriginalData
import io.reactivex.Observable

interface PetBreedDataSource {

  fun getPetOriginalData(@PetTypeDef petType: Int): Observable<PetOriginalData>

  /**
   * key: breed en
   * value: breed translate
   */
  fun getBreedMap(): Observable<Map<String, String>>
}
