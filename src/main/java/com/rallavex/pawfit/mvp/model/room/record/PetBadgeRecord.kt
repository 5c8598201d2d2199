/*
 * Describes one badge a pet has earned and builds it either from server badge data or from a
 * catalogue badge plus ids and a time. Display details are not stored. Each time one is needed,
 * findBadge looks up the catalogue badge by badgeId in the current user's badge holder. The icon,
 * in-app badge and visibility checks all go through that lookup, so they yield nothing when no
 * user is signed in or the badge is unknown.
 */
package com.rallavex.pawfit.mvp.model.room.record

import android.graphics.drawable.Drawable
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.util.AgeConverter
import com.rallavex.pawfit.constant.BadgeConst
import com.rallavex.pawfit.ext.getDrawableRes
import com.rallavex.pawfit.mvp.model.jsonbean.PetBadgeData
import com.rallavex.pawfit.mvp.model.source.user.AppUser

data class PetBadgeRecord(
    val id: Long,
    val pid: Long,
    val tid: Long,
    val points: Long,
    val badgeId: Long,
    val name: String,
    val bdate: Long,
    val createTime: Long,
    val type: Int,
    val desc: String,

) {

    /**
     * 被分享的宠物上，犬科分组的徽章不显示；
     * 其余情况下能找到对应徽章才显示
     */
    fun isForPet(pet: BasePetRecord): Boolean {
        // For an invitee pet, a badge whose category text equals the canidae group tag is hidden
        // even though it can be found.
        if (pet.isInviteePet()) {
            val badge = findBadge()
            if (badge?.categoryText == BadgeConst.groupCanidae.tag) {
                return false
            }
        }
        val badge = findBadge()
        return badge != null
    }

    companion object {
        @JvmStatic
        fun fromData(
            data: PetBadgeData,
            type: Int
        ): PetBadgeRecord {
            return PetBadgeRecord(
                data.id,
                data.pid,
                data.tid,
                data.points,
                data.badgeId,
                data.name,
                data.bdate,
                data.createTime,
                type,
                data.description
            )
        }

        @JvmStatic
        fun fromBadge(
            badge: BadgeRecord,
            id: Long,
            petid: Long,
            trackerId: Long,
            time: Long,
            type: Int,
            desc: String
        ): PetBadgeRecord {
            // bdate is derived by converting time with AgeConverter, while createTime keeps the
            // raw time.
            return PetBadgeRecord(
                id, petid, trackerId,
                badge.points,
                badge.id,
                badge.title,
                AgeConverter.timeToBirthday(time),
                time,
                type,
                desc
            )
        }
    }

    /**
     * 根据自己的 badgeId 在用户的徽章列表中寻找
     */
    fun findBadge(): BadgeRecord? {
        return AppUser.currentUser()?.badgeHolder?.findBadge(
            badgeId
        )
    }

    /**
     * Falls back to the default badge icon when the badge cannot be found or has no icon.
     */
    fun badgeDrawable(): Drawable? {
        return findBadge()?.icon
            ?: getDrawableRes(R.drawable.ic_default_badge)
    }

    fun inAppBadge(): BadgeConst.InAppBadge? {
        return findBadge()?.inAppBadge
    }
}
