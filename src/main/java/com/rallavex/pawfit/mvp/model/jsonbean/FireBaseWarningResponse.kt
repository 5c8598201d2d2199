package com.rallavex.pawfit.mvp.model.jsonbean

/**
 * A tracker's warning: low power, removal from the collar or temperature, with the time it was
 * raised and its value.
 */
class FireBaseWarningResponse : FireBaseResponse() {
    var messageTime: Long? = null
    var value: Any = ""
    var isPower: Boolean = false
    var isDisassemble: Boolean = false
    var isTemperature: Boolean = false

    fun setPower() {
        isPower = true
    }

    fun setDisassemble() {
        isDisassemble = true
    }

    fun setTemperature() {
        isTemperature = true
    }
}
