/*
 * Connects to a P3 tracker over Bluetooth by its id and model, then asks the same connection first
 * for power and then for signal, and publishes both answers together as one pair. A connection
 * error goes to errorEvent and stops there. A null connection result publishes a pair of two
 * nulls. Otherwise each half of the pair is filled on its own.
 */
package com.rallavex.pawfit.mvp.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.rallavex.pawfit.App
import com.rallavex.pawfit.ext.setNoLiveValue
import com.rallavex.pawfit.mvp.model.exceptions.BLEConnectException
import com.rallavex.pawfit.mvp.model.jsonbean.BLEPowerResponseValue
import com.rallavex.pawfit.mvp.model.jsonbean.BLEResponse
import com.rallavex.pawfit.mvp.model.jsonbean.BLESignalResponseValue
import com.rallavex.pawfit.mvp.ui.holder.NoLiveData
import kotlinx.coroutines.launch

/**
 * Asks a P3 tracker over Bluetooth for its power and its network signal. A value the tracker did
 * not answer is null in the status; a failed connection is sent on the error event.
 */
class P3DeviceStatusViewModel : ViewModel() {

    private val status = NoLiveData<Pair<BLEPowerResponseValue?, BLESignalResponseValue?>>()
    private val error = NoLiveData<BLEConnectException>()

    fun statusEvent(): NoLiveData<Pair<BLEPowerResponseValue?, BLESignalResponseValue?>> = status

    fun errorEvent(): NoLiveData<BLEConnectException> = error

    fun queryStatus(deviceId: String, model: String?) {
        viewModelScope.launch {
            // The connection result has three cases, and each is handled. Only Content goes on to
            // the queries. Error and null both end the coroutine before any query is sent.
            val holder = when (val connected = App.instance.p3BleManager
                .applyP3BleHolderWithConnected(deviceId, model, tag = "TAG_DEVICE_STATUS")) {
                is BLEResponse.Content -> connected.value
                is BLEResponse.Error -> {
                    error.setNoLiveValue(connected.error)
                    return@launch
                }
                null -> {
                    // A null connection result is reported as an empty status, not as an error, so
                    // observers of statusEvent must handle a pair of two nulls.
                    status.setNoLiveValue(null to null)
                    return@launch
                }
            }
            // The power query runs first and the signal query after it. An Error or null answer
            // leaves only that half null and does not fail the other half. For example, power
            // Content with signal Error publishes (power, null).
            val power = (holder.queryPower() as? BLEResponse.Content)?.value
            val signal = (holder.querySignal() as? BLEResponse.Content)?.value
            status.setNoLiveValue(power to signal)
        }
    }
}
