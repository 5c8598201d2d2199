package localserver

import com.rallavex.pawfit.App
import com.rallavex.pawfit.common.util.FileUploadUtils
import com.rallavex.pawfit.mvp.model.protocol.api.UserApi
import java.io.File
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The file storage stand-in through the app as App wires it: a photo uploaded through the Koin
 * FileUploadUtils (STS token from the local server, then the storage SDK's PUT) is kept on this
 * machine and served back at the address the upload returns.
 */
class StorageStandInTest : AppJobTest() {
    private val userApi get() = GlobalContext.get().koin.get<UserApi>()

    @Test
    fun photoUploadIsKeptOnTheLocalServer() {
        val email = "ann@example.org"
        userApi.sendVerification("1", "1", email, 1, "c", "en").blockingFirst()
        userApi.registerUser("1", "1", mutableMapOf("email" to email, "user" to "Ann", "pwd" to "pw",
            "code" to server.verificationCode(email))).blockingFirst()
        val id = userApi.login("1", "1", email, "pw").blockingFirst().data
        val bytes = ByteArray(3000) { (it * 7).toByte() }
        val photo = File.createTempFile("pet", ".jpg").apply { writeBytes(bytes) }

        val url = runBlocking {
            GlobalContext.get().koin.get<FileUploadUtils>().uploadFile(photo, "pet/1.jpg", id.userId, id.sessionId)
        }

        assertEquals(server.baseUrl() + "oss/acme-app/pet/1.jpg", url)
        OkHttpClient().newCall(Request.Builder().url(url).build()).execute().use {
            assertArrayEquals(bytes, it.body!!.bytes())
        }
    }
}
