/*
 * Joins the pet-register activity callback, record provider and pid callback in one holder,
 * attached to a Context and later released.
 */
package com.rallavex.pawfit.mvp.holder

import android.content.Context
import com.rallavex.pawfit.mvp.ui.callback.IPetRegisterActivityCallback
import com.rallavex.pawfit.mvp.ui.callback.NeoPetRecordProvider
import com.rallavex.pawfit.mvp.ui.callback.PetRegisterPidCallback

interface INeoPetRegisterHolder : IPetRegisterActivityCallback, NeoPetRecordProvider,
    PetRegisterPidCallback {

    fun attach(context: Context)

    fun release()

    fun getHolder(): INeoPetRegisterHolder
}
