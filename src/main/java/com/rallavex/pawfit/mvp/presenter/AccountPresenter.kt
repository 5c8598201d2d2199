/*
 * Builds a LoginAccount from the logged-in AppUser for the view, or returns null when nobody is
 * logged in, the user is missing or the account fails the checks. The email, sn and loginType
 * fields are copied directly, and sid depends on loginType.
 */
package com.rallavex.pawfit.mvp.presenter

import com.rallavex.pawfit.common.base.Const
import com.rallavex.pawfit.common.base.IDisposables
import com.rallavex.pawfit.common.base.IDisposablesImpl
import com.rallavex.pawfit.common.util.AESTools
import com.rallavex.pawfit.mvp.contract.AccountContract.IView
import com.rallavex.pawfit.mvp.contract.AccountContract.Presenter
import com.rallavex.pawfit.mvp.model.jsonbean.LoginAccount
import com.rallavex.pawfit.mvp.model.source.user.AppUser

import java.util.UUID

class AccountPresenter(
    private val view: IView
) : Presenter, IDisposables by IDisposablesImpl() {

    override fun currentAccount(): LoginAccount? {
        if (AppUser.isLogin()) {
            val user = AppUser.getUser()
            if (user != null) {
                val loginAccount = LoginAccount()
                loginAccount.email = user.email
                loginAccount.sn = user.userSettingRecord?.sn
                loginAccount.loginType = user.loginType
                // loginType 1 bases sid on the account string, and every other type bases it on
                // the stored password.
                if (loginAccount.loginType == 1) {
                    loginAccount.sid = user.account
                    if (loginAccount.sid.isNullOrEmpty()) {
                        return null
                    } else {
                        // An account containing "3262" yields null, the same as an empty account.
                        if (loginAccount.sid?.contains("3262") == true){
                            return null
                        }
                        // Once the checks pass, sid becomes a fresh random UUID, so two calls
                        // never return the same sid.
                        loginAccount.sid = UUID.randomUUID().toString()
                    }
                } else {
                    try {
                        loginAccount.sid = AESTools.decrypt(user.password, Const.getPaddedKey())
                    } catch (e: Exception) {
                        // If decryption throws, the raw stored password is used as sid.
                        loginAccount.sid = user.password
                    }
                }
                return loginAccount
            }
        }
        return null
    }

}
