package localserver

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import com.rallavex.pawfit.App
import com.rallavex.pawfit.mvp.model.convert.UserToRecordConverter
import com.rallavex.pawfit.mvp.model.jsonbean.PetRegister
import com.rallavex.pawfit.mvp.model.protocol.api.UserApi
import com.rallavex.pawfit.mvp.model.room.record.PetRecord
import com.rallavex.pawfit.mvp.model.room.record.UserRecord
import com.rallavex.pawfit.mvp.model.source.pet.PetDataRepository
import com.rallavex.pawfit.mvp.model.source.user.AppUser
import com.rallavex.pawfit.mvp.model.source.user.UserDataRepository
import com.rallavex.pawfit.mvp.ui.holder.NoLiveData
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper

/**
 * Shared setup of the job tests: App starts with every Koin module against the local server
 * stand-in; users sign up and log in through the app's UserApi and repository.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = App::class, qualifiers = "zh-rCN")
abstract class AppJobTest {
    companion object {
        lateinit var server: LocalServer

        @JvmStatic
        @BeforeClass
        fun startServer() {
            stopKoin() // an earlier test class may have left its Koin started
            server = LocalServer(0, "127.0.0.1:1883").start()
            System.setProperty("pawfit.server", server.baseUrl())
        }

        @JvmStatic
        @AfterClass
        fun stopServer() = server.stop()
    }

    @After
    fun stopApp() {
        stopKoin()
    }

    val koin get() = GlobalContext.get().koin

    val owner = object : LifecycleOwner {
        val registry = LifecycleRegistry(this).apply { currentState = Lifecycle.State.RESUMED }
        override val lifecycle: Lifecycle get() = registry
    }

    /** The server's record of a table row (its in-memory state). */
    fun row(table: String, id: Long): Map<String, Any?>? = synchronized(server) { server.table(table)[id]?.toMap() }

    fun rows(table: String): List<Map<String, Any?>> = synchronized(server) { server.table(table).values.map { it.toMap() } }

    /** A row the server's own side adds (a badge it awards, a version the vendor publishes). */
    fun put(table: String, id: Long, vararg fields: Pair<String, Any?>) = synchronized(server) {
        server.table(table)[id] = linkedMapOf(*fields)
    }

    /** An id new to the class's server (its tests share it). */
    fun newId() = server.ids.incrementAndGet()

    /** Signs up and logs in (an account new to the class's server); the user as the app records it, made the current user. */
    fun signedIn(name: String): UserRecord {
        val email = "$name${newId()}@example.org"
        koin.get<UserApi>().sendVerification("1", "1", email, 1, "c", "en").blockingFirst()
        val users = koin.get<UserDataRepository>()
        users.register(mapOf("email" to email, "user" to email.substringBefore('@'), "pwd" to "pw",
            "code" to server.verificationCode(email))).blockingFirst()
        return UserToRecordConverter().toRecord(users.login(email, "pw").blockingFirst())
            .also { AppUser.setCurrentUser(it) }
    }

    /** Registers a pet of the user and reloads the user's pets. */
    fun pet(user: UserRecord, name: String): PetRecord {
        val pets = koin.get<PetDataRepository>()
        val pid = pets.registerPet(user, PetRegister().apply { this.name = name; type = 0; breedName = "beagle" })
            .blockingFirst().data.pid
        pets.queryRemotePets(user).blockingFirst()
        return user.pets.single { it.pid == pid }
    }

    /** Runs the main looper until done() (10 s at most). */
    fun settle(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(10)
        }
        assertTrue("nothing came", done())
    }

    /** Observes the events, starts the call, and returns the first value one of them delivers. */
    @Suppress("UNCHECKED_CAST")
    fun first(vararg events: NoLiveData<*>, call: () -> Unit): Any? {
        val seen = ArrayList<Any?>()
        events.forEach { (it as NoLiveData<Any?>).observeData(owner) { v -> seen += v } }
        call()
        settle { seen.isNotEmpty() }
        return seen.first()
    }
}
