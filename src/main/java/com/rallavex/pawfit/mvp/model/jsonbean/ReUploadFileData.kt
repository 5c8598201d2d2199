/*
 * Describes one re-upload job: the pets, a thumbnail file and an original file with their URLs,
 * plus two in-memory progress flags that callers set and read back.
 */
package com.rallavex.pawfit.mvp.model.jsonbean

import com.rallavex.pawfit.mvp.model.room.record.IWalkPet
import java.io.File

/**
 * 重新上传的对象
 */
data class ReUploadFileData(
    val pets: List<IWalkPet>,
    val thumb: File,
    val thunbUrl: String,
    val originFile: File,
    val originUrl: String
) {
    /**
     * Declared outside the constructor, so these flags are left out of equals, hashCode, copy and
     * component functions.
     */
    private var uploading: Boolean = false
    private var uploaded: Boolean = false

    /**
     * 正在上传中
     */
    fun isUploading() = this.uploading

    /**
     * 已经完成上传
     */
    fun isUploaded() = this.uploaded

    fun setUploading(uploading: Boolean) {
        this.uploading = uploading
    }

    fun setUploaded(uploaded: Boolean) {
        this.uploaded = uploaded
    }

    /**
     * Prints only the original file's absolute path, not the pets or URLs.
     */
    override fun toString(): String {
        return "ReUploadFileData(originFile=${originFile.absolutePath})"
    }


}
