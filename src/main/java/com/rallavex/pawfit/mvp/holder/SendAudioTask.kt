/*
 * Streams audio data to the device over the `TransAudio` characteristic, one MTU-sized packet at a
 * time. Each packet first waits for the lock channel, then reports progress, then is written
 * through the holder. The loop ends successfully when the stream is exhausted. An error response
 * from a write makes `run` throw `IOException`, and a lock timeout throws `TimeoutException`. The
 * stream is closed in every case.
 */
package com.rallavex.pawfit.mvp.holder

import com.rallavex.base.utils.AppLog
import com.rallavex.pawfit.ext.to16String
import com.rallavex.pawfit.mvp.model.jsonbean.BLEResponse
import com.rallavex.pawfit.mvp.model.jsonbean.BleType
import kotlinx.coroutines.CoroutineScope
import java.io.BufferedInputStream
import java.io.IOException
import java.io.InputStream
import java.util.concurrent.TimeoutException
import kotlin.math.min

internal class SendAudioTask(
    private val holder: P3BleHolder,
    private val audioSize: Int,
    private val stream: InputStream,
    /**
     * 写入第一包的 buff[4]
     * */
    private val header: Int,
    private val channel: TimeOutLockChannel,
    private val callback: ((Double, progress: Int) -> Unit)?,
) {
    suspend fun run(scope: CoroutineScope,target: P3BleHolder) {
        // Falls back to 23 when currentMtu is null, giving 20-byte packets.
        val maxPacketSize = (holder.currentMtu ?: 23) - 3
        AppLog.infoWithTag(
            "P3BleHolder",
            "identity = ${holder.identity}, Audio size = " + audioSize + " sendMTU = " + maxPacketSize
        )
        // An existing `BufferedInputStream` is used as-is. Any other stream is wrapped with a
        // buffer of one packet's size.
        val bin = if (stream is BufferedInputStream) {
            stream
        } else {
            BufferedInputStream(stream, maxPacketSize)
        }
        val buff = ByteArray(maxPacketSize)
        var index = 0
        var isSuc = false
        var lastValue = 0.0
        try {
            while (true) {
                val totalByteCount = index * maxPacketSize
                index += 1
                // For example, with 20-byte packets and `audioSize` 50: packet 1 gives `count` 20
                // and is sent whole. Packet 2 gives `count` 40. Packet 3 gives `count` 50, so only
                // 50 − 40 = 10 bytes are copied and sent.
                val count = min(audioSize, totalByteCount + maxPacketSize)
                val res = bin.read(buff)
                if (res == -1) {
                    isSuc = true
                    AppLog.infoWithTag("P3BleHolder", "identity = ${holder.identity}, audio send end")
                    break
                }
                if (index == 1) {
                    // The header overwrites byte 4 of the first packet only. This needs a packet
                    // size of at least 5.
                    buff[4] = header.toByte()
                }
                if (index == 2) {
                    AppLog.infoWithTag("P3BleHolder", "identity = ${holder.identity}, "+buff.to16String())
                }
                // Each packet waits up to 60 s for the channel lock. The exception thrown on
                // timeout leaves through the `finally` block, which still closes the stream.
                if (!channel.lock(60000L)) {
                    throw TimeoutException("")
                }
                // Counts bytes sent, capped at audioSize, so the last packet reaches 100.
                val percent = (count.toDouble()/audioSize.toDouble()) * 100
                // An info log is written only when progress has risen by more than 10 points since
                // the last info log.
                if (percent - lastValue > 10) {
                    lastValue = percent
                    AppLog.infoWithTag("P3BleHolder", "identity = ${holder.identity}, audio 传输进度 $percent%")
                }
                AppLog.debugWithTag("P3BleHolder", "identity = ${holder.identity}, audio 传输进度 $percent%")
                // The callback receives progress as a fraction from 0 to 1, plus the byte count
                // reached.
                callback?.invoke(percent / 100, count)
                val invokeBuff = if (count - totalByteCount == maxPacketSize) {
                    buff
                } else {
                    buff.copyOfRange(0, count - totalByteCount)
                }

                val isSuccess = holder.writeCharacteristic(
                    BleType.TransAudio,
                    invokeBuff
                ) !is BLEResponse.Error
                // Breaking here leaves `isSuc` false, so the check below throws `IOException`.
                if (!isSuccess) {
                    break
                }
            }
            if (!isSuc) {
                AppLog.infoWithTag("P3BleHolder", "identity = ${holder.identity}, 发送失败")
                throw IOException("audio send failed")
            }
        } finally {
            // Closing the buffered wrapper also closes the underlying stream.
            bin.close()
        }
    }
}
