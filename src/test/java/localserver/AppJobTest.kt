package localserver

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.amazonaws.regions.RegionUtils
import com.rallavex.pawfit.App
import com.rallavex.pawfit.R
import com.rallavex.pawfit.mvp.model.jsonbean.AppStatus
import com.rallavex.pawfit.value.ConstValue
import com.rallavex.pawfit.mvp.model.convert.UserToRecordConverter
import com.rallavex.pawfit.mvp.model.jsonbean.PetRegister
import com.rallavex.pawfit.mvp.model.protocol.api.PetApi
import com.rallavex.pawfit.mvp.model.protocol.api.UserApi
import com.rallavex.pawfit.mvp.model.room.record.PetRecord
import com.rallavex.pawfit.mvp.model.room.record.UserRecord
import com.rallavex.pawfit.mvp.model.source.pet.PetDataRepository
import com.rallavex.pawfit.mvp.model.source.user.AppUser
import com.rallavex.pawfit.mvp.model.source.user.UserDataRepository
import com.rallavex.pawfit.mvp.ui.activity.LoginKtActivity
import com.rallavex.pawfit.mvp.ui.activity.MainActivity
import com.rallavex.pawfit.mvp.ui.activity.SplashActivity
import com.rallavex.pawfit.mvp.ui.adapter.RvBottomItemsAdapter
import com.rallavex.pawfit.mvp.ui.dialog.BottomSheetItemDialog
import com.rallavex.pawfit.mvp.ui.view.PasswordInputView
import com.rallavex.pawfit.mvp.ui.view.PetEditorItemView
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.util.ReflectionHelpers

/**
 * Shared setup of the job tests: App starts with every Koin module against the local server
 * stand-in; users sign up and log in through the app's UserApi and repository. The main looper
 * runs (its clock going on) while a test waits.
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
            // the AWS clients' endpoints (one stand-in for the whole run: the AWS client keeps its first)
            System.setProperty("com.amazonaws.regions.RegionUtils.fileOverride", AwsStandIn.start().regionsFile())
            RegionUtils.init()
        }

        @JvmStatic
        @AfterClass
        fun stopServer() = server.stop()
    }

    /**
     * What the test's app started and would leave running in this JVM for the later tests ends with
     * it: the tracker-upgrade polling and the point uploader, as Main's onRecycle stops them, and the
     * point saver that App.onCreate starts for the life of the app's process (disposed, its thread is
     * interrupted out of its wait).
     */
    @After
    fun stopApp() {
        (RuntimeEnvironment.getApplication() as? App)?.run {
            p3UpgradeSuccessManager.stop()
            pointRecordPushHolder.stop()
            ReflectionHelpers.getField<Disposable?>(pointRecordPushHolder, "startDisposable")?.dispose()
        }
        stopKoin()
    }

    val koin get() = GlobalContext.get().koin

    /** The server's record of a table row (its in-memory state). */
    fun row(table: String, id: Long): Map<String, Any?>? = synchronized(server) { server.table(table)[id]?.toMap() }

    fun rows(table: String): List<Map<String, Any?>> = synchronized(server) { server.table(table).values.map { it.toMap() } }

    /** A row the server's own side adds (a badge it awards, a version the vendor publishes). */
    fun put(table: String, id: Long, vararg fields: Pair<String, Any?>) = synchronized(server) {
        server.table(table)[id] = linkedMapOf(*fields)
    }

    /** A voice clip kept for the tracker [identity] on the server, as the user's recording left it there (AudioData). */
    fun clip(identity: String, id: Long, name: String) = synchronized(server) {
        val tracker = AppRoutes.tracker(server, identity)
        AudioRoutes.clips(server, tracker).add(LocalServer.rec("tid", tracker["tid"], "id", id, "name", name, "millis", 2000L, "path", "$id.mp3"))
    }

    /** An id new to the class's server (its tests share it). */
    fun newId() = server.ids.incrementAndGet()

    /** Signs up and logs in (an account new to the class's server); the user as the app records it, made the current user. */
    fun signedIn(name: String): UserRecord {
        val email = "$name${newId()}@example.org"
        koin.get<UserApi>().sendVerification("1", "1", email, 1, "c", "en").blockingFirst()
        val users = koin.get<UserDataRepository>()
        users.register(mapOf("email" to email, "user" to name.filter(Char::isLetter), "pwd" to "pw", // a name the sign-up takes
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

    /** A signed-in user as the app holds it once logged in (stored, current, its pets loaded). */
    fun loggedIn(name: String, user: UserRecord = signedIn(name)): UserRecord {
        runBlocking(Dispatchers.IO) { koin.get<UserDataRepository>().setLoginState(user, true) }
        koin.get<PetDataRepository>().queryRemotePets(user).blockingFirst()
        AppUser.setCurrentUser(user)
        return user
    }

    /** A logged-in user's pet with the tracker [identity] bound. */
    fun loggedInPet(identity: String): PetRecord {
        val user = signedIn(identity)
        val pid = pet(user, "Rex").pid
        koin.get<PetApi>().bindTracker("1", "1", user.uid, user.sid, pid, identity, "").blockingFirst()
        return loggedIn(identity, user).pets.single()
    }

    /** The owner's pet shared with [invitee]: the invitee asked with the pet's token, the owner's app accepted. */
    fun share(owner: UserRecord, pet: PetRecord, invitee: UserRecord) {
        val token = koin.get<PetApi>().sharePet("1", "1", owner.uid, owner.sid, pet.pid).blockingFirst().data.token!!
        koin.get<UserApi>().requestSharing("1", "1", invitee.uid, invitee.sid, "", token).blockingFirst()
        var accepted = false
        koin.get<UserDataRepository>().acceptPetSharing(owner, token, invitee.uid.toLong()).subscribe { accepted = true }
        settle { accepted }
    }

    /** Runs the main looper until done() (10 s at most). */
    fun settle(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.MILLISECONDS)
            Thread.sleep(10)
        }
        assertTrue("nothing came", done())
    }

    /** Runs the main looper's clock on a little. */
    fun idle(ms: Long = 100) = shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS)

    /** Taps [v] as a user does: the tap, then the time the app's click debounce (500 ms) lets pass before the next. */
    fun tap(v: View) {
        v.performClick()
        idle(600)
        Thread.sleep(600) // the debounce reads the wall clock
    }

    /** The next screen that [from] started (background work and the screen's own delays may come first). */
    fun nextScreen(from: Activity): Intent {
        repeat(400) {
            idle()
            shadowOf(from).nextStartedActivity?.let { return it }
            Thread.sleep(20)
        }
        throw AssertionError("${from.javaClass.simpleName} opened no screen")
    }

    /** The screen the launcher's splash opens for the stored user (its user query runs on IO threads). */
    fun screenOpenedBySplash(): Intent = nextScreen(Robolectric.buildActivity(SplashActivity::class.java).setup().get())

    /** What the splash sets before any screen opens (the app's status, the map type), for a test that opens a screen directly (the start path has its own test). */
    fun started() = (RuntimeEnvironment.getApplication() as App).run {
        appStatus = AppStatus.NORMAL
        mapType = ConstValue.resolveMapType(this)
    }

    /** A pet owner on the server (the pet Rex with the tracker [identity]), signed up but not yet logged in on the app. */
    fun petOwner(identity: String): UserRecord {
        val user = signedIn(identity)
        koin.get<PetApi>().bindTracker("1", "1", user.uid, user.sid, pet(user, "Rex").pid, identity, "").blockingFirst()
        return user
    }

    /** [user] logs in from the start as AppStartTest shows (Splash -> Login, terms agreed); Main once the pet shows. */
    fun logInToMain(user: UserRecord): MainActivity {
        AppUser.setCurrentUser(null)
        val login = open(LoginKtActivity::class.java, screenOpenedBySplash())
        // the terms, shown at the app's first start only
        ShadowDialog.getShownDialogs().firstNotNullOfOrNull { d -> withText(d.window!!.decorView, "agree").takeIf { d.isShowing } }?.let { tap(it) }
        login.findViewById<PetEditorItemView>(R.id.peiv_account).editText.setText(user.account)
        login.findViewById<PasswordInputView>(R.id.peiv_password).setContent("pw")
        tap(login.findViewById(R.id.btn_confirm))
        val main = open(MainActivity::class.java, nextScreen(login).also { assertEquals(MainActivity::class.java.name, it.component?.className) })
        settle { withText(main.window.decorView, "Rex") != null }
        return main
    }

    /** Opens the screen as Android does with the intent its caller built (created, started, resumed). */
    fun <A : Activity> open(screen: Class<A>, intent: Intent): A =
        Robolectric.buildActivity(screen, intent).setup().get().also { idle() }

    /** The texts shown under [v] (visible views only). */
    fun texts(v: View): List<String> = when {
        v.visibility != View.VISIBLE -> emptyList()
        v is TextView -> listOfNotNull(v.text?.toString()?.takeIf { it.isNotBlank() })
        v is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    /** The row of [list] that shows [text], scrolled into view as a user scrolls to it. */
    fun rowWith(list: RecyclerView, text: String): View {
        for (i in 0 until (list.adapter?.itemCount ?: 0)) {
            list.scrollToPosition(i)
            idle()
            (0 until list.childCount).map { list.getChildAt(it) }.firstOrNull { withText(it, text) != null }?.let { return it }
        }
        throw AssertionError("no row shows $text")
    }

    /** The dialog fragment of [type] the screen shows. */
    fun <D : DialogFragment> dialog(screen: FragmentActivity, type: Class<D>): D =
        screen.supportFragmentManager.fragments.filterIsInstance(type).last()

    /** Taps the row of the screen's bottom sheet that shows [text], scrolled to first (each row fills the sheet). */
    fun choose(screen: FragmentActivity, text: String) {
        val sheet = dialog(screen, BottomSheetItemDialog::class.java).requireDialog().window!!.decorView
        val rows = sheet.findViewById<RecyclerView>(R.id.rv_items)
        rows.scrollToPosition((rows.adapter as RvBottomItemsAdapter).data.indexOfFirst { it.toString() == text })
        idle()
        var row = withText(sheet, text)!!
        while (row.parent !is RecyclerView) row = row.parent as View
        row.performClick()
        idle()
    }

    /** The visible view under [v] whose text holds [text]. */
    fun withText(v: View, text: String): View? = when {
        v.visibility != View.VISIBLE -> null
        v is TextView && v.text?.toString()?.contains(text, true) == true -> v
        v is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { withText(v.getChildAt(it), text) }
        else -> null
    }
}
