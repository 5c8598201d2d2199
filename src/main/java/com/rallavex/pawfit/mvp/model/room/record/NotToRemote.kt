package com.rallavex.pawfit.mvp.model.room.record

/**
 * Marks a record field that is kept locally but never sent to the server.
 */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FIELD)
annotation class NotToRemote
