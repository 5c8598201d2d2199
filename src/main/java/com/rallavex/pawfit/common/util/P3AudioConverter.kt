/*
 * Converts audio files. convertToWav and adjustVolume skip a 44-byte input header, transform the
 * 16-bit samples and write a new file with a header from buildWavHeader. convertToBin splits a
 * file into 20-byte records, and the first record carries the total length. Each public converter
 * returns null on success and the caught Throwable on failure.
 */
package com.rallavex.pawfit.common.util

import com.rallavex.pawfit.ext.intToBytes
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import kotlin.experimental.xor

/**
 * P3音频转换器
 */
object P3AudioConverter {

    /**
     * 写值到byte[]
     */
    private fun writeLittleEndian(bytes: ByteArray, number: Int, startOffset: Int, endOffset: Int) {
        // An empty or reversed range writes nothing.
        if(endOffset - startOffset <= 0){
            return
        }
        var num = number
        for (i in startOffset until endOffset) {
            bytes[i] = (num).toByte()
            // The low byte goes first, so 1000 over four bytes gives 0xE8, 0x03, 0x00, 0x00.
            num /= 256
        }
    }

    // 取每个16位采样的高字节并翻转符号位，得到8位无符号采样
    private fun convertSamples(data: ByteArray):ByteArray{
        val ret = ByteArray(data.size / 2)
        val reverseMask = 0x80
        for (i in ret.indices) {
            // Input is read as little-endian 16-bit, so index i*2+1 is the high byte. Flipping bit
            // 7 turns signed into unsigned: 0x0000 becomes 0x80 (128, silence) and 0x7FFF becomes
            // 0xFF. An odd trailing byte is dropped.
            ret[i] = (data[i * 2 + 1] xor reverseMask.toByte())
        }
        return ret
    }

    /**
     * 在首个分片音频头部插入4字节总字节数(小端)和1字节标识
     * @param byteArray ByteArray 分片音频数据
     * @param index Int 当前索引
     * @param totalSize Int 总字节数
     */
    private fun prependHeader(byteArray: ByteArray,index: Int,totalSize:Int): ByteArray{
        val num: Int
        val ret:ByteArray
        if(index == 0){
            //首次为4字节总字节数(小端) + 1字节标识 + 音频数据
            ret = ByteArray(20)
            num = totalSize
            writeLittleEndian(ret, num, 0, 4)
            writeLittleEndian(ret, 1, 4, 5)
            byteArray.copyInto(ret, 5, 0)
        }else{
            //非首次原样返回
            ret = byteArray
        }
        return ret
    }

    private fun MutableList<Byte>.appendBytes(bytes: ByteArray){
        addAll(bytes.asList())
    }

    /**
     * 生成Wav文件头
     */
    fun buildWavHeader(pcm:ByteArray,sampleBits:Int):ByteArray{
        val formatTag = 1  // pcm
        val channelCount = 1  //单声道
        val sampleRate = 8000
        // For 8-bit samples this is 8000 bytes a second with 1-byte blocks; for 16-bit it is 16000
        // with 2-byte blocks. Mono at 8000 Hz is fixed for both.
        val avgBytesPerSec = sampleBits / 8 * sampleRate
        val blockAlign = sampleBits / 8
        val fmtTrunkSize = 16  // pcm
        return ArrayList<Byte>().run {
            //RIFF
            appendBytes("RIFF".toByteArray())
            // The RIFF size counts everything after this field: 4 for "WAVE", 8 + 16 for the fmt
            // chunk and 8 for the data chunk header. A 1000-byte pcm gives 1036.
            appendBytes(pcm.size.plus(fmtTrunkSize + 4 + 8 + 8).intToBytes(4))

            //WAVE
            appendBytes("WAVE".toByteArray())

            //fmt
            appendBytes("fmt ".toByteArray())
            appendBytes(fmtTrunkSize.intToBytes(4))
            appendBytes(formatTag.intToBytes(2))
            appendBytes(channelCount.intToBytes(2))
            appendBytes(sampleRate.intToBytes(4))
            appendBytes(avgBytesPerSec.intToBytes(4))
            appendBytes(blockAlign.intToBytes(2))
            appendBytes(sampleBits.intToBytes(2))

            //data
            appendBytes("data".toByteArray())
            appendBytes(pcm.size.intToBytes(4))
            toByteArray()
        }
    }

    /**
     * 转换为Wav文件（8bit）
     * @return null表示成功
     */
    fun convertToWav(originFile:File,convertedFile:File):Throwable?{
        return try {
            FileInputStream(originFile).use { inputStream ->
                inputStream.skip(44)

                // The rest of the file is read into memory in one call, and the output is half the
                // input length at 8 bits per sample.
                val bytes = convertSamples(inputStream.readBytes())

                FileOutputStream(convertedFile).use { os ->
                    val header = buildWavHeader(bytes, 8)
                    os.write(header)
                    os.write(bytes)
                }
            }
            null
        }catch (e:Throwable){
            e
        }
    }

    /**
     * 转换为BIN文件
     * @return null表示成功
     */
    fun convertToBin(originFile: File,binFile:File):Throwable?{
        return try {
            // The stored total is the input file's length, not the output's, truncated to Int.
            val totalSize = originFile.length().toInt()
            val inputStream = FileInputStream(originFile)
            BufferedInputStream(inputStream, 20).use { originInputStream ->
                val buffer1 = ByteArray(15)
                val buffer = ByteArray(20)
                val outputStream = FileOutputStream(binFile)
                BufferedOutputStream(outputStream, 20).use { bufferedOutputStream ->
                    var index = 0
                    while (true){
                        if(index == 0){
                            //首次为15字节的读取
                            val numRead = originInputStream.read(buffer1)
                            val targetData = if(numRead == -1){
                                ByteArray(0)
                            } else if(numRead < 15){
                                // A short read keeps only the bytes actually read. The buffers are
                                // reused, and each chunk is written before the next read
                                // overwrites it.
                                buffer1.copyOfRange(0, numRead)
                            }else{
                                buffer1
                            }
                            // An empty input ends here at once, leaving an empty output file with
                            // no header.
                            if(targetData.isEmpty()){
                                //已读到文件末尾
                                break
                            }else{
                                //读取到了分片
                                bufferedOutputStream.write(prependHeader(targetData,index,totalSize))
                            }
                        }else{
                            //非首次每次读取20字节
                            val numRead = originInputStream.read(buffer)
                            println("readCount = $numRead")
                            val targetData = if(numRead == -1){
                                ByteArray(0)
                            } else if(numRead < 20){
                                buffer.copyOfRange(0, numRead)
                            }else{
                                buffer
                            }
                            if(targetData.isEmpty()){
                                //已读到文件末尾
                                break
                            }else{
                                //读取到了分片
                                bufferedOutputStream.write(prependHeader(targetData,index,totalSize))
                            }
                        }
                        index++
                    }
                }
            }
            null
        }catch (e:Throwable){
            e
        }
    }

    /**
     * 调整音量大小
     * @return null表示成功
     */
    fun adjustVolume(originFile:File,convertedFile:File,db: Int): Throwable?{
        return try {
            FileInputStream(originFile).use { inputStream ->
                inputStream.skip(44)

                val inputBytes = inputStream.readBytes()
                val outputBytes = ByteArray(inputBytes.size)
                // Converts decibels to an amplitude factor: 6 dB gives about 2.0, -6 dB about 0.5,
                // and 0 dB exactly 1.
                val rate = Math.pow(10.0,db/20.0).toFloat()
                VolumePCMUtils.scaleVolume(inputBytes, inputBytes.size, outputBytes, 16, rate)

                FileOutputStream(convertedFile).use { os ->
                    val header = buildWavHeader(outputBytes, 16)
                    os.write(header)
                    os.write(outputBytes)
                }
            }
            null
        }catch (e:Throwable){
            e
        }
    }
}
