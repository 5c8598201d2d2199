/*
 * Parcelable badge definition built from server BadgeData, with null text fields replaced by empty
 * strings. The optional inAppBadge supplies local name, description, icon and share text. Each
 * display property uses it first and falls back to the server values or a default icon; subtitle
 * is null without it.
 */
package com.rallavex.pawfit.mvp.model.room.record

import android.graphics.drawable.Drawable
import android.os.Parcelable
import androidx.compose.runtime.internal.StabilityInferred
import com.rallavex.pawfit.R
import com.rallavex.pawfit.constant.BadgeConst
import com.rallavex.pawfit.ext.getDrawableRes
import com.rallavex.pawfit.mvp.model.jsonbean.BadgeData
import kotlinx.parcelize.Parcelize

/**
 *Description: 徽章数据
 *
 */
@StabilityInferred(parameters = 0)
@Parcelize
data class BadgeRecord(
    val enable: Boolean,
    val onlyOnce: Boolean,
    val name: String,
    val originDesc: String,
    val categoryText: String, //种类
    val points: Long,
    val steps: Long,
    val type: Int,
    val id: Long,

    var inAppBadge: BadgeConst.InAppBadge? = null

) : Parcelable {
    companion object {

        @JvmStatic
        fun fromBadgeData(data: BadgeData): BadgeRecord {
            // inAppBadge stays null here, so the display properties show server values until it is
            // set.
            return data.run {
                BadgeRecord(
                    enable = isEnable,
                    onlyOnce = isOnlyOnce,
                    name = name ?: "",
                    originDesc = desc ?: "",
                    categoryText = category ?: "",
                    points = points,
                    steps = steps,
                    type = type,
                    id = id
                )
            }
        }
    }

    fun isForPet(pet: BasePetRecord): Boolean {
        // A disabled badge never applies. Type 2 matches any pet; otherwise the types must be
        // equal, so a type 1 badge fits only a type 1 pet.
        return enable && (type == 2 || pet.type == type)
    }

    val displayName: String
        /**
         * 优先使用本地
         */
        get() = inAppBadge?.getDesc?.invoke(type) ?: originDesc

    val title: String
        get() = inAppBadge?.getName?.invoke() ?: name

    /**
     * Falls back to the bundled default badge drawable when no local icon is available.
     */
    val icon: Drawable?
        get() = inAppBadge?.getIcon?.invoke(type) ?: getDrawableRes(R.drawable.ic_default_badge)

    val subtitle: String?
        get() = inAppBadge?.getShareDesc?.invoke(type)


}
