/*
 * Runs a one-minute burst of location gathering. On creation it starts a location request and a
 * Wi-Fi scan, and a timer calls stopSelf after 60 seconds. Recent, valid fixes go to
 * AppLocationHolder, and unavailable results go to HomeWifiService. onDestroy tears these down
 * again, and the isRunning flag makes late location callbacks return early.
 */
package com.rallavex.pawfit.service

import android.app.Service
import android.content.Context
import android.content.Intent
import com.rallavex.base.ext.applySchedulers
import com.rallavex.imap.ILocationRequest
import com.rallavex.imap.ILocationResultListener
import com.rallavex.imap.IMapHolder
import com.rallavex.imap.LocationResult
import com.rallavex.pawfit.App
import com.rallavex.pawfit.mvp.contract.PetHomeLocationContract
import com.rallavex.pawfit.mvp.holder.AppLocationHolder
import com.rallavex.pawfit.mvp.holder.ScanWifiHolder
import com.rallavex.pawfit.value.ConstValue
import com.orhanobut.logger.Logger
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import org.koin.android.ext.android.inject
import org.koin.core.parameter.parametersOf
import java.util.concurrent.TimeUnit

class OneLocationService : Service(), PetHomeLocationContract.IView {

    companion object {

        const val TAG = "OneLocationService"

        @JvmStatic
        fun createIntent(context: Context): Intent {
            return Intent(context.applicationContext, OneLocationService::class.java)
        }
    }


    private val mapHolder: IMapHolder by lazy {
        ConstValue.createMapHolder()
    }

    private var isRunning = false

    /**
     * Koin's inject resolves lazily with this service as the view, so the dispose call in
     * onDestroy is what first creates it when nothing else touched it.
     */
    private val presenter: PetHomeLocationContract.Presenter by inject { parametersOf(this) }

    private var locationListener: ILocationResultListener? = null

    private val locationRequest: ILocationRequest by lazy {
        mapHolder.createLocationRequest(app)
    }

    private val scanWifiHolder: ScanWifiHolder by lazy {
        ScanWifiHolder(this, app)
    }

    private var stopDisposable: Disposable? = null

    private val app: App
        get() = App.instance

    /**
     * Returning null means callers can only start this service, not bind to it.
     */
    override fun onBind(intent: Intent?): Nothing? {
        return null
    }

    override fun onCreate() {
        super.onCreate()
        isRunning = true
        Logger.t(TAG).d("onCreate")
        locationListener = object : ILocationResultListener {
            override fun onLocationUnavailable(result: LocationResult?) {
                HomeWifiService.handleLocationResult(result)
            }

            override fun onLocationChanged(result: LocationResult?) {
                // Drops location callbacks that arrive after onDestroy has cleared the flag.
                if (!isRunning) {
                    return
                }
                val location = result?.location
                // Null, stale or invalid-coordinate results are ignored without logging.
                if (null != location && location.isRecent() && location.latLng.isValid()) {
                    Logger.t(TAG).d("one location update")
                    AppLocationHolder.updateLocation(location)
                }
            }
        }
        locationRequest.startRequest(locationListener)
        scanWifiHolder.start()
        scanWifiHolder.startScan {

        }
        // the service stops itself after one minute
        stopDisposable = Observable.just(0).delay(60, TimeUnit.SECONDS)
            .applySchedulers().subscribe({
                stopSelf()
            }, {
                // A timer error also stops the service, so it never outlives its timeout just
                // because the delay failed.
                stopSelf()
            })

    }

    override fun onDestroy() {
        // Cleared first so a callback racing with teardown returns early.
        isRunning = false
        Logger.t(TAG).d("onDestroy")
        presenter.dispose()
        scanWifiHolder.stop()
        // Cancels a pending timer so stopSelf is not called after destruction.
        stopDisposable?.dispose()
        stopDisposable = null
        locationRequest.stopRequest()
        locationListener = null
        super.onDestroy()
    }

}
