package com.rallavex.pawfit.jobs

import com.rallavex.pawfit.mvp.viewmodel.RefreshBadgeViewModel
import localserver.AppJobTest
import org.junit.Assert.assertEquals
import org.junit.Test

/** Job 44: the badges the server awarded reach the pet they were awarded to; its card is told to redraw. */
class BadgesJobTest : AppJobTest() {

    @Test
    fun awardedBadgesLandOnTheirPet() {
        val ann = signedIn("ann")
        val rex = pet(ann, "Rex")
        val max = pet(ann, "Max")
        put("badgerecord", 1, "id" to 1L, "uid" to ann.uid.toLong(), "pid" to rex.pid, "badgeId" to 7L, "name" to "First walk", "points" to 10L)
        val badges = koin.get<RefreshBadgeViewModel>()
        val redrawn = ArrayList<Long>()
        badges.badgeData().observeData(owner) { redrawn += it }
        badges.refresh()
        settle { redrawn.size == 2 }
        assertEquals(setOf(rex.pid, max.pid), redrawn.toSet())
        // the user's pets as last loaded (each pet load makes new records)
        assertEquals(mapOf("Rex" to listOf("First walk" to 10L), "Max" to emptyList()),
            ann.pets.associate { pet -> pet.name to pet.petBadgeHolder.petBadges.map { it.name to it.points } })
    }
}
