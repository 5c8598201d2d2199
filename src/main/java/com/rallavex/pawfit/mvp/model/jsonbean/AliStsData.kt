package com.rallavex.pawfit.mvp.model.jsonbean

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

    /** The address of the object stored under [objectKey]: https://bucket.endpoint/key. */
    fun getObjectUrl(objectKey: String): String {
        val host = endpoint.substringAfter("://").trimEnd('/')
        return "https://$bucketName.$host/${objectKey.trimStart('/')}"
    }
}
