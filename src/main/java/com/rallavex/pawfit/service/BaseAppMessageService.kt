/*
 * Pulls the current user's pending app messages page by page, hands the whole batch to typed
 * handlers, then stores the highest message id seen so the next pull starts after it.
 * onHandleIntent runs the fetch loop on the IntentService worker thread, and handleAppMessages
 * groups the batch by msgType and decodes each group's JSON for one handler. The handlers open
 * screens, post notifications, update the user record and repositories, and post EventBus events.
 * Their order matters, since flags such as needToRefreshFriends set by earlier handlers are read
 * by later ones. A volatile running flag, set in onCreate and cleared in onDestroy, lets handlers
 * stop between phases once the service is gone.
 */
package com.rallavex.pawfit.service

import android.annotation.SuppressLint
import android.app.IntentService
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.util.Base64
import android.util.Log
import android.widget.Toast
import androidx.compose.runtime.internal.StabilityInferred
import androidx.core.app.NotificationCompat
import com.google.gson.reflect.TypeToken
import com.rallavex.base.ext.observeOnMainThread
import com.rallavex.base.ext.subscribeOnIo
import com.rallavex.base.utils.AppLog
import com.rallavex.pawfit.App
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.util.GsonsHolder
import com.rallavex.pawfit.ext.findWalkFriendByUid
import com.rallavex.pawfit.ext.getPetByTid
import com.rallavex.pawfit.ext.getString2
import com.rallavex.pawfit.ext.runSafely
import com.rallavex.pawfit.ext.showToastText
import com.rallavex.pawfit.ext.suspendToObservable
import com.rallavex.pawfit.ext.withImmutableFlag
import com.rallavex.pawfit.mvp.model.jsonbean.AppMessage
import com.rallavex.pawfit.mvp.model.jsonbean.AuthPetHistory
import com.rallavex.pawfit.mvp.model.jsonbean.BindPetMessage
import com.rallavex.pawfit.mvp.model.jsonbean.BindPetUidAndTid
import com.rallavex.pawfit.mvp.model.jsonbean.FriendAccessibleMessage
import com.rallavex.pawfit.mvp.model.jsonbean.FriendRequestMessage
import com.rallavex.pawfit.mvp.model.jsonbean.PetShareMessage
import com.rallavex.pawfit.mvp.model.jsonbean.RevokeAuthMsg
import com.rallavex.pawfit.mvp.model.jsonbean.ShareLocationMsg
import com.rallavex.pawfit.mvp.model.jsonbean.ShareLocationStatus
import com.rallavex.pawfit.mvp.model.jsonbean.TemplateValues
import com.rallavex.pawfit.mvp.model.room.record.MessageRecord
import com.rallavex.pawfit.mvp.model.room.record.UserRecord
import com.rallavex.pawfit.mvp.model.room.record.WalkFriendRecord
import com.rallavex.pawfit.mvp.model.source.message.MessageDataRepository
import com.rallavex.pawfit.mvp.model.source.pet.PetDataRepository
import com.rallavex.pawfit.mvp.model.source.user.AppUser
import com.rallavex.pawfit.mvp.model.source.user.UserDataRepository
import com.rallavex.pawfit.mvp.model.source.walk.PawfitWalkDataRepository
import com.rallavex.pawfit.mvp.ui.activity.AcceptBindPetActivity
import com.rallavex.pawfit.mvp.ui.activity.FriendRequestActivity
import com.rallavex.pawfit.mvp.ui.activity.InviteePetProfileActivity
import com.rallavex.pawfit.mvp.ui.activity.LocationShareByFriendActivity
import com.rallavex.pawfit.mvp.ui.activity.PetShareEnsureActivity
import com.rallavex.pawfit.mvp.ui.holder.ShareLocationNotificationManager
import com.rallavex.pawfit.mvp.ui.messenger.HandleMessageFinishMsg
import com.rallavex.pawfit.mvp.ui.messenger.message.ShareLocationMessage
import com.rallavex.pawfit.mvp.ui.messenger.message.ShareLocationRemoveMessage
import com.rallavex.pawfit.mvp.ui.messenger.message.ShareLocationStatusRefreshMessage
import com.orhanobut.logger.Logger
import java.util.TreeMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.rx2.rxSingle
import org.greenrobot.eventbus.EventBus
import org.koin.android.ext.android.inject

/**
 * App message handling service.
 *
 * This service:
 * - pulls app messages in bulk,
 * - groups them by `msgType`,
 * - routes them to individual handlers (pet sharing, bind pet, share location, friend, MQTT-like payloads),
 * - posts result events back to UI layer through `EventBus`.
 */
@StabilityInferred(parameters = 0)
abstract class BaseAppMessageService : IntentService("AppMessage") {

    /**
     * Identity of a host-share location pair.
     */
    @StabilityInferred(parameters = 0)
    data class HostFriendKey(val uid: Long, val friendUid: Long)

    /**
     * Resolved on first use. Every accessor below goes through getApp(), which reads this value.
     */
    internal val app: Lazy<App> = lazy { App.instance }

    /**
     * Koin's inject returns a Lazy, so the repository is only looked up when getUserRepository()
     * first reads value.
     */
    private val userRepository: Lazy<UserDataRepository> = getApp().inject()

    internal val walkRepository: Lazy<PawfitWalkDataRepository> = getApp().inject()

    private val messageRepository: Lazy<MessageDataRepository> = getApp().inject()

    @Volatile
    private var running = false

    @SuppressLint("CheckResult")
    private fun handlePetShareMessages(petShareMessages: List<PetShareMessage>) {
        // With no logged-in user the whole batch is ignored.
        val currentUser = getCurrentUser() ?: return
        val grouped = HashMap<String, ArrayList<PetShareMessage>>()
        for (message in petShareMessages) {
            // Messages the user sent keep only the REQUEST status. Messages sent to the user keep
            // only ACCEPTED or REMOVED. Any other combination is dropped.
            if (message.fromId == currentUser.id) {
                if (message.status == "REQUEST") {
                    addPetShareToGroup(grouped, "REQUEST", message)
                }
            } else if (message.toId == currentUser.id) {
                when (message.status) {
                    "ACCEPTED" -> {
                        addPetShareToGroup(grouped, "ACCEPTED", message)
                    }

                    "REMOVED" -> {
                        addPetShareToGroup(grouped, "REMOVED", message)
                    }
                }
            }
        }

        if (!running) {
            return
        }

        grouped["REQUEST"]?.let { requestItems ->
            requestItems.forEach requestLoop@{ message ->
                if (message.toId == currentUser.id) {
                    return@requestLoop
                }
                if (!running) {
                    return@handlePetShareMessages
                }
                // The pid must match one of the user's own pets. Otherwise there is no pet name
                // for the text, and the message is skipped.
                val pet = currentUser.getPetsById(message.pid) ?: return@requestLoop
                val intent =
                    PetShareEnsureActivity.newTaskIntent(getApp().applicationContext, message)
                val contentText =
                    String.format(
                        getString2(R.string.pet_share_text),
                        message.userName,
                        pet.name
                    )
                // In the foreground, the confirm screen opens at once; otherwise a notification is
                // queued instead.
                if (getApp().isFrontEnd) {
                    getApp().startActivity(intent)
                } else {
                    getApp().petAgreeNotificationManager.addNotification(message, contentText)
                }
            }
        }

        // distinctBy keeps the first message for each pid. For example, two ACCEPTED messages for
        // pid 5 become one, and only that one is passed to acceptPetShares.
        val acceptedItems = grouped["ACCEPTED"]?.distinctBy { it.pid }
        val removedItems = grouped["REMOVED"]?.distinctBy { it.pid }

        if (!running) {
            return
        }

        removedItems?.let { removed ->
            if (removed.isNotEmpty()) {
                // Marks the friends list stale. handleShareLocationMessage, which runs later in
                // the same batch, refreshes walk friends when it sees this flag.
                currentUser.needToRefreshFriends = true
                for (message in removed) {
                    // Only pids the user currently holds as invitee pets are processed. The record
                    // is fetched first because its name is still needed after the sharing is
                    // removed.
                    val inviteeRecord = currentUser.inviteePets.firstOrNull { message.pid == it.pid }
                        ?: continue
                    try {
                        // blockingForEach keeps the worker thread here until the removal stream
                        // completes. doOnNext runs on the main thread, where starting activities
                        // and toasts is allowed.
                        getPetRepository().removePetSharing(currentUser, message.pid, false, false)
                            .observeOnMainThread()
                            .doOnNext {
                                if (!isRunning()) {
                                    return@doOnNext
                                }

                                if (getApp().isFrontEnd) {
                                    val contentText =
                                        String.format(
                                            getString2(R.string.pet_share_remove_text),
                                            inviteeRecord.name
                                        )
                                    // The invitee profile screen is opened only when the removed
                                    // pet is the active one.
                                    if (getApp().isPetActive(message.pid)) {
                                        getApp().startActivity(
                                            InviteePetProfileActivity.createIntent(
                                                getApp().applicationContext,
                                                message.pid
                                            )
                                        )
                                    }
                                    // The toast is optional per message, but the profile screen is
                                    // not.
                                    if (message.isShowTip) {
                                        getApp().showToastText(contentText, Toast.LENGTH_LONG)
                                    }
                                } else {
                                    // In the background the removal goes to the invitee
                                    // notification manager instead of a screen or toast.
                                    getApp().petInviteeNotificationManager.onInvitee(
                                        message,
                                        inviteeRecord.name
                                    )
                                }
                            }
                            .blockingForEach {}
                    } catch (t: Throwable) {
                        Logger.t("AppMessageService").e("remove pet sharing: ${t.message}")
                    }
                }
            }
        }

        if (!running) {
            return
        }

        // With accepted shares, acceptPetShares runs on Dispatchers.IO and blockingGet waits for
        // it. Its failure is only logged. With none, the shortcuts manager is initialised instead,
        // which also happens for an empty batch.
        if (acceptedItems != null && acceptedItems.isNotEmpty()) {
            currentUser.needToRefreshFriends = true
            try {
                rxSingle(Dispatchers.IO) {
                    getPetRepository().acceptPetShares(currentUser, acceptedItems)
                }.blockingGet()
                Logger.t("AppMessageService").d("getInviteePets finish")
            } catch (t: Throwable) {
                Logger.t("AppMessageService").e("accept pet message: ${t.message}")
            }
        } else {
            getApp().shortcutsManager.init()
        }
    }

    private fun addPetShareToGroup(
        grouped: HashMap<String, ArrayList<PetShareMessage>>,
        groupName: String,
        item: PetShareMessage
    ) {
        // Creates the group list the first time a group name is seen, then appends in message
        // order.
        grouped.getOrPut(groupName) { ArrayList() }.add(item)
    }

    /**
     * Applies share-location state changes for the current user. Fresh requests from walk friends
     * are offered through a screen or a notification. ACCEPTED and DECLINED update a host's friend
     * set, and REMOVED clears a friend's session. Each outcome is then announced through EventBus,
     * and device refresh follows when a host gained friends.
     */
    private fun handleShareLocationMessage(shareLocationMessages: List<ShareLocationMsg>) {
        val currentUser = getCurrentUser() ?: return
        // Runs even when the list is empty, so friend changes flagged by earlier handlers in the
        // batch are fetched before findWalkFriendByUid is used below.
        if (currentUser.needToRefreshFriends) {
            runSafely {
                suspendToObservable { getWalkRepository().refreshWalkFriends(currentUser) }
                    .subscribeOnIo()
                    .observeOnMainThread()
                    .blockingFirst()
            }
        }
        if (shareLocationMessages.isEmpty()) {
            return
        }

        val notificationManager: ShareLocationNotificationManager = getApp().shareLocationNotificationManager
        AppLog.debug("handleShareLocationMessage ${shareLocationMessages.size}")
        val shareStatus: ShareLocationStatus.Status = currentUser.shareLocationStatus.status
        // States other than REQUEST, ACCEPTED, REMOVED and DECLINED fall into groups that are
        // never read.
        val grouped = shareLocationMessages.groupBy { it.state }

        val requests = grouped["REQUEST"]
        if (!requests.isNullOrEmpty()) {
            for (message in requests) {
                // 3 * 60 * 1000 = 180000 ms. A request whose time is 200000 ms in the past is
                // stale and skipped.
                if (System.currentTimeMillis() - message.time > 3 * 60 * 1000L) {
                    continue
                }
                // Only requests from a host who is among the user's walk friends are offered.
                val walkFriend = currentUser.findWalkFriendByUid(message.hostId)
                if (walkFriend == null) {
                    continue
                }
                // A user already sharing as a friend is offered only requests naming them as
                // friendId, with asFriend true. A user with no share status gets asFriend false. A
                // host is never offered a request.
                val asFriend = if (shareStatus is ShareLocationStatus.Status.Friend) {
                    if (currentUser.id != message.friendId) {
                        continue
                    }
                    true
                } else {
                    false
                }
                if (shareStatus is ShareLocationStatus.Status.Host) {
                    continue
                }
                if (getApp().isFrontEnd) {
                    getApp().startActivity(
                        LocationShareByFriendActivity.newRestartIntent(getApp(), message, asFriend)
                    )
                } else {
                    // The notification id is recorded against the message below, so the
                    // share-location notification manager can act on it when a REMOVED message
                    // arrives.
                    val notificationId = getApp().nextRequestId()
                    // FLAG_ONE_SHOT lets the pending intent fire once. withImmutableFlag adds the
                    // immutability flag that newer Android versions require.
                    val pendingIntent = PendingIntent.getActivity(
                        getApp(),
                        getApp().nextPendingIntentCode(),
                        LocationShareByFriendActivity.newRestartIntent(
                            getApp(),
                            message,
                            asFriend
                        ),
                        PendingIntent.FLAG_ONE_SHOT.withImmutableFlag()
                    )
                    // Posted on the "app_msg_channel" channel, which must already exist for the
                    // notification to show on Android 8 and later.
                    val notification = NotificationCompat.Builder(this, "app_msg_channel")
                        .setSmallIcon(R.drawable.ic_notification_icon)
                        .setContentTitle(getString2(R.string.app_name))
                        .setContentText(
                            String.format(
                                getString2(R.string.content_location_share_by_friend),
                                message.name
                            )
                        )
                        .setAutoCancel(true)
                        .setContentIntent(pendingIntent)
                        .build()
                    getApp().getSystemService(Context.NOTIFICATION_SERVICE)
                        .let { it as NotificationManager }
                        .notify(notificationId, notification)
                    notificationManager.putNotificationId(message, notificationId)
                }
            }
        }

        var shouldRefreshDevices = false
        val accepted = grouped["ACCEPTED"]
        // Only a current host applies acceptances, and only those addressed to itself. Each one
        // confirms the friend and sets whether the friend is visible to the host.
        if (shareStatus is ShareLocationStatus.Status.Host && !accepted.isNullOrEmpty()) {
            for (message in accepted) {
                if (message.hostId != currentUser.id) {
                    continue
                }
                shareStatus.confirmFriend(message.friendId)
                shareStatus.setFriendVisible(message.friendId, message.isAccessibleToHost)
                shouldRefreshDevices = true
            }
        }

        val removed = grouped["REMOVED"]
        var shouldRefreshCurrentFriend = false
        if (!removed.isNullOrEmpty()) {
            for (message in removed) {
                // Clears the user's own share status only when the user is the friend in that
                // host's session.
                if (shareStatus is ShareLocationStatus.Status.Friend &&
                    shareStatus.host.uid == message.hostId && message.friendId == currentUser.id
                ) {
                    currentUser.shareLocationStatus.clearStatus()
                    shouldRefreshCurrentFriend = true
                }
                // Any notification tied to the removed message is cancelled whatever the user's
                // role.
                notificationManager.cancelNotification(message)
                if (message.friendId == currentUser.id) {
                    // Posted for every removal naming the user as friend, even if the local status
                    // was not Friend.
                    EventBus.getDefault().post(ShareLocationRemoveMessage(message.hostId))
                }
            }
        }

        val removedHostFriends = ArrayList<WalkFriendRecord>()
        if (shareStatus is ShareLocationStatus.Status.Host) {
            val declined = grouped["DECLINED"]
            if (!declined.isNullOrEmpty()) {
                for (message in declined) {
                    if (message.hostId != currentUser.id) {
                        continue
                    }
                    // stopShareFriend returns the removed friend record, or null when that friend
                    // was not in the session. Only returned records are reported in the decline
                    // event.
                    val removedFriend = shareStatus.stopShareFriend(message.friendId)
                    if (removedFriend != null) {
                        removedHostFriends.add(removedFriend)
                    }
                }
            }
        }

        // Posted once per non-empty batch, whether or not any state changed.
        EventBus.getDefault().post(ShareLocationStatusRefreshMessage)
        if (shouldRefreshCurrentFriend) {
            EventBus.getDefault()
                .post(ShareLocationMessage("MsgFriendStopSharing"))
        }
        if (removedHostFriends.isNotEmpty()) {
            EventBus.getDefault()
                .post(
                    ShareLocationMessage(
                        "MsgFriendDeclineSharing",
                        null,
                        removedHostFriends
                    )
                )
        }
        if (shouldRefreshDevices) {
            // Only reached when at least one ACCEPTED message added a friend to the user's hosted
            // session.
            ShareLocationDeviceService.refreshDevices()
        }
    }

    /**
     * Entry point for a fetched batch. Each handler is called once, even for an empty list, so
     * per-batch work such as the shortcut init and the walk-friend refresh still happens.
     */
    private fun handleAppMessages(appMessages: List<AppMessage>) {
        if (getCurrentUser() == null) {
            return
        }

        // Step 1: group `AppMessage` by type once.
        val grouped = appMessages.groupBy { it.msgType }

        // Step 2: keep one handler block per domain.
        runSafely {
            // Content is decoded with Gson into the handler's message class, in the batch's
            // original order within each type.
            handlePetShareMessages(
                grouped[AppMessage.TYPE_PET_SHARE].orEmpty()
                    .map { GsonsHolder.getGson().fromJson(it.content, PetShareMessage::class.java) }
            )
        }
        runSafely {
            handleBindPetMessage(
                grouped[AppMessage.TYPE_BIND_PET].orEmpty()
                    .map { GsonsHolder.getGson().fromJson(it.content, BindPetMessage::class.java) }
            )
        }
        runSafely {
            handleFriendAccessibleMessages(
                grouped[AppMessage.TYPE_FRIEND_ACCESSIBLE].orEmpty()
                    .map { GsonsHolder.getGson().fromJson(it.content, FriendAccessibleMessage::class.java) }
            )
        }
        runSafely {
            handleFriendRequestMessages(
                grouped[AppMessage.TYPE_FRIEND_REQUEST].orEmpty()
                    .map { GsonsHolder.getGson().fromJson(it.content, FriendRequestMessage::class.java) }
            )
        }
        // Share location runs after the pet-share, friend-accessible and friend-request handlers
        // so it sees any needToRefreshFriends flag they set.
        runSafely {
            handleShareLocationMessage(
                grouped[AppMessage.TYPE_SHARE_LOCATION].orEmpty()
                    .map { GsonsHolder.getGson().fromJson(it.content, ShareLocationMsg::class.java) }
            )
        }
        runSafely {
            // MQTT-like messages are passed raw because their content is Base64 and is decoded by
            // the handler.
            handleMqttLikeMessage(grouped[AppMessage.TYPE_MQTT_LIKE].orEmpty())
        }
    }

    /**
     * Reduces bind-pet messages to the latest valid one per uid/tid pair. Removals are then
     * applied to the user's auth history and announced, and each request opens the accept screen.
     */
    private fun handleBindPetMessage(bindPetMessageList: List<BindPetMessage>) {
        val currentUser = getCurrentUser() ?: return
        // Keyed by uid and tid, so a later message for the same pair overwrites an earlier one.
        // Iteration keeps the position where the pair first appeared.
        val latestByUidTid = LinkedHashMap<BindPetUidAndTid, BindPetMessage>()
        val currentTime = System.currentTimeMillis()

        // Step 1: keep only fresh and valid states for each uid/tid pair.
        for (message in bindPetMessageList) {
            // A REQUEST whose expireTime has already passed is dropped.
            if (message.state == "REQUEST" && message.expireTime < currentTime) {
                continue
            }
            // A REMOVED message carrying the user's own email is ignored.
            if (message.state == "REMOVED" && message.email == (currentUser.email ?: "")) {
                continue
            }
            // A REMOVED message whose loginTime is earlier than the app's sessionTime is ignored.
            if (message.state == "REMOVED" &&
                message.loginTime < getApp().sessionTime
            ) {
                continue
            }
            // The tid must belong to one of the user's pets.
            if (currentUser.getPetByTid(message.tid) == null) {
                continue
            }
            latestByUidTid[BindPetUidAndTid(message.uid, message.tid)] = message
        }

        val grouped = HashMap<String, ArrayList<BindPetMessage>>()

        // Step 2: group still-valid messages; only process current user's targeted messages.
        val list = ArrayList(latestByUidTid.values)

        for (item in list) {
            // After the reduction, only messages whose targetUid is the current user are acted on.
            if (item.targetUid != currentUser.id) {
                continue
            }
            if (item.state == "REQUEST") {
                addBindPetToGroup(grouped, "REQUEST", item)
            } else if (item.state == "REMOVED") {
                addBindPetToGroup(grouped, "REMOVED", item)
            }
        }

        val requests = grouped["REQUEST"].orEmpty()
        val removals = grouped["REMOVED"].orEmpty()

        if (!running) {
            return
        }

        // Step 3: for removal, cleanup local auth history first, then broadcast revocation event.
        val removalByHistory = HashMap<AuthPetHistory, Pair<Long, Long>>()
        for (message in removals) {
            // Removals for pids without a local history entry are still included in the
            // RevokeAuthMsg below, but are not saved.
            val record = currentUser.authPetInfoHolder.findHistory(message.pid)
            if (record != null) {
                currentUser.authPetInfoHolder.remove(record)
                removalByHistory[record] =
                    Pair(message.loginTime, message.expireTime)
            }
        }

        if (removalByHistory.isNotEmpty()) {
            // Blocks the worker thread until the revoked histories are saved, so the save finishes
            // before the revoke event is posted.
            suspendToObservable {
                getPetRepository().saveRevokedAuthHistories(currentUser, removalByHistory)
            }
                .subscribeOnIo()
                .observeOnMainThread()
                .blockingFirst()
        }

        if (removals.isNotEmpty()) {
            val eventBus = EventBus.getDefault()
            // Converting to a set collapses duplicate pids, so a pet removed twice is reported
            // once.
            val set = removals.map { it.pid }.toSet()
            eventBus.post(RevokeAuthMsg(set))
        }

        // Step 4: for new request, go to accept flow UI.
        for (message in requests) {
            // Unlike pet-share requests, the accept screen is started whether or not the app is in
            // the foreground.
            getApp().startActivity(
                AcceptBindPetActivity.createIntent(getApp(), message)
            )
        }
    }

    private fun addBindPetToGroup(
        grouped: HashMap<String, ArrayList<BindPetMessage>>,
        groupName: String,
        item: BindPetMessage
    ) {
        grouped.getOrPut(groupName) { ArrayList() }.add(item)
    }

    /**
     * Sets a flag only. The friends are reloaded later by handleShareLocationMessage in the same
     * batch.
     */
    private fun handleFriendAccessibleMessages(friendAccessibleMessages: List<FriendAccessibleMessage>) {
        val currentUser = getCurrentUser() ?: return
        if (friendAccessibleMessages.isNotEmpty()) {
            // An empty list leaves the flag unchanged.
            currentUser.needToRefreshFriends = true
        }
    }

    /**
     * Handles friend requests. REQUEST messages sent by the user are stored as message records
     * and, in the foreground, open the request screen. ACCEPTED messages naming the user as
     * friendId add the sender as a friend and refresh the walk friends at once.
     */
    private fun handleFriendRequestMessages(friendRquestMessages: List<FriendRequestMessage>) {
        val currentUser = getCurrentUser() ?: return
        val grouped = HashMap<String, ArrayList<FriendRequestMessage>>()

        // Step 1: route request/accepted into explicit groups.
        for (message in friendRquestMessages) {
            // Messages sent by the user never reach the ACCEPTED branch, because continue follows
            // whether or not the state is REQUEST.
            if (message.senderId == currentUser.id) {
                if (message.state == "REQUEST") {
                    addFriendRequestToGroup(grouped, "REQUEST", message)
                }
                continue
            }
            if (message.state == "ACCEPTED" &&
                message.friendId == currentUser.id
            ) {
                addFriendRequestToGroup(grouped, "ACCEPTED", message)
            }
        }

        if (!running) {
            return
        }

        // Step 2: for incoming requests, persist a message and offer UI entry.
        grouped["REQUEST"]?.let { requests ->
            requests.forEach requestLoop@{ message ->
                if (message.friendId == currentUser.id) {
                    return@requestLoop
                }

                if (!running) {
                    return@handleFriendRequestMessages
                }

                MessageRecord().apply {
                    uid = currentUser.id
                    pid = Long.MIN_VALUE
                    // The same constant is used for both the message type id and the template id.
                    msgTypeId = 30001L
                    setTemplateId(30001L)
                    setReceiveTime(message.receiveTime)
                    // The whole request is also serialised into FRIEND_REQUEST_MSG, alongside its
                    // name, image and friend id. AGREE starts as false.
                    setValues(
                        TemplateValues(
                            "AGREE" to false,
                            "FRIEND_NAME" to (message.name ?: ""),
                            "HEADER_IMG" to (message.imageUri ?: ""),
                            "FRIEND_ID" to message.friendId,
                            "FRIEND_REQUEST_MSG" to GsonsHolder.getGson().toJson(message)
                        )
                    )
                }.also {
                    // The predicate passed here is true only when the app is not in the foreground.
                    getMessageRepository().insertMessage(currentUser, it) {
                        !getApp().isFrontEnd
                    }
                }

                // In the background no screen opens, and only the stored record remains.
                if (getApp().isFrontEnd) {
                    getApp().startActivity(
                        FriendRequestActivity.newTaskIntent(getApp().applicationContext, message)
                    )
                }
            }
        }

        // Step 3: for accepted requests, only mark refresh flag and notify walk friends changed.
        grouped["ACCEPTED"]?.let { accepted ->
            if (accepted.isNotEmpty()) {
                currentUser.needToRefreshFriends = true
                for (message in accepted) {
                    // The sender of an accepted request becomes a friend. friendIds is a
                    // collection owned by the user record.
                    currentUser.friendIds.add(message.senderId)
                }
                // The change is signalled before the refresh, so anything listening sees the new
                // ids before the walk-friend list reloads.
                currentUser.callChangeWalkFriendsId()
                runSafely {
                    suspendToObservable { getWalkRepository().refreshWalkFriends(currentUser) }
                        .subscribeOnIo()
                        .observeOnMainThread()
                        .blockingFirst()
                }
            }
        }
    }

    private fun addFriendRequestToGroup(
        grouped: HashMap<String, ArrayList<FriendRequestMessage>>,
        groupName: String,
        item: FriendRequestMessage
    ) {
        grouped.getOrPut(groupName) { ArrayList() }.add(item)
    }

    /**
     * Decodes each message's Base64 content (NO_WRAP) to JSON and parses it into a TreeMap of
     * strings. It then groups the maps by "TRACKER_MSG" in first-seen order, so TRACKER "12" with
     * MSG "7" gives key "12_7", and a missing field appears as "null". Listed MSG values are
     * forwarded to the proxy per message, and the whole grouping then goes to handleMsgGroups.
     */
    private fun handleMqttLikeMessage(appMessages: List<AppMessage>) {
        val gson = GsonsHolder.getGson()
        // The TypeToken keeps the generic TreeMap<String, String> type, which Gson cannot recover
        // from a class literal.
        val mapType = object : TypeToken<TreeMap<String, String>>() {}.type
        val parsed =
            appMessages.asSequence()
                .map { String(Base64.decode(it.content, Base64.NO_WRAP)) }
                .map { gson.fromJson<TreeMap<String, String>>(it, mapType) }
                .toList()

        val grouped = LinkedHashMap<String, MutableList<Map<String, String>>>()
        for (item in parsed) {
            val key = "${item["TRACKER"]}_${item["MSG"]}"
            grouped.getOrPut(key) { ArrayList() }.add(item)
        }

        for ((_, items) in grouped) {
            for ((index, msg) in items.withIndex()) {
                AppLog.debugWithTag("AppMessageService", "msg = $msg")
                // Only MSG values in this set reach the proxy. All messages, including these, are
                // still passed to handleMsgGroups.
                if (msg["MSG"] in setOf(
                        "4", "7", "103", "113", "118", "125", "127", "132", "134", "203", "204"
                    )
                ) {
                    try {
                        // The third argument is true only for the last message in its group. The
                        // fourth is true only when MSG is "134". A null proxy skips the call, and
                        // a thrown error is logged without stopping the loop.
                        getFirebaseMessageProxy()?.handleMessage(
                            msg, true, index == items.size - 1, msg["MSG"] == "134"
                        )
                    } catch (t: Throwable) {
                        Logger.t("AppMessageService").d(Log.getStackTraceString(t))
                    }
                }
            }
        }

        handleMsgGroups(grouped)
    }

    /**
     * Internal entry points that run one handler directly, outside onHandleIntent. The handlers
     * still check running and the current user themselves.
     */
    internal fun dispatchPetShareMessages(petShareMessages: List<PetShareMessage>) =
        handlePetShareMessages(petShareMessages)

    internal fun dispatchShareLocationMessages(shareLocationMessages: List<ShareLocationMsg>) =
        handleShareLocationMessage(shareLocationMessages)

    internal fun dispatchFriendAccessibleMessages(friendAccessibleMessages: List<FriendAccessibleMessage>) =
        handleFriendAccessibleMessages(friendAccessibleMessages)

    internal fun dispatchFriendRequestMessages(friendRequestMessages: List<FriendRequestMessage>) =
        handleFriendRequestMessages(friendRequestMessages)

    internal fun dispatchMqttLikeMessages(appMessages: List<AppMessage>) =
        handleMqttLikeMessage(appMessages)

    /**
     * Subclass hook that receives every grouped MQTT-like message. The keys are "TRACKER_MSG" and
     * each list is in arrival order. The base version does nothing.
     */
    protected open fun handleMsgGroups(msgGroups: Map<String, List<Map<String, String>>>) {

    }

    /**
     * Drops as many leading characters as the prefix has decimal digits and parses the rest. For
     * example, prefix 30 with seq "30123" gives 123. A non-numeric remainder throws
     * NumberFormatException.
     */
    protected fun parseMessageId(prefix: Int, seq: String): Long {
        return seq.substring(prefix.toString().length).toLong()
    }

    protected fun setRunning(value: Boolean) {
        running = value
    }

    protected fun getApp(): App {
        return app.value
    }

    protected fun getFirebaseMessageProxy(): FirebaseMessageProxy? {
        return getApp().firebaseMessageProxy
    }

    protected fun getMessageRepository(): MessageDataRepository {
        return messageRepository.value
    }

    protected fun getWalkRepository(): PawfitWalkDataRepository {
        return walkRepository.value
    }

    override fun onCreate() {
        super.onCreate()
        running = true
        Logger.t("AppMessageService").e("onCreate")
        // Published after running is set, so callers reaching the service through the companion
        // find it ready.
        instance = this
    }

    override fun onDestroy() {
        instance = null
        running = false
        Logger.t("AppMessageService").e("onDestroy")
        super.onDestroy()
    }

    /**
     * IntentService calls this on its worker thread, one intent at a time, which is why the
     * blocking calls throughout are made here.
     */
    override fun onHandleIntent(intent: Intent?) {

        val currentUser = getCurrentUser()
        if (currentUser != null && intent != null) {
            Logger.t("AppMessageService").d("ready handler message")
            if (running) {
                var localError: Throwable? = null
                // Paging starts after the last message id saved for this user.
                var latestMessageId = currentUser.userSettingRecord.msgId
                var maxMessageId: Long? = null
                val appMessages = ArrayList<AppMessage>()

                // Step 1: repeatedly fetch message pages until found all.
                try {
                    while (true) {
                        // A fetch error leaves the inner loop and is caught outside. All pages
                        // fetched so far are then dropped unhandled, and the saved id is left
                        // unchanged.
                        val response = getUserRepository().fetchAppMessage(currentUser, latestMessageId).blockingFirst()
                        // A malformed page ends paging; what was fetched so far is still handled.
                        try {
                            if (response.msgs.isEmpty()) {
                                break
                            }
                            appMessages.addAll(response.msgs)
                            // Holds the largest id of the latest non-empty page and becomes the
                            // next request's cursor. For example, saved id 100, page ids 101–120
                            // with total 5, then page ids 121–125 with total 0, ends with cursor
                            // and maxMessageId 125.
                            maxMessageId = response.msgs.map { it.msgId }.maxOrNull()
                            AppLog.debugWithTag(
                                "AppMessageService",
                                "queryNewAppMessages: id = $latestMessageId, max = $maxMessageId, " +
                                    "total = ${response.total}, size = ${appMessages.size}"
                            )
                            maxMessageId?.let { latestMessageId = it }
                            // A page with total 0 or less is taken as the last page.
                            if (response.total <= 0) {
                                break
                            }
                        } catch (e: Exception) {
                            break
                        }
                    }
                } catch (t: Throwable) {
                    localError = t
                }

                // Step 2: process fetched messages as one batch.
                if (localError == null) {
                    try {
                        // The batch is handled before the id is saved. If handling throws, the id
                        // stays the same and the same messages are fetched again on the next pull.
                        handleAppMessages(appMessages)
                        Logger.t("AppMessageService")
                            .d("finish requestMessage, id = $latestMessageId")
                        getApp().lastAppMessagePullTime = System.currentTimeMillis()
                        // step 3 : if message id > user lastMessageId then saveMessageId
                        if (maxMessageId != null && maxMessageId > currentUser.userSettingRecord.msgId) {
                            getUserRepository().saveAppMessageId(currentUser, maxMessageId)
                                .blockingForEach {
                                }
                        }
                        Logger.t("AppMessageService").d("finish saveMessageId, id = $maxMessageId")
                    } catch (t: Throwable) {
                        localError = t
                    }
                }

                if (localError != null) {
                    Logger.t("AppMessageService").e("handler message: ${localError.message}")
                }
            }
        }

        // Runs on every path, with no user, no intent, not running or an error, so listeners
        // waiting for HandleMessageFinishMsg are always released.
        getCurrentUser()?.run {
            lastHandleMessageFinishTime = System.currentTimeMillis()
        }
        EventBus.getDefault().post(HandleMessageFinishMsg())
    }

    protected fun getPetRepository(): PetDataRepository {
        return getApp().petRepository
    }

    protected fun getCurrentUser(): UserRecord? {
        // Read fresh on every call. Each handler fetches it again and returns early when no user
        // is logged in.
        return AppUser.currentUser()
    }

    protected fun getUserRepository(): UserDataRepository {
        return userRepository.value
    }

    protected fun isRunning(): Boolean {
        return running
    }

    companion object {
        const val TAG = "AppMessageService"

        /**
         * Active service instance while running, or null.
         */
        var instance: BaseAppMessageService? = null

        @JvmStatic
        fun createIntent(context: Context): Intent {
            // Targets the AppMessageService subclass and uses the application context, so the
            // intent holds no reference to the caller's context.
            return Intent(context.applicationContext, AppMessageService::class.java)
        }
    }
}
