/*
 * An empty message class with no fields or behavior beyond its type.
 */
package com.rallavex.pawfit.mvp.ui.messenger.message

class WechatStartPayMessage()
