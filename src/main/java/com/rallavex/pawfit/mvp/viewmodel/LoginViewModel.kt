/*
 * Sends either the account and password or the social-login credentials to UserDataRepository, and
 * hands a successful result to GetUserViewModel for initialisation. Both entry points go through
 * performLogin and differ only in the request and in the loginType set on the converted record.
 * Only a failed request is reported here: it is logged and posted as a tag error.
 */
package com.rallavex.pawfit.mvp.viewmodel

import androidx.lifecycle.viewModelScope
import com.rallavex.base.utils.AppLog
import com.rallavex.pawfit.ext.setNoLiveValue
import com.rallavex.pawfit.ext.toSuspendRequestSingle
import com.rallavex.pawfit.mvp.model.HttpResponse
import com.rallavex.pawfit.mvp.model.convert.UserToRecordConverter
import com.rallavex.pawfit.mvp.model.jsonbean.TagThrowable
import com.rallavex.pawfit.mvp.model.jsonbean.User
import com.rallavex.pawfit.mvp.model.source.record.RecordDataRepository
import com.rallavex.pawfit.mvp.model.source.user.AppUser
import com.rallavex.pawfit.mvp.model.source.user.UserDataRepository
import com.rallavex.pawfit.mvp.viewmodel.owner.TagStatusNoLiveViewModel
import io.reactivex.Observable
import kotlinx.coroutines.launch

/**
 * Signs in with the server; the signed-in user is then initialised by the given
 * GetUserViewModel, which reports success (or an init failure) through its own tags. A failed
 * sign-in is reported here under [LOGIN_FAIL_TAG].
 */
class LoginViewModel(
    private val userDataRepository: UserDataRepository,
    private val recordDataRepository: RecordDataRepository
) : TagStatusNoLiveViewModel() {

    /**
     * TAG names the log lines, and LOGIN_FAIL_TAG is the tag a screen checks on tagError for a
     * failed sign-in.
     */
    companion object {
        const val TAG = "LoginViewModel"
        const val LOGIN_FAIL_TAG = "Login Fail"
    }

    fun login(userViewModel: GetUserViewModel, account: String, password: String) {
        // This entry point sets loginType 0 and loginWithSocial sets 1; performLogin stores the
        // value on the record.
        performLogin(userViewModel, userDataRepository.login(account, password), 0)
    }

    fun loginWithSocial(
        userViewModel: GetUserViewModel,
        account: String,
        password: String,
        unionId: String?
    ) {
        performLogin(userViewModel, userDataRepository.snLogin(account, password, unionId), 1)
    }

    private fun performLogin(userViewModel: GetUserViewModel, request: Observable<User>, loginType: Int) {
        viewModelScope.launch {
            when (val response = request.toSuspendRequestSingle()) {
                is HttpResponse.Error -> {
                    // The failure is both logged with its stack trace and posted, so the screen
                    // can react while the log keeps the details.
                    AppLog.errorWithTag(TAG, AppLog.getStackTraceString2(response.error))
                    tagError.setNoLiveValue(TagThrowable(LOGIN_FAIL_TAG, response.error))
                }

                is HttpResponse.Content -> {
                    // The User from the server is converted to a record, and loginType is set on
                    // that record before initUser receives it.
                    val record = UserToRecordConverter().toRecord(response.value)
                    record.loginType = loginType
                    // The id is kept once init succeeds, so the next start finds this user.
                    userViewModel.initUser(AppUser.getUser(), record, true) {
                        recordDataRepository.loginUserId = it.id
                    }
                }
            }
        }
    }
}
