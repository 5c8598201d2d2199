package com.rallavex.pawfit.common.util

import java.io.File

/**
 * File copies by path.
 */
object FileOperator {

    /**
     * Copies the file at srcPath into the folder dstDirPath under the same name, replacing an older
     * copy; the folder is made when missing.
     */
    @JvmStatic
    fun copy(srcPath: String, dstDirPath: String): File {
        val src = File(srcPath)
        val dstDir = File(dstDirPath)
        dstDir.mkdirs()
        return src.copyTo(File(dstDir, src.name), overwrite = true)
    }
}
