/*
 * Function object that holds messages grouped by integer key and the message service; its invoke
 * body is empty.
 */
package com.rallavex.pawfit.service

import com.rallavex.pawfit.mvp.model.jsonbean.AppMessage

internal class BindPetMessageDispatch(
    private val map: Map<Int, List<AppMessage>>,
    private val service: BaseAppMessageService,
) : () -> Unit {
    override fun invoke() {
    }
}
