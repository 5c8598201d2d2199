/*
 * An unchecked exception with the fixed message "Rx fail" and no data.
 */
package com.rallavex.pawfit.mvp.model.exceptions

class RxFailException : RuntimeException("Rx fail")
