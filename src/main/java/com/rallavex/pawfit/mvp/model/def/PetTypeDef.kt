package com.rallavex.pawfit.mvp.model.def

/**
 * Marks an Int that names a pet type (the type breeds are listed for).
 */
@Retention(AnnotationRetention.SOURCE)
@Target(AnnotationTarget.VALUE_PARAMETER, AnnotationTarget.PROPERTY, AnnotationTarget.FIELD)
annotation class PetTypeDef
