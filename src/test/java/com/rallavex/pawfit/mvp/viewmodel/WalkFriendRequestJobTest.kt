package com.rallavex.pawfit.mvp.viewmodel

import com.rallavex.pawfit.App
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import com.rallavex.pawfit.mvp.model.jsonbean.FriendRequestMessage
import com.rallavex.pawfit.mvp.model.protocol.api.PawfitWalkApi
import com.rallavex.pawfit.mvp.model.room.dao.HostDatabase
import com.rallavex.pawfit.mvp.model.room.dao.WalkDao_Impl
import com.rallavex.pawfit.mvp.model.room.record.UserRecord
import com.rallavex.pawfit.mvp.model.source.user.AppUser
import com.rallavex.pawfit.mvp.model.source.walk.PawfitWalkDataRepository
import com.rallavex.pawfit.mvp.ui.holder.NoLiveData
import localserver.LocalServer
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

/**
 * The walk-friend job: A sends a request by B's Pawfit ID (AddWalkFriendViewModel), B accepts it
 * (AcceptWalkFriendViewModel), which reloads B's friends onto B's user record.
 */
@RunWith(RobolectricTestRunner::class)
class WalkFriendRequestJobTest {
    private lateinit var server: LocalServer
    private lateinit var db: HostDatabase
    private lateinit var repository: PawfitWalkDataRepository
    private val http = OkHttpClient()
    private val owner = object : LifecycleOwner {
        val registry = LifecycleRegistry(this).apply { currentState = Lifecycle.State.RESUMED }
        override val lifecycle: Lifecycle get() = registry
    }

    @Before
    fun start() {
        App.instance = App() // the retry count is read through App.instance.appHolder
        server = LocalServer(0, "127.0.0.1:1883").start()
        val api = Retrofit.Builder().baseUrl(server.baseUrl())
            .addConverterFactory(ScalarsConverterFactory.create())
            .addConverterFactory(GsonConverterFactory.create())
            .client(http).build().create(PawfitWalkApi::class.java)
        db = HostDatabase.open()
        repository = PawfitWalkDataRepository(api, WalkDao_Impl(db))
    }

    @After
    fun stop() {
        db.close()
        server.stop()
    }

    private fun get(path: String): String =
        http.newCall(Request.Builder().url(server.baseUrl() + path).build()).execute().use { it.body!!.string() }

    /** Signs up and logs in on the stand-in and sets a Pawfit ID. */
    private fun user(email: String, pawfitId: String): UserRecord {
        get("sendverification/1/1?account=$email")
        get("registeruser/1/1?email=$email&user=$pawfitId&pwd=pw&code=" + server.verificationCode(email))
        val login = get("login/1/1?user=$email&pwd=pw")
        val uid = Regex("\"userId\":\"?(\\d+)").find(login)!!.groupValues[1]
        val sid = Regex("\"sessionId\":\"?(\\d+)").find(login)!!.groupValues[1]
        get("updatepawfitid/1/1/$uid/$sid?pawfitid=$pawfitId")
        return UserRecord().apply { this.uid = uid; this.sid = sid }
    }

    /** Runs the main looper until success or error is delivered; fails on error or after 10 s. */
    private fun await(success: NoLiveData<Unit>, error: NoLiveData<Throwable>) {
        var done = false
        var failure: Throwable? = null
        success.observeData(owner) { done = true }
        error.observeData(owner) { failure = it }
        val end = System.currentTimeMillis() + 10_000
        while (!done && failure == null && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(10)
        }
        failure?.let { throw AssertionError(it) }
        assertTrue(done)
    }

    @Test
    fun aRequestByPawfitIdAcceptedOnTheOtherSideMakesThemFriends() {
        val ann = user("ann@example.org", "ann1")
        val bob = user("bob@example.org", "bob1")

        AppUser.setCurrentUser(ann)
        val add = AddWalkFriendViewModel(repository)
        add.sendFriendRequest("bob1", allow = true, mergeFriendId = null)
        await(add.successEvent(), add.error)

        AppUser.setCurrentUser(bob)
        val request = FriendRequestMessage(senderId = ann.uid.toLong(), receiverId = bob.uid.toLong(),
            friendId = ann.uid.toLong(), state = "REQUEST", pawfitId = "ann1")
        val accept = AcceptWalkFriendViewModel(repository)
        accept.agree(request, allow = true)
        await(accept.agreeSuccess, accept.error)
        assertEquals(listOf("ann1"), (bob.familyFriends + bob.otherFriends).map { it.pawfitId })
    }
}
