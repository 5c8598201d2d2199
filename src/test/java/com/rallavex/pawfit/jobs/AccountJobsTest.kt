package com.rallavex.pawfit.jobs

import com.rallavex.pawfit.App
import com.rallavex.pawfit.mvp.contract.ForgotPasswordContract
import com.rallavex.pawfit.mvp.contract.UserProfileUpdateContract
import com.rallavex.pawfit.mvp.model.jsonbean.TagSuccess
import com.rallavex.pawfit.mvp.model.jsonbean.TagThrowable
import com.rallavex.pawfit.mvp.model.protocol.api.UserApi
import com.rallavex.pawfit.mvp.model.source.user.AppUser
import com.rallavex.pawfit.mvp.ui.activity.SplashActivity
import com.rallavex.pawfit.mvp.ui.translate.unit.UnitType
import com.rallavex.pawfit.mvp.viewmodel.AccountControlViewModel
import com.rallavex.pawfit.mvp.viewmodel.GetUserViewModel
import com.rallavex.pawfit.mvp.viewmodel.LoginViewModel
import com.rallavex.pawfit.mvp.viewmodel.LogoutViewModel
import com.rallavex.pawfit.mvp.viewmodel.PawfitIdViewModel
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.koin.core.parameter.parametersOf
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The account jobs (reset the password, log out, remove the account, the Pawfit ID, an
 * app setting) through the view models and presenters their screens take from App's Koin
 * modules, against the local server stand-in.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = App::class, qualifiers = "zh-rCN")
class AccountJobsTest {
    companion object {
        private val stand = JobStand()

        @JvmStatic
        @BeforeClass
        fun stopEarlierKoin() = stopKoin()

        @JvmStatic
        @AfterClass
        fun stopServer() = stand.server.stop()
    }

    @After
    fun stopApp() {
        stand.endTest()
        stopKoin()
    }

    private val app get() = RuntimeEnvironment.getApplication() as App
    private val koin get() = GlobalContext.get().koin
    private val server get() = stand.server

    private fun setting(email: String) = server.account(email)!!["userSetting"] as Map<*, *>

    @Test
    fun logInWithEmailAndPasswordInitsAndStoresTheUser() {
        stand.signUp("liz@example.org")
        val users = koin.get<GetUserViewModel>()
        val login = koin.get<LoginViewModel>()
        assertEquals(TagSuccess(GetUserViewModel.SUCCESS_TAG),
            stand.answer(users.tagSuccess, users.tagError, login.tagError) { login.login(users, "liz@example.org", "pw") })
        assertEquals("liz@example.org", AppUser.getInstance().account)
        assertEquals(AppUser.getInstance().id, app.recordRepository.lastSyncTime)
    }

    @Test
    fun resetPasswordSetsTheNewOneWithTheMailedCode() {
        stand.signUp("rae@example.org")
        koin.get<UserApi>().sendVerification("1", "1", "rae@example.org", 1, "c", "en").blockingFirst()
        val reset = koin.get<ForgotPasswordContract.Presenter> { parametersOf(stand.view) }
        assertEquals(listOf("ResetPasswordSuccess"), stand.seen {
            reset.resetPassword("rae@example.org", server.verificationCode("rae@example.org"), "pw2")
        })
        assertEquals("pw2", server.account("rae@example.org")!!["pwd"])
    }

    @Test
    fun logOutClearsThePushTokenAndReturnsToSplash() {
        stand.loggedIn("lou@example.org")
        val logout = koin.get<LogoutViewModel>()
        assertEquals(Unit, stand.answer(logout.getLogoutEvent()) { logout.logout() })
        assertEquals("", setting("lou@example.org")["pushToken"])
        assertFalse(app.recordRepository.autoLogin)
        app.logout()
        assertEquals(SplashActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)
    }

    @Test
    fun removeAccountAfterThePaymentPreCheck() {
        stand.loggedIn("del@example.org")
        val control = koin.get<AccountControlViewModel>()
        val answers = arrayOf(control.successLiveData, control.errorLiveData, control.itemIdLiveData)
        assertEquals(TagSuccess("HandlePaymentSuccess"), stand.answer(*answers) { control.handlePayment() })
        assertEquals(TagSuccess("DeleteAccountSuccess"), stand.answer { control.deleteAccount() })
        assertNull(server.account("del@example.org"))
    }

    @Test
    fun pawfitIdIsBoundUnlessAnotherHasIt() {
        fun update(email: String, id: String): Any {
            stand.loggedIn(email)
            val pawfitId = koin.get<PawfitIdViewModel>()
            return stand.answer(pawfitId.successData, pawfitId.throwableData) { pawfitId.updatePawfitId(id) }
        }
        assertEquals(TagSuccess("UpdatePawfitIdSuccess"), update("bob@example.org", "pal1"))
        assertEquals("pal1", server.account("bob@example.org")!!["pawfitId"])
        assertEquals("UpdatePawfitIdError", (update("pat@example.org", "pal1") as TagThrowable).tag)
    }

    @Test
    fun anAppSettingGoesToTheServerAndTheUserRecord() {
        stand.loggedIn("uma@example.org")
        val update = koin.get<UserProfileUpdateContract.Presenter> { parametersOf(stand.view) }
        assertEquals(listOf("updateSuccess"), stand.seen { update.updateUserProfile(hashMapOf("unit" to UnitType.IMPERIAL.tag)) })
        assertEquals("IMPERIAL", setting("uma@example.org")["unit"])
        assertEquals("IMPERIAL", AppUser.getInstance().userSettingRecord?.unit)
    }
}
