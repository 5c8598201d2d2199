/*
 * Provides the English-language settings and texts for the app's InternationalLang abstraction:
 * locale, phone region code, language tag, a per-character input check, an empty breed map and a
 * keyed text lookup. bindText is the core: it switches on a string key, reads its arguments by
 * position from the vararg array, casts them to the type that key expects, and returns either a
 * plain String or styled text from TextStyleBuilder. Keys it does not handle fall through to the
 * superclass. In the styled branches, each color, font, underline or clickable call is chained
 * straight after the fragment it belongs to.
 */
package com.rallavex.pawfit.mvp.ui.translate

import android.graphics.Color
import android.widget.TextView
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.util.AgeConverter
import com.rallavex.pawfit.common.util.TextStyleBuilder
import com.rallavex.pawfit.common.util.isAsciiLetter
import com.rallavex.pawfit.constant.StoreConstant
import com.rallavex.pawfit.ext.getColor2
import com.rallavex.pawfit.ext.getDarkUtils
import com.rallavex.pawfit.ext.getString2
import com.rallavex.pawfit.mvp.model.FontConstant
import com.rallavex.pawfit.mvp.model.room.record.BasePetRecord
import com.rallavex.pawfit.mvp.model.room.record.IWalkPet
import com.rallavex.pawfit.mvp.model.room.record.PetRecord
import java.util.HashMap
import java.util.Locale

class EnglishLanguage : InternationalLang() {
    /**
     * Resolved from the string resource on first access and cached, so the resource lookup happens
     * at most once per instance.
     */
    override val name: String by lazy { getString2(R.string.lang_en) }
    /**
     * Starts as null, and nothing in this class assigns it.
     */
    override var overrideName: String? = null
    override val locale: Locale get() {
        return Locale.ENGLISH
    }

    /**
     * Returned as the ISO region code "GB" on every read, rather than a language code.
     */
    override val phoneFormat: String get() {
        return "GB"
    }

    override val languageTag: String get() {
        return "en"
    }

    /**
     * Derived from the class's simple name, so renaming the class changes this value.
     */
    override val displayLanguage: String get() {
        return EnglishLanguage::class.java.simpleName
    }

    /**
     * The decision rests entirely on isAsciiLetter for the single character passed in; no extra
     * cases are added here.
     */
    public override fun isValidChar(text: Char): Boolean {
        return text.isAsciiLetter()
    }

    /**
     * Invokes the callback synchronously with a fresh empty HashMap, so callers receive an empty
     * breed map before this method returns.
     */
    override fun loadBreedMap(callback: (Map<String, String>) -> Unit) {
        callback(HashMap())
    }

    /**
     * Arguments are read by position with unchecked casts, so a missing argument or one of the
     * wrong type makes the matching branch throw instead of returning a fallback text.
     */
    override fun bindText(type: String, vararg any: Any?): CharSequence {
        return when (type) {
            "TIP_CANCEL_CURRENT_GIFT_CODE" -> {
                // The support address comes from a string resource and is the only fragment given
                // the primary dark color.
                TextStyleBuilder()
                    .append("We cannot refund pre-paid subscription. Please contact us by emailing to ")
                    .append(getString2(R.string.email_support)).color(getColor2(R.color.colorPrimaryDark))
                    .append(" for a refund.")
                    .build()
            }

            "FIRST_BIND_CONTENT" -> {
                TextStyleBuilder()
                    .append("Please confirm again that the ")
                    .append("Sim card slot").color(getColor2(R.color.colorPrimaryDark))
                    .append(" is securely replaced.")
                    .build()
            }

            "TYPE_EXPORT_CSV" -> {
                // The CSV directory path is computed on each call and tinted with a fixed hex
                // grey.
                TextStyleBuilder()
                    .append("Export all historical locations of your pets to CSV files at ")
                    .append(StoreConstant.csvDirPath()).color(Color.parseColor("#818896"))
                    .append(".")
                    .build()
            }

            "TIP_UPDATE_TRACKER_WIFI_RETRY" -> {
                // An empty list yields an empty string. For example, pets Max and Bella give
                // "Max's, Bella's tracker".
                val pets = any[0] as List<BasePetRecord>
                if (pets.isNotEmpty()) {
                    return String.format(
                        "Failed to update the WiFi password for %1\$s tracker. Please make sure their trackers are switched on before retrying.",
                        pets.joinToString(", ") { "${it.name}'s" }
                    )
                }
                return ""
            }

            "FORMAT_PET_AGE" -> {
                val buildSpanned: StringBuilder
                val year: Int
                val month: Int
                // Accepts either a pet record, whose birthday is converted to a (years, months)
                // pair, or two Ints passed as separate arguments.
                if (any[0] is BasePetRecord) {
                    val pair = AgeConverter.birthdayToAge((any[0] as BasePetRecord).birthday)
                    year = pair.first
                    month = pair.second
                } else {
                    year = any[0] as Int
                    month = any[1] as Int
                }
                buildSpanned = StringBuilder().also {
                    // The year part is written only when non-zero. The plural resource is used
                    // only for counts above one, so 1 takes the singular.
                    if (year != 0) {
                        it.append(year.toString())
                        it.append(' ')
                        if (year > 1) {
                            it.append(getString2(R.string.years))
                        } else {
                            it.append(getString2(R.string.year))
                        }
                        if (month != 0) {
                            it.append(", ")
                        }
                    }
                    // Months are printed when there is no year part, even if zero, or when they
                    // are non-zero. For example, (2, 0) gives "2" plus the R.string.years text;
                    // (1, 3) gives "1" plus the R.string.year text, then ", 3" plus the
                    // R.string.months text; (0, 0) gives "0" plus the singular R.string.month
                    // text.
                    if (year == 0 || month != 0) {
                        it.append(month.toString())
                        it.append(' ')
                        if (month > 1) {
                            it.append(getString2(R.string.months))
                        } else {
                            it.append(getString2(R.string.month))
                        }
                    }
                }
                return buildSpanned.toString()
            }

            "WALK_PET_DEVICE_OFFLINE_NAME" -> {
                // Exactly one pet uses the singular sentence, more than one uses the plural
                // sentence, and an empty list returns "".
                val pets = any[0] as List<IWalkPet>
                if (pets.size == 1) {
                    return String.format(
                        "Uh-oh! Something's not right. No location updates are being received from %1\$s's tracker. Please check the tracker's status, make sure it's turned on and stays online. Restart the walk if necessary.",
                        pets.first().name
                    )
                }
                if (pets.size > 1) {
                    val names = StringBuilder()
                    // Every name except the last is added with "'s", separated by commas. For A, B
                    // and C this builds "A's, B's", and the lines below add " and C's trackers".
                    // For two pets the loop adds only "A's", giving "A's and B's trackers".
                    for (index in 0 until pets.size - 1) {
                        names.append("${pets[index].name}'s")
                        if (index < pets.size - 2) {
                            names.append(", ")
                        }
                    }
                    names.append(" and ")
                    names.append("${pets.last().name}'s trackers")
                    return String.format(
                        "Uh-oh! Something's not right. No location updates are being received from %1\$s. " +
                                "Please check the trackers' statuses, make sure they are turned on and stay online. Restart the walk if necessary.",
                        names.toString()
                    )
                }
                return ""
            }

            "WALK_PET_DEVICE_OFFLINE_TEN_MINUTE" -> {
                // Builds names the same way as the offline-name branch, but uses the ten-minute
                // wording.
                val pets = any[0] as List<IWalkPet>
                if (pets.size == 1) {
                    return String.format(
                        "Uh-oh! No location updates from %1\$s's tracker have been received for 10 minutes. " +
                                "Please check the network status of both the tracker and your phone. Ignore this message if your pet didn't move much.",
                        pets.first().name
                    )
                }
                if (pets.size > 1) {
                    val names = StringBuilder()
                    for (index in 0 until pets.size - 1) {
                        names.append("${pets[index].name}'s")
                        if (index < pets.size - 2) {
                            names.append(", ")
                        }
                    }
                    names.append(" and ")
                    names.append("${pets.last().name}'s trackers")
                    return String.format(
                        "Uh-oh! No location updates from %1\$s have been received for 10 minutes. " +
                                "Please check the network status of both the tracker and your phone. Ignore this message if your pet didn't move much.",
                        names.toString()
                    )
                }
                return ""
            }

            "LIVE_SHARE_EXIT_TIP" -> {
                val pets = any[0] as List<IWalkPet>
                if (pets.size == 1) {
                    return String.format(
                        "To continue watching %1\$s's walk LIVE, tap the corresponding message in the message box.",
                        pets.first().name
                    )
                }
                if (pets.size > 1) {
                    val names = StringBuilder()
                    // Unlike the other multi-pet branches, names are joined with " and "
                    // throughout, so A, B and C become "A's and B's and C's".
                    for (index in 0 until pets.size - 1) {
                        names.append("${pets[index].name}'s")
                        if (index < pets.size - 2) {
                            names.append(" and ")
                        }
                    }
                    names.append(" and ")
                    names.append("${pets.last().name}'s")
                    return String.format(
                        "To continue watching %1\$s walk LIVE, tap the corresponding message in the message box.",
                        names.toString()
                    )
                }
                return ""
            }

            "TIP_WALK_TRACKER_OFFLINE" -> {
                // The joined names carry no "trackers" suffix, because the plural template
                // supplies that word itself.
                val pets = any[0] as List<IWalkPet>
                if (pets.size == 1) {
                    return String.format(
                        "%1\$s's tracker is offline, are you sure you want to continue this walk?",
                        pets.first().name
                    )
                }
                if (pets.size > 1) {
                    val names = StringBuilder()
                    for (index in 0 until pets.size - 1) {
                        names.append("${pets[index].name}'s")
                        if (index < pets.size - 2) {
                            names.append(", ")
                        }
                    }
                    names.append(" and ")
                    names.append("${pets.last().name}'s")
                    return String.format(
                        "%1\$s trackers are offline, are you sure you want to continue this walk?",
                        names.toString()
                    )
                }
                return ""
            }

            "TIP_P3_AUTO_TO_SAVE_MODE" -> {
                // In each template, %% is how String.format writes a literal percent sign.
                val pets = any[0] as List<BasePetRecord>
                if (pets.size == 1) {
                    return String.format(
                        "%1\$s's tracker battery level is less than 10%%. The tracker is now in power saving mode.",
                        pets.first().name
                    )
                }
                if (pets.size > 1) {
                    val names = StringBuilder()
                    for (index in 0 until pets.size - 1) {
                        names.append("${pets[index].name}'s")
                        if (index < pets.size - 2) {
                            names.append(", ")
                        }
                    }
                    names.append(" and ")
                    names.append("${pets.last().name}'s")
                    return String.format(
                        "%1\$s batteries are lower than 10%%. These trackers now enter power saving mode.",
                        names.toString()
                    )
                }
                return ""
            }

            "TIP_UPDATE_TRACKER_WIFI" -> {
                // Same joining and empty-list behaviour as the WiFi retry message, with different
                // wording.
                val pets = any[0] as List<BasePetRecord>
                if (pets.isNotEmpty()) {
                    return String.format(
                        "Please click Update to update the WiFi password for %1\$s tracker.",
                        pets.joinToString(", ") { "${it.name}'s" }
                    )
                }
                return ""
            }

            "TITLE_DEVICE_UPDATE" -> {
                val pets = any[0] as List<PetRecord>
                // The single-pet sentence is used only when the list holds exactly one pet; every
                // other size takes the list layout below.
                if (pets.size == 1) {
                    TextStyleBuilder()
                        .append("A new version of firmware is available for ")
                        .append(pets[0].name).fontFamily(FontConstant.fontMedium)
                        .append("'s tracker. We strongly recommend you to download and install it now to get the latest features and bug fixes.")
                        .build()
                } else {
                    val builder = TextStyleBuilder()
                        .append("A new version of firmware is available for ")
                        .append("\n")
                        .append("the following pets trackers:")
                        .append("\n")

                    // Names after the first get a leading space and all but the last end in a
                    // comma, so [A, B, C] renders as "A, B, C" with all names in the medium font.
                    pets.forEachIndexed { index, pet ->
                        if (index > 0) {
                            builder.append(" ")
                        }

                        builder.append(pet.name + if (index < pets.size - 1) "," else "").fontFamily(FontConstant.fontMedium)
                    }
                    // The non-breaking space keeps "from" on the same line as the first pet's
                    // name.
                    builder.append("\n")
                        .append("We strongly recommend you to download and install it starting from\u00A0")
                        .append(pets[0].name)
                        .fontFamily(FontConstant.fontMedium)
                        .append("'s now to get the latest features and bug fixes.")
                        .build()
                }
            }

            "TITLE_PRIVACY_POLICY" -> {
                // Soft casts turn a non-function argument into null, so that link then does
                // nothing when tapped. The argument positions must still exist.
                val clickTerm = (any[0] as? (() -> Unit))
                val clickPrivacy = (any[1] as? (() -> Unit))
                TextStyleBuilder()
                    .append("Please read our ")
                    .append(getString2(R.string.content_dialog_privacy_policy_terms_of_use))
                    .color(getColor2(R.color.colorPrimaryDark))
                    .underline().clickable { clickTerm?.invoke() }
                    .append(" & ")
                    .append(getString2(R.string.content_dialog_privacy_policy_privacy_policy))
                    .color(getColor2(R.color.colorPrimaryDark))
                    .underline().clickable { clickPrivacy?.invoke() }
                    .append(" carefully and tap 'Accept' to confirm your acceptance and continue. If you do not agree to our Terms of Use & Privacy Policy, please tap 'Decline' and you may not continue logging in to the app.")
                    .build()
            }

            "TITLE_ACCPET_SERVICE" -> {
                // The view uses a hard cast, so a first argument that is not a TextView throws,
                // while a bad click argument only leaves the link inert.
                val view = any[0] as TextView
                val click = (any[1] as? (() -> Unit))
                TextStyleBuilder()
                    .append("I accept the ").color(getDarkUtils().getTextPrimaryColor())
                    .append("Pawfit Services Agreement")
                    .color(getColor2(R.color.colorPrimaryDark))
                    .enableLinks(view)
                    .clickable { click?.invoke() }
                    .underline()
                    .append(".")
                    .build()
            }

            else -> super.bindText(type, *any)
        }
    }
}
