package com.rallavex.pawfit.mvp.ui.messenger.message

import com.rallavex.pawfit.mvp.model.jsonbean.MessageContent

/**
 * Posted when a search result is clicked, so the message list can open the same message.
 */
class SearchMessageClick(val content: MessageContent?)
