package com.rallavex.pawfit.jobs

import com.rallavex.pawfit.mvp.contract.UserRegisterContract
import com.rallavex.pawfit.mvp.model.jsonbean.TagSuccess
import com.rallavex.pawfit.mvp.model.jsonbean.UserRegister
import com.rallavex.pawfit.mvp.model.protocol.api.UserApi
import com.rallavex.pawfit.mvp.model.source.user.AppUser
import com.rallavex.pawfit.mvp.viewmodel.GetUserViewModel
import com.rallavex.pawfit.mvp.viewmodel.LoginViewModel
import localserver.AppJobTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.core.parameter.parametersOf

/** Job 4: the sign-up steps' form registers the account with the mailed code, then the user is logged in as the register screen does; a wrong code is refused. */
class RegisterAccountJobTest : AppJobTest() {

    @Test
    fun anAccountRegisteredWithTheMailedCodeIsLoggedIn() {
        val email = "neo${newId()}@example.org"
        koin.get<UserApi>().sendVerification("1", "1", email, 1, "c", "en").blockingFirst()
        val form = UserRegister(firstName = "Neo", lastName = "Lee", email = email, password = "pw", code = "bad")
        val register = koin.get<UserRegisterContract.Presenter> { parametersOf(screen) }
        assertTrue((shown { register.registerUser(form) }.single() as String).startsWith("UserRegisterFail"))
        assertNull(server.account(email))

        form.code = server.verificationCode(email)
        assertEquals(listOf("UserRegisterSuccess"), shown { register.registerUser(form) })
        val users = koin.get<GetUserViewModel>()
        val login = koin.get<LoginViewModel>()
        assertEquals(TagSuccess(GetUserViewModel.SUCCESS_TAG),
            first(users.tagSuccess, users.tagError, login.tagError) { login.login(users, email, "pw") })
        assertEquals(email, AppUser.getInstance().account)
    }
}
