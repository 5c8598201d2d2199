/*
 * Loads the last saved setting of pet pid for the current user from PetDataRepository and passes
 * it to the view on the main thread.
 */
package com.rallavex.pawfit.mvp.presenter

import com.rallavex.base.ext.observeOnMainThread
import com.rallavex.pawfit.common.base.IDisposables
import com.rallavex.pawfit.common.base.IDisposablesImpl
import com.rallavex.pawfit.mvp.contract.PetLastSettingContract
import com.rallavex.pawfit.mvp.model.source.pet.PetDataRepository
import com.rallavex.pawfit.mvp.model.source.user.AppUser

class PetLastSettingPresenter(
	private val view: PetLastSettingContract.IView,
	private val petDataRepository: PetDataRepository
) : PetLastSettingContract.Presenter,IDisposables by IDisposablesImpl() {

	override fun loadLastSetting(pid: Long) {
		val user = AppUser.currentUser()
		val disposable = petDataRepository.getLastPetSetting(user, pid)
			.observeOnMainThread()
			.subscribe({
				view.showLastSetting(it)
			},{
				it.message
			})
		// The subscription is added to the delegated IDisposables set, so it can be disposed along
		// with the presenter's other subscriptions.
		add(disposable)
	}

}
