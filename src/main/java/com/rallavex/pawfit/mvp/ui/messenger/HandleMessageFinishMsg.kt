/*
 * Defines an empty class with no fields, so instances carry no data.
 */
package com.rallavex.pawfit.mvp.ui.messenger

class HandleMessageFinishMsg()
