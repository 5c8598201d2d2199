package com.rallavex.pawfit.mvp.model.source

import com.rallavex.pawfit.App
import com.rallavex.pawfit.ext.isOutOfSessionError
import com.rallavex.pawfit.mvp.model.convert.UserToRecordConverter
import com.rallavex.pawfit.mvp.model.jsonbean.JsonResponse
import com.rallavex.pawfit.mvp.model.protocol.RetrofitCreator
import com.rallavex.pawfit.mvp.model.protocol.api.PetApi
import com.rallavex.pawfit.mvp.model.protocol.api.UserApi
import com.rallavex.pawfit.mvp.model.room.record.UserRecord
import com.rallavex.pawfit.mvp.model.source.pet.PetDataRepository
import com.rallavex.pawfit.mvp.model.source.pet.remote.PetRemoteDataSource
import com.rallavex.pawfit.mvp.model.source.user.UserDataRepository
import io.reactivex.Observable
import java.net.ServerSocket
import java.util.concurrent.TimeUnit
import localserver.AppJobTest
import localserver.LocalServer
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * The repositories as App's Koin modules build them (RetrofitCreator's client, the app's APIs,
 * AppDatabase) against the local server stand-in: error replies reach callers as the errors they
 * check.
 */
class RemoteToRoomTest : AppJobTest() {
    private val users get() = koin.get<UserDataRepository>()
    private val pets get() = koin.get<PetDataRepository>()

    private fun <T> Observable<T>.error(): Throwable =
        test().awaitDone(10, TimeUnit.SECONDS).errors().single()

    @Test
    fun errorRepliesBecomeTheErrorsCallersCheck() {
        val record = signedIn("bob")

        val refused = users.login(record.account, "bad").error() as JsonResponse.Error
        assertEquals(LocalServer.CODE_INVALID_ACCOUNT to "wrong account or password", refused.code to refused.message)

        // The server's 403 for a stale session: the error that sends the user back to login.
        val stale = UserRecord().apply { uid = record.uid; sid = "1" }
        assertTrue(pets.queryRemotePets(stale).error().isOutOfSessionError)

        // No server listening: an error the network check recognises.
        val port = ServerSocket(0).use { it.localPort }
        val offline = RetrofitCreator.createRetrofit(RuntimeEnvironment.getApplication() as App, "http://127.0.0.1:$port/", true)
        assertTrue(RetrofitCreator.isNetworkError(PetRemoteDataSource(offline.create(PetApi::class.java)).queryRemotePets(record).error()))
    }
}
