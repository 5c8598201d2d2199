package localserver

import com.rallavex.pawfit.App
import com.rallavex.pawfit.mvp.model.protocol.api.UserApi
import com.rallavex.pawfit.mvp.model.room.record.UserRecord
import com.rallavex.pawfit.mvp.model.source.user.remote.UserRemoteDataSource
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

/** The message pull (getmsgzip) through the app's UserRemoteDataSource.fetchAppMessage. */
@RunWith(RobolectricTestRunner::class)
class AppMessagePullTest {
    private lateinit var server: LocalServer
    private lateinit var userApi: UserApi

    @Before
    fun start() {
        App.instance = App() // the retry count is read through App.instance.appHolder
        server = LocalServer(0, "127.0.0.1:1883").start()
        userApi = Retrofit.Builder().baseUrl(server.baseUrl())
            .addConverterFactory(ScalarsConverterFactory.create())
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .client(OkHttpClient()).build().create(UserApi::class.java)
    }

    @After
    fun stop() = server.stop()

    @Test
    fun pagesFromTheStoredIdAndReturnsOnlyNewerMessages() {
        val email = "ann@example.org"
        userApi.sendVerification("1", "1", email, 1, "c", "en").blockingFirst()
        userApi.registerUser("1", "1", mutableMapOf("email" to email, "user" to "Ann", "pwd" to "pw",
            "code" to server.verificationCode(email))).blockingFirst()
        val id = userApi.login("1", "1", email, "pw").blockingFirst().data
        val user = UserRecord().apply { uid = id.userId; sid = id.sessionId }
        val first = server.postMessage(id.userId.toLong(), 4, mapOf("from" to 2L))
        val second = server.postMessage(id.userId.toLong(), 4, mapOf("from" to 3L))
        val source = UserRemoteDataSource(userApi)

        val all = source.fetchAppMessage(user, 0).blockingFirst()
        assertEquals(listOf(first, second), all.msgs.map { it.msgId })
        assertEquals(second, all.latestMessageId)

        val newer = source.fetchAppMessage(user, first).blockingFirst()
        assertEquals(listOf(second), newer.msgs.map { it.msgId })
        assertTrue(source.fetchAppMessage(user, second).blockingFirst().msgs.isEmpty())
    }
}
