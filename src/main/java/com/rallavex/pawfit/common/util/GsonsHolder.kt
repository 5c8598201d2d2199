package com.rallavex.pawfit.common.util

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.rallavex.imap.ILatLng
import com.rallavex.pawfit.mvp.model.jsonbean.ILatLngTypeAdapter
import com.rallavex.pawfit.mvp.model.jsonbean.PetProfileBindPage
import com.rallavex.pawfit.mvp.model.jsonbean.PetProfileBindPageTypeAdapter

/**
 * The shared Gson instances: a plain one, and the convertor that also knows the app's own type
 * adapters (coordinates and profile pages).
 */
object GsonsHolder {

    private val plainGson: Gson by lazy { Gson() }

    private val typedGson: Gson by lazy {
        GsonBuilder()
            .registerTypeHierarchyAdapter(ILatLng::class.java, ILatLngTypeAdapter())
            .registerTypeHierarchyAdapter(PetProfileBindPage::class.java, PetProfileBindPageTypeAdapter())
            .create()
    }

    @JvmStatic
    fun getGson(): Gson = plainGson

    @JvmStatic
    fun getConvertor(): Gson = typedGson

    @JvmStatic
    fun getInstance(): GsonsHolder = this

    /**
     * Converts src into T by writing it to JSON and reading that back.
     */
    inline fun <reified T> convertSycn(src: Any?): T {
        val convertor = getConvertor()
        return convertor.fromJson(convertor.toJson(src), object : com.google.gson.reflect.TypeToken<T>() {}.type)
    }
}
