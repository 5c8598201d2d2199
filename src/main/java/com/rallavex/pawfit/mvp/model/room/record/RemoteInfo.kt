package com.rallavex.pawfit.mvp.model.room.record

/**
 * The server's name for a record field, when it differs from the field's own name.
 */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FIELD)
annotation class RemoteInfo(val name: String = "")
