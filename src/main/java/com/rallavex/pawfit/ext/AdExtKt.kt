/*
 * Helpers that choose an ad's image, extra ads and image files for the current language tag,
 * falling back to fields with no language. They also decide whether an ad may be shown and run its
 * click action. performAction wraps handleAction so errors are logged instead of thrown.
 */
package com.rallavex.pawfit.ext

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.rallavex.base.ext.isAvailable
import com.rallavex.base.utils.AppLog
import com.rallavex.pawfit.common.base.BaseSimpleActivity
import com.rallavex.pawfit.mvp.model.jsonbean.AdData
import com.rallavex.pawfit.mvp.model.jsonbean.AdType
import com.rallavex.pawfit.mvp.model.jsonbean.AdUrlWithAction
import com.rallavex.pawfit.mvp.model.source.user.AppUser
import com.rallavex.pawfit.mvp.ui.activity.AdActivity
import com.rallavex.pawfit.mvp.ui.activity.BrowserActivity
import com.rallavex.pawfit.mvp.ui.activity.ReferralCodeActivity
import java.io.File

/**
 * A single shared instance is returned by getDefaultAd, so a caller that changes its fields
 * changes them for later callers too.
 */
private val defaultAd = AdData().apply {
    action = "URL"
    isEnable = true
    actionUrl = "https://www.petapp.example/"
}

fun AdUrlWithAction.getPrimaryImageFile(): File? {
    return getLocalImageUrl()?.takeIf { it.isNotEmpty() }?.let { AdUrlWithAction.getImageFile(it) }
}

fun AdData.getLocalAdImageUrl(): String? {
    // The image keyed by the current language tag wins; without one, the plain imageUrl is used.
    return adUrlWithAction.images[getCurrentLanguage().languageTag] ?: imageUrl
}

fun AdUrlWithAction.getLocalImageUrl(): String? {
    return images?.get(getCurrentLanguage().languageTag) ?: imageUrl
}

fun AdData.getLocalExtAds(): MutableList<AdUrlWithAction> {
    // Falls back from the per-language list to extAds, then to a new empty list, so the result is
    // never null.
    return extAdsInt?.get(getCurrentLanguage().languageTag) ?: extAds ?: mutableListOf()
}

fun getDefaultAd(): AdData {
    return defaultAd
}

fun AdData.isAvailable(): Boolean {
    val currentTime: Long = System.currentTimeMillis()
    // PROFILE ads are gated by isAdExtEnable instead of isEnable.
    return (if (adType == AdType.PROFILE) {
        isAdExtEnable()
    } else {
        isEnable
    }) && (time == 0 || time - showTime > 0) && startTime <= currentTime && currentTime <= endTime
}

fun AdData.performAction(activity: BaseSimpleActivity) {
    // Any throwable from handleAction, such as a failed startActivity, is logged and dropped.
    try {
        adUrlWithAction.handleAction(activity)
    } catch (t: Throwable) {
        AppLog.errorWithTag("AdData.onAction", AppLog.stackTraceToString2(t))
    }
}

fun AdUrlWithAction.handleAction(activity: BaseSimpleActivity) {
    if (action == "URL" && !actionUrl.isNullOrBlank()) {
        val actionIntent = Intent(Intent.ACTION_VIEW)
        actionIntent.data = Uri.parse(actionUrl)

        // When an installed app can handle the VIEW intent, it is offered through a chooser;
        // otherwise the URL opens in BrowserActivity.
        if (actionIntent.isAvailable) {
            activity.startActivity(Intent.createChooser(actionIntent, ""))
        } else {
            activity.startActivity(
                BrowserActivity.createIntent(activity, actionUrl)
            )
        }
        return
    }

    if (action == "PAGE_REFERRAL") {
        // With no current user or no referral code, nothing is started; actions other than URL and
        // PAGE_REFERRAL also do nothing.
        val referralCode = AppUser.currentUser()?.userSettingRecord?.referralCode ?: return
        activity.startActivity(ReferralCodeActivity.createIntent(activity, referralCode))
    }
}

fun Intent.createAdIntent(context: Context): Intent {
    return AdActivity.createIntent(context, this)
}

/**
 * True only when the current user has a non-blank referral code and referral is enabled; false
 * when there is no user.
 */
fun isReferralAvailable() =
    !AppUser.currentUser()?.userSettingRecord?.referralCode.isNullOrBlank() &&
            AppUser.currentUser()?.userSettingRecord?.isEnableReferral == true

/**
 * Adds the default image file first, then one for each non-empty language entry, so a URL that
 * appears in both places yields two entries.
 */
fun AdUrlWithAction.getImageFiles(): List<File> {
    val imageUrl = imageUrl
    val imagesMap = images
    val list = mutableListOf<File>()
    if (!imageUrl.isNullOrEmpty()) {
        list.add(AdUrlWithAction.getImageFile(imageUrl))
    }
    if (!imagesMap.isNullOrEmpty()) {
        imagesMap.values.forEach {
            if (!it.isNullOrEmpty()) {
                list.add(AdUrlWithAction.getImageFile(it))
            }
        }
    }
    return list
}
