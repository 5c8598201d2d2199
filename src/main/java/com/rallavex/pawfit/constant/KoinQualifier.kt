/*
 * Builds Koin string qualifiers that tell apart several bindings of one type, such as the app's
 * separate Retrofit instances and local versus remote variants of a type.
 */
package com.rallavex.pawfit.constant

import org.koin.core.qualifier.StringQualifier
import org.koin.ext.getFullName
import retrofit2.Retrofit

const val localName = "Local"
const val remoteName = "Remote"
const val appRetrofitName = "AppRetrofit"
const val toggleRetrofitName = "ToggleRetrofit"
const val paymentRetrofitName = "PaymentRetrofit"
const val pointRetrofitName = "PointRetrofit"
const val taskRetrofitName = "TaskRetrofit"
const val aliyunRetrofitName = "AliyunRetrofit"
const val wechatRetrofitName = "WechatRetrofit"
const val businessRetrofitName = "BusinessRetrofit"

inline fun <reified T : Any> localQualifier() = namedQualifier<T>(localName)

inline fun <reified T: Any> remoteQualifier() = namedQualifier<T>(remoteName)

/**
 * Joins the type's full class name, a dot and the name, so namedQualifier<Retrofit>("AppRetrofit")
 * gives the Retrofit class name followed by ".AppRetrofit", and the same type and name always give
 * the same qualifier text.
 */
inline fun <reified T: Any> namedQualifier(name: String) = StringQualifier("${T::class.getFullName()}.$name")

fun appRetrofitQualifier() = namedQualifier<Retrofit>(appRetrofitName)

fun toggleRetrofitQualifier() = namedQualifier<Retrofit>(toggleRetrofitName)

fun paymentRetrofitQualifier() = namedQualifier<Retrofit>(paymentRetrofitName)

fun pointRetrofitQualifier() = namedQualifier<Retrofit>(pointRetrofitName)

fun taskRetrofitQualifier() = namedQualifier<Retrofit>(taskRetrofitName)

fun wechatRetrofitQualifier() = namedQualifier<Retrofit>(wechatRetrofitName)

fun businessRetrofitQualifier() = namedQualifier<Retrofit>(businessRetrofitName)
