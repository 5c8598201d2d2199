/*
 * Defines what each app language supplies: localized text and links, a locale-bound Context,
 * formatting of names, characters and errors, a breed map delivered through a callback, and
 * conversion between press-for-ID item lists and AudioSwitch values. LanguageBuilder picks the
 * implementation.
 */
package com.rallavex.pawfit.mvp.ui.translate

import android.content.Context
import com.rallavex.pawfit.mvp.model.jsonbean.AudioSwitch
import com.rallavex.pawfit.mvp.model.jsonbean.PressForIdItem
import com.rallavex.pawfit.mvp.model.room.record.PetRecord
import com.rallavex.pawfit.mvp.model.room.record.UserRecord
import java.util.Locale

interface ILanguage {
    companion object {
        const val defaultLanguage = "en"
    }

    /**
     * Returns text for a type key. What the extra arguments mean, and their types, depend on that
     * key.
     */
    fun bindText(type: String, vararg any: Any?): CharSequence

    val servicesUrl: String
    val privacyUrl: String
    val termUrl: String
    val helpUrl: String
    val displayLanguage: String
    val overrideName: String?
    val phoneFormat: String

    val isReady:Boolean

    val context:Context
    val languageTag: String
    val locale: Locale
    val name:String

    fun buildPressForIdItems(user: UserRecord, pet: PetRecord): List<PressForIdItem>

    /**
     * Reads the selections back from a list built by buildPressForIdItems, so it relies on that
     * list's item order.
     */
    fun toAudioSwitch(items: List<PressForIdItem>): AudioSwitch

    /** 应用[switch]的值到[items]中 */
    fun applyAudioSwitch(items: List<PressForIdItem>, switch: AudioSwitch)

    fun orEmpty(text: String?):String

    fun isValidChar(char: Char):Boolean

    fun firstCharOrNull(text: String?): Char?

    fun formatFullName(firstName: String, lastName: String): String

    fun formatError(throwable: Throwable, result: String): String

    fun loadBreedMap(callback: (Map<String, String>) -> Unit)
}
