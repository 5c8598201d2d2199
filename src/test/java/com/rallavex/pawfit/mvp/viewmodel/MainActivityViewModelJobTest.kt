package com.rallavex.pawfit.mvp.viewmodel

import android.os.Looper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.room.Room
import com.rallavex.pawfit.App
import com.rallavex.pawfit.mvp.db.AppDatabase
import com.rallavex.pawfit.mvp.model.jsonbean.Day
import com.rallavex.pawfit.mvp.model.protocol.api.ActivityApi
import com.rallavex.pawfit.mvp.model.room.record.ActivityRecord
import com.rallavex.pawfit.mvp.model.room.record.PetRecord
import com.rallavex.pawfit.mvp.model.room.record.TrackerRecord
import com.rallavex.pawfit.mvp.model.room.record.UserRecord
import com.rallavex.pawfit.mvp.model.source.activity.ActivityDataRepository
import com.rallavex.pawfit.mvp.model.source.activity.local.ActivityLocalDataSource
import com.rallavex.pawfit.mvp.model.source.activity.remote.ActivityRemoteDataSource
import com.rallavex.pawfit.mvp.model.source.user.AppUser
import localserver.LocalServer
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory
import java.time.Duration
import java.util.Calendar

/**
 * The main screen's activity chart: MainActivityViewModel loads a pet's days from the tracker's
 * server (through the Room cache) and publishes them; a tracker with no records gives an empty
 * map, a reload within the cache time sends no request, and a failed request is tagged as the
 * query error with no data published.
 */
@RunWith(RobolectricTestRunner::class)
class MainActivityViewModelJobTest {
    private val server = LocalServer(0, "127.0.0.1:1883").start()
    private val http = OkHttpClient()
    private val db by lazy {
        Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), AppDatabase::class.java).allowMainThreadQueries().build()
    }

    @After
    fun stop() {
        db.close()
        server.stop()
    }

    private fun get(path: String): String =
        http.newCall(Request.Builder().url(server.baseUrl() + path).build()).execute().use { it.body!!.string() }

    private fun num(json: String, key: String) = Regex("\"$key\":\"?(\\d+)").find(json)!!.groupValues[1]

    @Test
    fun daysOfThePetAreLoadedAnEmptyTrackerGivesNoDaysAndAFailureIsTagged() {
        App.context = RuntimeEnvironment.getApplication()
        App.instance = App()
        val email = "ann@example.org"
        get("sendverification/1/1?account=$email")
        get("registeruser/1/1?email=$email&user=Ann&pwd=pw&code=" + server.verificationCode(email))
        val login = get("login/1/1?user=$email&pwd=pw")
        val user = UserRecord().apply { uid = num(login, "userId"); sid = num(login, "sessionId") }
        AppUser.setCurrentUser(user)
        fun pet(identity: String): PetRecord {
            val pid = num(get("registerpet/1/1/${user.uid}/${user.sid}?name=$identity"), "petId")
            get("bindtracker/1/1/${user.uid}/${user.sid}?pet=$pid&identity=$identity")
            val tid = num(get("getpet/1/1/${user.uid}/${user.sid}?pet=$pid"), "tid").toLong()
            return PetRecord().apply {
                this.pid = pid.toLong(); name = identity
                tracker = TrackerRecord().apply { this.tid = tid; this.identity = identity }
            }
        }
        val rex = pet("T1")
        val max = pet("T2")
        val yesterday = Calendar.getInstance().apply {
            add(Calendar.DATE, -1); set(Calendar.HOUR_OF_DAY, 10); set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0)
        }.timeInMillis
        server.trackerReport("T1", mapOf("steps" to 300, "time" to yesterday, "active" to 0.25, "pace" to 3))

        val retrofit = Retrofit.Builder().baseUrl(server.baseUrl()).client(http)
            .addConverterFactory(ScalarsConverterFactory.create())
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create()).build()
        val viewModel = MainActivityViewModel(
            ActivityDataRepository(ActivityLocalDataSource(db.getUserDao()), ActivityRemoteDataSource(retrofit.create(ActivityApi::class.java)))
        )
        val owner = object : LifecycleOwner {
            val registry = LifecycleRegistry(this).apply { currentState = Lifecycle.State.RESUMED }
            override val lifecycle: Lifecycle get() = registry
        }
        val tags = ArrayList<String>()
        val days = ArrayList<Map<Day, List<ActivityRecord>>>()
        viewModel.tagSuccess.observeData(owner) { tags += it.tag }
        viewModel.tagError.observeData(owner) { tags += it.tag }
        viewModel.activities.observeData(owner) { days += it }
        val today = Calendar.getInstance()
        val weekAgo = Day.fromCalendar((today.clone() as Calendar).apply { add(Calendar.DATE, -6) })
        fun load(pet: PetRecord, published: Int) {
            viewModel.loadActivities(pet, weekAgo, weekAgo, Day.fromCalendar(today))
            // the view model waits on the main looper (at least 500 ms a round, then 500 ms before
            // the data) while the requests run on Rx threads
            val end = System.currentTimeMillis() + 10_000
            while (days.size + tags.count { it == MainActivityViewModel.ERROR_TAG } < published && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
                Thread.sleep(10)
            }
        }

        load(rex, 1)
        assertEquals(listOf(Day.fromTimeMillis(yesterday)), days[0].keys.toList())
        assertEquals(0.25, days[0].values.single().single().active, 0.0)

        load(max, 2)
        assertEquals(emptyMap<Day, List<ActivityRecord>>(), days[1])

        user.sid = "gone"
        // the same pet again within the cache time: no request, so the ended session doesn't matter
        load(rex, 3)
        assertEquals(days[0], days[2])

        load(PetRecord().apply { pid = rex.pid + 100; tracker = rex.tracker }, 4)
        assertEquals(3, days.size)
        assertEquals(List(3) { MainActivityViewModel.SUCCESS_TAG } + MainActivityViewModel.ERROR_TAG, tags)
    }
}
