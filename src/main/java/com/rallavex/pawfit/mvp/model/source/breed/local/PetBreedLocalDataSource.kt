/*
 * Reads breed lists from bundled JSON assets, dog.json for type 1 and cat.json otherwise, and
 * parses each with Gson into a list of string maps. getPetOriginalData wraps one file's list in
 * PetOriginalData, while getBreedMap merges both files into a map from each entry's "en" name to
 * its current-language name. Both defer the work in Observable.create and return it through
 * subscribeOnNewThread.
 */
package com.rallavex.pawfit.mvp.model.source.breed.local

import com.google.gson.reflect.TypeToken
import com.rallavex.base.ext.subscribeOnNewThread
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.util.AssertsUtils
import com.rallavex.pawfit.common.util.GsonsHolder
import com.rallavex.pawfit.ext.getString2
import com.rallavex.pawfit.mvp.model.jsonbean.PetOriginalData
import com.rallavex.pawfit.mvp.model.source.breed.PetBreedDataSource
import com.rallavex.pawfit.mvp.ui.translate.LanguageBuilder
import io.reactivex.Observable

class PetBreedLocalDataSource : PetBreedDataSource {

  override fun getBreedMap(): Observable<Map<String, String>> {
    val listobserver: Observable<Map<String, String>> = Observable.create<Map<String, String>> { it ->
      try {
        val breedMap = HashMap<String, String>()
        // Dogs (type 1) are read first, so a cat entry with the same English name overwrites the
        // dog one.
        listOf(1, 0).forEach { petType ->
          val readAppAsset = AssertsUtils.readAsset(getDataFileName(petType)) ?: ""
          val json = GsonsHolder.getConvertor()
              .fromJson<List<Map<String, String>>>(readAppAsset, object : TypeToken<List<Map<String, String>>>() {}.type)
          json.forEach { item ->
            val en = item["en"] ?: return@forEach run { }
            // Falls back to the English name when the entry lacks the current language tag, so an
            // entry holding only "en" maps the name to itself.
            val translate = item[LanguageBuilder.currentLanguage().languageTag]
                    ?: en
            breedMap[en] = translate
          }
        }
        it.onNext(breedMap)
        it.onComplete()
      } catch (e: Exception) {
        it.onError(e)
      }
    }
    return listobserver.subscribeOnNewThread()
  }

  fun getDataFileName(petType: Int): String {
    return if (petType == 1) "dog.json" else "cat.json"
  }


  override fun getPetOriginalData(petType: Int): Observable<PetOriginalData> {
    val listobserver: Observable<PetOriginalData> = Observable.create<PetOriginalData> { it ->
      val readAppAsset = AssertsUtils.readAsset(getDataFileName(petType))
      if (readAppAsset != null) {
        val list = GsonsHolder.getConvertor()
            .fromJson<List<Map<String, String>>>(readAppAsset, object : TypeToken<List<Map<String, String>>>() {}.type)
        val petOriginalData = PetOriginalData(list)
        it.onNext(petOriginalData)
        it.onComplete()
      } else {
        it.onError(Throwable(getString2(R.string.json_parse_error)))
      }
    }

    return listobserver.subscribeOnNewThread()
  }

}
