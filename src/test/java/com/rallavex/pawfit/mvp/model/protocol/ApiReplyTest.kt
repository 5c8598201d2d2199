package com.rallavex.pawfit.mvp.model.protocol

import com.rallavex.pawfit.mvp.model.jsonbean.JsonResponse
import com.rallavex.pawfit.mvp.model.protocol.api.TaskApi
import com.sun.net.httpserver.HttpServer
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.net.InetSocketAddress

/**
 * A reply of the REST server read through a project API interface: data on success, and
 * otherwise the JsonResponse.Error (server code and message) that callers throw.
 */
@RunWith(RobolectricTestRunner::class)
class ApiReplyTest {
    private lateinit var server: HttpServer
    private var reply = ""
    private lateinit var api: TaskApi

    @Before
    fun setUp() {
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { exchange ->
            val body = reply.toByteArray()
            exchange.responseHeaders.add("Content-Type", "application/json")
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
        api = Retrofit.Builder()
            .baseUrl("http://127.0.0.1:${server.address.port}/")
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(TaskApi::class.java)
    }

    @After
    fun tearDown() = server.stop(0)

    @Test
    fun successReplyGivesItsData() = runBlocking {
        reply = """{"code":0,"msg":"","data":[6,8]}"""
        val response = api.recommendGoal("1", "s", "husky", 1, "x")
        assertTrue(response.isSuccess)
        assertEquals(listOf(6, 8), response.data)
    }

    @Test
    fun errorReplyThrowsTheServersCodeAndMessage() = runBlocking {
        reply = """{"code":104,"msg":"occupied"}"""
        val response = api.recommendGoal("1", "s", "husky", 1, "x")
        assertFalse(response.isSuccess)
        val error: JsonResponse.Error = response.error
        assertEquals(104, error.code)
        assertEquals("occupied", error.message)
    }
}
