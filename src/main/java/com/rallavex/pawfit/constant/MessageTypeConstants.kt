package com.rallavex.pawfit.constant

/**
 * The message types the message center knows, the ones MessageTemplates gives a title: low
 * battery, safe zone, temperature, removal, activity done, subscription, friend request, the two
 * sharing notices, device update and badges.
 */
object MessageTypeConstants {
    @JvmField
    val MESSAGE_TYPE_ARRAY: LongArray =
        longArrayOf(201L, 202L, 203L, 204L, 5001L, 10001L, 30001L, 30002L, 30003L, 30004L, 30006L)

    /**
     * The types whose latest message is looked up for each pet.
     */
    @JvmField
    val MSG_TYPES: LongArray = MESSAGE_TYPE_ARRAY
}
