package localserver

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.rallavex.pawfit.mvp.model.jsonbean.JsonResponse
import com.rallavex.pawfit.mvp.model.protocol.api.PetApi
import com.rallavex.pawfit.mvp.model.protocol.api.UserApi
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

/**
 * The account job through the app's own UserApi against the stand-in (a Retrofit with the
 * converters RetrofitCreator installs) and PetApi; payment goes through plain OkHttp until PaymentApi
 * is in the build.
 */
class LocalServerTest {
    private lateinit var server: LocalServer
    private lateinit var userApi: UserApi
    private lateinit var petApi: PetApi
    private val http = OkHttpClient()

    @Before
    fun start() {
        server = LocalServer(0, "127.0.0.1:1883").start()
        val retrofit = Retrofit.Builder()
            .baseUrl(server.baseUrl())
            .addConverterFactory(ScalarsConverterFactory.create())
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .client(http)
            .build()
        userApi = retrofit.create(UserApi::class.java)
        petApi = retrofit.create(PetApi::class.java)
    }

    @After
    fun stop() = server.stop()

    private fun raw(path: String): Pair<Int, JsonObject?> =
        http.newCall(Request.Builder().url(server.baseUrl() + path).build()).execute().use {
            val body = it.body!!.string()
            it.code to (if (body.isEmpty()) null else JsonParser.parseString(body).asJsonObject)
        }

    private fun data(path: String) = raw(path).second!!.also {
        assertEquals(it.toString(), JsonResponse.SUCCESS_CODE, it["code"].asInt)
    }["data"]

    /** Signs up with the code the server "mailed" and logs in; returns "uid/sid". */
    private fun signUpAndLogIn(): String {
        val email = "ann@example.org"
        assertTrue(userApi.sendVerification("1", "1", email, 1, "c", "en").blockingFirst().isSuccess)
        val form = mutableMapOf<String, Any>("email" to email, "user" to "Ann", "pwd" to "pw", "code" to "x")
        assertFalse(userApi.registerUser("1", "1", form).blockingFirst().isSuccess)
        form["code"] = server.verificationCode(email)
        val registered = userApi.registerUser("1", "1", form).blockingFirst()
        assertTrue(userApi.accountExist("1", "1", email).blockingFirst().data)

        assertFalse(userApi.login("1", "1", email, "bad").blockingFirst().isSuccess)
        val id = userApi.login("1", "1", "ANN@example.org", "pw").blockingFirst().data
        assertEquals(registered.data.userId.toString(), id.userId)
        val user = userApi.getUser("1", "1", id.userId, id.sessionId).blockingFirst().data
        assertEquals(email, user.email)
        return "${id.userId}/${id.sessionId}"
    }

    @Test
    fun registerLogInAndListPets() {
        val session = signUpAndLogIn()
        val (uid, sid) = session.split("/")
        val pid = petApi.registerPet("1", "1", uid, sid, mapOf("name" to "Rex", "type" to 1)).blockingFirst().data.pid
        assertTrue(petApi.bindTracker("1", "1", uid, sid, pid, "TRK1", "").blockingFirst().isSuccess)

        val pet = petApi.getPets("1", "1", uid, sid).blockingFirst().data.single()
        assertEquals("Rex", pet.name)
        assertEquals("TRK1", pet.tracker?.identity)

        data("logout/1/1/$session")
        assertEquals(403, raw("getpets/1/1/$session").first)
    }

    @Test
    fun subscriptionStaysUnpaidUntilTheTestSetsIt() {
        val session = signUpAndLogIn()
        val plan = server.addPricePlan("1 month", 1, 9.9, "CNY", false, false)
        val item = data("api/v1/billing/additem/1/1/$session?target=TRK1").asJsonObject["id"].asLong
        val payment = data("api/v1/payment/submit/1/1/$session?item=$item&plan=$plan").asJsonObject["id"].asLong

        assertEquals("PENDING", data("api/v1/payment/status/1/1/$session?payment=$payment").asJsonObject["state"].asString)
        assertEquals(PayRoutes.UNPAID, data("gettrackertype/1/1/$session?identity=TRK1").asJsonObject["paymentStatus"].asString)

        server.setSubscriptionPaid("TRK1", plan, System.currentTimeMillis() + 86_400_000L)
        val paid = data("api/v1/billing/item/1/1/$session?target=TRK1").asJsonObject
        assertEquals(PayRoutes.PAID, paid["status"].asString)
        assertEquals("SUCCESS", paid["currentPayment"].asJsonObject["state"].asString)
    }
}
