/*
 * A Throwable whose message is the given text, also exposed as msg.
 */
package com.rallavex.pawfit.mvp.model.exceptions

class MsgThrowable(val msg: String) : Throwable(msg) {

}
