package com.rallavex.pawfit.common.util

import android.content.ContentResolver
import com.rallavex.base.application.BaseApp

/**
 * Resource helpers that the platform's ResourcesCompat does not offer.
 */
object ResourcesCompat {

    /**
     * The android.resource:// uri of a resource of this app, by type and entry name.
     */
    @JvmStatic
    fun toUriString(resId: Int): String {
        val resources = BaseApp.getAppContext().resources
        return ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + resources.getResourcePackageName(resId) + "/" +
                resources.getResourceTypeName(resId) + "/" + resources.getResourceEntryName(resId)
    }
}
