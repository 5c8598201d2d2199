/*
 * A shared-walk chat message used as an item in a multi-type list adapter, taking its id and
 * sender from the wrapped MessageContent. getItemType returns the alternate type only when
 * outgoing is explicitly false, and a null outgoing gives the default type.
 */
package com.rallavex.pawfit.mvp.model.jsonbean

import com.chad.library.adapter.base.entity.MultiItemEntity

/**
 * 直播分享消息内容
 */
data class LiveShareMessageContent(
    val messageContent: MessageContent,
    val walkId: Long,
    val friendId: Long
) : MultiItemEntity {

    companion object {

        const val ITEM_TYPE_DEFAULT = 0

        const val ITEM_TYPE_ALTERNATE = 1

    }

    var readTime: Long? = null

    var outgoing: Boolean? = null

    /** The start time of the shared walk, once the share is found running. */
    var localId: Long? = null

    val messageId: Long
        get() = messageContent.messageId

    val senderId: Long
        get() = messageContent.senderId

    override fun getItemType(): Int {
        return if (outgoing == false) ITEM_TYPE_ALTERNATE else ITEM_TYPE_DEFAULT
    }

}
