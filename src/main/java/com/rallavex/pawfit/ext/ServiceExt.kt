/*
 * Starts the service in the foreground with the given notification and service type through
 * ServiceCompat.
 */
package com.rallavex.pawfit.ext

import android.app.Notification
import android.app.Service
import androidx.core.app.ServiceCompat

fun Service.startForegroundCompat(id: Int, notification: Notification, foregroundServiceType: Int) {
    ServiceCompat.startForeground(this, id, notification, foregroundServiceType)
}
