package com.rallavex.pawfit.mvp.model.def

/**
 * Marks an Int that names a tracker function (the type a push switch response is for).
 */
@Retention(AnnotationRetention.SOURCE)
@Target(AnnotationTarget.VALUE_PARAMETER, AnnotationTarget.PROPERTY, AnnotationTarget.FIELD)
annotation class TrackerFuncDef
