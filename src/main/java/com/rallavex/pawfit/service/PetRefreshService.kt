/*
 * Fetches the current user's pets from the remote repository on each start command, broadcasts
 * success or failure through RefreshPetMessenger, then stops itself. The repository is taken from
 * the app in onCreate. Each subscription is held in subscriptioner so onDestroy can dispose any
 * still running.
 */
package com.rallavex.pawfit.service

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder
import com.rallavex.base.ext.observeOnMainThread
import com.rallavex.pawfit.common.base.ISubscriptioner
import com.rallavex.pawfit.common.base.Subscriptioner
import com.rallavex.pawfit.ext.getApp
import com.rallavex.pawfit.mvp.model.exceptions.NotImplements
import com.rallavex.pawfit.mvp.model.source.pet.PetDataRepository
import com.rallavex.pawfit.mvp.model.source.user.AppUser
import com.rallavex.pawfit.mvp.ui.messenger.RefreshPetMessenger
import com.rallavex.pawfit.mvp.ui.messenger.message.RefreshPetMsg

@Deprecated("")
class PetRefreshService : Service() {

    private val subscriptioner: ISubscriptioner = Subscriptioner()

    private lateinit var petDataRepository: PetDataRepository

    companion object {

        @JvmStatic
        fun getStartIntent(context: Context): Intent {
            return Intent(context, PetRefreshService::class.java)
        }
    }

    /**
     * Binding is not supported, and any bind attempt throws.
     */
    override fun onBind(intent: Intent?): IBinder {
        throw NotImplements.create()
    }

    override fun onCreate() {
        super.onCreate()
        // Must be assigned before onStartCommand reads petDataRepository. Reading the lateinit
        // property earlier would throw.
        petDataRepository = getApp().petRepository
    }

    override fun onDestroy() {
        subscriptioner.dispose()
        super.onDestroy()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val user = AppUser.getInstance()
        // The result is observed on the main thread. Success posts RefreshPetMsg(true) and failure
        // posts RefreshPetMsg(false).
        subscriptioner.add(petDataRepository.queryRemotePets(user).observeOnMainThread().subscribe({
            RefreshPetMessenger.post(RefreshPetMsg(true))
            // stopSelf(startId) only stops the service once the most recent start has
            // completed, so later pending starts are not disposed.
            stopSelf(startId)
        }, {
            RefreshPetMessenger.post(RefreshPetMsg(false))
            stopSelf(startId)
        }))
        // START_NOT_STICKY means the system does not recreate the service after it is killed, so
        // an interrupted refresh is not retried.
        return START_NOT_STICKY
    }
}
