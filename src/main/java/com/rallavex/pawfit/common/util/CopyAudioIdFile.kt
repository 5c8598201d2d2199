package com.rallavex.pawfit.common.util

import java.io.File

/**
 * Writes [audioIdFile] into [binFile] in the tracker's transfer form (P3AudioConverter.convertToBin:
 * 20-byte pieces, the first one headed by the total size and the voice byte); a failed conversion
 * is thrown.
 */
internal fun copyAudioIdFile(binFile: File, audioIdFile: File) {
    P3AudioConverter.convertToBin(audioIdFile, binFile)?.let { throw it }
}
