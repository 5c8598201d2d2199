/*
 * Builds the sentence spoken for a pet's ID from up to four parts: pet name, owner name, contact
 * number and address. Each enabled part is filled into its own string-resource template and
 * collected in that fixed order, then the parts are joined with single spaces. buildAudioPrompt
 * reads the four switches from an AudioSwitch and passes them to buildPrompt in the same order as
 * its parameters.
 */
package com.rallavex.pawfit.common.util

import com.rallavex.pawfit.R
import com.rallavex.pawfit.ext.getString2
import com.rallavex.pawfit.mvp.model.jsonbean.AudioSwitch
import com.rallavex.pawfit.mvp.model.room.record.PetRecord
import com.rallavex.pawfit.mvp.model.room.record.UserRecord

object PressForIdUtils {

    fun buildAudioPrompt(
        user: UserRecord,
        pet: PetRecord,
        audioSwitch: AudioSwitch
    ): String {
        return buildPrompt(
            user,
            pet,
            audioSwitch.isPetName(),
            audioSwitch.isUserName(),
            audioSwitch.isContact(),
            audioSwitch.isAddress()
        )
    }

    fun buildPrompt(
        user: UserRecord,
        pet: PetRecord,
        petname: Boolean,
        username: Boolean,
        contact: Boolean,
        address: Boolean,
    ): String {
        // Parts keep the order pet name, user name, contact, address; when nothing is enabled or
        // every enabled field is blank, the result is an empty string.
        val audio = mutableListOf<String>()
        if (petname) {
            // The pet name is added whenever its switch is on, with no blank check, unlike the
            // owner fields below.
            audio.add(String.format(getString2(R.string.audio_of_pet_name), pet.name))
        }
        if (username) {
            val customer = user.userSettingRecord.customer
            // A null or empty customer name is skipped, so the prompt gets no hollow sentence.
            if (!customer.isNullOrEmpty()) {
                audio.add(
                    String.format(
                        getString2(R.string.audio_of_user_name),
                        user.userSettingRecord.customer
                    )
                )
            }
        }
        if (contact) {
            val mobile = user.userSettingRecord.mobile
            if (!mobile.isNullOrEmpty()) {
                audio.add(
                    String.format(
                        getString2(R.string.audio_of_contact_number),
                        user.userSettingRecord.mobile
                    )
                )
            }
        }
        if (address) {
            val adderss1 = user.userSettingRecord.address1
            val address2 = user.userSettingRecord.address2
            // The address is spoken when at least one line has text; a missing line is passed as
            // an empty string, so the template still gets two arguments.
            if (!adderss1.isNullOrEmpty() || !address2.isNullOrEmpty()) {
                audio.add(
                    String.format(
                        getString2(R.string.audio_of_address),
                        user.userSettingRecord.address1 ?: "",
                        user.userSettingRecord.address2 ?: ""
                    )
                )
            }
        }
        // With pet name and contact enabled, the result is the pet-name sentence, a space, then
        // the contact sentence.
        return audio.joinToString(" ")
    }

}
