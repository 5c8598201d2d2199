/*
 * Finds which message sources and templates match a search keyword, all at once inside init, so a
 * new instance is needed for each keyword. Pet, friend, safe-zone and temperature names are first
 * matched directly, case-insensitively. Then each template in the template array is rendered for
 * each unmatched pet and checked for the keyword. The matched (pet id, template id) pairs go into
 * petAndTemplates, and petIds and templateIds are taken from them at the end.
 */
package com.rallavex.pawfit.mvp.model.jsonbean

import com.rallavex.pawfit.constant.MessageTemplateConstants
import com.rallavex.pawfit.constant.MessageTemplates
import com.rallavex.pawfit.constant.MessageTypeConstants
import com.rallavex.pawfit.mvp.model.room.record.TemperatureValuesRecord
import com.rallavex.pawfit.mvp.model.source.user.AppUser

/**
 * safeZones maps a safe-zone id to its name; only the values are searched, and the keys are what
 * get collected.
 */
class MessageFilter(
    private val keywords: String,
    val safeZones: HashMap<Long, String>,
    temperatureValuesRecords: List<TemperatureValuesRecord>,
) {

    /**
     * Holds pet pids whose names match, plus negated uids of matching friends, so both kinds of id
     * share one set.
     */
    var matchedPetIds: MutableSet<Long> = mutableSetOf()
        private set
    var matchedTypeIds: MutableSet<Long> = mutableSetOf()
        private set
    /**
     * Can hold the same pair more than once; the 401 and 402 branches add one entry per collected
     * zone id.
     */
    var petAndTemplates: MutableList<PetAndTemplate> = mutableListOf()
        private set
    var matchedTemperatures: MutableSet<String> = mutableSetOf()
        private set
    var matchedSafeZoneIds: MutableSet<Long> = mutableSetOf()
        private set
    var safeZoneIds: MutableSet<Long> = mutableSetOf()
        private set

    var petIds: MutableSet<Long> = mutableSetOf()

    var templateIds: MutableSet<Long> = mutableSetOf()

    init {

        val messageTemplates = MessageTemplates()

        val temperatures = temperatureValuesRecords.mapNotNull { it.value }.toMutableSet()

        val user = AppUser.getCurrentUser()
        val pets = user.allPets

        matchedPetIds = pets.asSequence()
            .filter { pet -> pet.name.contains(keywords, ignoreCase = true) }
            .map { it.pid }
            .toHashSet()

        // A type whose title is null counts as no match.
        matchedTypeIds = MessageTypeConstants.MESSAGE_TYPE_ARRAY.asSequence()
            .filter {
                MessageTemplates.getTitle(it)?.contains(keywords, ignoreCase = true) ?: false
            }
            .toHashSet()

        //确认其他宠物的keywords命中
        val otherPids = pets.asSequence()
            .filter { !matchedPetIds.contains(it.pid) }
            .map { it.pid }
            .toMutableSet()

        // Friends are identified by their negated uid
        matchedPetIds.addAll(user.familyFriends?.filter { it.name.contains(keywords, ignoreCase = true) }
            ?.map { -it.uid } ?: emptyList())

        // Other friends are added the same way as family friends, by negated uid.
        matchedPetIds.addAll(
            user.otherFriends?.filter { it.name.contains(keywords, ignoreCase = true) }
                ?.map { -it.uid } ?: emptyList())

        matchedSafeZoneIds.addAll(safeZones.asSequence()
            .filter { it.value.contains(keywords, ignoreCase = true) }
            .map { it.key }.toList())

        // safeZoneIds starts as a copy of the name matches. Later, text matches for template 401
        // go here and those for template 402 go into matchedSafeZoneIds.
        safeZoneIds.addAll(matchedSafeZoneIds)

        // When any zone name matches, each unmatched pet gets one 402 and one 401 pair.
        if (matchedSafeZoneIds.isNotEmpty()) {
            otherPids.forEach {
                petAndTemplates.add(PetAndTemplate(it, 402L))
                petAndTemplates.add(PetAndTemplate(it, 401L))
            }

        }

        matchedTemperatures = temperatures.asSequence().filter {
            it.contains(keywords, ignoreCase = true)
        }.toMutableSet()

        if (matchedTemperatures.isNotEmpty()) {
            otherPids.forEach {
                petAndTemplates.add(
                    PetAndTemplate(
                        it,
                        403L
                    )
                )
            }
        }
        temperatures.removeAll(matchedTemperatures)

        // Only zones not matched by name are rendered into template text below.
        val otherSafeZones =
            safeZones.asSequence().filter { !matchedSafeZoneIds.contains(it.key) }.map { Pair(it.key, it.value) }
                .toMutableSet()

        // Template ids other than 400 to 404 return null and are dropped by mapNotNull; the
        // per-template lists are flattened and appended.
        petAndTemplates.addAll(MessageTemplateConstants.MESSAGE_TEMPLATE_ARRAY.asSequence().mapNotNull { templateId ->

            val list = mutableListOf<PetAndTemplate>()

            when (templateId) {
                400L,
                404L -> {
                    otherPids.forEach {
                        // TIME is fixed at 0, so only the pet and the template wording can produce
                        // a match; a null result counts as no match.
                        val str = messageTemplates.formatSafely(
                            templateId, user,
                            TemplateValues(
                                "PID" to it,
                                "TIME" to 0L
                            )
                        )
                        if (str?.contains(keywords, ignoreCase = true) == true) {
                            list.add(PetAndTemplate(it, templateId))
                        }
                    }
                }

                // For each pet, one pair is added per id in both zone sets, then one per
                // text-matched zone. For example, with 2 name-matched zones and no text matches,
                // template 401 adds 2 + 2 = 4 pairs for each pet.
                401L, 402L -> {
                    otherPids.forEach {
                        if (matchedSafeZoneIds.isNotEmpty()) {
                            matchedSafeZoneIds.forEach { _ ->
                                list.add(PetAndTemplate(it, templateId))
                            }
                        }
                        if (safeZoneIds.isNotEmpty()) {
                            safeZoneIds.forEach { _ ->
                                list.add(PetAndTemplate(it, templateId))
                            }
                        }
                        otherSafeZones.forEach { zonePair ->
                            val zoneId = zonePair.first
                            val str = messageTemplates.formatSafely(
                                templateId, user,
                                TemplateValues(
                                    "PID" to it,
                                    "TIME" to 0L,
                                    "SAFE_ZONE_ID" to zoneId
                                )
                            )
                            if (str?.contains(keywords, ignoreCase = true) == true) {
                                // Both sets grow while pets are looped over, so a zone found for
                                // one pet raises the pair count for every pet processed after it.
                                if (templateId == 401L) {
                                    safeZoneIds.add(zoneId)
                                } else {
                                    matchedSafeZoneIds.add(zoneId)
                                }
                                list.add(PetAndTemplate(it, templateId))
                            }
                        }
                    }
                }
                403L -> {
                    otherPids.forEach {
                        if (matchedTemperatures.isNotEmpty()) {
                            matchedTemperatures.forEach { _ ->
                                list.add(PetAndTemplate(it, templateId))
                            }
                        }

                        temperatures.forEach { temperature ->
                            val str = messageTemplates.formatSafely(
                                templateId, user,
                                TemplateValues(
                                    "PID" to it,
                                    "TIME" to 0L,
                                    "TYPE_NUMBER_VALUE" to temperature
                                )
                            )
                            if (str?.contains(keywords, ignoreCase = true) == true) {
                                matchedTemperatures.add(temperature)
                                list.add(PetAndTemplate(it, templateId))
                            }
                        }
                    }
                }
                else -> return@mapNotNull null
            }
            list
        }.toList().flatten())

        // Duplicate pairs collapse here, because petIds and templateIds are sets.
        this.petAndTemplates.forEach {

            this.petIds.add(it.pid)
            this.templateIds.add(it.temolateId)

        }

    }

}
