/*
 * An empty message class, so receivers can react only to its type.
 */
package com.rallavex.pawfit.mvp.ui.messenger.message

class AuthUpdateMsg()
