/*
 * Returns App.instance on every call, as a function object that supplies the application.
 */
package com.rallavex.pawfit.service

import com.rallavex.pawfit.App

internal object AppSupplier : () -> App {
    override fun invoke(): App {
        return App.instance
    }
}
