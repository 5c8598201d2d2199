/*
 * Holds the fixed catalogue of badges the app knows about and the five categories they are shown
 * under, and joins stored badge records to that catalogue. Each category and each badge is keyed
 * by an English string that must equal text held in a BadgeRecord: categories match on
 * categoryText and badges match on name. Display text and icons are not held here as values but
 * fetched through lambdas, so every resource lookup is deferred until a screen invokes one.
 * groupRecords ties the two halves together: it fills in each record's inAppBadge from the
 * catalogue and then buckets the records by category in a fixed order. The two is-helpers then
 * test a resolved badge against four named tags.
 */
package com.rallavex.pawfit.constant

import android.graphics.drawable.Drawable
import android.os.Parcelable
import com.rallavex.base.utils.AppLog
import com.rallavex.pawfit.R
import com.rallavex.pawfit.ext.getDrawableRes
import com.rallavex.pawfit.ext.getString2
import com.rallavex.pawfit.mvp.model.jsonbean.BadgeGroup
import com.rallavex.pawfit.mvp.model.room.record.BadgeRecord
import kotlinx.parcelize.Parcelize
import kotlin.jvm.JvmStatic

/**
 * Kotlin initialises this object on first access, which builds the groups and the whole catalogue
 * at once. None of that calls getString2 or getDrawableRes, because every lookup sits inside a
 * lambda.
 */
object BadgeConst {
    /**
     * These titles are matching keys, not display text. groupRecords puts a record in a group only
     * when its categoryText equals one of them exactly, case and spacing included. Editing one
     * hides every stored record that still carries the old text.
     */
    const val dailyGoalTitle = "Daily goal badges"
    const val lifetimeStepsTitle = "Lifetime steps"
    const val walkTitle = "Walk badges"
    /**
     * All five titles differ, so groupRecords can place a record in at most one group.
     */
    const val canidaeTitle = "The Canidae badges"
    const val challengesTitle = "Pawfit challenges"

    /**
     * Each group pairs its key with a lambda for its heading. The getString2 call runs only when
     * that lambda is invoked, not when the object is built.
     */
    val groupDaily = BadgeGroup(dailyGoalTitle) { getString2(R.string.group_daily) }
    val groupLifeTime = BadgeGroup(lifetimeStepsTitle) { getString2(R.string.group_lifetime) }
    val groupWalk = BadgeGroup(walkTitle) { getString2(R.string.group_walk) }
    val groupCanidae = BadgeGroup(canidaeTitle) { getString2(R.string.group_canidae) }
    /**
     * The five groups are listed again inside groupRecords. A group added here but left out of
     * that list never appears in its result.
     */
    val groupCallenges = BadgeGroup(challengesTitle) { getString2(R.string.group_challenges) }

    /**
     * These four tags are constants because the is-helpers below compare against them. The
     * matching catalogue entries use the same constants as their tags, so the two places stay in
     * step.
     */
    const val zoomiesSupremeName = "Zoomies Supreme"
    const val roamingRangerName = "Roaming Ranger"
    const val hotSteppingHoundName = "Hot Stepping Hound"
    const val masterMouseCatcherName = "Master Mouse Catcher"


    /**
     * Catalogue of every badge the app can show, matched to records by tag in groupRecords. Each
     * tag must equal BadgeRecord.name as stored. Tags must also stay unique: associateBy keeps
     * only the last entry for a repeated key, so an earlier entry with the same tag could never be
     * attached. The desc, icon and share lambdas ignore the Int they receive, because each one
     * resolves a single fixed resource. Entry order here has no effect on grouping, which follows
     * the order of the records passed in.
     */
    val inAppBadgeList = listOf(
        InAppBadge(
            "Doddling Doggy",
            { getString2(R.string.badge_doddling_doggy_name) },
            { getString2(R.string.badge_doddling_doggy_desc) },
            { getDrawableRes(R.drawable.ic_badge_doddling_doggy) },
            { getString2(R.string.badge_doddling_doggy_share) }
        ),
        InAppBadge(
            "Dawdling Doggy",
            { getString2(R.string.badge_dawdling_doggy_name) },
            { getString2(R.string.badge_dawdling_doggy_desc) },
            { getDrawableRes(R.drawable.ic_badge_dawdling_doggy) },
            { getString2(R.string.badge_dawdling_doggy_share) }
        ),
        InAppBadge(
            "Meandering Mutts",
            { getString2(R.string.badge_meandering_mutts_name) },
            { getString2(R.string.badge_meandering_mutts_desc) },
            { getDrawableRes(R.drawable.ic_badge_meandering_mutts) },
            { getString2(R.string.badge_meandering_mutts_share) }
        ),
        InAppBadge(
            "Scurrying Pup",
            { getString2(R.string.badge_scurrying_pup_name) },
            { getString2(R.string.badge_scurrying_pup_desc) },
            { getDrawableRes(R.drawable.ic_badge_scurrying_pup) },
            { getString2(R.string.badge_scurrying_pup_share) }
        ),
        InAppBadge(
            "Parading Paws",
            { getString2(R.string.badge_parading_paws_name) },
            { getString2(R.string.badge_parading_paws_desc) },
            { getDrawableRes(R.drawable.ic_badge_parading_paws) },
            { getString2(R.string.badge_parading_paws_share) }
        ),
        InAppBadge(
            "Prancing Pooches",
            { getString2(R.string.badge_prancing_pooches_name) },
            { getString2(R.string.badge_prancing_pooches_desc) },
            { getDrawableRes(R.drawable.ic_badge_prancing_pooches) },
            { getString2(R.string.badge_prancing_pooches_share) }
        ),
        InAppBadge(
            "Trekking Tails",
            { getString2(R.string.badge_trekking_tails_name) },
            { getString2(R.string.badge_trekking_tails_desc) },
            { getDrawableRes(R.drawable.ic_badge_trekking_tails) },
            { getString2(R.string.badge_trekking_tails_share) }
        ),
        InAppBadge(
            "Quick Canine",
            { getString2(R.string.badge_quick_canine_name) },
            { getString2(R.string.badge_quick_canine_desc) },
            { getDrawableRes(R.drawable.ic_badge_quick_canine) },
            { getString2(R.string.badge_quick_canine_share) }
        ),
        InAppBadge(
            "Puppy Power",
            { getString2(R.string.badge_puppy_power_name) },
            { getString2(R.string.badge_puppy_power_desc) },
            { getDrawableRes(R.drawable.ic_badge_puppy_power) },
            { getString2(R.string.badge_puppy_power_share) }
        ),
        InAppBadge(
            "Prowling Tiger",
            { getString2(R.string.badge_prowling_tiger_name) },
            { getString2(R.string.badge_prowling_tiger_desc) },
            { getDrawableRes(R.drawable.ic_badge_prowling_tiger) },
            { getString2(R.string.badge_prowling_tiger_share) }
        ),
        InAppBadge(
            "Meandering Moggy",
            { getString2(R.string.badge_meandering_moggy_name) },
            { getString2(R.string.badge_meandering_moggy_desc) },
            { getDrawableRes(R.drawable.ic_badge_meandering_moggy) },
            { getString2(R.string.badge_meandering_moggy_share) }
        ),
        InAppBadge(
            "Migrating Moggy",
            { getString2(R.string.badge_migrating_moggy_name) },
            { getString2(R.string.badge_migrating_moggy_desc) },
            { getDrawableRes(R.drawable.ic_badge_migrating_moggy) },
            { getString2(R.string.badge_migrating_moggy_share) }
        ),
        InAppBadge(
            "Active Kitty",
            { getString2(R.string.badge_active_kitty_name) },
            { getString2(R.string.badge_active_kitty_desc) },
            { getDrawableRes(R.drawable.ic_badge_active_kitty) },
            { getString2(R.string.badge_active_kitty_share) }
        ),
        InAppBadge(
            "Trekking Tabby",
            { getString2(R.string.badge_trekking_tabby_name) },
            { getString2(R.string.badge_trekking_tabby_desc) },
            { getDrawableRes(R.drawable.ic_badge_trekking_tabby) },
            { getString2(R.string.badge_trekking_tabby_share) }
        ),
        InAppBadge(
            "Territorial Tabby",
            { getString2(R.string.badge_territorial_tabby_name) },
            { getString2(R.string.badge_territorial_tabby_desc) },
            { getDrawableRes(R.drawable.ic_badge_territorial_tabby) },
            { getString2(R.string.badge_territorial_tabby_share) }
        ),
        InAppBadge(
            "Quick Cat",
            { getString2(R.string.badge_quick_cat_name) },
            { getString2(R.string.badge_quick_cat_desc) },
            { getDrawableRes(R.drawable.ic_badge_quick_cat) },
            { getString2(R.string.badge_quick_cat_share) }
        ),
        InAppBadge(
            "Kitty Power",
            { getString2(R.string.badge_kitty_power_name) },
            { getString2(R.string.badge_kitty_power_desc) },
            { getDrawableRes(R.drawable.ic_badge_kitty_power) },
            { getString2(R.string.badge_kitty_power_share) }
        ),
        InAppBadge(
            "Master Mouse Hunter",
            { getString2(R.string.badge_master_mouse_hunter_name) },
            { getString2(R.string.badge_master_mouse_hunter_desc) },
            { getDrawableRes(R.drawable.ic_badge_master_mouse_hunter) },
            { getString2(R.string.badge_master_mouse_hunter_share) }
        ),
        InAppBadge(
            "Pawfit Champion",
            { getString2(R.string.badge_pawfit_champion_name) },
            { getString2(R.string.badge_pawfit_champion_desc) },
            { getDrawableRes(R.drawable.ic_badge_pawfit_champion) },
            { getString2(R.string.badge_pawfit_champion_share) }
        ),
        InAppBadge(
            "Pawfect Day",
            { getString2(R.string.badge_pawfect_day_name) },
            { getString2(R.string.badge_pawfect_day_desc) },
            { getDrawableRes(R.drawable.ic_badge_pawfect_day) },
            { getString2(R.string.badge_pawfect_day_share) }
        ),
        InAppBadge(
            "Weekly Winner",
            { getString2(R.string.badge_weekly_winner_name) },
            { getString2(R.string.badge_weekly_winner_desc) },
            { getDrawableRes(R.drawable.ic_badge_weekly_winner) },
            { getString2(R.string.badge_weekly_winner_share) }
        ),
        InAppBadge(
            "Top Dog",
            { getString2(R.string.badge_top_dog_name) },
            { getString2(R.string.badge_top_dog_desc) },
            { getDrawableRes(R.drawable.ic_badge_top_dog) },
            { getString2(R.string.badge_top_dog_share) }
        ),
        InAppBadge(
            "Top Cat",
            { getString2(R.string.badge_top_cat_name) },
            { getString2(R.string.badge_top_cat_desc) },
            { getDrawableRes(R.drawable.ic_badge_top_cat) },
            { getString2(R.string.badge_top_cat_share) }
        ),
        InAppBadge(
            "The Canidae Badge",
            { getString2(R.string.badge_canidae_name) },
            { getString2(R.string.badge_canidae_desc) },
            { getDrawableRes(R.drawable.ic_badge_canidae) },
            { getString2(R.string.badge_canidae_share) }
        ),
        InAppBadge(
            "1st Walk",
            { getString2(R.string.badge_first_walk_name) },
            { getString2(R.string.badge_first_walk_desc) },
            { getDrawableRes(R.drawable.ic_badge_first_walk) },
            { getString2(R.string.badge_first_walk_share) }
        ),
        InAppBadge(
            "1st Safety Zone",
            { getString2(R.string.badge_first_safety_zone_name) },
            { getString2(R.string.badge_first_safety_zone_desc) },
            { getDrawableRes(R.drawable.ic_badge_first_safety_zone) },
            { getString2(R.string.badge_first_safety_zone_share) }
        ),
        InAppBadge(
            "1st Pawfit Voice",
            { getString2(R.string.badge_first_pawfit_voice_name) },
            { getString2(R.string.badge_first_pawfit_voice_desc) },
            { getDrawableRes(R.drawable.ic_badge_first_pawfit_voice) },
            { getString2(R.string.badge_first_pawfit_voice_share) }
        ),
        InAppBadge(
            "Dog x 10",
            { getString2(R.string.badge_dog_10_name) },
            { getString2(R.string.badge_dog_10_desc) },
            { getDrawableRes(R.drawable.ic_badge_dog_10) },
            { getString2(R.string.badge_dog_10_share) }
        ),
        InAppBadge(
            "Dog x 25",
            { getString2(R.string.badge_dog_25_name) },
            { getString2(R.string.badge_dog_25_desc) },
            { getDrawableRes(R.drawable.ic_badge_dog_25) },
            { getString2(R.string.badge_dog_25_share) }
        ),
        InAppBadge(
            "Dog x 50",
            { getString2(R.string.badge_dog_50_name) },
            { getString2(R.string.badge_dog_50_desc) },
            { getDrawableRes(R.drawable.ic_badge_dog_50) },
            { getString2(R.string.badge_dog_50_share) }
        ),
        InAppBadge(
            "Dog x 100",
            { getString2(R.string.badge_dog_100_name) },
            { getString2(R.string.badge_dog_100_desc) },
            { getDrawableRes(R.drawable.ic_badge_dog_100) },
            { getString2(R.string.badge_dog_100_share) }
        ),
        InAppBadge(
            "Dog x 365",
            { getString2(R.string.badge_dog_365_name) },
            { getString2(R.string.badge_dog_365_desc) },
            { getDrawableRes(R.drawable.ic_badge_dog_365) },
            { getString2(R.string.badge_dog_365_share) }
        ),
        InAppBadge(
            "Dog x 500",
            { getString2(R.string.badge_dog_500_name) },
            { getString2(R.string.badge_dog_500_desc) },
            { getDrawableRes(R.drawable.ic_badge_dog_500) },
            { getString2(R.string.badge_dog_500_share) },
        ),
        InAppBadge(
            "Dog x 1000",
            { getString2(R.string.badge_dog_1000_name) },
            { getString2(R.string.badge_dog_1000_desc) },
            { getDrawableRes(R.drawable.ic_badge_dog_1000) },
            { getString2(R.string.badge_dog_1000_share) }
        ),
        InAppBadge(
            "Dog x 2000",
            { getString2(R.string.badge_dog_2000_name) },
            { getString2(R.string.badge_dog_2000_desc) },
            { getDrawableRes(R.drawable.ic_badge_dog_2000) },
            { getString2(R.string.badge_dog_2000_share) }
        ),
        InAppBadge(
            "Dog x 3500",
            { getString2(R.string.badge_dog_3500_name) },
            { getString2(R.string.badge_dog_3500_desc) },
            { getDrawableRes(R.drawable.ic_badge_dog_3500) },
            { getString2(R.string.badge_dog_3500_share) }
        ),
        InAppBadge(
            "Dog x 5000",
            { getString2(R.string.badge_dog_5000_name) },
            { getString2(R.string.badge_dog_5000_desc) },
            { getDrawableRes(R.drawable.ic_badge_dog_5000) },
            { getString2(R.string.badge_dog_5000_share) }
        ),

        InAppBadge(
            "Cat x 10",
            { getString2(R.string.badge_cat_10_name) },
            { getString2(R.string.badge_cat_10_desc) },
            { getDrawableRes(R.drawable.ic_badge_cat_10) },
            { getString2(R.string.badge_cat_10_share) }
        ),
        InAppBadge(
            "Cat x 25",
            { getString2(R.string.badge_cat_25_name) },
            { getString2(R.string.badge_cat_25_desc) },
            { getDrawableRes(R.drawable.ic_badge_cat_25) },
            { getString2(R.string.badge_cat_25_share) }
        ),
        InAppBadge(
            "Cat x 50",
            { getString2(R.string.badge_cat_50_name) },
            { getString2(R.string.badge_cat_50_desc) },
            { getDrawableRes(R.drawable.ic_badge_cat_50) },
            { getString2(R.string.badge_cat_50_share) }
        ),
        InAppBadge(
            "Cat x 100",
            { getString2(R.string.badge_cat_100_name) },
            { getString2(R.string.badge_cat_100_desc) },
            { getDrawableRes(R.drawable.ic_badge_cat_100) },
            { getString2(R.string.badge_cat_100_share) }
        ),
        InAppBadge(
            "Cat x 365",
            { getString2(R.string.badge_cat_365_name) },
            { getString2(R.string.badge_cat_365_desc) },
            { getDrawableRes(R.drawable.ic_badge_cat_365) },
            { getString2(R.string.badge_cat_365_share) }
        ),
        InAppBadge(
            "Cat x 500",
            { getString2(R.string.badge_cat_500_name) },
            { getString2(R.string.badge_cat_500_desc) },
            { getDrawableRes(R.drawable.ic_badge_cat_500) },
            { getString2(R.string.badge_cat_500_share) }
        ),
        InAppBadge(
            "Cat x 1000",
            { getString2(R.string.badge_cat_1000_name) },
            { getString2(R.string.badge_cat_1000_desc) },
            { getDrawableRes(R.drawable.ic_badge_cat_1000) },
            { getString2(R.string.badge_cat_1000_share) }
        ),
        InAppBadge(
            "Cat x 2000",
            { getString2(R.string.badge_cat_2000_name) },
            { getString2(R.string.badge_cat_2000_desc) },
            { getDrawableRes(R.drawable.ic_badge_cat_2000) },
            { getString2(R.string.badge_cat_2000_share) }
        ),
        InAppBadge(
            "Cat x 3500",
            { getString2(R.string.badge_cat_3500_name) },
            { getString2(R.string.badge_cat_3500_desc) },
            { getDrawableRes(R.drawable.ic_badge_cat_3500) },
            { getString2(R.string.badge_cat_3500_share) }
        ),
        InAppBadge(
            "Cat x 5000",
            { getString2(R.string.badge_cat_5000_name) },
            { getString2(R.string.badge_cat_5000_desc) },
            { getDrawableRes(R.drawable.ic_badge_cat_5000) },
            { getString2(R.string.badge_cat_5000_share) }
        ),

        InAppBadge(
            zoomiesSupremeName,
            { getString2(R.string.badge_zoomies_supreme_name) },
            { getString2(R.string.badge_zoomies_supreme_desc) },
            { getDrawableRes(R.drawable.ic_badge_zoomies_supreme) },
            { getString2(R.string.badge_zoomies_supreme_share) }
        ),
        InAppBadge(
            roamingRangerName,
            { getString2(R.string.badge_roaming_ranger_name) },
            { getString2(R.string.badge_roaming_ranger_desc) },
            { getDrawableRes(R.drawable.ic_badge_roaming_ranger) },
            { getString2(R.string.badge_roaming_ranger_share) }
        ),
        InAppBadge(
            hotSteppingHoundName,
            { getString2(R.string.badge_hot_stepping_hound_name) },
            { getString2(R.string.badge_hot_stepping_hound_desc) },
            { getDrawableRes(R.drawable.ic_badge_hot_stepping_hound) },
            { getString2(R.string.badge_hot_stepping_hound_share) }
        ),
        InAppBadge(
            masterMouseCatcherName,
            { getString2(R.string.badge_master_mouse_catcher_name) },
            { getString2(R.string.badge_master_mouse_catcher_desc) },
            { getDrawableRes(R.drawable.ic_badge_master_mouse_catcher) },
            { getString2(R.string.badge_master_mouse_catcher_share) }
        )

    )



    // Attaches the matching in-app badge to each record by name, then groups the records by category.
    fun groupRecords(list: List<BadgeRecord>): Map<BadgeGroup, List<BadgeRecord>> {
        // The index is rebuilt from the catalogue on every call. With it, each record's lookup is
        // a single map get instead of a scan of the whole list.
        val tagMap = inAppBadgeList.associateBy { it.tag }
        list.forEach {
            // This writes into the passed records themselves, so callers see inAppBadge set on
            // their own objects after the call. A record whose name matches no tag, for example
            // one stored as "Dog x 20", gets null, which overwrites any badge it held before.
            it.inAppBadge = tagMap[it.name]
            if (it.inAppBadge == null) {
                // The unmatched name is only logged. The record still goes through grouping below
                // with a null badge, so anything reading its icon or text must handle null.
                AppLog.log("inAppBadge ${it.name}")
            }
        }
        // This list fixes both which groups exist and their order. associateWith builds a
        // LinkedHashMap, so iterating the result yields Canidae, daily, lifetime, walk, then
        // challenges. Every group becomes a key even when no record matches, and then maps to an
        // empty list; an empty input returns all five keys with empty lists. Records whose
        // categoryText equals no group tag are dropped from the result. For example, a record with
        // categoryText "Walk badges" lands only in groupWalk's list, after any earlier walk
        // records from the input. Each group runs its own filter pass over the full input.
        return listOf(
            groupCanidae,
            groupDaily,
            groupLifeTime,
            groupWalk,
            groupCallenges
        )
            .associateWith { group ->
                list.filter { it.categoryText == group.tag }
            }
    }

    @JvmStatic
    fun isZoomiesOrRoaming(badge: InAppBadge?): Boolean {
        return badge?.tag == zoomiesSupremeName || badge?.tag == roamingRangerName
    }

    /**
     * Same shape as isZoomiesOrRoaming, for the other pair of named tags. The comparison looks at
     * tag alone, so any InAppBadge carrying one of these tags returns true, even one not taken
     * from inAppBadgeList.
     */
    @JvmStatic
    fun isHotSteppingOrMasterMouse(badge: InAppBadge?): Boolean {
        return badge?.tag == hotSteppingHoundName || badge?.tag == masterMouseCatcherName
    }


    /**
     * One catalogue entry. tag is the matching key, and the lambdas produce the name, description,
     * icon and share text on demand. getName takes no argument, while the other three take an Int.
     * Their defaults return null, so an entry built with only a tag and a name yields null for
     * description, icon and share text. Every entry in inAppBadgeList passes all four lambdas, so
     * callers holding one of these entries only get null if a lookup itself returns null.
     */
    @Parcelize
    class InAppBadge(
        val tag: String,
        val getName: () -> String,
        val getDesc: (Int) -> String? = { null },
        val getIcon: (Int) -> Drawable? = { null },
        val getShareDesc: (Int) -> String? = { null },
    ) : Parcelable


}
