/*
 * A bare Throwable subclass with no message or cause.
 */
package com.rallavex.pawfit.mvp.model.jsonbean

class MultiOpenCancelError : Throwable() {
}
