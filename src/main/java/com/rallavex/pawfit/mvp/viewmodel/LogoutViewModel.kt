package com.rallavex.pawfit.mvp.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.rallavex.base.utils.AppLog
import com.rallavex.pawfit.ext.getCurrentUserRecord
import com.rallavex.pawfit.ext.setNoLiveValue
import com.rallavex.pawfit.ext.toSuspendRequestSingle
import com.rallavex.pawfit.mvp.model.HttpResponse
import com.rallavex.pawfit.mvp.model.source.record.RecordDataRepository
import com.rallavex.pawfit.mvp.model.source.user.UserDataRepository
import com.rallavex.pawfit.mvp.ui.holder.NoLiveData
import kotlinx.coroutines.launch

/**
 * Signs the current user out: the push token is cleared on the server first, then the session is
 * ended there (a failure in either does not stop the logout), the stored user is forgotten,
 * auto-login is turned off and the logout event is sent.
 */
class LogoutViewModel(
    private val userDataRepository: UserDataRepository,
    private val recordDataRepository: RecordDataRepository
) : ViewModel() {

    private val logoutEvent = NoLiveData<Unit>()

    fun getLogoutEvent(): NoLiveData<Unit> = logoutEvent

    fun logout() {
        val user = getCurrentUserRecord()
        viewModelScope.launch {
            val response = userDataRepository
                .updateUserSetting(user, hashMapOf("pushToken" to ""), true)
                .toSuspendRequestSingle()
            if (response is HttpResponse.Error) {
                AppLog.errorWithTag("LogoutViewModel", AppLog.getStackTraceString2(response.error))
            }
            try {
                userDataRepository.logout(user)
            } catch (e: Throwable) {
                AppLog.errorWithTag("LogoutViewModel", AppLog.getStackTraceString2(e))
            }
            userDataRepository.clearLocalUser(user)
            recordDataRepository.autoLogin = false
            logoutEvent.setNoLiveValue(Unit)
        }
    }
}
