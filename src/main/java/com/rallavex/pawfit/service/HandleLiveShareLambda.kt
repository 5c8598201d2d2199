/*
 * Handles a friend's live walk share pushed for the current user, as a callback that receives the
 * optional stored message record. It always broadcasts the share on the EventBus first. It stops
 * if the resumed activity is already showing this walk. Otherwise it announces the new message
 * record when the sender is a walk friend, and may open the share page in a new task.
 */
package com.rallavex.pawfit.service

import com.rallavex.base.utils.AppLog
import com.rallavex.pawfit.App
import com.rallavex.pawfit.ext.findWalkFriendByUid
import com.rallavex.pawfit.mvp.model.jsonbean.ShareWalkPetMessage
import com.rallavex.pawfit.mvp.model.jsonbean.WalkShareResponse
import com.rallavex.pawfit.mvp.model.room.record.MessageRecord
import com.rallavex.pawfit.mvp.model.room.record.UserRecord
import com.rallavex.pawfit.mvp.ui.activity.LiveShareByFriendActivity
import com.rallavex.pawfit.mvp.ui.activity.PawfitWalkLiveActivity
import com.rallavex.pawfit.mvp.ui.messenger.message.NewMessageRecordMessage
import org.greenrobot.eventbus.EventBus

/**
 * 处理好友实时遛狗分享推送：未在查看该遛狗时通知新消息并打开分享页面
 */
internal class HandleLiveShareLambda(
    private val app: App,
    private val response: WalkShareResponse,
    private val user: UserRecord,
    private val proxy: BaseFirebaseMessageProxy,
) : (MessageRecord?) -> Unit {
    override fun invoke(it: MessageRecord?) {
        AppLog.debug(
            "updateLiveShareForMe: ${app.lifeCycleCallbacks.resumedActivityWp}"
        )
        // This is posted before the early return, so subscribers get the share even while this
        // walk's live page is in front.
        EventBus.getDefault().post(ShareWalkPetMessage(response))
        val liveActivity =
            app.lifeCycleCallbacks.resumedActivityWp as? PawfitWalkLiveActivity
        // The resumed activity is read from the app's lifecycle callbacks; any other activity
        // type, or a different walkId, continues.
        if (liveActivity != null && liveActivity.walkId == response.walk) {
            return
        }
        val friend = user.findWalkFriendByUid(response.byUser)
        // The message is announced only when the sender resolves to a walk friend and a record was
        // actually supplied; a null record skips it.
        if (friend != null && it != null) {
            EventBus.getDefault().post(
                NewMessageRecordMessage(it)
            )
        }
        // The share page opens only while sharing is on, the sender is a friend and the app is
        // in the foreground.
        if (response.isSharing && user.friendIds.contains(response.byUser) && app.isFrontEnd) {
            // This uses the proxy's context, so the intent from createNewTaskIntent must be able
            // to start outside an existing activity task.
            proxy.context.startActivity(
                LiveShareByFriendActivity.createNewTaskIntent(
                    proxy.context,
                    response
                )
            )
        }
    }
}
