/*
 * Waits up to a time limit for the MQTT connection, then hands a shortcut action message for the
 * current user to the fragment.
 */
package com.rallavex.pawfit.mvp.ui.fragment

import com.rallavex.pawfit.App
import com.rallavex.pawfit.mvp.model.jsonbean.AppShortCutData
import com.rallavex.pawfit.service.MqttService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

internal class ShortCutMessageAction(
    private val totalMillis: Long,
    private val intervalMillis: Long,
    private val fragment: BaseMainMapFragment,
    private val data: AppShortCutData
) {
    suspend fun invoke(scope: CoroutineScope) {
        // Poll until the MQTT connection is up or the total wait time has passed
        for (i in 0 until totalMillis / intervalMillis) {
            delay(intervalMillis)
            if (MqttService.isConnected()) {
                break
            }
        }
        // The message is still sent if MQTT never connected. It is skipped only when the scope is
        // no longer active.
        if (scope.isActive) {
            fragment.onShortCutMessage(App.instance.shortcutsManager.createActionMsg(fragment.getUser(), data))
        }
    }
}
