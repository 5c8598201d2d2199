package com.rallavex.pawfit.mvp.viewmodel

import androidx.lifecycle.viewModelScope
import com.rallavex.pawfit.R
import com.rallavex.pawfit.ext.getCurrentUserRecord
import com.rallavex.pawfit.ext.getString2
import com.rallavex.pawfit.ext.setNoLiveValue
import com.rallavex.pawfit.ext.toSuspendRequestSingle
import com.rallavex.pawfit.mvp.model.HttpResponse
import com.rallavex.pawfit.mvp.model.jsonbean.TagThrowable
import com.rallavex.pawfit.mvp.model.room.record.PetRecord
import com.rallavex.pawfit.mvp.model.source.pet.PetDataRepository
import com.rallavex.pawfit.mvp.ui.holder.NoLiveData
import com.rallavex.pawfit.mvp.viewmodel.owner.TagStatusNoLiveViewModel
import io.reactivex.Observable
import kotlinx.coroutines.launch

/**
 * Creates the token with which a pet is shared, loading the pet's invitees with it; an empty token
 * counts as a failure. The screen gets the share link that carries it (pawfit://share?token=...),
 * which the app's link and scan handling read back.
 */
class ShareTokenViewModel(
    private val petDataRepository: PetDataRepository
) : TagStatusNoLiveViewModel() {

    companion object {
        const val CREATE_TOKEN_FAIL = "CreateTokenFail"
    }

    private val token = NoLiveData<String>()

    fun tokenEvent(): NoLiveData<String> = token

    fun createToken(pet: PetRecord) {
        val user = getCurrentUserRecord()
        viewModelScope.launch {
            // the pet's invitees come with the token, unless already loaded (an invitee failure counts as none)
            val invitees = if (user.petInviteeCache.isCached(pet.pid)) Observable.just(listOf())
            else petDataRepository.getInviteeOfPet(user, pet).onErrorResumeNext(Observable.just(listOf()))
            val tokenAndInvitees = Observable.zip(petDataRepository.getShareToken(user, pet), invitees) { token, _ -> token }
            when (val response = tokenAndInvitees.toSuspendRequestSingle()) {
                is HttpResponse.Error -> tagError.setNoLiveValue(TagThrowable(CREATE_TOKEN_FAIL, response.error))
                is HttpResponse.Content -> {
                    val value = response.value.token
                    if (value.isNullOrEmpty()) {
                        tagError.setNoLiveValue(
                            TagThrowable(CREATE_TOKEN_FAIL, RuntimeException(R.string.error_send_request.getString2()))
                        )
                    } else {
                        token.setNoLiveValue("pawfit://${R.string.share_host.getString2()}?token=$value")
                    }
                }
            }
        }
    }
}
