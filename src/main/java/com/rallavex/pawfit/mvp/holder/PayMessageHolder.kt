/*
 * Turns subscription billing results into user-facing dialogs and stored in-app messages.
 * dispatchBillingResponses reduces the responses to a map from target to status and passes it to
 * showStatusDialogs. That method shows dialogs only when the resumed activity is a live
 * MainActivity and the app is in the foreground; otherwise it queues the map in the payment
 * repository's targetStatusMap. flushPendingDialogs later replays that queue and clears it once
 * the dialogs appear. The message methods write records through messageRepository.updateMessage,
 * keyed by tracker tid, while the remaining methods build and show individual
 * AppInfoDialogFragment dialogs.
 */
package com.rallavex.pawfit.mvp.holder

import android.content.Intent
import android.net.Uri
import com.rallavex.base.ext.isAvailable
import com.rallavex.pawfit.App
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.base.BaseSimpleActivity
import com.rallavex.pawfit.ext.findPetByIdentity
import com.rallavex.pawfit.ext.getBasePetByIdentity
import com.rallavex.pawfit.ext.getBasePetByTid
import com.rallavex.pawfit.ext.getString2
import com.rallavex.pawfit.ext.isDebugBuild
import com.rallavex.pawfit.ext.identities
import com.rallavex.pawfit.ext.planName
import com.rallavex.pawfit.ext.showToastText
import com.rallavex.pawfit.mvp.model.jsonbean.BillingResponse
import com.rallavex.pawfit.mvp.model.jsonbean.TemplateValues
import com.rallavex.pawfit.mvp.model.room.record.BasePetRecord
import com.rallavex.pawfit.mvp.model.room.record.BillingItemRecord
import com.rallavex.pawfit.mvp.model.room.record.PetRecord
import com.rallavex.pawfit.mvp.model.source.user.AppUser
import com.rallavex.pawfit.mvp.ui.activity.MainActivity
import com.rallavex.pawfit.mvp.ui.activity.SubscriptionStatusActivity
import com.rallavex.pawfit.mvp.ui.dialog.AppInfoDialogFragment
import com.rallavex.pawfit.mvp.ui.dialog.SubscriptionExpiredDialog
import com.rallavex.pawfit.mvp.ui.dialog.SubscriptionExpiredSoonDialog

/**
 * 处理订阅信息
 */
object PayMessageHolder {

    const val REQUEST_CODE = 1830

    private fun findPetRecord(target: String): BasePetRecord? {
        return AppUser.currentUser()?.getBasePetByIdentity(target)
    }

    private fun sendEmailToSupport(activity: BaseSimpleActivity) {
        // The recipient comes from a string resource, and the subject and body are left empty for
        // the user to fill in.
        val intent = Intent(
            Intent.ACTION_SENDTO,
            Uri.fromParts("mailto", R.string.email_support.getString2(), null)
        )
        intent.putExtra(Intent.EXTRA_SUBJECT, "")
        intent.putExtra(Intent.EXTRA_TEXT, "")
        // If no installed app can handle the mailto intent, a toast is shown instead of opening a
        // chooser.
        val canResolveIntent = intent.isAvailable
        if (canResolveIntent) {
            activity.runOnce {
                activity.startActivity(
                    Intent.createChooser(
                        intent,
                        ""
                    )
                )
            }
        } else {
            activity.showToastText(R.string.error_no_email_client.getString2())
        }
    }

    fun dispatchBillingResponses(resps: List<BillingResponse>) {
        // A null target or status becomes an empty string. When a target repeats, the later
        // response wins, so [A→EXPIRED, A→FAILURE] gives {A: FAILURE}.
        val targetMap = resps.map { it.target.orEmpty() to it.status.orEmpty() }.toMap()
        showStatusDialogs(targetMap)
        // Dialogs are attempted first. The expiry messages are written either way, whether the
        // dialogs were shown or queued.
        insertExpireMessages(resps)
    }

    /**
     * 在适当的类型时，展开弹窗
     * @param targetMap key : target，value : 订阅状态
     * @param append 当不能展开弹窗时，是否要加入待处理的状态表
     * @return 是否已展开弹窗
     */
    fun showStatusDialogs(targetMap: Map<String, String>, append: Boolean = true): Boolean {
        // If the app, the payment repository or the current user is missing, this returns false
        // without queuing anything, even when append is true.
        val app = App.instance ?: return false
        val repository = app.flavorsSources?.paymentDataRepository ?: return false
        AppUser.currentUser() ?: return false
        val top = app.lifeCycleCallbacks.resumedActivityWp
        // Dialogs are shown only on a live MainActivity while the app is in the foreground. Otherwise the
        // statuses are queued (when append is set) for flushPendingDialogs.
        if (top is MainActivity && !top.isDestroyed && app.isFrontEnd) {
            // Only these three status strings produce dialogs. Any other status is dropped here,
            // yet the method still returns true. For example, {A: EXPIRED, B: ACTIVE} shows one
            // dialog, for A.
            val expireMap = targetMap.filter { it.value == "EXPIRED" }
            val restrictedMap = targetMap.filter { it.value == "RESTRICTED" }
            val failureMap = targetMap.filter { it.value == "FAILURE" }

            // Each status group shows at most one dialog, listing all of its targets together, and
            // the groups are shown in the order expired, restricted, failure.
            expireMap.keys.toList().let {
                if (it.isNotEmpty()) {
                    showSubscriptionExpiredDialog(top as BaseSimpleActivity, it)
                }
            }
            restrictedMap.keys.toList().let {
                if (it.isNotEmpty()) {
                    showUsageDetectedDialog(top as BaseSimpleActivity, it)
                }
            }
            failureMap.keys.toList().let {
                if (it.isNotEmpty()) {
                    showAutoRenewalFailDialog(top as BaseSimpleActivity, it)
                }
            }
            return true
        } else {
            if (append) {
                // putAll overwrites any queued status for the same target, so only the newest
                // status per target waits for the flush.
                repository.targetStatusMap.putAll(targetMap)
            }
            return false
        }

    }

    /**
     * Only EXPIRED responses produce a message. Each one is written to the pet whose tracker id
     * matches the response's trackId.
     */
    fun insertExpireMessages(resps: List<BillingResponse>) {
        val app = App.instance ?: return
        val messageRepository = app.messageRepository ?: return
        val user = AppUser.currentUser()
        resps
            .filter { it.status == "EXPIRED" }
            .map { it to it.time }
            .toMap()
            .forEach {
                val pet = user.getBasePetByTid(it.key.trackId)
                // Pets without a tracker are skipped, because the message is keyed by the
                // tracker's tid.
                if (pet == null || !pet.hasTracker()) {
                    return@forEach
                }
                // The message time is the expiry time carried by the response, not the current
                // time.
                val expireTime = it.value
                messageRepository.updateMessage(pet.tid) { record ->
                    record.receiveTime = expireTime
                    record.msgTypeId = 10001L
                    // Expired messages share msgTypeId 10001 with the expiring messages below but
                    // use template 20002, where the expiring messages use 20001.
                    record.templateId = 20002L
                    record.values = TemplateValues(
                        "PID" to record.pid
                    )
                }
            }
    }

    /**
     * The map value is an integer count for each billing item. Entries whose value is below zero
     * are skipped, while a value of 0 still produces a message.
     */
    fun insertExpiringMessages(expireItems: Map<BillingItemRecord, Int>) {
        val app = App.instance ?: return
        val messageRepository = app.messageRepository ?: return
        val user = AppUser.currentUser() ?: return
        expireItems.forEach {
            if (it.value < 0) {
                //key已经过期
                return@forEach
            }
            val identity = it.key.identity
            // Items whose identity matches no pet of the current user, or whose pet has no
            // tracker, are skipped silently.
            val petRecord = user.findPetByIdentity(identity) ?: return@forEach
            val tracker = petRecord.tracker ?: return@forEach
            messageRepository.updateMessage(tracker.tid) { record ->
                record.receiveTime = System.currentTimeMillis()
                record.msgTypeId = 10001L
                record.templateId = 20001L
                // The template receives the plan name (empty if null) and the integer as text. For
                // example, a value of 3 becomes "3".
                record.values = TemplateValues(
                    "TYPE_STR_VALUE" to it.key.planName.orEmpty(),
                    "TYPE_NUMBER_VALUE" to it.value.toString(),
                    "PID" to record.pid
                )
            }
        }
    }

    /**
     * 展开之前未能展开的订阅状态弹窗
     */
    fun flushPendingDialogs() {
        val app = App.instance ?: return
        val repository = app.flavorsSources?.paymentDataRepository ?: return
        val data = repository.targetStatusMap
        if (data.isNotEmpty()) {
            // append is false because data is the repository's own map; queuing again would write
            // the map into itself. The queue is replaced with an empty map only when the dialogs
            // were actually shown, so a failed replay keeps it for the next flush.
            if (showStatusDialogs(data, false)) {
                repository.targetStatusMap = linkedMapOf()
            }
        }
    }

    /**
     * 激活失败弹窗
     */
    fun showActiveFailDialog(act: BaseSimpleActivity) {
        // Debug builds offer a contact-support button with a cancel option. Other builds show a
        // single OK button with setSignalMode(true).
        if (isDebugBuild()) {
            AppInfoDialogFragment.Builder()
                .setIconRes(R.drawable.ic_wrong)
                .setTitleRes(R.string.active_fail_title)
                .setContentRes(R.string.active_fail_content)
                .setPositiveRes(R.string.title_contact_us)
                .setPositiveListener { sendEmailToSupport(act) }
                .setNegativeRes(R.string.choice_cancel)
                .build2()
        } else {
            AppInfoDialogFragment.Builder()
                .setIconRes(R.drawable.ic_wrong)
                .setTitleRes(R.string.active_fail_title)
                .setContentRes(R.string.active_fail_content)
                .setSignalMode(true)
                .setPositiveRes(R.string.choice_ok)
                .build2()
        }.showDialog(act.supportFragmentManager)
    }

    /**
     * 展开自动续费失败的弹窗
     * @param pets 宠物
     */
    fun showAutoRenewalFailForPets(act: BaseSimpleActivity, pets: List<BasePetRecord>) {
        // The pets are reduced to their identities, which are then joined into the dialog text.
        val list = pets.identities()
        showAutoRenewalFailDialog(act, list)
    }

    /**
     * 展开已过期的宠物对应的弹窗
     * @param pets 宠物
     */
    fun showExpiredPetDialogs(act: BaseSimpleActivity, pets: List<BasePetRecord>) {
        // The let block returns the entries that are not PetRecord. Each of these gets its own
        // inactive-device dialog, formatted with its name.
        pets
            .filterIsInstance<PetRecord>()
            .let {
                pets.filterNot { it is PetRecord }
            }
            .forEach { baseTracker ->
                AppInfoDialogFragment
                    .Builder()
                    .setSignalMode(true)
                    .setPositiveRes(R.string.choice_ok)
                    .setContent(
                        String.format(
                            R.string.walk_device_inactive.getString2(),
                            baseTracker.name
                        )
                    )
                    .build2()
                    .showDialog(act.supportFragmentManager)
            }

        // PetRecord entries are passed as identities to a single expired-subscription dialog.
        showSubscriptionExpiredDialog(
            act,
            pets.filterIsInstance<PetRecord>().identities()
        )
    }

    /**
     * 展开将到期的订阅计划弹窗
     */
    fun showExpiringSoonDialog(act: BaseSimpleActivity, expireItems: Map<BillingItemRecord, Int>) {
        // Whether anything is shown, and how expireItems is read, is decided by
        // SubscriptionExpiredSoonDialog.
        SubscriptionExpiredSoonDialog.showIfExpiring(act.supportFragmentManager, expireItems)
    }

    /**
     * 展开支付失败弹窗
     */
    fun showPaymentFailedDialog(act: BaseSimpleActivity): AppInfoDialogFragment {
        // The shown fragment is returned, so the caller holds a reference to this dialog.
        val fragment = AppInfoDialogFragment
            .Builder()
            .setIconRes(R.drawable.ic_payment_failed)
            .setTitleRes(R.string.payment_failed)
            .setContentRes(R.string.content_payment_failed)
            .setSignalMode(true)
            .setPositiveRes(R.string.choice_ok)
            .build2()
        fragment.showDialog(act.supportFragmentManager)
        return fragment
    }

    /**
     * 支付超时
     */
    fun showPayOutTimeDialog(act: BaseSimpleActivity): AppInfoDialogFragment {
        // Built the same way as the payment-failed dialog, but with a different icon, title and
        // content. The shown fragment is likewise returned.
        val fragment = AppInfoDialogFragment
            .Builder()
            .setIconRes(R.drawable.ic_sub_time)
            .setTitleRes(R.string.title_tips)
            .setContentRes(R.string.pay_out_time_content)
            .setSignalMode(true)
            .setPositiveRes(R.string.choice_ok)
            .build2()
        fragment.showDialog(act.supportFragmentManager)
        return fragment
    }

    /**
     * 展开自动续费失败的弹窗
     * @param targets 目标的 identity 列表
     */
    fun showAutoRenewalFailDialog(act: BaseSimpleActivity, targets: List<String>) {
        AppInfoDialogFragment
            .Builder()
            .setIconRes(R.drawable.ic_auto_renewal_fail)
            .setTitleRes(R.string.auto_renewal_fail_title)
            .setContent(String.format(R.string.auto_renewal_fail_content.getString2(), targets.joinToString(", ")))
            .setPositiveRes(R.string.choice_yes)
            .setPositiveListener {
                // Choosing yes opens SubscriptionStatusActivity, wrapped in the activity's
                // runOnce.
                act.runOnce {
                    act.startActivity(SubscriptionStatusActivity.newIntent(act))
                }
            }
            .setNegativeRes(R.string.choice_no)
            .build2()
            .showDialog(act.supportFragmentManager)
    }

    /**
     * 订阅已过期的弹窗
     * @param targets 过期的目标 identity 列表
     */
    fun showSubscriptionExpiredDialog(act: BaseSimpleActivity, targets: List<String>) {
        SubscriptionExpiredDialog.showForPetIds(act.supportFragmentManager, targets)
    }

    /**
     * 展开检测到使用的弹窗
     * @param targets 目标的 identity 列表
     */
    fun showUsageDetectedDialog(act: BaseSimpleActivity, targets: List<String>) {
        AppInfoDialogFragment
            .Builder()
            .setIconRes(R.drawable.ic_usage_detect)
            .setTitleRes(R.string.usage_detected_title)
            .setContent(String.format(R.string.usage_detected_content.getString2(), targets.joinToString(", ")))
            .apply {
                // In debug builds the dialog offers contact-support and cancel; otherwise it has a
                // single OK button with setSignalMode(true).
                if (isDebugBuild()) {
                    setPositiveRes(R.string.title_contact_us)
                        .setPositiveListener { sendEmailToSupport(act) }
                        .setNegativeRes(R.string.choice_cancel)
                } else {
                    setPositiveRes(R.string.OK).setSignalMode(true)
                }
            }
            .build2()
            .showDialog(act.supportFragmentManager)
    }

    /**
     * 展开检测到使用的宠物对应的弹窗
     * @param pets 宠物
     */
    fun showUsageDetectedPetDialogs(act: BaseSimpleActivity, pets: List<BasePetRecord>) {
        // The let block returns the entries that are not PetRecord, and each one gets its own
        // inactive-device dialog.
        pets
            .filterIsInstance<PetRecord>()
            .let {
                pets.filterNot { it is PetRecord }
            }
            .forEach { baseTracker ->
                AppInfoDialogFragment
                    .Builder()
                    .setSignalMode(true)
                    .setPositiveRes(R.string.choice_ok)
                    .setContent(
                        String.format(
                            R.string.walk_device_inactive.getString2(),
                            baseTracker.name
                        )
                    )
                    .build2()
                    .showDialog(act.supportFragmentManager)
            }

        // PetRecord entries are passed as identities to a single usage-detected dialog.
        showUsageDetectedDialog(
            act,
            pets.filterIsInstance<PetRecord>().identities()
        )
    }

}
