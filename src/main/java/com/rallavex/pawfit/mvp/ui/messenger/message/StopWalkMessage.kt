/*
 * An empty message class, so each instance is identified only by type.
 */
package com.rallavex.pawfit.mvp.ui.messenger.message

class StopWalkMessage()
