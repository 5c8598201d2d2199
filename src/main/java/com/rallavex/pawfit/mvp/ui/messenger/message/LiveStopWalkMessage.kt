/*
 * An empty message class without fields, so its type alone signals.
 */
package com.rallavex.pawfit.mvp.ui.messenger.message

class LiveStopWalkMessage()
