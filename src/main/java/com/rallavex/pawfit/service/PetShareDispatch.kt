/*
 * Collects the messages stored under key 3, decodes each into a PetShareMessage and forwards the
 * resulting list to the service.
 */
package com.rallavex.pawfit.service

import com.rallavex.pawfit.ext.runCatchingOrNull
import com.rallavex.pawfit.mvp.model.jsonbean.AppMessage
import com.rallavex.pawfit.mvp.model.jsonbean.PetShareMessage

internal class PetShareDispatch(
    private val map: Map<Int, List<AppMessage>>,
    private val service: BaseAppMessageService,
) : () -> Unit {
    override fun invoke() {
        // messages that fail to parse are skipped
        val petShareMessages: List<PetShareMessage> =
            map[3]?.mapNotNull { message -> runCatchingOrNull { PetShareMessageParser(message) } }
                ?: emptyList()
        // Called even when the key is absent or every parse failed; in that case the list is
        // empty.
        service.dispatchPetShareMessages(petShareMessages)
    }
}
