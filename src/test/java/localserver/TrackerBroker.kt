package localserver

import android.os.Looper
import com.rallavex.pawfit.App
import com.rallavex.pawfit.service.MqttService
import io.moquette.BrokerConstants
import io.moquette.broker.Server
import io.moquette.broker.config.MemoryConfig
import java.util.Properties
import org.eclipse.paho.client.mqttv3.MqttClient
import org.eclipse.paho.client.mqttv3.MqttMessage
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController

/**
 * The tests' MQTT broker (Moquette on loopback, one for the run) and a tracker's side of it: what a
 * tracker sends reaches its user's topic /topic/{uid}. [connect] points the logged-in app at the
 * broker as the app does (the stored MqttHost) and starts its MqttService as the app starts it.
 */
object TrackerBroker {
    private val broker = Server().apply {
        startServer(MemoryConfig(Properties().apply {
            setProperty(BrokerConstants.HOST_PROPERTY_NAME, "127.0.0.1")
            setProperty(BrokerConstants.PORT_PROPERTY_NAME, "0")
            setProperty(BrokerConstants.WEB_SOCKET_PORT_PROPERTY_NAME, BrokerConstants.DISABLED_PORT_BIND)
            setProperty(BrokerConstants.PERSISTENCE_ENABLED_PROPERTY_NAME, "false")
            setProperty(BrokerConstants.ENABLE_TELEMETRY_NAME, "false")
        }))
    }

    // The broker binds its port on another thread: read it once bound.
    val host = "127.0.0.1:" + (1..100).firstNotNullOf {
        runCatching { broker.port }.getOrNull()?.takeIf { it > 0 } ?: null.also { Thread.sleep(20) }
    }

    /** The app, its user logged in, in session with the broker; returns once MqttService is connected. */
    fun connect(app: App): ServiceController<MqttService> {
        app.isLoggedIn = true
        app.onMainStarted()
        app.recordRepository.token = host
        MqttService.startIfNeeded()
        val controller = Robolectric.buildService(MqttService::class.java, shadowOf(app).nextStartedService)
            .create().startCommand(0, 1)
        waitUntil { MqttService.isConnected() }
        return controller
    }

    /** A tracker's message to the user [uid], as the server relays it. */
    fun publish(uid: Long, json: String) {
        MqttClient("tcp://$host", "tracker-${System.nanoTime()}", MemoryPersistence()).apply {
            connect()
            publish("/topic/$uid", MqttMessage(json.toByteArray()).apply { qos = 1 })
            disconnect()
            close()
        }
    }

    /** Runs the main looper until [condition] holds (the first connect may wait on a busy machine). */
    fun waitUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 60_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
    }
}
