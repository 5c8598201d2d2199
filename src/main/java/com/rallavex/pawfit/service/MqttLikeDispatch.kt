/*
 * Passes the raw messages stored under key 2 to the service without parsing them.
 */
package com.rallavex.pawfit.service

import com.rallavex.pawfit.mvp.model.jsonbean.AppMessage

internal class MqttLikeDispatch(
    private val map: Map<Int, List<AppMessage>>,
    private val service: BaseAppMessageService,
) : () -> Unit {
    override fun invoke() {
        // A missing key still reaches the service, as an empty list.
        val messages = map[2] ?: emptyList()
        service.dispatchMqttLikeMessages(messages)

    }
}
