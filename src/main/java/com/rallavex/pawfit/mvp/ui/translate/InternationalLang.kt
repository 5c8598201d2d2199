/*
 * Supplies the shared behaviour behind ILanguage: key-driven text building, legal and help links
 * read from string resources, and name and error formatting. Subclasses provide the abstract
 * parts, such as locale, and the Context is built lazily from that locale. The press-for-ID list
 * is a fixed six-entry list. Its positions tie buildPressForIdItems, toAudioSwitch and
 * applyAudioSwitch together, so callers build the list first and then convert or re-apply switches
 * against that same order.
 */
package com.rallavex.pawfit.mvp.ui.translate

import android.content.Context
import com.rallavex.base.ext.notImplement
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.util.AgeConverter
import com.rallavex.pawfit.common.util.TextStyleBuilder
import com.rallavex.pawfit.ext.createLocaleContext
import com.rallavex.pawfit.ext.getErrorMessage
import com.rallavex.pawfit.ext.getString2
import com.rallavex.pawfit.mvp.model.jsonbean.AudioSwitch
import com.rallavex.pawfit.mvp.model.jsonbean.PressForIdItem
import com.rallavex.pawfit.mvp.model.room.record.PetRecord
import com.rallavex.pawfit.mvp.model.room.record.UserRecord

abstract class InternationalLang:ILanguage{
    override fun orEmpty(text: String?): String {
        return text.orEmpty()
    }
    /**
     * Picks the output by type key. Each branch casts the varargs to the types it expects, so
     * passing the wrong type fails with a cast exception.
     */
    override fun bindText(type: String, vararg any: Any?): CharSequence {

        when(type){
            TextConstanct.NOT_BE_EMPTY_TYPE_KEY -> {
                // Spreads the arguments into the localized template. If the template has more
                // placeholders than arguments, String.format throws.
                return String.format(
                    getString2(R.string.not_be_empty),
                    *any
                )
            }
            TextConstanct.LOGIN_TO_REGISTER_TYPE_KEY -> {
                // Expects the first argument to be a no-argument callback, which runs when the
                // sign-up part is tapped.
                val onClick = any[0] as () -> Unit
                return TextStyleBuilder()
                    .append(getString2(R.string.dont_have_an_account))
                    .colorRes(R.color.colorTextPrimaryBlack)
                    .append(" ")
                    .append(getString2(R.string.dont_have_account_sign_up))
                    .clickable {
                        onClick()
                    }
                    .colorRes(R.color.colorPrimaryDark)
                    .build()
            }
            TextConstanct.PET_BIRTHDAY_FORMAT_KEY -> {
                // Any argument count other than one, or a value of zero or below, gives an empty
                // string.
                if (any.size == 1) {
                    val idt = any[0] as Int
                    if (idt <= 0) return ""
                    val data = AgeConverter.splitBirthday(idt)
                    // Day and month are zero-padded and the year is used as is. A split result of
                    // (2020, 3, 7) becomes "07/03/2020".
                    val day = String.format("%02d", data.third)
                    val mounth = String.format("%02d", data.second)
                    val year = data.first
                    val sp = "$day/$mounth/${year}"
                    return sp
                }
                return ""
            }
            else ->{
                // Keys not handled above throw the exception built by notImplement().
                throw notImplement()
            }
        }
    }

    override fun buildPressForIdItems(
        user: UserRecord,
        pet: PetRecord,
    ): List<PressForIdItem> {
        // Silence applies only when the pet asks for it and supports it. It then deselects pet
        // name, user name and contact, but not address.
        val petSilence = pet.isIdsilence && AudioSwitch.isSilenceSupported(pet)
        // The order is fixed: pet name, user name, contact, address, default beep, silent. An item
        // is selected only when its pet flag is on and its check passes. The last argument is that
        // check on its own. Default beep is selected when no flag is on and silence is off.
        return mutableListOf(

            PressForIdItem(
                R.drawable.ic_pet_profile_name,
                getString2(R.string.title_pet_profile_name),
                pet.isIdpet && !petSilence && AudioSwitch.hasPetName(pet),
                AudioSwitch.hasPetName(pet)
            ),

            PressForIdItem(
                R.drawable.ic_user_name,
                getString2(R.string.user_name),
                pet.isIdname && !petSilence && AudioSwitch.hasCustomer(user),
                AudioSwitch.hasCustomer(user)
            ),

            PressForIdItem(
                R.drawable.ic_user_contract,
                getString2(R.string.hint_user_contact_number),
                pet.isIdphone && !petSilence && AudioSwitch.hasMobile(user),
                AudioSwitch.hasMobile(user)
            ),

            PressForIdItem(
                R.drawable.ic_user_address,
                getString2(R.string.title_user_profile_address),
                pet.isIdaddress && AudioSwitch.hasAddress(user),
                AudioSwitch.hasAddress(user)
            ),

            PressForIdItem(
                R.drawable.ic_pet_none,
                getString2(R.string.default_beep),
                !pet.isIdname && !pet.isIdpet && !pet.isIdphone && !pet.isIdaddress && !petSilence,
                true
            ),

            PressForIdItem(
                R.drawable.ic_pet_silent,
                getString2(R.string.No_sound),
                pet.isIdsilence && AudioSwitch.isSilenceSupported(pet),
                AudioSwitch.isSilenceSupported(pet),
            )
        )
    }

    override val servicesUrl: String
        get() = getString2(R.string.servicesUrl)

    /**
     * Reads positions 0 to 3 and 5, and skips default beep at 4 because it is implied when the
     * others are off. A list shorter than six throws IndexOutOfBoundsException.
     */
    override fun toAudioSwitch(items: List<PressForIdItem>): AudioSwitch {
        return AudioSwitch(
            items[0].selected,
            items[1].selected,
            items[2].selected,
            items[3].selected,
            items[5].selected,
        )
    }

    override fun applyAudioSwitch(
        items: List<PressForIdItem>,
        switch: AudioSwitch,
    ) {
        items[0].selected = switch.isPetName()
        items[1].selected = switch.isUserName()
        items[2].selected = switch.isContact()
        items[3].selected = switch.isAddress()
        // Default beep is derived. It is true only when all five switch values are false, which
        // matches toAudioSwitch leaving it out.
        items[4].selected = ((!switch.isPetName()
                && !switch.isUserName()
                && !switch.isContact()
                && !switch.isAddress()
                && !switch.isSilence()))
        items[5].selected = switch.isSilence()
    }

    /**
     * Null text and empty text both give null.
     */
    override fun firstCharOrNull(text: String?): Char? {
        text ?:return null
        return text.getOrNull(0)
    }

    override val privacyUrl: String get() = getString2(R.string.privacyUrl)

    override val context: Context
        get() = ctx.value

    /**
     * Created on the first access to context from the subclass's locale and reused after that, so
     * a later locale value is not picked up by this instance.
     */
    private val ctx = lazy { createLocaleContext(locale) }

    override val isReady: Boolean
        get() = initialized

    /**
     * This value never changes, so isReady is true unless a subclass overrides it.
     */
    private val initialized = true

    /**
     * Joins the throwable's message and the result with a single space.
     */
    override fun formatError(throwable: Throwable, result: String): String {
        return throwable.getErrorMessage() + " " + result
    }

    override val termUrl: String get() = getString2(R.string.termUrl)

    /**
     * The space is added only for a non-empty last name. "First" with "" gives "First", and
     * "First" with "Last" gives "First Last".
     */
    override fun formatFullName(firstName: String, lastName: String): String {
        return "$firstName${if (lastName.isNotEmpty()) " " else ""}$lastName"
    }

    override val helpUrl: String get() = getString2(R.string.helpUrl)
}
