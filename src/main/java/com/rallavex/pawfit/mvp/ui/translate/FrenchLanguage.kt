/*
 * Supplies the French locale's settings and French wording for the app's messages. bindText picks
 * a template from a type key, casts the untyped arguments to the values that template needs, and
 * hands any unknown key, with the same arguments, to an English instance. loadBreedMap fetches the
 * breed map asynchronously, keeps the latest result in a field and reports it through the caller's
 * callback. firstCharOrNull and isValidChar both use the same French letter set: the first folds
 * accented letters to their base letter, and the second tests membership in the set.
 */
package com.rallavex.pawfit.mvp.ui.translate

import android.annotation.SuppressLint
import android.graphics.Color
import android.widget.TextView
import com.rallavex.base.ext.observeOnMainThread
import com.rallavex.pawfit.App
import com.rallavex.pawfit.R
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
import java.util.Locale

/**
 * The Disposable returned by subscribe in loadBreedMap is not kept, and this annotation suppresses
 * the lint check for that.
 */
@SuppressLint("CheckResult")
class FrenchLanguage : InternationalLang() {
    companion object {
        @JvmStatic
        val alpha: Set<Char> by lazy {
            val string = ('a'..'z').joinToString("") +
                    ('A'..'Z').joinToString("") +
                    "àâäèéêëîïôœùûüÿçÀÂÄÈÉÊËÎÏÔŒÙÛÜŸÇ"
            string.toSet()
        }
    }

    override val locale = Locale.FRANCE
    /**
     * The lazy delegate caches the resource string after the first read, so later reads return
     * that same value.
     */
    override val name: String by lazy {
        getString2(R.string.lang_fr)
    }
    /**
     * Returned by phoneFormat.
     */
    private val countryCode = "FR"
    /**
     * Returned by languageTag.
     */
    private val languageCode = "fr"
    /**
     * Returned by displayLanguage, so it is the class name "FrenchLanguage", not a localized name.
     */
    private val simpleName = FrenchLanguage::class.java.simpleName
    /**
     * Each FrenchLanguage owns its own English instance, and bindText uses it for every type key
     * not handled here.
     */
    private val fallback = EnglishLanguage()
    /**
     * Stays null until the first successful load. A failed load leaves any earlier map in place.
     */
    private var breedMap : Map<String, String>? = null
    /**
     * Each call invokes the callback once, on the main thread: with the repository's map on
     * success, or with an empty map on error.
     */
    override fun loadBreedMap(callback: (Map<String, String>) -> Unit) {
        App.instance.petBreedRepository.getBreedMap()
            .observeOnMainThread()
            .subscribe({
                breedMap = it
                callback(it)
            }) {
                callback(emptyMap())
            }
    }

    /**
     * Always null for French.
     */
    override val overrideName: String? get() {
        return null
    }

    override val languageTag: String get() {
        return languageCode
    }

    /**
     * 取首字符，法语重音字母转换为对应的基本字母
     */
    override fun firstCharOrNull(text: String?): Char? {
        // A null or empty text gives null, because getOrNull(0) handles the empty case. "Émile"
        // gives 'E', and "léa" gives 'l'.
        return text?.getOrNull(0)?.stripAccent()
    }

    override val displayLanguage: String
        get() = simpleName

    override val phoneFormat: String
        get() = countryCode

    /**
     * The type key selects the template. Arguments are read by position, and plain casts throw if
     * an argument is missing or of the wrong type. Most pet-list templates return "" for an empty
     * list and choose singular or plural wording by size.
     */
    override fun bindText(type: String, vararg any: Any?): CharSequence {
        return when (type) {
            "TYPE_EXPORT_CSV" ->
                TextStyleBuilder()
                    .append("Exportez toute l'historique des emplacements de vos animaux dans les fichiers CSV à ")
                    .append(StoreConstant.csvDirPath())
                    .color( Color.parseColor("#818896"))
                    .append(".")
                    .build()
            "TIP_P3_AUTO_TO_SAVE_MODE" -> {
                // The first argument must be a list of pets. One pet gives the singular sentence,
                // more than one the plural, and none gives "".
                val list = any[0] as List<BasePetRecord>
                when {
                    list.size == 1 -> {
                        "La batterie du dispositif de suivi de ${list.first().name} est  à moins de 10%. Le dispositif de suivi est désormais en mode économisateur de batterie."
                    }
                    list.size > 1 -> {
                        val petString = StringBuilder().apply {
                            // All names but the last are comma-joined and the last is attached
                            // with " et ", so [Rex, Milo, Luna] gives "Rex, Milo et Luna".
                            for (i in 0 until list.size - 1) {
                                append(list[i].name)
                                if (i < list.size - 2) append(", ")
                            }
                            append(" et ${list.last().name}")
                        }.toString()

                        "La batterie de $petString est à moins de 10%. Ces dispositifs sont désormais en mode économie d'énergie."
                    }
                    else -> ""
                }
            }
            "TIP_UPDATE_TRACKER_WIFI" -> {
                val list = any[0] as List<BasePetRecord>
                when {
                    list.isNotEmpty() -> {
                        // Unlike the "et" join, this uses commas only, so [Rex, Milo] gives "Rex,
                        // Milo".
                        val petString = list.joinToString(", ") { it.name }
                        "Veuillez cliquer sur Mettre à jour pour mettre à jour le mot de passe pour le système de suivi $petString."
                    }
                    else -> ""
                }
            }
            "TIP_UPDATE_TRACKER_WIFI_RETRY" -> {
                // Same comma-only join as the Wi-Fi update tip, for the retry message after a
                // failed update.
                val list = any[0] as List<BasePetRecord>
                when {
                    list.isNotEmpty() -> {
                        val petString = list.joinToString(", ") { it.name }
                        "Échec de la mise à jour du mot de passe Wifi pour le système de suivi de $petString. Veuillez vous assurer que leurs systèmes de suivi sont activés avant de réessayer."
                    }
                    else -> ""
                }
            }
            "TITLE_DEVICE_UPDATE" -> {
                // Exactly one pet gets the single-device text. Every other size takes the list
                // branch, which reads list[0] further down, so the list must hold at least one
                // pet.
                val list = any[0] as List<PetRecord>
                if (list.size == 1) {
                    val name = list[0].name
                    TextStyleBuilder()
                            .append("Une nouvelle version du micro logiciel est disponible pour l'appareil de ")
                            .append(name)
                            .fontFamily(FontConstant.fontMedium)
                            .append(
                                "." +
                                        " Nous vous conseillons fortement de la télécharger et de l'installer" +
                                        " maintenant pour obtenir les dernières fonctions et les corrections d'erreurs."
                            )
                            .build()
                } else {
                    val builder = TextStyleBuilder()
                            .append("Une nouvelle version du micro logiciel est disponible pour l'/les appareils de l'animal/des animaux suivants :  ")
                            .append("\n")
                    // Names after the first get a leading space and all but the last get a
                    // trailing comma: [Rex, Milo, Luna] gives "Rex," " Milo,"
                    // " Luna".
                    for ((index, pet) in list.withIndex()) {
                        if (index > 0) {
                            builder.append(" ")
                        }
                        // The comma joins the name in the same append, so it takes the name's
                        // font.
                        builder.append(pet.name + if (index < list.size - 1) "," else "")
                                .fontFamily(FontConstant.fontMedium)
                    }
                    // The line break separates the name list from the advice. The advice then
                    // names the first pet in the list as the one to start with.
                    builder.append("\n")
                    builder.append(
                        "Nous vous conseillons fortement de la télécharger et de l'installer" +
                                " maintenant en commençant par "
                    )
                            .append(list[0].name)
                            .fontFamily(FontConstant.fontMedium)
                            .append(
                                " pour obtenir les dernières" +
                                        " fonctions et les corrections d'erreurs."
                            )
                    builder.build()
                }
            }
            "TIP_WALK_TRACKER_OFFLINE" -> {
                // Walk pets share the name join used above. The singular and plural cases here
                // differ only in which names are inserted.
                val list = any[0] as List<IWalkPet>
                when {
                    list.size == 1 -> {
                        "Le tracker de ${list.first().name} est hors ligne, êtes-vous sûr de continuer cette promenade?"
                    }
                    list.size > 1 -> {
                        val petString = buildString {
                            // Same join: [Rex, Milo, Luna] gives "Rex, Milo et
                            // Luna", and two pets give "Rex et Milo".
                            for (i in 0 until list.size - 1) {
                                append(list[i].name)
                                if (i < list.size - 2) append(", ")
                            }
                            append(" et ${list.last().name}")
                        }

                        "Le tracker de $petString est hors ligne, êtes-vous sûr de continuer cette promenade?"
                    }
                    else -> ""
                }
            }
            "WALK_PET_DEVICE_OFFLINE_NAME" -> {
                // Unlike the other walk tips, the singular and plural wordings differ, not just
                // the names.
                val list = any[0] as List<IWalkPet>
                when {
                    list.size == 1 -> {
                        "Quelque chose ne tourne pas rond. Ne pas recevoir de mise à jour de position de l'appareil ${list.first().name}. " +
                                "Veuillez vérifier l'état de l'appareil, assurez-vous qu'il est allumé et reste en ligne. Recommencez la marche si nécessaire."
                    }
                    list.size > 1 -> {
                        val petString = buildString {
                            // Same "et" join: two pets give "Rex et Milo".
                            for (i in 0 until list.size - 1) {
                                append(list[i].name)
                                if (i < list.size - 2) append(", ")
                            }
                            append(" et ${list.last().name}")
                        }

                        "Quelque chose ne fonctionne pas. Pas de réception de mise à jour de l'appareil de $petString. " +
                                "Veuillez vérifier l'état des appareils, assurez-vous qu'ils sont allumés et qu'ils restent en ligne. Redémarrez la promenade si nécessaire."
                    }
                    else -> ""
                }
            }
            "WALK_PET_DEVICE_OFFLINE_TEN_MINUTE" -> {
                // Both sizes use the same sentence; only the name part changes between them.
                val list = any[0] as List<IWalkPet>
                when {
                    list.size == 1 -> {
                        "Pas de mise à jour d'emplacement de l'appareil de ${list.first().name} depuis 10 minutes. Veuillez vérifier l'état du réseau de l'appareil et de votre téléphone. Ignorez ce message si votre animal n'a pas beaucoup bougé."
                    }
                    list.size > 1 -> {
                        val petString = buildString {
                            for (i in 0 until list.size - 1) {
                                append(list[i].name)
                                if (i < list.size - 2) append(", ")
                            }
                            append(" et ${list.last().name}")
                        }

                        "Pas de mise à jour d'emplacement de l'appareil de $petString depuis 10 minutes. Veuillez vérifier l'état du réseau de l'appareil et de votre téléphone. Ignorez ce message si votre animal n'a pas beaucoup bougé."
                    }
                    else -> ""
                }
            }
            "FIRST_BIND_CONTENT" -> {
                // Ignores any arguments and returns fixed text.
                TextStyleBuilder()
                    .append(
                        "Veuillez reconfirmer  que la carte SIM est placée correctement."
                    )
                    .build()
            }
            "LIVE_SHARE_EXIT_TIP" -> {
                // The plural sentence puts the joined names in front of "marcher" instead of after
                // "la marche de".
                val list = any[0] as List<IWalkPet>
                when {
                    list.size == 1 -> {
                        "Veuillez continuer à regarder la marche de ${list.first().name} en direct en appuyant sur le message correspondant dans la boîte de message."
                    }
                    list.size > 1 -> {
                        val petString = buildString {
                            for (i in 0 until list.size - 1) {
                                append(list[i].name)
                                if (i < list.size - 2) append(", ")
                            }
                            append(" et ${list.last().name}")
                        }

                        "Veuillez continuer à regarder ${petString} marcher en direct en appuyant sur le message correspondant dans la boîte de message."
                    }
                    else -> ""
                }
            }
            "TITLE_PRIVACY_POLICY" -> {
                // A safe cast turns a non-function argument into null, so tapping that link does
                // nothing. The argument positions must still exist, or indexing throws.
                val termCall = any[0] as? () -> Unit
                val policyCall = any[1] as? () -> Unit
                TextStyleBuilder()
                    .append("Veuillez lire attentivement nos ")
                    .append(getString2(R.string.content_dialog_privacy_policy_terms_of_use))
                    .color(getColor2(R.color.colorPrimaryDark))
                    .underline()
                    .clickable { termCall?.invoke() }
                    .append(" et notre ")
                    .append(getString2(R.string.content_dialog_privacy_policy_privacy_policy))
                    .color(getColor2(R.color.colorPrimaryDark))
                    .underline()
                    .clickable { policyCall?.invoke() }
                    .append(" et appuyez sur \"Accepter\" pour confirmer votre acceptation et continuer. Si vous n'acceptez pas nos conditions d'utilisation et notre politique de confidentialité, veuillez appuyer sur \"Refuser\" et vous ne pourrez pas continuer à vous connecter à l'application.")
                    .build()
            }
            "TITLE_ACCPET_SERVICE" -> {
                // The first argument must be a TextView; a plain cast throws otherwise. It is
                // passed to enableLinks so the clickable span can respond there. The callback uses
                // a safe cast, so a non-function argument makes the tap do nothing.
                val name = any[0] as TextView
                val serviceCall = any[1] as? () -> Unit
                TextStyleBuilder()
                    .append("J'accepte le ")
                    .color(getDarkUtils().getTextPrimaryColor())
                    .append("Contrat de services de Tailtrack")
                    .color(getColor2(R.color.colorPrimaryDark))
                    .enableLinks(name)
                    .clickable { serviceCall?.invoke() }
                    .underline()
                    .append(".")
                    .build()
            }
            else -> {
                // The spread operator forwards the same arguments unchanged, so any key not
                // matched above gets English text.
                fallback.bindText(type, *any)
            }
        }
    }

    override fun isValidChar(text: Char): Boolean {
        // Checks membership in the shared letter set: 'é' and 'Œ' pass, while '1', ' ' and '-' do
        // not.
        return alpha.contains(text)
    }

    /**
     * Characters that pass isAsciiLetter return unchanged right away. Accented French letters map
     * to their base letter with case kept, and œ/Œ become a single 'o'/'O'. Anything else, such as
     * 'ñ' or '7', falls through and is returned as is.
     */
    private fun Char.stripAccent() : Char{
        if(isAsciiLetter()){
            return this
        }
        return when (this) {
            in "àâä" -> 'a'
            in "èéêë" -> 'e'
            in "îï" -> 'i'
            in "ôœ" -> 'o'
            in "ùûü" -> 'u'
            in "ÿ" -> 'y'
            in "ç" -> 'c'
            in "ÀÂÄ" -> 'A'
            in "ÈÉÊË" -> 'E'
            in "ÎÏ" -> 'I'
            in "ÔŒ" -> 'O'
            in "ÙÛÜ" -> 'U'
            in "Ÿ" -> 'Y'
            in "Ç" -> 'C'
            else -> this

        }
    }
}
