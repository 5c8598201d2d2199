/*
 * A data class message whose tag String selects its meaning, while err defaults to null and obj
 * stays reassignable after construction. Equality and hashing cover all three fields, including
 * the mutable obj.
 */
package com.rallavex.pawfit.mvp.ui.messenger.message

data class ShareLocationMessage(
    val tag:String,
    val err:Throwable? = null,
    var obj:Any? = null
){
    /**
     * These are named String constants for tag, though the constructor still accepts any String.
     */
    companion object{
        const val SUCCESS_FRIEND_LOCATION_UPDATE = "SuccessFriendLocationUpdate"

        const val SUCCESS_STOP_SHARING="SuccessStopSharing"

        const val MSG_UPLOAD_LOCATION_FAIL_TIMEOUT = "MsgUploadLocationFailTimeout"

        const val MSG_FRIEND_STOP_SHARING = "MsgFriendStopSharing"

        const val MSG_FRIEND_DECLINE_SHARING ="MsgFriendDeclineSharing"

        const val MSG_FRIEND_NEW_LOCATION = "MsgFriendNewLocation"

        const val MSG_WAIT_FRIEND_SHARE_TIMEOUT="MsgWaitFriendShareTimeout"

    }
}
