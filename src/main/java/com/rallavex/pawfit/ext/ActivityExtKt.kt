/*
 * Extension helpers for activities and fragments that run fragment transactions, style the system
 * bars by SDK level, restart through the splash screen, request runtime permissions through
 * RxPermissions and check Play Services. The permission requests record what they ask for in
 * App.instance.permissionUtils when subscribed. The rationale checks read that same record, so a
 * permission not yet recorded reports that a rationale should be shown. The remaining members are
 * small lookups on the window, display and input method service.
 */
package com.rallavex.pawfit.ext

import android.app.Activity
import android.content.Context
import android.content.pm.ActivityInfo
import android.os.Build
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.annotation.ColorInt
import androidx.annotation.IdRes
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.rallavex.base.utils.AppLog
import com.rallavex.pawfit.App
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.base.BaseSimpleActivity
import com.rallavex.pawfit.common.util.LangUtils
import com.rallavex.pawfit.common.util.StatusBarUtils
import com.rallavex.pawfit.mvp.ui.activity.BaseSplashActivity
import com.rallavex.pawfit.mvp.ui.dialog.AppInfoDialogFragment
import com.tbruyelle.rxpermissions2.RxPermissions
import io.reactivex.Observable
import kotlinx.coroutines.rx2.awaitFirst

/**
 * commit() is asynchronous, so the new fragment is attached on a later main-loop pass. Like the
 * other commit() calls here, it throws if the activity has already saved its state.
 */
fun AppCompatActivity.replaceFragment(@IdRes frameId: Int, fragment: Fragment) {
    val transaction = supportFragmentManager.beginTransaction()

    // 执行替换操作
    transaction.replace(frameId, fragment)

    // 提交事务
    transaction.commit()
}

/**
 * The fragment found in frameId is removed in the same transaction as the replace, so both take
 * effect on one commit.
 */
fun AppCompatActivity.replaceExistingFragment(@IdRes frameId: Int, fragment: Fragment) {
    val existingFragment = supportFragmentManager.findFragmentById(frameId)
    val transaction = supportFragmentManager.beginTransaction()

    // 移除已存在的Fragment
    if (existingFragment != null) {
        transaction.remove(existingFragment)
    }

    // 执行替换操作
    transaction.replace(frameId, fragment)

    // 提交事务
    transaction.commit()
}

/**
 * 除SDK26外设置竖屏显示
 */
fun Activity.setPortraitOrientation() {
    // Only API 26 is skipped; every other level, below or above, is forced to portrait.
    if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }
}

/**
 * A BaseSimpleActivity launches the splash through its runOnce; any other activity starts it
 * directly. The current activity finishes in both cases.
 */
fun Activity.restartApp() {
    if (this is BaseSimpleActivity) {
        runOnce {
            startActivity(BaseSplashActivity.buildIntent(this, false))
        }
    } else {
        startActivity(BaseSplashActivity.buildIntent(this, false))
    }
    finish()
}

fun Activity.setNavigationBarColor2(@ColorInt color: Int) {
    // The colour is applied only from API 25 (N_MR1) upward; on lower levels the call does
    // nothing.
    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
        window.navigationBarColor = color
    }
}


/**
 * Dark mode gives a black bar with the light-bar flag cleared; otherwise a grey D6 bar with the
 * flag set. The colour is assigned at every level, but the flag only changes where
 * setLightNavigationBar acts.
 */
fun Activity.applyNavigationBarTheme() {
    if (darkUtils.isDark()) {
        window.navigationBarColor = getColor2(R.color.colorBlack)
        setLightNavigationBar(false)
    } else {
        window.navigationBarColor = getColor2(R.color.colorGreyD6)
        setLightNavigationBar(true)
    }
}


/**
 * 设置app 语言并重启应用
 */
fun BaseSimpleActivity.setLanguageAndRestart(lang: String?) {
    // The language is stored before the restart so the relaunched splash picks it up.
    LangUtils.setLanguage(lang)
    restartApp()
}

@Suppress("DEPRECATION")
fun Activity.setLightNavigationBar(light: Boolean) {
    // OR sets the light-navigation bit and AND with its inverse clears it, leaving all other
    // visibility flags as they were.
    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
        window.decorView
            .systemUiVisibility = if (light)
            window.decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR
        else
            window.decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR.inv()
    }

}

@Suppress("DEPRECATION")
fun Activity.setNavigationBarVisible(visible: Boolean) {
    // Both branches overwrite the whole flag set, so a light-navigation flag set earlier is
    // dropped.
    if (visible) {
        //显示
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
    } else {
        //隐藏
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
    }
}

fun Activity.setStatusBarDarkFont(drakFont: Boolean = true) {
    StatusBarUtils.setDarkFont(this, drakFont)
}

/**
 * Paints the status bar of [activity] in [color].
 */
fun setStatusBarColor(activity: Activity, @ColorInt color: Int) {
    activity.window.statusBarColor = color
}


/**
 * On M and above, this returns true at once when permissionUtils.containsAny is false for the
 * given permissions. Otherwise it returns true if any permission gets a system rationale. It
 * always returns false below M.
 */
fun Activity.shouldShowPermissionRationale(vararg permissions: String) = run {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !App.instance.permissionUtils.containsAny(
            *permissions
        )
    ) {
        return@run true
    }
    for (permission in permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val value = shouldShowRequestPermissionRationale(permission)
            AppLog.debugWithTag(
                "shouldShowRequestPermissionRationale", "$this $permission $value"
            )
            if (value) {
                return@run true
            }
        }
    }
    false
}

/**
 * Same logic as shouldShowPermissionRationale, but it asks the fragment for the system rationale.
 */
fun Fragment.shouldShowFragmentPermissionRationale(vararg permissions: String) = run {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !App.instance.permissionUtils.containsAny(
            *permissions
        )
    ) {
        return@run true
    }
    for (permission in permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val value = shouldShowRequestPermissionRationale(permission)
            AppLog.debugWithTag(
                "shouldShowRequestPermissionRationale", "$this $permission $value"
            )
            if (value) {
                return@run true
            }
        }
    }
    false
}

/**
 * Suspends until the first result of allowPermissions; any thrown error becomes false.
 */
suspend fun FragmentActivity.suspendAllowPermissions(permissions: Array<String>): Boolean {
    return try {
        allowPermissions(*permissions).awaitFirst()
    } catch (e: Throwable) {
        false
    }
}

/** Removes the fragments that recreation restored into [frameId], so a screen can add its steps anew. */
fun AppCompatActivity.removeRestoredFragments(@IdRes frameId: Int) {
    // commitNow applies the removals synchronously, so the caller can add fresh fragments right
    // after. The transaction is not put on the back stack.
    val trans = supportFragmentManager.beginTransaction()
    supportFragmentManager.fragments.filter { it.id == frameId }.forEach { trans.remove(it) }
    trans.commitNow()
}

fun AppCompatActivity.addFragment(@IdRes frameId: Int, fragment: Fragment) {
    val transaction = supportFragmentManager.beginTransaction()

    // 执行添加操作
    transaction.add(frameId, fragment)

    // 提交事务
    transaction.commit()
}

/**
 * tag serves as both the fragment tag and the back-stack entry name, and either may be null. Back
 * navigation pops this replace and restores the previous fragment.
 */
fun AppCompatActivity.addFragmentToBackStack(
    @IdRes frameId: Int,
    fragment: Fragment,
    tag: String? = null
) {
    val transaction = supportFragmentManager.beginTransaction()

    // 执行替换操作
    transaction.replace(frameId, fragment, tag)
    transaction.addToBackStack(tag)

    // 提交事务
    transaction.commit()
}


/**
 * The permissions are recorded only when the Observable is subscribed, not when this is called.
 */
fun FragmentActivity.allowPermissions(vararg permissions: String): Observable<Boolean> {
    return RxPermissions(this).request(*permissions).doOnSubscribe {
        App.instance.permissionUtils.addPermissions(*permissions)
    }
}

/**
 * Returns true without asking when hasAnyPermission already holds for needPermissions. Otherwise
 * toList waits for every per-permission result and keeps the granted names. It emits true if any
 * needed permission is among them. Example: permissions [A,B,C], need [B,C], user grants A and C,
 * so the set is {A,C} and the result is true. Only the request path records permissions.
 */
fun FragmentActivity.allowPermissionsEachToListAndAnyNeed(
    permissions: Array<String>,
    needPermissions: Array<String>
): Observable<Boolean> {
    return if (hasAnyPermission(*needPermissions)) {
        Observable.just(true)
    } else {
        RxPermissions(this).requestEach(*permissions).toList().toObservable()
            .map {
                it.filter { permission -> permission.granted }
                    .map { permission -> permission.name }.toHashSet()
                    .run {
                        var has = false
                        for (permission in needPermissions) {
                            if (contains(permission)) {
                                has = true
                                break
                            }
                        }
                        return@run has
                    }
            }.doOnSubscribe {
                App.instance.permissionUtils.addPermissions(*permissions)
            }
    }
}

/**
 * Same flow as the FragmentActivity version, using this existing RxPermissions instance.
 */
fun RxPermissions.allowPermissionsEachToListAndAnyNeed(
    permissions: Array<String>,
    needPermissions: Array<String>
): Observable<Boolean> {
    return if (hasAnyPermission(*needPermissions)) {
        Observable.just(true)
    } else {
        requestEach(*permissions).toList().toObservable()
            .map {
                it.filter { permission -> permission.granted }
                    .map { permission -> permission.name }.toHashSet()
                    .run {
                        var has = false
                        for (permission in needPermissions) {
                            if (contains(permission)) {
                                has = true
                                break
                            }
                        }
                        return@run has
                    }
            }.doOnSubscribe {
                App.instance.permissionUtils.addPermissions(*permissions)
            }
    }
}

/**
 * Any non-SUCCESS status returns false. A resolvable error shows its error string in a dialog that
 * finishes the activity when dismissed. Any other error finishes the activity immediately.
 */
fun AppCompatActivity.checkPlayServices(): Boolean {

    val API_AVAILABILITY = GoogleApiAvailability.getInstance()

    val status = API_AVAILABILITY.isGooglePlayServicesAvailable(this)

    if (status != ConnectionResult.SUCCESS) {
        if (API_AVAILABILITY.isUserResolvableError(status)) {
            AppInfoDialogFragment.Builder()
                .setContent(API_AVAILABILITY.getErrorString(status))
                .setSignalMode(true)
                .setPositiveRes(R.string.OK)
                .setDismissListener { finish() }
                .build2()
                .show(supportFragmentManager, "checkPlayServices")
        } else {
            finish()
        }
        return false
    }
    return true
}

val Activity.PLAY_SERVICES_RESOLUTION_REQUEST: Int
    get() = 0x9000


/**
 * Read from the default display on every access.
 */
val Activity.deviceHeight: Int
    get() = windowManager.defaultDisplay.height

val Activity.deviceWidth: Int
    get() = windowManager.defaultDisplay.width

/**
 * Uses the application context's input method service. If the service is not an
 * InputMethodManager, nothing happens.
 */
fun Activity.hideKeyboard() {
    (App.context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)?.hideSoftInputFromWindow(
        window.decorView.windowToken,
        0
    )
}

val Activity.isFinishingOrDestroy: Boolean
    get() = isFinishing || isDestroyed

/**
 * Returns false at the first permission not granted. With no permissions it returns true, and the
 * lazy RxPermissions is never created.
 */
fun FragmentActivity.isGrant(vararg permissions: String): Boolean {
    val rxPermissions by lazy { RxPermissions(this) }
    return run {
        for (permission in permissions) {
            if (!rxPermissions.isGranted(permission)) {
                return@run false
            }
        }
        true
    }
}
