package com.rallavex.pawfit.mvp.model.room.record

/**
 * Marks a record field that is sent to the server but not written to the local database.
 */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FIELD)
annotation class NotToLocal
