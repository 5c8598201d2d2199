/*
 * Throwable subclass with an empty message, told apart by its type rather than its text.
 */
package com.rallavex.pawfit.mvp.model.jsonbean

class TrackerStatusOfflineError : Throwable("")
