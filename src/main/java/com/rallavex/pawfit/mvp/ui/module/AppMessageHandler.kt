/*
 * Turns server-side app messages and local broadcasts into pet-sharing actions, screens, toasts or
 * notifications. init stores the Firebase proxy, attaches listeners to three local broadcast
 * receivers and registers them, and release clears the proxy, disposes the presenters and
 * unregisters the same receivers, so the two calls belong in pairs. An app-message broadcast or
 * syncMessageId makes the presenter load messages from the user's stored msgId; the presenter
 * hands them back through onAppMessages, which dispatches them by type and then saves the last id.
 * Throughout, whether any activity is started decides between foreground UI and a notification.
 */
package com.rallavex.pawfit.mvp.ui.module

import android.widget.Toast
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.gson.reflect.TypeToken
import com.rallavex.pawfit.App
import com.rallavex.pawfit.R
import com.rallavex.pawfit.broadcast.AppMessageBroadcast
import com.rallavex.pawfit.broadcast.BindTrackerBroadcast
import com.rallavex.pawfit.broadcast.NotifyDeleteBroadcastReceiver
import com.rallavex.pawfit.common.util.GsonsHolder
import com.rallavex.pawfit.ext.showToastText
import com.rallavex.pawfit.ext.showToast
import com.rallavex.pawfit.ext.getString2
import com.rallavex.pawfit.mvp.contract.AppMessageContract
import com.rallavex.pawfit.mvp.contract.InviteeManagerContract
import com.rallavex.pawfit.mvp.contract.InviteePetListContract
import com.rallavex.pawfit.mvp.model.jsonbean.AppMessage
import com.rallavex.pawfit.mvp.model.jsonbean.PetShareMessage
import com.rallavex.pawfit.mvp.model.room.record.UserRecord
import com.rallavex.pawfit.mvp.model.source.user.AppUser
import com.rallavex.pawfit.mvp.ui.activity.InviteePetProfileActivity
import com.rallavex.pawfit.mvp.ui.activity.PetShareEnsureActivity
import com.rallavex.pawfit.service.FirebaseMessageProxy
import com.orhanobut.logger.Logger
import org.koin.android.ext.android.inject
import org.koin.core.parameter.parametersOf

/**
 * Serves as the view for three presenters that Koin injects with this handler as their parameter,
 * so presenter results come back through the IView callbacks implemented here.
 */
@Deprecated("use AppMessageService")
class AppMessageHandler(
        private val app: App,
        private val localBroadcastManager: LocalBroadcastManager) : AppMessageContract.IView
        , InviteePetListContract.IView
        , InviteeManagerContract.IView {
    companion object {
        const val TAG = "AppMessageHandler"
    }

    // Set in init and cleared in release; the safe call in handleAppMessage drops forwarded
    // messages while it is null.
    private var firebaseMessageProxy: FirebaseMessageProxy? = null

    // The lazy receivers are first created in init, and release must unregister these same
    // instances.
    private val appMessageBroadcast: AppMessageBroadcast
            by lazy { AppMessageBroadcast() }
    private val bindTrackerBroadcast: BindTrackerBroadcast
            by lazy { BindTrackerBroadcast() }
    private val notifyDeleteBroadcastReceiver: NotifyDeleteBroadcastReceiver
            by lazy { NotifyDeleteBroadcastReceiver() }

    private val appMessagePresenter: AppMessageContract.Presenter
            by app.inject { parametersOf(this) }
    private val inviteeManagerPresenter: InviteeManagerContract.Presenter
            by app.inject { parametersOf(this) }
    private val inviteePetListPresenter: InviteePetListContract.Presenter
            by app.inject { parametersOf(this) }
    // Read again on every access rather than cached, so it follows the currently stored user and
    // may be null.
    private val currentUser: UserRecord?
        get() = AppUser.getUser()

    // Parses each non-empty content as a flat JSON object of strings and forwards the whole map to
    // the Firebase proxy only when MSG is 4, 7, 103 or 109. For example {"MSG":"7"} is forwarded,
    // {"MSG":"5"} is ignored and content with no MSG key is skipped. A parse failure is caught per
    // message, so the remaining messages still run.
    private fun handleAppMessage(appMessages: List<AppMessage>) {
        val gson = GsonsHolder.getConvertor()
        // TypeToken keeps the generic Map<String, String> type that erasure would otherwise lose
        // for Gson.
        val type = object : TypeToken<Map<String, String>>() {}.type

        appMessages.forEach { message ->
            if (message.content.isNullOrEmpty()) {
                return@forEach
            }

            Logger.d("mqtt Handle App Message: ${message.content}")

            try {
                val map = gson.fromJson<Map<String, String>>(message.content, type)
                val messageType = map["MSG"] ?: return@forEach
                when (messageType) {
                    "4", "7", "103", "109" -> {
                        firebaseMessageProxy?.handleMessageData(map)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    // Buckets messages by how they relate to the current user: REQUEST only when the user is the
    // owner (oid), and ACCEPTED or REMOVED only when the user is the requester (uid). Every other
    // message is dropped, and nothing happens at all without a user.
    private fun handlePetShareMessages(petShareMessages: List<PetShareMessage>) {
        currentUser?.let { user ->
            val resultMap = HashMap<String, ArrayList<PetShareMessage>>()

            // Local helper that creates the list the first time a key is used, then appends to it.
            fun HashMap<String, ArrayList<PetShareMessage>>.addMessages(
                    type: String,
                    msg: PetShareMessage
            ) = this.apply {
                if (this[type] == null) {
                    this[type] = ArrayList()
                }
                this[type]?.add(msg)
            }

            petShareMessages.forEach { message ->
                if (message.oid == user.id) {
                    if (message.type == "REQUEST") {
                        resultMap.addMessages("REQUEST", message)
                    }
                } else if (message.uid == user.id) {
                    if (message.type == "ACCEPTED") {
                        resultMap.addMessages("ACCEPTED", message)
                    } else if (message.type == "REMOVED") {
                        resultMap.addMessages("REMOVED", message)
                    }
                }
            }

            resultMap["REQUEST"]?.let {
                if (it.isNotEmpty()) {
                    it.forEach { request ->
                        // 防卫, 如果客户自己发给自己, 跳过处理
                        if (request.uid == user.id) return@forEach

                        // Requests for pets the user does not own are skipped. Requests are not
                        // de-duplicated, so each REQUEST opens its own confirm screen in the
                        // foreground or adds its own notification otherwise.
                        user.getPetsById(request.pid)?.let { pet ->
                            val intent = PetShareEnsureActivity.newTaskIntent(app.applicationContext, request)
                            val message =
                                    String.format(
                                            getString2(R.string.pet_share_text), request.userName, pet.name)
                            if (app.lifeCycleCallbacks.isAnyActivityStarted()) {
                                app.startActivity(intent)
                            } else {
                                app.petAgreeNotificationManager.addNotification(request, message)
                            }
                        }
                    }
                }
            }

            // distinctBy keeps the first message per pid, so two ACCEPTED messages for one pet
            // produce a single toast or notification.
            val acceptedRequests = resultMap["ACCEPTED"]?.distinctBy { it.pid }
            val removedRequests = resultMap["REMOVED"]?.distinctBy { it.pid }

            removedRequests?.let {
                if (it.isNotEmpty()) {
                    // Acts only on pets still in the invitee list and removes the sharing locally
                    // before any UI. In the foreground it opens the invitee profile only if that
                    // pet is the active one, and it toasts only when isShowTip is set; in the
                    // background it posts a notification instead.
                    removedRequests.forEach { request ->
                        user.inviteePets.firstOrNull { pet ->
                            pet.pid == request.pid
                        }?.let { pet ->
                            inviteeManagerPresenter.removeSharingFromLocal(request.pid)
                            if (app.lifeCycleCallbacks.isAnyActivityStarted()) {
                                val message =
                                        String.format(
                                                getString2(R.string.pet_share_remove_text),
                                                pet.name
                                        )

                                if (app.isPetActive(request.pid)) {
                                    request.pid.let {
                                        val intent =
                                                InviteePetProfileActivity.createIntent(
                                                        app.applicationContext,
                                                        it
                                                )
                                        app.startActivity(intent)
                                    }
                                }
                                if (request.isShowTip) app.showToastText(message, Toast.LENGTH_LONG)
                            } else {
                                app.petInviteeNotificationManager.onInvitee(request, pet.name)
                            }
                        }
                    }
                }
            }

            if (acceptedRequests != null && acceptedRequests.isNotEmpty()) {
                // The per-pet handling is passed as the callback of refreshInviteePets, so the
                // pet-name lookup runs when the presenter invokes it rather than straight away.
                inviteePetListPresenter.refreshInviteePets({
                    acceptedRequests.forEach { petRequest ->
                        user.getBasePetById(petRequest.pid)?.let { pet ->
                            val message =
                                    String.format(
                                            getString2(R.string.pet_share_accept_text),
                                            pet.name
                                    )
                            if (app.lifeCycleCallbacks.isAnyActivityStarted()) {
                                app.showToastText(message, Toast.LENGTH_LONG)
                            } else {
                                app.petInviteeNotificationManager.onInvitee(petRequest, pet.name)
                            }
                        }
                    }
                })
            }
        }
    }

    fun init(fb: FirebaseMessageProxy?) {
        firebaseMessageProxy = fb
        // Each app-message broadcast reloads messages starting from the stored msgId, and the
        // results arrive in onAppMessages.
        appMessageBroadcast.setOnReceiveListener {
            val user = AppUser.getUser()
            appMessagePresenter.loadAppMessages(user.userSettingRecord.msgId)
        }
        notifyDeleteBroadcastReceiver.setListener { id ->
            Logger.d("notifyDeleteBroadcast: id = $id")
        }
        // Only a binding value of false is handled; true and null are ignored. If the tracker id
        // matches an invitee pet, the presenter handles the unbinding, then a toast or a
        // notification tells the user.
        bindTrackerBroadcast.setCallback { response ->
            if (response.binding == false) {
                val user = currentUser ?: return@setCallback
                val inviteePet = user.inviteePets?.firstOrNull {
                    it.tid == response.tid
                }
                if (inviteePet != null) {
                    inviteeManagerPresenter.handleTrackerUnbound(response.tid)
                    if (app.lifeCycleCallbacks.isAnyActivityStarted()) {
                        val message =
                                String.format(
                                        getString2(R.string.pet_share_remove_tracker_text),
                                        inviteePet.name)
                        app.showToastText(message, Toast.LENGTH_LONG)
                    } else {
                        // The notification manager expects a PetShareMessage, so one is built here
                        // with type REMOVED_TRACKER from the invitee pet's ids and the current
                        // user as uid.
                        app.petInviteeNotificationManager.onInvitee(PetShareMessage().apply {
                            setType("REMOVED_TRACKER")
                            setShowTip(true)
                            setPid(inviteePet.pid)
                            setOid(inviteePet.oid)
                            setUid(user.id)
                        }, inviteePet.name)
                    }
                }
            }
        }
        // Receivers are registered only after their listeners are attached, so no broadcast
        // reaches a receiver with no listener.
        localBroadcastManager.registerReceiver(bindTrackerBroadcast, BindTrackerBroadcast.createIntentFilter())
        localBroadcastManager.registerReceiver(notifyDeleteBroadcastReceiver,
                NotifyDeleteBroadcastReceiver.createIntentFilter())
        localBroadcastManager.registerReceiver(appMessageBroadcast,
                AppMessageBroadcast.createIntentFilter())
    }

    // Presenters are disposed before the receivers are unregistered.
    fun release() {
        firebaseMessageProxy = null
        inviteeManagerPresenter.dispose()
        inviteePetListPresenter.dispose()
        appMessagePresenter.dispose()
        localBroadcastManager.unregisterReceiver(bindTrackerBroadcast)
        localBroadcastManager.unregisterReceiver(notifyDeleteBroadcastReceiver)
        localBroadcastManager.unregisterReceiver(appMessageBroadcast)
    }

    // lastDate is the id of the last message in list order, not the largest id. Type 3 content is
    // parsed into PetShareMessage and type 2 is passed on raw; other types are not handled, yet
    // the saved id still moves past them. For example ids 10 (type 2), 11 (type 3) and 12 (type 5)
    // give one share message, one app message and a saved id of 12. Without a user nothing runs
    // and no id is saved.
    override fun onAppMessages(messages: List<AppMessage>) {
        currentUser?.let {
            val lastDate = messages.map { m -> m.id }.lastOrNull()
            val messageGroupedMap = messages.groupBy { m -> m.type }
            // MSG = 3 共享宠物
            val petShareMessages =
                    messageGroupedMap[3]?.map { m ->
                        GsonsHolder.getConvertor().fromJson<PetShareMessage>(
                                m.content,
                                object : TypeToken<PetShareMessage>() {}.type
                        )
                    }
                            ?: emptyList()

            handlePetShareMessages(petShareMessages)
            // MSG = 2  push信息提示
            val appMessages = messageGroupedMap[2] ?: emptyList()
            handleAppMessage(appMessages)

            lastDate?.let {
                appMessagePresenter.saveLastMessageId(it)
            }
        }
    }

    // Triggers the same load as the app-message broadcast, but does nothing when there is no user.
    fun syncMessageId() {
        AppUser.getUser()?.let {
            appMessagePresenter.loadAppMessages(it.userSettingRecord.msgId)
        }
    }
}
