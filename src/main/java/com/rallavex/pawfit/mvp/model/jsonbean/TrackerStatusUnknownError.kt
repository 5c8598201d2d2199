/*
 * Throwable subtype with no fields of its own, told apart from other errors only by its class.
 */
package com.rallavex.pawfit.mvp.model.jsonbean

class TrackerStatusUnknownError: Throwable("")
