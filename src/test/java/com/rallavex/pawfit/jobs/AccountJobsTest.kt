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
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import localserver.AppJobTest
import org.koin.core.parameter.parametersOf
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The account jobs (reset the password, log out, remove the account, the Pawfit ID, an
 * app setting) through the view models and presenters their screens take from App's Koin
 * modules, against the local server stand-in.
 */
class AccountJobsTest : AppJobTest() {
    private val app get() = RuntimeEnvironment.getApplication() as App

    private fun setting(email: String) = server.account(email)!!["userSetting"] as Map<*, *>

    @Test
    fun logInWithEmailAndPasswordInitsAndStoresTheUser() {
        val email = signedIn("liz").account
        val users = koin.get<GetUserViewModel>()
        val login = koin.get<LoginViewModel>()
        assertEquals(TagSuccess(GetUserViewModel.SUCCESS_TAG),
            first(users.tagSuccess, users.tagError, login.tagError) { login.login(users, email, "pw") })
        assertEquals(email, AppUser.getInstance().account)
        assertEquals(AppUser.getInstance().id, app.recordRepository.lastSyncTime)
    }

    @Test
    fun resetPasswordSetsTheNewOneWithTheMailedCode() {
        val email = signedIn("rae").account
        koin.get<UserApi>().sendVerification("1", "1", email, 1, "c", "en").blockingFirst()
        val reset = koin.get<ForgotPasswordContract.Presenter> { parametersOf(screen) }
        assertEquals(listOf("ResetPasswordSuccess"), shown {
            reset.resetPassword(email, server.verificationCode(email), "pw2")
        })
        assertEquals("pw2", server.account(email)!!["pwd"])
    }

    @Test
    fun logOutClearsThePushTokenAndReturnsToSplash() {
        val email = loggedIn("lou").account
        val logout = koin.get<LogoutViewModel>()
        assertEquals(Unit, first(logout.getLogoutEvent()) { logout.logout() })
        assertEquals("", setting(email)["pushToken"])
        assertFalse(app.recordRepository.autoLogin)
        app.logout()
        assertEquals(SplashActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)
    }

    @Test
    fun removeAccountAfterThePaymentPreCheck() {
        val email = loggedIn("del").account
        val control = koin.get<AccountControlViewModel>()
        val answers = arrayOf(control.successLiveData, control.errorLiveData, control.itemIdLiveData)
        assertEquals(TagSuccess("HandlePaymentSuccess"), first(*answers) { control.handlePayment() })
        assertEquals(TagSuccess("DeleteAccountSuccess"), first(*answers) { control.deleteAccount() })
        assertNull(server.account(email))
    }

    @Test
    fun pawfitIdIsBoundUnlessAnotherHasIt() {
        fun update(name: String, id: String): Any? {
            loggedIn(name)
            val pawfitId = koin.get<PawfitIdViewModel>()
            return first(pawfitId.successData, pawfitId.throwableData) { pawfitId.updatePawfitId(id) }
        }
        assertEquals(TagSuccess("UpdatePawfitIdSuccess"), update("bob", "pal1"))
        assertEquals("pal1", server.account(AppUser.getInstance().account)!!["pawfitId"])
        assertEquals("UpdatePawfitIdError", (update("pat", "pal1") as TagThrowable).tag)
    }

    @Test
    fun anAppSettingGoesToTheServerAndTheUserRecord() {
        val email = loggedIn("uma").account
        val update = koin.get<UserProfileUpdateContract.Presenter> { parametersOf(screen) }
        assertEquals(listOf("updateSuccess"), shown { update.updateUserProfile(hashMapOf("unit" to UnitType.IMPERIAL.tag)) })
        assertEquals("IMPERIAL", setting(email)["unit"])
        assertEquals("IMPERIAL", AppUser.getInstance().userSettingRecord?.unit)
    }
}
