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
 * The MQTT broker the tracker messages come through in the tests: a served one (Moquette) on
 * loopback, started once for the test JVM, with telemetry off (else it reports to an outside host).
 */
object LoopbackBroker {
    private val broker = Server().apply {
        startServer(MemoryConfig(Properties().apply {
            setProperty(BrokerConstants.HOST_PROPERTY_NAME, "127.0.0.1")
            setProperty(BrokerConstants.PORT_PROPERTY_NAME, "0")
            setProperty(BrokerConstants.WEB_SOCKET_PORT_PROPERTY_NAME, BrokerConstants.DISABLED_PORT_BIND)
            setProperty(BrokerConstants.PERSISTENCE_ENABLED_PROPERTY_NAME, "false")
            setProperty(BrokerConstants.ENABLE_TELEMETRY_NAME, "false")
        }))
    }

    /** host:port of the broker; it binds its port on another thread: read once bound. */
    val host = "127.0.0.1:" + (1..100).firstNotNullOf {
        runCatching { broker.port }.getOrNull()?.takeIf { it > 0 } ?: null.also { Thread.sleep(20) }
    }

    /** Points the logged-in app at the broker (its stored MqttHost) and starts MqttService as Android would, until it is connected. */
    fun connect(app: App): ServiceController<MqttService> {
        app.isFrontEnd = true
        app.onMainStarted()
        app.recordRepository.lastMqttHost = host
        MqttService.startIfNeeded()
        val service = Robolectric.buildService(MqttService::class.java, shadowOf(app).nextStartedService).create().startCommand(0, 1)
        val end = System.currentTimeMillis() + 60_000 // the first connect may wait on a busy machine
        while (!MqttService.isConnected()) {
            check(System.currentTimeMillis() < end) { "MqttService did not connect" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
        return service
    }

    /** A message to the user's topic, as the tracker's server sends it. */
    fun publish(uid: Any, json: String) {
        MqttClient("tcp://$host", "tracker-${System.nanoTime()}", MemoryPersistence()).apply {
            connect()
            publish("/topic/$uid", MqttMessage(json.toByteArray()).apply { qos = 1 })
            disconnect()
            close()
        }
    }
}
