package com.rallavex.pawfit.mvp.model.jsonbean

import com.alibaba.sdk.android.oss.common.utils.OSSUtils

/**
 * The temporary storage credentials the server hands out for uploading a file: the key pair, its
 * security token, and the storage endpoint and bucket.
 */
class AliStsData {
    var accessKeyId: String = ""
    var accessKeySecret: String = ""
    var securityToken: String = ""
    var endpoint: String = ""
    var bucketName: String = ""

    /**
     * The address of the object stored under [objectKey]: https://bucket.endpoint/key, or for an
     * IP endpoint endpoint/bucket/key, the form the storage SDK puts it to.
     */
    fun getObjectUrl(objectKey: String): String {
        val host = endpoint.substringAfter("://").trimEnd('/')
        if (OSSUtils.isValidateIP(host.substringBefore(':'))) return "${endpoint.trimEnd('/')}/$bucketName/${objectKey.trimStart('/')}"
        return "https://$bucketName.$host/${objectKey.trimStart('/')}"
    }
}
