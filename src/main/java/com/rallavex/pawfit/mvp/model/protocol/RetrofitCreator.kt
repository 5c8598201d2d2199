/*
 * Builds Retrofit clients whose OkHttp stack signs requests, sets per-call timeouts, turns HTTP
 * and transport failures into synthetic JSON error bodies with status 200, and logs every response
 * body. Application interceptors run in the order they are added: the optional SignInterceptor
 * first, then the error-mapping interceptor, then the logging interceptor nearest the network.
 * Because failures come back as parseable bodies rather than exceptions, callers see an error code
 * and use isNetworkError to tell transport failures apart. CustomDns falls back from the system
 * resolver to DNS-over-HTTPS GET queries, and SignInterceptor derives a SHA-256 sign from Retrofit
 * method parameters.
 */
package com.rallavex.pawfit.mvp.model.protocol

import com.rallavex.base.utils.AppLog
import com.rallavex.pawfit.App
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.base.Const
import com.rallavex.pawfit.common.util.DigestUtils
import com.rallavex.pawfit.common.util.GsonsHolder
import com.rallavex.pawfit.common.util.IpAddressUtil
import com.rallavex.pawfit.ext.getString2
import com.rallavex.pawfit.mvp.model.jsonbean.JsonResponse
import java.io.IOException
import java.net.InetAddress
import java.net.UnknownHostException
import java.util.concurrent.TimeUnit
import kotlin.io.use
import kotlin.jvm.JvmStatic
import kotlin.properties.Delegates
import okhttp3.Dns
import okhttp3.FormBody
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody
import retrofit2.Invocation
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.Path
import retrofit2.http.Query

object RetrofitCreator {

    const val TAG = "HttpLog"

    /**
     * True for a raw IOException, or for a JsonResponse.Error whose code is IO_EXCEPTION_CODE, the
     * code the catch block in createRetrofit puts into its synthetic body; null and any other
     * throwable give false.
     */
    @JvmStatic
    fun isNetworkError(error: Throwable?): Boolean {
        if (error is IOException) {
            return true
        }
        if ((error as? JsonResponse.Error)?.code == IO_EXCEPTION_CODE) {
            return true
        }
        return false
    }

    /**
     * useSign controls only whether SignInterceptor is installed; the error-mapping and logging
     * interceptors are always added, in that order.
     */
    fun createRetrofit(app: App, baseUrl: String, useSign: Boolean): Retrofit {
        val okhttpBuilder = OkHttpClient.Builder()
        if (useSign) {
            okhttpBuilder.addInterceptor(SignInterceptor())
        }

        // Wraps the rest of the chain so that a 403, a 5xx or any thrown error reaches Retrofit as
        // a 200 response with a JSON error body instead of failing the call.
        okhttpBuilder.addInterceptor {
            var requestUrl: String = ""
            try {
                val appHolder = app.appHolder
                val request: Request = it.request()
                requestUrl = request.url.toString()
                var originalResponse: Response by Delegates.notNull()

                // Case-insensitive match anywhere in the URL, so a path ending in Data.ZIP also
                // gets the fixed 60-second timeouts; with no appHolder the same 60 seconds apply.
                if (request.url.toString().contains("zip", true)) {
                    val timeOutUnit = TimeUnit.SECONDS
                    originalResponse = it.withConnectTimeout(60, timeOutUnit)
                        .withReadTimeout(60, timeOutUnit)
                        .withWriteTimeout(60, timeOutUnit)
                        .proceed(request)
                } else if (appHolder == null) {
                    val timeOutUnit = TimeUnit.SECONDS
                    originalResponse = it.withConnectTimeout(60, timeOutUnit)
                        .withReadTimeout(60, timeOutUnit)
                        .withWriteTimeout(60, timeOutUnit)
                        .proceed(request)
                } else {
                    // Otherwise the three timeouts come from appHolder and share its single time
                    // unit.
                    val timeOutUnit = appHolder.timeOutUnit
                    originalResponse = it.withConnectTimeout(appHolder.connectTimeOut, timeOutUnit)
                        .withReadTimeout(appHolder.readTimeOut, timeOutUnit)
                        .withWriteTimeout(appHolder.writeTimeOut, timeOutUnit)
                        .proceed(request)
                }
                // The if/else is the last expression of the try, so its value is the lambda's
                // result: a 403 becomes status 200 carrying an error with code 403 and the
                // session-expired message.
                if (originalResponse.code == 403) {
                    val jsonResponse =
                        JsonResponse.createErrorResp<Unit>(getString2(R.string.error_session_id_expired))
                    jsonResponse.setCode(403)
                    // The original body is closed before it is replaced so the underlying
                    // connection is released.
                    originalResponse.body?.close()
                    originalResponse.newBuilder().code(200)
                        .body(
                            ResponseBody.create(
                                originalResponse.body?.contentType(),
                                GsonsHolder.getConvertor().toJson(jsonResponse)
                            )
                        )
                        .build()
                } else if (originalResponse.code >= 500) {
                    // Any status of 500 or above, for example 503, is reported as code 501 with an
                    // empty message and status 200.
                    val jsonResponse = JsonResponse.createErrorResp<Unit>("")
                    jsonResponse.setCode(501)
                    originalResponse.body?.close()
                    originalResponse.newBuilder().code(200)
                        .body(
                            ResponseBody.create(
                                originalResponse.body?.contentType(),
                                GsonsHolder.getConvertor().toJson(jsonResponse)
                            )
                        )
                        .build()
                } else {
                    // Statuses below 500 other than 403, including other 4xx codes, pass through
                    // unchanged.
                    return@addInterceptor originalResponse
                }
            } catch (e: Throwable) {
                // Any throwable from the inner chain, including timeouts and DNS failures from
                // CustomDns, is logged and replaced by a synthetic HTTP/1.1 200 response whose
                // JSON body carries IO_EXCEPTION_CODE.
                AppLog.errorWithTag(TAG,"url = ${requestUrl}\nmsg= ${e.message}\nstack=${AppLog.getStackTraceString(e)}")
                val jsonResponse = JsonResponse.createErrorResp<Unit>(IO_EXCEPTION_CODE)
                val response = Response.Builder()
                    .protocol(Protocol.HTTP_1_1)
                    .request(it.request())
                    .message("")
                    .code(200)
                    .body(
                        ResponseBody.create(
                            "application/text; charset=utf-8".toMediaType(),
                            GsonsHolder.getConvertor().toJson(jsonResponse)
                        )
                    )
                    .build()
                return@addInterceptor response
            }
        }


        // Innermost interceptor: it logs the request URL and the raw response before the error
        // mapping above rewrites it.
        okhttpBuilder.addInterceptor {
            val request: Request = it.request()
            val response: Response = it.proceed(request)
            // bytes() reads the whole body into memory and consumes it, so the body is rebuilt
            // further down; a missing body becomes an empty array.
            val data = response.body?.bytes() ?: byteArrayOf()
            AppLog.infoWithTag(TAG,"request: ${request.url}")
            val contentType = response.body?.contentType()
            // Only primary types starting with "text" are logged as content; for application/json
            // just the content type is logged.
            if (contentType?.type?.startsWith("text") == true) {
                AppLog.infoWithTag(TAG,"response: ${String(data)}")
            } else {
                AppLog.infoWithTag(TAG,"contentType: $contentType")

            }
            // A new body with the same bytes and content type is needed because the original can
            // be read only once.
            val newBody = ResponseBody.create(contentType, data)
            return@addInterceptor response.newBuilder().body(newBody).build()
        }

        // Lets OkHttp retry silently after some connection-level failures before any interceptor
        // sees an error.
        okhttpBuilder.retryOnConnectionFailure(true)

        // The scalars converter is registered before Gson, so String and primitive types are
        // converted by it, and all other types go to Gson.
        return Retrofit.Builder()
            .baseUrl(baseUrl)
            .addConverterFactory(ScalarsConverterFactory.create())
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .client(okhttpBuilder.build())
            .build()
    }

    /**
     * Error code put into the synthetic body when the chain throws; isNetworkError compares
     * against it.
     */
    const val IO_EXCEPTION_CODE = 4008

    /**
     * 自定义DNS解析器
     * 对于IP地址直接交给系统DNS，对于域名则尝试系统DNS解析，失败则使用DoH服务
     */
    class CustomDns : Dns {

        /**
         * DOH_URLS is tried in list order; the third entry uses an IP literal as its host, so
         * reaching it does not depend on resolving a server name.
         */
        companion object {
            // DoH服务URL
            private val DOH_URLS = listOf(
                "https://cloudflare-dns.com/dns-query",
                "https://dns.google/dns-query",
                "https://1.0.0.1/dns-query"  // Cloudflare的IP直接访问
            )

            // 缓存过期时间
            private const val CACHE_TTL = 10L

            // 最大CNAME解析深度
            private const val MAX_CNAME_DEPTH = 3
        }

        // 系统默认DNS
        private val systemDns = Dns.SYSTEM

        // 用于DoH请求的OkHttpClient，使用系统DNS
        private val dohClient: OkHttpClient = OkHttpClient.Builder()
            .dns(systemDns)
            .build()

        /**
         * Entry point for OkHttp; resolution always starts at depth 0.
         */
        override fun lookup(hostname: String): List<InetAddress> {
            return resolveHostname(hostname, 0)
        }

        /**
         * 解析主机名，超过最大深度时抛出异常
         * @param hostname 要解析的主机名
         * @param depth 当前解析深度
         * @return IP地址列表
         */
        private fun resolveHostname(hostname: String, depth: Int): List<InetAddress> {
            // Any depth of MAX_CNAME_DEPTH (3) or more fails at once with UnknownHostException.
            if (depth >= MAX_CNAME_DEPTH) {
                throw UnknownHostException("Maximum CNAME resolution depth exceeded for $hostname")
            }

            AppLog.debugWithTag(TAG,"lookup hostname = $hostname")

            // 如果已经是IP地址，则直接转换
            if (IpAddressUtil.isIpAddress(hostname)) {
                // IP literals go only to the system resolver and never to DoH; a failure is
                // rethrown with the original exception as its cause.
                try {
                    return systemDns.lookup(hostname)
                } catch (e: UnknownHostException) {
                    throw UnknownHostException("Invalid IP address: $hostname").apply {
                        initCause(e)
                    }
                }
            }

            // 尝试系统DNS解析，失败则依次尝试DoH服务
            try {
                return systemDns.lookup(hostname)
            } catch (e: UnknownHostException) {
                // After the system resolver fails, each DoH endpoint is tried in order and the
                // first non-empty answer wins; only the last failure is kept as the cause of the
                // final exception.
                var exception: Exception? = null
                for (dohUrl in DOH_URLS) {
                    try {
                        val result = resolveWithDoH(hostname, dohUrl, depth)
                        return result
                    } catch (e: Exception) {
                        exception = e
                    }
                }

                // 如果所有方法都失败了，抛出异常
                throw UnknownHostException("Unable to resolve hostname $hostname using both system DNS and all DoH services").apply {
                    initCause(exception)
                }
            }
        }

        /**
         * 通过DoH服务查询主机名的A记录
         * @param hostname 要解析的主机名
         * @param dohServer DoH服务器URL
         * @param depth 当前解析深度
         * @return IP地址列表
         */
        private fun resolveWithDoH(hostname: String, dohServer: String, depth: Int): List<InetAddress> {
            // Every failure in here, whether a bad URL, a non-2xx status, an empty body or no A
            // records, is rethrown as UnknownHostException with the original as its cause.
            return try {
                // 使用DnsRecordCodec构建A记录（类型1）的DNS请求
                val query = DnsRecordCodec.encodeQuery(hostname, 1)

                // 对DNS查询进行Base64 url编码并去掉填充
                val encodedQuery = query.base64Url().replace("=", "")

                // A DoH GET query carries the wire-format DNS message as unpadded base64url in the
                // "dns" parameter, which is why padding is stripped above.
                val url = dohServer.toHttpUrlOrNull()
                    ?.newBuilder()
                    ?.addQueryParameter("dns", encodedQuery)
                    ?.build()
                    ?: throw IOException("Invalid DoH server URL: $dohServer")

                // 准备DoH请求
                val request = Request.Builder()
                    .url(url)
                    .header("Accept", "application/dns-message")
                    .build()

                // 执行请求
                dohClient.newCall(request).execute().use { response ->
                    if (!response.isSuccessful) {
                        throw IOException("Unexpected response code ${response.code} from DoH server $dohServer")
                    }
                    val responseBody = response.body ?: throw IOException("Empty response from DoH server $dohServer")
                    val responseBytes = responseBody.source().readByteString()

                    // 提取IP地址
                    val addresses = DnsRecordCodec.decodeAnswers(hostname, responseBytes)

                    // An answer that decodes to no addresses counts as a failure, so
                    // resolveHostname moves on to the next endpoint.
                    if (addresses.isEmpty()) {
                        throw UnknownHostException("No A records found for $hostname")
                    }

                    addresses
                }
            } catch (e: Exception) {
                throw UnknownHostException("Failed to resolve $hostname using DoH: ${e.message}").apply {
                    initCause(e)
                }
            }
        }


        /**
         * 缓存条目
         */
        private data class CacheEntry(
            val inetAddresses: List<InetAddress>,
            val expiryTime: Long
        )
    }

    /**
     * OkHttp 拦截器：为请求添加 sign 参数
     */
    class SignInterceptor : Interceptor {

        /**
         * Signs only calls made through Retrofit: without an Invocation tag, or when a sign is
         * already in the query or form body, the request goes on unchanged.
         */
        override fun intercept(chain: Interceptor.Chain): Response {
            val request = chain.request()
            val tag = request.tag(Invocation::class.java)

            if (tag == null) {
                return chain.proceed(request)
            }

            val method = tag.method()
            val args = tag.arguments()
            val url = request.url

            // 检查现有 sign 参数
            val existingSignInQuery = url.queryParameter("sign")
            val existingSignInBody = if (request.method == "POST" && request.body is FormBody) {
                val formBody = request.body as FormBody
                (0 until formBody.size).any { formBody.encodedName(it) == "sign" }
            } else false

            if (existingSignInQuery != null || existingSignInBody) {
                return chain.proceed(request)
            }

            // 提取参数
            val annotations = method.parameterAnnotations
            var userId: String? = null
            var sessionId: String? = null
            var petId: String? = null
            var trackerId: String? = null

            // userId and sessionId come only from @Path parameters; pet and tracker come from
            // @Query or @Field, which overwrite earlier values, while @FieldMap fills them only
            // while still null.
            annotations.forEachIndexed { index, paramAnnotations ->
                paramAnnotations.forEach { annotation ->
                    when (annotation) {
                        is Path -> {
                            when (annotation.value) {
                                "userId" -> userId = args[index]?.toString()
                                "sessionId" -> sessionId = args[index]?.toString()
                            }
                        }
                        is Query -> {
                            if (annotation.value == "pet") petId = args[index]?.toString()
                            if (annotation.value == "tracker") trackerId = args[index]?.toString()
                        }
                        is Field -> {
                            if (annotation.value == "pet") petId = args[index]?.toString()
                            if (annotation.value == "tracker") trackerId = args[index]?.toString()
                        }
                        is FieldMap -> {
                            // A @FieldMap argument that is not a Map is skipped.
                            val fieldMap = args[index] as? Map<String, *>
                            if (fieldMap != null) {
                                if (petId == null) petId = fieldMap["pet"]?.toString()
                                if (trackerId == null) trackerId = fieldMap["tracker"]?.toString()
                            }
                        }
                    }
                }
            }

            // URL query values, then form-body values, fill pet and tracker only when no annotated
            // parameter supplied them.
            if (petId == null) petId = url.queryParameter("pet")
            if (trackerId == null) trackerId = url.queryParameter("tracker")

            // 检查 POST FormBody 中的参数
            if (request.method == "POST" && request.body is FormBody) {
                val formBody = request.body as FormBody
                for (i in 0 until formBody.size) {
                    val name = formBody.encodedName(i)
                    // Form values here are the percent-encoded forms, while values taken from
                    // method arguments are raw toString() results.
                    if (name == "pet" && petId == null) petId = formBody.encodedValue(i)
                    if (name == "tracker" && trackerId == null) trackerId = formBody.encodedValue(i)
                }
            }

            // 校验必要参数
            if (userId == null || sessionId == null) {
                // Without both userId and sessionId no sign is computed and the request is sent
                // unsigned.
                return chain.proceed(request)
            }

            // 计算 sign 值
            val sign = computeSign(userId, sessionId, petId, trackerId)

            // 添加 sign 参数
            val signedUrl = url.newBuilder()
                .addQueryParameter("sign", sign)
                .build()
            // POST requests take the sign in the form body when they have one; every other method
            // gets it as a query parameter on the URL.
            val signedRequest = if (request.method == "POST") {
                addSignToRequest(request, sign)
            } else {
                request.newBuilder().url(signedUrl).build()
            }

            return chain.proceed(signedRequest)
        }

        /**
         * For a FormBody the fields are copied in order and sign is appended last; any other or
         * missing body leaves the body unchanged and puts sign in the query instead.
         */
        private fun addSignToRequest(request: Request, sign: String): Request {
            val updatedBody = when (val body = request.body) {
                is FormBody -> {
                    val newBodyBuilder = FormBody.Builder()
                    for (i in 0 until body.size) {
                        newBodyBuilder.addEncoded(body.encodedName(i), body.encodedValue(i))
                    }
                    newBodyBuilder.addEncoded("sign", sign)
                    newBodyBuilder.build()
                }
                else -> {
                    return request.newBuilder()
                        .url(request.url.newBuilder().addQueryParameter("sign", sign).build())
                        .build()
                }
            }

            return request.newBuilder()
                .post(updatedBody)
                .build()
        }

        /**
         * sign = SHA256("$sessionId$userId${trackerId ?: ""}${petId ?: ""}$sk")
         */
        private fun computeSign(userId: String, sessionId: String, petId: String?, trackerId: String?): String {
            // Concatenation order is sessionId, userId, trackerId, petId, key chars, with empty
            // strings for missing ids: sessionId "s1", userId "u2", no tracker and pet "p3" hash
            // "s1u2p3" followed by the key chars.
            val signStr = "${sessionId}${userId}${trackerId ?: ""}${petId ?: ""}${Const.getKeyChars()}"
            return DigestUtils.getSHA256StrJava(signStr)
        }
    }
}
