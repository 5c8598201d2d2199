/*
 * Checks that a BluetoothListenerObservable registered on a LocalBroadcastManager hands a waiting
 * awaitResponse caller the first broadcast BluetoothResponse its predicate accepts. It also checks
 * that broadcasts after unregister no longer reach the caller.
 */
package com.rallavex.pawfit.common.util.observable

import android.app.Application
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.rallavex.pawfit.broadcast.BluetoothResponseBroadcast
import com.rallavex.pawfit.mvp.model.jsonbean.BluetoothResponse
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BluetoothListenerObservableTest {

    /**
     * Wraps a response that carries only the tracker id in the intent the app broadcasts.
     */
    private fun answer(tid: Long) =
        BluetoothResponseBroadcast.createIntent(BluetoothResponse().apply { trackId = tid })

    @Test
    fun awaitsTheAnswerOfItsOwnTrackerWhileRegistered() {
        val broadcaster = LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication())
        val observable = BluetoothListenerObservable().register(broadcaster)

        // The 30 s timeout never runs out here, because sendBroadcastSync delivers on the calling
        // thread before the assertions run.
        val waiting = observable.awaitResponse({ it.trackId == 7L }, 30L, TimeUnit.SECONDS).test()
        broadcaster.sendBroadcastSync(answer(8L))
        // The answer for tracker 8 fails the predicate, so nothing is emitted and the wait goes
        // on.
        waiting.assertNoValues()
        broadcaster.sendBroadcastSync(answer(7L))
        waiting.assertComplete()
        assertEquals(7L, waiting.values().single().trackId)

        // Once unregistered, answers no longer reach a waiting caller.
        observable.unregister()
        val late = observable.awaitResponse({ true }, 30L, TimeUnit.SECONDS).test()
        broadcaster.sendBroadcastSync(answer(7L))
        late.assertNoValues()
    }
}
