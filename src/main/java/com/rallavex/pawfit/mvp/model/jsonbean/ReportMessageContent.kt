/*
 * Wraps a message content with the selected and original pet ids, and exposes its mid and time
 * values. It also holds a mutable pet and a reported flag.
 */
package com.rallavex.pawfit.mvp.model.jsonbean

import com.rallavex.pawfit.mvp.model.room.record.IWalkPet

/**
 * 不计算判断，产生数据的对象
 */
data class ReportMessageContent(
    val messageContent: MessageContent,
    val selectedPetId: Long,
    val originPetId:Long
) {

    val contentId: Long
        get() = messageContent.midValue

    var pet: IWalkPet? = null

    /**
     * Outside the constructor, so this flag is excluded from equals, hashCode and copy.
     */
    private var reported: Boolean = false

    fun isReported() = reported


    fun setReported(reported: Boolean) {
        this.reported = reported
    }

    val contentTimestamp: Long
        get() = messageContent.timeValue

}
