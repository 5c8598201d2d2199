/*
 * A Throwable with an empty message and no cause or other data.
 */
package com.rallavex.pawfit.mvp.model.exceptions

class BleTransmittedException : Throwable("")
