package com.rallavex.pawfit.mvp.model.protocol

import java.net.InetAddress
import java.net.UnknownHostException
import okio.Buffer
import okio.ByteString

/**
 * DNS messages in their wire format (RFC 1035) for RetrofitCreator's DNS-over-HTTPS fallback:
 * one recursive question out, the address records of the answer back.
 */
object DnsRecordCodec {
    private const val TYPE_A = 1
    private const val TYPE_AAAA = 28
    private const val CLASS_IN = 1
    private const val RCODE_NAME_ERROR = 3

    fun encodeQuery(host: String, type: Int): ByteString = Buffer().apply {
        writeShort(0) // id
        writeShort(0x0100) // recursion desired
        writeShort(1) // one question
        writeShort(0)
        writeShort(0)
        writeShort(0)
        host.split('.').filter { it.isNotEmpty() }.forEach {
            val label = it.encodeToByteArray()
            writeByte(label.size)
            write(label)
        }
        writeByte(0)
        writeShort(type)
        writeShort(CLASS_IN)
    }.readByteString()

    fun decodeAnswers(hostname: String, byteString: ByteString): List<InetAddress> {
        val buffer = Buffer().write(byteString)
        buffer.readShort() // id
        val flags = buffer.readShort().toInt() and 0xffff
        if (flags and 0xf == RCODE_NAME_ERROR) {
            throw UnknownHostException("$hostname: NXDOMAIN")
        }
        val questions = buffer.readShort().toInt() and 0xffff
        val answers = buffer.readShort().toInt() and 0xffff
        buffer.readShort() // authority records
        buffer.readShort() // additional records
        repeat(questions) {
            skipName(buffer)
            buffer.skip(4) // type, class
        }
        val result = mutableListOf<InetAddress>()
        repeat(answers) {
            skipName(buffer)
            val type = buffer.readShort().toInt() and 0xffff
            buffer.readShort() // class
            buffer.readInt() // ttl
            val length = buffer.readShort().toInt() and 0xffff
            if ((type == TYPE_A && length == 4) || (type == TYPE_AAAA && length == 16)) {
                result.add(InetAddress.getByAddress(hostname, buffer.readByteArray(length.toLong())))
            } else {
                buffer.skip(length.toLong())
            }
        }
        return result
    }

    /** A name is labels up to a zero byte, or ends in a two-byte pointer to an earlier name. */
    private fun skipName(buffer: Buffer) {
        while (true) {
            val length = buffer.readByte().toInt() and 0xff
            when {
                length == 0 -> return
                length and 0xc0 == 0xc0 -> {
                    buffer.readByte()
                    return
                }
                else -> buffer.skip(length.toLong())
            }
        }
    }
}
