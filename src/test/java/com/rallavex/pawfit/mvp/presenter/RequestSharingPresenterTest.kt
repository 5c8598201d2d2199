package com.rallavex.pawfit.mvp.presenter

import android.app.Dialog
import android.os.Looper
import com.rallavex.pawfit.App
import com.rallavex.pawfit.R
import com.rallavex.pawfit.ext.getString
import com.rallavex.pawfit.mvp.contract.RequestSharingContract
import com.rallavex.pawfit.mvp.model.room.record.UserRecord
import com.rallavex.pawfit.mvp.model.source.user.AppUser
import com.rallavex.pawfit.mvp.model.source.user.UserDataRepository
import okhttp3.OkHttpClient
import okhttp3.Request
import localserver.AppJobTest
import org.junit.Assert.assertEquals
import org.junit.Test
import org.koin.core.context.GlobalContext
import org.robolectric.Shadows.shadowOf

/**
 * An invitee sends the token of a shared pet (RequestSharingPresenter): the view gets the success,
 * or, when the server refuses the token, the fail callback with the error's message; the loading
 * dialog is closed either way.
 */
class RequestSharingPresenterTest : AppJobTest() {
    private val http = OkHttpClient()

    private fun get(path: String): String =
        http.newCall(Request.Builder().url(server.baseUrl() + path).build()).execute().use { it.body!!.string() }

    private fun value(json: String, key: String) = Regex("\"$key\":\"?(\\w+)").find(json)!!.groupValues[1]

    private fun user(email: String): UserRecord {
        get("sendverification/1/1?account=$email")
        get("registeruser/1/1?email=$email&user=u&pwd=pw&code=" + server.verificationCode(email))
        val login = get("login/1/1?user=$email&pwd=pw")
        return UserRecord().apply { uid = value(login, "userId"); sid = value(login, "sessionId") }
    }

    @Test
    fun aRefusedTokenReachesTheViewAsAFailWithItsMessage() {
        val ann = user("ann@example.org")
        val pid = value(get("registerpet/1/1/${ann.uid}/${ann.sid}?name=Rex"), "petId")
        val token = value(get("sharepet/1/1/${ann.uid}/${ann.sid}?pet=$pid"), "token")
        // the user's name goes with the request (the app reads it from the user's setting)
        AppUser.setCurrentUser(user("bob@example.org").apply { userSettingRecord.customer = "Bob" })

        val calls = ArrayList<String>()
        val view = object : RequestSharingContract.IView {
            override fun showLoadingDialog(title: String?, msg: String?): Dialog? = null.also { calls += "loading" }
            override fun getLoadingDialog(): Dialog? = null
            override fun dismissLoadingDialog(): Dialog? = null.also { calls += "dismiss" }
            override fun showSuccess(tag: String, msg: String?) { calls += tag }
            override fun showFail(tag: String, msg: String?) { calls += "$tag: $msg" }
        }
        // the repository as the app wires it, its server being the stand-in
        val presenter = RequestSharingPresenter(view, GlobalContext.get().koin.get<UserDataRepository>())
        fun request(token: String) {
            presenter.requestSharing(token)
            val end = System.currentTimeMillis() + 10_000
            while (calls.size % 3 != 0 && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(10)
            }
        }

        request(token)
        assertEquals(listOf("loading", "dismiss", RequestSharingContract.requestSharingSuccessTag), calls)

        request("unknown")
        // code 1 is neither the share-limit code nor one with its own text: the general one
        val message = getString(R.string.error_send_request)
        assertEquals(listOf("loading", "dismiss", "${RequestSharingContract.requestSharingFailTag}: $message"), calls.drop(3))
    }
}
