/*
 * Generates mock messages: it builds random warning or safe-zone responses for the current user's
 * first open pet and writes them into message records through MessageDataRepository.
 * createMockResponse picks the response type, and sendMockMessages maps each response's msg code
 * to a message type id, a template id and template values.
 */
package com.rallavex.pawfit.service

import com.rallavex.pawfit.ext.openPets
import com.rallavex.pawfit.mvp.model.jsonbean.FireBaseResponse
import com.rallavex.pawfit.mvp.model.jsonbean.FireBaseSafeZoneResponse
import com.rallavex.pawfit.mvp.model.jsonbean.FireBaseWarningResponse
import com.rallavex.pawfit.mvp.model.jsonbean.TemplateValues
import com.rallavex.pawfit.mvp.model.source.message.MessageDataRepository
import com.rallavex.pawfit.mvp.model.source.user.AppUser
import java.util.Random

/**
 * 用于生成测试数据
 */
@Deprecated("")
object FirebaseMessageMock {

    private val random = Random()
    /**
     * Returns 0 for null and the parsed value plus one otherwise, so "5" gives 6; non-numeric text
     * makes toInt throw NumberFormatException.
     */
    fun parseNextNumber(number: String?): Int {
        if (number == null) {
            return 0
        }
        return number.toInt() + 1
    }

    /**
     * The inclusive range runs 101 times, and return@forEach skips only the current iteration when
     * no response can be built.
     */
    fun sendMockMessages(messageDataRepository: MessageDataRepository) {
        (0..100).forEach { _ ->
            val response = createMockResponse() ?: return@forEach
            when (response.msg) {
                4 -> {
                    messageDataRepository.updateMessage(response.trackId) {
                        // one day before now
                        it.receiveTime = System.currentTimeMillis() - 86400000
                        // createMockResponse sets msg 4 only on FireBaseWarningResponse, so this
                        // cast holds for the responses it produces.
                        val warning = response as FireBaseWarningResponse
                        // The flags are checked in order, and each mock sets only one; a record
                        // with none set keeps its earlier type and template.
                        if (warning.isPower) {
                            it.msgTypeId = 201L
                            it.templateId = 400
                            it.values = TemplateValues(
                                "PID" to it.pid,
                            )
                        } else if (warning.isDisassemble) {
                            it.msgTypeId = 204L
                            it.templateId = 404
                            it.values = TemplateValues(
                                "PID" to it.pid,
                                "TIME" to it.receiveTime,
                            )
                        } else if (warning.isTemperature) {
                            it.msgTypeId = 203L
                            it.templateId = 403
                            it.values = TemplateValues(
                                "PID" to it.pid,
                                "TIME" to it.receiveTime,
                                "TYPE_NUMBER_VALUE" to "0",
                            )
                        }
                    }
                }

                7 -> {
                    messageDataRepository.updateMessage(response.trackId) {
                        it.receiveTime = System.currentTimeMillis()
                        // msg 7 comes only with FireBaseSafeZoneResponse, so this cast holds for
                        // mocked input.
                        val safeZoneResponse = response as FireBaseSafeZoneResponse
                        it.msgTypeId = 202L
                        // An exit from the zone uses template 401 and an entry uses 402, both
                        // under message type 202.
                        if (safeZoneResponse.isOut) {
                            it.templateId = 401
                        } else {
                            it.templateId = 402
                        }
                        it.values = TemplateValues(
                            "PID" to it.pid,
                            "TIME" to it.receiveTime,
                            "SAFE_ZONE_ID" to safeZoneResponse.zoneId,
                            "SAFE_ZONE_NAME" to ""
                        )
                    }
                }
            }
        }

    }

    fun createMockResponse(): FireBaseResponse? {
        // Returns null when there is no current user or no open pet, and only the first open pet
        // is used.
        val user = AppUser.currentUser() ?: return null
        val pets = user.openPets
        if (pets.isEmpty()) {
            return null
        }
        val pet = pets[0]
        // nextInt(4) gives 0 to 3, so each of the four branches is equally likely and the else
        // branch is never reached.
        val number = random.nextInt(4)
        when (number) {
            0 -> {
                return FireBaseWarningResponse().also {
                    it.trackId = pet.tid
                    it.msg = 4
                    it.setPower()
                }
            }

            1 -> {
                return FireBaseWarningResponse().also {
                    it.trackId = pet.tid
                    it.msg = 4
                    it.setDisassemble()
                }
            }

            2 -> {
                return FireBaseWarningResponse().also {
                    it.trackId = pet.tid
                    it.msg = 4
                    it.setTemperature()
                }
            }

            3 -> {
                val response = FireBaseSafeZoneResponse()
                response.trackId = pet.tid
                response.msg = 7
                // Returns null when the pet has no safe zones or when the chosen id is missing
                // from user.sidMap.
                if (pet.safeZones.isEmpty()) {
                    return null
                }
                // Picks one of the pet's zone ids at a random index; with three zones the index is
                // 0, 1 or 2.
                val zone =
                    user.sidMap[pet.safeZones.elementAt(random.nextInt(pet.safeZones.size))]
                        ?: return null
                response.zoneId = zone.sid
                response.zoneName = zone.name
                response.isOut = random.nextBoolean()
                return response
            }

            else -> {
                return null
            }
        }
    }

}
