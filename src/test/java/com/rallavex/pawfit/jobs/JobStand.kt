package com.rallavex.pawfit.jobs

import android.app.Dialog
import android.os.Looper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import com.rallavex.pawfit.mvp.contract.DataUsageContract
import com.rallavex.pawfit.mvp.contract.DeletePetContract
import com.rallavex.pawfit.mvp.contract.ForgotPasswordContract
import com.rallavex.pawfit.mvp.contract.PaceCounterContract
import com.rallavex.pawfit.mvp.contract.PetProfileEditContract
import com.rallavex.pawfit.mvp.contract.ResetDataUsageContract
import com.rallavex.pawfit.mvp.contract.TemperatureSettingContract
import com.rallavex.pawfit.mvp.contract.UserProfileUpdateContract
import com.rallavex.pawfit.mvp.model.convert.UserToRecordConverter
import com.rallavex.pawfit.mvp.model.jsonbean.PetRegister
import com.rallavex.pawfit.mvp.model.protocol.api.PetApi
import com.rallavex.pawfit.mvp.model.protocol.api.UserApi
import com.rallavex.pawfit.mvp.model.room.record.PetRecord
import com.rallavex.pawfit.mvp.model.room.record.ResetDataRecord
import com.rallavex.pawfit.mvp.model.room.record.UserRecord
import com.rallavex.pawfit.mvp.model.source.pet.PetDataRepository
import com.rallavex.pawfit.mvp.model.source.user.AppUser
import com.rallavex.pawfit.mvp.model.source.user.UserDataRepository
import com.rallavex.pawfit.mvp.ui.holder.NoLiveData
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import localserver.LocalServer
import org.koin.core.context.GlobalContext
import org.robolectric.Shadows.shadowOf

/**
 * What the job tests share: the local server stand-in (the app is pointed at it), the view and
 * lifecycle owner a screen hands its presenters and view models, and signing in as the login
 * screen does. The main looper runs (its clock going on) while a test waits for an answer.
 */
class JobStand {
    val server: LocalServer = LocalServer(0, "127.0.0.1:1883").start()
        .also { System.setProperty("pawfit.server", it.baseUrl()) }

    /** What the screen was handed, in order: values, success tags, "tag: message" for failures. */
    val seen = mutableListOf<Any>()

    private var owner = newOwner()

    private fun newOwner() = object : LifecycleOwner {
        override val lifecycle = LifecycleRegistry.createUnsafe(this).apply { currentState = Lifecycle.State.RESUMED }
    }

    /** Drops the test's observers: a view model of an ended test may still answer. */
    fun endTest() {
        owner.lifecycle.currentState = Lifecycle.State.DESTROYED
        owner = newOwner()
    }

    val view = View()

    inner class View : ForgotPasswordContract.IView, UserProfileUpdateContract.IView,
        DeletePetContract.IView, TemperatureSettingContract.IView, PaceCounterContract.IView, DataUsageContract.IView,
        ResetDataUsageContract.IView, PetProfileEditContract.IView {
        override fun showSuccess(tag: String, msg: String?) { seen += tag }
        override fun showFail(tag: String, msg: String?) { seen += "$tag: $msg" }
        override fun showLoadingDialog(title: String?, msg: String?): Dialog? = null
        override fun getLoadingDialog(): Dialog? = null
        override fun showUsage(data: String) { seen += data }
        override fun showResetResult(record: ResetDataRecord) { seen += record }
    }

    private val koin get() = GlobalContext.get().koin

    /** The first thing the sources deliver after [call]. */
    fun answer(vararg sources: NoLiveData<out Any>, call: () -> Unit = {}): Any {
        sources.forEach { it.observeData(owner) { v -> seen += v } }
        return seen(call).first()
    }

    /** What the view and sources were handed once [call] ran and the first answer came. */
    fun seen(call: () -> Unit): List<Any> {
        seen.clear()
        call()
        until { seen.isNotEmpty() }
        idle()
        return seen.toList()
    }

    fun until(done: () -> Boolean) {
        repeat(2000) {
            idle()
            if (done()) return
            Thread.sleep(10)
        }
        throw AssertionError("no answer")
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS)

    /** Signs up through the app's UserApi and repository; the user as a login records it. */
    fun signUp(email: String): UserRecord {
        val users = koin.get<UserDataRepository>()
        koin.get<UserApi>().sendVerification("1", "1", email, 1, "c", "en").blockingFirst()
        users.register(mapOf("email" to email, "user" to "Ann", "pwd" to "pw", "code" to server.verificationCode(email)))
            .blockingFirst()
        return UserToRecordConverter().toRecord(users.login(email, "pw").blockingFirst())
    }

    /** A signed-up user as the app holds it once logged in (stored, current, its pets loaded). */
    fun loggedIn(email: String, user: UserRecord = signUp(email)): UserRecord {
        runBlocking(Dispatchers.IO) { koin.get<UserDataRepository>().setLoginState(user, true) }
        koin.get<PetDataRepository>().queryRemotePets(user).blockingFirst()
        AppUser.setCurrentUser(user)
        return user
    }

    /** A logged-in user's pet with the tracker [identity] bound. */
    fun loggedInPet(email: String, identity: String): PetRecord {
        val user = signUp(email)
        val pid = koin.get<PetDataRepository>().registerPet(user, PetRegister().apply { name = "Rex"; type = 0 })
            .blockingFirst().data.pid
        koin.get<PetApi>().bindTracker("1", "1", user.uid, user.sid, pid, identity, "").blockingFirst()
        return loggedIn(email, user).pets.single()
    }
}
