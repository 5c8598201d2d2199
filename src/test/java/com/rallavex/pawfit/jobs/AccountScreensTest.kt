package com.rallavex.pawfit.jobs

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageInfo
import android.os.Bundle
import android.view.View
import androidx.fragment.app.FragmentActivity
import cn.rallavex.pawfit.wxapi.WXEntryActivity
import com.rallavex.pawfit.App
import com.rallavex.pawfit.R
import com.rallavex.pawfit.mvp.holder.ThirdPartLogin
import com.rallavex.pawfit.mvp.model.source.user.AppUser
import com.rallavex.pawfit.mvp.ui.activity.LoginKtActivity
import com.rallavex.pawfit.mvp.ui.activity.MainActivity
import com.rallavex.pawfit.mvp.ui.activity.SplashActivity
import com.rallavex.pawfit.mvp.ui.activity.UserSettingActivity
import androidx.recyclerview.widget.RecyclerView
import com.rallavex.pawfit.mvp.ui.activity.AccountControlActivity
import com.rallavex.pawfit.mvp.ui.activity.BaseSplashActivity
import com.rallavex.pawfit.mvp.ui.activity.BaseUserSettingActivity
import com.rallavex.pawfit.mvp.ui.activity.PushNotificationActivity
import com.rallavex.pawfit.mvp.ui.dialog.AppInfoDialogFragment
import com.rallavex.pawfit.mvp.ui.dialog.BottomSheetItemDialog
import com.rallavex.pawfit.mvp.model.jsonbean.SocialUser
import com.rallavex.pawfit.mvp.model.protocol.api.UserApi
import com.rallavex.pawfit.mvp.ui.view.SwitchProfileItemView
import com.rallavex.pawfit.mvp.ui.view.PasswordInputView
import com.rallavex.pawfit.mvp.ui.view.PetEditorItemView
import com.tencent.mm.opensdk.channel.MMessageActV2
import com.tencent.mm.opensdk.modelmsg.SendAuth
import localserver.AppJobTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import org.robolectric.Shadows.shadowOf

/**
 * The account jobs (2-10) run through their screens as a user taps them, against the stand-in
 * server: each screen opened as the app opens it, its controls tapped, the result read on the
 * screen, the stand-in or the app's store.
 */
class AccountScreensTest : AppJobTest() {
    private val app get() = RuntimeEnvironment.getApplication() as App

    /** The splash, kept under the screens it opens as the app keeps it. */
    private lateinit var splash: ActivityController<SplashActivity>

    /** The screen the splash opens (the app's start). */
    private fun start(): Intent {
        splash = Robolectric.buildActivity(SplashActivity::class.java, Intent(app, SplashActivity::class.java)).setup()
        return nextScreen(splash.get())
    }

    /** A logged-in user's start (the splash routes to Main); the screen [screen] then opened as its caller opens it. */
    private fun <A : Activity> startedAt(screen: Class<A>, intent: Intent): A {
        assertEquals(MainActivity::class.java.name, start().component?.className)
        return open(screen, intent)
    }

    /** The dialog fragment of [type] the screen shows. */
    private fun <D : androidx.fragment.app.DialogFragment> dialog(screen: FragmentActivity, type: Class<D>): D =
        screen.supportFragmentManager.fragments.filterIsInstance(type).last()

    /** Taps the dialog's button [id]. */
    private fun tap(dialog: androidx.fragment.app.DialogFragment, id: Int) {
        dialog.requireDialog().findViewById<View>(id).performClick()
        idle()
    }

    /** Taps the row of the screen's bottom sheet that shows [text]. */
    private fun choose(screen: FragmentActivity, text: String) {
        var row = withText(dialog(screen, BottomSheetItemDialog::class.java).requireDialog().window!!.decorView, text)!!
        while (row.parent !is RecyclerView) row = row.parent as View
        row.performClick()
        idle()
    }

    /** The app's next start: the process begins anew with what the last one stored. */
    private fun nextStart() {
        stopKoin()
        app.onCreate()
    }

    /** The login screen as the splash opens it, its terms agreed. */
    private fun loginScreen(): LoginKtActivity = open(LoginKtActivity::class.java, start()).also { agreeTerms(it) }

    /** Agrees to the terms the login screen asks for until they were agreed once. */
    private fun agreeTerms(screen: FragmentActivity) =
        screen.supportFragmentManager.fragments.filterIsInstance<AppInfoDialogFragment>().forEach { tap(it, R.id.btn_positive) }

    /** A user logged in on this phone, as the login leaves it (stored as the app's last user). */
    private fun stored(name: String) = loggedIn(name).also { app.recordRepository.lastSyncTime = it.id }

    private fun warning(screen: Activity) = screen.findViewById<android.widget.TextView>(R.id.tv_warning_text).text.toString()

    private fun typeLogin(login: LoginKtActivity, email: String, password: String) {
        login.findViewById<PetEditorItemView>(R.id.peiv_account).editText.setText(email)
        login.findViewById<PasswordInputView>(R.id.peiv_password).setContent(password)
        login.findViewById<View>(R.id.btn_confirm).performClick()
    }

    @Test
    fun job2_aWrongPasswordIsRefusedWithTheWarningUnderTheFields() {
        val email = signedIn("wes").account
        val login = loginScreen()
        typeLogin(login, email, "wrong")
        settle { warning(login).isNotBlank() }
        assertEquals(app.getString(R.string.error_send_request), warning(login))
        assertNull(shadowOf(login).nextStartedActivity)
    }

    /** Signs in on the login screen with WeChat (the WeChat app answering for [openid]); the screen it opens next. */
    private fun wechatSignIn(openid: String): Intent {
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.tencent.mm" })
        loginScreen() // the first start (the splash and the login screen turn auto-login off)
        nextStart()
        val login = loginScreen()
        login.findViewById<View>(R.id.iv_wechat).performClick()
        // the SDK hands the request to the WeChat app, which answers with an auth code through the SDK's channel
        assertEquals("com.tencent.mm", nextScreen(login).component?.packageName)
        val resp = SendAuth.Resp().apply { code = server.wechatAuthCode(openid, "Ann", "u$openid"); state = "wx_login" }
        MMessageActV2.send(app, MMessageActV2.Args().apply {
            targetPkgName = app.packageName
            targetClassName = WXEntryActivity::class.java.name
            content = "weixin://sendresp?appid=" + ThirdPartLogin.WECHAT_ID
            bundle = Bundle().also { resp.toBundle(it) }
        })
        open(WXEntryActivity::class.java, shadowOf(app).nextStartedActivity.putExtra("wx_token_key", "com.tencent.mm.openapi.token"))
        return nextScreen(login)
    }

    @Test
    fun job3_aNewWechatUserIsRegisteredAndOpensMain() {
        assertEquals(MainActivity::class.java.name, wechatSignIn("onew").component?.className)
        assertEquals("3262-onew", AppUser.getInstance().account)
        assertEquals("3262-onew", server.account("3262-onew")!!["sn"])
    }

    @Test
    fun job3_aKnownWechatAccountOpensMain() {
        // the account the WeChat user registered on an earlier sign-in
        val wechatUser = SocialUser.fromWechat(hashMapOf("openid" to "oann", "nickname" to "Ann", "unionid" to "uoann"))!!
        koin.get<UserApi>().registerUser("1", "1", wechatUser.toRequestMap()).blockingFirst()
        val uid = server.account("3262-oann")!!["userId"]
        assertEquals(MainActivity::class.java.name, wechatSignIn("oann").component?.className)
        assertEquals(uid.toString(), AppUser.getInstance().uid)
    }

    @Test
    fun job7_logOutFromTheSettingsEndsTheSessionAndTheNextStartIsAtLogin() {
        val user = stored("lou")
        val settings = startedAt(UserSettingActivity::class.java, BaseUserSettingActivity.createIntent(app))
        settings.findViewById<View>(R.id.btn_logout).performClick()
        idle()
        choose(settings, app.getString(R.string.choice_yes))
        // the app goes back to its splash, which closes it (finishAll)
        val back = nextScreen(settings)
        assertEquals(SplashActivity::class.java.name, back.component?.className)
        splash.newIntent(back)
        assertTrue(splash.get().isFinishing)
        assertNotEquals(user.sid, server.account(user.account)!!["sessionId"].toString())
        assertEquals(LoginKtActivity::class.java.name, start().component?.className)
    }

    @Test
    fun job7_aStaleSessionIsSentBackToLoginWithTheSessionExpiredDialog() {
        val user = stored("sam")
        koin.get<UserApi>().login("1", "1", user.account, "pw").blockingFirst() // signed in on another phone
        val alerts = startedAt(PushNotificationActivity::class.java, PushNotificationActivity.newIntent(app))
        alerts.findViewById<SwitchProfileItemView>(R.id.spiv_activity_goal_alert).findViewById<View>(R.id.sb_switch).performClick()
        // the server refuses the old session: the app goes back to its splash, which opens the login screen
        val back = nextScreen(alerts)
        splash.newIntent(back)
        val login = open(LoginKtActivity::class.java, nextScreen(splash.get()))
        val expired = dialog(login, AppInfoDialogFragment::class.java).requireDialog().window!!.decorView
        assertNotNull(withText(expired, app.getString(R.string.title_session_id_expired_or_family_card)))
    }

    @Test
    fun job8_removeTheAccountFromAccountControl() {
        val user = stored("del")
        val control = startedAt(AccountControlActivity::class.java, AccountControlActivity.createIntent(app))
        control.findViewById<View>(R.id.btn_delete_account).performClick()
        // no subscription renews: the screen asks to confirm
        settle { control.supportFragmentManager.fragments.any { it is AppInfoDialogFragment } }
        tap(dialog(control, AppInfoDialogFragment::class.java), R.id.btn_positive)
        assertEquals(SplashActivity::class.java.name, nextScreen(control).component?.className)
        assertEquals(app.getString(R.string.delete_account_success), ShadowToast.getTextOfLatestToast())
        assertNull(server.account(user.account))
    }
}
