package localserver

import io.moquette.BrokerConstants
import io.moquette.broker.Server
import io.moquette.broker.config.MemoryConfig
import java.util.Properties
import org.eclipse.paho.client.mqttv3.MqttClient
import org.eclipse.paho.client.mqttv3.MqttMessage
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence

/**
 * The MQTT broker a tracker's messages come through: Moquette (served) on loopback at a free port,
 * without telemetry. [publish] is the tracker's side: a message to a user's topic.
 */
class TrackerBroker {
    private val broker = Server().apply {
        startServer(MemoryConfig(Properties().apply {
            setProperty(BrokerConstants.HOST_PROPERTY_NAME, "127.0.0.1")
            setProperty(BrokerConstants.PORT_PROPERTY_NAME, "0")
            setProperty(BrokerConstants.WEB_SOCKET_PORT_PROPERTY_NAME, BrokerConstants.DISABLED_PORT_BIND)
            setProperty(BrokerConstants.PERSISTENCE_ENABLED_PROPERTY_NAME, "false")
            setProperty(BrokerConstants.ENABLE_TELEMETRY_NAME, "false")
        }))
    }

    /** host:port; the broker binds its port on another thread: read once bound. */
    val host = "127.0.0.1:" + (1..100).firstNotNullOf {
        runCatching { broker.port }.getOrNull()?.takeIf { it > 0 } ?: null.also { Thread.sleep(20) }
    }

    /** The stand-in server names this broker to the app (getappservers). */
    fun servedBy(server: LocalServer) = apply { server.mqttHost = host }

    /** A tracker's message to the user [userId] (the topic the app subscribes to). */
    fun publish(userId: Long, json: String) {
        MqttClient("tcp://$host", MqttClient.generateClientId(), MemoryPersistence()).apply {
            connect()
            publish("/topic/$userId", MqttMessage(json.toByteArray()).apply { qos = 1 })
            disconnect()
            close()
        }
    }

    fun stop() = broker.stopServer()
}
