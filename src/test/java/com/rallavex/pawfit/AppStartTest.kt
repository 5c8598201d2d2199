/*
 * Runs the whole app through AppJobTest, with accounts created over the app's own REST APIs and
 * users written to the Room database, then follows the splash to the screen it opens.
 * storeLoggedInUser stores a user and points recordRepository.loginUserId at it. petOwnerOnServer
 * creates an account with a pet and a bound tracker but stores nothing in the app. Tests open
 * activities from the intents that the splash or login produce, wait with settle for asynchronous
 * work, and inspect the visible fragment in the main container.
 */
package com.rallavex.pawfit

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.rallavex.pawfit.mvp.model.jsonbean.PetRegister
import com.rallavex.pawfit.mvp.contract.GetUserContract
import com.rallavex.pawfit.mvp.model.protocol.api.PetApi
import com.rallavex.pawfit.mvp.model.source.pet.PetDataRepository
import com.rallavex.pawfit.mvp.ui.view.PasswordInputView
import com.rallavex.pawfit.mvp.ui.view.PetEditorItemView
import org.robolectric.shadows.ShadowDialog
import com.rallavex.pawfit.mvp.db.AppDatabase
import com.rallavex.pawfit.mvp.model.protocol.api.UserApi
import com.rallavex.pawfit.mvp.model.room.record.UserRecord
import com.rallavex.pawfit.mvp.model.source.user.AppUser
import com.rallavex.pawfit.mvp.presenter.GetUserPresenter
import com.rallavex.pawfit.mvp.contract.SplashContract
import com.rallavex.pawfit.mvp.presenter.SplashPresenter
import com.rallavex.pawfit.mvp.ui.activity.LoginKtActivity
import com.rallavex.pawfit.mvp.ui.activity.MainActivity
import com.rallavex.pawfit.mvp.ui.fragment.BaseMainMapFragment
import com.rallavex.pawfit.mvp.ui.fragment.MainActivityKtFragment
import com.rallavex.pawfit.mvp.ui.fragment.MainColorfulTripFragment
import com.rallavex.pawfit.mvp.ui.fragment.NewMainProfileFragment
import com.rallavex.pawfit.mvp.ui.fragment.PawfitWalkMainFragment
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import localserver.AppJobTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Starts App (every Koin module) and follows the splash screen to the screen it opens.
 * zh-rCN resolves the AMap layer, so the splash doesn't wait on Play services. The app's REST
 * calls go to the local server stand-in.
 */
class AppStartTest : AppJobTest() {
    /** Signs up and logs in on the server, then stores that user the way a login leaves it. */
    private fun storeLoggedInUser(walkId: Long = 0L) {
        // Goes through verification, registration and login on the server, so the stored session
        // id is one the server accepts.
        val userApi = GlobalContext.get().koin.get<UserApi>()
        val email = "ann@example.org"
        userApi.sendVerification("1", "1", email, 1, "c", "en").blockingFirst()
        // The verification code is read back from the test server for that address, because
        // registration requires the code sent to it.
        userApi.registerUser("1", "1", mapOf("email" to email, "user" to "Ann", "pwd" to "pw", "code" to server.verificationCode(email))).blockingFirst()
        val login = userApi.login("1", "1", email, "pw").blockingFirst().data
        // Both id and uid come from the server's userId. A non-zero currentWalkId, as in
        // anUnfinishedWalkOpensMainOnTheWalkTab, marks an unfinished walk.
        val user = UserRecord().apply { id = login.userId.toLong(); uid = login.userId; sid = login.sessionId; currentWalkId = walkId }
        // The DAO insert runs blocking on the IO dispatcher, so the user is stored before the
        // repository is pointed at it.
        runBlocking(Dispatchers.IO) {
            GlobalContext.get().koin.get<AppDatabase>().userDao.insertUser(user)
        }
        (RuntimeEnvironment.getApplication() as App).recordRepository.loginUserId = user.id
    }

    @Test
    fun splashOpensLoginWhenNoUserIsStored() {
        assertEquals(LoginKtActivity::class.java.name, screenOpenedBySplash().component?.className)
    }

    @Test
    fun theNextStartOfALoggedInPetOwnerOpensMainWithThePet() {
        logInToMain(petOwner("TR5AGAIN1")).finish()
        AppUser.setCurrentUser(null) // a new process holds no user until the splash reads the stored one
        val main = open(MainActivity::class.java, screenOpenedBySplash())
        settle { "Rex" in texts(shownPages(main).single().requireView()) } // the map tab's pet card
        // Child 4 of the bottom bar is the profile tab, matching the index that the tab loop in
        // aPetOwnerLogsInAndMainShowsThePetOnEachTab uses for NewMainProfileFragment.
        tap(main.findViewById<ViewGroup>(R.id.bottom_bar).getChildAt(4))
        settle { shownPages(main).single().let { it is NewMainProfileFragment && "Rex" in texts(it.requireView()) } }
    }

    @Test
    fun theUserQueryRefreshesTheStoredUserOfTheNextStart() {
        val view = StoredUserStartView()
        // The view comes first, followed by eight dependencies that Koin resolves by type.
        koin.run { GetUserPresenter(view, get(), get(), get(), get(), get(), get(), get(), get()) }.queryCurrentUser(1)
        settle { view.shown.isNotEmpty() }
        // Only the success tag was recorded, so the query neither failed nor reported an expired
        // session.
        assertEquals(listOf(GetUserContract.queryUserSuccess), view.shown)
    }

    @Test
    fun theSplashCheckOpensMainForTheStoredUserOfTheNextStart() {
        val view = StoredUserStartView()
        koin.run { SplashPresenter(view, get(), get(), get(), get(), get(), get()) }.checkSession()
        settle { view.shown.isNotEmpty() }
        // With a stored user whose session is valid, checkSession navigates straight to main, with
        // no login or expiry callback.
        assertEquals(listOf("main"), view.shown)
    }

    /** The start presenters' view over a stored, logged-in user of a next start: records what it is told. */
    private inner class StoredUserStartView : GetUserContract.IView, SplashContract.IView {
        /**
         * Every view callback appends a tag, so the tests can assert which callbacks ran and in
         * what order.
         */
        val shown = mutableListOf<String>()
        /**
         * The stored user is created when the view is constructed, so the presenters built after
         * it see that user.
         */
        init { (RuntimeEnvironment.getApplication() as App).recordRepository.loginUserId = loggedIn("gus").id }
        override fun showSuccess(tag: String, msg: String?) { shown += tag }
        override fun showFail(tag: String, msg: String?) { shown += tag }
        override fun showSessionExpired(outSession: Boolean) { shown += "expired $outSession" }
        override fun navigateToLogin() { shown += "login" }
        override fun navigateToMain() { shown += "main" }
    }

    private fun openMain(): MainActivity =
        Robolectric.buildActivity(MainActivity::class.java, screenOpenedBySplash()).setup().get()

    /**
     * The main screen keeps its pages in R.id.fl_main and hides the inactive ones, so filtering on
     * id and isHidden yields the page on show.
     */
    private fun shownPages(main: MainActivity) =
        main.supportFragmentManager.fragments.filter { it.id == R.id.fl_main && !it.isHidden }

    /** An account on the server with the pet Rex and its tracker (nothing stored in the app yet). */
    private fun petOwnerOnServer(email: String) {
        val users = GlobalContext.get().koin.get<UserApi>()
        users.sendVerification("1", "1", email, 1, "c", "en").blockingFirst()
        users.registerUser("1", "1", mapOf("email" to email, "user" to "Pat", "pwd" to "secret1", "code" to server.verificationCode(email))).blockingFirst()
        val login = users.login("1", "1", email, "secret1").blockingFirst().data
        // This record exists only in memory, to carry the uid and session into the pet
        // registration; it is never written to the database.
        val user = UserRecord().apply { uid = login.userId; sid = login.sessionId }
        val pid = GlobalContext.get().koin.get<PetDataRepository>().registerPet(user,
            PetRegister().apply { name = "Rex"; type = 0; breedName = "beagle" }).blockingFirst().data.pid
        // Binding a tracker to the new pet gives the account a device before any login on the
        // phone.
        GlobalContext.get().koin.get<PetApi>().bindTracker("1", "1", login.userId, login.sessionId, pid, "TR5START1", "").blockingFirst()
    }

    @Test
    fun aPetOwnerLogsInAndMainShowsThePetOnEachTab() {
        petOwnerOnServer("pat@example.org")
        val login = open(LoginKtActivity::class.java, screenOpenedBySplash())
        // The login screen first shows a terms dialog, and tapping its agree button clears it
        // before the fields are used.
        tap(withText(ShadowDialog.getLatestDialog().window!!.decorView, "agree")!!)
        login.findViewById<PetEditorItemView>(R.id.peiv_account).editText.setText("pat@example.org")
        tap(login.findViewById(R.id.btn_confirm))
        // Confirming with only the account filled in leaves a warning under the fields, so the
        // second confirm below needs the password.
        assertTrue(login.findViewById<TextView>(R.id.tv_warning_text).text.isNotEmpty())
        login.findViewById<PasswordInputView>(R.id.peiv_password).setContent("secret1")
        tap(login.findViewById(R.id.btn_confirm))
        val main = open(MainActivity::class.java, nextScreen(login))
        settle { withText(main.window.decorView, "Rex") != null }
        val bar = main.findViewById<ViewGroup>(R.id.bottom_bar)
        // Each tab's index is both the bottom-bar child index and the position of the fragment
        // class expected for it. Tab 0 is already shown, so it is not tapped.
        listOf(
            BaseMainMapFragment::class.java, MainActivityKtFragment::class.java, MainColorfulTripFragment::class.java,
            PawfitWalkMainFragment::class.java, NewMainProfileFragment::class.java
        ).forEachIndexed { tab, page ->
            if (tab > 0) tap(bar.getChildAt(tab))
            val shown = shownPages(main)
            assertTrue("tab $tab shows $shown", shown.size == 1 && page.isInstance(shown[0]))
            // the map card and the activity tab name the pet, the profile lists it below its header (trips and walks show it once chosen)
            if (tab in listOf(0, 1)) settle { "Rex" in texts(shown[0].requireView()) }
            if (tab == 4) rowWith(shown[0].requireView().findViewById(R.id.rv_pets), "Rex")
        }
    }

    @Test
    fun anUnfinishedWalkOpensMainOnTheWalkTab() {
        storeLoggedInUser(walkId = 5L)
        val main = openMain()
        // idle lets main's start-up work run before the visible page is read.
        idle()
        val shown = shownPages(main)
        assertTrue("shows $shown", shown.size == 1 && shown[0] is PawfitWalkMainFragment)
        // A stored non-zero currentWalkId makes main start on the walk page instead of the map.
        assertEquals(main.WALK_PAGE, main.currentPage)
    }
}
