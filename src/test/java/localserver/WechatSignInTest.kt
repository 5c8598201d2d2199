package localserver

import android.content.pm.PackageInfo
import android.os.Bundle
import android.os.Looper
import com.rallavex.pawfit.App
import com.rallavex.pawfit.mvp.holder.IThirdPartLoginContract
import com.rallavex.pawfit.mvp.holder.ThirdPartLogin
import com.rallavex.pawfit.mvp.model.HttpResponse
import com.rallavex.pawfit.mvp.model.jsonbean.SocialUser
import com.rallavex.pawfit.mvp.model.protocol.api.UserApi
import com.rallavex.pawfit.mvp.model.source.user.remote.UserRemoteDataSource
import cn.rallavex.pawfit.wxapi.WXEntryActivity
import com.tencent.mm.opensdk.channel.MMessageActV2
import com.tencent.mm.opensdk.modelmsg.SendAuth
import kotlin.concurrent.thread
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * WeChat sign-in through the app's ThirdPartLogin and WXEntryActivity: the SDK's request goes to the
 * (installed) WeChat app, whose answer, an auth code for the account the test chose, is delivered to
 * WXEntryActivity the way the SDK carries it; the app exchanges the code at the local server's
 * WeChat API stand-in and the account signs in at the REST server.
 */
class WechatSignInTest : AppJobTest() {
    private val userApi get() = GlobalContext.get().koin.get<UserApi>()

    private var loginThread: Thread? = null

    private fun <T> await(what: String, probe: () -> T?): T {
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            probe()?.let { return it }
            Thread.sleep(25)
        }
        throw AssertionError("no $what; login at " + loginThread?.stackTrace?.joinToString("\n"))
    }

    @Test
    fun wechatSignInReachesTheAccountTheCodeNames() {
        val app = RuntimeEnvironment.getApplication() as App
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.tencent.mm" })
        // App.onCreate registers with the SDK only on a start where the record flag is off
        app.thirdPartLogin.init(app)
        val code = server.wechatAuthCode("oAnn", "Ann", "uAnn")
        val contract = object : IThirdPartLoginContract {
            override fun getActivityResultListeners() = emptyList<Nothing>()
            override fun getActivity() = throw UnsupportedOperationException()
        }
        var result: HttpResponse<SocialUser>? = null
        loginThread = thread {
            result = try {
                runBlocking { app.thirdPartLogin.login("Wechat", contract) }
            } catch (e: Throwable) {
                HttpResponse.Error(e)
            }
        }
        fun failed() = (result as? HttpResponse.Error)?.let { throw AssertionError("sign-in failed", it.error) }

        // the SDK hands the sign-in request to the WeChat app
        val request = await("request to WeChat") { failed(); shadowOf(app).nextStartedActivity }
        assertEquals("com.tencent.mm", request.component?.packageName)
        // ... which answers with the auth code, through the SDK's own channel
        val resp = SendAuth.Resp().apply { this.code = code; state = "wx_login" }
        MMessageActV2.send(app, MMessageActV2.Args().apply {
            targetPkgName = app.packageName
            targetClassName = WXEntryActivity::class.java.name
            content = "weixin://sendresp?appid=" + ThirdPartLogin.WECHAT_ID
            bundle = Bundle().also { resp.toBundle(it) }
        })
        val answer = shadowOf(app).nextStartedActivity.putExtra("wx_token_key", "com.tencent.mm.openapi.token")
        Robolectric.buildActivity(WXEntryActivity::class.java, answer).create()

        val user = (await("signed-in WeChat user") { failed(); result } as HttpResponse.Content<SocialUser>).value
        assertEquals("3262-oann", user.account)
        // the account is registered for the WeChat user (the login screen's first sign-in) and signs in
        val remote = UserRemoteDataSource(userApi)
        remote.register(user.toRequestMap()).blockingFirst()
        assertEquals(user.account, remote.snLogin(user.account, user.pwd, user.unionId).blockingFirst().data.email)
    }
}
