/*
 * Wraps a mutable list of re-upload jobs; the secondary constructor starts it with one job.
 */
package com.rallavex.pawfit.mvp.model.jsonbean

/**
 * 重新上传的对象列表
 */
class ReUploadFileList @JvmOverloads constructor(
    val files: MutableList<ReUploadFileData> = ArrayList()
) {
    constructor(data: ReUploadFileData) : this(mutableListOf(data))


    fun getCount() = files.size
}
