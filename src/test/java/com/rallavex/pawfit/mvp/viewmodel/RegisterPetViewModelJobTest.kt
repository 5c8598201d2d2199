package com.rallavex.pawfit.mvp.viewmodel

import android.app.Application
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.room.Room
import com.rallavex.pawfit.App
import com.rallavex.pawfit.mvp.db.AppDatabase
import com.rallavex.pawfit.mvp.model.jsonbean.PetRegister
import com.rallavex.pawfit.mvp.model.protocol.api.PetApi
import com.rallavex.pawfit.mvp.model.protocol.api.UserApi
import com.rallavex.pawfit.mvp.model.room.record.UserRecord
import com.rallavex.pawfit.mvp.model.source.pet.PetDataRepository
import com.rallavex.pawfit.mvp.model.source.pet.local.PetLocalDataSource
import com.rallavex.pawfit.mvp.model.source.pet.remote.PetRemoteDataSource
import com.rallavex.pawfit.mvp.model.source.user.AppUser
import localserver.LocalServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

/**
 * The info step of the pet register wizard: RegisterPetViewModel sends the form to the server
 * stand-in, hands on the new pet id, then reloads and stores the user's pets; a refused session
 * ends in the register error.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class RegisterPetViewModelJobTest {
    private val server = LocalServer(0, "127.0.0.1:1883").start()

    @After
    fun stop() = server.stop()

    @Test
    fun aFilledFormRegistersThePetAndABadSessionGetsTheError() {
        val retrofit = Retrofit.Builder().baseUrl(server.baseUrl())
            .addConverterFactory(ScalarsConverterFactory.create())
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create()).build()
        val userApi = retrofit.create(UserApi::class.java)
        val email = "ann@example.org"
        userApi.sendVerification("1", "1", email, 1, "c", "en").blockingFirst()
        userApi.registerUser("1", "1", mapOf("email" to email, "user" to "Ann", "pwd" to "pw", "code" to server.verificationCode(email))).blockingFirst()
        val id = userApi.login("1", "1", email, "pw").blockingFirst().data
        val user = UserRecord().apply { uid = id.userId; sid = id.sessionId }
        AppUser.setCurrentUser(user)

        App.context = RuntimeEnvironment.getApplication()
        App.instance = App() // retryTimes reads the retry count through App.instance
        val db = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), AppDatabase::class.java)
            .allowMainThreadQueries().build()
        val viewModel = RegisterPetViewModel(
            PetDataRepository(PetLocalDataSource(db), PetRemoteDataSource(retrofit.create(PetApi::class.java)))
        )
        val owner = object : LifecycleOwner {
            val registry = LifecycleRegistry(this)
            override val lifecycle: Lifecycle get() = registry
        }
        owner.registry.currentState = Lifecycle.State.RESUMED
        val seen = ArrayList<String>()
        val pids = ArrayList<Long>()
        viewModel.pid.observeData(owner) { pids += it }
        viewModel.tagSuccess.observeData(owner) { seen += it.tag }
        viewModel.tagError.observeData(owner) { seen += it.tag }
        fun settle(count: Int) {
            // the view model's coroutine and the Rx replies settle on the main looper
            repeat(250) { if (seen.size < count) { ShadowLooper.idleMainLooper(); Thread.sleep(20) } }
        }

        viewModel.registerPet(PetRegister().apply { name = "Rex"; type = 0; breedName = "beagle"; sex = 0; birthday = 20200101; goal = 800 })
        settle(1)
        assertEquals(listOf(RegisterPetViewModel.REGISTER_PET_SUCCESS), seen)
        assertEquals("Rex", user.pets.single().name)
        assertEquals(listOf(user.pets.single().pid), pids)

        AppUser.setCurrentUser(UserRecord().apply { uid = id.userId; sid = "gone" })
        viewModel.registerPet(PetRegister().apply { name = "Max" })
        settle(2)
        assertEquals(RegisterPetViewModel.REGISTER_PET_ERROR, seen[1])
        assertTrue(pids.size == 1)
    }
}
