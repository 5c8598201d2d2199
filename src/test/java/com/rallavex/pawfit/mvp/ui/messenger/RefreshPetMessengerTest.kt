package com.rallavex.pawfit.mvp.ui.messenger

import com.rallavex.pawfit.mvp.ui.messenger.callback.RefreshPetCallback
import com.rallavex.pawfit.mvp.ui.messenger.message.RefreshPetMsg
import org.junit.Assert.assertEquals
import org.junit.Test

/** PetRefreshService reports each pet refresh through RefreshPetMessenger. */
class RefreshPetMessengerTest {

    @Test
    fun postReachesEachRegisteredCallbackOnceUntilUnregistered() {
        val seen = ArrayList<Boolean>()
        val callback = object : RefreshPetCallback {
            override fun onMessage(msg: RefreshPetMsg) {
                seen.add(msg.success)
            }
        }
        RefreshPetMessenger.register(callback)
        RefreshPetMessenger.register(callback)
        RefreshPetMessenger.post(RefreshPetMsg(true))
        RefreshPetMessenger.unregister(callback)
        RefreshPetMessenger.post(RefreshPetMsg(false))
        assertEquals(listOf(true), seen)
    }
}
