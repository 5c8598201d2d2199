/*
 * A fixed-message runtime exception; the nested TimeOut is a separate singleton, not an exception.
 */
package com.rallavex.pawfit.mvp.model.exceptions

class RxTimeOutException : RuntimeException("Rx timeout"){
    object TimeOut
}
