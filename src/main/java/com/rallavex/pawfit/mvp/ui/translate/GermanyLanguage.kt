/*
 * German implementation of InternationalLang: it supplies the locale, language tag, display name
 * and phone region, builds German UI texts, and checks or normalizes name characters against a
 * German alphabet. bindText is the hub: each known type key casts its positional arguments to the
 * expected type and builds either a plain String via String.format or a styled CharSequence via
 * TextStyleBuilder. Any unknown key, and full-name formatting, go to the one EnglishLanguage
 * instance held in englishFallback. Breed names load asynchronously from the app's repository and
 * reach the caller through a callback on the main thread.
 */
package com.rallavex.pawfit.mvp.ui.translate

import android.graphics.Color
import android.widget.TextView
import com.rallavex.base.ext.observeOnMainThread
import com.rallavex.pawfit.App
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.util.AgeConverter
import com.rallavex.pawfit.common.util.TextStyleBuilder
import com.rallavex.pawfit.common.util.isAsciiLetter
import com.rallavex.pawfit.constant.StoreConstant
import com.rallavex.pawfit.ext.darkUtils
import com.rallavex.pawfit.ext.getColor2
import com.rallavex.pawfit.ext.getString2
import com.rallavex.pawfit.mvp.model.FontConstant
import com.rallavex.pawfit.mvp.model.room.record.BasePetRecord
import com.rallavex.pawfit.mvp.model.room.record.IWalkPet
import com.rallavex.pawfit.mvp.model.room.record.PetRecord
import java.util.Locale
import kotlin.jvm.JvmStatic

class GermanyLanguage: InternationalLang() {

    companion object {
        /**
         * Character set used by isValidChar: ASCII letters in both cases, the umlauts ä, ö, ü and
         * sharp s in both cases, and the hyphen. It is built once on first access and shared by
         * all instances.
         */
        @JvmStatic
        val alphabet: Set<Char> by lazy {
            buildString {
                append(('a'..'z').joinToString(""))
                append(('A'..'Z').joinToString(""))
                // The hyphen is part of the set, so a double-barrelled name such as "Anna-Lena"
                // passes isValidChar character by character.
                append("ÄäẞßöÖüÜ-")
            }.toSet()
        }
    }

    /**
     * Locale.GERMAN carries only the language "de" and no country; the region "DE" is kept
     * separately in countryCode.
     */
    override val locale: Locale = Locale.GERMAN
    /**
     * Resolved from resources on first read and cached from then on, so later reads return the
     * same string.
     */
    override val name: String by lazy {
        getString2(R.string.lang_de)
    }

    /**
     * Always null; the Nothing? type means this override can hold no other value.
     */
    override val overrideName: Nothing? get() {
        return null
    }

    private val countryCode: String = "DE"
    private val languageCode: String = "de"
    /**
     * Returns only the language part "de", not a region-qualified tag such as "de-DE".
     */
    override val languageTag: String get() {
        return languageCode
    }

    /**
     * Computed once per instance from the class object, giving "GermanyLanguage", and returned by
     * displayLanguage.
     */
    private val simpleName = GermanyLanguage::class.java.simpleName
    override val displayLanguage: String get() {
        return simpleName
    }

    /**
     * Yields the region code "DE" rather than a number pattern.
     */
    override val phoneFormat: String get() {
        return countryCode
    }

    /**
     * Handed to englishFallback unchanged, so German full names come out exactly as the English
     * implementation formats them.
     */
    override fun formatFullName(firstName: String, lastName: String): String {
        return englishFallback.formatFullName(firstName, lastName)
    }

    /**
     * This one English instance receives every bindText key not matched below, plus full-name
     * formatting.
     */
    private val englishFallback = EnglishLanguage()

    /**
     * Positional contract: text[0], and text[1] where used, must hold the type each branch casts
     * to. A wrong type with a hard cast throws ClassCastException, and a missing argument throws
     * IndexOutOfBoundsException. Branches using "as?" get null instead and simply skip the click
     * action.
     */
    override fun bindText(type: String, vararg text: Any?): CharSequence {
        when(type) {
            "TYPE_EXPORT_CSV" -> {
                // Style calls such as color, fontFamily, underline and clickable are chained right
                // after the segment they style; here only the CSV directory path is grey.
                return TextStyleBuilder()
                    .append("Exportieren Sie alle historischen Standortdaten Ihrer Haustiere als CSV-Dateien unter ")
                    .append(StoreConstant.csvDirPath())
                        .color(Color.parseColor("#818896"))
                        .append(".")
                        .build()
            }

            "FIRST_BIND_CONTENT" -> {
                return TextStyleBuilder()
                    .append("Bitte bestätigen Sie noch einmal, dass der SIM-Kartenslot richtig eingeführt ist.")
                    .build()
            }

            "TIP_UPDATE_TRACKER_WIFI" -> {
                // Each name gets an appended "s" and the names are comma-joined, so ["Max",
                // "Bella"] formats as "Maxs, Bellas". An empty list returns "" rather than a
                // sentence.
                val trackers = text[0] as List<BasePetRecord>
                return if (trackers.isNotEmpty()) {
                    val trackerNames = trackers.joinToString(", ") { it.name + "s" }
                    String.format(
                        "Bitte klicken Sie auf „Aktualisieren\u201c, um das WLAN-Passwort für %1\$s Tracker zu aktualisieren.",
                        trackerNames
                    )
                } else {
                    ""
                }
            }
            "TIP_UPDATE_TRACKER_WIFI_RETRY" -> {
                // Joins names the same way as TIP_UPDATE_TRACKER_WIFI but uses the failed-update
                // template.
                val trackers = text[0] as List<BasePetRecord>
                return if (trackers.isNotEmpty()) {
                    val trackerNames = trackers.joinToString(", ") { it.name + "s" }
                    String.format(
                        "Das WLAN-Passwort für %1\$s Tracker konnte nicht aktualisiert werden. Stellen Sie sicher, dass der Tracker eingeschaltet ist, bevor Sie es erneut versuchen.",
                        trackerNames
                    )
                } else {
                    ""
                }
            }
            "TIP_WALK_TRACKER_OFFLINE" -> {
                // With one pet, the template's "%1$ss" adds the "s" itself. With several, every
                // name gets "s": ["Max", "Bella", "Rex"] becomes "Maxs, Bellas und Rexs". An empty
                // list returns "".
                val pets = text[0] as List<IWalkPet>
                if (pets.size == 1) {
                    return String.format(
                        "%1\$ss Tracker ist offline. Möchten Sie diesen Spaziergang trotzdem fortsetzen?",
                        pets.first().name
                    )
                } else if (pets.size > 1) {
                    val petNames = StringBuilder()
                    // Runs over indices 0 to size-2. The comma is skipped after index size-2, so "
                    // und " follows the second-to-last name directly.
                    for(i in 0 until pets.size - 1) {
                        petNames.append(pets[i].name + "s")
                        if (i < pets.size - 2) {
                            petNames.append(", ")
                        }
                    }
                    petNames.append(" und ").append(pets.last().name + "s")
                    return String.format(
                        "Die Tracker von %1\$s sind offline. Möchten Sie diesen Spaziergang trotzdem fortsetzen?",
                        petNames.toString()
                    )
                } else {
                    return ""
                }
            }
            "LIVE_SHARE_EXIT_TIP" -> {
                // Uses the same one/many/empty split and name joining as TIP_WALK_TRACKER_OFFLINE,
                // with live-share templates.
                val pets = text[0] as List<IWalkPet>
                if (pets.size == 1) {
                    return String.format(
                        "Um sich %1\$ss Gassi-Runde weiterhin live anzusehen, tippen Sie auf die entsprechende Meldung in der Meldungsbox.",
                        pets.first().name
                    )
                } else if (pets.size > 1) {
                    val petNames = StringBuilder()
                    for(i in 0 until pets.size - 1) {
                        petNames.append(pets[i].name + "s")
                        if (i < pets.size - 2) {
                            petNames.append(", ")
                        }
                    }
                    petNames.append(" und ").append(pets.last().name + "s")
                    return String.format(
                        "Um sich %1\$s Gassi-Runde weiterhin live anzusehen, tippen Sie auf die entsprechende Meldung in der Meldungsbox.",
                        petNames.toString()
                    )
                } else {
                    return ""
                }
            }
            "WALK_PET_DEVICE_OFFLINE_TEN_MINUTE" -> {
                // Here, with several pets, each name but the last gets "-" and the last gets
                // nothing, so ["Max", "Bella"] becomes "Max- und Bella".
                val pets = text[0] as List<IWalkPet>
                if (pets.size == 1) {
                    return String.format(
                        "Oh nein! Etwas stimmt nicht. Seit 10 Minuten gibt es keine Standortaktualisierungen von %1\$ss Tracker. Überprüfen Sie die Netzwerkverbindung des Trackers und Ihres Handys. Falls sich Ihr Haustier nicht viel bewegt hat, können Sie die Nachricht ignorieren.",
                        pets.first().name
                    )
                } else if (pets.size > 1) {
                    val petNames = StringBuilder()
                    for(i in 0 until pets.size - 1) {
                        petNames.append(pets[i].name + "-")
                        if (i < pets.size - 2) {
                            petNames.append(", ")
                        }
                    }
                    petNames.append(" und ").append(pets.last().name)
                    return String.format(
                        "Oh nein! Etwas stimmt nicht. Seit 10 Minuten gibt es keine Standortaktualisierungen von %1\$s. Bitte prüfen Sie die Verbindung der Tracker und Ihres Handys. Falls sich Ihr Haustier nicht viel bewegt hat, können Sie die Nachricht ignorieren.",
                        petNames.toString()
                    )
                } else {
                    return ""
                }
            }
            "WALK_PET_DEVICE_OFFLINE_NAME" -> {
                // Follows the TIP_WALK_TRACKER_OFFLINE pattern, with separate singular and plural
                // templates for trackers that send no updates.
                val pets = text[0] as List<IWalkPet>
                if (pets.size == 1) {
                    return String.format(
                        "Oh nein! Etwas stimmt nicht. %1\$ss Tracker sendet keine Standortaktualisierungen. Überprüfen Sie, ob der Tracker eingeschaltet und online ist. Starten Sie den Spaziergang gegebenenfalls neu.",
                        pets.first().name
                    )
                } else if (pets.size > 1) {
                    val petNames = StringBuilder()
                    for(i in 0 until pets.size - 1) {
                        petNames.append(pets[i].name + "s")
                        if (i < pets.size - 2) {
                            petNames.append(", ")
                        }
                    }
                    petNames.append(" und ").append(pets.last().name + "s")
                    return String.format(
                        "Oh nein! Etwas stimmt nicht. %1\$s Tracker senden keine Standortaktualisierungen. Bitte prüfen Sie, ob die Tracker eingeschaltet und online sind. Starten Sie den Spaziergang gegebenenfalls neu.",
                        petNames.toString()
                    )
                } else {
                    return ""
                }
            }
            "TIP_P3_AUTO_TO_SAVE_MODE" -> {
                // In these templates "%%" is String.format's escape for a literal percent sign, so
                // "10%%" prints as "10%".
                val pets = text[0] as List<BasePetRecord>
                if (pets.size == 1) {
                    return String.format(
                        "Der Akku von %1\$s Tracker ist unter 10%%. Der Tracker ist jetzt im Energiesparmodus.",
                        pets.first().name
                    )
                } else if (pets.size > 1) {
                    // No suffix is added to any name in this branch; the template supplies the
                    // wording around them.
                    val petNames = StringBuilder()
                    for(i in 0 until pets.size - 1) {
                        petNames.append(pets[i].name)
                        if (i < pets.size - 2) {
                            petNames.append(", ")
                        }
                    }
                    // Names are joined as in the one-pet text, so ["Max", "Bella"] gives "Max und
                    // Bella".
                    petNames.append(" und ").append(pets.last().name)
                    return String.format(
                        "Der Akku von %1\$s Tracker ist unter 10%%. Diese Tracker sind jetzt im Energiesparmodus.",
                        petNames.toString()
                    )
                } else {
                    return ""
                }
            }
            "FORMAT_PET_BIRTHDAY" -> {
                // Expects exactly one Int argument. Any other argument count, or a value of 0 or
                // below, returns "".
                if (text.size == 1) {
                    val birthday = text[0] as Int
                    if (birthday > 0) {
                        val (y, m, d) = AgeConverter.splitBirthday(birthday)
                        // Prints day.month.year with zero-padded day and month; for example d=5,
                        // m=3, y=2020 gives "05.03.2020".
                        return String.format("%02d", d) + "." + String.format("%02d", m) + "." + y
                    } else {
                        return ""
                    }
                } else {
                    return ""
                }
            }
            "TITLE_DEVICE_UPDATE" -> {
                // Any size other than exactly one, including an empty list, takes the
                // multi-tracker layout.
                val pets = text[0] as List<PetRecord>
                return if (pets.size == 1) {
                    TextStyleBuilder()
                        .append("Für ")
                        .append(pets[0].name)
                        .fontFamily(FontConstant.fontMedium)
                        .append("'s Tracker ist eine neue Firmware verfügbar. Wir empfehlen, das Update jetzt zu installieren, um die neuesten Funktionen und Fehlerbehebungen zu erhalten.")
                        .build()
                } else {
                    val sb = TextStyleBuilder()
                        .append("Eine neue Firmware-Version ist für die folgenden Tracker verfügbar: ")
                        .append("\n")
                    // Puts all names on their own line, each in the medium font. Every name except
                    // the last gets a trailing comma, and a space goes before every name but the
                    // first, so ["Max", "Bella"] shows "Max, Bella".
                    pets.forEachIndexed { index, petRecord ->
                        if (index > 0) {
                            sb.append(" ")
                        }
                        sb.append(petRecord.name + if (index < pets.size - 1) "," else "")
                            .fontFamily(FontConstant.fontMedium)
                    }
                    // The closing recommendation repeats all names as a single comma-joined
                    // medium-font segment.
                    sb.append("\n")
                        .append("Wir empfehlen, das Update für ")
                        .append(pets.joinToString(", ") { it.name })
                        .fontFamily(FontConstant.fontMedium)
                        .append(" jetzt zu installieren, um die neuesten Funktionen und Fehlerbehebungen zu erhalten.")
                    sb.build()
                }
            }
            "TIP_CANCEL_CURRENT_GIFT_CODE" -> {
                // The support address is read from resources and coloured with colorPrimaryDark
                // between the two halves of the sentence.
                return TextStyleBuilder().append("Eine Rückerstattung für ein bereits bezahltes Abo ist leider nicht möglich. Bitte wenden Sie sich an ")
                    .append(getString2(R.string.email_support))
                    .color(getColor2(com.rallavex.pawfit.R.color.colorPrimaryDark))
                    .append(", um eine Rückerstattung anzufordern.")
                    .build()
            }
            "TITLE_PRIVACY_POLICY" -> {
                // With "as?", a null or wrongly typed entry leaves the link styled and shown, but
                // tapping it does nothing. Both indices must still exist.
                val preFun = text[0] as? (() -> Unit)
                val privacyFun = text[1] as? (() -> Unit)
                return TextStyleBuilder()
                    .append("Bitte lesen Sie unsere ")
                    .append(getString2(R.string.content_dialog_privacy_policy_terms_of_use))
                    .color(getColor2(com.rallavex.pawfit.R.color.colorPrimaryDark))
                    .underline()
                    .clickable { preFun?.invoke() }
                    .append(" und ")
                    .append(getString2(R.string.content_dialog_privacy_policy_privacy_policy))
                    .color(getColor2(com.rallavex.pawfit.R.color.colorPrimaryDark))
                    .underline()
                    .clickable { privacyFun?.invoke() }
                    .append(" sorgfältig durch und tippen Sie auf „Akzeptieren“, um zuzustimmen und fortzufahren. Wenn Sie nicht einverstanden sind, tippen Sie auf „Ablehnen\u201c - danach können Sie sich nicht mehr in der App anmelden.")
                    .build()
            }
            "TITLE_ACCPET_SERVICE" -> {
                // A hard cast: anything other than a TextView in text[0] throws, unlike the
                // optional callback in text[1]. The view is passed to enableLinks.
                val view = text[0] as TextView
                val fun2 = text[1] as? (()-> Unit)
                return TextStyleBuilder()
                    .append("Ich akzeptiere die ")
                    .color(darkUtils.getTextPrimaryColor())
                    .append("Petora Servicevereinbarung")
                    .color(getColor2(com.rallavex.pawfit.R.color.colorPrimaryDark))
                    .enableLinks(view)
                    .clickable { fun2?.invoke() }
                    .underline()
                    .append(".")
                    .build()
            }

            else -> return englishFallback.bindText(type, *text)
        }

    }

    /**
     * Holds the map from the last successful loadBreedMap emission. It stays null until then and
     * is left as is when a load fails.
     */
    private var breedMap: Map<String, String>? = null
    /**
     * Subscribes to the repository's breed map, with results observed on the main thread. Each
     * emitted map is cached in breedMap and passed to callback; an error passes an empty map
     * instead, so callers never need to handle a failure themselves.
     */
    override fun loadBreedMap(
        callback:(Map<String, String>) -> Unit
    ) {
        val repository = App.instance.petBreedRepository
        repository.getBreedMap().observeOnMainThread().subscribe(
            {
                breedMap = it
                callback.invoke(it)
            },
            {
                callback.invoke(emptyMap())
            }
        )
    }

    /**
     * Set membership test against alphabet; for example 'ß' and '-' pass, while 'é' and digits
     * fail.
     */
    override fun isValidChar(text: Char): Boolean {
        return text in alphabet
    }

    /**
     * Returns null for null or empty text, otherwise the normalized first character; for example
     * "Ärger" gives 'A' and "ßx" gives 'b'.
     */
    override fun firstCharOrNull(text: String?): Char? {
        return text?.getOrNull(0)?.normalizeChar()
    }

    // Maps umlauts and sharp s to a plain Latin letter; other characters pass through
    private fun Char.normalizeChar(): Char {
        var char = this
        // ASCII letters skip the lookups entirely. Each "X".contains(char) tests a one-character
        // string, which matches only that exact character.
        if (!char.isAsciiLetter()) {
            char = when {
                "Ä".contains(char) -> 'A'   ;
                "ä".contains(char) -> 'a'   ;
                "ü".contains(char) -> 'u'   ;
                "Ü".contains(char) -> 'U'   ;
                "ö".contains(char) -> 'o'   ;
                "Ö".contains(char) -> 'O'   ;
                "ẞ".contains(char) -> 'B'   ;
                "ß".contains(char) -> 'b'   ;
                else -> char
            }
        }
        return char
    }
}
